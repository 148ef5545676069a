/*
 * Display, validation and behaviour settings attached to a Tab, Area, Field or Control. Flags with
 * initializers keep their default when a key is missing, so an element starts visible, editable,
 * optional and single-select with the add button shown. Plain booleans without an initializer read
 * false. The two Condition lists hold the entries that go with IsConditional and
 * IsRequiredWithParameters, and the string fields hold service paths, URLs, colours and messages.
 */
package com.solrabex.qdmsv2.restApi.models.qdmsController;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Attribute {

    /**
     * Boxed Integer, so null means no Mask value was sent.
     */
    @SerializedName("Mask")
    @Expose
    public Integer mask;
    @SerializedName("Icon")
    @Expose
    public String icon;
    @SerializedName("Placeholder")
    @Expose
    public String placeholder;
    @SerializedName("IsRequired")
    @Expose
    public boolean isRequired = false;
    @SerializedName("IsSearchCriteria")
    @Expose
    public boolean isSearchCriteria;
    @SerializedName("ServiceMethodUrlForBarcode")
    @Expose
    public String serviceMethodUrlForBarcode;
    /**
     * MaxLength and MinLength are boxed and null when not sent, so a caller comparing lengths must
     * check for null first.
     */
    @SerializedName("MaxLength")
    @Expose
    public Integer maxLength;
    @SerializedName("MinLength")
    @Expose
    public Integer minLength;
    /**
     * Kept as a raw pattern string and not compiled in this class.
     */
    @SerializedName("Regex")
    @Expose
    public String regex;
    @SerializedName("Visibility")
    @Expose
    public boolean visibility = true;
    @SerializedName("IsReadonly")
    @Expose
    public boolean isReadonly = false;
    @SerializedName("FileName")
    @Expose
    public String fileName;
    @SerializedName("FileNameColumn")
    @Expose
    public String fileNameColumn;
    @SerializedName("FileUrl")
    @Expose
    public String fileUrl;
    @SerializedName("ServiceMethodUrl")
    @Expose
    public String serviceMethodUrl;
    @SerializedName("IsServiceUsed")
    @Expose
    public boolean isServiceUsed;
    @SerializedName("IsMultipleSelection")
    @Expose
    public boolean isMultipleSelection = false;
    @SerializedName("ServiceMethodType")
    @Expose
    public Integer serviceMethodType;
    @SerializedName("UrlForMap")
    @Expose
    public String urlForMap;
    @SerializedName("IsConditional")
    @Expose
    public boolean isConditional;
    /**
     * Starts empty, so code can iterate without a null check when ConditionalList is missing;
     * isConditional is a separate flag and is not derived from the list size.
     */
    @SerializedName("ConditionalList")
    @Expose
    public List<Condition> conditionalList = new ArrayList<Condition>();
    @SerializedName("IsRequiredWithParameters")
    @Expose
    public boolean isRequiredWithParameters;
    /**
     * Also starts empty, independent of the isRequiredWithParameters flag.
     */
    @SerializedName("RequiredWithParametersList")
    @Expose
    public List<Condition> requiredWithParametersList = new ArrayList<Condition>();
    @SerializedName("IsAddButtonVisibility")
    @Expose
    public boolean isAddButtonVisibility = true;
    @SerializedName("ButtonType")
    @Expose
    public Integer buttonType;
    @SerializedName("CallbackServiceMethodUrl")
    @Expose
    public String callbackServiceMethodUrl;
    @SerializedName("IsCallbackUsed")
    @Expose
    public boolean isCallbackUsed = false;
    @SerializedName("IsDocument")
    @Expose
    public boolean isDocument = false;
    @SerializedName("OpenDynamicServiceMethodUrl")
    @Expose
    public String openDynamicServiceMethodUrl;
    @SerializedName("LeaveTabConfirmAlert")
    @Expose
    public String leaveTabConfirmAlert;
    /**
     * -1 is kept when the key is absent, so it can be told apart from tab 0.
     */
    @SerializedName("ActiveTab")
    @Expose
    public int activeTab = -1;
    /**
     * Also stays -1 when TabButtonType is absent.
     */
    @SerializedName("TabButtonType")
    @Expose
    public int tabButtonType = -1;
    /**
     * Boolean with a false default, but an explicit JSON null still sets it to null, so unbox it
     * with care; isFetchTemplate works the same way.
     */
    @SerializedName("ShowSecond")
    @Expose
    public Boolean showSecond = false;
    @SerializedName("IsFetchTemplate")
    @Expose
    public Boolean isFetchTemplate = false;
    @SerializedName("ReturnServicePath")
    @Expose
    public String returnServicePath;
    @SerializedName("ReloadServicePath")
    @Expose
    public String reloadServicePath;
    @SerializedName("BackgroundColor")
    @Expose
    public String backgroundColor;
    @SerializedName("TextColor")
    @Expose
    public String textColor;
    @SerializedName("RequiredMessage")
    @Expose
    public String requiredMessage;
    @SerializedName("PageHeader")
    @Expose
    public String pageHeader;
}
