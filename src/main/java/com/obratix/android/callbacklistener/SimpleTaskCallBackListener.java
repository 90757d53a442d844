/*
 * Base TaskCallBackListener that supplies default UI reactions for a task. onStart shows a
 * progress dialog on the stored context, onFinish dismisses it, and onFailed shows the bundle's
 * "message" string as a toast.
 */
package com.obratix.android.callbacklistener;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ToastUtils;

/**
 * 简单的数据交互回调监听器简单实现
 *
 */
public abstract class SimpleTaskCallBackListener implements TaskCallBackListener {

	private Context context;

	public SimpleTaskCallBackListener(Context mContext) {
		super();
		this.context = mContext;
	}

	@Override
	public void onFailed(Bundle bundle) {
		// 默认实现,显示toast,子类需要重写
		String msg = bundle.getString("message");
		ToastUtils.show(context, msg);
	}

	@Override
	public void onFinish() {
		// 默认实现,关闭进度框
		ProgressDialogUtils.dismissProgressDialog();
	}

	@Override
	public void onStart() {
		// 默认实现,显示进度框
		ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...", true, false);
	}

}
