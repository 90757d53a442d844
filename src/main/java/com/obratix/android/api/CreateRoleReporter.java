/*
 * Reports a created game role from a background thread. After each configured interval it calls
 * the static AccountApi.createRole and writes a cache marker on success. It then sends the
 * attempt's result to CollectApi and, as a custom event, to BaseSDKConnectManager. Attempts repeat
 * until one succeeds or running is cleared.
 */
package com.obratix.android.api;

import android.content.Context;

import com.bilibili.baseconnect.BaseSDKConnectManager;
import com.obratix.android.AccountApi;
import com.obratix.android.utils.CacheFileUtils;
import com.obratix.android.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

public class CreateRoleReporter extends Thread {
    public boolean running = true;
    final String createRoleCacheKey = "collectApi_create_role";

    private String roleId;
    private String roleName;
    private String serverId;
    private Context context;

    public CreateRoleReporter(Context context, String roleName, String roleId,String serverId) {
        super();
        this.context = context;
        this.roleName = roleName;
        this.roleId = roleId;
        this.serverId = serverId;
    }

    public void run() {
        int i = 0;
        boolean reported = false;
        while (running) {
            try {
                // An interrupted sleep is only logged, so the next attempt starts at once.
                Thread.sleep(SdkConfig.getInstance().getActivateInterval());
            } catch (InterruptedException e) {
                LogUtils.printExceptionStackTrace(e);
            }
            // After a success the loop sleeps one more interval before this check ends it, so the
            // thread lives one interval past its last report.
            if (reported) {
                running = false;
            }
            if (running) {
                String result = "1";
                try {
                    AccountApi.createRole(context, roleName, roleId);
                    CacheFileUtils.writeCache(context, "collectApi_create_role", "create_role");
                    result = "0";
                    reported = true;
                } catch (ObraTixExceptionCode e2) {
                    LogUtils.printExceptionStackTrace(e2);
                } catch (HttpException e3) {
                    LogUtils.printExceptionStackTrace(e3);
                } catch (IOException e4) {
                    LogUtils.printExceptionStackTrace(e4);
                }
                // Sent after every attempt, with result "0" only when both createRole and the
                // cache write completed, and "1" otherwise.
                new CollectApi(context, serverId + "").reportCreateRole(roleName, roleId, result);
                Map map = new HashMap();
                map.put("result", result);
                map.put("role_name", roleName);
                map.put("role_id", roleId);
                BaseSDKConnectManager.getInstance().reportCustomEvent(true, "", "create_role", "", "1", map);
                i++;
            } else {
                return;
            }
        }
    }
}
