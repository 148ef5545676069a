/*
 * Turns failed network calls into user feedback and always ends by telling the ErrorNotifier the
 * request is finished. Each failure method first calls the notifier's showError with an empty
 * model and false, so the base showError displays nothing. When showErrors is set, it also posts
 * an alert to the main looper. Then it calls onFinish. Only onHttpError reads the response body:
 * it parses it as JSON into GenericResultModel<ErrorResultModel> and picks the alert's title and
 * text from the error code. onResponse is left to subclasses.
 */
package com.solrabex.qdmsv2.network.callbacks;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.common.ErrorType;
import com.solrabex.qdmsv2.helpers.ProgressHelper;
import com.solrabex.qdmsv2.restApi.models.GenericResultModel;
import com.solrabex.qdmsv2.restApi.models.results.ErrorMessage;
import com.solrabex.qdmsv2.restApi.models.results.ErrorResultModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import lombok.SneakyThrows;
import retrofit2.Response;

public abstract class ApiErrorHandler <T> implements ResponseCallback<T> {
    private final Context context;
    /**
     * Told of every failure before any alert is posted, and always told onFinish last, whether or
     * not showErrors is set.
     */
    private final ErrorNotifier<?> resultHandler;
    /**
     * The initial false is always replaced by the constructor argument.
     */
    private boolean showErrors = false;


    public ApiErrorHandler(Context context, ErrorNotifier<?> resultHandler, boolean showErrors) {
        this.context = context;
        this.showErrors = showErrors;
        this.resultHandler = resultHandler;

    }

    public void onClientError(Response<?> response) {
        resultHandler.showError(new GenericResultModel<>(), false);

        if (showErrors) {
            // Posting through a Handler on the main looper runs the alert on the UI thread,
            // whatever thread delivered the failure.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(() -> ProgressHelper.getInstance(context).showAlert(context.getString(R.string.client_error),
                    response.code() + "\n" + response.message()));
        }

        // Posting is asynchronous, so onFinish can run before the alert appears on screen.
        resultHandler.onFinish();
    }

    public void onNetworkError(IOException e) {
        resultHandler.showError(new GenericResultModel<>(), false);

        if (showErrors) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(() -> ProgressHelper.getInstance(context).showDetailedAlert(context.getString(R.string.app_name),
                    context.getString(R.string.network_error_description),
                    e.getLocalizedMessage()));
        }

        resultHandler.onFinish();
    }

    public void onSslError(SSLPeerUnverifiedException e) {
        resultHandler.showError(new GenericResultModel<>(), false);

        if (showErrors) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(() -> ProgressHelper.getInstance(context).showDetailedAlert(context.getString(R.string.app_name),
                    context.getString(R.string.ssl_public_key_validation_error),
                    e.getLocalizedMessage()));
        }

        resultHandler.onFinish();
    }


    /**
     * The only checked exception here is the IOException from errorBody().string(). SneakyThrows
     * lets it escape without a throws clause.
     */
    @SneakyThrows(IOException.class)
    public void onHttpError(Response<?> response) {
        resultHandler.showError(new GenericResultModel<>(), false);

        if (showErrors) {
            Handler handler = new Handler(context.getMainLooper());

            String title = context.getString(R.string.network_error);
            String message = context.getString(R.string.network_error_description);

            Type t = new TypeToken<GenericResultModel<ErrorResultModel>>() {}.getType();
            GenericResultModel<ErrorResultModel> model = null;
            if (response.errorBody() != null && !TextUtils.isEmpty(String.valueOf(response.errorBody()))) {
                // OkHttp's ResponseBody.string() consumes the stream, so the body is read once,
                // here.
                // A body that is not JSON, such as a gateway's HTML page, keeps the default
                // message.
                try {
                    model = new Gson().fromJson(response.errorBody().string(), t);
                } catch (JsonSyntaxException ignored) {
                }
            }

            // Message lines come from the deepest level present. If result.errors is non-empty,
            // each entry becomes "message(controlId)", for example "Name required(txtName)".
            // Otherwise result.errorMessage is used, and without a result, the top-level
            // errorMessage.
            List<String> errorMessages = new ArrayList<>();
            if (model != null) {
                if (model.result != null) {
                    if (model.result.errors.size() > 0) {
                        for (ErrorMessage errorMessage : model.result.errors) {
                            errorMessages.add(errorMessage.errorMessage + "(" + errorMessage.controlId + ")");
                        }
                    } else
                        errorMessages.add(model.result.errorMessage);
                } else
                    errorMessages.add(model.errorMessage);
            }

            // Without a parsed model or an errorCode, the generic network-error title and
            // description are kept, even if messages were collected.
            if (model != null && model.errorCode != null) {

                switch (ErrorType.fromValue(model.errorCode)) {
                    case InvalidToken:
                        title = context.getString(R.string.invalid_token);
                        // Several messages are joined one per line, for example two validation
                        // errors give "A(x)\nB(y)".
                        message = TextUtils.join("\n", errorMessages);
                        break;
                    case Authorization:
                        title = context.getString(R.string.authorization_error);
                        message = TextUtils.join("\n", errorMessages);
                        break;
                    case Validation:
                        title = context.getString(R.string.validation_error);
                        message = TextUtils.join("\n", errorMessages);
                        break;
                    case Business:
                        title = context.getString(R.string.business_error);
                        message = TextUtils.join("\n", errorMessages);
                        break;
                    case Exception:
                        title = context.getString(R.string.server_error);
                        message = TextUtils.join("\n", errorMessages);
                        break;
                    // Any other ErrorType ignores the body's messages and shows the HTTP status
                    // and reason, such as "500\nInternal Server Error".
                    default:
                        title = context.getString(R.string.server_error);
                        message = response.code() + "\n" + response.message();
                        break;
                }
            }

            // title and message are reassigned above, so effectively final copies are needed for
            // the lambda to capture them.
            String finalTitle = title;
            String finalMessage = message;
            handler.post(() -> ProgressHelper.getInstance(context).showAlert(finalTitle, finalMessage));
        }

        resultHandler.onFinish();
    }


    public void onUnauthenticated(Response<?> response) {
        resultHandler.showError(new GenericResultModel<>(), false);

        if (showErrors) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(() -> ProgressHelper.getInstance(context).showAlert(context.getString(R.string.unauthenticated_error),
                    response.code() + "\n" + response.message()));
        }

        resultHandler.onFinish();
    }

    public void onUnexpectedError(Throwable t) {
        resultHandler.showError(new GenericResultModel<>(), false);

        if (showErrors) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(() -> ProgressHelper.getInstance(context).showAlert(context.getString(R.string.unexpected_error),
                    t.getLocalizedMessage()));
        }

        resultHandler.onFinish();
    }

}
