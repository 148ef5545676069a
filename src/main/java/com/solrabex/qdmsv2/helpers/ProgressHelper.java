/*
 * Keeps one helper per Context in a map filled by getInstance, with from and with as plain
 * aliases. Each helper owns at most one progress dialog, built on first use and reused, and both
 * progress and message dialogs appear only while the context is an Activity that is not finishing.
 * The remaining methods only use the context: Glide image loads, device queries, text-to-value
 * conversion through parseDate, Base64 file encoding, and copying a content Uri into the cache.
 * release drops the helper so the next getInstance builds a new one with a new dialog.
 */
package com.solrabex.qdmsv2.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.solrabex.qdmsv2.R;
import com.solrabex.qdmsv2.common.DataType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One helper per Context: the progress dialog and the message dialogs of a screen, image loading,
 * value conversion by DataType, file encoding for uploads and a few device facts.
 */
public class ProgressHelper {
    /**
     * Both getInstance (static synchronized) and release lock ProgressHelper.class, so all map
     * access goes through the same monitor.
     */
    private static final Map<Context, ProgressHelper> INSTANCES = new WeakHashMap<>();

    private final Context context;
    private MaterialDialog progressDialog;
    /**
     * Kept apart from the dialog so a dialog built later still starts with the last value set.
     */
    private boolean cancelable = true;

    private ProgressHelper(Context context) {
        this.context = context;
    }

    /**
     * The same context always gets the same helper, and so the same dialog, until release;
     * different Activities get separate helpers.
     */
    public static synchronized ProgressHelper getInstance(Context context) {
        ProgressHelper helper = INSTANCES.get(context);
        if (helper == null) {
            helper = new ProgressHelper(context);
            INSTANCES.put(context, helper);
        }
        return helper;
    }

    public static ProgressHelper from(Context context) {
        return getInstance(context);
    }

    public static ProgressHelper with(Context context) {
        return getInstance(context);
    }

    private boolean canShowDialog() {
        // Dialogs need an Activity window, so for any other context, or a finishing Activity, the
        // show calls quietly do nothing.
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    // Progress dialog

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        // Also applies to a dialog that already exists, so the change takes effect without
        // rebuilding it.
        if (progressDialog != null) {
            progressDialog.setCancelable(cancelable);
        }
    }

    public void showProgress(boolean cancelable) {
        setCancelable(cancelable);
        showProgress();
    }

    public void showProgress() {
        if (!canShowDialog()) {
            return;
        }
        // An indeterminate spinner with the loading text, built once; later calls reuse it.
        if (progressDialog == null) {
            progressDialog = new MaterialDialog.Builder(context)
                    .content(R.string.loading)
                    .progress(true, 0)
                    .cancelable(cancelable)
                    .build();
        }
        // Repeated calls do not stack dialogs; a second show while visible does nothing.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void show() {
        showProgress();
    }

    public void showLoading() {
        showProgress();
    }

    public void hideProgress() {
        // Does nothing when the dialog was never built or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void hide() {
        hideProgress();
    }

    public void hideLoading() {
        hideProgress();
    }

    public void dismiss() {
        hideProgress();
    }

    public void cancel() {
        hideProgress();
    }

    public void hideDelayed(int millis) {
        // Posted to the main looper, so it can be called from any thread. It hides whatever the
        // shared dialog is showing when the delay ends, including a show made after this call.
        new Handler(Looper.getMainLooper()).postDelayed(this::hideProgress, millis);
    }

    /**
     * Hides the dialog and forgets this helper; the next getInstance makes a new one.
     */
    public void release() {
        hideProgress();
        synchronized (ProgressHelper.class) {
            INSTANCES.remove(context);
        }
    }

    // Message dialogs

    public void showAlert(String title, String message) {
        showDialog(title, message);
    }

    public void showMessage(String title, String message) {
        showDialog(title, message);
    }

    public void showError(String title, String message) {
        showDialog(title, message);
    }

    /**
     * A message whose details are shown under it.
     */
    public void showDetailedAlert(String title, String message, String details) {
        // For example, message "Failed" with details "Timeout" becomes "Failed", a blank line,
        // then "Timeout".
        showDialog(title, TextUtils.isEmpty(details) ? message : message + "\n\n" + details);
    }

    private void showDialog(String title, String message) {
        if (!canShowDialog()) {
            return;
        }
        // Each call builds a separate dialog that is not kept, so hideProgress never closes it; a
        // null title or message shows as empty text.
        new MaterialDialog.Builder(context)
                .title(title == null ? "" : title)
                .content(message == null ? "" : message)
                .positiveText(R.string.tamam)
                .show();
    }

