/*
 * Wraps one writable SQLite connection over the log table and offers inserts, counts, fetches, and
 * batch updates and deletes of rows. Rows follow a fixed life cycle. Insert stores them with
 * Uploaded as given. query returns the newest unsent ones, update or updateExpired flips them to
 * sent, and delete(count) removes the oldest sent ones. The insert, query, update and delete
 * methods catch their own exceptions, so failures show up only as 0, null, an empty list or no
 * change. Rows become beans by column position, so getBeanByCursor depends on the CREATE TABLE
 * column order in BiliDatabaseHelper.
 */
package com.base.track.storage.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BiliDataBaseManager {

	private Context context;
	private BiliDatabaseHelper helper;
	private SQLiteDatabase database;
	private static volatile BiliDataBaseManager INSTANCE;

	/**
	 * Double-checked lazy singleton on a volatile field. Only the context passed on the first call
	 * reaches the constructor; contexts passed on later calls are ignored.
	 */
	public static BiliDataBaseManager getInstance(Context context) {
		if (INSTANCE == null) {
			synchronized (BiliDataBaseManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new BiliDataBaseManager(context);
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * Opens the writable database eagerly, which is where SQLiteOpenHelper runs onCreate if the
	 * file is new. The same connection is reused by every method.
	 */
	public BiliDataBaseManager(Context context) {
		this.context = context;
		this.helper = new BiliDatabaseHelper(context);
		database = helper.getWritableDatabase();
	}

	public void insert(BaseBean baseBean) {
		try {
			// _logid is left out so SQLite assigns it. The 17 column names, the 17 placeholders
			// and the 17 entries of the value array below must stay in the same order.
			String sql = "insert into " + BiliDatabaseHelper.TB_NAME + " ( eventId, " +
					"trackDetail, pageName, logType, user_id,  " +
					"deviceInfo, logLevel, trace_id, " +
					"server_id, game_id, sdk_ver, " +
					"app_id, model_name, is_focus," +
					" Uploaded, logTime, trackSn " +
					") values " +
					"( ? , ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
					"?, ?, ?, ?, ?, ?, ?)";
			Object[] row = new Object[]{baseBean.getEventId(), baseBean.getTrackDetail(), baseBean.getPageName(),
					baseBean.getLogType(), baseBean.getUser_id(), baseBean.getDeviceInfo(),
					baseBean.getLogLevel(), baseBean.getTrace_id(), baseBean.getServer_id(),
					baseBean.getGame_id(), baseBean.getSdk_ver(), baseBean.getApp_id(),
					baseBean.getModel_name(), baseBean.isIs_focus() ? 1 : 0,
					baseBean.isUploaded() ? 1 : 0, baseBean.getLogTime(),
					baseBean.getTrackSn()};

			database.execSQL(sql, row);
		} catch (Exception e) {

		}
	}

	//总记录数
	public int queryCount() {
		Cursor cursor = null;
		int i = 0;
		try {
			// Counts by loading every row into a cursor and taking its size. Returns 0 if the
			// query throws.
			String sql = "select * from " + BiliDatabaseHelper.TB_NAME;
			cursor = database.rawQuery(sql, null);
			if (cursor != null) {
				i = cursor.getCount();
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return i;
	}

	//未上报端数据记录数
	public int queryCountUploaded() {
		Cursor cursor = null;
		int i = 0;
		try {
			// Counts only rows still marked unsent (Uploaded = 0).
			String sql = "select * from " + BiliDatabaseHelper.TB_NAME + " where Uploaded = 0 ";
			cursor = database.rawQuery(sql, null);
			if (cursor != null) {
				i = cursor.getCount();
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return i;
	}

	public BaseBean queryLatestBean(String eventId) {
		Cursor cursor = null;
		try {
			// Takes the newest row for the event by logTime. Returns null if nothing matches or
			// the query throws.
			String sql = "select * from " + BiliDatabaseHelper.TB_NAME + " where eventId = ? order by logTime desc limit 1";
			cursor = database.rawQuery(sql, new String[]{eventId});
			if (cursor != null && cursor.moveToNext()) {
				return getBeanByCursor(cursor);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public List<BaseBean> query(int count) {
		List<BaseBean> mList = new ArrayList<>();
		Cursor cursor = null;
		try {
			// Returns at most count unsent rows, newest first. On failure it returns whatever was
			// collected so far, usually an empty list.
			String sql = "select * from " + BiliDatabaseHelper.TB_NAME + " where Uploaded = 0 order by logTime desc limit ?";
			cursor = database.rawQuery(sql, new String[]{String.valueOf(count)});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					mList.add(getBeanByCursor(cursor));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mList;
	}

	public List<BaseBean> query(int count, String logLevel) {
		Cursor cursor = null;
		List<BaseBean> mList = new ArrayList<>();
		try {
			// Same as query(count), but limited to rows whose logLevel equals the given value.
			String sql = "select * from " + BiliDatabaseHelper.TB_NAME + " where Uploaded = 0 and logLevel = ? order by logTime desc limit ? ";
			cursor = database.rawQuery(sql, new String[]{logLevel, String.valueOf(count)});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					mList.add(getBeanByCursor(cursor));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mList;
	}

	/**
	 * Reads by column index, relying on SELECT * returning columns in CREATE TABLE order: 0 is
	 * _logid, 1 is eventId, and so on up to 17 for trackSn. Adding or reordering columns there
	 * shifts every index here.
	 */
	private BaseBean getBeanByCursor(Cursor cursor) {
		BaseBean baseTrack = new BaseBean();
		baseTrack.setLogid(cursor.getInt(0));
		baseTrack.setEventId(cursor.getString(1));
		baseTrack.setTrackDetail(cursor.getString(2));
		baseTrack.setPageName(cursor.getString(3));
		baseTrack.setLogType(cursor.getString(4));
		baseTrack.setUser_id(cursor.getString(5));
		baseTrack.setDeviceInfo(cursor.getString(6));
		baseTrack.setLogLevel(cursor.getString(7));
		baseTrack.setTrace_id(cursor.getString(8));
		baseTrack.setServer_id(cursor.getString(9));
		baseTrack.setGame_id(cursor.getString(10));
		baseTrack.setSdk_ver(cursor.getString(11));
		baseTrack.setApp_id(cursor.getString(12));
		baseTrack.setModel_name(cursor.getString(13));
		baseTrack.setIs_focus(cursor.getInt(14) == 1);
		baseTrack.setUploaded(cursor.getInt(15) == 1);
		baseTrack.setLogTime(cursor.getLong(16));
		baseTrack.setTrackSn(cursor.getInt(17));
		return baseTrack;
	}

	/**
	 * Marks beans as sent in chunks of at most 50, so each UPDATE carries a bounded number of
	 * bound parameters. Lists under 50 go out in one statement.
	 */
	public void updateList(List<BaseBean> baseBeanList) {
		try {
			if (baseBeanList == null || baseBeanList.isEmpty()) {
				return;
			}
			if (baseBeanList.size() < 50) {
				update(baseBeanList);
				return;
			}
			int beanSize = 50;
			List<BaseBean> currentItem;
			// Example: with 120 beans, i runs 0 to 2 and gives sublists 0-50, 50-100 and 100-120,
			// with count trimmed to 20. With exactly 100 beans, the i = 2 pass hits the break
			// because 200 >= 100.
			for (int i = 0; i <= baseBeanList.size() / beanSize; i++) {
				if (i * beanSize >= baseBeanList.size()) {
					break;
				}
				int count = beanSize;
				if (i * beanSize + count > baseBeanList.size()) {
					count = baseBeanList.size() - i * beanSize;
				}
				currentItem = baseBeanList.subList(i * beanSize, i * beanSize + count);
				update(currentItem);
			}
		} catch (Exception e) {

		}
	}

	public void update(List<BaseBean> baseBeanList) {
		try {
			if (baseBeanList == null) {
				return;
			}
			String[] valueList = new String[baseBeanList.size()];
			// Builds one "?," per bean, then drops the trailing comma, and binds each bean's logid
			// as a string. For example, three beans give "in (?,?,?)".
			final StringBuilder builderLogid = new StringBuilder();
			for (int i = 0; i < baseBeanList.size(); i++) {
				valueList[i] = String.valueOf(baseBeanList.get(i).getLogid());
				builderLogid.append("?,");
			}

			if (builderLogid.length() > 0) {
				builderLogid.deleteCharAt(builderLogid.length() - 1);
			}

			String sql = "update " + BiliDatabaseHelper.TB_NAME + " set Uploaded = 1 where _logid in (" + builderLogid.toString() + ")";
			database.execSQL(sql, valueList);
		} catch (Exception e) {

		}
	}

	/**
	 * Targets rows by game_id rather than _logid, so it works even for a bean whose logid was
	 * never filled from the table.
	 */
	public synchronized void update(BaseBean bean) {
		try {
			if (null == bean) {
				return;
			}
			// game_id holds a random id for each event (TrackActions), so this marks only this bean's row.
			String sql = "update " + BiliDatabaseHelper.TB_NAME + " set Uploaded = ? where game_id= ?";
			database.execSQL(sql, new Object[]{1, bean.getGame_id()});
		} catch (Exception e) {

		}
	}

	/**
	 * Marks every row with logTime strictly below the cutoff as sent. This makes those rows
	 * eligible for the oldest-first delete whether or not they were ever uploaded.
	 */
	public synchronized void updateExpired(long logTime) {
		try {
			String sql = "update " + BiliDatabaseHelper.TB_NAME + " set Uploaded = ? where logTime < ?";
			database.execSQL(sql, new Object[]{1, logTime});
		} catch (Exception e) {

		}
	}

	/**
	 * 查询最老的数据（已上报的）
	 */
	public List<BaseBean> queryOldest(int count) {
		List<BaseBean> mList = new ArrayList<>();
		Cursor cursor = null;
		try {
			// Only sent rows are returned, oldest first, so delete(count) never removes a row that
			// is still unsent.
			String sql = "select * from " + BiliDatabaseHelper.TB_NAME + " where Uploaded = 1 order by logTime asc limit ?  ";
			cursor = database.rawQuery(sql, new String[]{String.valueOf(count)});
			if (cursor != null) {
				while (cursor.moveToNext()) {
					mList.add(getBeanByCursor(cursor));
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mList;
	}

	/**
	 * Removes up to count rows. It removes fewer when fewer sent rows exist.
	 */
	public void delete(int count) {
		delete(queryOldest(count));
	}

	/**
	 * Package-private. Uses the same 50-per-statement chunking as updateList, with deletePartData
	 * in place of update.
	 */
	void delete(List<BaseBean> bean) {
		try {
			if (bean == null || bean.isEmpty()) {
				return;
			}
			if (bean.size() < 50) {
				deletePartData(bean);
				return;
			}
			int beanSize = 50;
			List<BaseBean> currentItem;
			for (int i = 0; i <= bean.size() / beanSize; i++) {
				if (i * beanSize >= bean.size()) {
					break;
				}
				int count = beanSize;
				if (i * beanSize + count > bean.size()) {
					count = bean.size() - i * beanSize;
				}
				currentItem = bean.subList(i * beanSize, i * beanSize + count);
				deletePartData(currentItem);
			}
		} catch (Exception e) {

		}
	}

	private void deletePartData(List<BaseBean> bean) {
		try {
			if (bean == null || bean.isEmpty()) {
				return;
			}
			String[] valueList = new String[bean.size()];

			final StringBuilder builderLogid = new StringBuilder();
			for (int i = 0; i < bean.size(); i++) {
				valueList[i] = String.valueOf(bean.get(i).getLogid());
				builderLogid.append("?,");
			}
			if (builderLogid.length() > 0) {
				builderLogid.deleteCharAt(builderLogid.length() - 1);
			}
			// Deletes by _logid, so the beans must come from a query on this table to carry their
			// real ids.
			String sql = "delete from " + BiliDatabaseHelper.TB_NAME + "  where _logid in (" + builderLogid.toString() + ")";
			database.execSQL(sql, valueList);
		} catch (Exception e) {

		}
	}
}
