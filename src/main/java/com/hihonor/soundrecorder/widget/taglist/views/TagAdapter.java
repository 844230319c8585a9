/*
 * Binds tags from the shared TagRepo into swipe-to-delete list rows and reports taps and deletions
 * back to the owning fragment. generateView inflates a row and caches its views in a ViewHolder.
 * fillValues then animates newly added rows, fills in name, time and an optional photo, wires
 * click and swipe listeners and applies side insets. The row count is cached and refreshed only by
 * notifyDataSetChanged, which also reloads the repository and closes open rows, so that method
 * must run on the main thread after every data change. Highlighting comes from mCurrentActiveTime
 * plus the PlayController's state and position, and thumbnails load off the main thread through
 * AsynPicLoader.
 */
package com.hihonor.soundrecorder.widget.taglist.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.soundrecorder.PlayController;
import com.android.soundrecorder.SoundRecorder;
import com.hihonor.hivoice.waveform.model.SpeechManager;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.hihonor.hivoice.waveform.utils.TimeUtils;
import com.android.soundrecorder.visual.MultiTag;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.widget.card.HnCardGroupCallback;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.util.ActivityUtils;
import com.hihonor.soundrecorder.util.MediaScanHelper;
import com.hihonor.soundrecorder.util.RtlJudger;
import com.hihonor.uikit.hnswipelayout.widget.BaseSwipeAdapter;
import com.hihonor.uikit.phone.hnswipelayout.widget.HnSwipeLayout;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Optional;

/**
 * Adapter for the swipeable list of tags.
 */
public class TagAdapter extends BaseSwipeAdapter implements HnCardGroupCallback {

    private static final String TAG = TagAdapter.class.getSimpleName();

    /**
     * Static, so all adapter instances share it. It is set by the first swipe delete and cleared
     * again only when any row sees ACTION_UP or ACTION_CANCEL. This keeps one gesture from firing
     * the delete callback more than once.
     */
    private static boolean isSwipeDeleteCalled = false;

    /**
     * The same fragment also serves as mCallbacks. AsynPicLoader receives it held only by a weak
     * reference.
     */
    private final TagListFragment mTagListFragment;
    private Context mContext;
    private Callback mCallbacks;

    /**
     * Start time of the tag whose delete button was tapped last. It is written in the delete click
     * listener.
     */
    private long mDeletedTime = 0;

    /**
     * Start time of the tag to highlight. A row matches when its getStartInSession equals this
     * value exactly.
     */
    private long mCurrentActiveTime = 0;

    private boolean mIsUseAddAnim = false;

    private float mx = 0.0f;
    private float my = 0.0f;

    /**
     * Cached row count returned by getCount. It stays 0 until the first notifyDataSetChanged, so
     * the list shows nothing before that call.
     */
    private int mCount = 0;

    /**
     * Resolved once in the constructor. Rows use one of these two colours depending on
     * isHighLight.
     */
    private int mHighlightColor;
    private int mNormalColor;

    /**
     * Horizontal safe-inset paddings, set through setDisplaySafeInsets and applied to every row
     * when it is bound.
     */
    private int mPaddingLeft;
    private int mPaddingRight;

    /**
     * Read once per adapter from a system property, defaulting to false. When false, the photo
     * views are never looked up and stay null, so every photo access below checks this flag first.
     */
    private boolean isSupportPicTag = SystemPropertiesEx.getBoolean("ro.build.soundrecorder.imgtag", false);

