/*
 * Tap handler for one item in a MultiComboBoxBinder row. It holds the item's value, the field, the
 * holder and a group name, and on tap passes them with the tapped view to the binder's
 * showSelectionSheet.
 */
package com.solrabex.qdmsv2.form.binder;

import android.view.View;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class WorkflowComboBoxClickListener implements View.OnClickListener {
    public final MultiComboBoxBinder binder;
    public final String value;
    public final Field field;
    public final MultiComboBoxBinder.MultiComboBoxViewHolder holder;
    /**
     * The group name, passed to showSelectionSheet unchanged.
     */
    public final String groupName;

    public WorkflowComboBoxClickListener(MultiComboBoxBinder binder, String value, Field field, MultiComboBoxBinder.MultiComboBoxViewHolder holder, String groupName) {
        this.binder = binder;
        this.value = value;
        this.field = field;
        this.holder = holder;
        this.groupName = groupName;
    }

    @Override
    public final void onClick(View view) {
        binder.showSelectionSheet(value, field, holder, groupName, view);
    }
}
