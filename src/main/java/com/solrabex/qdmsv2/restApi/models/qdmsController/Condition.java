/*
 * One rule linking two controls by id, with a condition type, value type and warning message. It
 * nests another Condition under the key Condition, so rules can chain as deep as the server sends
 * them.
 */
package com.solrabex.qdmsv2.restApi.models.qdmsController;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Condition {
    @SerializedName("FirstControlId")
    @Expose
    public String firstControlId;
    @SerializedName("SecondControlId")
    @Expose
    public String secondControlId;
    @SerializedName("Condition")
    @Expose
    public Condition condition;
    @SerializedName("ConditionType")
    @Expose
    public Integer conditionType;
    @SerializedName("ValueType")
    @Expose
    public Integer valueType;
    @SerializedName("WarningMessage")
    @Expose
    public String warningMessage;
}
