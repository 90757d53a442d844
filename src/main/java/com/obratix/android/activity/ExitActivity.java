/*
 * Shows an exit confirmation screen and reports the choice back through ActivityBridge. Confirming
 * writes {"result":0}, while the close button, the cancel button and the back key all write
 * {"result":-1}. The result is stored under the caller's pid, and the lock registered for that pid
 * is notified so a thread waiting elsewhere can read it.
 */
package com.obratix.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceIds.IdRes;
import com.obratix.android.utils.ResourceIds.LayoutIds;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends BaseActivity {
	/**
	 * Pid of the requesting process, read from the "CallingPid" extra; it stays 0 when no extras
	 * arrive.
	 */
	private int callingPid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(null == ObraTix.getInstance()) {
			finish();
			return ;
		}
		setContentView(LayoutIds.activityExit);
		mContext = this;
		findViewById(IdRes.titleLayout).setVisibility(View.VISIBLE);
		View titleBar = findViewById(IdRes.closeButton);
		titleBar.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(IdRes.titleText);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			callingPid = bundle.getInt("CallingPid");

			// Buttons get listeners only when the "intent" extra is "gameout"; otherwise the
			// screen shows but its buttons do nothing.
			if(TextUtils.equals("gameout", bundle.getString("intent"))) {
				title.setText("退出游戏");
				titleBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				
				findViewById(IdRes.exitConfirmButton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JSONObject o = new JSONObject();
						try {
							o.put("result", 0);
						} catch (JSONException e) {
							LogUtils.printExceptionStackTrace(e);
						}
						returnResult(o);
					}
				});
				
				findViewById(IdRes.exitCancelButton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
			}
		}
	}

	@Override
	public void onBackPressed() {
		JSONObject o = new JSONObject();
		try {
			o.put("result", -1);
		} catch (JSONException e) {
			LogUtils.printExceptionStackTrace(e);
		}
		returnResult(o);
	}

	// 写回结果并唤醒等待该进程结果的线程
	protected void returnResult(JSONObject result) {
		if(result != null) {
			// The result is stored before notifying, so the woken thread finds the entry already
			// present.
			ActivityBridge.results.put(callingPid, result.toString());
		}
		Integer lock = ActivityBridge.pidLocks.get(callingPid);
		try {
			// If no lock was registered for this pid, synchronizing on null throws, the catch logs
			// it, and the activity still finishes.
			synchronized (lock) {
				lock.notifyAll();
			}
		}catch(Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