    @SuppressWarnings("unused")
    public TagAdapter(Context context, TagListFragment tagListFragment) {
        mCallbacks = tagListFragment;
        mTagListFragment = tagListFragment;
        this.mContext = context;
        // On Q and later the colours come from the theme's primary and secondary text attributes.
        // Earlier releases use fixed app colour resources.
        mHighlightColor = AppUtils.isAtLeastQ()
                ? AppUtils.getColorIdByAttributeId(
                    context, android.R.attr.textColorPrimary)
                : AppUtils.getApp().getColor(R.color.magic_color_text_primary);
        mNormalColor = AppUtils.isAtLeastQ()
                ? AppUtils.getColorIdByAttributeId(
                    context, android.R.attr.textColorSecondary)
                : AppUtils.getApp().getColor(R.color.magic_color_text_secondary);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object getItem(int position) {
        return TagRepo.INSTANCE.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        final View v = LayoutInflater.from(mContext).inflate(
                R.layout.tag_item_view, parent, false);
        // The holder is stored as the view's tag, and fillValues reads it back from there. A view
        // without a ViewHolder tag is skipped.
        v.setTag(initViewHolder(v));
        return v;
    }

    @NonNull
    private ViewHolder initViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.swipeLayout = convertView.findViewById(R.id.tag_swipe_layout);
        viewHolder.bottomWrapper = convertView.findViewById(R.id.bottom_wrapper);
        viewHolder.surface = convertView.findViewById(R.id.main_view);
        viewHolder.nameView = convertView.findViewById(R.id.item_title);
        viewHolder.timeView = convertView.findViewById(R.id.current_show_time);
        viewHolder.deleteView = convertView.findViewById(R.id.imgdelete);
        HwLog.debug(TAG, "Support picture tag: " + isSupportPicTag);
        if (isSupportPicTag) {
            viewHolder.photoView = convertView.findViewById(R.id.photo_tag);
            viewHolder.photoViewWrapper = convertView.findViewById(R.id.photo_tag_wrapper);
        }
        return viewHolder;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.tag_swipe_layout;
    }

    @Override
    public void fillValues(final int position, final View convertView) {
        if (convertView == null) {
            return;
        }

        // Runs before the holder check, so a newly inserted row slides in even if it cannot be
        // filled.
        configAddAnimation(position, convertView);        

        ViewHolder viewHolder = Optional.ofNullable(convertView.getTag())
            .filter(of -> of instanceof ViewHolder)
            .map(of -> (ViewHolder) of)
            .orElse(null);
        if (viewHolder == null) {
            HwLog.warn(TAG, "fillValues: viewHolder is null.");
            return;
        }

        // The steps run in this order: touch reset listener, then data, then listeners, then
        // insets. Listeners read the position guard and the tag again rather than reusing what
        // setViewData found.
        setItemTouchChangeBackgroundColor(convertView);
        setViewData(viewHolder, position);
        setViewListener(viewHolder, position);
        displayItemSafeInsets(viewHolder);
    }

    private void configAddAnimation(final int position, final View view) {
        // Only rows at or after the repository's latest added position animate, and only while
        // setUseAddAnim(true) is in effect. Such a row starts one tag-row height above its place
        // and moves down to 0 over 300 ms.
        if (mIsUseAddAnim && position >= TagRepo.INSTANCE.getLatestAddPosition()) {
            //Only iterm which dynamic insert need add translate animation.
            ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(view, "translationY",
                    new float[]{-view.getResources().getDimensionPixelSize(R.dimen.record_tag_height), 0});
            translateAnimator.setDuration(300).start();
        }        
    }

    private void setViewData(final ViewHolder viewHolder, final int position) {
        // Guards against positions beyond the repository's current size, because mCount may be
        // stale until the next notifyDataSetChanged.
        if (position >= TagRepo.INSTANCE.getCount()) {
            return;
        }
        Object item = getItem(position);
        if (item instanceof MultiTag) {
            MultiTag multiTag = (MultiTag) item;
            setNameView(viewHolder, multiTag);
            if (isSupportPicTag) {
                setPhotoView(viewHolder, multiTag);
            }
            setTimeView(viewHolder, multiTag);
        }
        initSwipeLayout(viewHolder);
    }

    private void setNameView(final ViewHolder viewHolder, final MultiTag multiTag) {
        HwTextView nameXml = viewHolder.nameView;
        // Tags of type 0 have their content inserted into the default_text_tag_new format string.
        // Every other type shows the content as it is.
        if (multiTag.getTagType() == 0) {
            nameXml.setText(String.format(Locale.ROOT,
                    mContext.getResources().getString(R.string.default_text_tag_new),
                    multiTag.getTextTag().getContent()));
        } else {
            nameXml.setText(multiTag.getTextTag().getContent());
        }

        nameXml.setTextColor(isHighLight(multiTag) ? mHighlightColor : mNormalColor);

        // With photos supported, the title is laid out to end before the photo wrapper when the
        // photo is visible, and before the time wrapper otherwise. The photo visibility is read as
        // it stands when this runs. The new layout params are queued with post rather than applied
        // at once.
        if (isSupportPicTag && viewHolder.photoView != null) {
            Optional.ofNullable(nameXml.getLayoutParams())
                .filter(of -> of instanceof RelativeLayout.LayoutParams)
                .map(of -> (RelativeLayout.LayoutParams) of)
                .ifPresent(lp -> {
                if (viewHolder.photoView.getVisibility() == View.VISIBLE) {
                    lp.addRule(RelativeLayout.START_OF, R.id.photo_tag_wrapper);
                } else {
                    lp.addRule(RelativeLayout.START_OF, R.id.show_time_wapper);
                }
                nameXml.post(() -> nameXml.setLayoutParams(lp));
            });
        }
    }

