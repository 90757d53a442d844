/*
 * Base for the account AsyncTasks: each subclass fills the bundle given to the constructor during
 * doInBackground and returns it, and this class reports the outcome to the listener on the main
 * thread. The bundle is changed in place, so the caller's bundle gains the result keys: code 1 for
 * success, or code 0 with "e_code", "message" and optionally "jsonStr".
 */
package com.obratix.android.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.obratix.android.callbacklistener.TaskCallBackListener;
import com.obratix.android.utils.ToastUtils;

public abstract class BaseTask extends AsyncTask<String, String, Bundle> {
	protected TaskCallBackListener listener;
	protected Context context;
	protected Bundle bundle;
	
	public BaseTask(Context context, TaskCallBackListener listener, Bundle bundle) {
		this.context = context;
		this.listener = listener;
		this.bundle = bundle;
	}
	
	/**
	 * Runs on the main thread before doInBackground, so onStart comes before the result callbacks.
	 */
	protected void onPreExecute() {
		if (listener != null) {
			listener.onStart();
		}
	};

	@Override
	protected void onProgressUpdate(String... values) {
		showToast(values);
	}
	
	protected void showToast(String... values) {
		if (values == null) {
			return;
		}
	
		String str = values[0];
		ToastUtils.show(context, str);
	}

	@Override
	protected void onPostExecute(Bundle result) {
		handleResult(result);
	}
	
	protected void handleResult(Bundle result) {
		
		// A bundle with no "code" reads as 0 and is treated as a failure; codes other than 0 and 1
		// reach neither callback, but onFinish still runs.
		switch (result.getInt("code")) {
		
		case 0:
			if(listener != null) 
				listener.onFailed(result);
			break;
			
		case 1:
			if(listener != null)
				listener.onSuccess(result);
			break;
			
		default:
			break;
		}
		
		if(listener != null)
			listener.onFinish();
	}

	public void setError(int code, String message) {
		bundle.putInt("code", 0);
		bundle.putInt("e_code", code);
		bundle.putString("message", message);
	}
	
	public void setError(int code, String message, String newConfigJson) {
		bundle.putInt("code", 0);
		bundle.putInt("e_code", code);
		bundle.putString("message", message);
		bundle.putString("jsonStr", newConfigJson);
	}

	@SuppressLint("NewApi")
	public void startTask(String... params) {
		// From API 11, plain execute() runs tasks one at a time, so the thread pool executor is
		// used to let tasks run in parallel; older versions only offer execute().
		if (Build.VERSION.SDK_INT >= 11)
			executeOnExecutor(THREAD_POOL_EXECUTOR, params);
		else
			execute(params);
	}
	
	@SuppressLint("NewApi")
	public static<T> void executeTask(@SuppressWarnings("rawtypes") AsyncTask task, T... params){
		if (Build.VERSION.SDK_INT >= 11)
			task.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
		else
			task.execute(params);
	}
}
