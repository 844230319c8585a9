/*
 * Adjusts activity windows and system bars for screens built on the blur pattern widgets. System
 * UI flags are chosen from orientation, device type and night mode. Window-inset listeners make
 * the navigation bar translucent and then move content clear of the bars each time insets are
 * applied. The blur callback reads the gesture-navigation setting into a shared field. It then
 * swaps the toolbar background and hides the bottom container as blur turns on and off.
 */
package com.hihonor.soundrecorder.util

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.android.soundrecorder.util.ScreenUtils
import com.hihonor.android.os.SystemPropertiesEx
import com.hihonor.android.os.UserHandleEx
import com.hihonor.android.provider.SettingsEx
import com.hihonor.android.widget.HwToolbar
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurBasePattern
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurBottomContainer
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurCallBack

object HnPatternUtil {

    /**
     * Computed once on first access. Only an exact "tablet" build characteristic counts, so a
     * missing property gives the "default" fallback and false.
     */
    private val isTabletValue: Boolean by lazy {
        "tablet" == SystemPropertiesEx.get("ro.build.characteristics", "default")
    }

    fun isTablet(): Boolean {
        return isTabletValue
    }

    // Picks system UI visibility flags from orientation, device type and night mode
    fun setViewFlags(context: Context) {
        // Decor-view flags need an Activity window, so any other Context is ignored.
        if (context !is Activity) {
            return
        }
        val configuration = context.resources.configuration
        val decorView = context.window.decorView
        // Portrait, tablets and fully unfolded foldables share one flag pair. Only the remaining
        // landscape cases take the second pair, which adds SYSTEM_UI_FLAG_FULLSCREEN to each of the
        // first pair's values.
        if ((configuration.orientation == Configuration.ORIENTATION_PORTRAIT || isTablet()) ||
            ScreenUtils.isFoldableDeviceFull()) {
            // Night mode leaves out SYSTEM_UI_FLAG_LIGHT_STATUS_BAR so status-bar icons stay light
            // on a dark background, while day mode adds it.
            val decorViewUiVisibility = if ((configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES) {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } else {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            decorView.systemUiVisibility = decorViewUiVisibility
        } else {
            val decorViewUiVisibility = if ((configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES) {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN
            } else {
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
            }
            decorView.systemUiVisibility = decorViewUiVisibility
        }
    }

    /**
     * Lets content draw under a translucent navigation bar, then pushes android.R.id.content back
     * with margins. The top margin uses all system bars and the bottom margin uses only the
     * navigation bar. The listener runs again on each inset dispatch. The content view's layout
     * params must be MarginLayoutParams or the cast throws.
     */
    fun matchActivityTopAndBottom(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        val contentView: View = activity.findViewById<View>(android.R.id.content)!!
        ViewCompat.setOnApplyWindowInsetsListener(contentView) { view, insets ->
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            layoutParams.bottomMargin = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            insets
        }
    }

    /**
     * Any null argument makes this a no-op. The parent of insetView must give it
     * FrameLayout.LayoutParams, because the listener casts to that type.
     */
    fun matchActivityTopAndBottom(activity: Activity?, insetView: View?, paddingView: View?) {
        if (activity == null || insetView == null || paddingView == null) {
            return
        }
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // This is read once here, so the listener does not see a navigation-mode change made after
        // registration.
        val isThreeGestureNavigation = ScreenUtils.isThreeGestureNavigation(activity)
        ViewCompat.setOnApplyWindowInsetsListener(insetView) { _, insets ->
            val layoutParams = insetView.layoutParams as FrameLayout.LayoutParams
            layoutParams.topMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            val bottomInset = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // Three-button navigation moves insetView up with a bottom margin. Gesture navigation
            // instead sets the bottom padding of paddingView and keeps its other three paddings,
            // so only its content clears the bar.
            if (isThreeGestureNavigation) {
                layoutParams.bottomMargin = bottomInset
            } else {
                paddingView.setPadding(paddingView.paddingLeft, paddingView.paddingTop,
                    paddingView.paddingRight, bottomInset)
            }
            insets
        }
    }

    /**
     * Shared public state that stays -1 until initBlurViewCallBack runs, then holds the
     * secure_gesture_navigation value for the current user. The bottom-blur callbacks read it when
     * they fire, so a later init call changes the behaviour of callbacks already registered.
     */
    var gestureNavigation = -1
    fun initBlurViewCallBack(
        pattern: HnBlurBasePattern?,
        toolbar: HwToolbar?,
        container: HnBlurBottomContainer?
    ) {
        val contentResolver: ContentResolver? = container?.context?.contentResolver
        // 0 is the fallback when the setting is not present for this user.
        gestureNavigation = SettingsEx.Secure.getIntForUser(
            contentResolver, "secure_gesture_navigation", 0, UserHandleEx.myUserId()
        )
        // Captured before any callback runs, so topBlurDisabled can restore the original
        // background after topBlurEnabled made it transparent.
        val toolbarBackground: Drawable? = toolbar?.background
        pattern?.setBlurCallBack(object : HnBlurCallBack {
            override fun topBlurEnabled() {
                toolbar?.background = ColorDrawable(Color.TRANSPARENT)
            }

            override fun topBlurDisabled() {
                toolbar?.background = toolbarBackground
            }

            override fun bottomBlurEnabled() {
                // Bottom blur hides the container only when gestureNavigation is 1, and with 0 or
                // -1 the visibility is left alone. INVISIBLE keeps the container's space in the
                // layout.
                if (gestureNavigation == 1) {
                    container?.visibility = View.INVISIBLE
                }
            }

            override fun bottomBlurDisabled() {
                if (gestureNavigation == 1) {
                    container?.visibility = View.VISIBLE
                }
            }
        })
    }
}
