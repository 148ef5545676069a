package com.solrabex.qdmsv2.form.binder;

import com.solrabex.qdmsv2.restApi.models.results.DataKeyValue;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Subclassing TypeToken keeps List<DataKeyValue> visible at runtime so Gson can build the generic
 * list.
 */
class DataKeyValueListType2 extends TypeToken<List<DataKeyValue>> {

    DataKeyValueListType2(MultiComboBoxBinder multiComboBoxBinder) {
    }
}
