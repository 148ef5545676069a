/*
 * Behaviour attached to a control: event and process types, a formula with the keys it uses,
 * source control ids, a service URL, a question message, a button type and a target tab. The yes,
 * no and OK lists hold further Events of the same class, so an event tree can nest as deep as the
 * JSON carries it.
 */
package com.solrabex.qdmsv2.restApi.models.qdmsController;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Event {
    @SerializedName("ControlId")
    @Expose
    public String controlId;
    @SerializedName("EventType")
    @Expose
    public Integer eventType;
    @SerializedName("Formula")
    @Expose
    public String formula;
    /**
     * Empty by default, so a formula sent without FormulaKeys yields nothing to iterate.
     */
    @SerializedName("FormulaKeys")
    @Expose
    public List<String> formulaKeys = new ArrayList<String>();
    @SerializedName("SourceValueControlId")
    @Expose
    public String sourceValueControlId;
    @SerializedName("SourceTextControlId")
    @Expose
    public String sourceTextControlId;
    @SerializedName("ServiceMethodUrl")
    @Expose
    public String serviceMethodUrl;
    @SerializedName("ProcessType")
    @Expose
    public Integer processType;
    @SerializedName("QuestionMessage")
    @Expose
    public String questionMessage;
    @SerializedName("ButtonType")
    @Expose
    public Integer buttonType;
    @SerializedName("WhichTab")
    @Expose
    public Integer whichTab;
    @SerializedName("Criterias")
    @Expose
    public List<Criteria> criterias = new ArrayList<Criteria>();
    /**
     * These three branch lists start empty, so code walking them needs no null check when a key is
     * missing.
     */
    @SerializedName("YesActionEvent")
    @Expose
    public List<Event> yesActionEvent = new ArrayList<Event>();
    @SerializedName("NoActionEvent")
    @Expose
    public List<Event> noActionEvent = new ArrayList<Event>();
    @SerializedName("OKActionEvent")
    @Expose
    public List<Event> oKActionEvent = new ArrayList<Event>();
}
