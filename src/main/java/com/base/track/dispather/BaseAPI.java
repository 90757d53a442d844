/*
 * Declares the event-reporting calls. Each report method starts with the same arguments: isForce
 * (in TrackActions, forced events are reported at once rather than batched), the page, event and
 * action ids, and a log level. Event-specific extras follow. Exposure variants add startTime and
 * endTime, and H5 page views and exposures add the page title and url. The Flutter methods mirror
 * the native ones, and the last four cover login, automatic activity tracking and the advertising
 * id.
 */
package com.base.track.dispather;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/**
 * The tracking calls Track offers (the connector reaches them by reflection under these names).
 */
public interface BaseAPI {

    void reportClickEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> extension);

    void reportPageViewEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> map);

    /**
     * startTime and endTime bound how long the item was on screen; this interface does not fix
     * their unit.
     */
    void reportExposureEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> map, long startTime, long endTime);

    void reportSystemEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> map);

    void reportClickH5Event(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> extension);

    void reportPageViewH5Event(boolean isForce, String pageName, String eventId, String actionId, String logLevel, String title, String url, Map<String, String> map);

    void reportCustomEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> extension);

    void reportExposureH5Event(boolean isForce, String pageName, String eventId, String actionId, String logLevel, String title, String url, Map<String, String> extension, long startTime, long endTime);

    void reportFlutterClickEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> extension);

    void reportFlutterPvEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> extension);

    void reportFlutterExposureEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> extension, long startTime, long endTime);

    void reportFlutterCustomEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> extension);

    void reportFlutterSystemEvent(boolean isForce, String pageName, String eventId, String actionId, String logLevel, Map<String, String> extension);

    void trackLogin(String loginId);

    /**
     * activityName names the screen; properties carries the extra JSON fields of the automatic
     * event.
     */
    void autoTrack(String activityName, JSONObject properties);

    /**
     * Lets a caller check the auto-track switch before calling autoTrack.
     */
    boolean isAutoTrackEnabled();

    void getOaid(Context context);
}
