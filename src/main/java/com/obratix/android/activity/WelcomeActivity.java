/*
 * Shows a welcome screen, pinned to the top of the window, for the user already held in UserStore,
 * and copies app settings from the launch extras into SdkConfig's static fields. Three seconds
 * after creation a main-thread callback calls onBackPressed, which finishes with result 2001 if
 * the session manager reports a login and 2002 otherwise. The logout button logs the session out,
 * returns 2003 with the calling pid, and sets the logout flag so the later timed back press does
 * nothing.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.LoginManager;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.SdkConfig;
import com.obratix.android.model.UserStore;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceIds;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    private TextView logoutButton;
    private TextView nameView;
    private ImageView avatarView;

    private Context context = this;
    private Bundle extras;
    private UserParcelable user;
    private UserStore userStore;
    private int callingPid;
    /**
     * Set only by the logout button; while true, onBackPressed skips its result and finish, so the
     * timed callback cannot overwrite the 2003 result.
     */
    private boolean logout = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObraTix sdk = ObraTix.getInstance();
        // Without the SDK singleton the activity closes at once, before any layout is set or the
        // timer is scheduled.
        if (null == sdk) {
            finish();
            return;
        }
        setContentView(ResourceIds.LayoutIds.welcome);

        // Gravity TOP moves this activity's window to the top edge of the screen instead of
        // centring it.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.gravity = Gravity.TOP;
        getWindow().setAttributes(wl);

        userStore = new UserStore(context);

        Intent intent = getIntent();
        extras = intent.getExtras();
        logoutButton = ((TextView) findViewById(ResourceIds.IdRes.logout));
        nameView = ((TextView) findViewById(ResourceIds.IdRes.name));
        avatarView = ((ImageView) findViewById(ResourceIds.IdRes.avatar));

        if (null != extras) {
            // Only the "welcome" case fills in name and avatar, but the logout listener below is
            // attached whenever any extras exist.
            if (extras.getString("intent").equals("welcome")) {// 已有用户登录，显示欢迎页面
                // A failure here is logged and the screen is still built; fields read before the
                // failure keep their new values.
                try {
                    SdkConfig.appId = extras.getString("appId");
                    SdkConfig.channel = extras.getString("channel");
                    SdkConfig.serverId = extras.getString("serverId");
                    SdkConfig.merchantId = extras.getString("merchantId");
                    SdkConfig.key = extras.getString("key");
                    SdkConfig.appKey = extras.getString("appKey");
                    callingPid =  Integer.valueOf(extras.getInt("CallingPid"));//获取进程ID（唯一标识）
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                UserParcelable userp = userStore.getUser();

                // Display name falls back in order: nickname, then username, then the numeric uid;
                // e.g. empty nickname and username "abc" shows "abc", and both empty with uid 42
                // shows "42".
                String name ;
                name = userp.nickname;
                if(!TextUtils.isEmpty(name)){
                	nameView.setText(name);
                }else{
                	name =userp.username;
                	if(!TextUtils.isEmpty(name)){
                		nameView.setText(name);
                	}else{
                		name = userp.uid_long+"";
            			nameView.setText(name);
                	}
                }
                user = userStore.getUser();
                loadImage(avatarView, user.avatar, ResourceIds.Drawable.defaultAvatar);
            }

            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginManager.sessionManager.loginout(context);
                    logout = true;
                    Intent intent = new Intent();
                    // callingPid stays 0 if the extras never supplied it.
                    intent.putExtra("keykey", callingPid);//key作为标识传给SDK核心
                    setResult(2003, intent);
                    finish();
                }
            });
        }
        // Posted to the main looper so the auto-close runs on the UI thread 3000 ms later, unless
        // logout already finished the activity.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 3000);
    }

    @Override
    public void onBackPressed() {
        if (!logout) {
            boolean isLogined = LoginManager.sessionManager
                    .checkIsLogined(context);
            JSONObject data = new JSONObject();
            // Result defaults to 2002 (no login) and becomes 2001 only when the session check
            // succeeds.
            int result = 2002;
            if (isLogined) { 
                user = userStore.getUser();
                String resultStr = "1";
                String uid = String.valueOf(user.uid_long);
                // When the nickname is empty the uid string is used, and the same value goes under
                // both "username" and "nickname".
                String username = !TextUtils.isEmpty(user.nickname) ? user.nickname
                        : uid;
                try {
                    data.put("result", resultStr);
                    data.put("uid", uid);
                    data.put("username", username);
                    data.put("nickname", username);
                    data.put("access_token", user.access_token);
                    data.put("expire_times", user.expire_in);
                    data.put("refresh_token", user.refresh_token);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                result = 2001;
            }
            setResult(result);
            finish();
        }
    }
}
