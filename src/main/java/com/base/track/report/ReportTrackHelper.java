/*
 * Decides how many stored events one startup upload may send, from the unsent count, the network
 * type and the config's batch size and factor.
 */
package com.base.track.report;

import android.content.Context;

import com.base.track.config.TrackConfig;
import com.base.track.storage.database.DbDataHelper;
import com.base.track.utils.NetworkUtils;

public class ReportTrackHelper {

    /**
     * 统计需要上传的条数
     */
    public static int calculateSendCount(Context context, TrackConfig config) {
        int sendCount = 0;
        int c = DbDataHelper.getInstance().queryUnUploadCount(context);
        // Either field missing yields 0, bypassing the fallback of 10 below; the database count is
        // still queried first.
        if (config.getBatch_count() == null || config.getLocal_factor() == null) {
            return 0;
        }
        String currNetwork = NetworkUtils.networkType(context);

        // On WIFI the batch grows with the backlog: batch 20, factor 3 gives 20 at c=80, 60 at
        // c=250, 120 at c=400 and 180 at c=600, capped at 1000.
        if (currNetwork.equals("WIFI")) {
            if (c <= 100) {
                sendCount = Integer.parseInt(config.getBatch_count());
            }

            if (c > 100 && c <= 300) {
                sendCount = Integer.parseInt(config.getBatch_count()) * Integer.parseInt(config.getLocal_factor());
            }

            if (c > 300 && c <= 500) {
                sendCount = Integer.parseInt(config.getBatch_count()) * Integer.parseInt(config.getLocal_factor()) * 2;
            }

            if (c > 500) {
                sendCount = Integer.parseInt(config.getBatch_count()) * Integer.parseInt(config.getLocal_factor()) * 3;
            }

            if (sendCount >= Integer.parseInt("1000")) {
                sendCount = Integer.parseInt("1000");
            }

        } else {
            sendCount = Integer.parseInt(config.getBatch_count());
        }

        // A zero result, e.g. batch_count "0" off WIFI, falls back to 10.
        if (sendCount == 0) {
            sendCount = Integer.parseInt("10");
        }

        return sendCount;
    }

}
