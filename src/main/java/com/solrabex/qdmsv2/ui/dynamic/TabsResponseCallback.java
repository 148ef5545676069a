/*
 * Applies the reply to a callService request on the UI thread of its DynamicActivity. On success
 * it writes back the attachment values that callService blanked, replaces the owner's tabs,
 * re-lays out the bar, keeps the selected tab by id, and clears the busy, pending and refreshing
 * flags. On error it hides progress and clears the busy and pending flags. Either way, an optional
 * ResultCallback hears true or false.
 */
package com.solrabex.qdmsv2.ui.dynamic;

import android.content.Context;

import br.com.zbra.androidlinq.Linq;

import com.solrabex.qdmsv2.common.ControlType;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.helpers.ResultCallback;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Field;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Tab;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

class TabsResponseCallback extends ErrorNotifier<List<Tab>> {

    final DynamicActivity owner;
    /**
     * Maps control ids to the attachment values taken out before sending; it is cleared once they
     * are written back.
     */
    final HashMap attachmentValues;
    final ResultCallback callback;

    TabsResponseCallback(DynamicActivity owner, Context context, HashMap attachmentValues, ResultCallback callback) {
        super(context);
        this.owner = owner;
        this.attachmentValues = attachmentValues;
        this.callback = callback;
    }

    @Override
    public void onFinish() {

        owner.runOnUiThread(() -> {



        });
    }

    @Override
    public void showError(GenericResultModel result, boolean isPopup) {
        super.showError(result, isPopup);

        owner.runOnUiThread(() -> {

            ProgressHelper.getInstance(owner).hide();
            owner.isBusy = false;
            owner.isRequestPending = false;

            if (callback != null)
                callback.onResult(false);

        });
    }

    @Override
    public void onSuccess(List<Tab> result) {

        owner.runOnUiThread(() -> {

            for (Tab newTab : result) {

                // Only the first group of each tab's first area is restored, matching where
                // callService took the values from; an attachment whose id is not in the map gets
                // null.
                if (newTab.areas.get(0).fields.size() > 0) {

                    for (Field newField : newTab.areas.get(0).fields.get(0)) {

                        if (newField.controlType == ControlType.Attachment.getValue()) {
                            newField.control.value = (String) (attachmentValues.get(newField.control.id));
                        }
                    }

                }

            }

            attachmentValues.clear();
            owner.page = 1;
            // The selected tab's id is read from the old list before it is replaced. The lookup
            // below then moves the selection to the index field of the first new tab with that id.
            final String oldVisibleTabName = owner.selectedTabIndex < owner.tabs.size() ? owner.tabs.get(owner.selectedTabIndex).id : null;
            owner.tabs.clear();
            owner.tabs = result;
            // A reply with fewer tabs resets the selection to the first tab.
            if (owner.selectedTabIndex >= owner.tabs.size())
                owner.selectedTabIndex = 0;


            // refreshTabs runs with the clamped index before the id lookup below, so the selection
            // it makes can differ from the final one.
            owner.refreshTabs();
            ProgressHelper.getInstance(owner).hideDelayed(350);
            owner.isBusy = false;

            if (oldVisibleTabName != null) {
                // The selection becomes the matching tab's index field, not its position in the
                // list.
                Tab item = Linq.stream(owner.tabs).where(x -> x.id.equals(oldVisibleTabName)).select(x -> x).firstOrNull();
                if (item != null)
                    owner.selectedTabIndex = item.index;
            }

            // An empty reply just releases the flags. A visible selected tab is selected in the
            // bar and shown; a hidden one is left to a posted refreshTabs, after which the flags
            // are released.
            if (owner.tabs.isEmpty()) {
                owner.isRefreshing = owner.isRequestPending = false;
            } else if (owner.tabs.get(owner.selectedTabIndex).attribute.visibility) {
                owner.isRefreshing = owner.isRequestPending = false;
                Objects.requireNonNull(owner.tabLayout.getTabAt(owner.selectedTabIndex)).select();
                owner.viewPager.setCurrentItem(owner.selectedTabIndex, true);
            } else {

                owner.tabLayout.post(() -> {

                    owner.refreshTabs();
                    owner.isRequestPending = owner.isRefreshing = false;

                });
            }

            owner.pagerAdapter.notifyDataSetChanged();

            if (callback != null)
                callback.onResult(true);
        });

    }
}
