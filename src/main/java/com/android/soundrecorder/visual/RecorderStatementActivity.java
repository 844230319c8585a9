package com.android.soundrecorder.visual;

/**
 * RecorderStatementActivity.
 */
public class RecorderStatementActivity extends RecorderStatementBaseActivity {
}
