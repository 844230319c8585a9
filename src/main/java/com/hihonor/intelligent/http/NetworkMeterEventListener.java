/*
 * Records wall-clock timestamps for each OkHttp request stage of a call and logs them as offsets
 * from the call's start. callStart creates a NetMeter for the call in a shared map. Each later
 * event callback looks that meter up through getNetMeter and stamps its own field, doing nothing
 * when the call is unknown. At responseBodyStart a partial snapshot is logged, and at callEnd the
 * full snapshot is logged and the entry is removed. Each log line names the event by the last
 * segment of the request URL path, and a stage that never fired shows as -1.
 */
package com.hihonor.intelligent.http;

import com.hihonor.intelligent.logger.Logger;
import com.hihonor.intelligent.logger.LoggerFactoryImpl;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Allows you to get snapshot data of http request stages
 */
public class NetworkMeterEventListener extends EventListener {
    private static final Logger LOG = LoggerFactoryImpl.getLogger(NetworkMeterEventListener.class);
    /**
     * Keyed by Call, so one listener can track several calls at once; the map is concurrent
     * because callbacks may come from different threads. Entries are added in callStart and
     * removed in printAndRemoveNetMeter.
     */
    private Map<Call, NetMeter> timeMap = new ConcurrentHashMap<>(4);

    /**
     * A null call gets no meter, so every later event for it is a no-op, because getNetMeter
     * returns empty for null.
     */
    @Override
    public void callStart(final Call call) {
        if (call == null) {
            return;
        }
        NetMeter netMeter = new NetMeter();
        // setCallStart resets every other stage to callStart - 1, so it must run before any stage
        // setter.
        netMeter.setCallStart(System.currentTimeMillis());
        timeMap.put(call, netMeter);
        startTimer(call);
    }

    @Override
    public void dnsStart(final Call call, final String domainName) {
        // Each stage callback from here on stamps the time only if the call has a live meter.
        // Events that arrive before callStart, or after callEnd removed the entry, are dropped
        // silently.
        getNetMeter(call).ifPresent(meter -> meter.setDnsStart(System.currentTimeMillis()));
    }

    @Override
    public void dnsEnd(final Call call, final String domainName, final List<InetAddress> inetAddressList) {
        getNetMeter(call).ifPresent(meter -> meter.setDnsEnd(System.currentTimeMillis()));
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        getNetMeter(call).ifPresent(meter -> meter.setConnectStart(System.currentTimeMillis()));
    }

    @Override
    public void secureConnectStart(Call call) {
        getNetMeter(call).ifPresent(meter -> meter.setSecureConnectStart(System.currentTimeMillis()));
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        getNetMeter(call).ifPresent(meter -> meter.setSecureConnectEnd(System.currentTimeMillis()));
    }

    @Override
    public void connectEnd(
        final Call call,
        final InetSocketAddress inetSocketAddress,
        final Proxy proxy,
        final Protocol protocol) {
        getNetMeter(call).ifPresent(meter -> meter.setConnectEnd(System.currentTimeMillis()));
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        // When OkHttp reuses a pooled connection it skips the dns and connect events, so those
        // stages keep their -1 default while connAcquired still gets a time.
        getNetMeter(call).ifPresent(meter -> meter.setConnectionAcquired(System.currentTimeMillis()));
    }

    @Override
    public void requestHeadersStart(final Call call) {
        getNetMeter(call).ifPresent(meter -> meter.setRequestHeadersStart(System.currentTimeMillis()));
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        getNetMeter(call).ifPresent(meter -> meter.setRequestHeadersEnd(System.currentTimeMillis()));
    }

    @Override
    public void requestBodyStart(Call call) {
        getNetMeter(call).ifPresent(meter -> meter.setRequestBodyStart(System.currentTimeMillis()));
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        getNetMeter(call).ifPresent(meter -> meter.setRequestBodyEnd(System.currentTimeMillis()));
    }

    @Override
    public void responseHeadersStart(Call call) {
        getNetMeter(call).ifPresent(meter -> meter.setResponseHeadersStart(System.currentTimeMillis()));
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        getNetMeter(call).ifPresent(meter -> meter.setResponseHeadersEnd(System.currentTimeMillis()));
    }

