package com.solrabex.qdmsv2.form.binder;

import com.solrabex.qdmsv2.bottomsheet.OptionBottomSheet;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Listener given to the option sheet in openSelectionSheet. It carries the field and holder of the
 * row that opened the sheet.
 */
public final class ComboBoxFieldCallback implements OptionBottomSheet.CheckModeListener {
    public final Field field;
    public final ComboBoxMultiBinder.ComboBoxMultiViewHolder holder;

    public ComboBoxFieldCallback(Field field, ComboBoxMultiBinder.ComboBoxMultiViewHolder holder) {
        this.field = field;
        this.holder = holder;
    }
}
