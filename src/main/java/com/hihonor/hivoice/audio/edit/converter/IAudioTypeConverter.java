/*
 * Converts audio at path src into dst and reports the result through callback.
 */
package com.hihonor.hivoice.audio.edit.converter;

import com.hihonor.hivoice.manager.callback.ResultCallback;

public interface IAudioTypeConverter {
    void convert(String src, String dst, ResultCallback<String> callback);
}
