/*
 * Shows the license agreement text from the license.txt asset, with placeholders filled in from
 * SdkConfig, and asks the user to agree or disagree. Each choice is saved through LicenseRecord
 * under the uid passed in. setAgreeResult then combines the launch mode from the IN_TYPE extra
 * with the choice to pick one of eight result codes, and finishes. The back key is ignored, so the
 * agree, disagree and close buttons are the only ways out.
 */
package com.obratix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.api.SdkConfig;
import com.obratix.android.model.LicenseRecord;
import com.obratix.android.utils.LogUtils;
import com.obratix.android.utils.ResourceIds.IdRes;
import com.obratix.android.utils.ResourceIds.LayoutIds;

import java.io.IOException;
import java.io.InputStream;

/**
 * 用户协议界面
 */
public class LicenseAgreementActivity extends BaseActivity {

    /**
     * Launch mode taken from the IN_TYPE extra; it selects which pair of result codes is returned.
     */
    private String inType;
    private String uid;
    private LicenseRecord licenseRecord;


    public static final String UID = "UID";
    public static final String IN_TYPE = "IN_TYPE";
    public static final String IN_TYPE_USER_LOGIN = "IN_TYPE_USER_LOGIN";
    public static final String IN_TYPE_TOUR_LOGIN = "IN_TYPE_TOUR_LOGIN";
    public static final String IN_TYPE_TOUR_AUTO_LOGIN = "IN_TYPE_TOUR_AUTO_LOGIN";
    public static final String IN_TYPE_USER_AUTO_LOGIN = "IN_TYPE_USER_AUTO_LOGIN";
    /**
     * Result codes come in agree/disagree pairs, one pair per launch mode: 1001/1002 for user
     * login, 1003/1004 for tourist auto login, 1005/1006 for tourist login, and 1007/1008 for user
     * auto login.
     */
    public static final int USER_LOGIN_RESULT_AGREE = 1001;
    public static final int USER_LOGIN_RESULT_DISAGREE = 1002;
    public static final int TOUR_AUTO_LOGIN_RESULT_AGREE = 1003;
    public static final int TOUR_AUTO_LOGIN_RESULT_DISAGREE = 1004;
    public static final int TOUR_LOGIN_RESULT_AGREE = 1005;
    public static final int TOUR_LOGIN_RESULT_DISAGREE = 1006;
    public static final int USER_AUTO_LOGIN_RESULT_AGREE = 1007;
    public static final int USER_AUTO_LOGIN_RESULT_DISAGREE = 1008;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == ObraTix.getInstance()) {
            finish();
            return;
        }
        setContentView(LayoutIds.activityLicenseAgreement);
        Intent i = getIntent();
        Bundle bundle = i.getExtras();
        if (bundle != null) {
            inType = bundle.getString(IN_TYPE);
            uid = bundle.getString(UID);
        }
        licenseRecord = new LicenseRecord(this);
        // 读取用户协议内容，并替换其中的游戏名与厂商名
        TextView textView = (TextView) findViewById(IdRes.licenseText);
        String licenseContent = readAssetText(this,"license.txt");
        // String.replace swaps every occurrence, so "GameName" and "CPName" may appear any number
        // of times in the asset.
        textView.setText(licenseContent.replace("GameName",SdkConfig.getInstance().gameName).replace("CPName",SdkConfig.getInstance().cpName));
        Button agreeBtn = (Button) findViewById(IdRes.agreeButton);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                licenseRecord.saveRecord(uid, true);
                setAgreeResult(true);
            }
        });
        Button disagreeBtn = (Button) findViewById(IdRes.disagreeButton);
        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                licenseRecord.saveRecord(uid, false);
                setAgreeResult(false);
            }
        });

        // 授权协议关闭按钮
        ImageView closeView = (ImageView) findViewById(IdRes.closeButton);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing counts as disagreeing: the refusal is saved and the disagree code is
                // returned.
                licenseRecord.saveRecord(uid, false);
                setAgreeResult(false);
            }
        });
    }

    private void setAgreeResult(boolean agree){
        // Stays -1 when inType matches none of the four modes; for example, IN_TYPE_TOUR_LOGIN
        // with agree false gives 1006.
        int result = -1;
        switch (inType){
            case IN_TYPE_USER_LOGIN:
                if (agree) {
                    result = USER_LOGIN_RESULT_AGREE;
                } else {
                    result = USER_LOGIN_RESULT_DISAGREE;
                }
                break;
            case IN_TYPE_TOUR_AUTO_LOGIN:
                if (agree) {
                    result = TOUR_AUTO_LOGIN_RESULT_AGREE;
                } else {
                    result = TOUR_AUTO_LOGIN_RESULT_DISAGREE;
                }
                break;
            case IN_TYPE_TOUR_LOGIN:
                if (agree) {
                    result = TOUR_LOGIN_RESULT_AGREE;
                } else {
                    result = TOUR_LOGIN_RESULT_DISAGREE;
                }
                break;
            case IN_TYPE_USER_AUTO_LOGIN:
                if (agree) {
                    result = USER_AUTO_LOGIN_RESULT_AGREE;
                } else {
                    result = USER_AUTO_LOGIN_RESULT_DISAGREE;
                }
                break;
        }
        setResult(result);
        finish();
    }
    /**
     * Left empty so the back key cannot dismiss the screen without a recorded choice.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }
    /**
     * 读取asset目录下文件。
     * @return content
     */
    private String readAssetText(Context context, String fileName) {
        try {

            InputStream is;
            // When the AssetManager cannot open the file, the lookup falls back to the class
            // loader, searching under "assets/" on the classpath.
            try{
                is = context.getAssets().open(fileName);
            }catch(IOException e) {
                is = context.getClass().getClassLoader().getResourceAsStream("assets/" + fileName);
            }
            // The buffer is sized from available(), filled by a single read call, and then decoded
            // as UTF-8.
            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            String text = new String(buffer, "utf-8");

            return text;
        } catch (Exception e) {
            // Any failure ends here, including a null stream from the fallback lookup, and the
            // caller then gets a fixed error message instead of the license text.
            LogUtils.printExceptionStackTrace(e);
        }
        return "读取错误，请检查文件名";
    }
}
