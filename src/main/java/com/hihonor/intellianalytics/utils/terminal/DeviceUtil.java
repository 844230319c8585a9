/*
 * Reports device attributes: an identifier fetched reflectively, a device type and system version
 * read from system properties, the model name from Build, and a 0/1 user-type flag. Failed lookups
 * fall back to an empty string or a fixed default rather than throwing.
 */
package com.hihonor.intellianalytics.utils.terminal;

import android.os.Build;
import android.text.TextUtils;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.intellianalytics.utils.log.RunLog;
import com.hihonor.intellianalytics.utils.properties.SystemPropertiesUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * DeviceUtil
 *
 */
public final class DeviceUtil {
    /**
     * Read once when the class loads and reused by every getDeviceType call. It is "" when the
     * property is unset or cannot be read.
     */
    private static String productType = SystemPropertiesUtils.getProp("ro.build.characteristics", "");

    /**
     * 获取设备唯一标识
     *
     * @return String
     */
    public static String getUdid() {
        String udid = "";
        try {
            Class<?> cls = Class.forName("com.hihonor.android.os.Build");
            Method method = cls.getDeclaredMethod("getUDID");
            // getUDID is invoked as a static method, so the receiver argument is ignored. A result
            // that is not a String, including null, leaves udid as "".
            Object udidObj = method.invoke(cls);
            if (udidObj instanceof String) {
                udid = (String) udidObj;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException
            | SecurityException e) {
            RunLog.e("DeviceUtil", "method getUdid, get uid failed ", e);
        }
        return udid;
    }

    /**
     * 获取设备类型，比如 phone pad
     *
     * @return String
     */
    public static String getDeviceType() {
        String deviceType = "phone";
        if (TextUtils.isEmpty(productType)) {
            RunLog.w("DeviceUtil", "productType is empty");
            return deviceType;
        }

        // The mapping ignores case: "Tablet" becomes "pad", "default" becomes "phone", and any
        // other value is returned unchanged.
        if ("tablet".equalsIgnoreCase(productType)) {
            deviceType = "pad";
        } else if ("default".equalsIgnoreCase(productType)) {
            deviceType = "phone";
        } else {
            deviceType = productType;
        }
        return deviceType;
    }

    /**
     * 获取设备名
     *
     * @return String
     */
    public static String getDeviceName() {
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            // Falls back to the product name when the model string is null or empty.
            return Build.PRODUCT;
        }
        return model;
    }

    /**
     * 获取系统版本号
     *
     * @return String
     */
    public static String getSysVersion() {
        return SystemPropertiesUtils.getProp("ro.build.version.magic", "");
    }

    /**
     * 获取userType
     *
     * @return String
     */
    public static String getUserType() {
        String userType = SystemPropertiesUtils.getProp("ro.logsystem.usertype", "");
        // Only the values "3" and "5" map to "1". Anything else, including the empty default,
        // yields "0".
        switch (userType) {
            case "3":
            case "5":
                return "1";
            default:
                return "0";
        }
    }

    /**
     * 获取vendorKey
     *
     * @return String
     */
    public static String getVendorValue() {
        // Unlike the other getters, this calls SystemPropertiesEx directly instead of going
        // through SystemPropertiesUtils, so it has no reflective fallback; "" is the default when
        // the property is unset.
        return SystemPropertiesEx.get("msc.sys.vendor", "");
    }
}
