/*
 * Checks the storage permissions, or storage plus camera, for a form fragment and opens the
 * matching picker when every one is already granted. Otherwise it asks the fragment to request
 * them, with request code 0 for storage alone and 1 for storage with camera, so the two requests
 * carry different codes.
 */
package com.solrabex.qdmsv2.selectablelist;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class PermissionHelper {

    private static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static final String[] STORAGE_AND_CAMERA_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    static void requestStoragePermissions(FormTemplateFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), STORAGE_PERMISSIONS)) {
            fragment.openDocumentPicker();
        } else {
            fragment.requestPermissions(STORAGE_PERMISSIONS, 0);
        }
    }

    static void requestStorageAndCameraPermissions(FormTemplateFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), STORAGE_AND_CAMERA_PERMISSIONS)) {
            fragment.openPhotoPicker();
        } else {
            fragment.requestPermissions(STORAGE_AND_CAMERA_PERMISSIONS, 1);
        }
    }
}
