/*
 * Holds the Token that QDMSController and QDMSControllerDetail share, bound to the JSON key Token.
 */
package com.solrabex.qdmsv2.restApi.models.qdmsController;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QDMSControllerBase {
    @SerializedName("Token")
    @Expose
    public String token;
}
