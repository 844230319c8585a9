/*
 * Entry point that builds DnsManager instances. newManager turns an Activity or Service context
 * into its application context, picks a database-backed DNS cache with an in-memory fallback,
 * applies an optional Config and starts a background preload of the given hosts. A single lazily
 * created HttpDns remembers the last context for getContext. Config takes its values from its
 * Builder in one step, and DnsManager.setConfig copies them into its own fields.
 */
package com.hihonor.hm.httpdns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hm.httpdns.data.cache.DatabaseCache;
import com.hihonor.hm.httpdns.data.cache.IDnsCache;
import com.hihonor.hm.httpdns.data.cache.MemoryCache;
import com.hihonor.hm.httpdns.dns.IDns;
import com.hihonor.hm.httpdns.dns.IpsHandler;
import com.hihonor.hm.httpdns.sa.DnsEventListener;
import com.hihonor.hm.httpdns.sa.IDataReporter;
import com.hihonor.hm.httpdns.utils.DnsLog;
import com.hihonor.hm.httpdns.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 入口类
 */
public class HttpDns {
    private final AtomicBoolean mIsInit = new AtomicBoolean();
    /**
     * Overwritten by each newManager call and null before the first one.
     */
    private Context mContext;

    private HttpDns() {
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe. The lint suppression covers the Context
     * stored in the instance.
     */
    static class InnerClass {
        @SuppressLint("StaticFieldLeak")
        private static final HttpDns INSTANCE = new HttpDns();
    }

    public static HttpDns getInstance() {
        return InnerClass.INSTANCE;
    }

    @NonNull
    public static DnsManager newManager(
            @NonNull Context context,
            @Nullable Config config,
            @Nullable String... hosts
    ) {
        HttpDns httpDns = HttpDns.getInstance();
        httpDns.mContext = ensureAppContext(context);
        DnsManager manager = new DnsManager(getDnsCache(httpDns.mContext));
        if (config != null) {
            manager.setConfig(config);
        }
        // preload runs after setConfig, so the background task sees the configured priority,
        // services and whitelist rather than the defaults.
        if (hosts != null && hosts.length > 0) {
            manager.preload(hosts);
        }
        return manager;
    }

    public Context getContext() {
        return mContext;
    }

    @NonNull
    private static Context ensureAppContext(@NonNull Context context) {
        // Any other Context type, such as an Application, is kept unchanged.
        if ((context instanceof Activity) || (context instanceof Service)) {
            context = context.getApplicationContext();
        }
        return context;
    }

    private static IDnsCache getDnsCache(@NonNull Context context) {
        // If creating the database cache throws, the in-memory cache is used instead, so
        // newManager always gets a cache.
        try {
            return DatabaseCache.getInstance(context);
        } catch (Exception e) {
            DnsLog.w("HttpDns", "[getDnsCache]:" + e.getMessage());
            return MemoryCache.getInstance();
        }
    }

    public static class LookupOptions {
    }

    /**
     * 首次配置
     */
    public static class Config {
        private final boolean httpPriority;
        @Nullable
        private final IDataReporter dataReporter;
        /**
         * Null if neither listener setter was called. DnsManager then reports only to the data
         * reporter, if there is one.
         */
        private final List<DnsEventListener> dnsEventListeners;
        @NonNull
        private final List<IDns> dnsServices;
        @Nullable
        private final List<String> whiteList;
        /**
         * Stored in seconds; the default of 0 means DnsManager keeps the resolver's TTL.
         */
        private final long ttl;
        private final IpsHandler ipsHandler;

        private Config(@NonNull Builder builder) {
            this.httpPriority = builder.httpPriority;
            this.dataReporter = builder.dataReporter;
            this.dnsEventListeners = builder.dnsEventListeners;
            this.dnsServices = builder.dnsServices;
            this.whiteList = builder.whiteList;
            this.ttl = builder.ttl;
            this.ipsHandler = builder.ipsHandler;
        }

        public boolean isHttpPriority() {
            return httpPriority;
        }

        @Nullable
        public IDataReporter getDataReporter() {
            return dataReporter;
        }

        public List<DnsEventListener> getDnsEventListeners() {
            return dnsEventListeners;
        }

        @NonNull
        public List<IDns> getDnsService() {
            return dnsServices;
        }


        @Nullable
        public List<String> getWhiteList() {
            return whiteList;
        }

        public long getTTL() {
            return ttl;
        }

        public IpsHandler getIpsHandler() {
            return ipsHandler;
        }

        public static class Builder {
            private boolean httpPriority;
            private IDataReporter dataReporter;
            private List<DnsEventListener> dnsEventListeners;
            private List<IDns> dnsServices;
            private IpsHandler ipsHandler;
            private List<String> whiteList;
            private long ttl;

            public Builder setHttpPriority(boolean val) {
                this.httpPriority = val;
                return this;
            }

            public Builder setDnsEventListeners(@Nullable List<DnsEventListener> val) {
                this.dnsEventListeners = val;
                return this;
            }

            /**
             * Appends to the current list. If setDnsEventListeners supplied a list, the new
             * listeners go into that same list object.
             */
            public Builder addDnsEventListener(@NonNull DnsEventListener... val) {
                if (dnsEventListeners == null) {
                    dnsEventListeners = new ArrayList<>();
                }
                dnsEventListeners.addAll(Arrays.asList(val));
                return this;
            }

            /**
             * Null services are ignored. The order of calls is the order in which DnsManager tries
             * the services.
             */
            public Builder addDnsService(@Nullable IDns val) {
                if (val == null) {
                    return this;
                }
                if (this.dnsServices != null) {
                    this.dnsServices.add(val);
                } else {
                    dnsServices = new ArrayList<>();
                    this.dnsServices.add(val);
                }
                return this;
            }


            public Builder setWhiteList(@Nullable String[] val) {
                if (val == null) {
                    this.whiteList = null;
                } else {
                    // Every host must pass Utils.checkHostValid. The first invalid one throws
                    // IllegalArgumentException and leaves the previous whitelist in place.
                    for (String host : val) {
                        if (Utils.checkHostValid(host)) {
                            continue;
                        }
                        throw new IllegalArgumentException("The host: [" + host + "] is invalid.");
                    }
                    // Arrays.asList is a view of the caller's array, so later writes to that array
                    // show through in the whitelist.
                    this.whiteList = Arrays.asList(val);
                }
                return this;
            }

            // 设置IP的有效期，单位为秒
            public Builder setTTL(long val, @NonNull TimeUnit unit) {
                // Conversion to seconds truncates: 1500 ms becomes 1 s, and 999 ms becomes 0,
                // which DnsManager treats as no override.
                this.ttl = unit.toSeconds(val);
                return this;
            }

            public Config build() {
                // The lists are passed by reference, so services or listeners added to this
                // builder after build also appear in the built Config.
                return new Config(this);
            }
        }
    }
}
