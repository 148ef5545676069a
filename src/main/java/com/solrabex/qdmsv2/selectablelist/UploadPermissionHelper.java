/*
 * Gates the upload fragment's document and image pickers behind runtime permissions. Each request
 * method opens its picker at once when all its permissions are held; otherwise it asks the
 * fragment to request them. onRequestPermissionsResult, given the same code, then opens the
 * matching picker when the results are granted.
 */
package com.solrabex.qdmsv2.selectablelist;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class UploadPermissionHelper {
    private static final String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Routes by request code: 2 comes from the storage request and 3 from the camera request, so
     * these numbers must match the ones passed to requestPermissions below. Any other code, or
     * results that fail verifyPermissions, does nothing.
     */
    static void onRequestPermissionsResult(UploadFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.openDocumentPicker();
                }
                break;
            case 3:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.openImagePicker();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Opens the document picker at once when PermissionUtils.hasSelfPermissions passes for these permissions. Otherwise it asks
     * for them under code 2, and the result resumes in onRequestPermissionsResult.
     */
    static void requestStoragePermissions(UploadFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), STORAGE_PERMISSIONS)) {
            fragment.openDocumentPicker();
        } else {
            fragment.requestPermissions(STORAGE_PERMISSIONS, 2);
        }
    }

    /**
     * Same pattern as the storage request, but the set adds CAMERA, so a user holding only storage
     * permissions is still asked, under code 3.
     */
    static void requestCameraPermissions(UploadFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.openImagePicker();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, 3);
        }
    }
}
