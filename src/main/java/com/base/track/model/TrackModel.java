/*
 * Mutable bean for one event and the device info sent with it; every setter stores its value as
 * given, with no check.
 */
package com.base.track.model;

import java.util.Map;

/**
 * One event as Track hands it to TrackActions.acceptInfo. An H5 event's title and url also travel
 * in its extension map.
 */
public class TrackModel {

    /**
     * Only stored here; what force changes is decided by whoever reads isForce.
     */
    private boolean force;
    private String event_id;
    /**
     * Kept by reference, not copied, so the caller's later changes to the map reach this event.
     */
    private Map<String, String> extension;
    private String page_name;
    private String trackType;
    private String logLevel;
    /**
     * commonInfo and fullCommonInfo are separate objects; setting one leaves the other as it was.
     */
    private CommonInfo commonInfo;
    private FullCommonInfo fullCommonInfo;
    /**
     * title and url can be set, but this class offers no getter for them.
     */
    private String title;
    private String url;

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public Map<String, String> getExtension() {
        return extension;
    }

    public void setExtension(Map<String, String> extension) {
        this.extension = extension;
    }

    public String getPage_name() {
        return page_name;
    }

    public void setPage_name(String page_name) {
        this.page_name = page_name;
    }

    public String getTrackType() {
        return trackType;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }

    public CommonInfo getCommonInfo() {
        return commonInfo;
    }

    public void setCommonInfo(CommonInfo commonInfo) {
        this.commonInfo = commonInfo;
    }

    public FullCommonInfo getFullCommonInfo() {
        return fullCommonInfo;
    }

    public void setFullCommonInfo(FullCommonInfo fullCommonInfo) {
        this.fullCommonInfo = fullCommonInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
