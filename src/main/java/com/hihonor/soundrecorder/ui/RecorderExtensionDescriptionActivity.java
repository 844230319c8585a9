/*
 * Shows a non-scrolling list of switchable extension-service items that the caller passes in
 * through the launching intent. When the activity finishes, it hands the list back, with any
 * edits, as its result. onCreate sets the layout and applies the cutout and navigation-bar
 * settings. It then builds the list in initResource, sets up the toolbar, and observes
 * speech-support data from RecognizeViewModel, closing the screen when speech is no longer
 * supported. The adapter is given the same list object that finish() returns, so toggles made in
 * the rows reach the caller.
 */
package com.hihonor.soundrecorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ScreenUtils;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.ui.adapter.ExtensionItemListAdapter;
import com.hihonor.soundrecorder.ui.adapter.RecorderExpandedItem;
import com.hihonor.soundrecorder.util.ActivityUtils;
import com.hihonor.soundrecorder.util.UiUtils;
import com.hihonor.soundrecorder.viewmodel.RecognizeViewModel;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecorderExtensionDescriptionActivity extends FragmentActivity implements
        ScreenUtils.CutoutLayoutListener {
    /**
     * Used as the result code in finish(). It is not assigned in this class, so it holds 0 unless
     * other code sets it.
     */
    public static int REQUEST_CODE_EXTENSION_SERVICE;
    public static String KEY_EXTENSION_SERVICE = "key_extension_service";
    private ExtensionItemListAdapter mAdapter;
    private RecognizeViewModel mViewModel;
    private HwRecyclerView mRecyclerView;
    private View mScrollView;
    private HwToolbar mHwToolbar;

    private List<RecorderExpandedItem> mListData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder_extension_description);
        ScreenUtils.setCutoutLayoutMode(getWindow(),this);
        ScreenUtils.setNavigationBarColor(this);
        initResource();
        initActionBar();
        mViewModel = ViewModelProviders.of(this).get(RecognizeViewModel.class);
        mViewModel.getSupportSpeechData().observe(this, this::handleLocaleChange);
    }

    private void initResource() {
        mScrollView = findViewById(R.id.scroll_view);
        mRecyclerView = findViewById(R.id.recorder_expanded_recyclerview);
        // Vertical scrolling is switched off for the list itself, so the surrounding scroll_view
        // does all the scrolling.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // Holds whatever the caller stored under KEY_EXTENSION_SERVICE, cast unchecked. It is
            // null when that extra is absent.
            mListData = (List<RecorderExpandedItem>) intent.getSerializableExtra(KEY_EXTENSION_SERVICE);
        }
        // Falls back to an empty list. The adapter's constructor then fills an empty list with the
        // default items through setData.
        if (mListData == null) {
            mListData = new ArrayList<>();
        }
        // The adapter keeps and edits this same list, which is why finish() can return mListData
        // directly.
        mAdapter = new ExtensionItemListAdapter(this, mListData);
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setSelectorEnable(false);
        }
    }

    private void initActionBar() {
        mHwToolbar = findViewById(R.id.toolbar);
        UiUtils.initActionBar(this, mHwToolbar, "");
    }

    private void handleLocaleChange(boolean isSupported) {
        HwLog.info("RecorderExtensionDescriptionActivity", "isSupportSpeech:" + isSupported);
        // close this activity once speech is no longer supported
        if (!isSupported) {
            ActivityUtils.finishActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        // Runs on every way out of the screen, including back and the speech-unsupported path.
        // Each one hands the current item states back to the caller.
        Intent intent = new Intent();
        intent.putExtra(KEY_EXTENSION_SERVICE, (Serializable) mListData);
        setResult(REQUEST_CODE_EXTENSION_SERVICE, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Routes the toolbar's up arrow to the normal back handling, which ends in finish() and
        // its result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setCutout(int left, int right) {
        // Cutout padding goes to both the toolbar and the scroll view, while safe insets go to the
        // scroll view only.
        ScreenUtils.setViewsCutout(left, right, mHwToolbar, mScrollView);
    }

    @Override
    public void displaySafeInsets(int left, int right) {
        ScreenUtils.setViewsCutout(left, right, mScrollView);
    }
}
