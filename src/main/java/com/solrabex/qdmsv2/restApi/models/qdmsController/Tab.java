/*
 * One tab of a QDMSController form: ids and text, an Attribute, the Areas laid out inside it,
 * template and sub-template numbers, service paths, a count, search Criterias with Operators, and
 * settings for the search bar and long press. The lists and the Attribute start non-null, so a
 * sparse tab can still be walked without null checks on them.
 */
package com.solrabex.qdmsv2.restApi.models.qdmsController;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Tab {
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
     * Created eagerly, so a tab without an Attribute key still gets the Attribute defaults, such
     * as visibility true.
     */
    @SerializedName("Attribute")
    @Expose
    public Attribute attribute = new Attribute();
    @SerializedName("Areas")
    @Expose
    public List<Area> areas = new ArrayList<Area>();
    @SerializedName("Template")
    @Expose
    public Integer template;
    @SerializedName("Index")
    @Expose
    public Integer index;
    @SerializedName("ServicePath")
    @Expose
    public String servicePath;
    @SerializedName("RedirectServicePath")
    @Expose
    public String redirectServicePath;
    @SerializedName("SubTemplate")
    @Expose
    public Integer subTemplate;
    /**
     * Primitive int, so a missing Count reads as 0, unlike the boxed Count on Area.
     */
    @SerializedName("Count")
    @Expose
    public int count;
    @SerializedName("Criterias")
    @Expose
    public List<Criteria> criterias = new ArrayList<Criteria>();
    @SerializedName("Operators")
    @Expose
    public List<Operator> operators = new ArrayList<Operator>();
    @SerializedName("ShowSearchbar")
    @Expose
    public boolean showSearchBar = false;
    /**
     * Holds an Integer that stays null when LongPressModuleName is absent.
     */
    @SerializedName("LongPressModuleName")
    @Expose
    public Integer longPressModuleName;
}
