/*
 * Resolves host names to DnsData by serving from an IDnsCache first and falling back to resolvers:
 * a LocalDns and the configured IDns services, tried in the order set by the http-priority flag.
 * setConfig writes volatile fields, so lookups on executor threads read the latest values.
 * Per-host ReentrantLocks and a concurrent set of refreshing hosts stop concurrent callers from
 * resolving the same host twice. Every resolver success or failure, and every answer handed out,
 * is reported asynchronously to the configured listeners and reporter. preload resolves many hosts
 * in the background, and preferIpFirstToCache reorders a cached IP list.
 */
package com.hihonor.hm.httpdns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.hihonor.hm.httpdns.data.cache.IDnsCache;
import com.hihonor.hm.httpdns.data.entity.DnsData;
import com.hihonor.hm.httpdns.dns.IDns;
import com.hihonor.hm.httpdns.dns.IpsHandler;
import com.hihonor.hm.httpdns.dns.LocalDns;
import com.hihonor.hm.httpdns.sa.DnsEventListener;
import com.hihonor.hm.httpdns.sa.EventTask;
import com.hihonor.hm.httpdns.sa.EventType;
import com.hihonor.hm.httpdns.sa.IDataReporter;
import com.hihonor.hm.httpdns.utils.DnsExecutor;
import com.hihonor.hm.httpdns.utils.DnsLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DnsManager {
    private static final String TAG = "DnsManager";
    /**
     * The system-resolver tier, used before or after the remote services depending on
     * mHttpPriority.
     */
    private final LocalDns mLocalDns = new LocalDns();
    private final IDnsCache mDnsCache;
    /**
     * Hosts whose background refresh has been submitted but has not finished. It is a concurrent
     * set because the executor task removes entries from another thread.
     */
    @NonNull
    private final Collection<String> mRefreshingHosts;
    /**
     * One lock per host, created on demand by obtainLock. Entries are not removed anywhere in this
     * class.
     */
    @NonNull
    private final ConcurrentHashMap<String, ReentrantLock> mHostLock;
    /**
     * While false, whether by default or because of the config, local resolution is tried before
     * the remote services.
     */
    private volatile boolean mHttpPriority = false;
    @Nullable
    private volatile IDataReporter mReporter;
    @Nullable
    private volatile List<DnsEventListener> mListeners;
    @Nullable
    private volatile List<IDns> mDnsServices;
    @Nullable
    private volatile List<String> mWhiteList;
    /**
     * TTL override in seconds, taken from Config. A value of 0 or less keeps whatever TTL the
     * resolver returned.
     */
    private volatile long mTTL;
    @Nullable
    private volatile IpsHandler mIpsHandler;
    private volatile HttpDns.Config currentDnsConfig;

    /**
     * Until setConfig runs there are no remote services, no whitelist and no reporting consumers,
     * so only LocalDns can answer.
     */
    DnsManager(@NonNull IDnsCache dnsCache) {
        mRefreshingHosts = ConcurrentHashMap.newKeySet(8);
        mHostLock = new ConcurrentHashMap<>(8);
        mDnsCache = dnsCache;
    }

    /**
     * Synchronized so that two setConfig calls do not interleave their writes. Readers do not take
     * this monitor; they read each volatile field separately.
     */
    public synchronized void setConfig(@NonNull HttpDns.Config config) {
        this.mHttpPriority = config.isHttpPriority();
        this.mReporter = config.getDataReporter();
        this.mListeners = config.getDnsEventListeners();
        this.mDnsServices = config.getDnsService();
        this.mWhiteList = config.getWhiteList();
        this.mTTL = config.getTTL();
        this.mIpsHandler = config.getIpsHandler();
        this.currentDnsConfig = config;
    }

    /**
     * 先回去缓存中 相关域名的缓存IP，在尝试去异步更新缓存
     */
    @Nullable
    @WorkerThread
    public DnsData lookupDnsData(String hostname, HttpDns.LookupOptions options) {
        if (hostname == null) {
            return null;
        }
        final String host = hostname;
        // The flag is captured once so that a background refresh started by this call uses the
        // same priority as the call itself.
        final boolean httpPriority = this.mHttpPriority;

        // A cached entry is returned even when it is stale; in that case a refresh is only
        // scheduled in the background, so this caller never waits for the network.
        DnsData dnsData = mDnsCache.getDns(host);
        // 有缓存
        if (dnsData != null) {
            // 缓存需要更新
            if (dnsData.isNeedUpdate()) {
                ReentrantLock lock = obtainLock(host);
                // tryLock rather than lock, so that a caller holding a stale entry never blocks.
                // If another thread holds the host lock, for example while resolving a cache miss,
                // this thread skips scheduling a refresh.
                if (lock.tryLock()) {
                    DnsLog.d(TAG, "The host: " + host + " cache is need update at thread " + Thread.currentThread().getName());
                    // The lock is released as soon as the task is submitted, so this set is what
                    // prevents a second refresh while the first is still running. The lock only
                    // makes the check-and-add atomic.
                    if (!mRefreshingHosts.contains(host)) {
                        DnsLog.d(TAG, "The host: " + host + " addon refreshing host list at thread " + Thread.currentThread().getName() + ", wait for execute.");
                        mRefreshingHosts.add(host);
                        DnsExecutor.getInstance().submit(() -> {
                            try {
                                DnsData newData = lookupByPriority(httpPriority, host);
                                if (newData != null) {
                                    mDnsCache.saveDnsList(Collections.singletonList(newData));
                                }
                            } finally {
                                // Runs in finally so that a lookup that throws cannot leave the
                                // host marked as refreshing, which would block every later refresh
                                // of that host.
                                mRefreshingHosts.remove(host);
                            }
                        });
                    } else {
                        DnsLog.d(TAG, "The host: " + host + " is refreshing cache, can do noting at current thread.");
                    }
                    lock.unlock();
                } else {
                    DnsLog.d(TAG, "The host: " + host + " is refreshing, get lock fail, and do nothing at current thread.");
                }
            }
            DnsLog.d(TAG, "The host: " + host + " result from cache. ");
            reportAsync(EventType.ANALYSIS, dnsData);
            return dnsData;
        }

        // Miss path: a blocking lock makes concurrent misses for the same host wait, and the
        // re-read below lets the waiters reuse what the first thread cached instead of resolving
        // again.
        ReentrantLock lock = obtainLock(host);
        lock.lock();
        try {
            dnsData = mDnsCache.getDns(host);
            if (dnsData == null) {
                dnsData = lookupByPriority(httpPriority, host);
                if (dnsData != null) {
                    mDnsCache.saveDnsList(Collections.singletonList(dnsData));
                }
            }
        } finally {
            lock.unlock();
        }
        if (dnsData != null) {
            reportAsync(EventType.ANALYSIS, dnsData);
            return dnsData;
        }
        return null;
    }

    /**
     * 获取所属锁，这边锁的创建处于同步操作，不耗时
     */
    private synchronized ReentrantLock obtainLock(final String host) {
        ReentrantLock lock = mHostLock.get(host);
        if (lock == null) {
            DnsLog.d(TAG, "The host: " + host + " lock is null, create new one.");
            lock = new ReentrantLock();
            mHostLock.put(host, lock);
        }
        return lock;
    }

    // 异步加载数据
    void preload(@Nullable String[] hosts) {
        // A null or empty host array does nothing beyond logging a warning.
        if (hosts == null || hosts.length == 0) {
            DnsLog.w(TAG, "Preload fail because hosts is null");
            return;
        }
        final List<String> hostList = Arrays.asList(hosts);
        // The task reads mHttpPriority and the service list when it runs, not when it is
        // submitted. Only the successful entries returned by the lookup are saved and reported.
        DnsExecutor.getInstance().submit(() -> {
            List<DnsData> resultData = multiLookupByPriority(mHttpPriority, hostList);
            if (resultData != null && resultData.size() > 0) {
                mDnsCache.saveDnsList(resultData);
                for (DnsData dnsData : resultData) {
                    reportAsync(EventType.ANALYSIS, dnsData);
                }
            }
        });
    }

    @Nullable
    private DnsData lookupByPriority(boolean httpPriority, String host) {
        DnsData dnsData;
        List<IDns> dnsService = mDnsServices;
        List<String> whiteList = mWhiteList;
        if (httpPriority) {
            dnsData = lookupFromRemote(dnsService, whiteList, host);
            if (dnsData == null) {
                dnsData = lookupFromLocal(host);
            }
        } else {
            dnsData = lookupFromLocal(host);
            if (dnsData == null) {
                dnsData = lookupFromRemote(dnsService, whiteList, host);
            }
        }
        return dnsData;
    }

    @Nullable
    private List<DnsData> multiLookupByPriority(boolean httpPriority, @NonNull List<String> hosts) {
        List<DnsData> dnsData;
        List<IDns> dnsService = mDnsServices;
        List<String> whiteList = mWhiteList;
        if (httpPriority) {
            dnsData = multiLookupFromRemote(dnsService, whiteList, hosts);
            // The remote tier can return null (no services, or every host filtered out) or an
            // empty list, so both cases fall back to local.
            if (dnsData == null || dnsData.size() == 0) {
                dnsData = multiLookupFromLocal(hosts);
            }
        } else {
            dnsData = multiLookupFromLocal(hosts);
            // multiLookupFromLocal never returns null, so only size is checked. A partial local
            // result is kept as it is: if 2 of 3 hosts succeed locally, the third is not tried
            // remotely.
            if (dnsData.size() == 0) {
                dnsData = multiLookupFromRemote(dnsService, whiteList, hosts);
            }
        }
        return dnsData;
    }

    @Nullable
    private DnsData lookupFromRemote(@Nullable List<IDns> dns, @Nullable List<String> whiteList, String host) {

        // A null or empty whitelist allows every host; otherwise the host must equal a list entry
        // exactly, using String equals.
        if (!isWhiteListValid(whiteList, host)) {
            DnsLog.w(TAG, "The host: " + host + " is not on whitelist.");
            return null;
        }

        DnsData dnsData = null;
        if (dns != null) {
            // The first service that returns non-null wins. Each service before it that returned
            // null produces a failure event tagged with that service's DNS type.
            for (IDns value : dns) {
                dnsData = value.lookup(host);
                if (dnsData != null) {
                    if (mTTL > 0) {
                        dnsData = dnsData.newBuilder().setTtl(mTTL).build();
                    }
                    reportAsync(EventType.DNS_SERVICE_SUCCESS, dnsData);
                    return dnsData;
                }
                reportAsync(EventType.DNS_SERVICE_FAILURE, DnsData.newFailureData(host, value.getDnsType()));
            }
        }
        // Reached only when there are no services or when every one returned null, so the result
        // is null.
        return dnsData;
    }

    @Nullable
    private List<DnsData> multiLookupFromRemote(@Nullable List<IDns> dnsService, @Nullable List<String> whiteList, @NonNull List<String> hosts) {
        if (dnsService == null) {
            return null;
        }

        // Hosts outside a non-null whitelist are dropped before any service is asked about them.
        List<String> filteredHost = retainWhiteListHost(whiteList, hosts);
        if (filteredHost == null || filteredHost.size() == 0) {
            return null;
        }

        for (IDns value : dnsService) {
            List<DnsData> dataList = value.multiLookup(filteredHost);
            // The first service that returns a non-empty list ends the loop, even if every entry
            // in it failed. In that case an empty list is returned, and multiLookupByPriority then
            // falls back to local.
            if (dataList.size() > 0) {
                List<DnsData> resultList = new ArrayList<>(dataList.size());
                for (DnsData dns : dataList) {
                    if (dns.isSuccess()) {
                        if (mTTL > 0) {
                            dns = dns.newBuilder().setTtl(mTTL).build();
                        }
                        resultList.add(dns);
                        reportAsync(EventType.DNS_SERVICE_SUCCESS, dns);
                    } else {
                        reportAsync(EventType.DNS_SERVICE_FAILURE, dns);
                    }
                }
                return resultList;
            }
            // The service returned nothing, so every filtered host is reported as failed for this
            // service before the next service is tried.
            for (String h : filteredHost) {
                // 上报解析失败
                reportAsync(EventType.DNS_SERVICE_FAILURE, DnsData.newFailureData(h, value.getDnsType()));
            }
        }

        return null;
    }

    @Nullable
    private DnsData lookupFromLocal(String host) {
        DnsData dnsData = mLocalDns.lookup(host);
        if (dnsData == null) {
            reportAsync(EventType.DNS_SERVICE_FAILURE, DnsData.newFailureData(host, mLocalDns.getDnsType()));
        } else {
            if (mTTL > 0) {
                dnsData = dnsData.newBuilder().setTtl(mTTL).build();
            }
            reportAsync(EventType.DNS_SERVICE_SUCCESS, dnsData);
        }
        return dnsData;
    }

    @NonNull
    private List<DnsData> multiLookupFromLocal(List<String> hosts) {
        // Failed entries are reported but left out of the result. The returned list therefore
        // holds only successes, with the TTL override applied to each.
        List<DnsData> dataList = mLocalDns.multiLookup(hosts);
        List<DnsData> resultList = new ArrayList<>(dataList.size());
        if (dataList.size() > 0) {
            for (DnsData dnsData : dataList) {
                if (dnsData.isSuccess()) {
                    if (mTTL > 0) {
                        dnsData = dnsData.newBuilder().setTtl(mTTL).build();
                    }
                    reportAsync(EventType.DNS_SERVICE_SUCCESS, dnsData);
                    resultList.add(dnsData);
                } else {
                    reportAsync(EventType.DNS_SERVICE_FAILURE, dnsData);
                }
            }
        }
        return resultList;
    }

    private boolean isWhiteListValid(@Nullable List<String> whiteList, @NonNull String host) {
        if (whiteList == null || whiteList.size() == 0) {
            return true;
        }

        return whiteList.contains(host);
    }

    /**
     * return 保留白名单的域名
     */
    private List<String> retainWhiteListHost(@Nullable List<String> whiteList, @Nullable List<String> hosts) {
        // With a non-null whitelist, retainAll keeps the hosts found in it in their original
        // order: hosts [a, b, c] with whitelist [c, a] give [a, c]. An empty non-null whitelist
        // yields an empty list.
        if (hosts == null) {
            return null;
        }
        List<String> newList = new ArrayList<>(hosts);
        List<String> retainList = new ArrayList<>(hosts);
        if (whiteList != null) {
            // 白名单的语义是只解析白名单中的host，因此其他的不解析
            newList.retainAll(whiteList);

            // 保留非白名单中的域名便于日志打印
            retainList.removeAll(whiteList);
            if (retainList.size() > 0) {
                DnsLog.w(TAG, "Found host is not on whitelist, such as: " + retainList);
            }

        }

        return newList;
    }

    /**
     * 执行解析回调
     */
    private void reportAsync(@NonNull EventType eventType, @NonNull DnsData dnsData) {
        // Skips building a task when neither listeners nor a reporter is configured.
        if (mReporter == null && (mListeners == null)) {
            return;
        }
        DnsExecutor.getInstance().submitReport(
                EventTask.create(eventType, dnsData, mListeners, mReporter));
    }


    /**
     * 优选ip自动回到缓存第一位
     *
     * @param host ip对应的域名
     * @param ips  要优选回到缓存第一位的ip,如果要优选的ip列表之前就是有序的话,建议传入的ips有序
     * @return true代表优选成功, false为优选失败. 失败的情况包括:缓存为空,处理过程出现异常
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean preferIpFirstToCache(@NonNull String host, @NonNull List<String> ips) {
        // Returns false without touching the cache when the host has no cached entry, so it never
        // triggers a lookup.
        DnsData hostDnsData = mDnsCache.getDns(host);
        if (hostDnsData == null) {
            //Non immediate refresh and preferential ip cache
            DnsLog.i(TAG, "Cache is not host:'" + host + "', ignore operation.");
            return false;
        }
        try {
            List<String> oldIps = hostDnsData.getIps();
            // LinkedHashSet keeps insertion order and drops duplicates, so the preferred IPs come
            // first and the old ones keep their relative order. For example, ips [b] with cached
            // [a, b, c] gives [b, a, c]. Preferred IPs that were not cached before are added as
            // well.
            Collection<String> collection = new LinkedHashSet<>(ips);
            if (oldIps != null && !oldIps.isEmpty()) {
                collection.addAll(oldIps);
            }
            DnsData newHostDnsData = hostDnsData.newBuilder().setIps(new ArrayList<>(collection)).build();
            mDnsCache.saveDnsList(Collections.singletonList(newHostDnsData));
            DnsLog.d(TAG, "Dns cache refresh success. Special ips move to first.");
            return true;
        } catch (Exception e) {
            DnsLog.w(TAG, "PreferIpsFirst error, so return false. cause is: " + e.getMessage());
        }
        return false;
    }
}
