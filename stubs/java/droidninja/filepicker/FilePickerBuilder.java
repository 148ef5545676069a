/*
 * Stand-in for the Android-FilePicker library (droidninja.filepicker), which no registry here
 * serves: only the members this app calls, written from its callers. The picking itself is done
 * by the system's document and image pickers (see FilePickerActivity).
 */
package droidninja.filepicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Starts a pick for a fragment. The fragment's onActivityResult gets request code 233 with the
 * picked photos' file paths in SELECTED_PHOTOS, or 234 with the documents' in SELECTED_DOCS.
 */
public class FilePickerBuilder {
    static final int REQUEST_PHOTO = 233;
    static final int REQUEST_DOC = 234;

    private int maxCount = 1;
    private int theme;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public void pickFile(Fragment fragment) {
        start(fragment, REQUEST_DOC);
    }

    public void pickPhoto(Fragment fragment) {
        start(fragment, REQUEST_PHOTO);
    }

    private void start(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.requireContext(), FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_REQUEST, requestCode)
                .putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount)
                .putExtra(FilePickerActivity.EXTRA_THEME, theme);
        fragment.startActivityForResult(intent, requestCode);
    }
}
