/*
 * Gson model of one key/value entry with a flag for whether it is selected.
 */
package com.solrabex.qdmsv2.restApi.models.results;

import com.google.gson.annotations.SerializedName;

public class DataKeyValue {

    @SerializedName("Key")
    public String key;

    @SerializedName("Value")
    public String value;

    /**
     * Null, not false, when Selected is absent.
     */
    @SerializedName("Selected")
    public Boolean selected;

}
