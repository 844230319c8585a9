/*
 * Installs a custom OkHttp DNS resolver on the client and retries intercepted requests when the
 * server reports it is busy or the connection fails, but only after the resolver's
 * preferAlterIpsToCache call succeeds for the host. DnsConfig parses the JSON configuration once,
 * at construction. initClient then builds an OkHttpDnsImpl from that config and sets it on the
 * OkHttpClient.Builder, and proceed uses the same instance before its single retry. initClient
 * must run before proceed, because the busy-server path calls dnsImpl without a null check.
 * Construction also registers a report provider that adds the strategy's version string.
 */
package com.hihonor.hm.networkkit.strategies;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hm.httpdns.sa.DnsEventListener;
import com.hihonor.hm.networkkit.base.AbsNetworkStrategy;
import com.hihonor.hm.networkkit.report.ReportManager;
import com.hihonor.hm.networkkit.strategies.okhttp.OkHttpDnsImpl;
import com.hihonor.hm.networkkit.strategy.IConfigStrategy;
import com.hihonor.hm.networkkit.util.NKLogger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealCall;
import okhttp3.internal.connection.RealConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * the dns config strategy
 */
public class DnsStrategy extends AbsNetworkStrategy implements IConfigStrategy {
    private static final String TAG = "DnsStrategy";

    /**
     * Matched against the lower-cased exception message, so this constant must stay lower case or
     * it never matches.
     */
    private final String SOCKET_TIMEOUT_EXCEPTION_SPECIAL_MESSAGE = "failed to connect to";

    private DnsConfig strategyConfig;
    private Context context;

    private final String EVENT_DATA_DNS_VERSION = "dns_strategy_version";

    /**
     * Null until initClient runs; both retry paths in proceed depend on this instance.
     */
    private OkHttpDnsImpl dnsImpl;

    /**
     * strategy construction
     *
     * @param context the context
     * @param config  the dns strategy config
     */
    public DnsStrategy(@NonNull final Context context, @Nullable DnsConfig config) {
        // This throw can only come from this constructor, because the JSON constructor always
        // passes a newly built DnsConfig; a null JSON object instead yields a config holding
        // default values.
        if (config == null) {
            NKLogger.e(TAG, "init httpDns error,config is null");
            throw new NullPointerException("dns config is null");
        }
        this.context = context;
        strategyConfig = config;
        // Calls addReportInfoProvider with a new lambda on every construction, so each instance
        // registers its own provider.
        addStrategyReportInfo();
    }

    /**
     * strategy construction
     *
     * @param context    the context
     * @param configJson the dns strategy config Json
     */
    public DnsStrategy(@NonNull final Context context, @Nullable JSONObject configJson) {
        this(context, new DnsConfig(configJson));
    }

    /**
     * The provider builds a fresh map with the dns_strategy_version key each time it is invoked.
     */
    private void addStrategyReportInfo() {
        ReportManager.getInstance().addReportInfoProvider(() -> {
            Map<String, String> reportMap = new HashMap<>();
            reportMap.put(EVENT_DATA_DNS_VERSION, "1.5.5");
            return reportMap;
        });
    }

    @Override
    public void initClient(OkHttpClient.Builder builder) {
        // The resolver shares the parsed config, and proceed later calls preferAlterIpsToCache on
        // this same instance.
        dnsImpl = new OkHttpDnsImpl(context, strategyConfig);
        builder.dns(dnsImpl);
    }

