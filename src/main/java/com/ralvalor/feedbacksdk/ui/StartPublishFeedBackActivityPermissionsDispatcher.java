/*
 * Connects the activity's permission callbacks to the Android runtime permission API. It checks
 * camera, phone-state and external-storage permissions as one group, requests them under request
 * code 1 and maps the result to a grant, denial or never-ask-again callback.
 */
package com.ralvalor.feedbacksdk.ui;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class StartPublishFeedBackActivityPermissionsDispatcher {
  private static final int REQUEST_GAINTMYPERMISSIONS = 1;

  private static final String[] PERMISSION_GAINTMYPERMISSIONS = new String[] {"android.permission.CAMERA", "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private StartPublishFeedBackActivityPermissionsDispatcher() {
  }

  /**
   * If every permission is already held, the callback runs at once. Otherwise the system request
   * is started and the answer arrives through onRequestPermissionsResult.
   */
  static void gaintMyPermissionsWithPermissionCheck(StartPublishFeedBackActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_GAINTMYPERMISSIONS)) {
      target.gaintMyPermissions();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_GAINTMYPERMISSIONS, REQUEST_GAINTMYPERMISSIONS);
    }
  }

  /**
   * Results with any request code other than 1 are ignored.
   */
  static void onRequestPermissionsResult(StartPublishFeedBackActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_GAINTMYPERMISSIONS:
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.gaintMyPermissions();
        } else {
          // If the system no longer offers a rationale for these permissions after a refusal, the
          // refusal is treated as permanent and routed to onCameraNeverAskAgain.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_GAINTMYPERMISSIONS)) {
            target.onCameraNeverAskAgain();
          } else {
            target.onMyPermissionDenied();
          }
        }
      break;
    }
  }
}
