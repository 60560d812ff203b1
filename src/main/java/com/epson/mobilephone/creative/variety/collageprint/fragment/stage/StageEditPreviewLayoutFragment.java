/*
 * Inflates the edit-preview layout and routes taps on its print button to this fragment's onClick.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.stage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.epson.mobilephone.creative.R;

public class StageEditPreviewLayoutFragment extends CollageStageFragment {
	 String LOGTAG = "FM_EditPreviewLayout";
	 
	 
	 //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	 //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	 //＊ 画面作成
	 //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	 @Override public View	onCreateView(LayoutInflater inflater, ViewGroup container,
	                                       Bundle savedInstanceState) {

		// view作成
		View v = inflater.inflate(R.layout.collageprint_fragment_stage_edit_preview_layout, container, false);
		
		
		// Print buttonのタッチイベント
		Button button = (Button)v.findViewById(R.id.edit_preview_layout_print_button);
		// The fragment itself is the click listener, so taps on the print button arrive at
		// onClick(View) below.
		button.setOnClickListener(this);
		
		// The layout was inflated with attachToRoot false, so the fragment framework attaches this
		// returned view to container.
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
