/*
 * Checks that text stored through keystoreEncrypt round-trips. The stored string must not show a
 * plain word of the input, and decryptAsrText, given the same instance's HMAC of the text and the
 * "keystore" label, must give the input back.
 */
package com.android.soundrecorder.voicetext.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptUtilTest {
    @Test
    public void storedTranscriptTextDecryptsAgain() {
        EncryptUtil encryptUtil = EncryptUtil.getInstance();
        String text = "录音转文字 speech text";

        String stored = encryptUtil.keystoreEncrypt(text);

        assertFalse(stored.contains("speech"));
        // The HMAC is computed by the same singleton that encrypted, so both calls share its
        // state.
        assertEquals(text, encryptUtil.decryptAsrText(encryptUtil.hmacEncode(text), "keystore", stored));
    }
}
