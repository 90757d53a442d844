/*
 * Base class of the SDK's screens. It reports each screen's first creation and its final finish to
 * ActivityBridge, keyed by the call id in its intent. It also offers helpers that fetch a captcha
 * image or a remote image in the background and set it on an ImageView on the UI thread.
 */
package com.obratix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.obratix.android.AccountApi;
import com.obratix.android.api.ObraTixExceptionCode;
import com.obratix.android.callbacklistener.SimpleTaskCallBackListener;
import com.obratix.android.helper.ActivityBridge;
import com.obratix.android.task.BaseTask;
import com.obratix.android.task.CaptchaImageTask;
import com.obratix.android.utils.BitmapUtils;
import com.obratix.android.utils.LogUtils;

/**
 * The SDK's screens: a context field, the panel animations, the captcha image and image loading
 * they share. A screen opened by ActivityBridge tells the bridge when it comes and when it ends
 * (so that a call whose screens all end without an answer is released).
 */
public class BaseActivity extends Activity {

    protected Context mContext;
    protected Animation anim_to_left, anim_from_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first creation counts. A screen rebuilt from saved state, as after a rotation,
        // is the same screen and must not raise the bridge's open count a second time.
        if (savedInstanceState == null) {
            ActivityBridge.screenStarted(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real finish counts. A destroy for rotation is followed by a re-creation that is
        // not counted either, so the count stays balanced.
        if (isFinishing()) {
            ActivityBridge.screenEnded(getIntent());
        }
    }

    /**
     * Fetches the captcha image of ctoken into img (a failure is shown as a toast).
     */
    protected void doGetCaptcha(final ImageView img, String ctoken) {
        Bundle bundle = new Bundle();
        bundle.putString("ctoken", ctoken);
        new CaptchaImageTask(this, new SimpleTaskCallBackListener(this) {
            @Override
            public void onSuccess(Bundle result) {
                Bitmap bitmap = result.getParcelable("bitmap");
                // A null bitmap leaves whatever image was shown before.
                if (bitmap != null) {
                    img.setImageBitmap(bitmap);
                }
            }
        }, bundle).startTask();
    }

    /**
     * Shows defaultDrawableId in v at once, then the image at url once it is fetched.
     */
    protected void loadImage(ImageView v, final String url, int defaultDrawableId) {
        v.setImageResource(defaultDrawableId);
        BaseTask.executeTask(new AsyncTask<ImageView, Void, Bitmap>() {
            private ImageView target;

            @Override
            protected Bitmap doInBackground(ImageView... params) {
                // The view arrives as the task's parameter and is kept in target, because
                // onPostExecute gets only the bitmap.
                target = params[0];
                try {
                    return AccountApi.getBitmap(BaseActivity.this, url);
                } catch (ObraTixExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    // A failed fetch returns null, which leaves the default drawable in place.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // onPostExecute runs on the UI thread, so the view may be touched here.
                if (bitmap != null) {
                    BitmapUtils.setBitmapWhenLaidOut(target, bitmap);
                }
            }
        }, v);
    }
}
