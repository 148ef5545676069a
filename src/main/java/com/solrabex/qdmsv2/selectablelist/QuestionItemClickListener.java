/*
 * Opens the detail screen for a tapped row of the question list. It finds the row's cells by
 * control id: Id, PageHeader with Header2 as a fallback, and ServicePath. It then starts the
 * dynamic activity with the record number, read-only flag, header and service path as extras. A
 * missing record id or service path shows a toast instead of navigating, and long clicks do
 * nothing.
 */
package com.solrabex.qdmsv2.selectablelist;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.ui.dynamic.DynamicActivity;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;

class QuestionItemClickListener implements ItemTouchListenerAdapter.RecyclerViewOnItemClickListener {
    /**
     * fragment
     */
    final QuestionTemplateFragment fragment;

    /**
     * constructor
     */
    QuestionItemClickListener(QuestionTemplateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View view, int position) {

        // position is the raw adapter position; getSectionItems subtracts one when a custom header
        // view is set, so the header row is not counted as data.
        Field recordId = Linq.stream(fragment.adapter.getSectionItems(position))
                .where(l -> l.control.id.equals("Id"))
                .select(IdentityFieldSelector.INSTANCE)
                .firstOrNull();

        Field pageHeader = Linq.stream(fragment.adapter.getSectionItems(position))
                .where(l -> l.control.id.equals("PageHeader"))
                .select(IdentityFieldSelector.INSTANCE)
                .firstOrNull();
        if (pageHeader == null)
            pageHeader = Linq.stream(fragment.adapter.getSectionItems(position))
                    .where(l -> l.control.id.equals("Header2"))
                    .select(IdentityFieldSelector.INSTANCE)
                    .firstOrNull();
        Field servicePath = Linq.stream(fragment.adapter.getSectionItems(position))
                .where(l -> l.control.id.equals("ServicePath"))
                .select(IdentityFieldSelector.INSTANCE)
                .firstOrNull();

        if (recordId == null || recordId.control == null || TextUtils.isEmpty(recordId.control.text))
            Toast.makeText(fragment.getActivity(), "Kayıt numarası alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
        else {
            Intent intent = new Intent(fragment.getActivity(), DynamicActivity.class);
            // The Id text must be a decimal integer such as "12", which becomes the int 12;
            // Integer.parseInt throws NumberFormatException for anything else.
            intent.putExtra("RecordId", Integer.parseInt(recordId.control.text));


            // Without an attribute no IsReadonly extra is added.
            if (recordId.control.attribute != null) {
                intent.putExtra("IsReadonly", recordId.control.attribute.isReadonly);
            }

            if (pageHeader != null && pageHeader.control != null && !TextUtils.isEmpty(pageHeader.control.text)) {
                intent.putExtra("PageHeader", pageHeader.control.text);
            }
            if (servicePath != null && servicePath.control != null && !TextUtils.isEmpty(servicePath.control.text)) {
                intent.putExtra("ServicePath", servicePath.control.text);

                // Sets the activity's isRefreshing flag before leaving, the same flag the add
                // button sets when the tab defines a reload service path.
                if (!TextUtils.isEmpty(fragment.attribute.reloadServicePath)) {
                    fragment.activity.isRefreshing = true;
                }
                // The activity starts only when a service path is present; the page header extra
                // is optional.
                fragment.startActivity(intent);
            } else {
                Toast.makeText(fragment.getActivity(), "Servis Path alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onItemLongClick(RecyclerView recyclerView, View view, int i) {


    }
}
