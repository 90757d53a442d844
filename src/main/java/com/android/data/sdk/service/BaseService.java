/*
 * Bound Android service that runs a once-per-second heartbeat. When the tick count reaches the
 * effective interval, it fills the static DataUpModel with counters from SdkConfig and sends it
 * through ConfigManager.reportTimeSync. Clients control it through LocalBinder: transferData
 * supplies the model and PreDefined, and the first call triggers fetchBusinessConfig. Whether that
 * call succeeds or fails, the service then starts the heartbeat, reloads daily counters from
 * TimeRecorder files and uploads cached report files. The connected, recEnabled and isUpload flags
 * steer what each heartbeat does.
 */
package com.android.data.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.android.data.sdk.PreDefined;
import com.android.data.sdk.api.ConfigManager;
import com.android.data.sdk.api.ResponseCallback;
import com.android.data.sdk.api.SdkConfig;
import com.android.data.sdk.constant.ConstantTime;
import com.android.data.sdk.domain.model.DataUpModel;
import com.android.data.sdk.net.ThreadPool;
import com.android.data.sdk.utils.CacheParser;
import com.android.data.sdk.utils.TimeRecorder;
import com.obratix.android.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class BaseService extends Service {
	private LocalBinder binder = new LocalBinder();
	/**
	 * Static, so the value is shared by every instance. transferData resets it from PreDefined,
	 * applyRecRate overrides it from the server reply, and only applyRecRate pushes it to
	 * SdkConfig.
	 */
	private static long intervalMillis = ConstantTime.DEFAULT_TIME_INTERVAL;
	private PreDefined preDefined;
	private boolean connected = false;
    /**
     * Allows one business config request until stopHeartbeat sets it back to true.
     */
    private boolean firstTransfer = true;
    private boolean recEnabled = true;
    /**
     * Set to 1 when a heartbeat sends a report and 0 when it skips one. The value is written into
     * the saved report record.
     */
    private int isUpload = 1;
    private ConfigManager configManager;

	private static DataUpModel dataUpModel;

	/**
	 * A single scheduler thread means heartbeat ticks never run at the same time.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private ScheduledFuture<?> heartbeatFuture = null;
    /**
     * Counts seconds since the heartbeat last fired.
     */
    AtomicInteger tickCounter = new AtomicInteger(0);

	@Override
	public void onCreate() {
        super.onCreate();
        LogUtils.e("onCreate");
	}

	@Override
	public void onDestroy() {
        LogUtils.e("onDestroy");
		try {
			if (null != heartbeatFuture) {
				// cancel(true) also interrupts a tick that is currently running.
				heartbeatFuture.cancel(true);
				heartbeatFuture = null;
			}
		} catch (Throwable e) {
		}
		connected = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
        LogUtils.e("onBind");
		// Binding alone marks the service connected, so heartbeats report even before startRecord
		// is called.
		connected = true;

		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
        LogUtils.e("onUnbind");

		connected = false;
		return super.onUnbind(intent);
	}

	private void sendBusinessReport(DataUpModel model) {
		// The success and failure paths run the same three steps. Only a successful reply can
		// change recEnabled and the interval first.
		configManager.fetchBusinessConfig(this, model, new ResponseCallback() {
			@Override
			public void onSuccess(String json) {
				applyRecRate(json);
				startHeartbeat();
				saveTimeRecord();
                uploadCachedData(BaseService.this);
			}

			@Override
			public void onFailure(Throwable e) {
				LogUtils.printThrowable(e);
				startHeartbeat();
				saveTimeRecord();
                uploadCachedData(BaseService.this);
			}
		});
	}

	/**
	 * Returns 0 when preDefined is not set. A configured value of 0 is replaced by the default.
	 */
	private long getIntervalMillis() {
		long timeInterval = 0;
		if (null != preDefined) {
			timeInterval = preDefined.getIntervalTime();
			if (0 == timeInterval) {
				timeInterval = ConstantTime.DEFAULT_TIME_INTERVAL;
			}
		}
		return timeInterval;
	}


    private long getMinimumIntervalMillis() {
      long minimumIntervalTime = 0;
      if (null != preDefined) {
        minimumIntervalTime = preDefined.getMinimumIntervalTime();
        if (0 == minimumIntervalTime) {
            minimumIntervalTime = ConstantTime.MINIMUM_TIME_INTERVAL;
        }
      }
      return minimumIntervalTime;
    }

    /**
     * Only a reply whose code is "0" is applied. A recRate of 30 becomes 30000 and is raised to
     * the minimum if it is lower. Without recRate, the current interval is truncated to whole
     * seconds, so 12500 becomes 12000. A missing recEnable reads as false, which stops reports.
     */
    private void applyRecRate(String result) {
		try {
			if (TextUtils.isEmpty(result)) {
				return;
			}
            LogUtils.e(result);
			JSONObject resultObject = new JSONObject(result);
			String code = resultObject.optString("code", "-1");
			if ("0".equals(code)) {
				recEnabled = resultObject.optBoolean("recEnable");
				intervalMillis = resultObject.optLong("recRate", getIntervalMillis() / 1000) * 1000L;
                long minimumTime = getMinimumIntervalMillis();
                if (intervalMillis < minimumTime){
                  intervalMillis = minimumTime;
                }
				SdkConfig.getInstance().setMinimumInterval(intervalMillis);
			}
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
	}

	/**
	 * Writes a record to a file whose name ends in the server date as yyyyMMdd. The session token
	 * is replaced only after writing, so the saved record holds the previous token.
	 */
	private void saveReportData() {
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String dirPath = "northwind_data/" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
					String filePrefix = "data_" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
					String fileName = filePrefix + "_" + TimeRecorder.formatDate(SdkConfig.getInstance().getServerTime(), "yyyyMMdd");


					Map<String, String> info = new HashMap<String, String>();
					info.put("systemTimestamp", SdkConfig.getInstance().getServerTime()+"");
					info.put("appId", dataUpModel.getApp_id());
					info.put("uid", dataUpModel.getUid());
					info.put("buvid", dataUpModel.getCur_buvid());
					info.put("timeInterval", dataUpModel.getInterval_time()+"");
					info.put("sdkVer", dataUpModel.getSdk_ver());
					info.put("clientRequestId",SdkConfig.getInstance().getClientRequestId());
                    info.put("client_request_udid",SdkConfig.getInstance().getSessionToken());
                    info.put("isUpload", isUpload+"");
						TimeRecorder.writeRecord(BaseService.this, dirPath, filePrefix, fileName, info);

                        SdkConfig.getInstance().setSessionToken(dataUpModel.getClient_request_uuid());
				} catch (Throwable e) {
					LogUtils.printThrowable(e);
				}
			}
		});
	}

	/**
	 * Counters are reset before the four stored fields are added back, so the values in the file
	 * replace the in-memory totals instead of adding to them.
	 */
	private void saveTimeRecord() {
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					SdkConfig.getInstance().resetCounters();

					String dirPath = "northwind_time/" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
					String filePrefix = "time_" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
					String fileName = "time_" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();

						SdkConfig.getInstance().addDailyUsage(TimeRecorder.readTimeField(BaseService.this, dirPath, filePrefix, fileName, 1));
						SdkConfig.getInstance().addDailyCount(TimeRecorder.readTimeField(BaseService.this, dirPath, filePrefix, fileName, 2));
						SdkConfig.getInstance().addDailyTotal(TimeRecorder.readTimeField(BaseService.this, dirPath, filePrefix, fileName, 3));
						SdkConfig.getInstance().setLastResetDate(TimeRecorder.readTimeField(BaseService.this, dirPath, filePrefix, fileName, 4));

				} catch (Throwable e) {
				}
			}
		});
	}

	/**
	 * Calling this again cancels the earlier task before scheduling the new one, so only one
	 * keeps running.
	 */
	private void startHeartbeat() {
		try {
			Runnable heartbeatTask = new Runnable() {
		
				@Override
				public void run() {
					try {
					// The first tick runs one second after scheduling. SdkConfig's buffer count
					// mirrors the number of seconds since the last firing.
					int currentTick = tickCounter.incrementAndGet();

					try {
						SdkConfig.getInstance().setBufferCount(currentTick);
					} catch (Throwable e) {
					}
					
					// Fires once the tick count reaches the effective interval in seconds.
					if (currentTick >= SdkConfig.getInstance().getEffectiveInterval() / 1000) {
						// The counter resets before the connected check, so the period restarts
						// even when nothing is sent. With a 60000 ms effective interval, the
						// heartbeat fires on tick 60. An interval under 1000 ms divides to 0 and
						// fires on every tick.
						tickCounter.set(0);
						if (connected) {
							// When reporting is disabled, the tick returns before the retry and
							// fail counters are cleared, so they keep accumulating.
							if (!recEnabled)
								return;
							isUpload = 0;
							// For example, a 60 s interval with 2 failures and 5 retries gives 2 +
							// (60 - 5) = 57. sdkSum is the exact time if it is set and 60
							// otherwise, so with the exact switch on, 57 < 60 skips the send.
							long eventSum = SdkConfig.getInstance().getFailCount()
									+ (SdkConfig.getInstance().getEffectiveInterval() / 1000 - SdkConfig.getInstance()
											.getRetryCount());
							long sdkSum = 0L != SdkConfig.getInstance().getExactTime() ? SdkConfig.getInstance().getExactTime()
									: SdkConfig.getInstance().getEffectiveInterval() / 1000;
							if (!SdkConfig.getInstance().isExactSwitch() || eventSum >= sdkSum) {

								LogUtils.e("heartBeat");
								isUpload = 1;
								dataUpModel.newReport_time();
								dataUpModel.newRequest_uuid();
								dataUpModel.clientCountIncrease();
								dataUpModel.setInterval_time(SdkConfig.getInstance().getEffectiveInterval() / 1000);
								dataUpModel.setTotal_count(SdkConfig.getInstance().getDailyTotal()+"");
								dataUpModel.setTotal_success_time(SdkConfig.getInstance().getDailyCount()+"");
								dataUpModel.setTotal_time(SdkConfig.getInstance().getDailyUsage()+"");
								configManager.reportTimeSync(dataUpModel, preDefined, BaseService.this);
							}
							// Runs whether or not a report was sent. It reads isUpload when the
							// pool thread executes, so the record shows whether this tick sent a
							// report.
							saveReportData();
							SdkConfig.getInstance().setRetryCount(0);
							SdkConfig.getInstance().setFailCount(0);
						}
					}
					} catch (Throwable e) {
						LogUtils.printThrowable(e);
					}
				}
			};

			if (null != heartbeatFuture) {
				// cancel(false) lets a tick that is already running finish before the new task
				// takes over.
				heartbeatFuture.cancel(false);
			}
			heartbeatFuture = scheduler.scheduleAtFixedRate(heartbeatTask, 1000, 1000,
					TimeUnit.MILLISECONDS);
		} catch (Throwable e) {
			LogUtils.printThrowable(e);
		}
	}

    /**
     * For each cached file matching the prefix, it parses the records, converts them to JSON text,
     * Base64-encodes that text and posts it. The replacement chain below turns the LinkedList
     * toString form "[{a=1}, {b=2}]" into [{"a":"1"},{"b":"2"}].
     */
    private void uploadCachedData(final Context context) {
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {

					final String dirPath = "northwind_data/" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
					final String filePrefix = "data_" + dataUpModel.getApp_id() + "_" + dataUpModel.getUid();
					ArrayList<String> list = TimeRecorder
							.listCacheFiles(context, filePrefix);
					if (null == list || list.size() == 0) {
						return;
					}

					for (int i = 0; i < list.size(); i++) {
						String path = list.get(i);
						final String fileName = list.get(i).substring(path.lastIndexOf("/") + 1);
						Map<String, String> cachedReportInfo = TimeRecorder
								.readCacheFile(context, fileName, filePrefix);
						LinkedList<Map<String, String>> cachedList = (LinkedList<Map<String, String>>) CacheParser
								.parse(cachedReportInfo);
						if (null == cachedList || cachedList.size() == 0) {
							// An empty cache file is skipped and the loop moves on to the next
							// file.
							continue;
						}
						// 将缓存记录转换为JSON数组文本后进行Base64编码
						String cacheData = cachedList.toString();
						cacheData = cacheData.replace("{", "{\"");
						cacheData = cacheData.replace("}", "\"}");
						cacheData = cacheData.replace("=", "\":\"");
						cacheData = cacheData.replace(", ", "\",\"");
						cacheData = cacheData.replace("}\",\"{", "},{");
						// Base64.DEFAULT inserts line breaks, which are removed so the content is
						// one line.
						cacheData = Base64.encodeToString(cacheData.getBytes(), Base64.DEFAULT).replaceAll("\n", "");


                        HashMap<String, Object> params = new HashMap<>();
						params.put("uid", dataUpModel.getUid());
						params.put("game_id", dataUpModel.getApp_id());
						// ctime is the text after the last underscore in the file name, which is
						// the yyyyMMdd suffix written by saveReportData.
						params.put("ctime", fileName.substring(fileName.lastIndexOf("_") + 1));
						params.put("appkey", dataUpModel.getAppkey());
						params.put("content", cacheData);


						configManager.postDataWithCallback(context, params, new ResponseCallback() {
							@Override
							public void onSuccess(String json) {
								if (TextUtils.isEmpty(json)) {
									return;
								}
								try {
									JSONObject resultObject = new JSONObject(json);
									String code = resultObject.optString("code", "-1");
									if ("0".equals(code)) {
                                        // A file is deleted only when the server answers with code
                                        // "0". Any other reply or a failure leaves the file for
                                        // the next upload pass.
                                        TimeRecorder
												.removeCacheFile(context, dirPath, filePrefix, fileName, false);
									}
								} catch (Throwable e) {
									LogUtils.printThrowable(e);
								}
							}

							@Override
							public void onFailure(Throwable e) {
								LogUtils.printThrowable(e);
							}
						});
					}
				} catch (Throwable e) {
					LogUtils.printThrowable(e);
				}
			}
		});
	}

	public class LocalBinder extends Binder {
		public void startRecord() {
            LogUtils.e("start");
			connected = true;
		}

		public void stopRecord() {
            LogUtils.e("stop");
			connected = false;
		}

		/**
		 * Resetting firstTransfer means the next transferData sends the business config request
		 * again, and that request restarts the heartbeat.
		 */
		public void stopHeartbeat() {
			firstTransfer = true;
			// 停止心跳
			try {
				if (null != heartbeatFuture) {
					heartbeatFuture.cancel(true);
					heartbeatFuture = null;
				}
			} catch (Throwable e) {
			}
		}

		/**
		 * Each call replaces preDefined, the model and configManager, and resets intervalMillis to
		 * the configured value until applyRecRate runs again. A null model leaves firstTransfer
		 * true, so a later call can still start reporting.
		 */
		public void transferData(DataUpModel data, PreDefined preDefined) {
			try {
				BaseService.this.preDefined = preDefined;
				BaseService.dataUpModel = data;
				configManager = new ConfigManager(preDefined);
				intervalMillis = getIntervalMillis();
								if (firstTransfer) {
									if (null != dataUpModel) {

										dataUpModel.newReport_time();
										dataUpModel.newRequest_uuid();
										dataUpModel.setInterval_time(intervalMillis / 1000);
										firstTransfer = false;
										sendBusinessReport(dataUpModel);
									}
								}
			} catch (Exception e) {
				LogUtils.printExceptionStackTrace(e);
			}

			LogUtils.e("transData");
		}

		public DataUpModel getDataUpModel() {
			return dataUpModel;
		}
	}

}
