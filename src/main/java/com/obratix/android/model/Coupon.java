/*
 * Immutable, and its getters use other names than its fields: getCouponId returns couponNo,
 * getHint returns title, getDetail returns itemName and getDetailExtra returns itemDesc. status is
 * parcelled but has no getter.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A game coupon booked for the account (shown after login, then received with its id).
 */
public class Coupon implements Parcelable {

    private final String couponNo;
    private final String title;
    private final String itemName;
    private final String itemDesc;
    private final int status;
    private final String beginTime;
    private final String endTime;

    public Coupon(String couponNo, String title, String itemName, String itemDesc, int status,
                  String beginTime, String endTime) {
        this.couponNo = couponNo;
        this.title = title;
        this.itemName = itemName;
        this.itemDesc = itemDesc;
        this.status = status;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    protected Coupon(Parcel in) {
        // Reads follow writeToParcel: four strings, the int status, then the two time strings.
        // Left-to-right argument evaluation keeps them lined up.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(),
                in.readString(), in.readString());
    }

    public String getCouponId() {
        return couponNo;
    }

    public String getHint() {
        return title;
    }

    public String getDetail() {
        return itemName;
    }

    public String getDetailExtra() {
        return itemDesc;
    }

    public String getStartTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Any change to this order must be mirrored in the Parcel constructor.
        out.writeString(couponNo);
        out.writeString(title);
        out.writeString(itemName);
        out.writeString(itemDesc);
        out.writeInt(status);
        out.writeString(beginTime);
        out.writeString(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable so the framework can rebuild a Coupon.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };
}
