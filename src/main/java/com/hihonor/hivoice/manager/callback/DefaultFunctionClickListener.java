/*
 * Adapter giving every FunctionClickListener method a do-nothing body, so subclasses override only
 * the events they handle. Each void method is empty and each boolean method reports false. That
 * includes onMarkListBtnClk, which reaches false by deferring to the interface default.
 */
package com.hihonor.hivoice.manager.callback;

public class DefaultFunctionClickListener implements FunctionClickListener {
    @Override
    public void onStartRecording(String mLanguage, String mTransLanguage, String asrSpeakerId) {

    }

    @Override
    public void onStopRecording() {

    }

    @Override
    public void onAsrItemBtnClk() {

    }

    @Override
    public void onTransItemBtnClk() {

    }

    @Override
    public boolean onMeetingSummaryBtnClk() {
        return false;
    }

    @Override
    public boolean onMarkListBtnClk() {
        // Defers to the interface default, which returns false, so a change to that default
        // carries over here.
        return FunctionClickListener.super.onMarkListBtnClk();
    }

    @Override
    public boolean onClickMarkBtn(String markName) {
        return false;
    }

    @Override
    public void onTelephoneCaptionClk() {

    }

    @Override
    public void onTypedReplyClk() {

    }

    /**
     * Overload with question and answer text; like the no-argument version it reports false.
     */
    @Override
    public boolean onMeetingSummaryBtnClk(String question, String answer) {
        return false;
    }

    @Override
    public void onShowContentBtnClk() {

    }

    @Override
    public boolean onPauseVoice() {
        return false;
    }

    @Override
    public boolean onPlayVoice(float playTime, int duration) {
        return false;
    }

    @Override
    public boolean onLoaded() {
        return false;
    }

    @Override
    public void clickPhoneNumber(String phoneNumber) {

    }

    @Override
    public void clickEmail(String emailAddress) {

    }

    @Override
    public void clickDate(String date, String text) {

    }

    @Override
    public void clickUrl(String url) {

    }

    @Override
    public boolean changePlayProgress(double progress) {
        return false;
    }

    @Override
    public void clickTipsText(int index) {

    }
}
