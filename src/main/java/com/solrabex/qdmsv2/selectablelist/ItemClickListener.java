/*
 * Handles taps on list rows: it reads the tapped row's fields from the fragment's adapter and
 * takes the first field whose control id is ServicePath. A non-empty text is passed to
 * connectService; otherwise a long error toast is shown. Long clicks do nothing.
 */
package com.solrabex.qdmsv2.selectablelist;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.marshalchen.ultimaterecyclerview.ItemTouchListenerAdapter;

class ItemClickListener implements ItemTouchListenerAdapter.RecyclerViewOnItemClickListener {
    final DelegationListFragment fragment;

    ItemClickListener(DelegationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(RecyclerView parent, View clickedView, int position) {
        // The header offset is handled inside getItem, so the raw position from the touch listener
        // is passed straight through.
        Field field = Linq.stream(fragment.adapter.getItem(position))
                .where(fld -> fld.control.id.equals("ServicePath"))
                .select(IdentityFieldSelector.INSTANCE)
                .firstOrNull();
        if (field != null && field.control != null && !TextUtils.isEmpty(field.control.text)) {
            fragment.connectService(field.control.text);
        }
        else Toast.makeText(fragment.getActivity(), "Servis Path alınamadı!\n Tekrar deneyin.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemLongClick(RecyclerView parent, View clickedView, int position) {

    }
}
