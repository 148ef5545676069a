/*
 * Gson model of one validation error: the id of the control it concerns and its message.
 */
package com.solrabex.qdmsv2.restApi.models.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorMessage {

@SerializedName("ControlId")
@Expose
public String controlId;
@SerializedName("ErrorMessage")
@Expose
public String errorMessage;

}
