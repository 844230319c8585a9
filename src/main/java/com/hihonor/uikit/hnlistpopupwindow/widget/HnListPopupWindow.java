/*
 * Builds a themed popup menu on the platform ListPopupWindow, with an optional header (icon, title
 * and subtitle) above a list whose rows come from an HnListPopAdapter. The caller sets icon, title
 * and subtitle first, because setHeaderStyle reads them once when it inflates the header view.
 * setDataAdapter wraps the caller's data in a new adapter, hands it the current header and sizes
 * the popup width from the measured header and rows, clamped to column-system bounds. The theme is
 * fixed by the ThemeStyle constructor and read when rows and header are styled.
 */
package com.hihonor.uikit.hnlistpopupwindow.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.hihonor.uikit.hnlistpopupwindow.R;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.lang.reflect.Method;

/**
 * 弹出菜单
 */
public class HnListPopupWindow extends ListPopupWindow {
    private static final String TAG = "HnListPopupWindow";
    /**
     * Looked up once when the class loads; null when ListPopupWindow has no such method, and then
     * the constructor skips the call.
     */
    private static final Method popupEnableG2Method =
            HwReflectUtil.getMethod("setPopupEnableG2InDefault", null, ListPopupWindow.class);

    private ThemeStyle themeStyle = ThemeStyle.Light;

    /**
     * Reassigned on each inflateHeader call.
     */
    private LayoutInflater layoutInflater;

    private boolean headerStyleSet = false;

    private String title;

    private String subTitle;

    private Drawable icon;

    /**
     * When true, show() calls postShow() after it first zeroes the list divider.
     */
    private boolean postShow = true;

    private Drawable background;

    /**
     * The most recently inflated header; each setHeaderStyle call replaces it, and it is passed to
     * the adapter and measured for width.
     */
    private View headerView;

    private Context context;

    /**
     * Null until setDataAdapter succeeds; setHeaderStyle only pushes a new header into it when it
     * is non-null.
     */
    private HnListPopAdapter mAdapter;

    /**
     * HnListPopupWindow Item Style
     *
     * <p>NO_ICON 无图标只有文字 NO_BG_ICON 无背景有图标 BG_ICON 有背景有图标
     */
    public enum ItemStyle {
        /**
         * NO_ICON
         */
        NO_ICON,
        /**
         * NO_BG_ICON
         */
        NO_BG_ICON,
        /**
         * BG_ICON
         */
        BG_ICON;
    }

    /**
     * HnListPopupWindow Header Style
     *
     * <p>ICON_TITLE 头部图标和标题 ICON_TITLE_SUBTITLE 头部图标 标题 副标题 ICON_SUBTITLE 头部图标 副标题 SMALL_ICON_TITLE_SUBTITLE
     * 头部小图标 标题 副标题 SUBTITLE 头部标题 副标题
     */
    public enum HeaderStyle {
        /**
         * ICON_TITLE
         */
        ICON_TITLE,
        /**
         * ICON_TITLE_SUBTITLE
         */
        ICON_TITLE_SUBTITLE,
        /**
         * ICON_SUBTITLE
         */
        ICON_SUBTITLE,
        /**
         * SMALL_ICON_TITLE_SUBTITLE
         */
        SMALL_ICON_TITLE_SUBTITLE,
        /**
         * SUBTITLE
         */
        SUBTITLE
    }

    /**
     * 构造
     *
     * @param context 构造
     */
    public HnListPopupWindow(@NonNull Context context) {
        // Delegates with a null AttributeSet so the default style attribute and style resource are
        // applied.
        this(context, (AttributeSet) null);
    }

