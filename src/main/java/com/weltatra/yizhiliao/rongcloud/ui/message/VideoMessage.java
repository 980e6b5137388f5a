/*
 * Defines a custom RongCloud video message whose content, cover image, send time, link, lock flag,
 * video id and locked diamond amount travel in two formats. The JSON byte form is written by
 * encode and read by the byte[] constructor. The Parcel form is written by writeToParcel and read
 * through CREATOR and the Parcel constructor. The Parcel form also carries the attached user info,
 * but the JSON form carries none. RongMessageHub passes received instances to MessageFactory and
 * keys them by sendTime.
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
 * The tag string is what the SDK uses to match received video messages to this class.
 */
@MessageTag(value = "RC:VideoMsg", flag = 16)
public class VideoMessage extends MessageContent {

    private String content;
    private int locked;
    private int lockedDiamonds;
    private int videoId;
    private String coverImage;
    private String sendTime;
    private String link;
    public String getSendTime() {
        return sendTime;
    }
    public String getLink() {
        return link;
    }
    public int getLocked() {
        return locked;
    }
    public int getVideoId() {
        return videoId;
    }
    public int getLockedDiamonds() {
        return lockedDiamonds;
    }
    public String getCoverImage() {
        return coverImage;
    }

    public VideoMessage() {

    }

    /**
     * The SDK rebuilds a received message through this constructor, from the bytes encode writes.
     */
    public VideoMessage(byte[] data) {
        // Invalid JSON only prints the error, so the fields keep their defaults: null strings and
        // zero ints.
        try {
            final JSONObject jsonObj = new JSONObject(new String(data, "UTF-8"));
            // Absent string keys stay null because of the explicit null default.
            this.content = jsonObj.optString("content", null);
            this.coverImage = jsonObj.optString("coverImage", null);
            this.sendTime = jsonObj.optString("sendTime", null);
            this.link = jsonObj.optString("link", null);
            // Missing numeric keys read as 0 through optInt.
            this.locked = jsonObj.optInt("locked");
            this.videoId = jsonObj.optInt("videoId");
            this.lockedDiamonds = jsonObj.optInt("lockedDiamonds");
        } catch (JSONException | UnsupportedEncodingException error) {
            error.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        final JSONObject jsonObj = new JSONObject();
        try {
            // A null string field is dropped from the JSON by org.json, so on decode it returns as
            // null.
            jsonObj.put("content", this.content);
            jsonObj.put("coverImage", this.coverImage);
            jsonObj.put("sendTime", this.sendTime);
            jsonObj.put("link", this.link);
            jsonObj.put("locked", this.locked);
            jsonObj.put("videoId", this.videoId);
            jsonObj.put("lockedDiamonds", this.lockedDiamonds);
        }catch (JSONException error){
            error.printStackTrace();
        }
        try {
            // A null result happens only when UTF-8 encoding fails.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor field by field; reordering either
        // side alone corrupts every later field.
        dest.writeString(content);
        dest.writeInt(locked);
        dest.writeInt(videoId);
        dest.writeInt(lockedDiamonds);
        dest.writeString(coverImage);
        dest.writeString(sendTime);
        dest.writeString(link);
        // User info goes into the parcel even though encode never writes it to JSON.
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public static final Parcelable.Creator<VideoMessage> CREATOR = new Parcelable.Creator<VideoMessage>() {
        @Override
        public VideoMessage createFromParcel(Parcel source) {
            // Android calls this to rebuild a parcelled message through the protected constructor.
            return new VideoMessage(source);
        }

        @Override
        public VideoMessage[] newArray(int size) {
            return new VideoMessage[size];
        }
    };

    protected VideoMessage(Parcel in) {
        this.content = in.readString();
        this.locked = in.readInt();
        this.videoId = in.readInt();
        this.lockedDiamonds = in.readInt();
        this.coverImage = in.readString();
        this.sendTime = in.readString();
        this.link = in.readString();
        // Read last, matching the final write in writeToParcel.
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
