/*
 * Status block shared by service responses: an error flag, error and status codes, messages and a
 * version string. Every field is a boxed or reference type, so any key the server omits stays
 * null.
 */
package com.solrabex.qdmsv2.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResultStatusItem extends BaseModelItem {
    @SerializedName("ErrorMessage")
    @Expose
    public String errorMessage;
    @SerializedName("ErrorCode")
    @Expose
    public Integer errorCode;
    @SerializedName("StatusCode")
    @Expose
    public Integer statusCode;
    @SerializedName("Version")
    @Expose
    public String version;
    /**
     * Boolean, so a null HasError must not be unboxed directly in a condition.
     */
    @SerializedName("HasError")
    @Expose
    public Boolean hasError;
    @SerializedName("ErrorMessageDetail")
    @Expose
    public String errorMessageDetail;
}
