/*
 * Reorders a host's IPs by measured reachability delay in a background thread, as an IpsHandler.
 * preferIps returns a copy of the list right away. For two or more IPs, if more than
 * refreshInterval has passed since the host's last race, it records the new start time and starts
 * a thread. That thread pings every IP at once, sorts the results by delay and writes the new
 * order through DnsDao.updateIps rather than returning it to the caller.
 */
package com.hihonor.hm.networkkit.strategies;

import androidx.annotation.NonNull;

import com.hihonor.hm.httpdns.db.DnsDao;
import com.hihonor.hm.httpdns.dns.IpsHandler;
import com.hihonor.hm.httpdns.utils.DnsLog;
import com.hihonor.hm.networkkit.util.NKLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Get the fastest out IP.
 */
public class IPRace implements IpsHandler {
    private static final String TAG = "IPRace";

    /**
     * Maps each host to the millis when its last race began; a missing entry counts as 0, so with
     * the default interval a host's first multi-IP call starts a race.
     */
    private final ConcurrentHashMap<String, Long> raceTimes = new ConcurrentHashMap<>();

    /**
     * Ten minutes by default: after a race at minute 0, a call at minute 9 starts nothing, while a
     * call at minute 11 races again.
     */
    private long refreshInterval = TimeUnit.MINUTES.toMillis(10);

    /**
     * set the IP race refresh interval
     *
     * @param interval the interval time
     * @param timeUnit the time unit
     */
    public void setRefreshInterval(long interval, @NonNull TimeUnit timeUnit) {
        refreshInterval = timeUnit.toMillis(interval);
    }

    /**
     * get the fastest IP
     *
     * @param host the ips for host
     * @param ips ips host
     * @return the IP list for host
     */
    @NonNull
    public List<String> preferIps(@NonNull String host, @NonNull List<String> ips) {
        return new ArrayList<>(getBestIps(host, ips));
    }

    @NonNull
    private List<String> getBestIps(@NonNull final String host, @NonNull final List<String> ips) {
        // Empty input returns at once, and a single IP skips the race because there is nothing to
        // compare.
        if (ips.size() == 0) {
            return Collections.emptyList();
        }

        final List<String> bestIps = new ArrayList<>(ips);
        if (ips.size() > 1) {
            Long raceTimeTmp = raceTimes.get(host);
            if (raceTimeTmp == null) {
                raceTimeTmp = 0L;
            }
            long raceTime = raceTimeTmp;
            long currentTime = System.currentTimeMillis();
            long raceInterval = currentTime - raceTime;
            if (raceInterval > refreshInterval) {
                // The start time is stored before the thread starts, so calls arriving while a
                // race is running do not start another one.
                raceTimes.put(host, System.currentTimeMillis());
                new Thread(() -> {
                    // One thread per IP lets every ping run in parallel; invokeAll blocks until
                    // all tasks finish, and each is bounded by the 1000 ms reachability timeout.
                    ExecutorService executor = Executors.newFixedThreadPool(bestIps.size());
                    try {
                        List<Future<PingResult>> futures = executor.invokeAll(createTasks(bestIps));
                        List<PingResult> pingResults = new ArrayList<>();
                        for (Future<PingResult> future : futures) {
                            pingResults.add(future.get());
                        }
                        // Ascending delay puts the fastest IP first; failed pings carry 1000 ms,
                        // so a reachable IP that answered in 40 ms sorts ahead of them.
                        Collections.sort(pingResults);
                        bestIps.clear();
                        for (PingResult pingResult : pingResults) {
                            bestIps.add(pingResult.ip);
                        }
                        NKLogger.d(TAG, "IP race done. update cache.");
                        DnsDao.getInstance().updateIps(host, bestIps);
                    } catch (ExecutionException | InterruptedException e) {
                        DnsLog.w(TAG, "getBestIp: " + e.getMessage(), e);
                    } finally {
                        executor.shutdown();
                    }
                }).start();
            }
        }

        return bestIps;
    }

    private List<IPRaceTask> createTasks(List<String> ips) {
        List<IPRaceTask> pingTasks = new ArrayList<>();
        for (String ip : ips) {
            pingTasks.add(new IPRaceTask(ip));
        }
        return pingTasks;
    }

    /**
     * IP Ping result.
     */
    private static class PingResult implements Comparable<PingResult> {
        String ip;
        long delayMs;
        boolean success;

        @Override
        public int compareTo(@NonNull PingResult result) {
            // Orders by delay in milliseconds, smallest first.
            return (int) (delayMs - result.delayMs);
        }
    }

    /**
     * The IP Ping task
     */
    private static class IPRaceTask implements Callable<PingResult> {
        private static final String TAG = "IPRaceTask";

        private final String ip;

        /**
         * the IP Ping task
         *
         * @param ip to be ping IP
         */
        public IPRaceTask(String ip) {
            this.ip = ip;
        }

        @Override
        public PingResult call() {
            PingResult result = new PingResult();
            result.ip = ip;
            try {
                // The timer covers getByName as well as isReachable; an unreachable IP or an
                // IOException records a 1000 ms delay, matching the timeout, so failures rank with
                // the slowest answers.
                long start = System.currentTimeMillis();
                InetAddress inetAddress = InetAddress.getByName(ip);
                boolean reachable = inetAddress.isReachable(1000);
                long delay = System.currentTimeMillis() - start;
                result.success = reachable;
                result.delayMs = reachable ? delay : 1000L;
                NKLogger.d(TAG, "IP:" + ip + ",success:" + result.success + ",delayMs:" + result.delayMs);
            } catch (IOException e) {
                NKLogger.e(TAG, "IP (" + ip + ") 竞速失败: " + e);
                result.success = false;
                result.delayMs = 1000L;
            }
            return result;
        }
    }
}
