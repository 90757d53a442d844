/*
 * Shows an agreement prompt whose two buttons each clear the stored "agreement_message" value,
 * close the screen and send a "cb_web" callback with bundle_value "1" for agree or "0" for
 * disagree. Back presses are ignored, so only the buttons close it. If the activity is destroyed
 * without finish having run, onDestroy stores "1" under "agreement_message" instead. The prompt's
 * container is sized 480x320 dp in landscape and 320x480 dp in portrait, both at start and on
 * configuration changes.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obratix.android.ObraTix;
import com.obratix.android.SdkCore;
import com.obratix.android.buvid.BuvidStorage;
import com.obratix.android.utils.ResourceUtils;

public class WikiGameTipActivity extends BaseActivity {

    private LinearLayout container;
    private TextView gameTipText;
    private TextView agreeText;
    private TextView disagreeText;
    /**
     * Stays true until finish runs; onDestroy reads it to decide whether to write the stored
     * value.
     */
    private boolean shouldSave = true;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObraTix sdk = ObraTix.getInstance();
        if (null == sdk) {
            finish();
            return;
        }
        context = this;
        setContentView(ResourceUtils
                .getLayoutId(this, "obratix_activity_wiki_game_tip"));
        bindViews();
        setClickListeners();
    }

    /**
     * Starts the prompt from the given activity with no extras.
     */
    public static void goToWikiGameTipActivity(Activity context) {
        Intent intent = new Intent(context, WikiGameTipActivity.class);
        context.startActivity(intent);
    }

    /**
     * Android calls this only when the activity handles the configuration change itself instead of
     * being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayout();
    }

    /**
     * dp values become pixels via display density: at density 2.0, 480 dp is 960 px and 320 dp is
     * 640 px. An undefined orientation leaves the size unchanged, and any error such as a null
     * container or other layout params type is swallowed.
     */
    private void adjustLayout() {
        try {
            int orientation = getResources().getConfiguration().orientation;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container
                    .getLayoutParams();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.width = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 480, getResources()
                                .getDisplayMetrics());
                params.height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 320, getResources()
                                .getDisplayMetrics());
                container.setLayoutParams(params);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.height = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 480, getResources()
                                .getDisplayMetrics());
                params.width = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 320, getResources()
                                .getDisplayMetrics());
                container.setLayoutParams(params);
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Views are found by resource name at runtime, so context must already be set, as onCreate
     * does first.
     */
    private void bindViews() {
        container = (LinearLayout) findViewById(ResourceUtils.getResourceId(
                context, "ll_obratix_wiki_game"));
        gameTipText = (TextView) findViewById(ResourceUtils.getResourceId(
                context, "tv_obratix_wiki_game"));
        agreeText = (TextView) findViewById(ResourceUtils.getResourceId(
                context, "tv_obratix_agreement"));
        disagreeText = (TextView) findViewById(ResourceUtils.getResourceId(
                context, "tv_obratix_no_agreement"));
    }

    private void setClickListeners() {
        agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // Errors while removing are ignored so the screen still closes and the
                    // callback is still sent.
                    BuvidStorage.removeValue(WikiGameTipActivity.this,
                            "agreement_message");
                } catch (Throwable e) {

                }
                // Calling finish first clears shouldSave, so onDestroy will not write the value
                // back after it was removed.
                finish();
                Bundle bundle = new Bundle();
                bundle.putString("bundle_value", "1");
                SdkCore.getInstance().getCallbackHandler().sendCallback("cb_web", bundle);
            }
        });
        disagreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    BuvidStorage.removeValue(WikiGameTipActivity.this,
                            "agreement_message");
                } catch (Throwable e) {

                }
                finish();
                Bundle bundle = new Bundle();
                // Same steps as the agree button except the callback carries "0".
                bundle.putString("bundle_value", "0");
                SdkCore.getInstance().getCallbackHandler().sendCallback("cb_web", bundle);
            }
        });
        // Sizes the container for the starting orientation, since onConfigurationChanged fires
        // only on later changes.
        refreshLayout();
    }

    private void refreshLayout() {
        adjustLayout();
    }

    /**
     * Empty body swallows back presses so the user must pick agree or disagree.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {
        super.finish();
        // onDestroy runs later, so it sees false for any close that went through finish.
        shouldSave = false;
    }

    @Override
    protected void onDestroy() {
        if (shouldSave) {
            BuvidStorage.saveValue((Context) this, "agreement_message", (Object) "1");
        }
        super.onDestroy();
    }
}
