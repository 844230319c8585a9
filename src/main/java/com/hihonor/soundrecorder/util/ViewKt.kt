/*
 * Kotlin extensions that set one relative padding edge and resolve theme colors, strings and
 * dimensions. From Android Q on, each value comes from a theme attribute. On older releases it
 * comes from a bundled resource.
 */
@file:JvmName("ViewKt")

package com.hihonor.soundrecorder.util

import android.content.Context
import android.util.TypedValue
import android.view.View

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes

import com.android.soundrecorder.util.AppUtils
import com.hihonor.soundrecorder.R

/**
 * Relative padding maps start to left or right by layout direction, and the other three edges keep
 * their current values.
 */
fun View.setPaddingStart(paddingStart: Int) {
    setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
}

fun View.setPaddingEnd(paddingEnd: Int) {
    setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom)
}

val Context.textColorPrimary
    get() = getColor(
        android.R.attr.textColorPrimary,
        R.color.magic_color_text_primary
    )

fun Context.getTextFontFamilyMedium(): String = getCompatString(
    33620208,
    R.string.magic_text_font_family_medium
)

fun Context.getCompatString(@AttrRes attrId: Int, @StringRes resId: Int): String {
    return if (AppUtils.isAtLeastQ()) {
        val typedValue = TypedValue()
        // If the theme does not define the attribute, the bundled string is used instead.
        if (theme.resolveAttribute(attrId, typedValue, true)) {
            resources.getString(typedValue.resourceId)
        } else {
            resources.getString(resId)
        }
    } else {
        resources.getString(resId)
    }
}

fun Context.getColor(@AttrRes attrId: Int, @ColorRes colorId: Int): Int {
    return if (AppUtils.isAtLeastQ()) {
        getAttrColor(attrId)
    } else {
        resources.getColor(colorId, theme)
    }
}

/**
 * Handles both attribute forms. A reference has a nonzero resourceId and is looked up as a color
 * in this theme. An inline color leaves resourceId at 0 and is returned from data as-is. An
 * unresolved attribute also takes the data branch.
 */
fun Context.getAttrColor(@AttrRes attrId: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attrId, typedValue, true)
    return if (typedValue.resourceId != 0) {
        resources.getColor(typedValue.resourceId, theme)
    } else {
        typedValue.data
    }
}

val Context.defaultPaddingStart
    get() = getDimension(
        33620167, R.dimen.magic_dimens_default_start
    )

val Context.defaultPaddingEnd
    get() = getDimension(
        33620169, R.dimen.magic_dimens_default_end
    )

fun Context.getDimension(@AttrRes attrId: Int, @DimenRes dimenId: Int): Int {
    return if (AppUtils.isAtLeastQ()) {
        getAttrDimension(attrId)
    } else {
        resources.getDimensionPixelSize(dimenId)
    }
}

/**
 * Works like getAttrColor. A referenced dimension becomes a pixel size rounded by
 * getDimensionPixelSize, and otherwise the raw data field is returned as-is.
 */
fun Context.getAttrDimension(@AttrRes attrId: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attrId, typedValue, true)
    return if (typedValue.resourceId != 0) {
        resources.getDimensionPixelSize(typedValue.resourceId)
    } else {
        typedValue.data
    }
}
