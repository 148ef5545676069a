/*
 * Fetches the menu from the server for the saved session through a single shared instance. getMenu
 * builds the request from the stored token, the type and an optional module. It sends it with
 * token, mobile-data and app-version headers to a client set up with the saved server address and
 * SSL settings. The result is then reported asynchronously through the caller's ErrorNotifier.
 */
package com.solrabex.qdmsv2.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.network.callbacks.ApiErrorHandler;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.menu.GetMenuResultItem;
import com.solrabex.qdmsv2.restApi.parameters.GetMenuParameters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class MenuService extends ServiceBase {

    private static final MenuService instance = new MenuService();
    /**
     * Replaced by every getInstance call and shared by all users of the singleton, so getMenu uses
     * whichever context was passed in last.
     */
    private static Context context;

    private MenuService() {
    }

    public static MenuService getInstance(Context cx) {
        context = cx;
        return instance;
    }

    /**
     * culture goes to the API call itself, not into the parameters object. A body without hasError
     * goes to onSuccess with its result, and a body with hasError goes to onError; onComplete
     * follows any response, even one with no body.
     */
    public void getMenu(String culture, int type, String module, final ErrorNotifier<List<GetMenuResultItem>> error) {
        GetMenuParameters parameters = new GetMenuParameters();
        parameters.token = SessionManager.getInstance(context).getToken();
        parameters.type = type;
        // An empty or null module leaves the parameter unset, so no module filter is sent.
        if (!TextUtils.isEmpty(module)) parameters.module = module;

        Map<String, String> qheaders = new HashMap<>();
        qheaders.put("QToken", SessionManager.getInstance(context).getToken());
        qheaders.put("VerifyMobileData", ProgressHelper.getInstance(context).getVerifyMobileData());
        PackageInfo pInfo = null;
        // If the package cannot be found, the QAppVersion header is omitted and the request still
        // goes out.
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            qheaders.put("QAppVersion", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // createClient, inherited from ServiceBase, gets the saved server address, pinning flag
        // and public key from SessionManager.
        createClient(SessionManager.getInstance(context).getServerAddress(), SessionManager.getInstance(context).isSslPinging(), SessionManager.getInstance(context).getSslPublicKey()).getMenu(culture, parameters, qheaders)
                .enqueue(new ApiErrorHandler<GenericResultModel<List<GetMenuResultItem>>>(context, error, true) {
            @Override
            public void onResponse(Response<GenericResultModel<List<GetMenuResultItem>>> response) {
                GenericResultModel<List<GetMenuResultItem>> body = response.body();
                if (body != null) {
                    List<GetMenuResultItem> result = body.result;
                    if (!body.hasError) {
                        error.onSuccess(result);
                    } else {
                        error.onError(body, true);
                    }
                }
                error.onComplete();
            }
        });
    }
}
