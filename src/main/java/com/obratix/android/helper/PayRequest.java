/*
 * A plain record with public fields, filled by the sender and read back by the receiver of the
 * extra. Parcel stores no field names, so writeToParcel and the Parcel constructor must handle the
 * fields in exactly the same order with the same widths. A new field has to go in at the same
 * position in both.
 */
package com.obratix.android.helper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One payment as the game asked for it (ObraTix.pay / payV2), handed from the pre-payment gate to
 * the payment screen (and to the tourist screen's pay gates) as the extra "request".
 */
public class PayRequest implements Parcelable {

    /**
     * uid is read and written as a long and the two money fields as ints. A width change must be
     * made in both parcel methods, or every later field is misread.
     */
    public long uid;
    public int money;
    public int game_money;
    public String version;
    public String username;
    public String role;
    public String item_name;
    public String item_desc;
    public String order_sign;
    public String notify_url;
    public String product_id;
    public String out_trade_no;
    public String extension_info;

    public PayRequest() {
    }

    protected PayRequest(Parcel in) {
        uid = in.readLong();
        money = in.readInt();
        game_money = in.readInt();
        version = in.readString();
        username = in.readString();
        role = in.readString();
        item_name = in.readString();
        item_desc = in.readString();
        order_sign = in.readString();
        notify_url = in.readString();
        product_id = in.readString();
        out_trade_no = in.readString();
        extension_info = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(uid);
        out.writeInt(money);
        out.writeInt(game_money);
        out.writeString(version);
        out.writeString(username);
        out.writeString(role);
        out.writeString(item_name);
        out.writeString(item_desc);
        out.writeString(order_sign);
        out.writeString(notify_url);
        out.writeString(product_id);
        out.writeString(out_trade_no);
        out.writeString(extension_info);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The static field the Android framework looks up by name to rebuild a PayRequest from a
     * Parcel.
     */
    public static final Creator<PayRequest> CREATOR = new Creator<PayRequest>() {
        @Override
        public PayRequest createFromParcel(Parcel in) {
            return new PayRequest(in);
        }

        @Override
        public PayRequest[] newArray(int size) {
            return new PayRequest[size];
        }
    };
}
