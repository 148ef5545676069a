/*
 * Request body for checking an SMS verification code, bundling credentials, app version,
 * authentication and mobile type, device UUID, language and the code itself.
 */
package com.solrabex.qdmsv2.restApi.parameters;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckSMSParameter {
    @SerializedName("UserName")
    @Expose
    public String username = null;
    @SerializedName("Password")
    @Expose
    public String password = null;
    /**
     * Primitive ints are always serialized, so version, authenticationType and mobileType go out
     * as 0 when unset.
     */
    @SerializedName("Version")
    @Expose
    public int version;
    @SerializedName("AuthenticationType")
    @Expose
    public int authenticationType;
    @SerializedName("MobileType")
    @Expose
    public int mobileType;
    @SerializedName("UUID")
    @Expose
    public String uuId;
    /**
     * The key is lowercase lang, unlike the others.
     */
    @SerializedName("lang")
    @Expose
    public String lang;
    @SerializedName("VerificationCode")
    @Expose
    public String smsCode;
}
