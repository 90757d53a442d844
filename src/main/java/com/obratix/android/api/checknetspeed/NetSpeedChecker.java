/*
 * Singleton front end for host latency checks. check wraps a Handler in a Callable and hands the
 * host's records to a shared HostLatencyTester that runs five threads. When the tester finishes,
 * the Callable sends message what=1 to the handler, with the sorted map as obj and the map's first
 * key under "domain" in its data.
 */
package com.obratix.android.api.checknetspeed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qiniu.android.dns.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

public class NetSpeedChecker
{
    private static NetSpeedChecker instance = null;
    public ArrayList<HashMap<String,Record[]>> hostRecords = null;
    public HostLatencyTester tester = null;
    int count=0;

    private NetSpeedChecker(){
        initialize();
    }

    private void initialize(){
        tester = new HostLatencyTester(5);
        hostRecords = new ArrayList<>();
    }

    public static NetSpeedChecker getInstance(){
        if (instance == null){
            instance = new NetSpeedChecker();
        }
        return instance;
    }

    public void check(final Handler handler, final HashMap<String,Record[]> records, final String host){
        Callable reportResult = new Callable() {
            public HashMap<String,Record[]> reportResult() throws Exception {
                Message msg = new Message();
                msg.what = 1;
                Bundle data = new Bundle();
                // Only the first key the HashMap iterator yields goes into the bundle; an empty
                // map sets no "domain".
                Iterator<Map.Entry<String,Record[]>> iterator = records.entrySet().iterator();
                if (iterator.hasNext()) {
                    data.putString("domain",iterator.next().getKey().toString());
                }
                msg.obj = records;
                msg.setData(data);
                // Sending through the handler moves the result from the pool thread to the
                // handler's looper thread.
                handler.sendMessage(msg);
                return records;
            }

            @Override
            public Object call() throws Exception {
                return reportResult();
            }
        };
        tester.runTests(records,reportResult,host);
    }

    public void reset(){

    }
}
