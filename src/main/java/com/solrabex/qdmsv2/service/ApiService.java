/*
 * Issues QDMS REST calls and turns each reply into callbacks on an ErrorNotifier. Every public
 * method follows one path: it builds a header map from the session token, the VerifyMobileData
 * value held by ProgressHelper and, in all but deleteItem, the installed app version. It then asks
 * ServiceBase for a client bound to the session's current server settings and enqueues the call
 * with an ApiErrorHandler whose onResponse unwraps the GenericResultModel. All methods read the
 * static appContext, so getInstance(Context) has to have been called before any request method.
 */
package com.solrabex.qdmsv2.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.network.callbacks.ApiErrorHandler;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.qdmsController.QDMSController;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Tab;
import com.solrabex.qdmsv2.restApi.models.results.AddOrUpdateResultModel;
import com.solrabex.qdmsv2.restApi.models.results.ChangeStateResult;
import com.solrabex.qdmsv2.restApi.models.results.DeleteResultModel;
import com.solrabex.qdmsv2.restApi.models.results.GetDetailFormButtons;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Sends QDMS API calls with session headers and reports the results to an ErrorNotifier. There
 * is one shared instance. Each request builds a new client from the session's current server
 * address and SSL settings, so changes to those settings apply to the next call.
 */
public class ApiService extends ServiceBase {
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static final ApiService instance = new ApiService();

    /**
     * Shared by every request method for SessionManager, ProgressHelper and package lookups. Each
     * getInstance call overwrites it, so the context passed in last is the one all later requests
     * use.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private ApiService() {
    }

    /**
     * Stores the given context as the shared one before returning the single instance, even when
     * an earlier caller set a different context. The same context is also handed to each
     * ApiErrorHandler created afterwards.
     */
    public static ApiService getInstance(Context context) {
        appContext = context;
        return instance;
    }

