package com.hihonor.soundrecorder.ui;

/**
 * activity for additional services setting
 */
public class AdditionalServicesActivity extends AdditionalServicesBaseActivity {
}
