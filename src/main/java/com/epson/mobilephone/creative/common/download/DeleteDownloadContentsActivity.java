/*
 * Screen that lets the user pick which kind of downloaded content to manage: stamps, backgrounds,
 * collage templates or disc label templates. onCreate sets the layout, action bar title and window
 * insets, then wires each of the four tiles to a CollagePrint launcher for that kind's
 * maintain-contents mode. The actual deletion happens in the screens CollagePrint opens, not here.
 */
package com.epson.mobilephone.creative.common.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;

public class DeleteDownloadContentsActivity extends ActivityIACommon implements CommonDefine {

	// Activityのメインメソッド
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 基底クラスのメソッドも呼ぶ。
		super.onCreate(savedInstanceState);

		// delete_download_contents.xmlのViewをセットする。
		setContentView(R.layout.delete_download_contents);

		// アクションバータイトル設定
		setActionBar(R.string.delete_contents_title, true);
		// This needs the layout set first, since both views are looked up in it.
		setWindowInsets((Toolbar)findViewById(R.id.navigation_bar), (RelativeLayout)findViewById(R.id.relative_layout));

		// 機能ボタンに対してリスナを登録
		findViewById(R.id.linearLayoutStamps).setOnClickListener(new View.OnClickListener() {
			// Every tile passes the same 0 as the second argument; only the launcher method
			// differs between them.
			@Override
			public void onClick(View view) {
				CollagePrint.launchMaintainContentsModeStamp(DeleteDownloadContentsActivity.this, 0);
			}
		});

		// 機能ボタンに対してリスナを登録
		findViewById(R.id.linearLayoutBackground).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CollagePrint.launchMaintainContentsModeBackground(DeleteDownloadContentsActivity.this, 0);
			}
		});

		// 機能ボタンに対してリスナを登録
		findViewById(R.id.linearLayoutCollageTemplates).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CollagePrint.launchMaintainContentsModeCollageLayout(DeleteDownloadContentsActivity.this, 0);
			}
		});

		// 機能ボタンに対してリスナを登録
		findViewById(R.id.linearLayoutDiscTemplates).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CollagePrint.launchMaintainContentsModeDiscLabelLayout(DeleteDownloadContentsActivity.this, 0);
			}
		});

	}

	/**
	 * Results from the screens opened above are ignored.
	 */
	@Override
	protected void onActivityResult(int i, int i1, Intent intent) {
	}
}
