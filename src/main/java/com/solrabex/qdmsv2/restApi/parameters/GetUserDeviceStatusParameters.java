/*
 * Request body asking for a device's status by its DeviceId string, in a class extending
 * QDMSControllerBase.
 */
package com.solrabex.qdmsv2.restApi.parameters;

import com.solrabex.qdmsv2.restApi.models.qdmsController.QDMSControllerBase;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetUserDeviceStatusParameters extends QDMSControllerBase {

    @SerializedName("DeviceId")
    @Expose
    public String deviceId;

}