    /**
     * Constructor
     *
     * @param context 构造
     * @param attrs 构造
     */
    public HnListPopupWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Supplies the library's default style attribute to the next constructor.
        this(context, attrs, R.attr.hnListPopupWindowStyle);
    }

    /**
     * 构造
     *
     * @param context 构造
     * @param attrs 构造
     * @param defStyleAttr 构造
     */
    public HnListPopupWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Supplies the library's default style resource, so each public constructor ends in the
        // four-argument one.
        this(context, attrs, defStyleAttr, R.style.Widget_Magic_HnListPopupWindow);
    }

    /**
     * 构造
     *
     * @param context 构造
     * @param attrs 构造
     * @param defStyleAttr 构造
     * @param defStyleRes 构造
     */
    public HnListPopupWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Stores the context here; setDataAdapter, inflateHeader and measureContentWidth all use
        // it later.
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        if (popupEnableG2Method != null) {
            // Runs on every construction path, because each constructor delegates here.
            HwReflectUtil.invokeMethod(this, popupEnableG2Method);
        }
    }

    /**
     * 构造
     *
     * @param context 构造
     * @param themeStyle 构造
     */
    public HnListPopupWindow(@NonNull Context context, ThemeStyle themeStyle) {
        // Only this constructor assigns themeStyle; the other constructors, and a null here, keep
        // Light. setDataAdapter and the header inflation read it.
        this(context);
        this.themeStyle = themeStyle != null ? themeStyle : ThemeStyle.Light;

        // At most one of the three theme drawables is loaded; it is kept in background and set as
        // the popup background.
        if (themeStyle == ThemeStyle.Light) {
            background = context.getResources().getDrawable(R.drawable.menu_layout_background);
            setBackgroundDrawable(background);
        }

        if (themeStyle == ThemeStyle.DARK) {
            background = this.context.getResources().getDrawable(R.drawable.menu_layout_background_dark);
            setBackgroundDrawable(background);
        }

        if (themeStyle == ThemeStyle.TRANSLUCENT) {
            background = this.context.getResources().getDrawable(R.drawable.menu_layout_background_translucent);
            setBackgroundDrawable(background);
        }

        // Both listeners are installed only by this constructor; popups built through the other
        // constructors get neither.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                removeHeader();
            }
        });
        // Choosing any row closes the popup, which in turn triggers the dismiss listener above.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
            }
        });
    }

    /**
     * setIcon
     *
     * @param icon drawable资源
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * setPostShow
     *
     * @param postShow postShow
     */
    public void setPostShow(boolean postShow) {
        this.postShow = postShow;
    }

    /**
     * setTitle
     *
     * @param title title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * setSubTitle
     *
     * @param subTitle subTitle
     */
    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * getTitle
     *
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * getSubTitle
     *
     * @return subTitle
     */
    public String getSubTitle() {
        return subTitle;
    }

    /**
     * getIcon
     *
     * @return icon drawable资源
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * getThemeStyle
     *
     * @return themeStyle
     */
    public ThemeStyle getThemeStyle() {
        return themeStyle;
    }

    /**
     * show
     */
    @Override
    public void show() {
        // The list view exists only after the popup has been shown, so it is adjusted after
        // super.show().
        super.show();
        // After the first show the divider height is already 0, so later shows skip both the reset
        // and postShow().
        if (getListView().getDividerHeight() != 0) {
            getListView().setDividerHeight(0);
            if (postShow) {
                postShow();
            }
        }
    }

    /**
     * setDataAdapter
     *
     * @param adapter HnDataAdapter
     */
    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    public void setDataAdapter(HnListPopAdapter.HnDataAdapter adapter) {
        if (adapter == null) {
            HnLogger.error(TAG, "HnDataAdapter is null.");
            return;
        }
        // A fresh adapter is built on each call with the current theme, so rows are styled to
        // match the popup background.
        mAdapter = new HnListPopAdapter(context, adapter, themeStyle);
        // Attaches a header made by an earlier setHeaderStyle call; a header set later is pushed
        // in by setHeaderStyle itself.
        if (headerView != null) {
            mAdapter.mHeader = headerView;
        }

        setAdapter(mAdapter);
        // The header is measured too, so calling setHeaderStyle before this method lets the header
        // width count toward the popup width.
        setContentWidth(measureContentWidth(mAdapter, null, context));
        // Height follows the content rather than a fixed size.
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    }


    /**
     * setHeaderStyle
     *
     * @param headerStyle HeaderStyle
     */
    public void setHeaderStyle(HeaderStyle headerStyle) {
        if (headerStyle == null) {
            HnLogger.error(TAG, "HeaderStyle is null.");
            return;
        }
        // SUBTITLE and any unlisted value keep this subtitle-only layout.
        int layoutId = R.layout.menu_header_subtitle_layout;
        switch (headerStyle) {
            case ICON_TITLE:
                layoutId = R.layout.menu_header_icon_title_layout;
                break;
            case ICON_TITLE_SUBTITLE:
                layoutId = R.layout.menu_header_icon_title_subtitle_layout;
                break;
            case ICON_SUBTITLE:
                layoutId = R.layout.menu_header_icon_subtitle_layout;
                break;
            case SMALL_ICON_TITLE_SUBTITLE:
                layoutId = R.layout.menu_header_small_icon_title_subtitle_layout;
                break;
            case SUBTITLE:
            default:
                break;
        }
        headerStyleSet = true;
        // Icon, title and subtitle are copied now; setTitle, setSubTitle or setIcon calls made
        // afterwards do not change this view unless setHeaderStyle is called again.
        headerView = inflateHeader(layoutId);
        // Swaps the header into an existing adapter, but the content width measured in
        // setDataAdapter is not recomputed.
        if (mAdapter != null) {
            mAdapter.mHeader = headerView;
        }
    }

    /**
     * Each header part is optional: a layout without header_icon, header_title, header_subtitle or
     * header_divider skips that part. The found views must be HwImageView and HwTextView, the
     * types they are assigned to.
     */
    private View inflateHeader(int layoutId) {
        layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's layout attributes are not turned into layout
        // params here.
        headerView = layoutInflater.inflate(layoutId, null, false);
        if (headerView.findViewById(R.id.header_icon) != null) {
            HwImageView imageView = headerView.findViewById(R.id.header_icon);
            imageView.setImageDrawable(icon);
        }
        if (headerView.findViewById(R.id.header_title) != null) {
            HwTextView title = headerView.findViewById(R.id.header_title);
            title.setText(this.title);

            // Title color follows the theme; Light and any other value use the standard primary
            // text color.
            switch (themeStyle) {
                case DARK:
                    title.setTextColor(
                            context.getResources().getColor(R.color.magic_color_text_primary_dark));
                    break;
                case TRANSLUCENT:
                    title.setTextColor(context
                            .getResources().getColor(R.color.magic_color_text_primary_translucent));
                    break;
                case Light:
                default:
                    title.setTextColor(
                            context.getResources().getColor(R.color.magic_color_text_primary));
                    break;
            }
        }

        if (headerView.findViewById(R.id.header_subtitle) != null) {
            HwTextView subtitle = headerView.findViewById(R.id.header_subtitle);
            subtitle.setText(subTitle);
            // Subtitle uses the secondary text color for the same theme.
            switch (themeStyle) {
                case DARK:
                    subtitle.setTextColor(
                            context.getResources().getColor(R.color.magic_color_text_secondary_dark));
                    break;
                case TRANSLUCENT:
                    subtitle.setTextColor(context
                            .getResources().getColor(R.color.magic_color_text_secondary_translucent));
                    break;
                case Light:
                default:
                    subtitle.setTextColor(
                            context.getResources().getColor(R.color.magic_color_text_secondary));
                    break;
            }
        }
        if (headerView.findViewById(R.id.header_divider) != null) {
            View divider = headerView.findViewById(R.id.header_divider);
            // Divider color follows the theme the same way.
            switch (themeStyle) {
                case DARK:
                    divider.setBackgroundColor(
                            context.getResources().getColor(R.color.magic_color_divider_horizontal_dark));
                    break;
                case TRANSLUCENT:
                    divider.setBackgroundColor(context
                            .getResources().getColor(R.color.magic_color_divider_horizontal_translucent));
                    break;
                case Light:
                default:
                    divider.setBackgroundColor(
                            context.getResources().getColor(R.color.magic_color_divider_horizontal));
                    break;
            }
        }
        headerView.setSelected(false);
        // A click on the header disables the header view.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setEnabled(false);
            }
        });
        return headerView;
    }

    /**
     * ThemeStyle
     */
    public enum ThemeStyle {
        /**
         * Light
         */
        Light,
        /**
         * DARK
         */
        DARK,
        /**
         * TRANSLUCENT
         */
        TRANSLUCENT
    }

    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    private int measureContentWidth(HnListPopAdapter listAdapter, ViewGroup root, Context context) {
        // Column type 10 selects the bounds used to clamp the width below.
        HwColumnSystem hwColumnSystem = new HwColumnSystem(this.context);
        hwColumnSystem.setColumnType(10);
        int minWidth = hwColumnSystem.getMinColumnWidth();
        int maxWidth = hwColumnSystem.getMaxColumnWidth();
        int width = 0;
        int headerWidth = 0;
        View itemView = null;
        // UNSPECIFIED specs let each view report its natural width with no parent limit.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (headerView != null) {
            headerView.measure(widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
        }
        // The previous row view is passed back as the convert view, so the adapter may reuse one
        // view while measuring.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            itemView = listAdapter.getView(i, itemView, root);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            int itemWidth = itemView.getMeasuredWidth();
            // With header 200 and rows 150 and 180: row 0 gives 150 ≥ 0, so width = max(200,150) =
            // 200; row 1 gives 180 < 200 but 200 ≥ 200, so width stays 200. With an empty adapter
            // the loop never runs and width stays 0 even when there is a header.
            if (itemWidth >= width || headerWidth >= width) {
                width = Math.max(headerWidth, itemWidth);
            }
        }
        // Clamps into the column bounds: with min 300 and max 600, a width of 200 becomes 300 and
        // 700 becomes 600.
        return Math.max(minWidth, Math.min(maxWidth, width));
    }

    private void removeHeader() {
        // Called from the dismiss listener to detach the current header from the list view.
        getListView().removeHeaderView(headerView);
    }
}
