/*
 * Flat model of a push notification payload read through Gson, with each field bound to the JSON
 * key in its SerializedName. Text fields carry the title, message, instance and click action.
 * Flags set sound and vibration, and nullable Integer ids tie the notification to a company, user,
 * message, module and push record.
 */
package com.solrabex.qdmsv2.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushNotificationReceiveItem {
    @SerializedName("NotificationTitle")
    @Expose
    public String notificationTitle;
    @SerializedName("NotificationMessage")
    @Expose
    public String notificationMessage;
    /**
     * Integer rather than int, so a missing Badge key leaves null instead of zero, and callers
     * must check before unboxing.
     */
    @SerializedName("Badge")
    @Expose
    public Integer badge;
    /**
     * Primitive, so an absent PlaySound key reads as false; PlayVibrate behaves the same way.
     */
    @SerializedName("PlaySound")
    @Expose
    public boolean playSound;
    @SerializedName("PlayVibrate")
    @Expose
    public boolean playVibrate;
    @SerializedName("Instance")
    @Expose
    public String instance;
    @SerializedName("ClickAction")
    @Expose
    public String clickAction;
    @SerializedName("LinkId")
    @Expose
    public Integer linkId;
    @SerializedName("CompanyId")
    @Expose
    public Integer companyId;
    @SerializedName("CompanyName")
    @Expose
    public String companyName;
    @SerializedName("UserId")
    @Expose
    public Integer userId;
    @SerializedName("UserCode")
    @Expose
    public String userCode;
    @SerializedName("MessageId")
    @Expose
    public Integer messageId;
    @SerializedName("ModuleId")
    @Expose
    public Integer moduleId;
    @SerializedName("PushmessageId")
    @Expose
    public Integer pushmessageId;
}
