/*
 * Tap handler for one chosen item in a TreeViewMultiBinder row. It holds the item's JSON value,
 * the field, the holder and the item's display name, and on tap passes them with the tapped view
 * to openSelectionSheet.
 */
package com.solrabex.qdmsv2.form.binder;

import android.view.View;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;

public final class ComboBoxItemClickListener implements View.OnClickListener {
    public final TreeViewMultiBinder binder;
    public final String value;
    public final Field field;
    public final TreeViewMultiBinder.ComboBoxMultiViewHolder holder;
    /**
     * The item's display name, which becomes part of the sheet title.
     */
    public final String groupName;

    public ComboBoxItemClickListener(TreeViewMultiBinder binder, String value, Field field, TreeViewMultiBinder.ComboBoxMultiViewHolder holder, String groupName) {
        this.binder = binder;
        this.value = value;
        this.field = field;
        this.holder = holder;
        this.groupName = groupName;
    }

    @Override
    public final void onClick(View view) {
        binder.openSelectionSheet(value, field, holder, groupName, view);
    }
}
