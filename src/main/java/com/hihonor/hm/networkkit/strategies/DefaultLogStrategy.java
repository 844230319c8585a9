/*
 * A network strategy that logs traffic in proceed. It logs the request before chain.proceed, then
 * the response after it or the IOException if one is thrown. Each of the three is controlled by
 * its own flag and formatted at mLevel by the INetworkLogFormatter, then written out by the
 * INetworkLogger. When reporting is enabled, initClient also installs the analytics event-listener
 * factory. That factory is switched on or off in Builder.build, so build must run before
 * initClient.
 */
package com.hihonor.hm.networkkit.strategies;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hm.networkkit.base.AbsNetworkStrategy;
import com.hihonor.hm.networkkit.log.INetworkLogFormatter;
import com.hihonor.hm.networkkit.log.INetworkLogger;
import com.hihonor.hm.networkkit.log.NetworkEventListener;
import com.hihonor.hm.networkkit.log.NetworkLogEventListener;
import com.hihonor.hm.networkkit.log.NetworkLogFormatter;
import com.hihonor.hm.networkkit.log.NetworkLogger;
import com.hihonor.hm.networkkit.strategy.IConfigStrategy;
import com.hihonor.hm.networkkit.util.NKLogger;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 默认日志打印策略
 *
 */
public class DefaultLogStrategy extends AbsNetworkStrategy implements IConfigStrategy {
    private final String EVENT_DATA_LOGGER_VERSION = "logger_strategy_version";

    public enum Level {
        NONE,
        BASIC,
        HEADERS,
        BODY
    }

    /**
     * Volatile fields are read on every intercepted call; the code shown sets them only in the
     * constructor.
     */
    private volatile Level mLevel;

    private volatile boolean mRequestEnabled;

    private volatile boolean mResponseEnabled;

    private volatile boolean mErrorEnabled;

    private INetworkLogger networkLogger;

    private INetworkLogFormatter networkLogFormatter;

    private NetworkEventListener.Factory logEventListenerFactory;

    private volatile boolean reportEnabled;

    /**
     * 入口
     *
     */
    public static class Builder {
        private Level level;
        private boolean requestEnabled;
        private boolean responseEnabled;
        private boolean errorEnabled;
        private boolean reportEnabled;
        private INetworkLogger networkLogger;
        private INetworkLogFormatter networkLogFormatter;
        private NetworkEventListener.Factory eventListenerFactory;

        public Builder() {
            this(new JSONObject());
        }

        /**
         * Defaults are level NONE, all flags false, the stock logger and formatter, and an
         * analytics factory with event type 0; a null JSON object keeps every default.
         */
        public Builder(@Nullable JSONObject jsonObject) {
            this.level = Level.NONE;
            this.networkLogger = new NetworkLogger();
            this.networkLogFormatter = new NetworkLogFormatter();
            this.eventListenerFactory = new NetworkLogEventListener.Factory(0);
            if (jsonObject != null) {
                // Level names are matched case-insensitively; for example, "body" becomes BODY,
                // while an unknown or missing value stays NONE.
                switch (jsonObject.optString("level", "NONE").toUpperCase(Locale.ENGLISH)) {
                    case "BASIC":
                        this.level = Level.BASIC;
                        break;
                    case "HEADERS":
                        this.level = Level.HEADERS;
                        break;
                    case "BODY":
                        this.level = Level.BODY;
                        break;
                    default:
                        // ignore
                        break;
                }
                this.requestEnabled = jsonObject.optBoolean("requestEnabled", false);
                this.responseEnabled = jsonObject.optBoolean("responseEnabled", false);
                this.errorEnabled = jsonObject.optBoolean("errorEnabled", false);
                // reportEnabled has no setter, so only this JSON key can turn analytics reporting
                // on.
                this.reportEnabled = jsonObject.optBoolean("reportEnabled", false);
            }
        }

        public Builder setLevel(Level level) {
            this.level = level;
            return this;
        }

        public Builder setRequestEnabled(boolean requestEnabled) {
            this.requestEnabled = requestEnabled;
            return this;
        }

        public Builder setResponseEnabled(boolean responseEnabled) {
            this.responseEnabled = responseEnabled;
            return this;
        }

        public Builder setErrorEnabled(boolean errorEnabled) {
            this.errorEnabled = errorEnabled;
            return this;
        }

        public Builder setNetworkLogger(INetworkLogger networkLogger) {
            this.networkLogger = networkLogger;
            return this;
        }

        public DefaultLogStrategy build() {
            if (this.eventListenerFactory != null) {
                // Switches the factory once at build time; because the factory is created per
                // Builder, this does not affect other strategies.
                this.eventListenerFactory.onSwitch(this.reportEnabled);
            }

            return new DefaultLogStrategy(this);
        }
    }

    /**
     * 初始化方法类构造
     *
     * @param builder 入口
     */
    private DefaultLogStrategy(Builder builder) {
        mLevel = builder.level;
        mRequestEnabled = builder.requestEnabled;
        mResponseEnabled = builder.responseEnabled;
        mErrorEnabled = builder.errorEnabled;
        networkLogger = builder.networkLogger;
        networkLogFormatter = builder.networkLogFormatter;
        logEventListenerFactory = builder.eventListenerFactory;
        reportEnabled = builder.reportEnabled;
    }

    @NonNull
    @Override
    public void initClient(@NonNull OkHttpClient.Builder builder) {
        // The factory is installed only when reporting is on; otherwise the client keeps the
        // listener factory it already had.
        if (reportEnabled) {
            builder.eventListenerFactory(logEventListenerFactory);
        }
    }

    @NonNull
    @Override
    public Response proceed(@NonNull Interceptor.Chain chain, @NonNull Request request) throws IOException {
        NKLogger.d("DefaultLogStrategy", "[responseInterceptor] start interceptor");
        if (mRequestEnabled) {
            networkLogger.log(networkLogFormatter.formatRequest(mLevel, request));
        }

        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // Only IOException is caught; it is logged and then rethrown unchanged, so the caller
            // sees the original failure.
            if (mErrorEnabled) {
                networkLogger.log(networkLogFormatter.formatException(e));
            }
            NKLogger.w("DefaultLogStrategy", "[responseInterceptor] catch exception=" + e.getMessage());

            throw e;
        }

        if (mResponseEnabled) {
            // At BODY level the formatter buffers the response body here, and the body returned
            // below stays readable.
            networkLogger.log(networkLogFormatter.formatResponse(mLevel, response));
        }
        NKLogger.d("DefaultLogStrategy", "[responseInterceptor] end interceptor");

        return response;
    }

    @NonNull
    @Override
    public String getName() {
        // Fixed identifier for this strategy.
        return "logger";
    }
}