    @Override
    public void responseBodyStart(Call call) {
        // Logs a snapshot as soon as the body starts, before responseBodyEnd and callEnd are
        // stamped, so both print -1 here. callEnd then logs the same call again with those two
        // values filled in.
        LOG.info("responseBodyStart");
        getNetMeter(call).ifPresent(meter -> meter.setResponseBodyStart(System.currentTimeMillis()));
        if (timeMap.containsKey(call)) {
            printNetMeterInfo(call);
        } else {
            LOG.info("printNetMeter: timeMap.containsKey(call) false");
        }
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        LOG.info("responseBodyEnd");
        getNetMeter(call).ifPresent(meter -> meter.setResponseBodyEnd(System.currentTimeMillis()));
    }

    @Override
    public void callEnd(Call call) {
        LOG.info("callEnd");
        // The stamp must come before printAndRemoveNetMeter, because that method deletes the
        // entry; after the deletion getNetMeter finds nothing and the callEnd time would be lost.
        getNetMeter(call).ifPresent(meter -> meter.setCallEnd(System.currentTimeMillis()));
        printAndRemoveNetMeter(call);
    }

    private void printAndRemoveNetMeter(Call call) {
        if (call == null) {
            LOG.info("printAndRemoveNetMeter: call == null");
            return;
        }
        if (timeMap.containsKey(call)) {
            printNetMeterInfo(call);
            // Removal follows printing because printNetMeterInfo looks the meter up in timeMap
            // again.
            timeMap.remove(call);
        } else {
            LOG.info("printAndRemoveNetMeter: timeMap.containsKey(call) false");
        }
    }

    /**
     * Returns empty when the call is null or its request gives a null url.
     */
    private Optional<HttpUrl> getHttpUrl(Call call) {
        return Optional.ofNullable(
            Optional.ofNullable(call)
                .map(Call::request)
                .map(Request::url)
                .orElse(null));
    }

