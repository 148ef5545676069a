/*
 * Login preconditions returned by a service check: authentication and verification types, a
 * captcha flag, a failed-attempt count, a verification time, and external login and logout URLs.
 * Every field has an initializer, so keys the server leaves out read as zero, false or an empty
 * string rather than null.
 */
package com.solrabex.qdmsv2.restApi.models.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckServiceResult {
    @SerializedName("AuthenticationType")
    @Expose
    public int authenticationType = 0;
    @SerializedName("ShowCaptcha")
    @Expose
    public Boolean showCaptcha = false;
    @SerializedName("IncorrectLoginAttemp")
    @Expose
    public int incorrectLoginAttemp = 0;
    @SerializedName("VerificationType")
    @Expose
    public int verificationType = 0;
    @SerializedName("VerificationTime")
    @Expose
    public int verificationTime = 0;
    /**
     * The Java name differs from the JSON key ExternalLoginUrl, so search by the key when matching
     * server output.
     */
    @SerializedName("ExternalLoginUrl")
    @Expose
    public String stsLoginUrl = "";
    @SerializedName("ExternalLogoutUrl")
    @Expose
    public String stsLogoutUrl = "";
}
