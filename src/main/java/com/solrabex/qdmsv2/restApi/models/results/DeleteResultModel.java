/*
 * Gson model of a delete response: a status flag plus a message and its title.
 */
package com.solrabex.qdmsv2.restApi.models.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeleteResultModel {
    /**
     * Boxed, so a missing Status reads as null rather than false.
     */
    @SerializedName("Status")
    @Expose
    public Boolean status;
    @SerializedName("Message")
    @Expose
    public String message;
    @SerializedName("MessageTitle")
    @Expose
    public String messageTitle;

}
