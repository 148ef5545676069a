/*
 * Login response data: token, version, UUID, user and full name, a Base64 profile photo, the real
 * user and token, and an error type. toString joins every field into one readable string.
 */
package com.solrabex.qdmsv2.restApi.models.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserLoginResult {

    @SerializedName("Token")
    @Expose
    public String token;

    @SerializedName("Version")
    @Expose
    public String version;

    @SerializedName("UUID")
    @Expose
    public String uuid;

    @SerializedName("UserName")
    @Expose
    public String userName;

    @SerializedName("FullName")
    @Expose
    public String fullName;

    @SerializedName("ProfilPhotoBase64")
    @Expose
    public String profilPhotoBase64;

    @SerializedName("RealUser")
    @Expose
    public String realUser;

    /**
     * Declared as Object, so Gson fills it with whatever JSON shape arrives, such as a string,
     * number, boolean, map or list.
     */
    @SerializedName("RealToken")
    @Expose
    public Object realToken;

    /**
     * Defaults to -1, so a response without ErrorType can be told apart from an explicit 0.
     */
    @SerializedName("ErrorType")
    @Expose
    public int errorType = -1;


    /**
     * Prints the token and the whole profilPhotoBase64 value, so the output can be long and
     * contains the token.
     */
    @Override
    public String toString() {
        return "UserLoginResult{" +
                "token='" + token + '\'' +
                ", version='" + version + '\'' +
                ", uuid='" + uuid + '\'' +
                ", userName='" + userName + '\'' +
                ", fullName='" + fullName + '\'' +
                ", profilPhotoBase64='" + profilPhotoBase64 + '\'' +
                ", realUser='" + realUser + '\'' +
                ", realToken=" + realToken +
                ", errorType=" + errorType +
                '}';
    }
}
