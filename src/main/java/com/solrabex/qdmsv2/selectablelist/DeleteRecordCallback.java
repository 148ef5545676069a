/*
 * Handles the reply to a delete request started from a question row's swipe menu. It closes the
 * confirmation dialog when the request finishes or reports an error. On a true status it shows a
 * success dialog whose OK button empties the list and reloads it from page 1. Every view change is
 * posted through the owning activity's runOnUiThread.
 */
package com.solrabex.qdmsv2.selectablelist;

import android.content.Context;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.bottomsheet.CustomAlertDialog;
import com.solrabex.qdmsv2.service.RequestFactory;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.results.DeleteResultModel;

class DeleteRecordCallback extends ErrorNotifier<DeleteResultModel> {
    /**
     * The yes/no confirmation dialog the delete was started from; onFinish and showError close it,
     * onSuccess does not.
     */
    final CustomAlertDialog dialog;
    final QuestionTemplateFragment.QuestionAdapter adapter;



    DeleteRecordCallback(final QuestionTemplateFragment.QuestionAdapter adapter, final Context context, final CustomAlertDialog dialog) {
        super(context);
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onFinish() {
        adapter.fragment.activity.runOnUiThread(dialog::dismiss);
    }

    @Override
    public void showError(final GenericResultModel resultModel, final boolean isError) {
        super.showError(resultModel, isError);
        adapter.fragment.activity.runOnUiThread(dialog::dismiss);
    }

    @Override
    public void onSuccess(final DeleteResultModel result) {
        // A false status shows nothing here, so the list keeps its rows until the user refreshes.
        if (result.status) {
            adapter.fragment.activity.runOnUiThread(() -> {
                final CustomAlertDialog successDialog = RequestFactory.getInstance(adapter.fragment.activity)
                        .createRequestWithText(
                                result.messageTitle,
                                result.message,
                                CustomAlertDialog.AlertType.SUCCESS,
                                false,
                                false, true
                        );
                // Order matters. Rows are cleared and the adapter is notified before loadPage
                // refills, so old rows never sit beside the reloaded ones.
                successDialog.setPositiveButton(adapter.fragment.getActivity().getString(R.string.dialog_ok), clickedDialog -> {
                    adapter.sections.clear();
                    adapter.fragment.sections.clear();
                    adapter.fragment.activity.isFirstLoad = false;
                    adapter.fragment.recyclerView.setRefreshing(false);
                    adapter.fragment.adapter.notifyDataSetChanged();
                    // Resetting page to 1 makes loadPage ask for the first page again, and makes
                    // addPageItems disable load-more before inserting the reloaded rows.
                    adapter.fragment.page = 1;
                    adapter.fragment.loadPage();
                    clickedDialog.dismiss();
                });
                successDialog.show();
            });
        }
    }
}
