/*
 * Project-selection stage for the Instagram flow that runs the search for user files only once
 * external storage write permission is granted. Without the permission, the permission activity is
 * started with request code 32769, and onActivityResult either runs the search or steps back. With
 * the permission, the EpsonCollage folder is moved into app storage before the search.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.instagram;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StageSelectProjectDataFragment;
import com.epson.mobilephone.util.imageselect.common.permissions.ActivityRequestPermission;

import java.io.File;

public class InstagramStageSelectProjectDataFragment extends StageSelectProjectDataFragment {

	@Override
	protected void findUserFiles() {
        // Each parallel array holds one entry, at index 0, for the single permission requested.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String[] titles = new String[]{ActivityRequestPermission.getTitle(getContext())};
        String[] messages = new String[]{ActivityRequestPermission.getMessage(getContext())};
        String[] settings = new String[]{ActivityRequestPermission.getMessagePromptSetting(getContext())};

        // パーミッションチェック
        if (!ActivityRequestPermission.checkPermission(getContext(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            // パーミッションのリクエスト
            startActivityForResult(ActivityRequestPermission.requestPermission(this, permissions, titles, messages, settings), 32769);
        } else {
            // EpsonCollageフォルダをアプリ専用領域へ移動
            moveFolder(Environment.getExternalStorageDirectory().getPath() + File.separator + "EpsonCollage",
                       getContext().getExternalFilesDir(null) + "/data" + "/EpsonCollage");
            findUserFiles(1);
        }
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the permission callback is handled here; RESULT_OK runs the search, and any other
        // code steps back a stage.
        if (requestCode == 32769) { // パーミッションリクエストのコールバック
            if (resultCode == Activity.RESULT_OK) { // 許可
                findUserFiles(1);
            } else {
                // A result of 32771 from the permission activity is turned into result 9 before
                // stepping back.
                if (resultCode == 32771) {
                    setResult(9);
                }
                onBackPressed(); // ステージ戻る
            }
        }
    }
}
