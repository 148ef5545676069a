/*
 * Error description extending BaseModelItem, with a user-facing message, stack trace and error
 * type name next to the code and flag. JSON keys come from SerializedName, so the Java field names
 * can change without changing the wire format.
 */
package com.solrabex.qdmsv2.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusInfoItem extends BaseModelItem {
    @SerializedName("ErrorMessage")
    @Expose
    public String ErrorMessage;
    @SerializedName("StackTrace")
    @Expose
    public String stackTrace;
    @SerializedName("FriendlyMessage")
    @Expose
    public String friendlyMessage;
    @SerializedName("ErrorCode")
    @Expose
    public Integer ErrorCode;
    @SerializedName("ErrorTypeName")
    @Expose
    public String errorTypeName;
    @SerializedName("HasError")
    @Expose
    public Boolean HasError;

}
