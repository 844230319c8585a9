package com.android.soundrecorder.visual;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.ScreenUtils;
import com.hihonor.soundrecorder.StartParameter;
import com.hihonor.soundrecorder.util.CopyRightHelper;
import com.hihonor.soundrecorder.util.PermissionUtils;

import java.util.Optional;

public class RecorderVisualFragmentEx extends RecorderVisualFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Arguments come from StartParameter.toBundle(), so the fragment can be recreated with the
     * same start parameters.
     */
    public static RecorderVisualFragmentEx newInstance(@NonNull final StartParameter parameter) {
        RecorderVisualFragmentEx fragment = new RecorderVisualFragmentEx();
        fragment.setArguments(parameter.toBundle());
        return fragment;
    }

    @Override
    public void displaySafeInsets(int left, int right) {
        super.displaySafeInsets(left, right);
    }

    @Override
    protected void restoreInstance(Bundle savedInstanceState) {
        super.restoreInstance(savedInstanceState);
        if (savedInstanceState == null) {
            HwLog.info("RecorderVisualFragment", "restoreInstance savedInstanceState is null");
            return;
        }
        // Both conditions are required: the dialog must have been open when state was saved, and
        // the language must still be Chinese.
        if (savedInstanceState.getBoolean("privacy_dialog_status")
                && ScreenUtils.isChineseLanguage(getContext())) {
            showCopyrightDialog();
        }
    }

    @Override
    protected void onRenameClick() {
        // Short-circuits, so no permission is requested when mFileInfo is null. A false result
        // from requestStoragePermission stops the rename.
        if (mFileInfo == null || !PermissionUtils.requestStoragePermission(getActivity())) {
            HwLog.info("RecorderVisualFragment", "No permission");
            return;
        }
        // Renaming is blocked while this file's path is being recognised. The user gets
        // mRenameToast instead.
        if (FileListCache.getInstance().isPathRecognizeIng(mFileInfo.getFilePath())) {
            mRenameToast.show();
            return;
        }
        super.onRenameClick();
    }

    @Override
    public void updateUiWithPlayingState(int state) {
        super.updateUiWithPlayingState(state);
    }

    /**
     * 创建隐私声明弹窗
     */
    private void showCopyrightDialog() {
        // getActivity() is null while detached, and then no dialog is created. Otherwise the
        // result is kept in mCopyrightDialog.
        Optional.ofNullable(this.getActivity()).ifPresent(activity -> {
            mCopyrightDialog = CopyRightHelper.getInstance().createVoice2TextDialog(activity, null);
        });
    }
}
