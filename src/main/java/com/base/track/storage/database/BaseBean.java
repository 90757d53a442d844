/*
 * Holds one tracking log record as a plain mutable object whose fields map onto the columns of the
 * BaseBean table. BiliDataBaseManager reads these fields through the getters when it inserts a
 * row. It fills them through the setters when it turns a cursor row back into a bean. The Uploaded
 * flag and logTime drive which rows are fetched for sending, which are marked as sent and which
 * are deleted.
 */
package com.base.track.storage.database;

public class BaseBean {
	/**
	 * Mirrors the _logid primary key. Insert does not bind it, because SQLite assigns it. It holds
	 * the real id only on beans read back through the manager, whose batch update and delete
	 * target rows by this value.
	 */
	public int logid;
	public String eventId;            //事件id
	public String trackDetail;        //事件内容
	public String pageName;            //页面名称
	public String logType;            //日志分类
	public String user_id;        //用户 id
	public String deviceInfo;
	public String logLevel;
	public String server_id;
	/**
	 * update(BaseBean) matches rows on this value, so every row sharing the same game_id is marked
	 * as sent in one statement.
	 */
	public String game_id;
	public String sdk_ver;
	public String app_id;
	public String model_name;
	public String isWrite = "write";
	public String trace_id;

	/**
	 * Stored as 1 or 0 and read back as true only when the column equals 1.
	 */
	public boolean is_focus = false;//是否强制上传
	public int trackSn;
	/**
	 * Rows at 0 are the ones the fetch queries return. Once set to 1, a row becomes a candidate
	 * for the oldest-first deletion.
	 */
	public boolean Uploaded = false;    //是否上传，已经上传过的会做删除操作
	/**
	 * Ordering key: unsent rows are fetched newest first, sent rows are deleted oldest first, and
	 * updateExpired uses it as a strict cutoff.
	 */
	public long logTime;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public boolean isUploaded() {
		return Uploaded;
	}

	public void setUploaded(boolean uploaded) {
		Uploaded = uploaded;
	}

	public String getIsWrite() {
		return isWrite;
	}

	public void setIsWrite(String isWrite) {
		this.isWrite = isWrite;
	}

	public boolean isIs_focus() {
		return is_focus;
	}

	public void setIs_focus(boolean is_focus) {
		this.is_focus = is_focus;
	}

	public int getTrackSn() {
		return trackSn;
	}

	public void setTrackSn(int trackSn) {
		this.trackSn = trackSn;
	}

	public String getModel_name() {
		return model_name;
	}

	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}

	public String getServer_id() {
		return server_id;
	}

	public void setServer_id(String server_id) {
		this.server_id = server_id;
	}

	public String getGame_id() {
		return game_id;
	}

	public void setGame_id(String game_id) {
		this.game_id = game_id;
	}

	public String getSdk_ver() {
		return sdk_ver;
	}

	public void setSdk_ver(String sdk_ver) {
		this.sdk_ver = sdk_ver;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getDeviceInfo() {
		return deviceInfo;
	}

	public String getTrace_id() {
		return trace_id;
	}

	public void setTrace_id(String trace_id) {
		this.trace_id = trace_id;
	}

	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}


	public String getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	public int getLogid() {
		return logid;
	}

	public void setLogid(int logid) {
		this.logid = logid;
	}

	public String getTrackDetail() {
		return trackDetail;
	}

	public void setTrackDetail(String trackDetail) {
		this.trackDetail = trackDetail;
	}

	public long getLogTime() {
		return logTime;
	}

	public void setLogTime(long logTime) {
		this.logTime = logTime;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}
}
