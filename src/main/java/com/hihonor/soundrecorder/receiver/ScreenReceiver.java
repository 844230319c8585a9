/*
 * Reports screen-on and screen-off broadcasts to optional Runnable callbacks, with registration
 * tied to a LifecycleOwner. A caller goes through create() to the Builder, sets one or both
 * callbacks, then calls listen(). That copies the callbacks into a new receiver and adds it as a
 * lifecycle observer. The onCreate callback registers for only those actions that have a callback,
 * and onDestroy unregisters and detaches the receiver, so it lives exactly from CREATED to
 * DESTROYED.
 */
package com.hihonor.soundrecorder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.android.soundrecorder.util.HwLog;

/**
 * broadcast monitor screen ON/OFF
 */
public class ScreenReceiver extends BroadcastReceiver
        implements DefaultLifecycleObserver {

    private static final String TAG = "ScreenReceiver";

    private final Context mContext;
    private Runnable mOnScreenOnListener;
    private Runnable mOnScreenOffListener;

    private ScreenReceiver(@NonNull Context context) {
        // Registration and unregistration both go through this one application context, which must
        // be the same object for unregisterReceiver to match.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // The filter holds only the actions with a callback. listen() ensures at least one is
        // non-null, so the filter is never empty.
        final IntentFilter intentFilter = new IntentFilter();
        if (mOnScreenOnListener != null) {
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        }
        if (mOnScreenOffListener != null) {
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        }
        mContext.registerReceiver(this, intentFilter,
                Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Unregistering first stops further broadcasts, and removing the observer lets the
        // lifecycle drop its reference to this receiver.
        mContext.unregisterReceiver(this);
        owner.getLifecycle().removeObserver(this);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (context == null || intent == null) {
            HwLog.warn(TAG, "onReceive: invalid arguments");
            return;
        }
        final String action = intent.getAction();
        if (action == null) {
            HwLog.warn(TAG, "onReceive: invalid action");
            return;
        }
        // Only the two screen actions are expected, since the filter carries no others. Anything
        // else is logged and ignored.
        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                onScreenOff();
                break;
            case Intent.ACTION_SCREEN_ON:
                onScreenOn();
                break;
            default:
                HwLog.warn(TAG, "unknown action " + action);
        }
    }

    private void onScreenOn() {
        // Still checked because a callback can be null even though its action was left out of the
        // filter.
        if (mOnScreenOnListener != null) {
            mOnScreenOnListener.run();
        }
    }

    private void onScreenOff() {
        if (mOnScreenOffListener != null) {
            mOnScreenOffListener.run();
        }
    }

    /**
     * build instance of ScreenReceiver
     *
     * @param context   Context
     * @param lifecycle life cycle control life
     * @return a optional Builder
     */
    public static Builder create(@NonNull final Context context,
                                 @NonNull LifecycleOwner lifecycle) {
        // Nothing is registered yet; registration happens only once listen() is called on the
        // returned builder.
        return new Builder(context, lifecycle);
    }

    /**
     * ScreenReceiver's static builder, simplify of builder usage
     */
    public static class Builder {

        private final Context mContext;
        private final LifecycleOwner mLifecycleOwner;

        private Runnable mOnScreenOnListener;
        private Runnable mOnScreenOffListener;

        private Builder(@NonNull Context context,
                        @NonNull LifecycleOwner lifecycle) {
            mContext = context;
            mLifecycleOwner = lifecycle;
        }

        /**
         * add a callback when
         * device screen turn on.
         */
        public Builder setOnScreenOnListener(
                @Nullable Runnable onScreenOnListener) {
            mOnScreenOnListener = onScreenOnListener;
            return this;
        }

        /**
         * add a callback when
         * device screen turn off.
         */
        public Builder setOnScreenOffListener(
                @Nullable Runnable onScreenOffListener) {
            mOnScreenOffListener = onScreenOffListener;
            return this;
        }

        /**
         * build the ScreenReceiver and add it to LifeCycle
         */
        public void listen() {
            // An observer added to a destroyed lifecycle is never moved to CREATED, so onCreate
            // would never run and the receiver would never register.
            if (mLifecycleOwner.getLifecycle().getCurrentState()
                    == Lifecycle.State.DESTROYED) {
                HwLog.warn(TAG, "listen: ignore.");
                return;
            }
            // With neither callback set, the filter built in onCreate would match nothing.
            if (mOnScreenOnListener == null && mOnScreenOffListener == null) {
                HwLog.warn(TAG, "listen: nothing to listen.");
                return;
            }
            // Callbacks must be copied before addObserver, because adding an observer to an
            // already-created owner dispatches onCreate at once, and onCreate reads them to build
            // the filter.
            ScreenReceiver screenReceiver = new ScreenReceiver(mContext);
            screenReceiver.mOnScreenOnListener = mOnScreenOnListener;
            screenReceiver.mOnScreenOffListener = mOnScreenOffListener;
            mLifecycleOwner.getLifecycle().addObserver(screenReceiver);
        }

    }
}