    @NonNull
    @Override
    public Response proceed(@NonNull final Interceptor.Chain chain, @NonNull final Request request)
            throws IOException {
        try {
            Response response = super.proceed(chain, request);

            // Only HTTP 429 (Too Many Requests) and 503 (Service Unavailable) can trigger the
            // busy-server retry; any other status is returned unchanged.
            if (response.code() != 429 && response.code() != 503) {
                return response;
            }

            // Only the presence of Retry-After is checked and its value is never read, so a 503
            // with Retry-After: 120 is retried at once rather than after 120 seconds.
            if (null == response.header("Retry-After")) {
                return response;
            }

            if (strategyConfig == null) {
                return response;
            }

            if (!strategyConfig.isRetryWhenServerBusy()) {
                return response;
            }
            // A false result means the host's IPs were not switched, so a retry would reach the
            // same server and the first response is returned instead.
            if (!dnsImpl.preferAlterIpsToCache(request.url().host())) {
                return response;
            }

            // The live connection is read through OkHttp's internal RealCall; if the call is
            // another type or the access throws, realConnection stays null and no retry happens.
            RealConnection realConnection = null;
            Call call = chain.call();
            try {
                if (call instanceof RealCall) {
                    realConnection = ((RealCall)chain.call()).getConnection();
                }
            } catch (Exception e) {
                NKLogger.w(TAG, "Could not found class RealCall.");
            }

            if (realConnection != null) {
                NKLogger.d(TAG, "proceed: connect cancel and retry!");
                // Cancelling keeps the retry from reusing the socket to the busy server, and
                // closing the first response releases it before the second proceed; the retry runs
                // once and its response is returned whatever its status.
                realConnection.cancel();
                response.close();
                response = super.proceed(chain, request);
            }
            return response;
        } catch (IOException e) {
            // Connection-level failures lead to a DNS refresh: any ConnectException, and a
            // SocketTimeoutException whose message says "failed to connect to". An
            // SSLPeerUnverifiedException also qualifies when its certificate text does not name
            // the request's top private domain, or its host when it has no top private domain.
            if ((e instanceof ConnectException) || (e instanceof SocketTimeoutException
                && matchExceptionMessage(e.getMessage()))
                || (e instanceof SSLPeerUnverifiedException
                && notMatchCertificateWithTopDomain(e.getMessage(), request.url().topPrivateDomain() != null
                    ? request.url().topPrivateDomain() : request.url().host()))) {
                // With no resolver or DNS manager no refresh is possible, so control falls through
                // and the original exception is rethrown.
                if (dnsImpl != null && dnsImpl.getDnsManager() != null) {
                    String host = request.url().host();
                    if (dnsImpl.preferAlterIpsToCache(host)) {
                        NKLogger.i(TAG, "Connection Failure, refresh dns cache success.");
                        // Single retry: an exception from this second proceed is not caught here
                        // and goes straight to the caller.
                        return super.proceed(chain, request);
                    } else {
                        NKLogger.i(TAG, "Connection Failure, refresh dns cache failure.");
                        throw e;
                    }
                }
            }
            throw e;
        }
    }

    /**
     * Returns true only when the message contains the word certificate and the text from that word
     * onward lacks topDomain; for example, a message ending in certificate ... CN=other.net
     * checked against example.com gives true. A null message or one without the word gives false,
     * so the exception is rethrown without a refresh.
     */
    private boolean notMatchCertificateWithTopDomain(@Nullable String msg, String topDomain) {
        if (msg == null) {
            return false;
        }
        int index = msg.indexOf("certificate");
        if (index < 0) {
            return false;
        }
        String certificateMsg = msg.substring(index);
        return !certificateMsg.contains(topDomain);
    }

    /**
     * Case-insensitive: a message of Failed to connect to host gives true, and a null message
     * gives false.
     */
    private boolean matchExceptionMessage(String msg) {
        if (msg == null) {
            return false;
        }
        msg = msg.toLowerCase(Locale.ROOT);
        return msg.contains(SOCKET_TIMEOUT_EXCEPTION_SPECIAL_MESSAGE);
    }

    /**
     * the strategy name.
     *
     * @return "dns"
     */
    public String getName() {
        return "dns";
    }

    /**
     * the dns strategy config
     */
    public static class DnsConfig {
        private boolean httpPriority;
        /**
         * Used when neither ttl nor localTTL is present, or when parsing stops before they are
         * read.
         */
        private long ttl = 60;
        private String[] whiteArray;
        private String[] preloadHosts;
        private boolean enableIpRace;
        private long ipRaceTime;
        private TencentDnsConfig tencentDnsConfig;
        private List<DnsEventListener> dnsEventListeners;
        private Map<String, Collection<String>> alternateIps;
        private DnsReportConfig reportConfig;
        /**
         * Read first with optBoolean, so a valid value survives a later missing required key; a
         * null json still leaves it false.
         */
        private boolean retryWhenServerBusy;

        /**
         * config strategy constructor
         *
         * @param json the config value
         */
        public DnsConfig(@Nullable JSONObject json) {
            readFromConfigJson(json);
        }

        public Map<String, Collection<String>> getAlternateIps() {
            return alternateIps;
        }

        public long getIpRaceTime() {
            return ipRaceTime;
        }

