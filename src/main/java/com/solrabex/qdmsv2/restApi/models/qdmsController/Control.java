/*
 * Input control description: id, name, current value and text, an Attribute with display rules,
 * selectable DataKeyValue items, Events, and search Criterias with Operators.
 */
package com.solrabex.qdmsv2.restApi.models.qdmsController;

import com.solrabex.qdmsv2.restApi.models.results.DataKeyValue;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Control {
    @SerializedName("Id")
    @Expose
    public String id;
    @SerializedName("Name")
    @Expose
    public String name;
    @SerializedName("Value")
    @Expose
    public String value;
    @SerializedName("Text")
    @Expose
    public String text;
    @SerializedName("Criterias")
    @Expose
    public List<Criteria> criterias = new ArrayList<Criteria>();
    @SerializedName("Attribute")
    @Expose
    public Attribute attribute;
    /**
     * Unlike the other lists, items has no initializer and stays null when Items is absent, so
     * check it before iterating.
     */
    @SerializedName("Items")
    @Expose
    public List<DataKeyValue> items;
    @SerializedName("Events")
    @Expose
    public List<Event> events = new ArrayList<Event>();
    @SerializedName("Operators")
    @Expose
    public List<Operator> operators = new ArrayList<Operator>();

    /**
     * The attribute's placeholder, or null when the control came without an attribute.
     */
    public String placeholder() {
        // Reads only this control's own attribute, which is separate from the Attribute held by
        // the enclosing Field.
        return attribute != null ? attribute.placeholder : null;
    }
}
