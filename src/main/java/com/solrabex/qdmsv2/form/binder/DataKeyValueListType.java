package com.solrabex.qdmsv2.form.binder;

import com.solrabex.qdmsv2.restApi.models.results.DataKeyValue;
import com.google.gson.reflect.TypeToken;

import java.util.List;

// Gson type token for a list of DataKeyValue
class DataKeyValueListType extends TypeToken<List<DataKeyValue>> {
}
