/*
 * Request body with the mobile type, OS type and API server address; it has no base class, so it
 * carries only these three keys.
 */
package com.solrabex.qdmsv2.restApi.parameters;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LicanceServerParameters{
    @SerializedName("MobileType")
    @Expose
    public int mobileType;
    @SerializedName("OSType")
    @Expose
    public int oSType;
    @SerializedName("ApiServerAddress")
    @Expose
    public String apiServerAddress;
}