        /**
         * A null or empty array becomes an empty array, never null; an element whose getString
         * fails leaves null at that index while the remaining elements are still copied.
         */
        private String[] jsonArrayToArray(JSONArray jsonArray) {
            if (jsonArray == null || jsonArray.length() == 0) {
                return new String[0];
            }

            String[] array = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    array[i] = jsonArray.getString(i);
                } catch (JSONException e) {
                    NKLogger.e(TAG, "jsonArrayToArray error:" + e.getMessage());
                }
            }
            return array;
        }

        /**
         * Keys are read in a fixed order, and httpPriority, whiteList, preloadHosts, enableIpRace
         * and ipRaceTimeMinutes are required. The first missing one throws, the outer catch logs
         * it, and every field after it keeps its default (arrays null, ttl 60, ipRaceTime 0). A
         * null json fails at the first read in the same way.
         */
        private void readFromConfigJson(@Nullable JSONObject json) {
            try {
                retryWhenServerBusy = json.optBoolean("retryWhenServerBusy");
                httpPriority = json.getBoolean("httpPriority");
                JSONArray jsonArray = json.getJSONArray("whiteList");
                whiteArray = jsonArrayToArray(jsonArray);
                // ttl takes precedence over localTTL, which takes precedence over the default:
                // localTTL 120 alone gives 120, and adding ttl 30 gives 30.
                ttl = json.optLong("ttl", json.optLong("localTTL", ttl));
                preloadHosts = jsonArrayToArray(json.getJSONArray("preloadHosts"));
                JSONObject tencentConfig;
                // Three forms are tried in order: id with desKey, then id with aesKey (desKey
                // optional, empty string when absent), then token. If both keys are present, the
                // desKey form wins. An object matching none, or one that fails to parse, leaves
                // tencentDnsConfig null, and this inner catch lets parsing continue.
                if (json.has("tencentConfig")) {
                    TencentDnsConfig tConfig = null;
                    try {
                        tencentConfig = json.getJSONObject("tencentConfig");
                        if (tencentConfig.has("id") && tencentConfig.has("desKey")) {
                            tConfig = new TencentDnsConfig(tencentConfig.getString("id"),
                                    tencentConfig.getString("desKey"), tencentConfig.optInt("timeoutMillis"));
                        } else if (tencentConfig.has("id") && tencentConfig.has("aesKey")) {
                            tConfig = new TencentDnsConfig(tencentConfig.getString("id"),
                                    tencentConfig.getString("aesKey"), tencentConfig.optString("desKey"),
                                    tencentConfig.optInt("timeoutMillis"));
                        } else if (tencentConfig.has("token")) {
                            tConfig = new TencentDnsConfig(tencentConfig.getString("token"),
                                    tencentConfig.optInt("timeoutMillis"));
                        }
                    } catch (JSONException e) {
                        NKLogger.e(TAG, "[resetFromJson]: getTencentConfig error: " + e.getMessage());
                    }
                    if (tConfig != null) {
                        tencentDnsConfig = tConfig;
                    }
                }

                if (json.has("reportConfig")) {
                    // intervalDays and collectUrl are read from the "reportConfig" object, or from
                    // the top-level object when that value is not an object, with defaults of 10
                    // and "".
                    JSONObject reportJson = json.optJSONObject("reportConfig");
                    if (reportJson == null) {
                        reportJson = json;
                    }
                    int intervalDays = reportJson.optInt("intervalDays", 10);
                    String collectUrl = reportJson.optString("collectUrl");
                    // reportConfig stays null when the key is absent, which is why getReportConfig
                    // is nullable.
                    reportConfig = new DnsReportConfig(intervalDays, collectUrl);
                }

                enableIpRace = json.getBoolean("enableIpRace");
                // If either key is missing, ipRaceTime stays 0 and alternateIps is never read,
                // because the exception skips the rest of the method.
                ipRaceTime = json.getLong("ipRaceTimeMinutes");

                if (json.has("alternateIps")) {
                    JSONArray alternateIps = json.getJSONArray("alternateIps");
                    int len = alternateIps.length();
                    if (len > 0) {
                        // Sized for HashMap's default 0.75 load factor so filling it never
                        // triggers a resize: 3 entries give (int) 4.0 + 1 = 5.
                        Map<String, Collection<String>> map = new HashMap<>((int) (len / 0.75f) + 1);
                        JSONObject ipsObj;
                        for (int i = 0; i < len; i++) {
                            ipsObj = alternateIps.getJSONObject(i);
                            String host = ipsObj.getString("host");
                            JSONArray ips = ipsObj.getJSONArray("ips");
                            // A repeated host overwrites its earlier entry, and the list from
                            // Arrays.asList is fixed-size.
                            map.put(host, Arrays.asList(jsonArrayToArray(ips)));
                        }
                        // Assigned only after every entry parses, so one malformed entry leaves
                        // alternateIps null rather than partly filled; an empty array also leaves
                        // it null.
                        this.alternateIps = map;
                    }
                }
            } catch (Exception e) {
                NKLogger.e(TAG, "getDnsConfig error:" + e.getMessage());
            }
        }

        public boolean isIpRaceEnabled() {
            return enableIpRace;
        }

        public boolean isHttpPriority() {
            return httpPriority;
        }

        public String[] getWhiteArray() {
            return whiteArray;
        }

        public long getTTL() {
            return ttl;
        }

        public String[] getPreloadHosts() {
            return preloadHosts;
        }

        public TencentDnsConfig getTencentDnsConfig() {
            return tencentDnsConfig;
        }

        /**
         * get DNS report config information
         *
         * @return DnsReportConfig
         */
        @Nullable
        public DnsReportConfig getReportConfig() {
            return reportConfig;
        }

        public List<DnsEventListener> getDnsEventListeners() {
            return dnsEventListeners;
        }

        public boolean isRetryWhenServerBusy() {
            return retryWhenServerBusy;
        }

        /**
         * the report config.
         */
        public static class DnsReportConfig {
            private final int intervalDays;
            private final String collectUrl;

            /**
             * report configure constructor
             *
             * @param intervalDays the report information interval days
             * @param collectUrl the report url
             */
            public DnsReportConfig(int intervalDays, String collectUrl) {
                this.intervalDays = intervalDays;
                this.collectUrl = collectUrl;
            }

            public int getIntervalDays() {
                return intervalDays;
            }

            public String getCollectUrl() {
                return collectUrl;
            }
        }

        /**
         * the tencent information
         */
        public static class TencentDnsConfig {
            private String token;
            private String id;
            private String aesKey;
            private String desKey;
            /**
             * Kept whenever a constructor gets a non-positive timeout, including the 0 that optInt
             * returns for a missing timeoutMillis: 0 or -5 give 2000, while 1500 gives 1500.
             */
            private int timeoutMillis = 2000;

            /**
             * Tencent DNS information
             *
             * @param token the http dns token
             * @param timeoutMillis the connect timeout
             */
            public TencentDnsConfig(String token, int timeoutMillis) {
                // In the token form, id, aesKey and desKey stay null.
                this.token = token;
                if (timeoutMillis > 0) {
                    this.timeoutMillis = timeoutMillis;
                }
            }

            /**
             * Tencent DNS information
             *
             * @param id the http dns id
             * @param desKey the http dns des key
             * @param timeoutMillis the connect timeout
             */
            @SuppressWarnings("checkstyle:HiddenField")
            public TencentDnsConfig(@NonNull String id, @NonNull String desKey, int timeoutMillis) {
                // In this form, token and aesKey stay null.
                this.id = id;
                this.desKey = desKey;
                if (timeoutMillis > 0) {
                    this.timeoutMillis = timeoutMillis;
                }
            }

            /**
             * Tencent DNS information
             *
             * @param id the http dns id
             * @param aesKey the http dns aes key
             * @param desKey the http dns des key
             * @param timeoutMillis the connect timeout
             */
            @SuppressWarnings("checkstyle:HiddenField")
            public TencentDnsConfig(String id, String aesKey, String desKey, int timeoutMillis) {
                // In this form, token stays null.
                this.id = id;
                this.aesKey = aesKey;
                this.desKey = desKey;
                if (timeoutMillis > 0) {
                    this.timeoutMillis = timeoutMillis;
                }
            }

            public String getToken() {
                return token;
            }

            public String getId() {
                return id;
            }

            public String getAesKey() {
                return aesKey;
            }

            public String getDesKey() {
                return desKey;
            }

            public int getTimeoutMillis() {
                return timeoutMillis;
            }
        }
    }
}
