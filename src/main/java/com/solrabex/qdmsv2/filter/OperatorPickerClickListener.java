/*
 * Opens a single-choice dialog of operator names with the bound index preselected, where -1
 * preselects nothing. A pick is routed through an OperatorSelectionCallback, which reads this
 * listener's fields to call the owner's selectOperator. All values are fixed when the row is
 * bound, so a later rebind creates a new listener.
 */
package com.solrabex.qdmsv2.filter;

import android.content.res.ColorStateList;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

class OperatorPickerClickListener implements View.OnClickListener {
    final String[] operatorNames;
    final int selectedIndex;
    final Field field;
    final int position;
    final FilterOperatorMutator owner;

    OperatorPickerClickListener(FilterOperatorMutator owner, String[] operatorNames, int selectedIndex, Field field, int position) {
        this.owner = owner;
        this.operatorNames = operatorNames;
        this.selectedIndex = selectedIndex;
        this.field = field;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // The owner's context supplies both the dialog and the resolved theme colors.
        new MaterialDialog.Builder(owner.context)
                .title(R.string.select_operator)
                .titleColor(ContextCompat.getColor(owner.context, R.color.colorPrimaryDark))
                .items(operatorNames)
                .itemsCallbackSingleChoice(selectedIndex, new OperatorSelectionCallback(this))
                .positiveText(R.string.tamam)
                .choiceWidgetColor(ColorStateList.valueOf(ContextCompat.getColor(owner.context, R.color.colorPrimary)))
                .positiveColor(ContextCompat.getColor(owner.context, R.color.colorSecondaryDark))
                .show();
    }
}