    /**
     * Returns empty for a null call, a call never started here, or a call already removed at
     * callEnd. ConcurrentHashMap rejects null keys, so the null check also prevents an exception.
     */
    private Optional<NetMeter> getNetMeter(Call call) {
        if (call == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(timeMap.containsKey(call) ? timeMap.get(call) : null);
    }

    private void printNetMeterInfo(Call call) {
        Optional<NetMeter> netMeterOptional = getNetMeter(call);
        Optional<HttpUrl> httpUrlOptional = getHttpUrl(call);
        // Nothing is logged unless both the meter and the request URL are available.
        if (netMeterOptional.isPresent() && httpUrlOptional.isPresent()) {
            NetMeter netMeter = netMeterOptional.get();
            HttpUrl httpUrl = httpUrlOptional.get();
            String eventName = "";
            try {
                //当前只打印 url的最后的动作
                eventName = httpUrl.encodedPath();
                //去除最后的"/"
                if (eventName.endsWith("/")) {
                    eventName = eventName.substring(0, eventName.length() - 1);
                }
                // Example: the path "/v1/asr/recognize/" loses its trailing slash and becomes
                // "/v1/asr/recognize". lastIndexOf then finds the slash at index 7, and
                // substring(8) leaves "recognize". A bare "/" becomes "", and the index of -1
                // keeps the name empty.
                int index = eventName.lastIndexOf('/');
                if (index >= 0) {
                    eventName = eventName.substring(index + 1);
                }
            } catch (IndexOutOfBoundsException e) {
                LOG.info("IndexOutOfBoundsException for httpurl");
            }
            // Locale.ROOT keeps the formatting independent of the device locale, and %s renders
            // the meter through NetMeter.toString.
            LOG.debug(
                String.format(
                    Locale.ROOT,
                    "event = %s, time cost = %s",
                    eventName,
                    netMeter));
        }
    }

    private void startTimer(Call call) {
        if (call == null) {
            return;
        }
        Runnable task = () -> {
            if (timeMap.containsKey(call)) {
                printAndRemoveNetMeter(call);
            }
        };
    }

    /**
     * 记录http请求快照数据.
     */
    private static class NetMeter {
        /**
         * Every field holds epoch milliseconds from System.currentTimeMillis and is meaningful
         * only relative to callStart.
         */
        private long callStart;
        private long dnsStart;
        private long dnsEnd;
        private long connectStart;
        private long secureConnectStart;
        private long secureConnectEnd;
        private long connectEnd;
        private long connectionAcquired;
        private long requestHeadersStart;
        private long requestHeadersEnd;
        private long requestBodyStart;
        private long requestBodyEnd;
        private long responseHeadersStart;
        private long responseHeadersEnd;
        private long responseBodyStart;
        private long responseBodyEnd;
        private long callEnd;

        public void setCallStart(long callStart) {
            this.callStart = callStart;
            // Presets every stage to callStart - 1, so a stage that never fires prints as -1.
            // Example: a callStart of 1000 leaves dnsStart at 999, which prints dnsStart:-1 if no
            // DNS lookup happens.
            dnsStart = dnsEnd = connectStart = secureConnectStart = secureConnectEnd = connectEnd =
                requestHeadersStart = requestHeadersEnd = requestBodyStart = requestBodyEnd =
                    responseHeadersStart = responseHeadersEnd = responseBodyStart = responseBodyEnd = callEnd =
                        connectionAcquired = this.callStart - 1;
        }

        public void setDnsStart(long dnsStart) {
            this.dnsStart = dnsStart;
        }

        public void setDnsEnd(long dnsEnd) {
            this.dnsEnd = dnsEnd;
        }

        public void setConnectStart(long connectStart) {
            this.connectStart = connectStart;
        }

        public void setSecureConnectStart(long secureConnectStart) {
            this.secureConnectStart = secureConnectStart;
        }

        public void setSecureConnectEnd(long secureConnectEnd) {
            this.secureConnectEnd = secureConnectEnd;
        }

        public void setConnectEnd(long connectEnd) {
            this.connectEnd = connectEnd;
        }

        public void setConnectionAcquired(long connectionAcquired) {
            this.connectionAcquired = connectionAcquired;
        }

        public void setRequestHeadersStart(long requestHeadersStart) {
            this.requestHeadersStart = requestHeadersStart;
        }

        public void setRequestHeadersEnd(long requestHeadersEnd) {
            this.requestHeadersEnd = requestHeadersEnd;
        }

        public void setRequestBodyStart(long requestBodyStart) {
            this.requestBodyStart = requestBodyStart;
        }

        public void setRequestBodyEnd(long requestBodyEnd) {
            this.requestBodyEnd = requestBodyEnd;
        }

        public void setResponseHeadersStart(long responseHeadersStart) {
            this.responseHeadersStart = responseHeadersStart;
        }

        public void setResponseHeadersEnd(long responseHeadersEnd) {
            this.responseHeadersEnd = responseHeadersEnd;
        }

        public void setResponseBodyStart(long responseBodyStart) {
            this.responseBodyStart = responseBodyStart;
        }

        public void setResponseBodyEnd(long responseBodyEnd) {
            this.responseBodyEnd = responseBodyEnd;
        }

        public void setCallEnd(long callEnd) {
            this.callEnd = callEnd;
        }

        @Override
        public String toString() {
            return createLatencyInfo();
        }

        /**
         * Each value is the stage time minus callStart, and -1 marks a stage that was never
         * reached. For example, callStart 1000, dnsStart 1003 and dnsEnd 1010 give
         * dnsStart:3,dnsEnd:10.
         */
        private String createLatencyInfo() {
            return "{"
                + "dnsStart:" + (dnsStart - callStart)
                + "," + "dnsEnd:" + (dnsEnd - callStart)
                + "," + "connStart:" + (connectStart - callStart)
                + "," + "sslStart:" + (secureConnectStart - callStart)
                + "," + "sslEnd:" + (secureConnectEnd - callStart)
                + "," + "connEnd:" + (connectEnd - callStart)
                + "," + "connAcquired:" + (connectionAcquired - callStart)
                + "," + "reqHeaderStart:" + (requestHeadersStart - callStart)
                + "," + "reqHeaderEnd:" + (requestHeadersEnd - callStart)
                + "," + "reqBodyStart:" + (requestBodyStart - callStart)
                + "," + "reqBodyEnd:" + (requestBodyEnd - callStart)
                + "," + "resHeaderStart:" + (responseHeadersStart - callStart)
                + "," + "resHeaderEnd:" + (responseHeadersEnd - callStart)
                + "," + "resBodyStart:" + (responseBodyStart - callStart)
                + "," + "resBodyEnd:" + (responseBodyEnd - callStart)
                + "," + "callEnd:" + (callEnd - callStart)
                + "}";
        }
    }
}
