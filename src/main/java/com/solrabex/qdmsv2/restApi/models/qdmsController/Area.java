/*
 * One area inside a Tab: identifiers and text, an Attribute with display rules, a grid of Fields,
 * paging values, and search Criterias together with their Operators.
 */
package com.solrabex.qdmsv2.restApi.models.qdmsController;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Area {
    @SerializedName("Id")
    @Expose
    public String id;
    @SerializedName("Name")
    @Expose
    public String name;
    @SerializedName("Text")
    @Expose
    public String text;
    @SerializedName("Attribute")
    @Expose
    public Attribute attribute;
    /**
     * A list of rows, each row itself a list of Fields; the empty default keeps iteration working
     * when the key is absent.
     */
    @SerializedName("Fields")
    @Expose
    public List<List<Field>> fields = new ArrayList<List<Field>>();
    @SerializedName("Type")
    @Expose
    public Integer type;
    /**
     * Page, PageSize and Count are boxed, so each stays null when it is not sent.
     */
    @SerializedName("Page")
    @Expose
    public Integer page;
    @SerializedName("PageSize")
    @Expose
    public Integer pageSize;
    @SerializedName("Count")
    @Expose
    public Integer count;
    @SerializedName("Criterias")
    @Expose
    public List<Criteria> criterias = new ArrayList<Criteria>();
    @SerializedName("Operators")
    @Expose
    public List<Operator> operators = new ArrayList<Operator>();

}
