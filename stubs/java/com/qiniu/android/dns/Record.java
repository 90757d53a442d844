/*
 * Stand-in for Record of the qiniu DNS library (an outside library no registry serves here):
 * compiled with the SDK, left out of its jar. One resolved address of a host and the time a probe
 * of it took (written by HostLatencyTester).
 */
package com.qiniu.android.dns;

public class Record {
    public String value;
    public long requestime;
}
