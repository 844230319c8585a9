/*
 * Reports whether an earpiece is available from a system property, read once on first use with
 * true as the fallback.
 */
package com.hihonor.soundrecorder.util

import com.hihonor.android.os.SystemPropertiesEx

object DeviceUtil {

    private val earpieceAvailable: Boolean by
        lazy { SystemPropertiesEx.getBoolean("msc.earpiece_available", true) }

    @JvmStatic
    fun isEarpieceAvailable(): Boolean {
        return earpieceAvailable
    }
}
