/*
 * Gson model of a state-change response with a status flag and a message.
 */
package com.solrabex.qdmsv2.restApi.models.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangeStateResult {
    /**
     * Boxed Boolean, so it stays null when the response omits Status.
     */
    @SerializedName("Status")
    @Expose
    public Boolean status;
    @SerializedName("Message")
    @Expose
    public String message;
}
