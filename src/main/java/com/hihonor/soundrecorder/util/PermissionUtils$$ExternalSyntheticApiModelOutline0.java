package com.hihonor.soundrecorder.util;

/**
 * Has no fields or methods, so it contributes no behaviour.
 */
public final class PermissionUtils$$ExternalSyntheticApiModelOutline0 {
}
