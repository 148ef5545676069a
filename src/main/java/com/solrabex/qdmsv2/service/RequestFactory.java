/*
 * Builds CustomAlertDialog instances preset with a title, an optional message or timer, and which
 * buttons and error details are visible. Each factory method creates a fresh dialog on the context
 * stored by the latest getInstance call. It returns the dialog after setting only these values, so
 * the caller can configure it further.
 */
package com.solrabex.qdmsv2.service;

import android.annotation.SuppressLint;
import android.content.Context;

import com.solrabex.qdmsv2.bottomsheet.CustomAlertDialog;

public class RequestFactory {

    @SuppressLint("StaticFieldLeak")
    private static RequestFactory instance;

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private RequestFactory() {

    }

    /**
     * Created lazily on the first call. Every call replaces the stored context, and all later
     * dialogs are built on it.
     */
    public static RequestFactory getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new RequestFactory();
        }
        return instance;
    }

    /**
     * Title and message come from resource ids; the three flags map directly to the visibility of
     * the negative button, the error details and the positive button.
     */
    public CustomAlertDialog createRequestWithIdAndCode(int titleId, int messageId, CustomAlertDialog.AlertType alertType, boolean negativeVisible, boolean errorDetailVisible, boolean positiveVisible){
        CustomAlertDialog customRequestDialog = new CustomAlertDialog(appContext, alertType);
        customRequestDialog.setTitleRes(titleId);
        customRequestDialog.setMessageRes(messageId);
        customRequestDialog.setPositiveVisible(positiveVisible);
        customRequestDialog.setErrorDetailsVisible(errorDetailVisible);
        customRequestDialog.setNegativeVisible(negativeVisible);
        return customRequestDialog;
    }

    public CustomAlertDialog createRequestWithText(String title, String message, CustomAlertDialog.AlertType alertType, boolean negativeVisible, boolean errorDetailVisible, boolean positiveVisible){
        CustomAlertDialog customRequestDialog = new CustomAlertDialog(appContext, alertType);
        customRequestDialog.setTitleText(title);
        customRequestDialog.setMessageText(message);
        customRequestDialog.setPositiveVisible(positiveVisible);
        customRequestDialog.setErrorDetailsVisible(errorDetailVisible);
        customRequestDialog.setNegativeVisible(negativeVisible);
        return customRequestDialog;
    }

    /**
     * Sets a title only; no message is applied.
     */
    public CustomAlertDialog createRequestWithId(int title, CustomAlertDialog.AlertType alertType, boolean negativeVisible, boolean errorDetailVisible, boolean positiveVisible){
        CustomAlertDialog customRequestDialog = new CustomAlertDialog(appContext, alertType);
        customRequestDialog.setTitleRes(title);
        customRequestDialog.setPositiveVisible(positiveVisible);
        customRequestDialog.setErrorDetailsVisible(errorDetailVisible);
        customRequestDialog.setNegativeVisible(negativeVisible);
        return customRequestDialog;
    }

    /**
     * A numberFlag that is not a multiple of 100 goes to setTimerMinutes, and any multiple of 100,
     * including 0, goes to setTimerSeconds. So 5 calls setTimerMinutes(5) and 300 calls
     * setTimerSeconds(300). A negative value such as -5 also goes to minutes, since -5 % 100 is
     * -5.
     */
    public CustomAlertDialog createRequestWithTextAndFlag(String titleText, CustomAlertDialog.AlertType alertType, int numberFlag, String hint, boolean negativeVisible, boolean errorDetailsVisible, boolean positiveVisible){
        CustomAlertDialog customAlertDialog;
        if (numberFlag % 100 != 0) {
            customAlertDialog = new CustomAlertDialog(appContext, alertType);
            customAlertDialog.setTitleText(titleText);
            customAlertDialog.setTimerMinutes(numberFlag);
        } else {
            customAlertDialog = new CustomAlertDialog(appContext, alertType);
            customAlertDialog.setTitleText(titleText);
            customAlertDialog.setTimerSeconds(numberFlag);
        }
        customAlertDialog.setPositiveVisible(positiveVisible);
        customAlertDialog.setNegativeVisible(negativeVisible);
        customAlertDialog.setErrorDetailsVisible(errorDetailsVisible);
        customAlertDialog.setHintText(hint);
        return customAlertDialog;
    }
}
