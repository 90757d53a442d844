/*
 * Serializable, so it can travel as an Intent extra. The two-argument constructor sets only
 * captcha_type and ctoken and leaves the other six fields null; the eight-argument one sets them
 * all. Only captcha_type has a setter.
 */
package com.obratix.android.model;

import java.io.Serializable;

/**
 * A solved captcha, sent along with the request it guards (extra "capthc_model").
 */
public class CaptchModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String captcha_type;
    private String image_token;
    private String captcha_code;
    private String challenge;
    private String validate;
    private String seccode;
    private String gt_user_id;
    private String ctoken;

    public CaptchModel(String captcha_type, String ctoken) {
        this.captcha_type = captcha_type;
        this.ctoken = ctoken;
    }

    /**
     * All eight arguments are Strings, so swapping two still compiles; keep the order as listed.
     */
    public CaptchModel(String captcha_type, String image_token, String captcha_code, String challenge,
                       String validate, String seccode, String gt_user_id, String ctoken) {
        this.captcha_type = captcha_type;
        this.image_token = image_token;
        this.captcha_code = captcha_code;
        this.challenge = challenge;
        this.validate = validate;
        this.seccode = seccode;
        this.gt_user_id = gt_user_id;
        this.ctoken = ctoken;
    }

    public String getCaptcha_type() {
        return captcha_type;
    }

    public void setCaptcha_type(String captcha_type) {
        this.captcha_type = captcha_type;
    }

    public String getImage_token() {
        return image_token;
    }

    public String getCaptcha_code() {
        return captcha_code;
    }

    public String getChallenge() {
        return challenge;
    }

    public String getValidate() {
        return validate;
    }

    public String getSeccode() {
        return seccode;
    }

    public String getGt_user_id() {
        return gt_user_id;
    }

    public String getCtoken() {
        return ctoken;
    }
}
