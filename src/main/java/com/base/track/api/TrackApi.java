/*
 * Sends two kinds of requests through the HttpClientUtils builder. getConfig passes its arguments
 * as parameters to the config URL. reportInfo posts a JSON body to the report URL, with headers
 * for the app id, topic and signature. Results go to the supplied StringCallback.
 */
package com.base.track.api;

import android.text.TextUtils;

import com.base.track.Track;
import com.base.track.constants.TrackConstants;
import com.base.track.http.HttpClientUtils;
import com.base.track.http.StringCallback;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class TrackApi {

    /**
     * Every argument is sent as a string exactly as given. The order of the setParams calls does
     * not change the request.
     */
    public static void getConfig(String sdk_type_id, String sdk_ver, String game_id, String game_ver, String user_id, String udid, String buvid, String ts, StringCallback stringCallback) {
        HttpClientUtils.doRequest(TrackConstants.trackConfigUrl).setParams("sdk_type_id", sdk_type_id)
                .setParams("sdk_ver", sdk_ver)
                .setParams("game_id", game_id)
                .setParams("game_ver", game_ver)
                .setParams("user_id", user_id)
                .setParams("udid", udid)
                .setParams("buvid", buvid)
                .setParams("ts", ts).execute(stringCallback);

    }

    public static void reportInfo(String appid, String topicid, String sign, String data, StringCallback stringCallback) {
        String topic = topicid;
        // When Track.proid is set, it is appended to the topic: topicid "T" with proid "p1"
        // becomes "T-p1".
        if (!TextUtils.isEmpty(Track.proid)) {
            topic += "-" + Track.proid;
        }
        // The body is encoded as UTF-8 per the media type, and the Content-Type header below also
        // states JSON.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);

        HttpClientUtils.doRequest(TrackConstants.reportUrl)
                .setHeaders("L-App-Id", appid)
                .setHeaders("L-Topic-Id", topic)
                .setHeaders("L-Sign", sign)
                .setHeaders("Content-Type", "application/json")
                .setHeaders("Accept", "application/json")
                .setRequestBody(requestBody).execute(stringCallback);

    }
}
