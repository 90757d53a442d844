/*
 * Answers a request from another process without any user interaction. It reads the "action"
 * extra, builds a JSON answer, stores it in ActivityBridge.results under the caller's pid, and
 * notifies the lock registered for that pid before finishing. Actions are matched ignoring case.
 * "checklogin" is the default when the extra is missing or empty and reports whether a formal or
 * tourist session is active. "obratix_logout" clears both sessions, and "getuserinfo" returns the
 * tourist's profile first, otherwise the formal user's. Any other action receives the error 3001
 * response.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

import com.obratix.android.ObraTix;
import com.obratix.android.LoginManager;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.TouristUserStore;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceIds.LayoutIds;

import org.json.JSONObject;

/**
 * 该Activity只起路由作用：收到请求后直接写回数据结果并结束
 */
public class LoadingActivity extends BaseActivity {
	private Context context = this;
	private Bundle extras;
	/**
	 * Key into ActivityBridge.results and pidLocks; it defaults to 0 when the extra is missing.
	 */
	private int callingPid;
	private TouristUserStore touristAccountManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(null == ObraTix.getInstance()) {
			finish();
			return ;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutIds.activityLoading);
		//get managers
		touristAccountManager = new TouristUserStore(context);
		//extras
		extras = getIntent().getExtras();
		callingPid = Integer.valueOf(extras.getInt("CallingPid", 0));
		//action
		String action = extras.getString("action");
		if(action == null || action.equals("")) {
			action = "checklogin";
		}
		this.context = this;
		// Drops any stale answer for this pid, so a waiter cannot pick up the result of a previous
		// call.
		ActivityBridge.results.remove(callingPid);
		String result = null;
		JSONObject resultObject = null;

		// Default answer, kept when the action matches none of the branches: result -1 with error
		// code 3001.
		try {
			resultObject = new JSONObject();
			resultObject.put("result", -1);
			resultObject.put("error_msg", "用户未登录或登录已超时");
			resultObject.put("error_code", 3001);
		} catch (Exception e1) {
			LogUtils.printExceptionStackTrace(e1);
		}
		result = resultObject.toString();
		if(action.equalsIgnoreCase("checklogin")) {
			try{
				resultObject = new JSONObject();
				//检查正式用户是否登录
				boolean isLogined = LoginManager.sessionManager.checkIsLogined(context);
				//检查体验用户是否登录
				boolean isTouristLogined = LoginManager.sessionManager.checkIsTouristLogined(context);
				// result is always 1 here. The login state travels as the string "true" or "false"
				// under "logined", and an exception also yields "false".
				if(isLogined) {
					resultObject.put("result", 1);
					resultObject.put("logined", String.valueOf(isLogined));
				} else if(isTouristLogined){
					resultObject.put("result", 1);
					resultObject.put("logined", String.valueOf(isTouristLogined));
				} else {
					resultObject.put("result", 1);
					resultObject.put("logined", String.valueOf(false));
				}
				result = resultObject.toString();
			}catch (Exception e){
				try{
					resultObject = new JSONObject();
					resultObject.put("result", 1);
					resultObject.put("logined", "false");
				}catch (Exception e1){
					LogUtils.printExceptionStackTrace(e1);
				}
				result = resultObject.toString();
			}
		}else if(action.equalsIgnoreCase("obratix_logout")) {
			// Both sessions are cleared. On success result is the string "1"; on failure it is -1
			// with error code 3003.
			try {
				//清除本地保存用户参数
			    LoginManager.sessionManager.loginoutUser(context);
				LoginManager.sessionManager.loginoutTourist(context);
				//返回注册用户回调注销成功
				resultObject = new JSONObject();
				resultObject.put("result", "1");
				resultObject.put("tips", "注销成功");
				result = resultObject.toString();
			}catch (Exception e){
				LogUtils.printExceptionStackTrace(e);
				try{
					resultObject = new JSONObject();
					resultObject.put("result", -1);
					resultObject.put("error_msg", "注销失败");
					resultObject.put("error_code", 3003);
				}catch (Exception e1){
					LogUtils.printExceptionStackTrace(e1);
				}
				result = resultObject.toString();
			}
		}else if(action.equalsIgnoreCase("getuserinfo")) {
			UserParcelable user = null;
			//check
			try{
                TouristUserParceable account = touristAccountManager.getTourist();
                // The tourist check uses the stored tourist record, while the formal check uses
                // the context. Because the tourist check is tested first, the tourist profile is
                // returned when both sessions are active.
                boolean isTouristLogined = LoginManager.sessionManager.checkIsTouristLogined(account);
                boolean isLogined = LoginManager.sessionManager.checkIsLogined(context);

              //体验用户已登录，返回其信息
				if(isTouristLogined){
					resultObject = new JSONObject();
					resultObject.put("result", "1");
					resultObject.put("uid", account.uid_long);
					resultObject.put("username", account.nickname);
					resultObject.put("access_token", account.access_token);
					resultObject.put("avatar", account.avatar);
					resultObject.put("s_avatar", account.s_avatar);
					resultObject.put("expire_times", account.expire_in);
					resultObject.put("refresh_token", account.refresh_token);
					resultObject.put("last_login_time", account.last_login_time);
					result = resultObject.toString();
				}else if(isLogined){
                    UserParcelable u = new UserStore(context).getUser();
					resultObject = new JSONObject();
					resultObject.put("result", "1");
					resultObject.put("uid", u.uid_long);
					resultObject.put("username", u.nickname);
					resultObject.put("access_token", u.access_token);
					resultObject.put("avatar", u.avatar);
					resultObject.put("s_avatar", u.s_avatar);
					resultObject.put("expire_times", u.expire_in);
					resultObject.put("refresh_token", u.refresh_token);
					resultObject.put("last_login_time", u.last_login_time);
					result = resultObject.toString();
                }else{
					//User未登录，返回建议登陆
					resultObject = new JSONObject();
					// No session, or any exception while reading the profiles, yields result -1
					// with error code 3002.
					resultObject.put("result", -1);
					resultObject.put("error_msg", "用户未登录或登录已超时");
					resultObject.put("error_code", 3002);
					result = resultObject.toString();
				}
            }catch(Exception e) {

                resultObject = new JSONObject();
				try {
					resultObject.put("result", -1);
					resultObject.put("error_msg", "用户未登录或登录已超时");
					resultObject.put("error_code", 3002);
				}catch (Exception e1){
					LogUtils.printExceptionStackTrace(e1);
				}
                result = resultObject.toString();
            }
		}
		// The answer is stored before the lock is notified, so the woken thread finds it.
		ActivityBridge.results.put(callingPid, result);
		finishWithNotify();
	}
	
	// 消费落在窗口外的按下事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A down event outside the window is consumed here instead of reaching the default
			// handling.
			if (isOutsideTouch(this, event))
				return true;
		}
		return super.onTouchEvent(event);
	}

	private boolean isOutsideTouch(Activity activity, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
		View decorView = activity.getWindow().getDecorView();
		// The window bounds are widened by the touch slop. For example, with slop 8 and a width of
		// 1080, x = 1085 counts as inside, while x = 1090 or x = -10 counts as outside.
		return x < -slop || y < -slop || x > (decorView.getWidth() + slop) || y > (decorView.getHeight() + slop);
	}

	// 唤醒等待该进程结果的线程并结束
	protected void finishWithNotify() {
		Integer lock = ActivityBridge.pidLocks.get(callingPid);
		try {
			// A pid with no registered lock makes synchronized throw on null; the catch logs it
			// and the activity still finishes.
			synchronized (lock) {
				lock.notifyAll();
			}
		}catch(Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		finish();
	}
}
