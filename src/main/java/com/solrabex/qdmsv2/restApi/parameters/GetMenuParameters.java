/*
 * Request body for fetching a menu, adding a module name and a type in a class extending
 * QDMSControllerBase.
 */
package com.solrabex.qdmsv2.restApi.parameters;

import com.solrabex.qdmsv2.restApi.models.qdmsController.QDMSControllerBase;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetMenuParameters extends QDMSControllerBase {
    @SerializedName("Module")
    @Expose
    public String module;
    /**
     * Boxed, so it is omitted from the JSON when left null.
     */
    @SerializedName("Type")
    @Expose
    public Integer type;
}
