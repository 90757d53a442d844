package com.obratix.android.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.LoginManager.AccountRequests;
import com.obratix.android.LoginManager.AuthStorage;
import com.obratix.android.LoginManager.SessionManager;
import com.obratix.android.api.ObraTixAuth;
import com.obratix.android.api.CollectApi;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.model.AppConfig;
import com.obratix.android.model.CaptchModel;
import com.obratix.android.model.CaptchaResult;
import com.obratix.android.model.TouristUserParceable;
import com.obratix.android.model.UserParcelable;
import com.obratix.android.model.UserStore;
import com.obratix.android.model.UserinfoCache;
import com.obratix.android.utils.CountryCodes;
import com.obratix.android.utils.InputUtils;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ProgressDialogUtils;
import com.obratix.android.utils.ResourceIds;
import com.obratix.android.utils.ToastUtils;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_RegActivity extends BaseActivity {
  Context context;
  int pageState;
  private final int typeNine = 9;
  private final int stateAuto = 10;
  private final int STEP_MOBILE_LOGIN = 11;
  private final int STATE_12 = 12;
  private final int MSG_TOUR_LIMIT = 13;
  private final int STATE_14 = 14;
  private final int STATE_15 = 15;
  private final int STATE_17 = 17;
  private final int STEP_AUTH = 103;
  private ObraTixAuth auth;
  EditText accountInput;
  private TextView areaText;
  EditText passwordInput;
  private EditText activationCodeEdit;
  String username;
  String password;
  UserStore userStore;
  private UserParcelable userParcel;
  private TouristUserParceable touristUser;
  private UserinfoCache userinfoCache;
  private View anchorView;
  private View loginPanel;
  private View bindPanel;
  private View changePasswordPanel;
  private View authPanel;
  private View privacyPanel;
  private View tipPanel;
  private ImageButton backButton;
  private ImageButton closeButton;
  private TextView titleText;
  private Animation inAnimation;
  private Animation outAnimation;
  CollectApi reportHelper;
  private EditText accountEdit;
  private EditText confirmAccountInput;
  boolean backPressed = false;
  private ImageView backIcon;
  private ImageView closeIcon;
  private TextView areaTextView;
  boolean loginFlag = false;
  String captchaKey = "";
  private int pendingRequest = -1;
  Map<String, String> extraParams = new HashMap<String, String>();
  boolean agreed = false;
  UserParcelable currentUser;

  private void refreshAreaText() {
    AccountRequests.loadCountryList(new SimpleTaskCallBackListener(context) {

      @Override
      public void onSuccess(Bundle data) {
        // Both area labels show the same country, at CountryCodes.currentIndex. A failed load
        // leaves them unchanged.
        areaText.setText(CountryCodes.countryList.get(CountryCodes.currentIndex)
            .getName());
        areaTextView.setText(CountryCodes.countryList
            .get(CountryCodes.currentIndex).getName());

      }

      @Override
      public void onFailed(Bundle data) {
      }

      @Override
      public void onStart() {
      }

      @Override
      public void onFinish() {
      }

    });
  }

  protected void showCaptchaVerify(final boolean isSms, final int sceneId) {
    ProgressDialogUtils.showProgressDialog(context, null, "数据发送中，请稍候...",
        true, false);

    AccountRequests.requestCaptcha(1, new SimpleTaskCallBackListener(context) {

      @Override
      public void onSuccess(Bundle bundle) {
        // A success callback without a bundle is treated as a failure. A toast is shown and the
        // login report uses code -8888.
        if (null != bundle) {
          // The anchor view is hidden before the captcha web page opens, so the panel underneath
          // does not show through.
          anchorView.setVisibility(View.INVISIBLE);
          CaptchaResult result = bundle.getParcelable("captchResult");
          CaptchaWebActivity.goWebActivity(Login_RegActivity.this, result,
              isSms, 1, sceneId);
          // The reports are wrapped so that a reporting error cannot stop the captcha flow. The
          // progress dialog is still dismissed after this block.
          try {
            reportHelper = new CollectApi(context, AppConfig.appId,
                AppConfig.appKey, AppConfig.channel, "", "1",
                AppConfig.gameId, AppConfig.sdkVersion, "3");
            reportHelper.reportLogin(0, username, 0, "");
            Map<String, String> logMap2 = new HashMap<String, String>();
            logMap2.put("code", "0");
            logMap2.put("result", "0");
            logMap2.put("account", username);
            logMap2.put("message", "");
            logMap2.put("actionname", "login");
            logMap2.put("position", "fast_verify");
            BaseSDKConnectManager.getInstance().reportCustomEvent(true,
                "Login_RegActivity", "login", "", "1", logMap2);
          } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e, true);
          }
        } else {
          ToastUtils.show(context, "获取安全验证失败，请重试");
          try {
            reportHelper = new CollectApi(context, AppConfig.appId,
                AppConfig.appKey, AppConfig.channel, "", "1",
                AppConfig.gameId, AppConfig.sdkVersion, "3");
            reportHelper.reportLogin(1, username, -8888, "bundle is null");
          } catch (Throwable e) {
            LogUtils.printThrowableStackTrace(e, true);
          }
        }

        ProgressDialogUtils.dismissProgressDialog();
      }

      @Override
      public void onFailed(Bundle data) {
        ProgressDialogUtils.dismissProgressDialog();
        ToastUtils.show(context, "获取安全验证失败，请重试");
        try {
          // data is read inside the try, so a null bundle only skips the report. The toast and the
          // dialog dismissal have already happened.
          int eCode = data.getInt("e_code");
          String message = data.getString("message");
          reportHelper = new CollectApi(context, AppConfig.appId,
              AppConfig.appKey, AppConfig.channel, "", "1", AppConfig.gameId,
              AppConfig.sdkVersion, "3");
          reportHelper
              .reportLogin(1, username, eCode, message + "----start_captcha");
        } catch (Throwable e) {
          LogUtils.printThrowableStackTrace(e, true);
        }
      }
    });
  }

  /**
   * A JSON error is only logged, so the activity always finishes, possibly with an empty report
   * object.
   */
  final void finishWithSuccess() {
    JSONObject reportInfo = new JSONObject();
    try {
      reportInfo.put("result", "1");
    } catch (JSONException e) {
      LogUtils.printExceptionStackTrace(e);
    }
    finishWithResult(reportInfo);
  }

  private void registerUsername(String validate) {
    username = accountEdit.getText().toString();
    password = confirmAccountInput.getText().toString();
    userParcel.username = username;
    userParcel.password = password;

    AccountRequests.registerAccount(username, validate, password,
        new SimpleTaskCallBackListener(context) {
          @Override
          public void onSuccess(Bundle data) {
            String uid = data.getString("uid");
            UserParcelable userinfo = new UserParcelable();
            // parseLong throws if uid is null or not numeric. In that case the user is not saved
            // and the prompt panel is not shown.
            userinfo.uid_long = Long.parseLong(uid);
            userinfo.username = username;
            userStore.saveUser(userinfo);

            reportHelper = new CollectApi(context, AppConfig.appId,
                AppConfig.appKey, AppConfig.channel, uid, "1",
                AppConfig.gameId, AppConfig.sdkVersion, "3");
            reportHelper.reportRegister(0, username, 0, "");
            Map<String, String> logMap1 = new HashMap<String, String>();
            logMap1.put("code", "0");
            logMap1.put("result", "0");
            logMap1.put("account", username);
            logMap1.put("message", "");
            logMap1.put("actionname", "login");
            logMap1.put("postion", "doRegUname");
            BaseSDKConnectManager.getInstance().reportCustomEvent(true, "",
                "reg", "", "1", logMap1);
            showPromptPanel();
          }

          @Override
          public void onFailed(Bundle data) {
            int eCode = data.getInt("e_code");
            String message = data.getString("message");
            reportHelper = new CollectApi(context, AppConfig.appId,
                AppConfig.appKey, AppConfig.channel, "", "1", AppConfig.gameId,
                AppConfig.sdkVersion, "3");
            reportHelper.reportRegister(1, username, eCode, message);
            Map<String, String> logMap1 = new HashMap<String, String>();
            logMap1.put("code", eCode + "");
            logMap1.put("result", "1");
            logMap1.put("account", username);
            logMap1.put("message", message);
            logMap1.put("actionname", "reg");
            logMap1.put("postion", "doRegUname");
            BaseSDKConnectManager.getInstance().reportCustomEvent(true,
                "LoginRegActivity", "reg", "", "1", logMap1);
            // For -105 the message is shown only when back was pressed while the change-password
            // panel is visible, and the flag is then cleared. Message 1001 is sent either way.
            if (eCode == -105) {
              if (backPressed
                  && changePasswordPanel.getVisibility() == View.VISIBLE) {
                ToastUtils.show(context, message);
                backPressed = false;
              }

              Message msg = new Message();
              msg.what = 1001;
              messageHandler.sendMessage(msg);
            } else {
              ToastUtils.show(context, message);
            }

          }
        });
  }

  private void showPromptPanel() {
    titleText.setText("提示");
    privacyPanel.setVisibility(View.VISIBLE);
    closeButton.setVisibility(View.INVISIBLE);
    backButton.setVisibility(View.GONE);
    backIcon.setVisibility(View.VISIBLE);
    closeIcon.setVisibility(View.GONE);
    inAnimation = AnimationUtils.loadAnimation(this, ResourceIds.anim.enterPanel);
    outAnimation = AnimationUtils.loadAnimation(this, ResourceIds.anim.exitPanel);

    // Which panel gets the enter animation depends on where the flow came from: 6 selects the auth
    // panel and 102 the change-password panel. Both panels are hidden afterwards.
    if (pageState == 6) {
      authPanel.setAnimation(inAnimation);
    } else if (pageState == 102) {
      changePasswordPanel.setAnimation(inAnimation);
    }

    privacyPanel.setAnimation(outAnimation);

    inAnimation.start();
    outAnimation.start();
    authPanel.setVisibility(View.GONE);
    changePasswordPanel.setVisibility(View.GONE);
    // 106 marks the prompt page as current. Later panel switches read pageState to pick their
    // animations.
    pageState = 106;
  }

  private void handleResultCode(int resultCode) {
    switch (resultCode) {

    // When the h5_paid_download pair is active, the captcha tip panel is shown and no auth is
    // stored or processed on this pass.
    case 1:
      if (InputUtils.isActive(auth.h5_paid_download, auth.h5_paid_download_sameSign)) {
        showCaptchaPanel();
      } else {
        if (!auth.mActivate) {
          Message msg = new Message();
          msg.what = 3;
          messageHandler.sendMessage(msg);
          break;
        } else {
          AuthStorage.storeAuth(userParcel, auth);
          processLoginAuth(auth, true, resultCode);
        }
      }
      break;

    case 2:
      if (InputUtils.isActive(auth.h5_paid_download, auth.h5_paid_download_sameSign)) {
        showCaptchaPanel();
      } else {
        if (!auth.mActivate) {
          Message msg = new Message();
          msg.what = 3;
          messageHandler.sendMessage(msg);
        } else {
          username = "";
          password = "";

          userParcel.username = username;
          AuthStorage.saveUserAuth(userParcel, auth);
          processLoginAuth(auth, false, resultCode);
        }
      }

      break;
    case 3:
      if (!auth.mActivate) {
        Message msg = new Message();
        msg.what = 3;
        messageHandler.sendMessage(msg);
        break;
      }
      // The user is completed before the auth is saved. Then agreed decides whether the helper
      // page opens instead of the plain success path.
      completeUserLogin(userParcel, auth);
      AuthStorage.saveUserAuth(userParcel, auth);
      if (agreed) {
        openHelperPage();
      } else {
        onLoginSuccess();
      }
      break;

    case 4:
      // The expiry is copied from the stored user into the auth before message 3 is sent, so the
      // handler for that message sees a filled mExpires.
      if (!auth.mActivate) {
        Message msg = new Message();
        msg.what = 3;
        auth.mExpires = String.valueOf(userParcel.expire_in);
        messageHandler.sendMessage(msg);
        break;
      }
      completeUserLogin(userParcel, auth);
      AuthStorage.saveUserAuth(userParcel, auth);
      if (agreed) {
        openHelperPage();
      } else {
        onLoginSuccess();
      }

      break;
    case 5:
      if (InputUtils.isActive(auth.h5_paid_download, auth.h5_paid_download_sameSign)) {
        showCaptchaPanel();
      } else {
        if (!auth.mActivate) {
          Message msg = new Message();
          msg.what = 3;
          messageHandler.sendMessage(msg);
        } else {
          username = "";
          password = "";
          userParcel.username = username;
          AuthStorage.saveUserAuth(userParcel, auth);
          processLoginAuth(auth, false, resultCode);
        }
      }
      break;
    default:
      break;
    }
  }

  /**
   * The code is stored before it is dispatched, so handlers run by handleResultCode can already
   * read it.
   */
  private void setPendingRequest(int pending) {
    this.pendingRequest = pending;
    handleResultCode(pending);

  }

  private void loginWithToken(CaptchModel captch) {
    username = accountInput.getText().toString();
    password = passwordInput.getText().toString();
    String token = userParcel.access_token;
    String uid = String.valueOf(userParcel.uid_long);
    userParcel.username = username;
    userParcel.password = password;
    // 如果输入了用户名，则去列表里面拿记录下来的token和uid
    if (!TextUtils.isEmpty(username)) {
      UserParcelable login_user = userinfoCache.mUserinfoList.get(username);
      if (login_user == null) {
      } else {
        if (login_user.uid_long > 0) {
          token = login_user.access_token;
          uid = String.valueOf(login_user.uid_long);
        }
      }
    }
    AccountRequests.loginAccountWithCaptcha(username, password, uid, token,
        captch, new SimpleTaskCallBackListener(context) {
          @Override
          public void onSuccess(Bundle data) {
            ObraTixAuth auth = null;
            try {
              // need_captch is recorded per username on both success and failure. A missing key
              // stores null, and any exception is swallowed so the login result is still handled.
              extraParams.put(username, data.getString("need_captch"));
            } catch (Throwable e) {
            }
            try {
              auth = data.getParcelable("auth");
            } catch (Throwable e) {
            }
            // A response without an auth ends the callback silently. No panel change, toast or
            // report happens.
            if (auth == null) {
              return;
            }

            Login_RegActivity.this.auth = auth;
            // Only a successful login with an auth reaches result code 1.
            setPendingRequest(1);
          }

          @Override
          public void onFailed(Bundle data) {
            String remainTime = "";
            int eCode = data.getInt("e_code", -1);
            String message = data.getString("message");
            try {
              extraParams.put(username, data.getString("need_captch"));
            } catch (Throwable e) {
            }
            try {
              remainTime = data.getString("limit_alert_message");
            } catch (Throwable e) {
            }
            if (eCode == 500001) {
              Message msg = new Message();
              msg.what = 3;
              messageHandler.sendMessage(msg);
              return;
            }
            // Unlike the other codes here, 500031 does not return. After sending message 11 it
            // still falls through to the toast and the failure reports below.
            if (eCode == 500031) {
              Message msg = new Message();
              msg.what = 11;
              messageHandler.sendMessage(msg);
            } else if (eCode == 200000) {
              showCaptchaVerify(false, 5555);
              return;
            } else if (eCode == 200001) {
              showCaptchaVerify(true, 5555);
              return;
            } else
            // 青少年模式返回码
            if (eCode == 500034) {
              // The tip comes from minorGuardianTips keyed by the code. If the lookup throws or
              // gives an empty string, the fixed fallback tip is used.
              String postMessage = "";
              try {
                postMessage = SdkConfig.minorGuardianTips.get(eCode);
              } catch (Throwable e) {
                postMessage = SdkConfig.minorOverLimitTip;
              }

              if (TextUtils.isEmpty(postMessage)) {
                postMessage = SdkConfig.minorOverLimitTip;
              }
              Message msg = new Message();
              msg.what = 12;
              try {
                // "%1%" is replaced with limit_alert_message. replaceAll reads the pattern as a
                // regex and the replacement specially, and any exception leaves msg.obj null. For
                // example, "wait %1%" with "5 min" becomes "wait 5 min".
                msg.obj = postMessage.replaceAll("%1%", remainTime);
              } catch (Throwable e) {
              }
              messageHandler.sendMessage(msg);
              reportJuvenileEvent(eCode + "", remainTime);
              return;
            } else if (eCode == 500035) {
              String postMessage = "";
              try {
                postMessage = SdkConfig.minorGuardianTips.get(eCode);
              } catch (Throwable e) {
                postMessage = SdkConfig.minorDailyOverTip;
              }
              if (TextUtils.isEmpty(postMessage)) {
                postMessage = SdkConfig.minorDailyOverTip;
              }
              Message msg = new Message();
              msg.what = 12;
              try {
                msg.obj = postMessage.replaceAll("%1%", remainTime);
              } catch (Throwable e) {
              }
              messageHandler.sendMessage(msg);
              reportJuvenileEvent(eCode + "", remainTime);
              return;
            } else if (eCode == 500037) {
              String postMessage = "";
              try {
                postMessage = SdkConfig.minorGuardianTips.get(eCode);
              } catch (Throwable e) {
                postMessage = SdkConfig.minorBindTip;
              }
              if (TextUtils.isEmpty(postMessage)) {
                postMessage = SdkConfig.minorBindTip;
              }
              Message msg = new Message();
              msg.what = 12;
              msg.obj = postMessage;
              // The two codes 500037 and 500038 set arg1 to 1 and report an empty remaining time,
              // since their tips have no placeholder.
              msg.arg1 = 1;
              messageHandler.sendMessage(msg);
              reportJuvenileEvent(eCode + "", "");
              return;
            } else if (eCode == 500038) {
              String postMessage = "";
              try {
                postMessage = SdkConfig.minorGuardianTips.get(eCode);
              } catch (Throwable e) {
                postMessage = SdkConfig.minorLoginTip;
              }
              if (TextUtils.isEmpty(postMessage)) {
                postMessage = SdkConfig.minorLoginTip;
              }
              Message msg = new Message();
              msg.what = 12;
              msg.obj = postMessage;
              msg.arg1 = 1;
              messageHandler.sendMessage(msg);
              reportJuvenileEvent(eCode + "", "");
              return;
            }
            // Failure codes not handled above reach here and are shown as a toast and reported as
            // an account-type login failure.
            ToastUtils.show(context, message);
            reportHelper = new CollectApi(context, AppConfig.appId,
                AppConfig.appKey, AppConfig.channel, "", "1",
                AppConfig.gameId, AppConfig.sdkVersion, "3");

            reportHelper.reportLoginWithMethod(1, username, eCode, message,
                CollectApi.accountLoginType);
            Map<String, String> logMap1 = new HashMap<String, String>();
            logMap1.put("code", eCode + "");
            logMap1.put("result", "1");
            logMap1.put("account", username);
            logMap1.put("message", message);
            logMap1.put("actionname", "login");
            logMap1.put("postion", "loginFail");
            logMap1.put(CollectApi.loginMethodKey,
                CollectApi.accountLoginType);
            BaseSDKConnectManager.getInstance().reportCustomEvent(true,
                "Login_RegActivity", "login", "", "1", logMap1);
          }

        });
  }

  final void showCaptchaPanel() {
    resetPanels();
    anchorView.setVisibility(View.VISIBLE);
    titleText.setText("提示");
    tipPanel.setVisibility(View.VISIBLE);
    inAnimation = AnimationUtils
        .loadAnimation(this, ResourceIds.anim.enterCaptcha);
    outAnimation = AnimationUtils
        .loadAnimation(this, ResourceIds.anim.exitCaptcha);
    tipPanel.setAnimation(inAnimation);
    // 0 selects the login panel and 4 the bind panel for the exit animation. Any other state
    // animates neither, but both panels are still hidden.
    if (pageState == 0) {
      loginPanel.setAnimation(outAnimation);
    } else if (pageState == 4) {
      bindPanel.setAnimation(outAnimation);
    }
    bindPanel.setVisibility(View.GONE);
    loginPanel.setVisibility(View.GONE);
    closeButton.setVisibility(View.GONE);
    backButton.setVisibility(View.GONE);
    backIcon.setVisibility(View.VISIBLE);
    closeIcon.setVisibility(View.GONE);
  }

  private void verifyActivationCode(final int type) {
    String accesskey = auth.mAccessKey;
    String activateionCode = activationCodeEdit.getText().toString();
    AccountRequests.verifyActivationCode(accesskey, activateionCode,
        new SimpleTaskCallBackListener(context) {
          @Override
          public void onSuccess(Bundle data) {
            ObraTixAuth resultAuth = data.getParcelable("auth");
            // Only the activation flag is copied from the returned auth. The rest of the current
            // auth is kept, and a null result does nothing.
            if (resultAuth != null) {
              auth.mActivate = resultAuth.mActivate;

              // 2001 processes the account login before storing the auth. 2002 and 2003 route to
              // the tourist handlers, and any other type changes nothing besides the flag.
              if (type == 2001) {
                processLoginAuth(auth, true, -1);
                AuthStorage.storeAuth(userParcel, auth);
              } else if (type == 2002) {
                handleTouristAuth(auth);
              } else if (type == 2003) {
                handleTouristLoginSuccess(touristUser, auth);
              }

            }

          }

        });
  }

  /**
   * The new or legacy SSO intent is chosen by SdkConfig. If no app handles it, the login panel is
   * shown instead.
   */
  private void launchSsoAuthorize(final int requestCode) {
    if (SdkConfig.getInstance().isNewSsoLogin()) {
      Intent LoginPakage = new Intent();
      LoginPakage.setAction("tv.danmaku.bili.action.sso.authorize");
      LoginPakage.putExtra("target_subid", AppConfig.channel);
      LoginPakage.putExtra("target_appkey", "YOUR_APP_KEY");
      try {
        startActivityForResult(LoginPakage, requestCode);
      } catch (ActivityNotFoundException e) {
        LogUtils.printExceptionStackTrace(e);
        showLoginPanel();
      }

    } else {
      Intent ssoIntent = new Intent();
      ssoIntent
          .setComponent(new ComponentName("tv.danmaku.bili",
              "tv.danmaku.bili.activities.login.SSOActivity"));
      ssoIntent.putExtra("package_name", getPackageName());
      ssoIntent.setAction("tv.danmaku.bili.action.AUTHORIZE");
      try {
        startActivityForResult(ssoIntent, requestCode);
      } catch (ActivityNotFoundException e) {
        LogUtils.printExceptionStackTrace(e);
        showLoginPanel();
      }

    }
  }

  private void setAgreedAndLogin(boolean agreed) {
    this.agreed = agreed;
    SessionManager.loginoutTourist(context);
    userParcel = new UserStore(context).loadUserParcel();
    // The tourist session is ended and the stored user reloaded first, so this check and the login
    // calls below act on the saved account rather than a tourist.
    if (hasValidSession()) {
      fetchAuthByToken((CaptchModel) null);
    } else {
      loginWithAuth(ObraTixAuth.mergeMyUserinfoCache(userParcel), (CaptchModel) null);
    }

  }

  // 仅在登录状态为 1001 时视为无有效会话
  private boolean hasValidSession() {
    boolean valid = true;
    if (getLoginedStatus() != 1002 && getLoginedStatus() != 1003) {
      if (getLoginedStatus() == 1001) {
        valid = false;
      }
    } else {
      valid = true;
    }
    return valid;
  }
}
