/*
 * Installs itself as the process-wide uncaught exception handler and remembers the handler that
 * was set before. A crash on a background thread whose stack frames mention "wearable" is only
 * logged and then dropped. Any other crash goes to the earlier handler, or kills the process if
 * there was none.
 */
package com.hihonor.soundrecorder.util

import com.android.soundrecorder.util.AppUtils
import com.android.soundrecorder.util.HwLog

object CrashHandler : Thread.UncaughtExceptionHandler {

    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null

    @JvmStatic
    fun init() {
        // This is read before the setter below replaces it, so the earlier handler can still be
        // called.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable?) {
        if (isGoogleThreadCause(e)) {
            HwLog.warn("CrashHandler", "uncaughtException: caught")
            return
        }
        if (mDefaultHandler != null) {
            HwLog.warn("CrashHandler", "uncaughtException: use mDefaultHandler")
            mDefaultHandler?.uncaughtException(t, e)
        } else {
            HwLog.warn("CrashHandler", "uncaughtException: killProcess")
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    private fun isGoogleThreadCause(e: Throwable?): Boolean {
        // Main-thread crashes are never dropped, whatever their stack trace shows.
        if (AppUtils.isMainThread()) {
            return false
        }
        val stackTrace = e?.stackTrace
        stackTrace?.forEach {
            if (it.toString().contains("wearable")) {
                return true
            }
        }
        return false
    }
}
