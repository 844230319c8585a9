package com.hihonor.soundrecorder.ui;

/** This activity describes the personal data shared */
public class InformationSharedActivity extends InformationSharedBaseActivity {}
