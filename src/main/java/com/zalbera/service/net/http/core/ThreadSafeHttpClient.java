/*
 * Lazily builds one HttpClient shared by all callers, backed by a thread-safe connection pool,
 * with timeouts read once from the HttpParameter singleton. getHttpClient is synchronized, so the
 * first caller builds the client and every later caller gets the same instance.
 */
package com.zalbera.service.net.http.core;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.net.http.core.entity.HttpParameter;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 多线程共用的 HttpClient（线程安全的连接池），超时取自 HttpParameter。
 */
public final class ThreadSafeHttpClient {

    /** 连接池的连接数，所有请求多半发往同一主机，每个主机都可用满 */
    private static final int MAX_CONNECTIONS = 20;

    private static HttpClient httpClient;

    private ThreadSafeHttpClient() {
    }

    /**
     * @return 共用的 HttpClient，首次调用时创建
     */
    public static synchronized HttpClient getHttpClient() {
        // Timeouts are copied into params only here, so changing HttpParameter afterwards does not
        // affect the existing client.
        if (httpClient == null) {
            HttpParameter httpParameter = SingletonFactory.getInstance(HttpParameter.class);
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, httpParameter.getConnectionTimeOut());
            HttpConnectionParams.setSoTimeout(params, httpParameter.getSocketTimeOut());
            // Built from the older connection manager and scheme classes: the newer builder needs
            // members that the platform's own copies of some org.apache.http classes lack.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Only http on port 80 and https on 443 are registered, so a url with any other scheme
            // cannot be served by this client.
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(params, schemeRegistry);
            connManager.setMaxTotal(MAX_CONNECTIONS);
            // The per-route limit equals the total, so one host can hold all 20 connections; a
            // 21st concurrent request waits for one to be released.
            connManager.setDefaultMaxPerRoute(MAX_CONNECTIONS);
            httpClient = new DefaultHttpClient(connManager, params);
        }
        return httpClient;
    }
}
