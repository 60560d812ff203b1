/*
 * Runs an activity that asks for a set of runtime permissions and explains each denial. A caller
 * builds the launch intent with either requestPermission overload, passing permission, title,
 * message and settings-message arrays that line up by index; onCreate turns them into
 * mPermissionMap and requests all the permissions at once. onRequestPermissionsResult finishes
 * with RESULT_OK once every listed permission is granted. Otherwise it shows one dialog per denied
 * permission, which either asks for that permission again or opens the app's system settings and
 * finishes with RESULT_APP_SETTINGS. checkPermission, getTitle, getMessage and
 * getMessagePromptSetting are static helpers that callers use to test permissions and build the
 * dialog texts.
 */
package com.epson.mobilephone.util.imageselect.common.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.epson.mobilephone.util.imageselect.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ActivityRequestPermission extends Activity {
    private static final String TAG = ActivityRequestPermission.class.getSimpleName();

    private static final String KEY_PERMISSIONS     = "KEY_PERMISSIONS";
    private static final String KEY_TITLES          = "KEY_TITLES";
    private static final String KEY_MESSAGES        = "KEY_MESSAGES";
    private static final String KEY_MESSAGE_SETTINGS    = "KEY_MESSAGE_SETTINGS";

    public static final int RESULT_RUNTIMEPERMMISSION   =32769;
    public static final int REQEST_WRITE_PERMISSION     =32770;
    public static final int RESULT_APP_SETTINGS          =32771;   //アプリの設定を表示


    /**
     * Request code for both the first request and each retry from the dialog;
     * onRequestPermissionsResult ignores results with any other code.
     */
    private static final int ID_ENABLED_PERMISSION = 1;

    /**
     * Maps each requested permission to a three-item list: index 0 is the title, 1 the message and
     * 2 the settings message, the order PermissionAlertDialog reads.
     */
    private HashMap<String, ArrayList<String>> mPermissionMap = null;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (null != intent) {
            ArrayList<String> permissions = intent.getExtras().getStringArrayList(KEY_PERMISSIONS);
            ArrayList<String> title = intent.getExtras().getStringArrayList(KEY_TITLES);
            ArrayList<String> message = intent.getExtras().getStringArrayList(KEY_MESSAGES);
            ArrayList<String> messageSetting = intent.getExtras().getStringArrayList(KEY_MESSAGE_SETTINGS);

            mPermissionMap = new HashMap<>();
            // The title, message and settings lists are read at the same index as the permission,
            // so each must be at least as long as the permission list; a duplicate permission
            // keeps the texts of its last occurrence.
            for (int index = 0 ; index < permissions.size(); index++){
                ArrayList<String> arrayList = new ArrayList<>();
                String permission = permissions.get(index);
                arrayList.add(title.get(index));
                arrayList.add(message.get(index));
                arrayList.add(messageSetting.get(index));
                mPermissionMap.put(permission, arrayList);
            }

            requestPermissions(intent.getExtras().getStringArrayList(KEY_PERMISSIONS)
                    .toArray(new String[0]), ID_ENABLED_PERMISSION);
        } else {
            // Without a launch intent there is nothing to request, so the activity closes with the
            // default result.
            finish();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (ID_ENABLED_PERMISSION == requestCode) {
            ArrayList<String> permissionsList = getIntent().getExtras().getStringArrayList(KEY_PERMISSIONS);
            int checkCount=0;
            // A result whose permission is not in the intent's list is skipped but still counts
            // toward permissions.length, so it keeps the success check below from passing.
            for(int i=0;i < permissions.length ;i++) {
                if (permissionsList.contains(permissions[i])) {
                    if (PackageManager.PERMISSION_GRANTED == grantResults[i]) {
                        checkCount++;
                    } else {
                        // After a denial, false here usually means the user chose not to be asked
                        // again, so the dialog offers the app settings instead of another request.
                        boolean flgChecked = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        if (!flgChecked) {
                            PermissionAlertDialog(permissions[i], true);
                        } else {
                            PermissionAlertDialog(permissions[i], false);
                        }
                    }
                }
            }
            // Success needs every returned permission and every permission in the intent to be
            // granted. One denial leaves the activity open with its dialog, and a retry result
            // succeeds only once all of them are granted.
            if(checkCount == permissions.length
                    && checkPermission(this, permissionsList.toArray(new String[0]))) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }


    /**
     * Returns true only if every permission is granted, stopping at the first one that is not; an
     * empty array gives true.
     */
    public static boolean checkPermission(Context context, String[] permission) {
        boolean flgGranted = true;

        for(String str:permission) {
            if(PackageManager.PERMISSION_GRANTED != context.checkSelfPermission(str)) {
                flgGranted = false;
                break;
            }
        }

        return flgGranted;
    }


    /**
     * Only builds the launch intent and leaves starting it to the caller; all four arrays must
     * line up by index, because onCreate pairs them by position.
     */
    public static Intent requestPermission(Activity activity, String[] permission,String[] title, String[] message, String[] messageSetting){
        Intent intent = new Intent(activity, ActivityRequestPermission.class);

        intent.putExtra(KEY_PERMISSIONS, new ArrayList<>(Arrays.asList(permission)));
        intent.putExtra(KEY_TITLES, new ArrayList<>(Arrays.asList(title)));
        intent.putExtra(KEY_MESSAGES, new ArrayList<>(Arrays.asList(message)));
        intent.putExtra(KEY_MESSAGE_SETTINGS, new ArrayList<>(Arrays.asList(messageSetting)));

        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Works like the activity overload but takes its context from the fragment's host activity.
     */
    public static Intent requestPermission(Fragment fragment, String[] permission,String[] title, String[] message, String[] messageSetting){
        Intent intent = new Intent(fragment.getActivity(), ActivityRequestPermission.class);

        intent.putExtra(KEY_PERMISSIONS, new ArrayList<>(Arrays.asList(permission)));
        intent.putExtra(KEY_TITLES, new ArrayList<>(Arrays.asList(title)));
        intent.putExtra(KEY_MESSAGES, new ArrayList<>(Arrays.asList(message)));
        intent.putExtra(KEY_MESSAGE_SETTINGS, new ArrayList<>(Arrays.asList(messageSetting)));


        return intent;
    }



    private void startApplicationManagementActivity(String packageName) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's page in the system application details screen.
        Uri uri = Uri.parse("package:" + packageName);
        intent.setData(uri);

        startActivity(intent);
    }

    /**
     * When isShowSetting is true, the dialog shows the settings message and its OK action opens
     * the settings. Otherwise it shows the plain message, and OK asks for this single permission
     * again; that result comes back through onRequestPermissionsResult.
     */
    private void PermissionAlertDialog(final String permission, final boolean isShowSetting){
        String title = mPermissionMap.get(permission).get(0);
        String message = mPermissionMap.get(permission).get(1);
        String messageSetting = mPermissionMap.get(permission).get(2);
        if(!isShowSetting){
            messageSetting = message;
        }
        // The dialog cannot be cancelled, so it closes only through its buttons; Cancel finishes
        // without setting a result.
        new AlertDialog.Builder(this,android.R.style.Theme_Material_Light_Dialog_Alert)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(messageSetting)
                .setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(isShowSetting) {
                            setResult(RESULT_APP_SETTINGS);
                            startApplicationManagementActivity(getPackageName());
                            finish();
                        }else{
                            requestPermissions(new String[]{permission},ID_ENABLED_PERMISSION);
                        }
                    }
                }).setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).show();

    }

    public static String getTitle(Context context){
        String title="";

        title = context.getString(R.string.permission_dialog_title);

        return title;
    }

    public static String getMessage(Context context){
        String message="";

        message=concatMessage(context, true);

        return message;
    }

    public static String getMessagePromptSetting(Context context){
        String message="";

        message=concatMessage(context, false);

        return message;
    }

    /**
     * Builds the top text, the storage text and then a closing paragraph, separated by blank
     * lines. flg true appends the plain bottom text; false appends the prompt-setting text with
     * the storage function name filled into its format argument.
     */
    private static String concatMessage(Context context, boolean flg){
        String msgTop = context.getString(R.string.permission_dialog_message_top);
        String msgStorage = context.getString(R.string.permission_dialog_message_storage);
        String msgBottom = "";

        StringBuilder message = new StringBuilder();

        message.append(msgTop);
        message.append("\n\n");
        message.append(msgStorage);
        message.append("\n\n");

        if(flg) {
            msgBottom = context.getString(R.string.permission_dialog_message_bottom);
            message.append(msgBottom);
        }else{
            String params[] = new String[]{context.getString(R.string.permission_function_storage)};
            msgBottom = context.getString(R.string.permission_dialog_message_prompt_setting, params);

            message.append(msgBottom);
        }

        return message.toString();
    }

}
