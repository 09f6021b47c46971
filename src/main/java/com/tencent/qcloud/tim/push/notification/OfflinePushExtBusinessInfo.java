/*
 * Serializable holder for the message fields of an offline push: version, chat type, action,
 * sender, nickname, face URL, content text, send time and an opaque byte payload. Every field is
 * public and also has a plain getter and setter that performs no checks, so null can be stored
 * through either route. A fresh instance has version 1, chat type TYPE_CHAT, action 1, empty
 * strings, send time 0 and a null payload.
 */
package com.tencent.qcloud.tim.push.notification;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * Business fields carried in an offline push extension.
 */
public class OfflinePushExtBusinessInfo implements Serializable {
    public int version = 1;
    /**
     * Defaults to OfflinePushExtInfo.TYPE_CHAT (1); the other constant defined there is TYPE_GROUP
     * (2), but setChatType accepts any int.
     */
    public int chatType = OfflinePushExtInfo.TYPE_CHAT;
    public int action = 1;
    public String sender = "";
    public String nickname = "";
    public String faceUrl = "";
    public String content = "";
    public long sendTime = 0;
    public byte[] customData;

    public int getAction() {
        return action;
    }

    public int getChatType() {
        return chatType;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * Decodes the payload as UTF-8 text and returns an empty string for a null or zero-length
     * array, so callers and toString always get a non-null String; for example, a two-byte array
     * of ASCII letters gives a two-character string.
     */
    public final String getCustomDataString() {
        if (customData == null || customData.length == 0) {
            return "";
        }

        try {
            return new String(customData, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return "";
    }

    public String getContent() {
        return content;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getSender() {
        return sender;
    }

    public String getNickname() {
        return nickname;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Prints customData as decoded text through getCustomDataString rather than as an array
        // reference.
        return "OfflinePushExtBusinessInfo{" +
                "version=" + version +
                ", chatType='" + chatType + '\'' +
                ", action=" + action +
                ", sender=" + sender +
                ", nickname=" + nickname +
                ", faceUrl=" + faceUrl +
                ", content=" + content +
                ", sendTime=" + sendTime +
                ", customData=" + getCustomDataString() +
                '}';
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public byte[] getCustomData() {
        return customData;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setCustomData(byte[] customData) {
        this.customData = customData;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
