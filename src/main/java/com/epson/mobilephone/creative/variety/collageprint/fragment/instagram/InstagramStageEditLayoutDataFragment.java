/*
 * Instagram variant of collage editing that opens ImageSelectActivity to pick several photos, one
 * photo or a replacement. Each launch carries Instagram API and secret keys built by
 * SecureKeyStore. The request code tells the picks apart: 10 for several photos, 1 for a camera
 * shot, 2 for a single pick from the gallery and 4 for a replacement.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.instagram;

import android.content.Intent;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageStageEditLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_Ok;
import com.epson.mobilephone.util.imageselect.common.SecureKeyStore;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity;

public class InstagramStageEditLayoutDataFragment extends CollageStageEditLayoutDataFragment {

	@Override
	public void callMultiPhoto(boolean camera) {
		int blankNum = getDocumentCurrentLayoutData().getBlankPhotoFrame(); // 空白ﾌﾚｰﾑ数の取得
		int canSelectPhotoCount = blankNum;
		// The number of blank frames caps the selection; for example, a layout with four frames
		// and one filled allows 3 photos. With no blank frame, an alert is shown instead.
		if( canSelectPhotoCount>0 ) {
			Intent intent = new Intent(getActivity(), ImageSelectActivity.class);
			intent.putExtra("param_max_select_number", canSelectPhotoCount);
			intent.putExtra("param_select_mode", 2);
			intent.putExtra("param_scr_ori_smart", 1); // スマートφ縦表示
			// The keys are built again on every launch and passed to the picker as extras.
			String ApiKey = new SecureKeyStore().createApiKeyA(getContext());
			String SecKey = new SecureKeyStore().createSecKeyA(getContext());
			// インスタグラムAPIキー（文字列A）の設定
			intent.putExtra("insta_api_key", ApiKey);
			// インスタグラムSecretキー（文字列Ｂ）の設定
			intent.putExtra("insta_sec_key", SecKey);
			startActivityForResult(intent, 10);
		} else {
			new Dialog_AlertMessage_Ok(this, R.string.max_image);
		}
	}

	@Override
	public void callSinglePhoto(boolean camera) {
		// Mode 3 when camera is true, otherwise 2; the request code follows the same choice, 1 for
		// camera and 2 otherwise.
		int select_mode = (camera) ? 3 : 2;
		Intent intent = new Intent(getActivity(), ImageSelectActivity.class);
		intent.putExtra("param_select_mode", select_mode);
		intent.putExtra("param_scr_ori_smart", 1); // スマートφ縦表示
		String ApiKey = new SecureKeyStore().createApiKeyA(getContext());
		String SecKey = new SecureKeyStore().createSecKeyA(getContext());
		// インスタグラムAPIキー（文字列A）の設定
		intent.putExtra("insta_api_key", ApiKey);
		// インスタグラムSecretキー（文字列Ｂ）の設定
		intent.putExtra("insta_sec_key", SecKey);
		startActivityForResult(intent, camera ? 1: 2);
	}

	@Override
	public void callChangePhoto() {
		Intent intent = new Intent(getActivity(), ImageSelectActivity.class);
		// Uses the same mode as a single pick from the gallery, with no maximum count.
		intent.putExtra("param_select_mode", 2);
		intent.putExtra("param_scr_ori_smart", 1); // スマートφ縦表示
		String ApiKey = new SecureKeyStore().createApiKeyA(getContext());
		String SecKey = new SecureKeyStore().createSecKeyA(getContext());
		// インスタグラムAPIキー（文字列A）の設定
		intent.putExtra("insta_api_key", ApiKey);
		// インスタグラムSecretキー（文字列Ｂ）の設定
		intent.putExtra("insta_sec_key", SecKey);
		startActivityForResult(intent, 4);
	}

}
