/*
 * Loads the share-mode collage edit screen. After the pager's first layout it adds the images
 * queued in EpApp as photos, hands the same list to RoleShareActivity and clears the queue; when
 * nothing is queued it falls back to the normal load. The document mode is set before any of that
 * runs.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.share;

import android.view.ViewTreeObserver;

import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.activity.RoleShareActivity;
import com.epson.mobilephone.creative.variety.collageprint.fragment.collage.CollageStageEditLayoutDataFragment;

import java.util.ArrayList;

/****************************************************/
/******* レイアウトデータ編集フラグメント   *********/
/****************************************************/
public class ShareStageEditLayoutDataFragment extends CollageStageEditLayoutDataFragment {
	 String  LOGTAG = ShareStageEditLayoutDataFragment.class.getSimpleName();
	 
	 //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	 //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	 //＊ コンテンツロード
	 //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	 @Override
	 protected void loadContents() {
		 
		 // The listener removes itself on its first call, so the queued images are added once even
		 // though layout passes repeat.
		 mCustomViewPager.getViewTreeObserver().addOnGlobalLayoutListener(
				 new ViewTreeObserver.OnGlobalLayoutListener() {
			         @Override public void onGlobalLayout() {
			        	 // 一度のみ
			        	 mCustomViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);

						 // 画像追加
						 ArrayList<String> shareImagePathList = EpApp.getImagePath();
						 // A null list or one of size 0 takes the else branch and goes to
						 // loadContentsExecute.
						 if ((shareImagePathList != null) && (shareImagePathList.size() > 0)) {
							 // The queue is cleared only after addPhoto and the activity hand-off,
							 // so both see the full list.
							 addPhoto(shareImagePathList);
							 ((RoleShareActivity)getActivity()).setShareImagePathlist(shareImagePathList);
							 // 使用済みは削除
							 EpApp.clearImagePath();
						 } else {
				             // 画像が無い場合は通常のロード処理
				             loadContentsExecute();
						 }
			         }
			 });
		 
		 
		 // 強制モード
		 getCollagePrint().setDocumentMode(2);
	 }
	 

}
