/*
 * Mutable, with public fields. The Parcel constructor reads publicKey, then hash, then timestamp
 * as an int, the same order writeToParcel writes them, so both must change together.
 */
package com.obratix.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The server's RSA key for password encryption, with the hash prefixed to the password and the
 * key's timestamp.
 */
public class RsaAuthInfo implements Parcelable {

    public String publicKey;
    public String hash;
    /**
     * An int, moved with readInt and writeInt. Widening it to a long means changing both parcel
     * methods.
     */
    public int timestamp;

    public RsaAuthInfo() {
    }

    protected RsaAuthInfo(Parcel in) {
        publicKey = in.readString();
        hash = in.readString();
        timestamp = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(publicKey);
        out.writeString(hash);
        out.writeInt(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RsaAuthInfo> CREATOR = new Creator<RsaAuthInfo>() {
        @Override
        public RsaAuthInfo createFromParcel(Parcel in) {
            return new RsaAuthInfo(in);
        }

        @Override
        public RsaAuthInfo[] newArray(int size) {
            return new RsaAuthInfo[size];
        }
    };
}
