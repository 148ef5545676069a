/*
 * Gson model of an add-or-update response: a message and its title, read from the JSON keys
 * Message and MessageTitle.
 */
package com.solrabex.qdmsv2.restApi.models.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddOrUpdateResultModel {
    @SerializedName("Message")
    @Expose
    public String message;
    @SerializedName("MessageTitle")
    @Expose
    public String messageTitle;
}
