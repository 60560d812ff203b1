/*
 * Shows the layout-print screen by inflating its layout without attaching it, and sets no click
 * listeners of its own.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.stage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.epson.mobilephone.creative.R;

public class StageLayoutPrintLayoutFragment extends CollageStageFragment {
	 String LOGTAG = "FM_LayoutPrintLayout";
	 
	 
	 //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	 //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	 //＊ 画面作成
	 //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	 @Override public View	onCreateView(LayoutInflater inflater, ViewGroup container,
	                                       Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself.
		View v = inflater.inflate(R.layout.collageprint_fragment_stage_layout_print_layout, container, false);

		return v;
	 }


	 
	//●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●
	//●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●
	//●
	//● イベント関連
	//● 
	//●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●●● 
	 @Override
	 public void onClick(View v) {
		 v.getId();
	 }
	 
}
