/*
 * Shared base for the composite-sheet screens: onCreate builds a loading spinner dialog and fills
 * a static table that maps option, status and error keys to localized text, which the helpers then
 * read. Error dialogs all end in the four-argument showErrorDialog, which picks its buttons from
 * DialogButtons and reports the pressed one through IClose as a ClickButton. string() and BitmapID
 * turn choice names into display text and preview images, and getOptionItemOfCpmbo finds an option
 * by key. WheelDialog shows a progress message with a confirm-before-cancel step that ends in
 * CancelRequestCallback. Because the table is static, string() only gives translated text after
 * some instance's onCreate has run.
 */
package com.epson.mobilephone.creative.variety.syntheticsheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.base.ActivityIACommon;
import com.epson.mobilephone.creative.common.util.AppReviewIndicator;
import com.epson.mobilephone.creative.common.widgets.AlertCustomDialog;
import com.epson.sd.ecombocomponent.EComboOptionItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 合成シートAndroidアプリ、複数のActivity画面で共通の処理を、まとめたクラス
 *
 */
 class ActivityBase extends ActivityIACommon {

	/** 設定値ファイル保存先（合成シート用） */
	 static final String PrefNmae = "ComboSetting";
	/** テンプレート設定保存用フレーム */
	 static final String SettingFlame = "SettingFlame";
	/** ペインティング設定保存用レイアウト */
	 static final String SettingLayout = "SettingLayout";
	/**  合成シートのタイトル */
	 static final String Title = "Title";
	/**  合成シートのオプション設定値 */
	 static final String OptionContext = "OptionContext";
	/**  合成シートのタイプ */
	 static final String SettingType = "SettingType";
	/**  合成シートのサイズ */
	 static final String SettingSize = "SettingSize";

    /**  合成シートのコンボタイプ名 "ComboTypeName" */
	 static final String ComboTypeName = "ComboTypeName";
    /**
     * 選択画像の表示用、リサイズした画像Bitmapを保存するパス。
     **/
	 static final String ImagePath = "imagePath";

	 static final String ImageUri = "imageUri";
	/** 画像加工用、一時的な画像ファイルの保存先 */
	 static final String ImageTmpPath = "imageTmpPath";
	/** 画像加工用、一時的な画像ファイルの保存先 */
	 static final String ImageTmpOrgPath = "imageTmpOrgPath";

	/** プリンタIPアドレス */
 	 static final String IPAddress = "192.168.10.1";

	 final int PhotoSelect = 1;

	 final int PhotoSelect1= 2;
	 
	 final int PhotoSelect2 = 3;
	/**設定画面を始動するための値*/
	final int Setteing = 0;
	/**
	 * IA合成シートに切り替えるかどうか
	 */
	boolean isCombo = false;
	/**
	 * 表示用文字列のテーブル
	 */
	static final HashMap<String,String> strings = new HashMap<String, String>();

	/**
	 * Built in onCreate as a LoadingDialog-styled dialog holding only a wrap-sized ProgressBar, so
	 * it is null before onCreate.
	 */
	Dialog loading;

	/**
	 * Set in onCreate. The OK listener in guideMessageSA passes it to AppReviewIndicator, because
	 * inside that anonymous listener "this" is the listener, not the Activity.
	 */
	private Activity activity;
	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		// Android requires the superclass onCreate to run before the activity builds dialogs or
		// reads resources.
		super.onCreate(savedInstanceState);
		loading = new Dialog(this,R.style.LoadingDialog);
		// The spinner is the dialog's only content, so the loading dialog shows no text.
		loading.addContentView(new ProgressBar(this),new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT));

		activity = this;
		      
		// The table is static and shared by every instance, so each onCreate re-puts the same
		// keys. A repeated put simply overwrites the value with text from the current resources.
		strings.put("Connection",getString(R.string.Connection));
		strings.put("PrinterState",getString(R.string.PrinterState));
		strings.put("ScannerState",getString(R.string.ScannerState));
		strings.put("PrinterStateReasons",getString(R.string.PrinterStateReasons));
		strings.put("ScannerStateReasons",getString(R.string.ScannerStateReasons));
		strings.put("JobTokens",getString(R.string.JobTokens));
		strings.put("JobTokensNotExist",getString(R.string.JobTokensNotExist));
		strings.put("get_device_status",getString(R.string.get_device_status));
		strings.put("Unknown",getString(R.string.Unknown));
		strings.put("Succeed",getString(R.string.Succeed));
		strings.put("Failed",getString(R.string.Failed));
		strings.put("Idle",getString(R.string.Idle));
		strings.put("Processing",getString(R.string.Processing));
		strings.put("Stopped",getString(R.string.Stopped));
		strings.put("None",getString(R.string.None));
		strings.put("PrinterNone",getString(R.string.PrinterNone));
		strings.put("PrinterMarkerSupplyEmptyError",getString(R.string.PrinterMarkerSupplyEmptyError));
		strings.put("PrinterMarkerWasteFullError",getString(R.string.PrinterMarkerWasteFullError));
		strings.put("PrinterMediaJamError",getString(R.string.PrinterMediaJamError));
		strings.put("PrinterMediaEmptyError",getString(R.string.PrinterMediaEmptyError));
		strings.put("PrinterInputTrayMissingError",getString(R.string.PrinterInputTrayMissingError));
		strings.put("PrinterCoverOpenError",getString(R.string.PrinterCoverOpenError));
		strings.put("PrinterOutputAreaFullError",getString(R.string.PrinterOutputAreaFullError));
		strings.put("PrinterOtherError",getString(R.string.PrinterOtherError));
		strings.put("PrinterMarkerSupplyLowWarning",getString(R.string.PrinterMarkerSupplyLowWarning));
		strings.put("PrinterCoverOpen",getString(R.string.PrinterCoverOpen));
		strings.put("ScannerNone",getString(R.string.ScannerNone));
		strings.put("ScannerMediaEmptyError",getString(R.string.ScannerMediaEmptyError));
		strings.put("ScannerJamError",getString(R.string.ScannerJamError));
		strings.put("ScannerMediaSizeMissmatchError",getString(R.string.ScannerMediaSizeMissmatchError));
		strings.put("ScannerOtherError",getString(R.string.ScannerOtherError));
		// ErrorCommunication and ErrorOther both map to the same communication-error text, so the
		// two keys show identical messages.
		strings.put("ErrorCommunication",getString(R.string.EPS_PRNERR_COMM2));
		strings.put("ErrorInvalidOption",getString(R.string.ErrorInvalidOption));
		strings.put("ErrorNotCopySupported",getString(R.string.ErrorNotCopySupported));
		strings.put("Error",getString(R.string.Error));
		strings.put("ErrorOther",getString(R.string.EPS_PRNERR_COMM2));

		/**
		 * 合成シート用
		 */
		strings.put("ColorEffectsType_Color",getString(R.string.EPS_COLOR_COMPOSITE));
		strings.put("ColorEffectsType_MonochromeGrayscale",getString(R.string.EPS_CM_MONOCHROME));
		strings.put("ScanContentType_Text",getString(R.string.DLP_BAR_BUTTON_TEXT_EDIT_MODE));
		strings.put("ScanContentType_Mixed",getString(R.string.ScanContentType_Mixed));
		strings.put("ScanContentType_Photographic",getString(R.string.ScanContentType_Photographic));
		strings.put("PrintMediaSource_Top",getString(R.string.PrintMediaSource_Top));
		strings.put("PrintMediaSource_Bottom",getString(R.string.PrintMediaSource_Bottom));
		strings.put("PrintMediaSource_Manual",getString(R.string.PrintMediaSource_Manual));
		strings.put("PrintFrameType_none",getString(R.string.PrintFrameType_none));
		strings.put("PrintFrameType_oval",getString(R.string.PrintFrameType_oval));
		strings.put("PrintFrameType_oval_soft_edge",getString(R.string.PrintFrameType_oval_soft_edge));
		strings.put("PrintLayoutType_standard",getString(R.string.PrintLayoutType_standard));
		strings.put("PrintLayoutType_borderless",getString(R.string.PrintLayoutType_borderless));
		strings.put("PrintLayoutType_upper_half",getString(R.string.PrintLayoutType_upper_half));
		strings.put("PrintLayoutType_lower_half",getString(R.string.PrintLayoutType_lower_half));
		strings.put("PrintLayoutType_3_up",getString(R.string.PrintLayoutType_3_up));
		strings.put("PrintLayoutType_4_up",getString(R.string.PrintLayoutType_4_up));
		strings.put("PrintLayoutType_9_up",getString(R.string.PrintLayoutType_9_up));
		strings.put("PrintLayoutType_16_up",getString(R.string.PrintLayoutType_16_up));

		strings.put("PrintMediaType_Stationery",getString(R.string.EPS_MTID_PLAIN));
		strings.put("PrintMediaType_PhotographicHighGloss",getString(R.string.EPS_MTID_PLATINA));
		strings.put("PrintMediaType_Photographic",getString(R.string.EPS_MTID_PGPHOTO));
		strings.put("PrintMediaType_PhotographicSemiGloss",getString(R.string.EPS_MTID_PSPHOTO));
		strings.put("PrintMediaType_PhotographicGlossy",getString(R.string.EPS_MTID_LCPP));
		strings.put("PrintMediaType_CustomMediaTypeEpson44",getString(R.string.EPS_MTID_GLOSSYCAST));
		strings.put("PrintMediaType_PhotographicMatte",getString(R.string.EPS_MTID_MATTE));
		strings.put("PrintMediaType_StationeryCoated",getString(R.string.EPS_MTID_PHOTOINKJET2));
		strings.put("PrintMediaType_CustomMediaTypeEpson2A",getString(R.string.EPS_MTID_GLOSSYHAGAKI));
		strings.put("PrintMediaType_StationeryInkjet",getString(R.string.EPS_MTID_HAGAKIINKJET));
		strings.put("PrintMediaType_CustomMediaTypeEpson1B",getString(R.string.EPS_MTID_HAGAKIRECL));
		strings.put("PrintMediaType_CustomMediaTypeEpson02",getString(R.string.EPS_MTID_IRON));
		// Two media-type keys may share one resource, as here; only the key side must be unique.
		strings.put("PrintMediaType_CustomMediaTypeEpson99",getString(R.string.EPS_MTID_VELVETFINEART));
		strings.put("PrintMediaType_CustomMediaTypeEpson19",getString(R.string.EPS_MTID_VELVETFINEART));
		strings.put("PrintMediaType_CustomMediaTypeEpson22",getString(R.string.EPS_MLID_DIVIDE16));
		strings.put("PrintMediaType_labels",getString(R.string.EPS_MTID_MINIPHOTO));
		strings.put("PrintMediaType_Envelope",getString(R.string.EPS_MTID_ENVELOPE));
		strings.put("PrintMediaType_CustomMediaTypeEpson47",getString(R.string.EPS_MTID_BS_HALFGLOSSY_DS));
		strings.put("PrintMediaType_CustomMediaTypeEpson20",getString(R.string.EPS_MTID_HAGAKIATENA));
		strings.put("PrintMediaType_CustomMediaTypeEpson39",getString(R.string.EPS_MTID_BUSINESS_PLAIN));

		// Each size key maps to the localized label of a paper size; a size missing here falls
		// back to Unknown(key) in string().
		strings.put("PrintMediaSize_A4",getString(R.string.EPS_MSID_A4));
		strings.put("PrintMediaSize_B5",getString(R.string.EPS_MSID_B5));
		strings.put("PrintMediaSize_L",getString(R.string.EPS_MSID_L));
		strings.put("PrintMediaSize_2L",getString(R.string.EPS_MSID_2L));
		strings.put("PrintMediaSize_Postcard",getString(R.string.EPS_MSID_POSTCARD));
		strings.put("PrintMediaSize_KG",getString(R.string.EPS_MSID_4X6));
		strings.put("PrintMediaSize_8x10in",getString(R.string.EPS_MSID_8X10));
		strings.put("PrintMediaSize_Letter",getString(R.string.EPS_MSID_LETTER));
		strings.put("PrintMediaSize_Legal",getString(R.string.EPS_MSID_LEGAL));
		strings.put("PrintMediaSize_A5",getString(R.string.EPS_MSID_A5));
		strings.put("PrintMediaSize_254x305mm",getString(R.string.EPS_MSID_10X12));
		strings.put("PrintMediaSize_A3",getString(R.string.EPS_MSID_A3));
		strings.put("PrintMediaSize_US_B",getString(R.string.EPS_MSID_USB));
		strings.put("PrintMediaSize_A6",getString(R.string.EPS_MSID_A6));
		strings.put("PrintMediaSize_120x235mm",getString(R.string.EPS_MSID_CHOKEI_3));
		strings.put("PrintMediaSize_90x205mm",getString(R.string.EPS_MSID_CHOKEI_4));
		strings.put("PrintMediaSize_120x176mm",getString(R.string.EPS_MSID_YOKEI_1));
		strings.put("PrintMediaSize_98x148mm",getString(R.string.EPS_MSID_YOKEI_3));
		strings.put("PrintMediaSize_105x235mm",getString(R.string.EPS_MSID_YOKEI_4));
		strings.put("PrintMediaSize_114x162mm",getString(R.string.EPS_MSID_YOKEI_2));
		strings.put("PrintMediaSize_Cardsize",getString(R.string.EPS_MSID_BUZCARD_55X91));
		strings.put("PrintMediaSize_CreditCardsize",getString(R.string.EPS_MSID_CARD_54X86));
		strings.put("PrintMediaSize_HivisionSize",getString(R.string.EPS_MSID_HIVISION));
		strings.put("PrintMediaSize_EnvelopeDL",getString(R.string.EPS_MSID_ENV_DL_P));
		strings.put("PrintMediaSize_B6",getString(R.string.EPS_MSID_B6));
		strings.put("PrintMediaSize_Executive",getString(R.string.EPS_MSID_EXECUTIVE));
		strings.put("PrintMediaSize_8_5x13in",getString(R.string.EPS_MSID_8_5X13));
		strings.put("PrintMediaSize_Envelope10",getString(R.string.EPS_MSID_ENV_10_P));
		strings.put("PrintMediaSize_16K",getString(R.string.EPS_MSID_16K));
		strings.put("PrintMediaSize_HalfLetter",getString(R.string.EPS_MSID_HALFLETTER));

	}

  	/**
     * エラーダイアログを表示する。
     * ダイアログがキャンセルされたかどうかの処理なし。単純にOKボタンを表示するだけ。
     * @param message メッセージ文字列
     */
	void showErrorDialog(String message) {
			// message must be non-null, since equals is called on it below.
			Log.i("ActivityBase", "message = " + message);

			String strTitle = null;
			// "Busy" is handled before the table lookup: it gets no title and the fixed
			// combo_error_2 text instead of a translated key.
			if (message.equals("Busy")){
					strTitle = null;
					message = getString(R.string.combo_error_2);
			}
			else {
					strTitle = getString(R.string.EPS_PRNERR_COMM_TITLE1);
					// Any other message is treated as a table key, so "Idle" shows the localized
					// Idle text and an unlisted "Foo" shows Unknown text followed by "(Foo)".
					message = string(message);
			}

			// These simple errors always show a single OK button and pass no listener, so the
			// press only closes the dialog.
			showErrorDialog(strTitle, message, DialogButtons.Ok, null);
	}
  	/**
     * エラーダイアログを表示する。単純にOKボタンを表示する。
	 * エラーダイアログにある「×」ボタンが押下されたかどうかの処理は無し。
     * @param id メッセージ文字列のID
     */
	void showErrorDialog(int id) {
			// The resource text is resolved first and then sent through the String overload, so it
			// is itself treated as a key: "Busy" or a listed key is mapped, and any other text
			// appears as Unknown(text).
			showErrorDialog(getString(id));
	}
  	/**
     * エラーダイアログを表示する。OK,Cancelボタンの切り替え、エラー消去ボタンを表示する。
     * @param message メッセージ文字列
     * @param buttons ボタン種類 Ok | Cancel | ClearErrorCancel
     * @param close 終了時のコールバック
     */
	void showErrorDialog(String message, DialogButtons buttons, IClose close) {
		// Unlike the one-argument form, the message is shown exactly as given, with no table
		// lookup, under the fixed communication-error title.
		showErrorDialog(getString(R.string.EPS_PRNERR_COMM_TITLE1), message, buttons, close);
	}
  	/**
     * エラーダイアログを表示する。OK,Cancelボタンの切り替え、エラー消去ボタンを表示する。
     * @param title タイトル文字列
     * @param message メッセージ文字列
     * @param buttons ボタン種類 Ok | Cancel | ClearErrorCancel
     * @param closeListener 終了時のコールバック
     */
	void showErrorDialog(String title, String message, DialogButtons buttons, final IClose closeListener){
		// The switch decides which buttons exist and whether the back key may dismiss. A null
		// button string means that button is never added.
		AlertCustomDialog.Builder builder = new AlertCustomDialog.Builder(this);
		boolean isCancelable = true;
		String strOk = null;
		String strCancel = null;

		switch(buttons){
			// Ok gives only a positive button and a non-cancelable dialog, so pressing OK is the
			// only way out.
			case Ok:
				isCancelable = false;
				strOk = getString(R.string.ok);
				break;
			// Cancel gives only a negative button and is also non-cancelable.
			case Cancel:
				isCancelable = false;
				strCancel =  getString(R.string.cancel);
				break;
			// ClearErrorCancel gives both buttons and allows back-key dismissal. That path closes
			// the dialog without calling closeListener, because no cancel listener is registered.
			case ClearErrorCancel:
				isCancelable = true;
				// 肯定ボタンにエラー消去を表示する
				strOk =  getString(R.string.clear_error);
				strCancel =  getString(R.string.cancel);
				break;
			default:
				isCancelable = false;
				break;
		}

		// A null title, as in the "Busy" case, leaves the dialog without a title.
		if (title != null) builder.setTitle(title);
		builder.setMessage(message);

		builder.setCancelable(isCancelable);

		// strOk is set only for Ok and ClearErrorCancel, so the positive press reports Ok for the
		// first and ClearError for the second.
		if (strOk != null) {
			builder.setPositiveButton(strOk, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The dialog closes before the callback runs, so a callback that opens another
					// dialog does not stack it over this one.
					dialog.cancel();
					if (closeListener != null) closeListener.onClose( (buttons == DialogButtons.Ok)? ClickButton.Ok: ClickButton.ClearError);
				}
			});
		}
		if (strCancel != null) {
			// Only the Cancel and ClearErrorCancel choices reach here, and both report
			// ClickButton.Cancel.
			builder.setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					if (closeListener != null) closeListener.onClose( ClickButton.Cancel);
				}
			});
		}
		builder.create().show();

	}

	/**
	 * Chooses the button set of the four-argument showErrorDialog.
	 */
	enum DialogButtons{
		Ok,
		Cancel,
		ClearErrorCancel,
	}

	/**
	 * Tells closeListener which button closed the dialog; ClearError comes only from the positive
	 * button of ClearErrorCancel.
	 */
	enum ClickButton{
		Ok,
		Cancel,
		ClearError,
	}

	/**
	 * Called once per button press, after the dialog is cancelled; never called for a back-key
	 * dismissal.
	 */
	interface IClose {
		void onClose(ClickButton clickButton);
	}

	/**
	 * Called by WheelDialog only after the user confirms Yes in its cancel prompt.
	 */
	public interface CancelRequestCallback{
		void onCancelRequest();
	}

	/**
	 * Builds a one-step guide from a six-slot layout: only the first text and first image are
	 * filled, and the other five of each are hidden with GONE so they take no space. The dialog is
	 * non-cancelable, so only OK closes it, and that press also asks AppReviewIndicator whether to
	 * request a review.
	 */
	void guideMessageSA(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final LayoutInflater inflater = LayoutInflater.from(ActivityBase.this);
		final View layout = inflater.inflate(R.layout.label_print_guide_dialog_1, null);

		TextView guide1 = (TextView) layout.findViewById(R.id.guide_text1);
		if(guide1 != null) guide1.setText(getString(R.string.combo_guide1));
		View guide2 = layout.findViewById(R.id.guide_text2);
		// Slots two to six are hidden rather than left empty so the layout collapses to the single
		// guide.
		guide2.setVisibility(View.GONE);
		View guide3 = layout.findViewById(R.id.guide_text3);
		guide3.setVisibility(View.GONE);
		View guide4 = layout.findViewById(R.id.guide_text4);
		guide4.setVisibility(View.GONE);
		View guide5 = layout.findViewById(R.id.guide_text5);
		guide5.setVisibility(View.GONE);
		View guide6 = layout.findViewById(R.id.guide_text6);
		guide6.setVisibility(View.GONE);
		ImageView guideImage1 = (ImageView) layout.findViewById(R.id.guide_image1);
		if(guideImage1 != null) guideImage1.setImageResource(R.drawable.c4546_tegaki_01);
		View guideImage2 = layout.findViewById(R.id.guide_image2);
		guideImage2.setVisibility(View.GONE);
		View guideImage3 = layout.findViewById(R.id.guide_image3);
		guideImage3.setVisibility(View.GONE);
		View guideImage4 = layout.findViewById(R.id.guide_image4);
		guideImage4.setVisibility(View.GONE);
		View guideImage5 = layout.findViewById(R.id.guide_image5);
		guideImage5.setVisibility(View.GONE);
		View guideImage6 = layout.findViewById(R.id.guide_image6);
		guideImage6.setVisibility(View.GONE);

		builder.setView(layout);

		builder.setCancelable(false);
		builder.setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which){
				new AppReviewIndicator().requestReviewIfNeeded(activity);
			}
		});

		// builder.show() both creates and displays the dialog.
		builder.show();
	}
  	/**
     * キーボードを非表示にする
     * @param view ソフトキーボードを表示している入力欄
     */
	void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Flags 0 hides the keyboard whichever way it was opened; the view supplies the window
		// token, so it must still be attached.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
  	/**
     * キーボードを表示する
     * @param view ソフトキーボードを表示する入力欄
     */
	void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example through
		// hideKeyboard.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Inner, not static, so its methods can call the enclosing activity's string() and reach its
	 * shared text table.
	 */
	abstract class OptionValue {

		OptionItemChangedListenerCombo changedListenerCombo;
	  	/**
	     * オプションアイテム変更時の処理を登録する
	     * @param listener 変更時処理
	     */
		void setOptionValueChangedListenerCombo(OptionItemChangedListenerCombo listener) {
				// Holds a single listener; a later call replaces the earlier one.
				changedListenerCombo = listener;
		}
	  	/**
	     * オプションの文字列を取得する
	     * @param item オプションアイテム
	     */
		String getChoiceStringCombo(EComboOptionItem.EComboOptionItemChoice item) {
				// The choice's enum name is used directly as the table key, so each choice name
				// needs a matching entry in onCreate to show translated text.
				return string(item.name());
		}
	  	/**
	     * オプション選択変更時の処理(合成シート用)
		 * index 選択された項目のインデックス
	     */
		public void ItemSelected(int index){
				// The base version only logs; a subclass that needs to act on a selection must
				// override it.
				Log.i("ActivityBase","ItemSelected");
		}
	}

	/**
	 * オプションアイテム変更リスナー
	 */
	interface OptionItemChangedListenerCombo {
	  	/**
	     * オプションアイテム変更時の処理
	     * @param item オプションアイテム
	     * 合成シート用
	     */
		void onOptionItemChanged(EComboOptionItem item);
	  	/**
	     * オプション選択変更時の処理
		 * index 選択された項目のインデックス
	     * 合成シート用
	     */
		public void ItemSelected(int index);
		/**
		 * Implementers must provide both overloads; this one also carries the composite type
		 * alongside the selected index.
		 */
		public void ItemSelected(int index,int combotype);
	}

	/**
     * 選択項目(EComboOptionItem)を取得する(合成シート用)
     * @param key 選択項目のキー値
     * @param items オプション設定項目配列
	 */
	EComboOptionItem getOptionItemOfCpmbo(EComboOptionItem.EComboOptionItemKey key, ArrayList<EComboOptionItem> items)	{
		// A linear scan that returns the first item whose key matches, or null when none does.
		// items must be non-null.
		Log.i("ActivityBase","EComboOptionItem:getOptionItemOf");
		for (EComboOptionItem item : items) {
			// == is an identity comparison, which for enum keys is the same as equals.
			if (item.getKey() == key) {
				return (item);
			}
		}
		return (null);
	}

	/**
	 * 合成シート用共通文字列(Unknown)
	 *
	 * @param select 文字列
	 * @return Unknown + 文字列
	 */
	String string(String select){
		// Falls back to the "Unknown" entry plus the raw key in parentheses. If no onCreate has
		// filled the table yet, that entry is missing too, and Java string concatenation yields
		// "null(key)".
		if(strings.containsKey(select)){
			return(strings.get(select));
		}else{
			return(strings.get("Unknown") + "(" + select + ")");
		}
	}
	// レイアウト・フレーム種類に対応する画像リソースID（該当なしは-1）
	int BitmapID(String type){
		// Maps a layout or frame choice name to its preview drawable. For example,
		// PrintLayoutType_4_up gives plate_layout05, while PrintLayoutType_standard, which has no
		// preview here, gives -1. type must be non-null.
		if (type.equals("PrintLayoutType_borderless")){
			return R.drawable.plate_layout01;
		}
		else if (type.equals("PrintLayoutType_upper_half")){
			return R.drawable.plate_layout02;
		}
		else if (type.equals("PrintLayoutType_lower_half")){
			return R.drawable.plate_layout03;
		}
		else if (type.equals("PrintLayoutType_3_up")){
			return R.drawable.plate_layout04;
		}
		else if (type.equals("PrintLayoutType_4_up")){
			return R.drawable.plate_layout05;
		}
		else if (type.equals("PrintLayoutType_9_up")){
			return R.drawable.plate_layout06;
		}
		else if (type.equals("PrintLayoutType_16_up")){
			return R.drawable.plate_layout07;
		}
		else if (type.equals("PrintFrameType_none")){
			return R.drawable.plate_frame01;
		}
		else if (type.equals("PrintFrameType_oval")){
			return R.drawable.plate_frame02;
		}
		else if (type.equals("PrintFrameType_oval_soft_edge")){
			return R.drawable.plate_frame03;
		}

		// Callers must check for -1 before using the result as a resource ID.
		return -1;
	}
	
	/**
	 * Inner dialog that shows a message and a cancel button. Pressing cancel opens a Yes/No
	 * confirmation, and Yes disables the button and calls the CancelRequestCallback set in show.
	 */
	class WheelDialog extends Dialog {

		Button cancelButton;
		Dialog cancelDialog;
		TextView messageText;

		CancelRequestCallback cancelCallback;

		/**
		 * Builds a new non-cancelable confirmation each time, so the user must answer Yes or No.
		 */
		Dialog createCancelDialog(){
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The button is disabled before the callback runs, so repeated taps cannot
					// send a second cancel request while the first is handled.
					cancelButton.setEnabled(false);
					// cancelCallback comes from show, so show must have been called with a
					// non-null callback before Yes can be pressed.
					cancelCallback.onCancelRequest();
					dialog.cancel();
				}
			};

			DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// No re-enables the button so the user can ask to cancel again later.
					cancelButton.setEnabled(true);
					dialog.cancel();
				}
			};

			builder.setMessage(getString(R.string.do_you_want_to_cancel));
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.yes), yesListener);
			builder.setNegativeButton(getString(R.string.no), noListener);

			return builder.create();
		}

		public WheelDialog(Context context) {
			// The WheelDialog style and wheel_dialog layout are applied here, so messageText
			// exists before show or setText run.
			super(context, R.style.WheelDialog);

			setContentView(R.layout.wheel_dialog);
			messageText = (TextView)findViewById(R.id.messageText);
		}

		/**
		 * The text shown comes from the fixed d_str_create_print_image_send resource; setText can
		 * replace it afterwards.
		 */
		void show(String message, CancelRequestCallback callback){
			this.cancelCallback = callback;
			messageText.setText(R.string.d_str_create_print_image_send);
			messageText.setVisibility(View.VISIBLE);

			// The cancel button is only looked up here, so hideCancelButton and the cancel flow
			// need show to have run first.
			cancelButton = (Button)findViewById(R.id.cancelButton);
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// The confirmation is stored in cancelDialog so that dissmiss can close it
					// together with this dialog.
					cancelDialog = createCancelDialog();
					cancelDialog.show();
				}
			});

			// The button starts invisible each time show is called.
			cancelButton.setVisibility(View.INVISIBLE);
			// Calls Dialog.show(), the no-argument form, not this two-argument overload.
			this.show();
		}

		void setText(String message){
			messageText.setText(message);
		}

		void hideCancelButton(){
			cancelButton.setVisibility(View.INVISIBLE);
		}

		void dissmiss(){
			// Closes this dialog first, then any confirmation still open, so the prompt does not
			// stay on screen by itself.
			super.dismiss();

			if(cancelDialog != null)cancelDialog.dismiss();
		}

	}
}
