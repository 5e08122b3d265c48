/*
 * Wraps Android runtime permission handling behind static helpers. The request methods build a
 * PermissionRequest through with(...), each with a fixed request code, a permission set and a
 * rationale that opens an explanation dialog. onRequestPermissionsResult turns the system result
 * into a single onGranted or onDenied call. handleNeverAskAgain, keyed by the same codes, opens a
 * dialog leading to the app's settings page when the system no longer offers a rationale. The
 * codes are 100 requestCamera, 101 requestStorage, 102 requestLocation, 103 requestCameraRemote,
 * 104 requestSmsPhone and 105 requestCameraStorage, and they must match in both places.
 */
package com.yf.smart.lenovo.util.image;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Each call returns a new DefaultPermissionRequest bound to the given host, to be configured
     * and then started.
     */
    public static PermissionRequest with(Activity activity) {
        return new DefaultPermissionRequest(activity);
    }

    public static PermissionRequest with(Fragment fragment) {
        return new DefaultPermissionRequest(fragment);
    }

    /**
     * Below API 23, permissions are granted at install, so this returns true at once. Otherwise it
     * stops at the first permission not granted. An empty list returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when at least one of the listed permissions would get a rationale from the system.
     */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        return PermissionChecker.getRationalePermissions(activity, permissions).length > 0;
    }

    public static boolean shouldShowRationale(Fragment fragment, String... permissions) {
        return PermissionChecker.getRationalePermissions(fragment, permissions).length > 0;
    }


    /**
     * Walks the indexes of grantResults, so permissions must be at least as long. One or more
     * denials produce a single onDenied, while an empty grantResults produces onGranted. With a
     * null callback, nothing is reported.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionCallback permissionCallback){
        List<String> permissionResult = new ArrayList<>(1);
        for (int i = 0; i < grantResults.length; i++) {
            int result = grantResults[i];
            if (result != PackageManager.PERMISSION_GRANTED) {
                // For example, permissions (CAMERA, READ_SMS) with results (GRANTED, DENIED)
                // collect READ_SMS, so onDenied(requestCode) fires.
                permissionResult.add(permissions[i]);
            }
        }

        if(permissionCallback!=null){
            if (permissionResult.size() > 0) {
                permissionCallback.onDenied(requestCode);
            } else {
                permissionCallback.onGranted(requestCode);
            }
        }
    }


    /**
     * Shows resId as the message, with one button that opens this app's details page in system
     * settings and another that only closes the dialog.
     */
    public static void showSettingsDialog(Activity activity, int resId) {
        DialogHelper.showDialog(activity, R.string.permission_apply, resId,
                R.string.common_goto_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        // The package URI selects this app's own page on the details screen.
                        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                        intent.setData(uri);
                        activity.startActivity(intent);
                        // The dialog is cancelled after startActivity, so it is gone when the user
                        // returns.
                        dialog.cancel();
                    }
                }, R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }, null);
    }

    /**
     * Each button closes the dialog first and then calls onConfirm or onCancel; a null listener
     * throws NullPointerException on click.
     */
    public static void showPermissionDialog(final Activity activity, int resId, final PermissionDialogListener listener) {
        DialogHelper.showDialog(activity, R.string.permission_apply, resId, R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                listener.onConfirm();
            }
        }, R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                listener.onCancel();
            }
        }, null);
    }

    /**
     * Asks for audio, camera and both storage permissions under code 103. The rationale dialog is
     * shown on fragment.getActivity(), so the fragment must be attached when the rationale runs.
     */
    public static void requestCameraRemote(final Fragment fragment) {
        PermissionHelper.with(fragment)
                .requestCode(103)
                .permissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RationaleHandler() {
                    @Override
                    public void handle(int requestCode, PermissionDialogListener listener) {
                        // The requestCode passed to handle is not used here; each method's dialog
                        // text is fixed.
                        PermissionHelper.showPermissionDialog(fragment.getActivity(), R.string.permission_apply_camera_ctl, listener);
                    }
                }).start();
    }

    /**
     * Code 105: camera plus read and write storage, with the storage-and-camera explanation.
     */
    public static void requestCameraStorage(final Activity activity) {
        PermissionHelper.with(activity)
                .requestCode(105)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RationaleHandler() {
                    @Override
                    public void handle(int requestCode, PermissionDialogListener listener) {
                        PermissionHelper.showPermissionDialog(activity, R.string.storage_camera_permission, listener);
                    }
                }).start();
    }

    /**
     * Code 101: read and write external storage.
     */
    public static void requestStorage(final Activity activity) {
        PermissionHelper.with(activity)
                .requestCode(101)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RationaleHandler() {
                    @Override
                    public void handle(int requestCode, PermissionDialogListener listener) {
                        PermissionHelper.showPermissionDialog(activity, R.string.storage_permission, listener);
                    }
                }).start();
    }

    /**
     * Code 100: camera only.
     */
    public static void requestCamera(final Activity activity) {
        PermissionHelper.with(activity)
                .requestCode(100)
                .permissions(Manifest.permission.CAMERA)
                .rationale(new RationaleHandler() {
                    @Override
                    public void handle(int requestCode, PermissionDialogListener listener) {
                        PermissionHelper.showPermissionDialog(activity, R.string.camera_permission, listener);
                    }
                }).start();
    }

    /**
     * Code 102, from a Fragment: fine and coarse location, explained on the fragment's activity.
     */
    public static void requestLocation(final Fragment fragment) {
        PermissionHelper.with(fragment)
                .requestCode(102)
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .rationale(new RationaleHandler() {
                    @Override
                    public void handle(int requestCode, PermissionDialogListener listener) {
                        PermissionHelper.showPermissionDialog(fragment.getActivity(), R.string.permission_apply_force, listener);
                    }
                }).start();
    }

    /**
     * READ_CONTACTS, READ_CALL_LOG and ANSWER_PHONE_CALLS are requested here but are not among the
     * permissions that handleNeverAskAgain checks for code 104.
     */
    public static void requestSmsPhone(final Activity activity) {
        // Code 104: seven permissions across SMS, phone, contacts and call log, all sharing one
        // explanation dialog.
        PermissionHelper.with(activity)
                .requestCode(104)
                .permissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                        Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                        Manifest.permission.ANSWER_PHONE_CALLS)
                .rationale(new RationaleHandler() {
                    @Override
                    public void handle(int requestCode, PermissionDialogListener listener) {
                        PermissionHelper.showPermissionDialog(activity, R.string.permission_sms_phone, listener);
                    }
                }).start();
    }

    /**
     * Call this only after a denial. It opens the settings dialog when none of the checked
     * permissions would show a rationale. The system also reports no rationale for a permission
     * that was never requested or is already granted, so calling it in other cases can show the
     * dialog when nothing was refused. Each code checks a fixed subset, and unknown codes do
     * nothing.
     */
    public static void handleNeverAskAgain(Fragment fragment, int requestCode) {
        switch (requestCode) {
            case 103:
                // For example, if the user refused CAMERA with never-ask-again and the other three
                // were granted, all four report no rationale and the dialog opens.
                if (!PermissionHelper.shouldShowRationale(fragment,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // getActivity() hosts the dialog, so the fragment must still be attached.
                    PermissionHelper.showSettingsDialog(fragment.getActivity(), R.string.permission_cam_remote_not_again);
                }
                break;
            case 105:
                // Only CAMERA and WRITE_EXTERNAL_STORAGE are checked for code 105.
                if (!PermissionHelper.shouldShowRationale(fragment, Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionHelper.showSettingsDialog(fragment.getActivity(), R.string.permission_cam_sto_not_again);
                }
                break;
            case 101:
                // Only WRITE_EXTERNAL_STORAGE decides code 101.
                if (!PermissionHelper.shouldShowRationale(fragment, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionHelper.showSettingsDialog(fragment.getActivity(), R.string.permission_storage_not_again);
                }
                break;
            case 100:
                if (!PermissionHelper.shouldShowRationale(fragment, Manifest.permission.CAMERA)) {
                    PermissionHelper.showSettingsDialog(fragment.getActivity(), R.string.permission_camera_not_again);
                }
                break;
            case 102:
                // Only ACCESS_FINE_LOCATION decides code 102.
                if (!PermissionHelper.shouldShowRationale(fragment, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    PermissionHelper.showSettingsDialog(fragment.getActivity(), R.string.permission_location_not_again);
                }
                break;
            case 104:
                // Code 104 checks the four SMS and phone permissions, and its message is the
                // notifications string.
                if (!PermissionHelper.shouldShowRationale(fragment, Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.READ_SMS, Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE)) {
                    PermissionHelper
                            .showSettingsDialog(fragment.getActivity(), R.string.permission_notifications_not_again);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Same checks and messages as the Fragment overload, with the Activity serving both for the
     * rationale query and as the dialog's host.
     */
    public static void handleNeverAskAgain(Activity activity, int requestCode) {
        switch (requestCode) {
            case 103:
                if (!PermissionHelper.shouldShowRationale(activity, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionHelper.showSettingsDialog(activity, R.string.permission_cam_remote_not_again);
                }
                break;
            case 105:
                if (!PermissionHelper.shouldShowRationale(activity, Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionHelper.showSettingsDialog(activity, R.string.permission_cam_sto_not_again);
                }
                break;
            case 101:
                if (!PermissionHelper.shouldShowRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionHelper.showSettingsDialog(activity, R.string.permission_storage_not_again);
                }
                break;
            case 100:
                if (!PermissionHelper.shouldShowRationale(activity, Manifest.permission.CAMERA)) {
                    PermissionHelper.showSettingsDialog(activity, R.string.permission_camera_not_again);
                }
                break;
            case 102:
                if (!PermissionHelper.shouldShowRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    PermissionHelper.showSettingsDialog(activity, R.string.permission_location_not_again);
                }
                break;
            case 104:
                if (!PermissionHelper.shouldShowRationale(activity, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                        Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)) {
                    PermissionHelper.showSettingsDialog(activity, R.string.permission_notifications_not_again);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the same four permissions requestCameraRemote asks for, so a true result means that
     * request has nothing left to grant.
     */
    public static boolean hasCameraRemotePermissions(Context context){
      return  hasPermissions(context,Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

}
