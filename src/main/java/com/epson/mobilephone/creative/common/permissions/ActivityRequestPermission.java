/*
 * Runs a runtime permission request inside its own short-lived activity and hands the outcome back
 * as an activity result. A caller uses a static requestPermission overload, which puts the
 * permission names into the launch intent and starts this activity for a result from an activity
 * or a fragment. onCreate reads the names back and asks the system. onRequestPermissionsResult
 * counts the grants, sets RESULT_OK or RESULT_CANCELED and finishes. checkPermission lets a caller
 * skip the request when every permission is already held.
 */
package com.epson.mobilephone.creative.common.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivityRequestPermission extends Activity {
    private static final String TAG = ActivityRequestPermission.class.getSimpleName();

    /**
     * Extra key for the permission names, stored as a string ArrayList; the launchers write it and
     * both callbacks read it.
     */
    private static final String KEY_PERMISSIONS = "KEY_PERMISSIONS";
    /**
     * Request code for the system dialog; results that carry any other code are ignored.
     */
    private static final int ID_ENABLED_PERMISSION = 1;
    /**
     * Default request code for the two-argument overloads; the caller gets it back in its own
     * onActivityResult.
     */
    public static final int RESULT_RUNTIMEPERMMISSION = 32769;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // The list comes from requestPermission, which always stores it under KEY_PERMISSIONS.
            List<String> requestPermissions = intent.getExtras().getStringArrayList(KEY_PERMISSIONS);

            // Converting with a zero-length array gives a String array of the exact size; the
            // system answers later through onRequestPermissionsResult.
            this.requestPermissions(requestPermissions.toArray(new String[0]), ID_ENABLED_PERMISSION);
        } else {
            this.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == ID_ENABLED_PERMISSION) {
            int grantPermissionCount = 0;
            // No field keeps the list, so it is read again from the launch intent.
            ArrayList<String> requestPermissions = getIntent().getExtras().getStringArrayList(KEY_PERMISSIONS);
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int result = grantResults[i];
                // A grant counts only if the name was in the requested list; for example, three
                // results with two grants give a count of 2, so the result is cancelled.
                if (requestPermissions.contains(permission) && result == PackageManager.PERMISSION_GRANTED) {
                    grantPermissionCount++;
                }
            }

            // RESULT_OK needs every returned permission granted; an empty result (a cancelled
            // dialog) counts as cancelled.
            if (permissions.length > 0 && grantPermissionCount == permissions.length) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
            // Finishing delivers the result code to the caller's onActivityResult under the
            // caller's own request code.
            finish();
        }
    }

    /**
     * パーミッションの確認
     *
     * @param context     コンテキスト
     * @param permissions パーミッション
     * @return パーミッション許可状態
     */
    public static boolean checkPermission(Context context, String[] permissions) {
        // Returns false at the first permission not granted; an empty array skips the loop and
        // returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * パーミッションのリクエスト
     *
     * @param activity    アクティビティ
     * @param permissions パーミッション
     */
    public static void requestPermission(Activity activity, String[] permissions) {
        requestPermission(activity, permissions, RESULT_RUNTIMEPERMMISSION);
    }

    /**
     * パーミッションのリクエスト
     *
     * @param activity    アクティビティ
     * @param permissions パーミッション
     * @param requestCode リクエストコード
     */
    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        Intent intent = new Intent(activity, ActivityRequestPermission.class);
        // Copied into an ArrayList because the extra is stored as a string ArrayList, which both
        // callbacks read back.
        intent.putExtra(KEY_PERMISSIONS, new ArrayList<>(Arrays.asList(permissions)));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * パーミッションのリクエスト
     *
     * @param fragment    フラグメント
     * @param permissions パーミッション
     */
    public static void requestPermission(Fragment fragment, String[] permissions) {
        requestPermission(fragment, permissions, RESULT_RUNTIMEPERMMISSION);
    }

    /**
     * パーミッションのリクエスト
     *
     * @param fragment    フラグメント
     * @param permissions パーミッション
     * @param requestCode リクエストコード
     */
    public static void requestPermission(Fragment fragment, String[] permissions, int requestCode) {
        // The host activity serves as the context, and the result goes to the fragment's own
        // onActivityResult.
        Intent intent = new Intent(fragment.getActivity(), ActivityRequestPermission.class);
        intent.putExtra(KEY_PERMISSIONS, new ArrayList<String>(Arrays.asList(permissions)));
        fragment.startActivityForResult(intent, requestCode);
    }
}
