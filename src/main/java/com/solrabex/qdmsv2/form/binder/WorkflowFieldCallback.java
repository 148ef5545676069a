package com.solrabex.qdmsv2.form.binder;

import com.solrabex.qdmsv2.bottomsheet.OptionBottomSheet;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

/**
 * Carries the field and holder of a MultiComboBoxBinder row to a check-mode option sheet.
 */
public final class WorkflowFieldCallback implements OptionBottomSheet.CheckModeListener {
    public final Field field;
    public final MultiComboBoxBinder.MultiComboBoxViewHolder holder;

    public WorkflowFieldCallback(Field field, MultiComboBoxBinder.MultiComboBoxViewHolder holder) {
        this.field = field;
        this.holder = holder;
    }
}
