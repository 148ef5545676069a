/*
 * Two-field result carrying a PK string and an int Status, which reads zero when the key is
 * absent.
 */
package com.solrabex.qdmsv2.restApi.models.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LicanceServerResult {
    @SerializedName("PK")
    @Expose
    public String pk;
    @SerializedName("Status")
    @Expose
    public int status;
}
