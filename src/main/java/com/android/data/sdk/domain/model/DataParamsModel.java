/*
 * Plain bean of four strings that the host fills in. Main copies its fields by reflection into a
 * DataUpModel, so renaming a field changes both the copy and the parameter name sent.
 */
package com.android.data.sdk.domain.model;

/**
 * What the host hands the data SDK at init: the player and the game. Field names are the request parameter
 * names (CommonTools.params2BodyMap).
 */
public class DataParamsModel {
    /**
     * A field left null is not sent at all, because params2BodyMap skips null values.
     */
    private String uid;
    private String server_id;
    private String app_id;
    private String merchant_id;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }
}
