/*
 * Connects PublishFeedBackActivity's annotated permission methods to the Android runtime
 * permission API for READ_PHONE_STATE. The activity first calls
 * gaintMyPermissionsWithPermissionCheck, which either runs the protected method at once or raises
 * a system request. The answer must then be passed to onRequestPermissionsResult, which picks one
 * of three activity callbacks.
 */
package com.ralvalor.feedbacksdk.ui;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class PublishFeedBackActivityPermissionsDispatcher {
    /**
     * onRequestPermissionsResult acts only on this code and ignores any other.
     */
    private static final int REQUEST_GAINTMYPERMISSIONS = 0;

    private static final String[] PERMISSION_GAINTMYPERMISSIONS = new String[]{Manifest.permission.READ_PHONE_STATE};

    private PublishFeedBackActivityPermissionsDispatcher() {
    }

    static void gaintMyPermissionsWithPermissionCheck(PublishFeedBackActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GAINTMYPERMISSIONS)) {
            target.gaintMyPermissions();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_GAINTMYPERMISSIONS, REQUEST_GAINTMYPERMISSIONS);
        }
    }

    static void onRequestPermissionsResult(PublishFeedBackActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GAINTMYPERMISSIONS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.gaintMyPermissions();
                } else {
                    // A denial with no rationale to show is treated as "never ask again". A denial
                    // that still allows a rationale goes to onMyPermissionDenied.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GAINTMYPERMISSIONS)) {
                        target.onCameraNeverAskAgain();
                    } else {
                        target.onMyPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
