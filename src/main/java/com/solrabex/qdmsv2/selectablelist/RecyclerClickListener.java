/*
 * Handles taps and long presses on the rows of a TableListFragment. Both handlers get the tapped
 * row's fields from the fragment's adapter and find fields by their control id. A tap opens
 * DynamicActivity for the row's record. A long press opens a DynamicPopupDialog, and a positive
 * result from it reloads the list from its first page.
 */
package com.solrabex.qdmsv2.selectablelist;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.actionpopup.DynamicPopupDialog;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.google.android.material.snackbar.Snackbar;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;

import java.util.List;

class RecyclerClickListener implements ItemTouchListenerAdapter.RecyclerViewOnItemClickListener {

    final TableListFragment fragment;

    RecyclerClickListener(TableListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(RecyclerView parent, View clickedView, int position) {
        List<Field> rowData = fragment.adapter.getRow(position);
        // The first field in the row whose control id matches is taken, or null if there is none.
        Field idField = Linq.stream(rowData).where(f -> f.control.id.equals("Id")).select(f -> f).firstOrNull();
        Field pageHeaderField1 = Linq.stream(rowData).where(f -> f.control.id.equals("PageHeader")).select(f -> f).firstOrNull();
        // A row without a "PageHeader" field uses its "Header2" field as the page header.
        if (pageHeaderField1 == null) {
            pageHeaderField1 = Linq.stream(rowData).where(f -> f.control.id.equals("Header2")).select(f -> f).firstOrNull();
        }
        Field servicePath = Linq.stream(rowData).where(f -> f.control.id.equals("ServicePath")).select(f -> f).firstOrNull();
        // A missing or empty Id ends the tap with a toast, so no activity is started.
        if (idField == null || idField.control == null || TextUtils.isEmpty(idField.control.text)) {
            Toast.makeText(fragment.getActivity(), fragment.getString(R.string.registration_number_failed), Toast.LENGTH_LONG).show();
            return;
        }
        Intent dynamicActivityIntent = new Intent(fragment.getActivity(), DynamicActivity.class);
        // The record id must be numeric text, since Integer.parseInt throws NumberFormatException
        // on anything else.
        dynamicActivityIntent.putExtra("RecordId", Integer.parseInt(idField.control.text));
        if (idField.control.attribute != null) {
            dynamicActivityIntent.putExtra("IsReadonly", idField.control.attribute.isReadonly);
        }
        if (pageHeaderField1 != null && pageHeaderField1.control != null && !TextUtils.isEmpty(pageHeaderField1.control.text)) {

            dynamicActivityIntent.putExtra("PageHeader", pageHeaderField1.control.text);
        }
        // The activity is started only inside this branch, so a row without a non-empty
        // ServicePath builds the intent but opens nothing.
        if (servicePath != null && servicePath.control != null && !TextUtils.isEmpty(servicePath.control.text)) {
            dynamicActivityIntent.putExtra("ServicePath", servicePath.control.text);
            fragment.startActivity(dynamicActivityIntent);
        }
    }

    @Override
    public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
        List<Field> rowData = fragment.adapter.getRow(position);
        // The warning stays on only when the row has a "LongPressPageHeader" field. Rows that fall
        // back to "PageHeader" fail silently when they have no long-press service path.
        boolean showWarning = true;
        Field pageHeaderField = Linq.stream(rowData).where(f -> f.control.id.equals("LongPressPageHeader")).select(f -> f).firstOrNull();
        if (pageHeaderField == null) {
            showWarning = false;
            pageHeaderField = Linq.stream(rowData).where(f -> f.control.id.equals("PageHeader")).select(f -> f).firstOrNull();
        }
        Field servicePathField = Linq.stream(rowData).where(f -> f.control.id.equals("LongPressServicePath")).select(f -> f).firstOrNull();
        if (servicePathField != null && servicePathField.control != null && !TextUtils.isEmpty(servicePathField.control.text)) {
            // The control text of either header field becomes the popup title; without both the
            // popup has no title.
            DynamicPopupDialog popupDialog = DynamicPopupDialog.newInstance(pageHeaderField != null ? pageHeaderField.control.text : null, servicePathField.control.text);
            // A true result calls refresh(true), which resets paging and clears the list before
            // fetching page 1 again.
            popupDialog.setResultListener((callback) -> {
                if (callback)
                    fragment.refresh(true);
            });
            popupDialog.show(fragment.getFragmentManager(), "Alert");
        } else if (showWarning) {
            Snackbar.make(fragment.recyclerView, fragment.getString(R.string.servicePathisNullorEmpty), Snackbar.LENGTH_LONG).show();
        }
    }
}
