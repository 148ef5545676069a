/*
 * Holds the app's login session and server settings and makes the login-related API calls, all
 * through a single shared instance. Plain settings live in the QDMSPrefs preferences. The token,
 * username, password, SSL public key and user info are kept in SecurePrefs. The network methods
 * build headers and parameters, get a client from ServiceBase.createClient with the saved server
 * address and SSL settings, and report results through an ErrorNotifier. login and verifySms also
 * send their parameters as encrypted JSON produced by encrypt.
 */
package com.solrabex.qdmsv2.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.crypto.AesEncryptor;
import com.solrabex.qdmsv2.crypto.prefs.SecurePrefs;
import com.solrabex.qdmsv2.network.callbacks.ApiErrorHandler;
import com.solrabex.qdmsv2.network.callbacks.ErrorNotifier;
import com.solrabex.qdmsv2.common.AuthProvider;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.models.LoginServerItem;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.login.CheckServiceResult;
import com.solrabex.qdmsv2.restApi.models.login.LicanceServerResult;
import com.solrabex.qdmsv2.restApi.models.login.UserLoginResult;
import com.solrabex.qdmsv2.restApi.parameters.CheckSMSParameter;
import com.solrabex.qdmsv2.restApi.parameters.LicanceServerParameters;
import com.solrabex.qdmsv2.restApi.parameters.UserLoginParameters;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Response;

public class SessionManager extends ServiceBase {

    @SuppressLint("StaticFieldLeak")
    private static final SessionManager instance = new SessionManager();

    /**
     * Replaced by every getInstance call, so all methods use the context most recently passed in.
     * The Activity cast in logout depends on it.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private SessionManager() {
    }

    public static SessionManager getInstance(Context context) {
        appContext = context;
        return instance;
    }

    /**
     * Serialises the SMS check parameters with Gson, encrypts the JSON and sends it with only the
     * VerifyMobileData header, without QToken. A body without hasError goes to onSuccess, one with
     * hasError goes to onError, and onComplete follows any response, including one with no body.
     */
    public void verifySms(CheckSMSParameter cmsParameters, final ErrorNotifier<UserLoginResult> error) {

        Map<String, String> qheaders = new HashMap<>();
        qheaders.put("VerifyMobileData", ProgressHelper.getInstance(appContext).getVerifyMobileData());

        Gson gson = new Gson();
        String jsonObject = gson.toJson(cmsParameters);
        String encParameter = encrypt(jsonObject);
        // When no encrypted value is available, the request is not sent and the notifier gets no
        // call; only an alert with the network error text is shown.
        if (encParameter != null) {
            createClient(getServerAddress(), isSslPinging(), getSslPublicKey()).checkVerification(encParameter, qheaders)
                    .enqueue(new ApiErrorHandler<GenericResultModel<UserLoginResult>>(appContext, error, true) {
                @Override
                public void onResponse(Response<GenericResultModel<UserLoginResult>> response) {
                    GenericResultModel<UserLoginResult> body = response.body();
                    if (body != null) {
                        UserLoginResult result = body.result;
                        if (!body.hasError) {
                            error.onSuccess(result);
                        } else {
                            error.onError(body, true);
                        }
                    }
                    error.onComplete();
                }
            });
        } else
            ProgressHelper.getInstance(appContext).showAlert(appContext.getString(R.string.app_name), appContext.getString(R.string.network_error_description));
    }

