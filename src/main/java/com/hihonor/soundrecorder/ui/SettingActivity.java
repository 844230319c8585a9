/*
 * Settings screen that fills in SettingBaseActivity's two empty hooks, so tapping those cards
 * opens InformationCollectedActivity or InformationSharedActivity through ActivityUtils.
 */
package com.hihonor.soundrecorder.ui;

import android.content.Intent;

import com.hihonor.soundrecorder.util.ActivityUtils;

/**
 * SettingActivity
 */
public class SettingActivity extends SettingBaseActivity {
    @Override
    protected void startInformationCollectedActivity() {
        Intent intent = new Intent(this, InformationCollectedActivity.class);
        ActivityUtils.startActivity(this, intent);
    }

    @Override
    protected void startInformationSharedActivity() {
        Intent intent = new Intent(this, InformationSharedActivity.class);
        ActivityUtils.startActivity(this, intent);
    }
}