    /**
     * Goes back from the screen this helper belongs to.
     */
    public void onNavigateUp() {
        // Only an Activity context is finished; for any other context nothing happens.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    // Images

    public void loadImage(String url, ImageView view, Drawable error) {
        // A null or empty url sets the error drawable directly, without starting a Glide request.
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(error);
            return;
        }
        Glide.with(context).load(url).error(error).into(view);
    }

    /**
     * Loads the image at the given size; width and height are dimension resources.
     */
    public void loadImage(String url, ImageView view, Drawable error, int widthRes, int heightRes) {
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(error);
            return;
        }
        // The resources are turned into pixel sizes, which fix the size Glide decodes the image
        // to.
        Glide.with(context).load(url).error(error)
                .override(context.getResources().getDimensionPixelSize(widthRes), context.getResources().getDimensionPixelSize(heightRes))
                .into(view);
    }

    public void loadImageWithSize(String url, ImageView view, Drawable error, int widthRes, int heightRes) {
        loadImage(url, view, error, widthRes, heightRes);
    }

    public void loadIcon(String url, ImageView view, Drawable error, int widthRes, int heightRes) {
        loadImage(url, view, error, widthRes, heightRes);
    }

    // Device

    public boolean isTablet() {
        // Masks out the size bits of screenLayout; large and xlarge count as tablet, while small
        // and normal do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Same rule as the connectivity receiver: no manager or no active network gives false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Width and height of the screen in pixels.
     */
    public int[] getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Index 0 is the width, index 1 the height.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * Identifies this device to the server.
     */
    public String getVerifyMobileData() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is null, manufacturer and model joined by a space are sent instead.
        return id != null ? id : Build.MANUFACTURER + " " + Build.MODEL;
    }

    // Values

    /**
     * Turns text into the Java value of the given DataType: Integer, Double (a comma is read as the
     * decimal separator), Boolean, or a Date in the form the app writes (dd.MM.yyyy, HH:mm or
     * dd.MM.yyyy HH:mm). Empty or unreadable text gives null.
     */
    public <T> T convertValue(Integer dataType, String value, Class<T> type) {
        // Null or empty text returns null for every target type, before any parsing.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            Object result;
            if (type == Integer.class) {
                // Surrounding spaces are trimmed; text such as "12.5" throws NumberFormatException
                // and so gives null.
                result = Integer.valueOf(value.trim());
            } else if (type == Double.class) {
                // "3,5" becomes "3.5", which is 3.5. "1.234,5" becomes "1.234.5", which throws and
                // gives null.
                result = Double.valueOf(value.trim().replace(',', '.'));
            } else if (type == Boolean.class) {
                // Never throws: only "true", in any case, gives true, so "yes" gives false.
                result = Boolean.valueOf(value.trim());
            } else if (type == Date.class) {
                result = parseDate(DataType.fromValue(dataType), value.trim());
            } else {
                // Any other type gets the untrimmed text, so type must be String or a supertype of
                // it for the cast below to succeed.
                result = value;
            }
            return type.cast(result);
        } catch (NumberFormatException | ParseException e) {
            return null;
        }
    }

    public <T> T parseValue(Integer dataType, String value, Class<T> type) {
        return convertValue(dataType, value, type);
    }

    private static Date parseDate(DataType dataType, String value) throws ParseException {
        switch (dataType) {
            case Time:
                // A new formatter per call, using the default locale and time zone; a time alone
                // gets the formatter's default date part.
                return new SimpleDateFormat("HH:mm").parse(value);
            case DateTime:
                // A colon anywhere picks the form with a time; text without one is read as a date
                // at midnight.
                if (value.contains(":")) {
                    return new SimpleDateFormat("dd.MM.yyyy HH:mm").parse(value);
                }
                return new SimpleDateFormat("dd.MM.yyyy").parse(value);
            // Date and every other DataType are read as a date only.
            default:
                return new SimpleDateFormat("dd.MM.yyyy").parse(value);
        }
    }

    // Encoding

    /**
     * The file's bytes as Base64, the form in which the server takes uploads.
     */
    public String encode(File file) {
        try {
            // The whole file is read into memory; NO_WRAP keeps the Base64 on one line, with no
            // line breaks.
            return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    public String encodeFile(File file) {
        return encode(file);
    }

    /**
     * Hands the text back unchanged.
     */
    public String encode(String text) {
        return text;
    }

    /**
     * Hands the text back unchanged.
     */
    public String decode(String text) {
        return text;
    }

    /**
     * A file path for the given Uri: a file Uri's own path, or a copy of a content Uri's data in
     * the cache.
     */
    public String resolvePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file Uri is returned as is, with no copy.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The fallback name is used when the provider gives no display name.
        String name = "upload";
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        }
        // The copy is named after the display name, so a second file with the same name overwrites
        // the first copy in the cache.
        File target = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The caller gets the path of the cache copy, not the original location.
            return target.getAbsolutePath();
        } catch (IOException | NullPointerException e) {
            return null;
        }
    }
}
