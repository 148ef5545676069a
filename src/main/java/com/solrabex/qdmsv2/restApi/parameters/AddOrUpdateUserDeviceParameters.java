/*
 * Request body that adds or updates a user's device record, sending device type, device id and
 * status in a class extending QDMSControllerBase.
 */
package com.solrabex.qdmsv2.restApi.parameters;

import com.solrabex.qdmsv2.restApi.models.qdmsController.QDMSControllerBase;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddOrUpdateUserDeviceParameters extends QDMSControllerBase {

    /**
     * Boxed, so a null value is left out of the JSON under Gson's default of not serializing
     * nulls.
     */
    @SerializedName("DeviceType")
    @Expose
    public Integer deviceType;
    @SerializedName("DeviceId")
    @Expose
    public String deviceId;
    @SerializedName("Status")
    @Expose
    public Integer status;
}
