/*
 * Wraps a typed Result payload together with the status and error fields inherited from
 * ResultStatusItem.
 */
package com.solrabex.qdmsv2.restApi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GenericResultModel<T> extends ResultStatusItem {
    @SerializedName("Result")
    @Expose
   public T result;
}
