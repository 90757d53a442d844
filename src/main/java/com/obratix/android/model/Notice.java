/*
 * Immutable, and its getters do not match their fields: getType returns has_notice, getCanClose
 * returns open_login and getContentType returns type. code, message, title and both times are
 * parcelled but have no getter.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The login notice (reply of the notice call): has_notice 1 shows it, type 1 as text (content),
 * type 2 as an image; open_login 1 lets the player close it and go on to login.
 */
public class Notice implements Parcelable {

    private final int code;
    private final String message;
    private final int open_login;
    private final int has_notice;
    private final String title;
    private final int type;
    private final String image_url;
    private final String content;
    private final long start_time;
    private final long end_time;

    public Notice(int code, String message, int open_login, int has_notice, String title, int type,
                  String image_url, String content, long start_time, long end_time) {
        this.code = code;
        this.message = message;
        this.open_login = open_login;
        this.has_notice = has_notice;
        this.title = title;
        this.type = type;
        this.image_url = image_url;
        this.content = content;
        this.start_time = start_time;
        this.end_time = end_time;
    }

    protected Notice(Parcel in) {
        // Reads in writeToParcel's order: int, string, int, int, string, int, two strings, two
        // longs. The times are longs, so reading either with readInt would misalign it and every
        // read after it.
        this(in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readString(), in.readInt(),
                in.readString(), in.readString(), in.readLong(), in.readLong());
    }

    public int getType() {
        // Returns has_notice, not type; the text-or-image choice comes from getContentType.
        return has_notice;
    }

    public int getCanClose() {
        return open_login;
    }

    public int getContentType() {
        return type;
    }

    public String getText() {
        return content;
    }

    public String getImageUrl() {
        return image_url;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order is the contract with the Parcel constructor.
        out.writeInt(code);
        out.writeString(message);
        out.writeInt(open_login);
        out.writeInt(has_notice);
        out.writeString(title);
        out.writeInt(type);
        out.writeString(image_url);
        out.writeString(content);
        out.writeLong(start_time);
        out.writeLong(end_time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework's hook for rebuilding a Notice from a Parcel.
     */
    public static final Creator<Notice> CREATOR = new Creator<Notice>() {
        @Override
        public Notice createFromParcel(Parcel in) {
            return new Notice(in);
        }

        @Override
        public Notice[] newArray(int size) {
            return new Notice[size];
        }
    };
}
