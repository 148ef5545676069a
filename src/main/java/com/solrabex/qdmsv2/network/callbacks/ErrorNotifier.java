/*
 * Base result callback that gives empty onStart and onFinish hooks and shows server errors in
 * dialogs. onError hands the model to showError, and onComplete hands off to onFinish. showError
 * does nothing unless showErrors is true. Then it posts to the main looper either an invalid-token
 * dialog or a detailed alert with the model's message and detail. The invalid-token dialog logs
 * the session out and opens LoginActivity once it is dismissed. ApiErrorHandler calls showError
 * with false and then onFinish. onSuccess is left to subclasses.
 */
package com.solrabex.qdmsv2.network.callbacks;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.bottomsheet.CustomAlertDialog;
import com.solrabex.qdmsv2.common.ErrorType;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.service.RequestFactory;
import com.solrabex.qdmsv2.service.SessionManager;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.ui.login.LoginActivity;

public abstract class ErrorNotifier<T> implements  ResultCallback<T>{
    private final Context context;

    public ErrorNotifier(Context context){
        this.context = context;
    }

    /**
     * Called before the request is sent.
     */
    public void onStart() {
    }

    /**
     * Called once the request has ended, after its result or error.
     */
    @Override
    public void onFinish() {
    }

    /**
     * The server answered with HasError: reported like any other server error.
     */
    public void onError(GenericResultModel model, boolean showErrors) {
        showError(model, showErrors);
    }

    public void onComplete() {
        onFinish();
    }

    /**
     * The message and detail come from the model's errorMessage and errorMessageDetail fields.
     */
    public void showError(GenericResultModel model, boolean showErrors){
        if (showErrors){
            Handler handler = new Handler(context.getMainLooper());
            // An invalid token logs the user out and returns to the login screen once the dialog is closed
            if (model.errorCode==ErrorType.InvalidToken.getValue())
                handler.post(() -> {
                    CustomAlertDialog alert =  RequestFactory.getInstance(context).createRequestWithText(context.getString(R.string.web_servis_hatasi), model.errorMessage, CustomAlertDialog.AlertType.WARNING, false,false,true);
                    // The OK button only dismisses. Logout is left to the dismiss listener, so it
                    // also runs on any other way the dialog is dismissed.
                    alert.setPositiveButtonRes(R.string.tamam, dialog -> {
                        dialog.dismiss();
                    });
                    alert.setOnDismissListener(dialog -> {
                        // The session is ended before LoginActivity starts, so the login screen
                        // opens without a session.
                        SessionManager.getInstance(context).logout();
                        Intent intent = new Intent(context, LoginActivity.class);
                        // If a LoginActivity is already in the task, the activities above it are
                        // removed rather than a second copy being stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    });
                    alert.show();
                });
            else
                handler.post(() -> ProgressHelper.getInstance(context).showDetailedAlert(context.getString(R.string.web_servis_hatasi),
                        model.errorMessage, model.errorMessageDetail));
        }
    }
}
