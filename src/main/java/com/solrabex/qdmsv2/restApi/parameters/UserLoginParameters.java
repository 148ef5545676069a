/*
 * Request body for user login: user id, password, version, authentication type, culture and mobile
 * type, each under its capitalized JSON key.
 */
package com.solrabex.qdmsv2.restApi.parameters;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserLoginParameters {
    @SerializedName("UserId")
    @Expose
    public String userId;
    @SerializedName("Password")
    @Expose
    public String password;
    @SerializedName("Version")
    @Expose
    public String version;
    /**
     * Primitive ints, so authenticationType and mobileType are always sent, as 0 if never set,
     * while version here is a String.
     */
    @SerializedName("AuthenticationType")
    @Expose
    public int authenticationType;
    @SerializedName("Culture")
    @Expose
    public String culture;
    @SerializedName("MobileType")
    @Expose
    public int mobileType;
}
