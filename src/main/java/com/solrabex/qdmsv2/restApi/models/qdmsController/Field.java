/*
 * One cell in an Area's field grid: identity, a nested Control and Attribute, search Criterias and
 * Operators, a control type and value type, section placement and a delete flag.
 */
package com.solrabex.qdmsv2.restApi.models.qdmsController;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Field {

    //region Parametreler
    @SerializedName("Id")
    @Expose
    public String id;
    @SerializedName("Name")
    @Expose
    public String name;
    @SerializedName("Text")
    @Expose
    public String text;
    /**
     * Control and Attribute are created up front, so they are non-null when their keys are absent,
     * but the new Control's own attribute still starts null.
     */
    @SerializedName("Control")
    @Expose
    public Control control = new Control();
    @SerializedName("Attribute")
    @Expose
    public Attribute attribute = new Attribute();
    @SerializedName("Criterias")
    @Expose
    public List<Criteria> criterias = new ArrayList<Criteria>();
    @SerializedName("Operators")
    @Expose
    public List<Operator> operators = new ArrayList<Operator>();

    @SerializedName("ControlType")
    @Expose
    public Integer controlType;
    @SerializedName("ValueType")
    @Expose
    public Integer valueType;
    @SerializedName("SectionText")
    @Expose
    public String sectionText;
    @SerializedName("SectionIndex")
    @Expose
    public Integer sectionIndex;
    /**
     * Primitive, so an absent DeleteProcess key reads false.
     */
    @SerializedName("DeleteProcess")
    @Expose
    public boolean deleteProcess;
    //endregion
}