    /**
     * Sends body to the addOrUpdate endpoint with token as its own argument, separate from the
     * QToken header, which always comes from the session. The handler gets onSuccess with the
     * unwrapped AddOrUpdateResultModel, or onError with the whole result model when hasError is
     * set.
     */
    public void addOrUpdate(String token, QDMSController body, ErrorNotifier<AddOrUpdateResultModel> handler) {
        Map<String, String> headers = new HashMap<>();
        // Header values are read at call time, so a token refreshed in SessionManager applies from
        // the next request.
        headers.put("QToken", SessionManager.getInstance(appContext).getToken());
        headers.put("VerifyMobileData", ProgressHelper.getInstance(appContext).getVerifyMobileData());

        // Looks up the version of this app's own package. If the lookup fails, the header is left
        // out and the request still goes ahead.
        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            String version = pInfo.versionName;
            headers.put("QAppVersion", version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // enqueue returns at once; the reply arrives later through the anonymous handler below,
        // not on the calling stack.
        createClient(SessionManager.getInstance(appContext).getServerAddress(), SessionManager.getInstance(appContext).isSslPinging(), SessionManager.getInstance(appContext).getSslPublicKey()).addOrUpdate(token, body, headers)
                .enqueue(new ApiErrorHandler<GenericResultModel<AddOrUpdateResultModel>>(appContext, handler, true) {
            @Override
            public void onResponse(Response<GenericResultModel<AddOrUpdateResultModel>> response) {
                // Retrofit's body() is null for a non-2xx status or an empty body.
                GenericResultModel<AddOrUpdateResultModel> result = response.body();
                // With no body, neither onSuccess nor onError fires here; the handler only sees
                // onComplete.
                if (result != null) {
                    AddOrUpdateResultModel data = result.result;
                    // hasError comes from the server's envelope, so an HTTP success can still
                    // reach onError. data may be null on success and is passed through unchanged.
                    if (!result.hasError) {
                        handler.onSuccess(data);
                    } else {
                        handler.onError(result, true);
                    }
                }
                // Runs after either outcome and also after a null body, so onComplete is the one
                // callback every delivered response gives here.
                handler.onComplete();
            }
        });
    }

    /**
     * Same header and reply handling as addOrUpdate, but with no request body; only token is sent
     * as an argument besides the headers.
     */
    public void getDetailFormButtons(String token, ErrorNotifier<GetDetailFormButtons> handler) {
        Map<String, String> headers = new HashMap<>();
        headers.put("QToken", SessionManager.getInstance(appContext).getToken());
        headers.put("VerifyMobileData", ProgressHelper.getInstance(appContext).getVerifyMobileData());

        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            String version = pInfo.versionName;
            headers.put("QAppVersion", version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        createClient(SessionManager.getInstance(appContext).getServerAddress(), SessionManager.getInstance(appContext).isSslPinging(), SessionManager.getInstance(appContext).getSslPublicKey()).getDetailFormButtons(token, headers)
                .enqueue(new ApiErrorHandler<GenericResultModel<GetDetailFormButtons>>(appContext, handler, true) {
            @Override
            public void onResponse(Response<GenericResultModel<GetDetailFormButtons>> response) {
                GenericResultModel<GetDetailFormButtons> result = response.body();
                if (result != null) {
                    GetDetailFormButtons data = result.result;
                    if (!result.hasError) {
                        handler.onSuccess(data);
                    } else {
                        handler.onError(result, true);
                    }
                }
                handler.onComplete();
            }
        });
    }

    /**
     * Same flow as addOrUpdate, but the unwrapped result is a List<Tab>. An empty list from the
     * server reaches onSuccess as it is, not onError.
     */
    public void getTabs(String token, QDMSController body, ErrorNotifier<List<Tab>> handler) {
        Map<String, String> headers = new HashMap<>();
        headers.put("QToken", SessionManager.getInstance(appContext).getToken());
        headers.put("VerifyMobileData", ProgressHelper.getInstance(appContext).getVerifyMobileData());

        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            String version = pInfo.versionName;
            headers.put("QAppVersion", version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        createClient(SessionManager.getInstance(appContext).getServerAddress(), SessionManager.getInstance(appContext).isSslPinging(), SessionManager.getInstance(appContext).getSslPublicKey()).getTabs(token, body, headers)
                .enqueue(new ApiErrorHandler<GenericResultModel<List<Tab>>>(appContext, handler, true) {
            @Override
            public void onResponse(Response<GenericResultModel<List<Tab>>> response) {
                GenericResultModel<List<Tab>> result = response.body();
                if (result != null) {
                    List<Tab> data = result.result;
                    if (!result.hasError) {
                        handler.onSuccess(data);
                    } else {
                        handler.onError(result, true);
                    }
                }
                handler.onComplete();
            }
        });
    }

    /**
     * Like getTabs, but params go to getTabsWithQuery as an extra map alongside body and headers.
     * The notifier is named callback here and is used exactly as handler is in the other methods.
     */
    public void getTabsWithParams(String token, QDMSController body, Map<String, String> params, ErrorNotifier<List<Tab>> callback) {
        Map<String, String> headers = new HashMap<>();
        headers.put("QToken", SessionManager.getInstance(appContext).getToken());
        headers.put("VerifyMobileData", ProgressHelper.getInstance(appContext).getVerifyMobileData());

        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            String version = pInfo.versionName;
            headers.put("QAppVersion", version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        createClient(SessionManager.getInstance(appContext).getServerAddress(), SessionManager.getInstance(appContext).isSslPinging(), SessionManager.getInstance(appContext).getSslPublicKey()).getTabsWithQuery(token, body, params, headers)
                .enqueue(new ApiErrorHandler<GenericResultModel<List<Tab>>>(appContext, callback, true) {
            @Override
            public void onResponse(Response<GenericResultModel<List<Tab>>> response) {
                GenericResultModel<List<Tab>> result = response.body();
                if (result != null) {
                    List<Tab> data = result.result;
                    if (!result.hasError) {
                        callback.onSuccess(data);
                    } else {
                        callback.onError(result, true);
                    }
                }
                callback.onComplete();
            }
        });
    }

    /**
     * Same request shape as getTabs, sent through the client's loadTabs call instead.
     */
    public void loadTabs(String token, QDMSController body, ErrorNotifier<List<Tab>> handler) {
        Map<String, String> headers = new HashMap<>();
        headers.put("QToken", SessionManager.getInstance(appContext).getToken());
        headers.put("VerifyMobileData", ProgressHelper.getInstance(appContext).getVerifyMobileData());

        // Here a failed version lookup is dropped without logging; the header is still just
        // omitted.
        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            String version = pInfo.versionName;
            headers.put("QAppVersion", version);
        } catch (PackageManager.NameNotFoundException ignored) {

        }

        createClient(SessionManager.getInstance(appContext).getServerAddress(), SessionManager.getInstance(appContext).isSslPinging(), SessionManager.getInstance(appContext).getSslPublicKey()).loadTabs(token, body, headers)
                .enqueue(new ApiErrorHandler<GenericResultModel<List<Tab>>>(appContext, handler, true) {
            @Override
            public void onResponse(Response<GenericResultModel<List<Tab>>> response) {
                GenericResultModel<List<Tab>> result = response.body();
                if (result != null) {
                    List<Tab> data = result.result;
                    if (!result.hasError) {
                        handler.onSuccess(data);
                    } else {
                        handler.onError(result, true);
                    }
                }
                handler.onComplete();
            }
        });
    }

    /**
     * Sends token with only the VerifyMobileData and QToken headers. Unlike the other requests, no
     * QAppVersion header is added and no request body is sent.
     */
    public void deleteItem(String token, ErrorNotifier<DeleteResultModel> handler) {
        Map<String, String> headers = new HashMap<>();
        headers.put("VerifyMobileData", ProgressHelper.getInstance(appContext).getVerifyMobileData());
        headers.put("QToken", SessionManager.getInstance(appContext).getToken());

        createClient(SessionManager.getInstance(appContext).getServerAddress(), SessionManager.getInstance(appContext).isSslPinging(), SessionManager.getInstance(appContext).getSslPublicKey()).deleteEntity(token, headers)
                .enqueue(new ApiErrorHandler<GenericResultModel<DeleteResultModel>>(appContext, handler, true) {
            @Override
            public void onResponse(Response<GenericResultModel<DeleteResultModel>> response) {
                GenericResultModel<DeleteResultModel> result = response.body();
                if (result != null) {
                    DeleteResultModel data = result.result;
                    if (!result.hasError) {
                        handler.onSuccess(data);
                    } else {
                        handler.onError(result, true);
                    }
                }
                handler.onComplete();
            }
        });
    }

    /**
     * body is a plain string here rather than a QDMSController, and there is no separate token
     * argument; the session token still goes in the QToken header.
     */
    public void changeState(String body, ErrorNotifier<ChangeStateResult> handler) {
        Map<String, String> headers = new HashMap<>();
        headers.put("QToken", SessionManager.getInstance(appContext).getToken());
        headers.put("VerifyMobileData", ProgressHelper.getInstance(appContext).getVerifyMobileData());

        try {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            String version = pInfo.versionName;
            headers.put("QAppVersion", version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        createClient(SessionManager.getInstance(appContext).getServerAddress(), SessionManager.getInstance(appContext).isSslPinging(), SessionManager.getInstance(appContext).getSslPublicKey()).changeState(body, headers)
                .enqueue(new ApiErrorHandler<GenericResultModel<ChangeStateResult>>(appContext, handler, true) {
            @Override
            public void onResponse(Response<GenericResultModel<ChangeStateResult>> response) {
                GenericResultModel<ChangeStateResult> result = response.body();
                if (result != null) {
                    ChangeStateResult data = result.result;
                    if (!result.hasError) {
                        handler.onSuccess(data);
                    } else {
                        handler.onError(result, true);
                    }
                }
                handler.onComplete();
            }
        });
    }
}
