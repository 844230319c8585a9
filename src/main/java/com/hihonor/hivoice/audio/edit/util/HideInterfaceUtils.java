/*
 * Static holder whose private constructor prevents any instance from being created.
 */
package com.hihonor.hivoice.audio.edit.util;

public class HideInterfaceUtils {
    private HideInterfaceUtils() {
    }
}
