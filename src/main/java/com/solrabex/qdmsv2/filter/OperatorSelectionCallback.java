/*
 * Forwards the picked item's text, with the picker's field and position, to the owner's
 * selectOperator, and returns true so the selection is accepted.
 */
package com.solrabex.qdmsv2.filter;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

class OperatorSelectionCallback implements MaterialDialog.ListCallbackSingleChoice {
    final OperatorPickerClickListener picker;

    OperatorSelectionCallback(OperatorPickerClickListener picker) {
        this.picker = picker;
    }

    @Override
    public final boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
        picker.owner.selectOperator(picker.field, (String) text, picker.position);


        return true;
    }
}
