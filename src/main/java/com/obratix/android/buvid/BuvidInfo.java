/*
 * A plain holder of four id strings; the fields start as null and are filled by the classes that
 * use it.
 */
package com.obratix.android.buvid;

/**
 * buvid信息: ids read from an environment file (buvid, buvid2) and the stored pair (oldBuvid, curBuvid)
 */
public class BuvidInfo {
    public String buvid;
    public String buvid2;
    public String oldBuvid;
    public String curBuvid;
}
