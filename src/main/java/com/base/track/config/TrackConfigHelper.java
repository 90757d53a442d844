/*
 * Converts TrackConfig to and from the JSON string kept in RemoteSDKConfig, and supplies a default
 * config. getLocalConfig prefers the in-memory config from Track and falls back to parsing the
 * stored string. updateLocalConfig writes the config back. Both directions use the same camelCase
 * keys, so a config that is written and read back keeps its values.
 */
package com.base.track.config;

import android.text.TextUtils;

import com.base.track.Track;
import com.base.track.constants.TrackConstants;
import com.base.track.storage.presistent.RemoteSDKConfig;

import org.json.JSONObject;

public class TrackConfigHelper {
    /**
     * optString returns "" for a missing key, so partial JSON such as {"interval":"60"} yields
     * interval "60" with every other field "", not the defaults. Only a null or empty string, or a
     * parse failure, produces defaultConfig.
     */
    public static TrackConfig toJsonConfig(String configStr) {
        try {
            if (!TextUtils.isEmpty(configStr)) {
                TrackConfig trackConfig = null;
                try {
                    JSONObject jsonObject = new JSONObject(configStr);
                    trackConfig = new TrackConfig();
                    if (null != jsonObject) {
                        trackConfig.setBatch_count(jsonObject.optString("batchCount"));
                        trackConfig.setCache_threshold(jsonObject.optString("cacheThreshold"));
                        trackConfig.setInterval(jsonObject.optString("interval"));
                        trackConfig.setLocal_factor(jsonObject.optString("localFactor"));
                        trackConfig.setLog_enable(jsonObject.optString("logEnable"));
                        trackConfig.setLog_stale(jsonObject.optString("logStale"));
                        trackConfig.setLocal_max_count(jsonObject.optString("localMaxCount"));
                        trackConfig.setWifi_only(jsonObject.optString("wifiOnly"));
                        trackConfig.setLog_level(jsonObject.optString("logLevel"));
                        trackConfig.setMaxinterval(jsonObject.optString("maxinterval"));
                        return  trackConfig;
                    }

                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            return defaultConfig();
        }
        // Reached when configStr is empty or when the inner catch swallowed a parse exception.
        return defaultConfig();
    }


    /**
     * Replaces a null config with the defaults and passes any other config through unchanged.
     */
    public static TrackConfig getRemoteTrackConfig(TrackConfig trackConfig) {
        if (null == trackConfig) {
            return defaultConfig();
        }
        return trackConfig;
    }


    public static TrackConfig getLocalConfig(RemoteSDKConfig preferenceUtils) {
        if (null == Track.getTrackConfig()) {
            // The store is read only when Track holds no config. The result is never null because
            // toJsonConfig falls back to the defaults.
            TrackConfig trackConfig = TrackConfigHelper.toJsonConfig(preferenceUtils.get());
            return trackConfig;
        }
        return Track.getTrackConfig();
    }


    /**
     * Nothing is written when either argument is null, or when building the JSON throws, because
     * the exception is swallowed before commit.
     */
    public static void updateLocalConfig(TrackConfig localConfig, RemoteSDKConfig preferenceUtils) {
        if (null == preferenceUtils) {
            return;
        }

        if (null != localConfig) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("logEnable", localConfig.getLog_enable());
                jsonObject.put("wifiOnly", localConfig.getWifi_only());
                jsonObject.put("interval", localConfig.getInterval());
                jsonObject.put("maxinterval", localConfig.getMaxinterval());
                jsonObject.put("batchCount", localConfig.getBatch_count());
                jsonObject.put("logStale", localConfig.getLog_stale());
                jsonObject.put("logLevel", localConfig.getLog_level());
                jsonObject.put("cacheThreshold", localConfig.getCache_threshold());
                jsonObject.put("localFactor", localConfig.getLocal_factor());
                jsonObject.put("localMaxCount", localConfig.getLocal_max_count());
                preferenceUtils.commit(jsonObject.toString());
            } catch (Exception e) {

            }
        }

    }


    /**
     * Builds a config from the TrackConstants defaults. Note that LOGCOUNT fills localMaxCount and
     * MAXNTERVAL fills maxinterval.
     */
    private static TrackConfig defaultConfig() {
        TrackConfig trackConfig = new TrackConfig();
        trackConfig.setBatch_count(TrackConstants.BACHCOUNT);
        trackConfig.setCache_threshold(TrackConstants.CACHTHRESHOLD);
        trackConfig.setInterval(TrackConstants.INTERVAL);
        trackConfig.setLocal_factor(TrackConstants.LOCALFACTOR);
        trackConfig.setLog_enable(TrackConstants.LOGENABLE);
        trackConfig.setLog_stale(TrackConstants.LOGSTALE);
        trackConfig.setLog_level(TrackConstants.LOGLEVEL);
        trackConfig.setMaxinterval(TrackConstants.MAXNTERVAL);
        trackConfig.setWifi_only(TrackConstants.WIFIONLY);
        trackConfig.setLocal_max_count(TrackConstants.LOGCOUNT);
        return trackConfig;
    }
}