    private void setPhotoView(final ViewHolder viewHolder, final MultiTag multiTag) {
        final String url = multiTag.getPicTag().getContent();
        // An empty picture path clears picLoader, so any loader still running for this recycled
        // holder will have its result ignored. The photo area is also hidden.
        if (TextUtils.isEmpty(url)) {
            viewHolder.picLoader = null;
            viewHolder.photoViewWrapper.setVisibility(View.GONE);
        } else {
            viewHolder.picLoader = new AsynPicLoader(multiTag, viewHolder, mTagListFragment);
            viewHolder.picLoader.execute();
        }
    }

    /**
     * A null bitmap, which is returned when loading fails or the tag was collected, hides the
     * photo area instead of showing an empty image.
     */
    private static void setPhoto(Bitmap bitmap, final ViewHolder viewHolder) {
        if (bitmap != null) {
            viewHolder.photoViewWrapper.setVisibility(View.VISIBLE);
            viewHolder.photoView.setImageBitmap(bitmap);
        } else {
            viewHolder.photoViewWrapper.setVisibility(View.GONE);
        }
    }

    private boolean isHighLight(MultiTag multiTag) {
        boolean isLight = false;
        int playingState =
                PlayController.getInstance().getPlayingState();
        // For playing states 3 and 0, only an exact start-time match counts. For other states the
        // match must also lie within 3000 of the playback position. For example, with active time
        // 10000, position 12500 gives a difference of 2500 and highlights, while position 13000
        // gives exactly 3000 and does not.
        if (playingState == 3 || playingState == 0) {
            long itemStartTime = multiTag.getStartInSession();
            if (itemStartTime == mCurrentActiveTime) {
                isLight = true;
            } else {
                isLight = false;
            }
        } else {
            long playBackCurrentTime =
                    PlayController.getInstance().getPlayingPosition();
            long itemSTime = multiTag.getStartInSession();
            if (itemSTime == mCurrentActiveTime) {
                if (Math.abs(playBackCurrentTime - mCurrentActiveTime) < 3000) {
                    isLight = true;
                } else {
                    isLight = false;
                }
            } else {
                isLight = false;
            }
        }

        return isLight;
    }

    private void setTimeView(final ViewHolder viewHolder, final MultiTag multiTag) {
        TextView timeXml = viewHolder.timeView;
        timeXml.setText(getTimeFormat(multiTag));
        boolean isCurrentItem = isHighLight(multiTag);
        timeXml.setTextColor(isCurrentItem ? mHighlightColor : mNormalColor);
    }

    private void initSwipeLayout(final ViewHolder viewHolder) {
        HnSwipeLayout swipeLayout = viewHolder.swipeLayout;
        //单边侧滑删除
        swipeLayout.setShowMode(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout.ShowMode.PullOut);
        // The delete area attaches to the left edge in right-to-left layouts and to the right edge
        // otherwise. displayItemSafeInsets pads the same side.
        if (RtlJudger.isLayoutRtl()) {
            //初始化左边打开的依附view
            swipeLayout.addDrag(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout.DragEdge.Left,
                    swipeLayout.findViewById(R.id.bottom_wrapper));
        } else {
            //初始化右边打开的依附view
            swipeLayout.addDrag(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout.DragEdge.Right,
                    swipeLayout.findViewById(R.id.bottom_wrapper));
        }
        swipeLayout.setSwipeMode(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout.SwipeMode.Delete);
    }

    private String getTimeFormat(MultiTag multiTag) {
        long duration = multiTag.getStartInSession();
        // Negative start times are clamped, so -5 is formatted as secToTime(0).
        return TimeUtils.secToTime(duration < 0 ? 0 : duration);
    }

