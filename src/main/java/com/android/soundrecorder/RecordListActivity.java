package com.android.soundrecorder;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.soundrecorder.ui.CallRecordListFragment;
import com.android.soundrecorder.ui.RecordListBaseFragment;
import com.android.soundrecorder.ui.RecordListFragment;
import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.util.IntentUtils;
import com.hihonor.soundrecorder.viewmodel.RecordListViewModelEx;

/**
 * The record list screen, the one every entry point opens. It puts RecordListFragment into the
 * list pane and leaves the playback pane to RecordBaseListActivity.
 */
public class RecordListActivity extends RecordBaseListActivity {
    private static final String TAG = "RecordListActivity";

    private RecordListBaseFragment mRecordListFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager has already restored the list fragment. Opened on
        // the call folder, the screen is the call recordings list.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (fragment instanceof RecordListBaseFragment) {
            mRecordListFragment = (RecordListBaseFragment) fragment;
        } else {
            mRecordListFragment = IntentUtils.getExtraBoolean(getIntent(), "isCallfolder", false)
                    ? new CallRecordListFragment() : new RecordListFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentFrame, mRecordListFragment)
                    .commitNow();
        }
        readExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readExtras(intent);
    }

    /**
     * The quick settings tile sets from_drop-down_menu, the voice assistant's "open call
     * recordings" sets isCallfolder, which shows the call recordings, and the stop action of
     * the speech conversion notification sets extras_key_show_stop_dialog.
     */
    private void readExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        HwLog.info(TAG, "readExtras, from drop-down menu = "
                + IntentUtils.getExtraBoolean(intent, "from_drop-down_menu", false)
                + ", show stop dialog = "
                + IntentUtils.getExtraBoolean(intent, "extras_key_show_stop_dialog", false));
        if (IntentUtils.getExtraBoolean(intent, "isCallfolder", false)) {
            mRecordListFragment.setCurrentTab(2);
        }
    }

    /**
     * Whether the list was opened from the lock screen, as SoundRecorder tells it: by the secure
     * start action. Starting a recording from here then finishes the list.
     */
    public boolean launchFromSecurity() {
        Intent intent = getIntent();
        return intent != null && "android.security.action.START_APP_SECURE".equals(intent.getAction());
    }

    @Override
    protected boolean isListOnlyMode() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The playback pane takes back first (voice panel, bottom sheet, edit mode), then the list
        // (selection mode, search). Playback shown alone goes back to the list.
        if (mCurrentVisualFragment != null && mCurrentVisualFragment.isVisible()
                && mCurrentVisualFragment.onBackPressed()) {
            return;
        }
        RecordListViewModelEx viewModel = new ViewModelProvider(this).get(RecordListViewModelEx.class);
        if (viewModel.isPlayOnly()) {
            viewModel.setUiMode(2);
            return;
        }
        if (mRecordListFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
