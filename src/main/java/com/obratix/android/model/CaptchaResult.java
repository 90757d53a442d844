/*
 * Immutable: every field is final and set by the ten-argument constructor, which the Parcel
 * constructor reuses. code and message are carried through parcelling but have no getter. Some
 * getters differ from their fields: getToken returns image_token and getUserId returns gt_user_id.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The captcha the server asks for (reply of the captcha start call): its type and what the
 * captcha page needs to show it.
 */
public class CaptchaResult implements Parcelable {

    private final int code;
    private final String message;
    private final String captcha_type;
    private final String image_token;
    private final String url;
    private final String challenge;
    private final String gt_user_id;
    private final String gs;
    private final String gt;
    private final String ctoken;

    public CaptchaResult(int code, String message, String captcha_type, String image_token, String url,
                         String challenge, String gt_user_id, String gs, String gt, String ctoken) {
        this.code = code;
        this.message = message;
        this.captcha_type = captcha_type;
        this.image_token = image_token;
        this.url = url;
        this.challenge = challenge;
        this.gt_user_id = gt_user_id;
        this.gs = gs;
        this.gt = gt;
        this.ctoken = ctoken;
    }

    protected CaptchaResult(Parcel in) {
        // Java evaluates arguments left to right, so these reads match writeToParcel: one int,
        // then nine strings in field order. Reordering either side shifts every value after the
        // change.
        this(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getCaptchaType() {
        return captcha_type;
    }

    public String getToken() {
        return image_token;
    }

    public String getUrl() {
        return url;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getUserId() {
        return gt_user_id;
    }

    public String getGs() {
        return gs;
    }

    public String getGt() {
        return gt;
    }

    public String getCtoken() {
        return ctoken;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order is the contract with the Parcel constructor. A new field must be added at the
        // same position in both.
        out.writeInt(code);
        out.writeString(message);
        out.writeString(captcha_type);
        out.writeString(image_token);
        out.writeString(url);
        out.writeString(challenge);
        out.writeString(gt_user_id);
        out.writeString(gs);
        out.writeString(gt);
        out.writeString(ctoken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Looked up by name by the framework when a CaptchaResult is read back from a Parcel or
     * Intent.
     */
    public static final Creator<CaptchaResult> CREATOR = new Creator<CaptchaResult>() {
        @Override
        public CaptchaResult createFromParcel(Parcel in) {
            return new CaptchaResult(in);
        }

        @Override
        public CaptchaResult[] newArray(int size) {
            return new CaptchaResult[size];
        }
    };
}