    /**
     * Parameters carry the login language, mobileType 2, the given auth type and, when it can be
     * read, the app version name. The whole object is encrypted as in verifySms, and the response
     * is handled the same way.
     */
    public void login(String serverAddress, String newUserId, String password, int authType, final ErrorNotifier<UserLoginResult> error) {

        // Must come before getServerAddress below, which reads this same preference key. The new
        // address is therefore kept even if the login fails.
        saveServerAddress(serverAddress);

        Map<String, String> qheaders = new HashMap<>();
        qheaders.put("VerifyMobileData", ProgressHelper.getInstance(appContext).getVerifyMobileData());

        UserLoginParameters parameters = new UserLoginParameters();
        // May itself pick, apply and save a locale if no login language has been stored yet.
        parameters.culture = getLoginLanguage();
        parameters.userId = newUserId;
        parameters.password = password;
        parameters.mobileType = 2;
        parameters.authenticationType = authType;
        PackageInfo pInfo = null;
        try {
            pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            // If the package cannot be found, version stays unset and the login is still sent.
            parameters.version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();
        String jsonObject = gson.toJson(parameters);
        String encParameter = encrypt(jsonObject);
        if (encParameter != null) {
            createClient(getServerAddress(), isSslPinging(), getSslPublicKey()).encryptedLogin(encParameter, qheaders)
                    .enqueue(new ApiErrorHandler<GenericResultModel<UserLoginResult>>(appContext, error, true) {
                @Override
                public void onResponse(Response<GenericResultModel<UserLoginResult>> response) {
                    GenericResultModel<UserLoginResult> body = response.body();
                    if (body != null) {
                        UserLoginResult result = body.result;
                        if (!body.hasError) {
                            error.onSuccess(result);
                        } else {
                            error.onError(body, true);
                        }
                    }
                    error.onComplete();
                }
            });
        } else
            ProgressHelper.getInstance(appContext).showAlert(appContext.getString(R.string.app_name), appContext.getString(R.string.network_error_description));
    }

    /**
     * The token argument is sent as the call parameter, while the QToken header carries the saved
     * token. Success is judged by a non-null Boolean result rather than hasError, so a false
     * result still reaches onSuccess; a body with a null result goes to onError.
     */
    public void checkMobileVerification(String token, final ErrorNotifier<Boolean> error) {

        Map<String, String> qheaders = new HashMap<>();
        // getInstance(appContext) returns this same instance, so this reads the token saved in
        // SecurePrefs.
        qheaders.put("QToken", getInstance(appContext).getToken());
        qheaders.put("VerifyMobileData", ProgressHelper.getInstance(appContext).getVerifyMobileData());

        createClient(getServerAddress(), isSslPinging(), getSslPublicKey()).callBooleanService(token, qheaders)
                .enqueue(new ApiErrorHandler<GenericResultModel<Boolean>>(appContext, error, true) {
            @Override
            public void onResponse(Response<GenericResultModel<Boolean>> response) {
                GenericResultModel<Boolean> body = response.body();
                if (body != null) {
                    Boolean result = body.result;
                    if (result != null) {
                        error.onSuccess(result);
                    } else {
                        error.onError(body, true);
                    }
                }
            }
        });
    }

    /**
     * Sends the given token to callUserLogin with the saved QToken, VerifyMobileData and app
     * version headers. The outcome is handled as in verifySms.
     */
    public void verifyLogin(String loginSignalRToken, final ErrorNotifier<UserLoginResult> error) {

        Map<String, String> qheaders = new HashMap<>();
        qheaders.put("QToken", getInstance(appContext).getToken());
        qheaders.put("VerifyMobileData", ProgressHelper.getInstance(appContext).getVerifyMobileData());
        PackageInfo pInfo = null;
        try {
            pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            qheaders.put("QAppVersion", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        createClient(getServerAddress(), isSslPinging(), getSslPublicKey()).callUserLogin(loginSignalRToken, qheaders)
                .enqueue(new ApiErrorHandler<GenericResultModel<UserLoginResult>>(appContext, error, true) {
            @Override
            public void onResponse(Response<GenericResultModel<UserLoginResult>> response) {
                GenericResultModel<UserLoginResult> body = response.body();
                if (body != null) {
                    UserLoginResult result = body.result;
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

    /**
     * Calls returnRealUser with only the headers, which carry the saved token. Outcome handling is
     * the same as in verifyLogin.
     */
    public void refreshLogin(final ErrorNotifier<UserLoginResult> error) {

        Map<String, String> qheaders = new HashMap<>();
        qheaders.put("QToken", getInstance(appContext).getToken());
        qheaders.put("VerifyMobileData", ProgressHelper.getInstance(appContext).getVerifyMobileData());
        PackageInfo pInfo = null;
        try {
            pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            qheaders.put("QAppVersion", pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        createClient(getServerAddress(), isSslPinging(), getSslPublicKey()).returnRealUser(qheaders)
                .enqueue(new ApiErrorHandler<GenericResultModel<UserLoginResult>>(appContext, error, true) {
            @Override
            public void onResponse(Response<GenericResultModel<UserLoginResult>> response) {
                GenericResultModel<UserLoginResult> body = response.body();
                if (body != null) {
                    UserLoginResult result = body.result;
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

    /**
     * Tests the given serverUrl rather than the saved address, but with the saved pinning flag and
     * public key. Any non-null body goes to onSuccess without looking at hasError, and onComplete
     * always follows a response.
     */
    public void checkService(String serverUrl, final ErrorNotifier<CheckServiceResult> error) {

        Map<String, String> qheaders = new HashMap<>();
        qheaders.put("VerifyMobileData", ProgressHelper.getInstance(appContext).getVerifyMobileData());

        createClient(serverUrl, getInstance(appContext).isSslPinging(), getInstance(appContext).getSslPublicKey()).checkService(qheaders)
                .enqueue(new ApiErrorHandler<GenericResultModel<CheckServiceResult>>(appContext, error, true) {
            @Override
            public void onResponse(Response<GenericResultModel<CheckServiceResult>> response) {
                GenericResultModel<CheckServiceResult> body = response.body();
                if (body != null) {
                    CheckServiceResult result = body.result;
                    error.onSuccess(result);
                }
                error.onComplete();
            }
        });

    }

    /**
     * Unlike checkService, the caller supplies the pinning flag and key, so a server can be tried
     * before these settings are saved. The raw string body is passed on when it is non-null.
     */
    public void fetchServerData(String serverUrl, boolean isSslPinging, String sslPublicKey, final ErrorNotifier<String> error) {

        Map<String, String> qheaders = new HashMap<>();
        qheaders.put("VerifyMobileData", ProgressHelper.getInstance(appContext).getVerifyMobileData());

        createClient(serverUrl, isSslPinging, sslPublicKey).ping(qheaders)
                .enqueue(new ApiErrorHandler<String>(appContext, error, true) {
            @Override
            public void onResponse(Response<String> response) {
                String result = response.body();
                if (result != null) {
                    error.onSuccess(result);
                }
                error.onComplete();
            }
        });
    }

    /**
     * Pinning is off and the key is empty for this call, and no headers are sent. The response is
     * read directly as LicanceServerResult, not wrapped in GenericResultModel.
     */
    public void getLicense(String serverUrl, LicanceServerParameters parameters, final ErrorNotifier<LicanceServerResult> error) {
        createClient(serverUrl, false, "").getPublicKey(parameters)
                .enqueue(new ApiErrorHandler<LicanceServerResult>(appContext, error, true) {
            @Override
            public void onResponse(Response<LicanceServerResult> response) {
                LicanceServerResult result = response.body();
                if (result != null)
                    error.onSuccess(result);
                error.onComplete();
            }
        });
    }

    /**
     * Returns the saved code, "en" or "tr". When none is saved, the device's display language is
     * handed to setLocale. For example "English" saves "en", while "Deutsch" falls to the default
     * branch and also saves "en".
     */
    public String getLoginLanguage() {
        SharedPreferences preferences = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE);
        String lang = preferences.getString("qdms_loginLanguage", "");

        if (TextUtils.isEmpty(lang)) {
            String locale = Locale.getDefault().getDisplayLanguage();
            setLocale(locale);
            // The recursion stops after one level, because setLocale always saves a non-empty code
            // and apply updates the in-memory preferences at once.
            lang = getLoginLanguage();
        }
        return lang;
    }

    public void saveLoginLanguage(String language) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("qdms_loginLanguage", language);
        editor.apply();
    }

    /**
     * Accepts either a code or a display name: "tr" and "Türkçe" both select Turkish and save
     * "tr", and any value not listed selects English. It changes the JVM default locale as well as
     * the app resources.
     */
    public void setLocale(String locale) {
        switch (locale) {
            case "en":
            case "English":
                Locale myLocale = Locale.ENGLISH;
                Locale.setDefault(myLocale);
                saveLoginLanguage("en");
                break;
            case "tr":
            case "Türkçe":
                Locale myLocale2 = new Locale("tr");
                Locale.setDefault(myLocale2);
                saveLoginLanguage("tr");
                break;
            default:
                Locale myLocale3 = Locale.ENGLISH;
                Locale.setDefault(myLocale3);
                saveLoginLanguage("en");
                break;
        }
        // Pushes the new default locale into the app's resources so later getString calls use it.
        // The temporary Resources object only supplies the configuration and display metrics
        // passed to updateConfiguration.
        Resources res = appContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration(res.getConfiguration());
        conf.locale = Locale.getDefault();
        Resources resources = new Resources(appContext.getResources().getAssets(), dm, conf);
        appContext.getResources().updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
    }

    /**
     * Removes by position only when the index is non-negative and the list is not empty; an index
     * at or past the size throws IndexOutOfBoundsException. The list is saved back even when
     * nothing was removed.
     */
    public void removeServer(int index) {
        List<LoginServerItem> list = getServerList();
        if (index >= 0 && list.size() > 0) {
            list.remove(index);
        }
        saveServerList(list);
    }

    /**
     * A negative index appends, and a non-negative index replaces the entry at that position. For
     * example, index -1 on a list of two adds a third entry, while index 0 on an empty list
     * changes nothing but still saves the empty list.
     */
    public void saveServer(LoginServerItem server, int index) {
        List<LoginServerItem> list = getServerList();
        if (index >= 0) {
            if (list.size() > 0) {
                list.set(index, server);
            }
        } else {
            list.add(server);
        }
        saveServerList(list);
    }

    /**
     * Overwrites the whole QDMSServerList value with the Gson JSON of the list, which
     * getServerList parses back.
     */
    public void saveServerList(List<LoginServerItem> list) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString("QDMSServerList", json);
        editor.apply();
    }

    /**
     * Returns null for an empty list. On a non-empty list, an index out of range throws.
     */
    public LoginServerItem getServer(int index) {
        LoginServerItem result = null;
        List<LoginServerItem> list = getServerList();
        if (list.size() > 0) {
            result = list.get(index);
        }
        return result;
    }

    /**
     * Returns the first entry whose ServerAddress equals serverName exactly, comparing case by
     * case, or null if there is none.
     */
    public LoginServerItem findServer(String serverName) {
        LoginServerItem result = null;
        List<LoginServerItem> list = getServerList();
        if (list.size() > 0) {
            for (LoginServerItem item : list) {
                if (item.ServerAddress.equals(serverName)) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Gives a new empty ArrayList when nothing is stored. The TypeToken keeps the element type, so
     * Gson builds LoginServerItem objects rather than generic maps.
     */
    public List<LoginServerItem> getServerList() {
        SharedPreferences pref = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE);
        String jsonString = pref.getString("QDMSServerList", "");
        Gson gson = new Gson();
        List<LoginServerItem> list = new ArrayList<>();
        if (!TextUtils.isEmpty(jsonString)) {
            Type type = new TypeToken<ArrayList<LoginServerItem>>() {
            }.getType();
            list = gson.fromJson(jsonString, type);
        }
        return list;
    }

    /**
     * Returns the stored JSON text unparsed, or an empty string when no list has been saved.
     */
    public String getServerListJson() {
        SharedPreferences pref = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE);
        return pref.getString("QDMSServerList", "");
    }

    public boolean isLoggedIn() {
        SharedPreferences pref = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE);
        return pref.getBoolean("qdms_is_logged_in", false);
    }

    /**
     * Defaults to false, so pinning stays off until saveSslPinging(true) is called.
     */
    public boolean isSslPinging() {
        SharedPreferences pref = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE);
        return pref.getBoolean("qdms_ssl_pinging", false);
    }

    public String getServerAddress() {
        SharedPreferences pref = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE);
        return pref.getString("qdms_serverAddress", "");
    }

    /**
     * Read from SecurePrefs, not QDMSPrefs. saveSslPublicKey writes the same key in the same
     * store, and logout clears it.
     */
    public String getSslPublicKey() {

        SecurePrefs securePrefs = SecurePrefs.getInstance(appContext);
        return securePrefs.getPrefs().getString("qdms_ssl_public_key", "");
    }

    public String getDynamicRedirectUrl() {
        SharedPreferences pref = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE);
        return pref.getString("QDMS_DYNAMIC_REDIRECT_URL", "");
    }

    /**
     * The key string QDSM_STS_LOGOUT_URL must stay identical to the one saveLogoutUrl writes.
     */
    public String getLogoutUrl() {
        SharedPreferences pref = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE);
        return pref.getString("QDSM_STS_LOGOUT_URL", "");
    }

    public String getUsername() {
        SecurePrefs securePrefs = SecurePrefs.getInstance(appContext);
        return securePrefs.getPrefs().getString("qdms_username", "");
    }

    /**
     * Unlike getUsername, this value lives in plain QDMSPrefs.
     */
    public String getRealUsername() {
        SharedPreferences pref = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE);
        return pref.getString("qdms_real_username", "");
    }

    public String getToken() {
        SecurePrefs securePrefs = SecurePrefs.getInstance(appContext);
        return securePrefs.getPrefs().getString("qdms_token", "");
    }

    public int getLoginType() {
        SharedPreferences pref = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE);
        return pref.getInt("qdms_login_type", 0);
    }

    /**
     * Prefers the SecurePrefs copy. If that is empty, it looks for an entry in QDMSPrefs whose key
     * is run through ProgressHelper.encode and whose value is run through decode. A decoded value
     * is moved into SecurePrefs. If neither entry exists it returns an empty string, but a null
     * result from decode is returned as null.
     */
    public String getPassword() {
        SecurePrefs securePrefs = SecurePrefs.getInstance(appContext);
        String stored = securePrefs.getPrefs().getString("qdms_password", "");
        if (!TextUtils.isEmpty(stored))
            return stored;
        SharedPreferences pref = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE);
        String result = pref.getString(ProgressHelper.getInstance(appContext).encode("qdms_password"), "");
        if (!TextUtils.isEmpty(result)) {
            String password = ProgressHelper.getInstance(appContext).decode(result);
            // savePassword copies the value into SecurePrefs and deletes the QDMSPrefs entry, so
            // the next call returns from the first branch.
            if (password != null)
                savePassword(password);
            return password;
        } else
            return "";
    }

    public Boolean getRememberMe() {
        SharedPreferences pref = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE);
        // The key is passed through ProgressHelper.encode, so saveRememberMe must build the same
        // key. The default is false.
        return pref.getBoolean(ProgressHelper.getInstance(appContext).encode("qdms_remember_me"), false);
    }

    /**
     * Returns an empty UserLoginResult instead of null when nothing is stored, so callers can read
     * its fields without a null check.
     */
    public UserLoginResult getUserInfo() {
        SecurePrefs securePrefs = SecurePrefs.getInstance(appContext);
        String user = securePrefs.getPrefs().getString("qdms_user_info", "");
        if (!TextUtils.isEmpty(user)) {
            Gson gson = new Gson();
            return gson.fromJson(user, UserLoginResult.class);
        } else {
            return new UserLoginResult();
        }
    }

    public String getAppVersion() {
        SharedPreferences pref = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE);
        return pref.getString("qdms_version", "");
    }

    public void saveVersion(String version) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("qdms_version", version);
        editor.apply();
    }

    public void saveServerAddress(String serverAddress) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("qdms_serverAddress", serverAddress);
        editor.apply();
    }

    public void saveSslPinging(boolean isSslPinging) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("qdms_ssl_pinging", isSslPinging);
        editor.apply();
    }

