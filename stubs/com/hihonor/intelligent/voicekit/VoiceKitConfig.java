/*
 * Stand-in for the AI SDK's configuration (outside code, missing from the tree): the endpoint
 * (device, locale, time zone) sent with every cloud request.
 */
package com.hihonor.intelligent.voicekit;

import com.hihonor.intelligent.bean.Endpoint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class VoiceKitConfig {
    private final Endpoint endpoint = new Endpoint();

    public VoiceKitConfig() {
        Locale locale = Locale.getDefault();
        endpoint.setLocale(locale.toLanguageTag());
        endpoint.setCountryCode(locale.getCountry());
        endpoint.setTimeZone(TimeZone.getDefault().getID());
        endpoint.setLocalTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT).format(new Date()));
        Endpoint.Device device = new Endpoint.Device();
        Endpoint.Device.Base base = new Endpoint.Device.Base();
        base.setDeviceModel(android.os.Build.MODEL);
        base.setBrand(android.os.Build.BRAND);
        base.setSysVersion(android.os.Build.VERSION.RELEASE);
        device.setBase(base);
        endpoint.setDevice(device);
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }
}
