/*
 * Host activity that initialises the SDK in onCreate and, only after initialisation succeeds, runs
 * the single job named by the "job" property. Every path ends by setting the shared static done
 * flag: a listener callback, called() for calls that give no answer, or a direct assignment for
 * jobs with nothing to wait for. ExampleRun polls that flag, so a path that never sets it shows up
 * as a ten-second wait.
 */
package com.obratix.example;

import android.app.Activity;
import android.os.Bundle;

import com.obratix.android.ObraTix;
import com.obratix.android.callbacklistener.AccountCallBackListener;
import com.obratix.android.callbacklistener.CallbackListener;
import com.obratix.android.callbacklistener.ExitCallbackListener;
import com.obratix.android.callbacklistener.InitCallbackListener;
import com.obratix.android.callbacklistener.ObraTixError;
import com.obratix.android.callbacklistener.OrderCallbackListener;

import java.util.HashMap;

/**
 * The example host: a plain Activity standing in for a game. It initialises the SDK, then makes
 * the call named by the system property "job" (login by default) and prints each callback.
 */
public class GameActivity extends Activity {

    /** Set once the job's call has given its answer (or, for calls without one, has been made). */
    public static volatile boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // call() runs from onSuccess, so no job starts before initialisation has answered.
        ObraTix.initialize(false, this, "example-game-key", "100", "200", "1", new InitCallbackListener() {
            public void onSuccess() {
                print("initialize: onSuccess");
                call(System.getProperty("job", "login"));
            }

            public void onFailed() {
                print("initialize: onFailed");
                // Failure still sets done, so the runner stops at once instead of waiting out its
                // timeout.
                done = true;
            }
        }, new ExitCallbackListener() {
            public void onExit() {
                print("exit listener: onExit");
                done = true;
            }
        });
    }

    /**
     * Jobs whose SDK method takes a CallbackListener get listener(job), which sets done when it
     * answers. Fire-and-forget calls are followed directly by called(job).
     */
    private void call(String job) {
        ObraTix sdk = ObraTix.getInstance();
        // The listener is created for every job, including jobs that never pass it on.
        CallbackListener l = listener(job);
        switch (job) {
            // Initialisation has already succeeded by now, so this job has nothing left to do.
            case "initialize": done = true; break;
            case "register": sdk.register(l); break;
            case "login": sdk.login(l); break;
            case "logout": sdk.logout(l); break;
            case "isLogin": sdk.isLogin(l); break;
            case "getUserInfo": sdk.getUserInfo(l); break;
            case "isRealNameAuth": sdk.isRealNameAuth(l); break;
            // The arguments are fixed sample values. order(job) supplies the answer that ends the
            // run.
            case "pay": sdk.pay(1, "1", "role", "60 gems", 600, 60, "order-1", "", "", "", "", "sign", order(job)); break;
            case "payV2": sdk.payV2(1, "1", "player-1", "60 gems", "gems60", order(job)); break;
            case "notifyZone": sdk.notifyZone("1", "zone 1", "100", "code"); called(job); break;
            case "createRole": sdk.createRole("zone 1", "hero"); called(job); break;
            // This job's own exit listener is what sets done, independent of the exit listener
            // given to initialize.
            case "exit": sdk.exit(new ExitCallbackListener() {
                public void onExit() {
                    print("exit: onExit");
                    done = true;
                }
            }); break;
            // The account listener only prints and never sets done. called(job) ends the run right
            // after registration instead.
            case "setAccountListener": sdk.setAccountListener(new AccountCallBackListener() {
                public void onAccountInvalid() {
                    print("account listener: onAccountInvalid");
                }
            }); called(job); break;
            case "start": sdk.start(this); called(job); break;
            case "stop": sdk.stop(this); called(job); break;
            case "appOnline": ObraTix.appOnline(this); called(job); break;
            case "appOffline": ObraTix.appOffline(this); called(job); break;
            case "appDestroy": ObraTix.appDestroy(this); called(job); break;
            case "float": ObraTix.initFloat(this); ObraTix.floatShow(this); called(job); break;
            case "getFreeUrl": ObraTix.getFreeUrl(this, "", "key", "1", l); break;
            case "reportLog": sdk.reportLog("example", new HashMap<String, Object>()); called(job); break;
            case "getOrderResume": sdk.getOrderResume("order-1", "", l); break;
            case "showAgreementWithLicence": sdk.showAgreementWithLicence(l); break;
            case "showAgreementWithPrivacy": sdk.showAgreementWithPrivacy(l); break;
            case "showGeetestView": sdk.showGeetestView(l); break;
            case "getters":
                print("getSdkDeviceId: " + ObraTix.getSdkDeviceId(this) + ", getSdkType: " + ObraTix.getSdkType()
                        + ", getChannelId: " + ObraTix.getChannelId(this) + ", sdkVersion: " + sdk.sdkVersion());
                done = true; break;
            // An unknown name ends the run at once rather than leaving the runner to time out.
            default: print("no such job: " + job); done = true;
        }
    }

    /**
     * Whichever of the three callbacks arrives first prints and ends the run. Later ones only
     * print, because done is already true.
     */
    private static CallbackListener listener(final String job) {
        return new CallbackListener() {
            public void onSuccess(Bundle bundle) {
                print(job + ": onSuccess " + bundle);
                done = true;
            }

            public void onFailed(ObraTixError error) {
                print(job + ": onFailed " + error.getErrorCode() + " " + error.getErrorMessage());
                done = true;
            }

            public void onError(ObraTixError error) {
                print(job + ": onError " + error.getErrorCode() + " " + error.getErrorMessage());
                done = true;
            }
        };
    }

    /**
     * Same as listener(), but for order callbacks, which also carry the order number passed in.
     */
    private static OrderCallbackListener order(final String job) {
        return new OrderCallbackListener() {
            public void onSuccess(String outTradeNo, String bsTradeNo) {
                print(job + ": onSuccess " + outTradeNo + " " + bsTradeNo);
                done = true;
            }

            public void onFailed(String outTradeNo, ObraTixError error) {
                print(job + ": onFailed " + outTradeNo + " " + error.getErrorCode() + " " + error.getErrorMessage());
                done = true;
            }

            public void onError(String outTradeNo, ObraTixError error) {
                print(job + ": onError " + outTradeNo + " " + error.getErrorCode() + " " + error.getErrorMessage());
                done = true;
            }
        };
    }

    /** A call that answers nothing: it has been made. */
    private static void called(String job) {
        print(job + ": called");
        done = true;
    }

    /**
     * The "[game]" prefix marks host output, and ExampleRun uses this method for its own lines
     * too.
     */
    static void print(String line) {
        System.out.println("[game] " + line);
    }
}
