package com.hihonor.soundrecorder.ui;

/**
 * activity for 信息收集
 */
public class InformationCollectedActivity extends InformationCollectedBaseActivity {
}
