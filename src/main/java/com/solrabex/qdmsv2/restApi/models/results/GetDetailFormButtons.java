/*
 * Gson model of a detail form's button set: a page header, cancel button text and the
 * DetailFormButton list read from the Buttons key.
 */
package com.solrabex.qdmsv2.restApi.models.results;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetDetailFormButtons {
    @SerializedName("PageHeader")
    @Expose
    public String pageHeader;
    @SerializedName("CancelButtonText")
    @Expose
    public String cancelButtonText;
    /**
     * Starts empty, so an absent Buttons key still leaves an empty list to iterate.
     */
    @SerializedName("Buttons")
    @Expose
    public List<DetailFormButton> detailFormButtons = new ArrayList<>();
}
