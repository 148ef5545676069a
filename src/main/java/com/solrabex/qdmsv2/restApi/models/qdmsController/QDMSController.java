/*
 * Top-level form description that adds an id, a form type id, a page and its Tabs to the Token
 * inherited from QDMSControllerBase; the Tabs list starts empty when the key is absent.
 */
package com.solrabex.qdmsv2.restApi.models.qdmsController;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QDMSController extends QDMSControllerBase{
    @SerializedName("Id")
    @Expose
    public Integer id;
    @SerializedName("FormTypeId")
    @Expose
    public String formTypeId;
    @SerializedName("Page")
    @Expose
    public Integer page;
    @SerializedName("Tabs")
    @Expose
    public List<Tab> tabs = new ArrayList<Tab>();
}
