/*
 * Labels that getAudioSource writes into the index source_simple field.
 */
package com.hihonor.soundrecorder.model.local

object Source {
    const val RECORDER: String = "录音机录音"
    const val QQ: String = "QQ录音"
    const val WECHAT: String = "微信录音"
    const val CALL: String = "通话录音"
}