    public void saveSslPublicKey(String publicKey) {
        SharedPreferences.Editor editor = SecurePrefs.getInstance(appContext).edit();
        editor.putString("qdms_ssl_public_key", publicKey);
        editor.apply();
    }

    public void saveLogoutUrl(String redirectUrl) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("QDSM_STS_LOGOUT_URL", redirectUrl);
        editor.apply();
    }

    public void saveDynamicRedirectUrl(String redirectUrl) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("QDMS_DYNAMIC_REDIRECT_URL", redirectUrl);
        editor.apply();
    }

    public void saveRememberMe(Boolean rememberMe) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean(ProgressHelper.getInstance(appContext).encode("qdms_remember_me"), rememberMe);
        editor.apply();
    }

    /**
     * Writes to SecurePrefs first and then deletes the QDMSPrefs entry under the encoded key;
     * getPassword depends on both steps to move the value over only once.
     */
    public void savePassword(String password) {
        SharedPreferences.Editor editor = SecurePrefs.getInstance(appContext).edit();
        editor.putString("qdms_password", password);
        editor.apply();
        SharedPreferences.Editor legacyEditor = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE).edit();
        legacyEditor.remove(ProgressHelper.getInstance(appContext).encode("qdms_password"));
        legacyEditor.apply();
    }

    public void saveLoginType(int type) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE).edit();
        editor.putInt("qdms_login_type", type);
        editor.apply();
    }

    public void saveUsername(String username) {
        SharedPreferences.Editor editor = SecurePrefs.getInstance(appContext).edit();
        editor.putString("qdms_username", username);
        editor.apply();
    }

    public void saveRealUsername(String username) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE).edit();
        editor.putString("qdms_real_username", username);
        editor.apply();
    }

    public void saveToken(String token) {
        SharedPreferences.Editor editor = SecurePrefs.getInstance(appContext).edit();
        editor.putString("qdms_token", token);
        editor.apply();
    }

    /**
     * Uses commit, which writes to disk synchronously before returning, where the other setters
     * use apply. isLoggedIn reads this key with a default of false.
     */
    public void setLoggedIn(boolean isLoggedIn) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("QDMSPrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("qdms_is_logged_in", isLoggedIn);
        editor.commit();
    }

    /**
     * Each parameter gets its own preferences file named after it. getInt reads the same file and
     * defaults to 0.
     */
    public void saveInt(String parameter, int value) {
        SharedPreferences pref = appContext.getSharedPreferences(parameter, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(parameter, value);
        editor.apply();
    }

    public int getInt(String parameter) {
        SharedPreferences pref = appContext.getSharedPreferences(parameter, Context.MODE_PRIVATE);
        return pref.getInt(parameter, 0);
    }

    /**
     * Stores the Gson JSON of the whole result in SecurePrefs, where getUserInfo parses it back.
     */
    public void saveUserInfo(UserLoginResult result) {
        SharedPreferences.Editor editor = SecurePrefs.getInstance(appContext).edit();
        Gson gson = new Gson();
        String json = gson.toJson(result);
        editor.putString("qdms_user_info", json);
        editor.apply();
    }

    /**
     * Clears the login flag, the token and both SSL settings. It keeps the server address,
     * username, password, remember-me flag, user info and server list, so a later login can reuse
     * them.
     */
    public void logout() {
        setLoggedIn(false);
        saveToken("");
        saveSslPinging(false);
        saveSslPublicKey("");
        // Compared with the value saved by saveLoginType; other login types need no extra
        // sign-out.
        if (getLoginType() == AuthProvider.Google.getValue()) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(appContext.getString(R.string.server_client_id))
                    .requestEmail()
                    .build();
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(appContext, gso);
            // The listener is tied to appContext cast to Activity, so the context last passed to
            // getInstance must be an Activity. The callback itself does nothing.
            googleSignInClient.signOut()
                    .addOnCompleteListener((Activity) appContext,
                            task -> {
                            });
        }
    }

    /**
     * The text is encrypted as UTF-8 bytes, and line breaks in the encoded output are removed so
     * the value is sent as a single line.
     */
    public String encrypt(String text) {
        ProgressHelper h = ProgressHelper.getInstance(appContext);
        // The AES key comes from ProgressHelper.decode applied to this fixed string. The same
        // encryptor object then turns the ciphertext into Base64.
        AesEncryptor aesEncryptor = new AesEncryptor(h.decode("anBWMytLQk5iX1NBbjQ2NQ=="));
        byte[] dataValue = aesEncryptor.encrypt(text.getBytes(StandardCharsets.UTF_8));
        return aesEncryptor.encodeBase64(dataValue).replace("\n", "");
    }
}
