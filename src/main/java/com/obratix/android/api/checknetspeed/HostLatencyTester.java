/*
 * Measures how fast each resolved address of a host answers an HTTP HEAD request, then orders the
 * addresses by that time. runTests queues one job on a fixed thread pool. For each DNS Record of
 * the host, the job sends a HEAD to that address with the Host header set to the host name, stores
 * the elapsed time in the record, sorts the array in place and then calls the callback. Callers
 * read the results from the same map they passed in, because the records are changed in place.
 */
package com.obratix.android.api.checknetspeed;

import com.obratix.android.api.SdkConfig;
import com.obratix.android.utils.LogUtils;
import com.qiniu.android.dns.Record;

import java.net.URI;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HostLatencyTester
{
    public long elapsed = 0;
    public final ExecutorService executor;

    /**
     * threadCount sets the pool size, so at most that many runTests jobs run at once; later jobs
     * wait in the pool's queue.
     */
    public HostLatencyTester(int threadCount)
    {
        executor = Executors.newFixedThreadPool(threadCount);
    }

    public void runTests(final HashMap<String,Record[]> hosts, final Callable<HashMap<String,Record[]>> callback, final String host)
    {
        executor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // hosts must hold an entry for host. Otherwise records is null and the loop
                    // throws; the catch below logs it and the callback is never called.
                    Record [] records = hosts.get(host);
                    for(int i=0;i<records.length;i++){
                        // A fresh client and connection manager are built for each address, so no
                        // connection is shared between the addresses being timed.
                        HttpClient client = createHttpClient();
                        HttpHead headRequest = new HttpHead();
                        // The URI targets the record's address, so the Host header carries the
                        // host name to the server.
                        headRequest.addHeader("host",host);
                        headRequest.setURI(new URI("http://" + records[i].value + "/api/client/config"));
                        // Time is taken from SdkConfig.getServerTime around the blocking execute
                        // call, and only a 200 reply records the measured value.
                        long start = SdkConfig.getServerTime();
                        HttpResponse response = client.execute(headRequest);
                        if(response.getStatusLine().getStatusCode() == 200){
                            long end = SdkConfig.getServerTime();
                            long requestTime = end - start;
                            records[i].requestime = requestTime;
                        }else{
                            // Any other status gets a large fixed time, so that address sorts
                            // after the addresses that answered.
                            records[i].requestime = 999999999;
                        }
                    }
                    sortRecords(records);
                    // The callback's return value is ignored, and the callback runs on the pool
                    // thread.
                    callback.call();
                }
                catch (Exception e)
                {
                    // An exception for any address aborts the whole job: later addresses stay
                    // untimed, the array is not sorted and the callback is not called.
                    LogUtils.printExceptionStackTrace(e);
                }
            }

            private void sortRecords(Record[] records) {
                Arrays.sort(records,new RequestTimeComparator());
            }

        });
    }

    /**
     * Builds a client that does not follow redirects, uses 10 second connect and read timeouts,
     * allows 50 connections in total and 4 per route, and serves http on port 80 and https on port
     * 443.
     */
    public static HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        params.setParameter(ClientPNames.HANDLE_REDIRECTS, false);
        HttpConnectionParams.setStaleCheckingEnabled(params, true);
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setTcpNoDelay(params, true);

        ConnManagerParams.setMaxTotalConnections(params, 50);
        ConnPerRouteBean connPerRoute = new ConnPerRouteBean();
        connPerRoute.setDefaultMaxPerRoute(4);
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(manager, params);
    }

    class RequestTimeComparator implements Comparator {

        @Override
        public int compare(Object o, Object o2) {
            // Sorts in ascending order of requestime. For example, 120 ms against 450 ms gives
            // -330, so the 120 ms record comes first.
            return (int)(((Record)o).requestime - ((Record)o2).requestime);
        }
        
    }
}
