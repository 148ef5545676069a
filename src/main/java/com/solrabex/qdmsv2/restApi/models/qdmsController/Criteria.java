/*
 * One search criterion: an operator code, the targeted property with a display name, start and end
 * values, a criteria type and condition code, and flags for external parameters and selection.
 */
package com.solrabex.qdmsv2.restApi.models.qdmsController;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Criteria {
    @SerializedName("Operator")
    @Expose
    public Integer operator;
    @SerializedName("PropertyName")
    @Expose
    public String propertyName;
    @SerializedName("FriendlyPropertyName")
    @Expose
    public String friendlyPropertyName;
    @SerializedName("StartValue")
    @Expose
    public String startValue;
    @SerializedName("EndValue")
    @Expose
    public String endValue;
    @SerializedName("CriteriaType")
    @Expose
    public Integer criteriaType;
    @SerializedName("Condition")
    @Expose
    public Integer condition;
    /**
     * These Boolean flags stay null when absent, so compare with Boolean.TRUE.equals rather than
     * unboxing.
     */
    @SerializedName("IsExternalParam")
    @Expose
    public Boolean isExternalParam;
    @SerializedName("IsSelected")
    @Expose
    public Boolean isSelected;
}
