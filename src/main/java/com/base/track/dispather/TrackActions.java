/*
 * Producers call acceptInfo on any thread. acceptInfo only builds the row and posts messages to
 * EventMessageQueue, whose thread later calls writeTrackInfo and readTrackInfo. A main-thread
 * Handler acts as the timer: when its REPORT_TIMER message fires, it posts a batch-report message.
 * schedule always removes the pending message before sending a new one, so at most one timer is
 * armed. The sequence counters are static state shared across threads, and the class lock guards
 * their increments.
 */
package com.base.track.dispather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.base.track.Track;
import com.base.track.config.TrackConfig;
import com.base.track.config.TrackConfigHelper;
import com.base.track.constants.TrackConstants;
import com.base.track.model.TrackModel;
import com.base.track.mq.EventMessage;
import com.base.track.mq.EventMessageQueue;
import com.base.track.report.ReportTrackInfo;
import com.base.track.storage.database.BaseBean;
import com.base.track.storage.database.BiliDataBaseManager;
import com.base.track.storage.database.DbDataHelper;
import com.base.track.utils.CommonUtils;
import com.base.track.utils.TrackidUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The hub of the tracking SDK. acceptInfo turns an event into a row (BaseBean) and queues it: a
 * forced event is written and reported at once, any other is written for the batch report. The
 * batch report (readTrackInfo, on the queue's thread) runs every "interval" seconds of the config
 * while events come in, and at once when "cacheThreshold" rows have been written since the last
 * track id; after a failed batch the next one waits "maxinterval" seconds.
 */
public class TrackActions {

    /**
     * Sequence numbers (the row's trackSn) of the rows written for the batch report and of the
     * rows reported at once. TrackidUtils resets both when it issues a new track id.
     */
    public static int SN_FIXED_ITEM = 0;
    public static int SN_REAL_TIME = 0;

    /**
     * resetReportState codes (ReportTrackInfo): the batch was accepted / failed.
     */
    private static final int REPORT_SUCCESS = 9351;
    /**
     * The what-code of the timer's only message type; it is unrelated to REPORT_SUCCESS.
     */
    private static final int REPORT_TIMER = 1;

    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile TrackActions mInstance;
    private final Handler timer;
    /**
     * Set only in readTrackInfo. While false, the next batch report is this process's first and
     * goes through reportInitInfo.
     */
    private boolean initReported = false;

    public static TrackActions getInstance() {
        if (mInstance == null) {
            synchronized (TrackActions.class) {
                if (mInstance == null) {
                    mInstance = new TrackActions();
                }
            }
        }
        return mInstance;
    }

    private TrackActions() {
        // Bound to the main Looper, so the timer works whichever thread builds the singleton. The
        // handler does no work itself; it only queues a report message.
        timer = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == REPORT_TIMER) {
                    EventMessageQueue.getInstance().put(new EventMessage(EventMessage.TYPE_REPORT_LOCAL));
                }
            }
        };
        // The first batch report sends what earlier sessions left unsent.
        EventMessageQueue.getInstance().put(new EventMessage(EventMessage.TYPE_REPORT_LOCAL));
    }

    public void acceptInfo(TrackModel model) {
        if (model == null) {
            return;
        }
        BaseBean bean = new BaseBean();
        bean.setEventId(model.getEvent_id());
        // A null extension is stored as an empty JSON object, so the detail column always holds
        // JSON text.
        bean.setTrackDetail(model.getExtension() == null ? "{}" : new JSONObject(model.getExtension()).toString());
        bean.setPageName(model.getPage_name());
        bean.setLogType(model.getTrackType());
        // The user, server, sdk and app ids are read from Track's static fields when the event is
        // accepted, not when it is reported.
        bean.setUser_id(Track.user_id);
        bean.setDeviceInfo(deviceInfo(model));
        bean.setLogLevel(model.getLogLevel());
        // Stamps the current track id. After TrackidUtils issues a new id, later events carry it
        // and their sequence numbers restart.
        bean.setTrace_id(TrackidUtils.getTrackId());
        bean.setServer_id(Track.serverId);
        // One id per row: the report sends it as log_id, and a quick report marks its row
        // uploaded by it.
        bean.setGame_id(UUID.randomUUID().toString());
        bean.setSdk_ver(Track.sdkVer);
        bean.setApp_id(Track.appId);
        bean.setModel_name(model.getTrackType());
        bean.setIs_focus(model.isForce());
        bean.setLogTime(System.currentTimeMillis());
        int sn;
        // The class lock keeps increments from different threads distinct. Forced and batched
        // events count separately, so the first of each gets 1.
        synchronized (TrackActions.class) {
            sn = model.isForce() ? ++SN_REAL_TIME : ++SN_FIXED_ITEM;
        }
        bean.setTrackSn(sn);

        if (model.isForce()) {
            EventMessageQueue.getInstance().put(new EventMessage(EventMessage.TYPE_WRITE_AND_REPORT, bean));
            return;
        }
        EventMessageQueue.getInstance().put(new EventMessage(EventMessage.TYPE_ONLY_WRITE, bean));
        // A batch report is queued when the sequence number is a multiple of the threshold. With
        // cacheThreshold "50", rows 50, 100 and so on trigger it. Otherwise a timer is armed only
        // if none is pending, so a steady stream of events does not keep pushing the report back.
        if (sn % positive(config().getCache_threshold(), TrackConstants.CACHTHRESHOLD) == 0) {
            EventMessageQueue.getInstance().put(new EventMessage(EventMessage.TYPE_REPORT_LOCAL));
        } else if (!timer.hasMessages(REPORT_TIMER)) {
            schedule(positive(config().getInterval(), TrackConstants.INTERVAL));
        }
    }

    /**
     * Runs on the queue's thread; the row is in the table when this returns.
     */
    public void writeTrackInfo(BaseBean bean, Context context) {
        if (bean == null) {
            return;
        }
        // The row is inserted through the manager obtained for the application context.
        BiliDataBaseManager.getInstance(context.getApplicationContext()).insert(bean);
    }

    /**
     * The batch report: rows older than "logStale" minutes are given up, the table is kept under
     * "localMaxCount" rows, then the unsent rows go out (the first time with reportInitInfo).
     */
    public void readTrackInfo(Context context) {
        TrackConfig config = config();
        // log_stale is in minutes: "30" gives up rows older than 30 × 60000 = 1,800,000 ms before
        // now. A value that does not parse to a positive number skips this step.
        long stale = CommonUtils.safeParseInt(config.getLog_stale());
        if (stale > 0) {
            DbDataHelper.getInstance().updateOverData(context, System.currentTimeMillis() - stale * 60000L);
        }
        // Trims the table on every batch, after the stale pass and before the report.
        DbDataHelper.getInstance().deleteTrackInfo(context, config);
        ReportTrackInfo reportTrackInfo = ReportTrackInfo.getInstance(context);
        // Only the first batch of the process sends the init report; every later batch sends a
        // timer report.
        if (initReported) {
            reportTrackInfo.reportTimerInfo(config);
        } else {
            initReported = true;
            reportTrackInfo.reportInitInfo(config);
        }
        // Re-arms the timer after every batch, even if no new event arrives. A failure passed to
        // resetReportState replaces this with the longer maxinterval wait, because schedule
        // removes the pending message first.
        schedule(positive(config.getInterval(), TrackConstants.INTERVAL));
    }

    /**
     * A batch upload has ended with this code; after a failure the next batch waits longer.
     */
    public void resetReportState(int code) {
        // On success nothing changes, and the timer already pending stays.
        if (code != REPORT_SUCCESS) {
            schedule(positive(config().getMaxinterval(), TrackConstants.MAXNTERVAL));
        }
    }

    private void schedule(int seconds) {
        timer.removeMessages(REPORT_TIMER);
        // Multiplying by 1000L keeps the delay in long, so a large interval such as 3,000,000 s
        // does not overflow int.
        timer.sendEmptyMessageDelayed(REPORT_TIMER, seconds * 1000L);
    }

    private static TrackConfig config() {
        // Fetched anew on each call rather than cached in this class.
        return TrackConfigHelper.getLocalConfig(Track.getRemoteSDKConfig());
    }

    /**
     * A positive number from the config, else the default.
     */
    private static int positive(String value, String defaultValue) {
        int n = CommonUtils.safeParseInt(value);
        // Anything safeParseInt does not turn into a positive number falls back to the default.
        // The default string is parsed on each call and must be numeric.
        return n > 0 ? n : Integer.parseInt(defaultValue);
    }

    /**
     * The event's CommonInfo and FullCommonInfo fields in one flat JSON object of strings (the
     * report copies its leaves into the log's kvs).
     */
    private static String deviceInfo(TrackModel model) {
        JSONObject json = new JSONObject();
        putStrings(json, model.getCommonInfo());
        putStrings(json, model.getFullCommonInfo());
        return json.toString();
    }

    /**
     * Copies only public instance String fields; getFields includes inherited public fields. Other
     * types and null values are skipped. When both objects have a field of the same name,
     * FullCommonInfo's value overwrites CommonInfo's.
     */
    private static void putStrings(JSONObject json, Object info) {
        if (info == null) {
            return;
        }
        for (Field field : info.getClass().getFields()) {
            if (field.getType() != String.class || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(info);
                if (value != null) {
                    json.put(field.getName(), value);
                }
            } catch (Exception e) {
            }
        }
    }
}
