/*
 * Gson model of one detail-form button sent by the server: id, label, icon, action type, alert
 * message, description input settings and a service URL.
 */
package com.solrabex.qdmsv2.restApi.models.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DetailFormButton {
    @SerializedName("Id")
    @Expose
    public Integer id;
    @SerializedName("Text")
    @Expose
    public String text;
    @SerializedName("Icon")
    @Expose
    public String icon;
    /**
     * The initializer runs through the implicit no-arg constructor, so the flag stays true unless
     * the response sends IsValidation.
     */
    @SerializedName("IsValidation")
    @Expose
    public boolean isValidation = true;
    /**
     * Primitive, so a missing ActionType becomes 0.
     */
    @SerializedName("ActionType")
    @Expose
    public int actionType;
    @SerializedName("AlertMessage")
    @Expose
    public String alertMessage;
    @SerializedName("DescrioptionTitle")
    @Expose
    public String descrioptionTitle;
    @SerializedName("DescrioptionId")
    @Expose
    public String descrioptionId;
    /**
     * Boxed, so null when the response omits it.
     */
    @SerializedName("IsRequiredDescription")
    @Expose
    public Boolean isRequiredDescription;
    @SerializedName("ServiceUrl")
    @Expose
    public String serviceUrl;
}
