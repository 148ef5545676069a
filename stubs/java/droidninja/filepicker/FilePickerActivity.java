/*
 * Stand-in for the Android-FilePicker library (droidninja.filepicker), which no registry here
 * serves: it hands the pick to the system's picker and answers with file paths, as the app expects.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Opens the system's image or document picker and copies each picked item into the cache, so
 * that the caller gets plain file paths.
 */
public class FilePickerActivity extends Activity {
    static final String EXTRA_REQUEST = "FILE_PICKER_REQUEST";
    static final String EXTRA_MAX_COUNT = "FILE_PICKER_MAX_COUNT";
    static final String EXTRA_THEME = "FILE_PICKER_THEME";

    private int request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        request = getIntent().getIntExtra(EXTRA_REQUEST, FilePickerBuilder.REQUEST_DOC);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(request == FilePickerBuilder.REQUEST_PHOTO ? "image/*" : "*/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1) > 1);
            // The theme extra is never read here, so the picker does not use the theme set with
            // setActivityTheme, as the library's own picker screen does. maxCount only turns
            // multiple selection on when above 1, with no cap on how many items come back.
            startActivityForResult(pick, request);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    addCopy(data.getClipData().getItemAt(i).getUri(), paths);
                }
            } else if (data.getData() != null) {
                addCopy(data.getData(), paths);
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            String key = request == FilePickerBuilder.REQUEST_PHOTO ? "SELECTED_PHOTOS" : "SELECTED_DOCS";
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(key, paths));
        }
        finish();
    }

    private void addCopy(Uri uri, ArrayList<String> paths) {
        if ("file".equals(uri.getScheme())) {
            paths.add(uri.getPath());
            return;
        }
        File target = new File(getCacheDir(), displayName(uri));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            paths.add(target.getAbsolutePath());
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    private String displayName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        }
        String last = uri.getLastPathSegment();
        return last != null ? last.replace('/', '_') : "picked";
    }
}
