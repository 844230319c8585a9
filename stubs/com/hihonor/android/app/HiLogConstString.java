/*
 * Stand-in for the ROM's marker of constant log format strings (replaces
 * com.hihonor.android.app.HiLogConstString).
 */
package com.hihonor.android.app;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
public @interface HiLogConstString {
}
