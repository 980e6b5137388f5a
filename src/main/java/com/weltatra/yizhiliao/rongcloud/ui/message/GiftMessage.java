/*
 * Defines a custom RongCloud gift message that can be carried in two formats. One is a JSON byte
 * form: encode writes it, and the byte[] constructor reads it back. The other is the Android
 * Parcel form, made by writeToParcel and read back through CREATOR and the Parcel constructor.
 * Both formats carry the gift id, recipient id, quantity, content, send time, name, image URL and
 * the attached user info. RongMessageHub reads content, imageUrl, giftId and sendTime from
 * received instances.
 */
package com.weltatra.yizhiliao.rongcloud.ui.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag string identifies this content type on the wire; the SDK matches a received message to
 * this class through it.
 */
@MessageTag(value = "RC:GiftMsg", flag = 16)
public class GiftMessage extends MessageContent {

    private int giftId;
    private int touid;
    private int quantity;
    private String content;

    public String getContent() {
        return content;
    }

    public int getGiftId() {
        return giftId;
    }

    public String getSendTime() {
        return sendTime;
    }


    private String sendTime;
    private String giftName;
    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public GiftMessage() {

    }

    /**
     * The SDK rebuilds a received message through this constructor, from the bytes encode writes.
     */
    public GiftMessage(byte[] data) {
        try {
            // If the bytes are not valid JSON, the exception is only printed and the message keeps
            // its default values: null strings and zero ints.
            JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            // optString with a null default keeps absent keys as null rather than an empty string.
            content = jsonObj.optString("content", null);
            // optInt yields 0 for a missing or non-numeric value, so a zero gift id or quantity
            // can mean the key was absent.
            quantity = jsonObj.optInt("quantity");
            touid = jsonObj.optInt("touid");
            giftId = jsonObj.optInt("giftId");
            sendTime = jsonObj.optString("sendTime", null);
            giftName = jsonObj.optString("giftName", null);
            imageUrl = jsonObj.optString("imageUrl", null);
            // User info is optional and is restored only when a "user" object is present.
            if (jsonObj.has("user"))
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // org.json drops a key whose value is put as null, so unset strings are left out of
            // the JSON and decode back to null.
            jsonObj.put("content", content);
            jsonObj.put("quantity", quantity);
            jsonObj.put("touid", touid);
            jsonObj.put("giftId", giftId);
            jsonObj.put("sendTime", sendTime);
            jsonObj.put("giftName", giftName);
            jsonObj.put("imageUrl", imageUrl);
            if (this.getJSONUserInfo() != null)
                jsonObj.putOpt("user", this.getJSONUserInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // null is returned only if UTF-8 encoding fails; a JSON error above still yields the
            // bytes built so far.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly, or the
        // fields will be read into the wrong members.
        dest.writeString(content);
        dest.writeInt(quantity);
        dest.writeInt(touid);
        dest.writeInt(giftId);
        dest.writeString(sendTime);
        dest.writeString(giftName);
        dest.writeString(imageUrl);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public static final Parcelable.Creator<GiftMessage> CREATOR = new Parcelable.Creator<GiftMessage>() {
        @Override
        public GiftMessage createFromParcel(Parcel source) {
            // Android calls this to rebuild a message that was written with writeToParcel.
            return new GiftMessage(source);
        }

        @Override
        public GiftMessage[] newArray(int size) {
            return new GiftMessage[size];
        }
    };

    protected GiftMessage(Parcel in) {
        this.content = in.readString();
        this.quantity = in.readInt();
        this.touid = in.readInt();
        this.giftId = in.readInt();
        this.sendTime = in.readString();
        this.giftName = in.readString();
        this.imageUrl = in.readString();
        // The user info is read last because writeToParcel writes it last.
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public String toString() {
        // User info is left out of this text form.
        return "GiftMessage{" +
                "content='" + content + '\'' +
                ", quantity=" + quantity +
                ", giftId=" + giftId +
                ", touid=" + touid +
                ", sendTime='" + sendTime + '\'' +
                ", giftName='" + giftName + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
