/*
 * One menu entry from the menu service: id, description, section id and header, icon, page header,
 * a numeric type and a URL. The numbers are boxed Integers, so absent keys give null and must be
 * checked before unboxing.
 */
package com.solrabex.qdmsv2.restApi.models.menu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetMenuResultItem  {
    @SerializedName("Id")
    @Expose
    public Integer id;
    @SerializedName("Description")
    @Expose
    public String description;
    @SerializedName("SectionId")
    @Expose
    public Integer sectionId;
    @SerializedName("Header")
    @Expose
    public String header;
    @SerializedName("Icon")
    @Expose
    public String icon;
    @SerializedName("PageHeader")
    @Expose
    public String pageHeader;
    @SerializedName("SectionHeader")
    @Expose
    public String sectionHeader;
    @SerializedName("Type")
    @Expose
    public Integer type;
    @SerializedName("Url")
    @Expose
    public String url;
}