    private void setViewListener(final ViewHolder viewHolder, final int position) {
        if (position >= TagRepo.INSTANCE.getCount()) {
            return;
        }
        MultiTag tag = Optional.ofNullable(getItem(position))
            .filter(of -> of instanceof MultiTag)
            .map(of -> (MultiTag) of)
            .orElse(null);
        if (tag == null) {
            return;
        }
        final long mulTime = tag.getStartInSession();

        // In the SoundRecorder activity a tap only refreshes the rows. Elsewhere it makes this tag
        // the active one, refreshes so the highlight moves, notifies SpeechManager observers with
        // the new time, and reports one of two events depending on whether getScene() returns 2.
        viewHolder.timeView.setOnClickListener(view -> {
                if (mContext instanceof SoundRecorder) {
                    this.notifyDataSetChanged();
                    return;
                }
                mCurrentActiveTime = mulTime;
                notifyDataSetChanged();
                if (PlayController.getInstance() != null) {
                    SpeechManager.getInstance().notifyObserver("refresh_invalidate",
                            mCurrentActiveTime);
                    if (mCallbacks.getScene() == 2) {
                        SoundRecorderReporter.reportEvent(309);
                    } else {
                        SoundRecorderReporter.reportEvent(308);
                    }
                }
        });

        // Records which tag is being deleted and calls full() on the swipe layout instead of
        // deleting directly.
        viewHolder.deleteView.setOnClickListener(view -> {
            mDeletedTime = mulTime;
            viewHolder.swipeLayout.full();
        });

        String picUri = tag.getPicTag().getContent();
        if (isSupportPicTag) {
            viewHolder.photoViewWrapper.setOnClickListener(new PhotoClickListener(mContext, picUri));
        }

        // The position is stored on the swipe layout at every bind, so
        // SwipeLayoutListener.onDelete reads the row's current position from it.
        viewHolder.swipeLayout.setTag(R.id.list_position, position);
        // Holders are recycled, so the listener is added only once per holder. Adding it on each
        // bind would register duplicates on the same layout.
        if (viewHolder.swipeListener == null) {
            viewHolder.swipeListener = new SwipeLayoutListener(this, tag);
            viewHolder.swipeLayout.addSwipeListener(viewHolder.swipeListener);
        }
    }

    public void setUseAddAnim(boolean flag) {
        mIsUseAddAnim = flag;
    }

    public void setCurrentActiveTime(long time) {
        this.mCurrentActiveTime = time;
    }

    @SuppressWarnings("unused")
    public long getCurrentActiveTime() {
        return mCurrentActiveTime;
    }

