/*
 * Declares the HTTP endpoints that Retrofit turns into AsyncCall-returning methods. Nine of them
 * POST to WebApi/api with a caller-chosen servicePath, and every method except getPublicKey and
 * ping wraps its result in GenericResultModel. Every method but getPublicKey takes a header map,
 * and each entry becomes one request header. Paths have no leading slash, so they resolve under
 * the base URL's own path.
 */
package com.solrabex.qdmsv2.network;

import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.login.CheckServiceResult;
import com.solrabex.qdmsv2.restApi.models.login.LicanceServerResult;
import com.solrabex.qdmsv2.restApi.models.login.UserLoginResult;
import com.solrabex.qdmsv2.restApi.models.menu.GetMenuResultItem;
import com.solrabex.qdmsv2.restApi.models.qdmsController.QDMSController;
import com.solrabex.qdmsv2.restApi.models.qdmsController.Tab;
import com.solrabex.qdmsv2.restApi.models.results.AddOrUpdateResultModel;
import com.solrabex.qdmsv2.restApi.models.results.ChangeStateResult;
import com.solrabex.qdmsv2.restApi.models.results.DeleteResultModel;
import com.solrabex.qdmsv2.restApi.models.results.GetDetailFormButtons;
import com.solrabex.qdmsv2.restApi.parameters.GetMenuParameters;
import com.solrabex.qdmsv2.restApi.parameters.LicanceServerParameters;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface QdmsApiService {

    //region "NetworkSettings"
    @POST("WebApi/api/{servicePath}")
    AsyncCall<GenericResultModel<Boolean>> callBooleanService(@Path("servicePath") String servicePath,
                                                              @HeaderMap Map<String, String> headers);

    /**
     * Fixed endpoint that sends only headers, with an empty POST body, and expects a
     * CheckServiceResult.
     */
    @POST("WebApi/api/BSAT/CheckService")
    AsyncCall<GenericResultModel<CheckServiceResult>> checkService(@HeaderMap Map<String, String> headers);

    /**
     * Gson serializes the QDMSController as the JSON body, and servicePath selects which WebApi
     * action receives it.
     */
    @POST("WebApi/api/{servicePath}")
    AsyncCall<GenericResultModel<List<Tab>>> getTabs(@Path("servicePath") String servicePath,
                                                     @Body QDMSController qdmsController,
                                                     @HeaderMap Map<String, String> headers);

    /**
     * Sends the same request shape and expects the same List<Tab> result as getTabs.
     */
    @POST("WebApi/api/{servicePath}")
    AsyncCall<GenericResultModel<List<Tab>>> loadTabs(@Path("servicePath") String servicePath,
                                                      @Body QDMSController qdmsController,
                                                      @HeaderMap Map<String, String> headers);

    /**
     * Like getTabs, but each queryMap entry is appended as a URL query parameter, so {id=5} adds
     * ?id=5; a null key or value makes Retrofit throw.
     */
    @POST("WebApi/api/{servicePath}")
    AsyncCall<GenericResultModel<List<Tab>>> getTabsWithQuery(@Path("servicePath") String servicePath,
                                                              @Body QDMSController qdmsController,
                                                              @QueryMap Map<String, String> queryMap,
                                                              @HeaderMap Map<String, String> headers);

    /**
     * The path variable supplies only the controller segment here; the GetMenu action name is
     * fixed.
     */
    @POST("WebApi/api/{controllerName}/GetMenu")
    AsyncCall<GenericResultModel<List<GetMenuResultItem>>> getMenu(@Path("controllerName") String controllerName,
                                                                   @Body GetMenuParameters getMenuParameters,
                                                                   @HeaderMap Map<String, String> headers);

    /**
     * Goes to MobileLicenseService/api instead of WebApi/api, carries a fixed GuidToken header
     * instead of a header map, and returns LicanceServerResult without the GenericResultModel
     * wrapper.
     */
    @Headers({
            "GuidToken:YOUR_GUID_TOKEN"
    })
    @POST("MobileLicenseService/api/GetPublicKey")
    AsyncCall<LicanceServerResult> getPublicKey(@Body LicanceServerParameters licanceServerParameters);
    //endregion

    //region "UserService"
    @POST("WebApi/api/{servicePath}")
    AsyncCall<GenericResultModel<UserLoginResult>> callUserLogin(@Path("servicePath") String servicePath,
                                                                 @HeaderMap Map<String, String> headers);

    /**
     * The body is a String, which the Gson converter writes as a quoted JSON string literal.
     */
    @POST("WebApi/api/System/EncryptedLogin")
    AsyncCall<GenericResultModel<UserLoginResult>> encryptedLogin(@Body String encrytedParameter,
                                                                  @HeaderMap Map<String, String> headers);

    /**
     * Posts only headers to a fixed path and expects a UserLoginResult.
     */
    @POST("WebApi/api/BSAT/ReturnRealUser")
    AsyncCall<GenericResultModel<UserLoginResult>> returnRealUser(@HeaderMap Map<String, String> headers);

    /**
     * Shares the request shape of encryptedLogin, a String body plus headers, and also expects a
     * UserLoginResult.
     */
    @POST("WebApi/api/System/CheckVerification")
    AsyncCall<GenericResultModel<UserLoginResult>> checkVerification(@Body String encrytedParameter,
                                                                     @HeaderMap Map<String, String> headers);

    /**
     * The only GET endpoint, and one of two methods whose result is not wrapped in
     * GenericResultModel.
     */
    @GET("WebApi/api/System/Ping")
    AsyncCall<String> ping(@HeaderMap Map<String, String> headers);
    //endregion

    //region "EditFormService"
    @POST("WebApi/api/{servicePath}")
    AsyncCall<GenericResultModel<AddOrUpdateResultModel>> addOrUpdate(@Path("servicePath") String servicePath,
                                                                      @Body QDMSController qdmsController,
                                                                      @HeaderMap Map<String, String> headers);

    /**
     * deleteEntity, changeState and getDetailFormButtons send no body, so everything the server
     * needs must travel in servicePath or the headers.
     */
    @POST("WebApi/api/{servicePath}")
    AsyncCall<GenericResultModel<DeleteResultModel>> deleteEntity(@Path("servicePath") String servicePath,
                                                                  @HeaderMap Map<String, String> headers);

    @POST("WebApi/api/{servicePath}")
    AsyncCall<GenericResultModel<ChangeStateResult>> changeState(@Path("servicePath") String servicePath,
                                                                 @HeaderMap Map<String, String> headers);

    @POST("WebApi/api/{servicePath}")
    AsyncCall<GenericResultModel<GetDetailFormButtons>> getDetailFormButtons(@Path("servicePath") String servicePath,
                                                                             @HeaderMap Map<String, String> headers);
    //endregion
}
