/*
 * Builds and uploads event logs to a remote endpoint. Startup and timer reports pull a batch of
 * stored beans from the local database, sized by log level, batch config and network. They convert
 * each bean to a ReportModel, serialize all into one signed JSON body and send it through
 * TrackApi. The callback then updates the sent beans in the database and resets the report state.
 * Quick reports do the same for a single bean without the state reset.
 */
package com.base.track.report;

import android.content.Context;
import android.text.TextUtils;

import com.base.track.Track;
import com.base.track.api.TrackApi;
import com.base.track.config.TrackConfig;
import com.base.track.constants.LogLevel;
import com.base.track.dispather.TrackActions;
import com.base.track.http.StringCallback;
import com.base.track.model.ReportModel;
import com.base.track.storage.database.BaseBean;
import com.base.track.storage.database.BiliDataBaseManager;
import com.base.track.storage.database.DbDataHelper;
import com.base.track.utils.NetworkUtils;
import com.base.track.utils.SingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportTrackInfo implements ReportStatus, ReportTrack {

    private static ReportTrackInfo reportTrackInfor;
    private Context context;

    /**
     * Only the first call's context is kept; later calls return the same instance whatever context
     * they pass.
     */
    public static ReportTrackInfo getInstance(Context context) {
        if (reportTrackInfor == null) {
            synchronized (ReportTrackInfo.class) {
                if (reportTrackInfor == null) {
                    reportTrackInfor = new ReportTrackInfo(context);
                }
            }
        }
        return reportTrackInfor;
    }


    public ReportTrackInfo(Context context) {
        this.context = context;
    }


    @Override
    public void reportInitInfo(TrackConfig config) {

        // Only the exact string "false" disables logging; null or any other value continues.
        if ("false".equals(config.getLog_enable())) {
            return;
        }

        int reportCount = 0;
        // Full log level sends up to 1000 beans; any other level sizes the batch from backlog and
        // network via ReportTrackHelper.
        if (checkLogelevel(config) == Integer.parseInt("1000")) {
            reportCount = Integer.parseInt("1000");
        } else {
            reportCount = ReportTrackHelper.calculateSendCount(context, config);
        }

        List<BaseBean> listbeans = getReportData(config, reportCount);

        // Startup also honours wifi_only, which the timer path does not check.
        if (prepareRequest(config, listbeans)) {
            requestInfo(listbeans);
        }

    }

    @Override
    public void reportTimerInfo(TrackConfig config) {
        if ("false".equals(config.getLog_enable())) {
            return;
        }

        // The timer path takes its count straight from checkLogelevel, e.g. batch_count "20" gives
        // 20 regardless of backlog or network.
        List<BaseBean> listbeans = getReportData(config, checkLogelevel(config));

        if (listbeans != null && listbeans.size() > 0) {
            requestInfo(listbeans);
        }

    }

    @Override
    public void reportQuickInfo(BaseBean bean) {
        // Sends just this bean without reading the database; the event handler calls it right
        // after writing the same bean.
        requestInfo(bean);
    }

    private boolean prepareRequest(TrackConfig config, List<BaseBean> listbeans) {
        if (listbeans == null || listbeans.isEmpty()) {
            return false;
        }

        // A null wifi_only is treated as not wifi-only.
        if ("true".equals(config.getWifi_only())) {
            String currNetwork = NetworkUtils.networkType(context);
            if (currNetwork.equals("WIFI")) {
                return true;
            }
        } else {
            return true;
        }


        return false;
    }


    /**
     * Returns the batch size: 1000 for full level, else the parsed batch_count, else 10, and also
     * 10 for a null config.
     */
    private int checkLogelevel(TrackConfig config) {
        if (config == null) {
            return Integer.parseInt("10");
        }

        if (config.getLog_level() != null) {

            if (config.getLog_level().equals(LogLevel.full.getLevel())) {
                return (Integer.parseInt("1000"));
            }

        }

        if (config.getBatch_count() != null) {
            return Integer.parseInt(config.getBatch_count());
        }

        return Integer.parseInt("10");

    }


    private List<BaseBean> getReportData(TrackConfig config, int reportCount) {
        // A null level or any level other than "1", "2" or "3" returns null, which both callers
        // treat as nothing to send.
        if (config.getLog_level() == null) {
            return null;
        }

        List<BaseBean> listbeans = null;
        // Level 3 queries with the important level; level 2 uses a different query with the
        // dispensable level; level 1 queries by count alone.
        switch (config.getLog_level()) {
            case "3":

                listbeans = DbDataHelper.getInstance().queryCountBean(context, LogLevel.important.getLevel(), reportCount);
                break;

            case "2":

                listbeans = DbDataHelper.getInstance().queryNormalCountBean(context, LogLevel.dispensable.getLevel(), reportCount);
                break;

            case "1":

                listbeans = DbDataHelper.getInstance().queryCountBean(context, reportCount);
                break;

        }


        return listbeans;
    }


    /**
     * Synchronized on this instance, like the single-bean variant and fromateReortData, so only
     * one request is built at a time.
     */
    private synchronized void requestInfo(final List<BaseBean> listbeans) {

        if (listbeans != null && listbeans.size() > 0) {
            String rstr = "";
            List<ReportModel> list = new ArrayList<>();

            try {
                for (int i = 0; i < listbeans.size(); i++) {
                    BaseBean bean = listbeans.get(i);
                    list.add(fromateReortData(bean));
                }

                rstr = toReportModeJsonString(list);

            } catch (Exception e) {

            }

            // The body is signed with SingUtils.signAlgorithm and sent under fixed source and
            // topic names.
            TrackApi.reportInfo("L-EVENT-TRACING-SDK", "EVENT-LOG-TOPIC",
                    SingUtils.signAlgorithm(rstr), rstr, new StringCallback() {

                        @Override
                        public void onSuccess(String response) {

                            try {

                                // reportSuccess runs before the database update, so the state is
                                // reset even if updateList throws; that exception is swallowed.
                                reportSuccess();
                                BiliDataBaseManager.getInstance(context).updateList(listbeans);

                            } catch (Exception e) {

                            }

                        }

                        @Override
                        public void onError(Exception e) {
                            // Failure leaves the beans untouched in the database and only resets
                            // state with the failure code.
                            reportFailure();
                        }
                    });


        }
    }

    /**
     * Single-bean upload in the same JSON format; success updates only this bean, and neither
     * callback touches report state.
     */
    private synchronized void requestInfo(final BaseBean bean) {

        ReportModel model = fromateReortData(bean);
        List<ReportModel> list = new ArrayList<>();
        list.add(model);
        String rstr = toReportModeJsonString(list);

        TrackApi.reportInfo("L-EVENT-TRACING-SDK", "EVENT-LOG-TOPIC",
                SingUtils.signAlgorithm(rstr),
                rstr, new StringCallback() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            BiliDataBaseManager.getInstance(context).update(bean);

                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }

    /**
     * @return jsonString：必须满足EVENT接口的json格式
     */
    private String toReportModeJsonString(List<ReportModel> list) {
        try {
            // A null list gives an empty string; an empty list gives {"logs":[]}.
            if (null == list) {
                return "";
            }

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            // The array is attached before it is filled; org.json keeps the reference, so entries
            // added later still appear in the output.
            jsonObject.put("logs", jsonArray);

            JSONObject logJson;
            JSONObject kvsJson = null;
            // Each model becomes {level, trace_id, log_id, ts, kvs}, with kvs as a flat object of
            // strings.
            for (ReportModel rm : list) {
                logJson = new JSONObject();
                logJson.put("level", rm.getLevel());
                logJson.put("trace_id", rm.getTrace_id());
                logJson.put("log_id", rm.getLog_id());
                logJson.put("ts", rm.getTs());
                kvsJson = new JSONObject();
                for (Map.Entry<String, String> entry : rm.getKvs().entrySet()) {
                    kvsJson.put(entry.getKey(), entry.getValue());
                }
                logJson.put("kvs", kvsJson);
                jsonArray.put(logJson);
            }
            return jsonObject.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return Model：必须满足EVENT接口的Model
     */

    private synchronized ReportModel fromateReortData(BaseBean bean) {

        ReportModel model = new ReportModel();
        // Every log is sent at level "2", independent of the bean's stored level; log_id carries
        // the game id.
        model.setLevel("2");
        model.setLog_id("" + bean.getGame_id());
        model.setTrace_id(bean.getTrace_id());
        model.setTs(bean.getLogTime() + "");

        Map<String, String> map = new HashMap<>();
        try {
            // deviceInfo is parsed and flattened first, so the fixed keys put below overwrite any
            // device field with the same name; a parse or flatten error is swallowed, keeping only
            // keys added before it.
            JSONObject jsonObject = new JSONObject(bean.getDeviceInfo());
            Stack<JSONObject> stack = new Stack<JSONObject>();
            stack.push(jsonObject);
            JsonToMap(stack, map);

        } catch (Exception e) {

        }

        map.put("event_id", bean.getEventId());
        map.put("page_name", bean.getPageName());
        map.put("extensions", bean.getTrackDetail());
        map.put("buvid", Track.buvid);
        map.put("game_id", Track.appId);
        map.put("udid", Track.udid);
        map.put("server_id", Track.serverId);
        map.put("channel_id", Track.channelId);
        map.put("merchant_id", Track.merchatId);
        map.put("sdk_type", Track.sdkType);
        map.put("module", bean.getModel_name());
        map.put("sn", bean.getTrackSn() + "");
        map.put("is_focus", bean.isIs_focus() + "");
        // event_type is the numeric code from getLogType, e.g. "pv" becomes "4".
        map.put("event_type", getLogType(bean.getLogType()) + "");
        map.put("uid", Track.user_id + "");
        map.put("sdk_ver", Track.sdkVer + "");
        map.put("proid", Track.proid + "");

        model.setKvs(map);

        return model;
    }

    /**
     * Null, empty or unrecognized types map to "0"; click 1, system 2, exposure 3, pv 4, custom 5.
     */
    private String getLogType(String type) {
        String logType = "0";
        if (TextUtils.isEmpty(type)) {
            return logType;
        }
        switch (type) {
            case "click":
                logType = "1";
                break;
            case "exposure":
                logType = "3";
                break;
            case "system":
                logType = "2";
                break;
            case "pv":
                logType = "4";
                break;
            case "custom":
                logType = "5";
                break;
        }

        return logType;
    }


    /**
     * Flattens a JSON object into the map depth first: nested objects are recursed into and their
     * leaves stored under their own key, dropping the parent key, so
     * {"os":{"ver":"12"},"model":"X"} yields ver=12 and model=X, and a later duplicate key
     * overwrites an earlier one.
     */
    private void JsonToMap(Stack<JSONObject> stack, Map<String, String> map) throws Exception {

        if (stack == null && (stack.pop() == null)) {

            return;
        }

        JSONObject jsonObject = stack.pop();

        Iterator<String> iterator = jsonObject.keys();

        while (iterator.hasNext()) {

            String key = iterator.next();

            Object obj = jsonObject.get(key);

            if (obj instanceof JSONObject) {

                stack.push((JSONObject) obj);
                JsonToMap(stack, map);
            } else {
                // Leaf values must be strings; any other type throws ClassCastException, ending
                // the flattening in the caller's catch.
                map.put(key, (String) obj);

            }


        }

    }

    @Override
    public void reportSuccess() {
        // Only acts when a context was supplied; passes TrackActions a code that differs from the
        // one reportFailure uses.
        if (context != null) {
            TrackActions.getInstance().resetReportState(9351);
        }

    }

    @Override
    public void reportFailure() {
        if (context != null) {
            TrackActions.getInstance().resetReportState(4933);
        }
    }

}
