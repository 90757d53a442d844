/*
 * Shows a modal screen that steps through a queue of AntiModel messages one at a time, in one of
 * two layouts chosen by the "sdkType" extra. onCreate binds the views, loadModels fills
 * pendingModels from the serialized "antiModle" extra, and initByType shows the first entry. Each
 * submit tap shows the next entry with a slide-out and slide-in animation. An entry whose action
 * is "2" replaces the whole queue, and tapping submit while it is showing calls exitApp, which
 * clears stored keys and then either runs the DcManager callback or ends the process. Back presses
 * and outside touches are ignored, and onDestroy stores action "2" entries unless exitApp ran
 * first.
 */
package com.obratix.android.dc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.android.data.sdk.domain.model.AntiModel;
import com.android.data.sdk.net.ThreadPool;
import com.obratix.android.buvid.BuvidStorage;
import com.obratix.android.dc.DcManager;
import com.obratix.android.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BSGameAntiIndulegnceActivity extends Activity {

    /**
     * Holds the activity itself. It is set in onCreate before bindViews because every resource
     * lookup by name goes through it.
     */
    Context appContext;
    private View themeOneView;
    private TextView themeOneTitle;
    private Button themeOneSubmit;
    private View themeTwoView;
    private TextView themeTwoTitle;
    private Button themeTwoSubmit;
    private TextView themeOneFirstText;
    private TextView themeOneSecondText;
    private TextView themeTwoFirstText;
    private TextView themeTwoSecondText;
    /**
     * onNewIntent replaces this, and formatHighlight and the onDestroy task read it later, so they
     * see the most recent intent's extras.
     */
    Bundle extras;
    /**
     * Queue of entries not yet shown. setLogic takes and removes the first one, and loadModels
     * appends to it or replaces it.
     */
    private List<AntiModel> pendingModels = Collections.synchronizedList(new ArrayList<AntiModel>());
    /**
     * 1 and 3 are the only sdkType values initByType accepts. setLogic shows theme two for 1 and
     * theme one for any other value.
     */
    private final int logicTypeOne = 1;
    private final int logicTypeThree = 3;
    // 当前正在展示的模型数据
    AntiModel currentModel;
    /**
     * Only exitApp clears this, which stops onDestroy from writing the action "2" keys back into
     * storage.
     */
    private boolean reportOnDestroy = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setFinishOnTouchOutside exists only from API 11. Passing false keeps a dialog-styled
        // window open when the user touches outside it.
        if (Build.VERSION.SDK_INT >= 11) {
            this.setFinishOnTouchOutside(false);
        }
        // Layout and view ids are looked up by name at runtime through ResourceUtils instead of
        // through generated R constants.
        this.setContentView(ResourceUtils.getLayoutId(this, "obratix_activity_dc_antindulgence"));
        appContext = this;
        extras = getIntent().getExtras();
        bindViews();
        // If loading the models or showing the first entry throws, the screen closes instead of
        // showing a half-filled dialog.
        try {
            loadModels();
            initByType();
        } catch (Throwable e) {
            this.finish();
        }
    }

    private void bindViews() {
        themeOneView = this.findViewById(ResourceUtils.getResourceId(appContext, "obratix_dc_themeone"));
        themeTwoView = this.findViewById(ResourceUtils.getResourceId(appContext, "obratix_dc_themetwo"));
        themeOneTitle = (TextView) this.findViewById(ResourceUtils.getResourceId(appContext, "obratix_dc_themeone_title_content"));
        themeTwoTitle = (TextView) this.findViewById(ResourceUtils.getResourceId(appContext, "obratix_dc_themetwo_title_content"));
        themeOneSubmit = (Button) this.findViewById(ResourceUtils.getResourceId(appContext, "bagamesdk_dc_themeone_anti_submit"));
        themeTwoSubmit = (Button) this.findViewById(ResourceUtils.getResourceId(appContext, "bagamesdk_dc_themetwo_anti_submit"));
        themeOneFirstText = (TextView) this.findViewById(ResourceUtils.getResourceId(appContext, "obratix_dc_themeone_anti_firsttext"));
        themeOneSecondText = (TextView) this.findViewById(ResourceUtils.getResourceId(appContext, "obratix_dc_themeone_anti_secondtext"));
        themeTwoFirstText = (TextView) this.findViewById(ResourceUtils.getResourceId(appContext, "obratix_dc_themetwo_anti_firsttext"));
        themeTwoSecondText = (TextView) this.findViewById(ResourceUtils.getResourceId(appContext, "obratix_dc_themetwo_anti_secondtext"));
        themeOneTitle.setText(getResources().getString(ResourceUtils.getStringId(appContext, "obratix_dc_anti_title")));
        themeTwoTitle.setText(getResources().getString(ResourceUtils.getStringId(appContext, "obratix_dc_anti_title")));
        themeOneSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an action "2" entry is current, this button exits instead of advancing.
                if (null != currentModel && TextUtils.equals(currentModel.action, "2")) {
                    exitApp();
                } else {
                    // finish() is only requested here and setLogic still runs. With an empty
                    // queue, setLogic's loop does nothing, so the last entry stays on screen until
                    // the activity closes.
                    if (null == pendingModels || pendingModels.size() == 0)
                        finish();
                    // Passing logicTypeThree makes setLogic show the next entry in theme one
                    // again.
                    setLogic(logicTypeThree);
                }
            }
        });
        themeTwoSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != currentModel && TextUtils.equals(currentModel.action, "2")) {
                    exitApp();
                } else {
                    if (null == pendingModels || pendingModels.size() == 0)
                        finish();
                    // Passing logicTypeOne keeps the next entry in theme two.
                    setLogic(logicTypeOne);
                }
            }
        });
    }

    private void exitApp() {
        // This is cleared before anything else so that the finish() calls below do not lead
        // onDestroy to store the keys that are removed next.
        reportOnDestroy = false;
        try {
            BuvidStorage.removeValue(BSGameAntiIndulegnceActivity.this, "u3dTag");
            BuvidStorage.removeValue(BSGameAntiIndulegnceActivity.this, "dc_action");
            BuvidStorage.removeValue(BSGameAntiIndulegnceActivity.this, "dc_view");
            BuvidStorage.removeValue(BSGameAntiIndulegnceActivity.this, "dc_type");
        } catch (Throwable e) {

        }
        // With a callback set, "onExit" is stored as "1" and the callback's onComplete runs before
        // finish. Without one, System.exit(0) ends the whole process after finish.
        if (null != DcManager.getInstance() && null != DcManager.getInstance().callback) {
            try {
                BuvidStorage.saveValue(BSGameAntiIndulegnceActivity.this, "onExit", "1");
            } catch (Throwable e) {

            }
            DcManager.getInstance().callback.onComplete();
            finish();
        } else {
            finish();
            System.exit(0);
        }
    }

    private void initByType() {
        // getInt returns 0 when "sdkType" is missing, so a missing or unknown type closes the
        // screen.
        if (extras.getInt("sdkType") == logicTypeOne) {
            setLogic(logicTypeOne);
        } else if (extras.getInt("sdkType") == logicTypeThree) {
            setLogic(logicTypeThree);
        } else {
            finish();
        }
    }

    private void showThemeOne(final AntiModel model) {
        // If the panel is hidden, its text is filled in and it slides in. If it is already
        // showing, the old content slides out first, and the text is swapped only in
        // onAnimationEnd so the old text stays visible while it leaves.
        if (themeOneView.getVisibility() == View.GONE) {
            // 设置显示内容，并展示
            try {
                themeOneFirstText.setText(Html.fromHtml(formatHighlight(model.view)));
            } catch (Throwable e) {
                this.finish();
            }
            // setAnimation followed by VISIBLE starts the fly-in on the next draw, not right away.
            themeOneView.setAnimation(moveToViewLocation());
            themeOneView.setVisibility(View.VISIBLE);
        } else {
            AnimationSet animation = moveToViewLeft();
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel is hidden before the text changes, so the new content appears only
                    // through the fly-in animation.
                    themeOneView.setVisibility(View.GONE);
                    // 设置显示内容，并展示
                    try {
                        themeOneFirstText.setText(Html.fromHtml(formatHighlight(model.view)));
                    } catch (Throwable e) {
                        BSGameAntiIndulegnceActivity.this.finish();
                    }
                    if (themeOneView.getVisibility() == View.GONE) {
                        themeOneView.setAnimation(moveToViewLocation());
                        themeOneView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            themeOneView.startAnimation(animation);
        }

    }

    private void showThemeTwo(final AntiModel model) {
        // Same sequence as showThemeOne, applied to the theme-two panel and its first text view.
        if (themeTwoView.getVisibility() == View.GONE) {
            // 设置显示内容，并展示
            try {
                themeTwoFirstText.setText(Html.fromHtml(formatHighlight(model.view)));
            } catch (Throwable e) {
                BSGameAntiIndulegnceActivity.this.finish();
            }
            themeTwoView.setAnimation(moveToViewLocation());
            themeTwoView.setVisibility(View.VISIBLE);
        } else {
            AnimationSet animation = moveToViewLeft();
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    themeTwoView.setVisibility(View.GONE);
                    try {
                        // 设置显示内容，并展示
                        themeTwoFirstText.setText(Html.fromHtml(formatHighlight(model.view)));
                    } catch (Throwable e) {
                        BSGameAntiIndulegnceActivity.this.finish();
                    }
                    if (themeTwoView.getVisibility() == View.GONE) {
                        themeTwoView.setAnimation(moveToViewLocation());
                        themeTwoView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            themeTwoView.startAnimation(animation);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch-down events outside the window are consumed here so they never reach the default
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutside(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }


    private boolean isTouchOutside(Activity act, MotionEvent event) {
        // Event coordinates are relative to the window. For example, with a slop of 16 and a width
        // of 600, x = -20 or x = 620 counts as outside, and x = 610 does not.
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(act).getScaledWindowTouchSlop();
        View decorView = act.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }


    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later intents replace the extras. loadModels then appends their entries without showing
        // them unless one has action "2", in which case that entry is shown at once.
        extras = intent.getExtras();
        loadModels();
    }

    @SuppressWarnings("unchecked")
    private void loadModels() {
        try {
            AntiModel model = (AntiModel) extras.getSerializable("antiModle");
            if (null == model) {
                return;
            }
            for (AntiModel antiModel : model.mAntiModelList) {
                if (TextUtils.equals(antiModel.action, "2")) {
                    pendingModels.clear();
                    pendingModels.add(antiModel);
                    setLogic(extras.getInt("sdkType"));
                    return;
                }
            }
            pendingModels.addAll(model.mAntiModelList);
        } catch (Throwable e) {
            BSGameAntiIndulegnceActivity.this.finish();
        }
    }

    /**
     * Takes the first queued entry, makes it currentModel, shows it, and removes it. The break
     * right after the remove ends the iteration before the iterator is used again. An empty queue
     * leaves both currentModel and the screen unchanged.
     */
    private void setLogic(int sdkType) {
        try {
            if (sdkType == logicTypeOne) {
                for (AntiModel model : pendingModels) {
                    currentModel = model;
                    showThemeTwo(model);
                    pendingModels.remove(model);
                    break;
                }
            } else {
                for (final AntiModel model : pendingModels) {
                    currentModel = model;
                    showThemeOne(model);
                    pendingModels.remove(model);
                    break;
                }
            }
        } catch (Throwable e) {
            BSGameAntiIndulegnceActivity.this.finish();
        }
    }

    public static AnimationSet moveToViewLeft() {
        // AnimationSet(true) gives both child animations one shared interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        //向左飞出
        TranslateAnimation translateAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        translateAnim.setDuration(200);
        AlphaAnimation alphaAnim = new AlphaAnimation(0.5f, 0.0f);
        alphaAnim.setDuration(200);
        animationSet.addAnimation(translateAnim);
        animationSet.addAnimation(alphaAnim);
        return animationSet;
    }

    public static AnimationSet moveToViewLocation() {
        AnimationSet animationSet = new AnimationSet(true);
        //飞入过程
        TranslateAnimation translateAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        translateAnim.setDuration(200);

        AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
        alphaAnim.setDuration(200);
        animationSet.addAnimation(translateAnim);
        animationSet.addAnimation(alphaAnim);
        return animationSet;
    }

    // 将 # 包围的片段用高亮颜色的 font 标签包裹
    private String formatHighlight(String rawDisplay) {
        // Null or empty input gives an empty string, so the callers never pass null to
        // Html.fromHtml.
        if (TextUtils.isEmpty(rawDisplay)) {
            return "";
        }
        StringBuffer sb = new StringBuffer();

        String openFont = "";
        String closeFont = "</font>";
        // The highlight colour depends on "sdkType": type 1 gets one colour and every other type
        // gets the other.
        if (extras.getInt("sdkType") == 1)
            openFont = "<font color='#23aee5'>";
        else
            openFont = "<font color='#CE7590'>";

        if (rawDisplay.contains("#")) {
            // After splitting on '#', odd-indexed pieces are the ones between markers. For
            // example, "a#b#c" gives ["a","b","c"] and only "b" is wrapped. split drops trailing
            // empty strings, so "a#b#" gives ["a","b"], and an unpaired "a#b" also highlights "b".
            String[] display = rawDisplay.split("#");
            for (int i = 0; i < display.length; i++) {
                if (i % 2 != 0) {
                    sb.append(openFont).append(display[i]).append(closeFont);
                } else {
                    sb.append(display[i]);
                }
            }
        } else {
            sb.append(rawDisplay);
        }
        String html = sb.toString();
        return html;
    }

    /**
     * This runs unless exitApp cleared reportOnDestroy. For each action "2" child model it writes
     * the tag, type, action and view to preferences on the ThreadPool, off the main
     * thread. These are the same keys that exitApp removes.
     */
    @Override
    protected void onDestroy() {
        if (reportOnDestroy) {
            // The task runs on the ThreadPool after this method returns and reads the extras field
            // at that time.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        AntiModel model = (AntiModel) extras.getSerializable("antiModle");
                        if (null == model) {
                            return;
                        }
                        for (AntiModel antiModel : model.mAntiModelList) {
                            if (TextUtils.equals(antiModel.action, "2")) {
                                // If several children have action "2", each pass overwrites the
                                // same four keys, so the last such entry is what remains stored.
                                BuvidStorage.saveValue(appContext, "u3dTag", "isUserKill");
                                BuvidStorage.saveValue(appContext, "dc_type", extras.getInt("sdkType"));
                                BuvidStorage.saveValue(appContext, "dc_action", antiModel.action);
                                BuvidStorage.saveValue(appContext, "dc_view", antiModel.view);
                            }
                        }
                    } catch (Throwable e) {
                        BSGameAntiIndulegnceActivity.this.finish();
                    }
                }
            });
        }
        // super.onDestroy runs after the write is only queued, so it does not wait for the storage
        // work to finish.
        super.onDestroy();
    }
}
