/*
 * Builds pooled Apache HTTP clients and runs requests on one shared client, created lazily. Each
 * reply is turned into its body text, or into an exception chosen by the status code.
 */
package com.obratix.android.api.asynchttp;

import android.content.Context;

import com.obratix.android.api.SdkConfig;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP clients of the SDK's server calls: a short-timeout client for the domain probes and one
 * shared client, with the configured timeouts, that runs the calls and reads the reply text.
 */
public class HttpManager {

    /**
     * Created on first use by executeForString and kept for the process. Its timeouts are
     * SdkConfig's values at that moment, so later changes to them have no effect.
     */
    private static HttpClient client;

    public static HttpClient createClient(int connectMs, int soMs) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, connectMs);
        HttpConnectionParams.setSoTimeout(params, soMs);
        // Up to 20 pooled connections in total across all hosts, shared by every thread that calls
        // execute.
        ConnManagerParams.setMaxTotalConnections(params, 20);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // The thread-safe connection manager lets this one client serve calls from several threads
        // at once.
        return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
    }

    /**
     * Runs the request and returns the body of a 200 reply; 403 throws HTTPFobiddenException and
     * any other status an HttpException.
     */
    public static String executeForString(Context context, HttpUriRequest request)
            throws HttpException, IOException {
        // The class lock ensures that two threads making the first call at the same time create
        // only one client.
        synchronized (HttpManager.class) {
            if (client == null) {
                client = createClient(SdkConfig.connectTimeout, SdkConfig.soTimeout);
            }
        }
        HttpResponse response = client.execute(request);
        HttpEntity entity = response.getEntity();
        // The body is read before the status is checked, so the entity is always consumed and its
        // connection goes back to the pool, even when an exception follows. UTF-8 applies only
        // when the reply names no charset; a reply without an entity gives "".
        String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
        int status = response.getStatusLine().getStatusCode();
        // 403 must be tested first, since it is also not 200. A 404, for example, ends as a plain
        // HttpException with the message "404 " followed by the URI.
        if (status == 403) {
            throw new HTTPFobiddenException("403 " + request.getURI());
        }
        if (status != 200) {
            throw new HttpException(status + " " + request.getURI());
        }
        return body;
    }
}