    private void setItemTouchChangeBackgroundColor(View convertView) {
        // Returns false, so touches still reach the swipe layout. The listener only clears the
        // shared delete guard when a gesture ends.
        convertView.setOnTouchListener((View v, MotionEvent event) -> {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isSwipeDeleteCalled = false;
                    break;
                default:
                    break;
            }
            return false;
        });
    }

    @Override
    public void notifyDataSetChanged() {
        long uiThreadId = Looper.getMainLooper().getThread().getId();
        long curThreadId = Thread.currentThread().getId();
        // A call off the main thread is logged but still carried out.
        if (curThreadId != uiThreadId) {
            HwLog.error(TAG, "Invalid call from non-UI thread !");
        }
        // Reloads the repository, caches its new size and closes any open swipe rows before the
        // base class redraws.
        TagRepo.INSTANCE.notifyChange();
        mCount = TagRepo.INSTANCE.getCount();
        super.closeAllItems();
        super.notifyDataSetChanged();
    }

    public void setDisplaySafeInsets(int left, int right) {
        // Unchanged insets return early, so repeated calls with the same values do not refresh the
        // whole list.
        if (mPaddingLeft == left && mPaddingRight == right) {
            return;
        }
        mPaddingLeft = left;
        mPaddingRight = right;
        notifyDataSetChanged();
    }

    private void displayItemSafeInsets(@NonNull ViewHolder viewHolder) {
        // The row surface takes both insets. The delete area takes only the inset on the edge it
        // is attached to.
        viewHolder.surface.setPadding(mPaddingLeft, 0, mPaddingRight, 0);
        if (RecorderUtils.isLayoutRtl()) {
            viewHolder.bottomWrapper.setPadding(mPaddingLeft, 0, 0, 0);
        } else {
            viewHolder.bottomWrapper.setPadding(0, 0, mPaddingRight, 0);
        }
    }

    @Override
    public int getCardGroupId(int pos) {
        // 每个item自成一组
        return pos;
    }

    @Override
    public int getDividerPaddingStart(int pos) {
        return 0;
    }

    @Override
    public int getDividerPaddingEnd(int pos) {
        return 0;
    }
    /**
     * Callbacks for interactions with the tags.
     */
    public interface Callback {
        void onDelete(MultiTag tag, long time);

        int getScene();
    }

    private static class ViewHolder {
        HnSwipeLayout swipeLayout;
        HwTextView nameView;
        HwTextView timeView;
        HwImageView deleteView;
        HwImageView photoView;
        RelativeLayout photoViewWrapper;
        RelativeLayout bottomWrapper;
        View surface;
        /**
         * The loader most recently started for this holder. Results from any other loader are
         * dropped.
         */
        AsynPicLoader picLoader;
        /**
         * Created on the first bind and then reused for the holder's lifetime.
         */
        SwipeLayoutListener swipeListener;
    }

    /**
     * All references are weak, so a pending load does not keep the tag, row or fragment alive.
     * Construct it on the main thread, because onPostExecute touches views.
     */
    private static class AsynPicLoader extends AsyncTask<Void,Void,Bitmap> {
        WeakReference<MultiTag> tagWrapper;
        WeakReference<ViewHolder> holderWrapper;
        @SuppressWarnings("unused")
        WeakReference<TagListFragment> tagListWrapper;

        AsynPicLoader(MultiTag multiTag, ViewHolder viewHolder, TagListFragment tagListFragment) {
            this.tagWrapper = new WeakReference<>(multiTag);
            this.holderWrapper = new WeakReference<>(viewHolder);
            this.tagListWrapper = new WeakReference<>(tagListFragment);
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            MultiTag multiTag = tagWrapper.get();
            if (multiTag == null) {
                HwLog.warn(TAG, "doInBackground: multiTag is null");
                return null;
            }
            // Builds the thumbnail in the background with argument 0. The result is delivered to
            // onPostExecute on the main thread.
            return multiTag.getPicTag().buildThumbnail(0);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            ViewHolder viewHolder = holderWrapper.get();
            // The identity check skips stale results when the holder has since been rebound to
            // another tag or has had its loader cleared.
            if (viewHolder != null && viewHolder.picLoader == this) {
                setPhoto(bitmap, viewHolder);
            }
            HwLog.debug(TAG, "run end Bitmap " + Thread.currentThread().getName());
        }
    }

    private static class PhotoClickListener implements View.OnClickListener {

        private WeakReference<Context> contextWrapper;
        private String url;

        private PhotoClickListener(Context context, String url) {
            this.contextWrapper = new WeakReference<>(context);
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            final Context context = contextWrapper.get();
            if (context == null) {
                return;
            }
            MediaScanHelper.create(context).scanFile(
                new File(this.url), "image/*", (path, uri) -> {
                    HwLog.info(TAG, "onScanCompleted: uri = " + uri);
                    if (uri == null) {
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "image/*");
                    ActivityUtils.startActivity(context, intent);
                }
            );
            SoundRecorderReporter.reportEvent(55);
        }
    }

    private static class SwipeLayoutListener
            implements com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout.SwipeListener {

        /**
         * Held weakly so that a swipe layout outliving the adapter does not keep it alive.
         */
        private final WeakReference<TagAdapter> host;

        private SwipeLayoutListener(TagAdapter adapter, MultiTag tag) {
            this.host = new WeakReference<>(adapter);
        }

        @Override
        public void onStartOpen(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout layout) {

        }

        @Override
        public void onOpen(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout layout) {

        }

        @Override
        public void onStartClose(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout layout) {

        }

        @Override
        public void onClose(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout layout) {

        }

        @Override
        public void onUpdate(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout layout,
                int leftOffset, int topOffset) {

        }

        @Override
        public void onHandRelease(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout layout,
                float xvel, float yvel) {

        }

        @Override
        public void onDragThenClose(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout layout,
                float progress) {

        }

        @Override
        public void onFull(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout layout) {

        }

        @Override
        public void onDelete(com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout layout) {
            // Only the first delete between touch releases passes. The flag is cleared by the row
            // touch listener on ACTION_UP or ACTION_CANCEL.
            if (isSwipeDeleteCalled) {
                return;
            }
            isSwipeDeleteCalled = true;
            // The position comes from the layout tag set at the last bind. The tag is then looked
            // up in the repository again, so the callback receives whatever item that position
            // holds now.
            final int pos = (int) layout.getTag(R.id.list_position);
            TagAdapter adapter = host.get();
            if (adapter == null) {
                return;
            }
            MultiTag tag = Optional.ofNullable(TagRepo.INSTANCE.getItem(pos))
                    .filter(of -> of instanceof MultiTag)
                    .orElse(null);
            if (tag != null) {
                adapter.mCallbacks.onDelete(tag, tag.getStartInSession());
            }
        }
    }

}
