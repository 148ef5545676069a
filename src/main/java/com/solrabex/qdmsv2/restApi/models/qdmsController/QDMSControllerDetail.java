/*
 * Smallest model extending QDMSControllerBase, pairing an Integer id with the inherited Token.
 */
package com.solrabex.qdmsv2.restApi.models.qdmsController;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QDMSControllerDetail extends QDMSControllerBase{

    @SerializedName("Id")
    @Expose
    public Integer id;

}
