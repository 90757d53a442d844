/*
 * getTrackId returns Track.track_id, or a fresh unsaved UUID when it is empty; buildTrackId zeroes
 * both TrackActions counters and stores a new UUID.
 */
package com.base.track.utils;

import android.text.TextUtils;

import com.base.track.Track;
import com.base.track.dispather.TrackActions;

import java.util.UUID;

public class TrackidUtils {

    public static String getTrackId(){
        String trackId = TextUtils.isEmpty(Track.track_id) ? UUID.randomUUID().toString() : Track.track_id;
        return trackId;
    }

    public static void buildTrackId(){
        TrackActions.SN_FIXED_ITEM = 0;
        TrackActions.SN_REAL_TIME = 0;
        Track.track_id = UUID.randomUUID().toString();
    }
}
