/*
 * Gson model of an error response carrying a code, a message, a detail message and a list of
 * per-control ErrorMessage entries.
 */
package com.solrabex.qdmsv2.restApi.models.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ErrorResultModel {
    @SerializedName("ErrorCode")
    @Expose
    public Integer errorCode;
    @SerializedName("ErrorMessage")
    @Expose
    public String errorMessage;
    @SerializedName("ErrorDetailMessage")
    @Expose
    public String errorDetailMessage;
    /**
     * Empty when Errors is absent, but an explicit JSON null replaces the list with null.
     */
    @SerializedName("Errors")
    @Expose
    public List<ErrorMessage> errors = new ArrayList<>();
}
