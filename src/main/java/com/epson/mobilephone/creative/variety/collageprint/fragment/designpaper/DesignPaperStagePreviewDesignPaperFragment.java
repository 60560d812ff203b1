/*
 * Builds the design-paper stage preview: it creates a document from a fixed default layout,
 * applies the paper size from the print params, and picks a background for that layout before the
 * pager draws its contents. A stored background ID is looked up first among custom background
 * folders, then in preset contents, then in downloaded contents that exist on disk, and finally
 * the default ID is tried. Print settings live in two SharedPreferences files,
 * "DesignPaperPrintSetting" and "PrintSetting". They are copied into "PrintSetting" when the view
 * is created, and back when the settings screen returns OK or the user leaves. A paper-size change
 * from the settings screen swaps in a matching layout and redraws, and print results send copy
 * counts to analytics.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.designpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.AppReviewIndicator;
import com.epson.mobilephone.creative.logger.GaTrackerData;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.ElementsBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutBackgroundData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutContentsData;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.LayoutImageData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.params.DesignPaperPrintParams;
import com.epson.mobilephone.creative.variety.collageprint.fragment.CollageBaseFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.board.CollageBoardFragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StagePreviewDesignPaperFragment;
import com.epson.mobilephone.creative.variety.collageprint.print.DesignPaperPrintSettingScr;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageImageInfo;
import com.epson.mobilephone.creative.variety.coloringbookprint.common.ColoringBookUtils;
import com.epson.mobilephone.creative.variety.layoutprint.LayoutPrintPrintSettingDesignPaperScr;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.PersonalStationeryPrintActivityViewImageSelect;

import java.io.File;

public class DesignPaperStagePreviewDesignPaperFragment extends StagePreviewDesignPaperFragment {
    String LOGTAG = "DSFM_EditLayoutData";
    /**
     * Fallback background ID: it is the default passed to getBackgroundId, it replaces a custom ID
     * that matches no folder, and it is the last ID tried in onCreateView.
     */
    public static String defaultBackgroundID = "01-01";
    /**
     * Layout name passed to createDocumentData on every onCreateView, so the document always
     * starts from this layout whatever was shown before.
     */
    private static String defaultBackgroundLayout = "C40-LA-01-P-BL-001";

    private GaTrackerData mGaTrackerData;

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is started; results from the print settings screen go to
     * requestSettingActivityResult.
     */
    protected ActivityResultLauncher requestSettingLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    requestSettingActivityResult(result);
                }
            });

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //メニュー表示を有効化
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // プリンタ設定
        if (item.getItemId() == R.id.Menu_Show_PrintSettings) {
            // Recorded before launching so requestSettingActivityResult can compare it with the
            // PAPER_SIZE the settings screen saved.
            oldPaperSize = getCollagePrint().getCurrentPaperSize();
            onEventPrinterSettings();
        }
        // Returns true for every item, so any selection is reported as handled here, not only the
        // print settings one.
        return true;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // mMenu comes from the superclass; when it is false the settings entry is not added.
        if (mMenu) {
            inflater.inflate(R.menu.menu_settings, menu);
        }
    }

    //フラグメント生成
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The order matters: the document data must exist before initLayoutSetting and
        // getDocumentCurrentLayoutData run. The settings copy into "PrintSetting" must happen
        // before anything reads that file.
        CollagePrint collagePrint = getCollagePrint();

        //デフォルトのレイアウトを選択
        collagePrint.createDocumentData(getContext(), defaultBackgroundLayout);

        initLayoutSetting();

        //設定ファイルバックアップ
        printerPreference(true);

        //サイズ(PrintParmsから取得)
        int paperSize = getPaperSize();
        // The size comes from the DesignPaperPrintParams held by CollagePrint, not from the copied
        // preferences.
        collagePrint.setCurrentPaperSize(paperSize);

        //背景設定
        CollageLayoutData collageLayoutData = getDocumentCurrentLayoutData();
        LayoutBackgroundData layoutBackgroundData = collageLayoutData.getBackgroundData();

        // The superclass builds the view only after the document and layout data exist; the
        // execute button is routed to this class's onClick, which starts printing.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            View executeButton = view.findViewById(R.id.execute_button);
            if (executeButton != null) executeButton.setOnClickListener(this);
        }

        DesignPaperPrintParams designPaperPrintParams = new DesignPaperPrintParams();
        // The stored ID, or defaultBackgroundID when nothing is stored; bgObject below holds
        // {category folder, file name} once a match is found.
        String backgroundId = designPaperPrintParams.getBackgroundId(getContext(), defaultBackgroundID);

        Object[] bgObject = null;
        //背景を直接設定
        String paperSizeName = CollagePaperInfo.getBackgroundPatternSize(paperSize);

        //背景ファイル名取得
        String categoryFolderName = "";
        String downloadFolder = "";
        //カスタム背景か？
        do {
            // Only IDs longer than five characters are searched as custom folders; "01-01" has
            // exactly five, so an ID of that form goes straight to the preset and download search.
            if (!(backgroundId != null && backgroundId.length() > 5)) {
                //カスタム背景指定なし
                break;
            }

            //カスタム背景ファイル指定あり

            //背景ファイル一覧にカスタム背景IDがあるか？
            String bgBase = CollagePrint.getCustomBackgroundFolder(getContext());
            File backgroundIdFile = new File(bgBase);
            // listFiles returns null when the path is not a directory or cannot be read, which
            // ends the custom search with bgObject still null.
            File[] backgroundIdFilelist = backgroundIdFile.listFiles();
            if (backgroundIdFilelist == null) {
                break;
            }

            for (File f : backgroundIdFilelist) {
                String originalBgId = f.getName();
                // Entry names match case-insensitively, and the empty category marks the result as
                // custom for the block that applies it. For example, a stored "AbCdEf" matches a
                // folder entry named "abcdef".
                if (backgroundId.equalsIgnoreCase(originalBgId)) {
                    //見つかった

                    bgObject = new Object[]{
                            "", originalBgId
                    };
                    categoryFolderName = "";
                    // For custom backgrounds the folder points inside the matched entry itself
                    // rather than at a category list.
                    downloadFolder = bgBase + File.separator + originalBgId + File.separator;
                    break;
                }
            }
            // A long ID that matches no entry is treated as unknown, so the preset and download
            // search below looks for the default instead.
            if (bgObject == null) {
                //見つからないため無効な背景として処理する
                backgroundId = defaultBackgroundID;
            }
        }
        while (false);

        // Declared outside the block so the fallback can reuse the preset data; it stays null only
        // when a custom background was found, and then the fallback block is skipped.
        LayoutContentsData presetContentsData = null;
        do {
            if (bgObject != null) {
                //カスタム背景が見つかった場合は検索不要
                break;
            }

            //通常背景を対象に背景ファイル検索
            //コンテンツ情報を取得する
            ElementsBackgroundData elementsBackgroundData = collagePrint.getElementsBackgroundData(1);    //エレメント種別 1=背景
            // Both preset and download contents are read here even though the download data is
            // only needed when the preset search fails.
            presetContentsData = elementsBackgroundData.getPresetContentsData();
            LayoutContentsData downloadContentsData = elementsBackgroundData.getDownloadContentsData();

            //プリセット背景のカテゴリ一覧フォルダ
            downloadFolder = CollagePrint.getPresetContentsFolder(getContext()) + File.separator + "backgrounds" + File.separator;
            //プリセットを検索
            bgObject = getBgObject(presetContentsData, backgroundId);
            // Preset matches are accepted without a file check; only downloaded matches are
            // verified on disk below.
            if (bgObject != null) {
                //有効
                break;
            }
            //プリセットに無い

            //ダウンロード背景のカテゴリ一覧フォルダ
            downloadFolder = CollagePrint.getDownloadContentsFolder(getContext()) + File.separator + "backgrounds" + File.separator;
            //ダウンロードを検索
            bgObject = getBgObject(downloadContentsData, backgroundId);
            // A downloaded match counts only if the file exists at downloadFolder/category/file;
            // otherwise bgObject is cleared so the default preset is used.
            if (bgObject == null) {
                //実在しないため無効
                break;
            }
            //実在している？
            if (CollageImageInfo.isExists(downloadFolder + File.separator + bgObject[0] + File.separator + bgObject[1])) {
                //実在する
                break;
            }
            //実在しない為無効
            bgObject = null;
        }
        while (false);

        // Last resort: look up the default ID in the preset contents. If even that fails, bgObject
        // stays null, the background data is left unchanged and no contents are loaded.
        do {
            if (bgObject != null) {
                //まだ有効な背景を取得できていないか？
                break;
            }

            //デフォルト背景を使用する
            String bgFolder = CollagePrint.getPresetContentsFolder(getContext());
            downloadFolder = bgFolder + File.separator + "backgrounds" + File.separator;

            //背景ファイル名取得
            bgObject = getBgObject(presetContentsData, defaultBackgroundID);

            break;
        }
        while (false);

        if (bgObject != null) {
            //背景ファイルを設定する
            categoryFolderName = (String) bgObject[0];
            // An empty category comes only from the custom-folder match, which is stored under the
            // category name "CUSTOM".
            if (categoryFolderName.isEmpty()) {
                //カスタム背景
                layoutBackgroundData.setTypeCustom();
                layoutBackgroundData.setOptionCustomDefalt();
                categoryFolderName = "CUSTOM";
            } else {
                //通常背景
                layoutBackgroundData.setTypePattern();
            }
            //用紙サイズ
            layoutBackgroundData.setBackgroundPatternSize(paperSizeName);
            //ファイル名
            layoutBackgroundData.setBackgroundFileName((String) bgObject[1]);
            //フォルダ
            layoutBackgroundData.setDownloadFolder(downloadFolder);
            //カテゴリ
            layoutBackgroundData.setCategoryFolderName(categoryFolderName);

            //角度を復元
            layoutBackgroundData.setOptionAngle(designPaperPrintParams.getSNParamAngle(getContext()));

            // Runs only when a background was resolved; the view is returned either way.
            loadContents();
        }

        return view;
    }

    /**
     * Defers loadContentsExecute until the next layout pass of mCustomViewPager, which must
     * already be set by the superclass's onCreateView. The listener removes itself on its first
     * call, so each loadContents call loads once.
     */
    protected void loadContents() {
        //Viewが描画されたあとになるようViewTreeObserverを使う
        mCustomViewPager.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mCustomViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    loadContentsExecute();
                }
            });
    }

    /**
     * Walks categories and their objects in list order and returns {category ID, thumbnail} for
     * the first object whose bgName equals backgroundId, ignoring case. Objects with a null bgName
     * are skipped, and null is returned when nothing matches. The thumbnail value is what later
     * becomes the background file name.
     */
    private Object[] getBgObject(LayoutContentsData layoutContentsData, String backgroundId) {

        Object[] bgObject = null;

        java.util.ArrayList<LayoutContentsData.Category> layoutCategory = layoutContentsData.getCategory();
        for (LayoutContentsData.Category category : layoutCategory) {

            java.util.ArrayList<LayoutContentsData.Category.Object> catObject = category.getObject();
            for (LayoutContentsData.Category.Object object : catObject) {
                String bgId = object.getBgName();
                if(bgId == null) continue;
                if (bgId.equalsIgnoreCase(backgroundId)) {
                    bgObject = new Object[] {
                            category.getId(), object.getThumbnail()
                    };
                    break;
                }
            }
            // Stops the outer loop as soon as the inner loop has produced a match, so the first
            // match in list order wins.
            if (bgObject != null)
                break;
        }
        return bgObject;
    }

    @Override
    protected void showBoardSelectBackground() {
        // Opens DesignPaperBoardSelectBackgroundFragment as the board for choosing backgrounds; it
        // is later found by its class name as the tag.
        CollageBaseFragment.BoardFragmentParams boardParams =
                new CollageBaseFragment.BoardFragmentParams(
                        DesignPaperBoardSelectBackgroundFragment.class, C_TRANSPARENT, false, null);

        showBoardFragment(boardParams);
    }

    @Override
    public void onEventBackPressed() {
        // With the palette open, Back only closes the palette and leaves the screen as it is.
        if(isActiveFragmentView() == CollageBaseFragment.FRAGMENT_VIEW_TYPE.PALETTE_LAYOUT) {
            //閉じるだけ
            closePaletteView();
            return;
        }

        // When a back-press listener is set the superclass handles Back; otherwise this fragment
        // resets the background list, copies settings back, and saves the board's list and history
        // before finishing.
        if (mNotifyBackPressedListener != null) {
            super.onEventBackPressed();
        }
        else {
            CollagePrint collagePrint = getCollagePrint();

            collagePrint.resetBackgroundItemList();

            // Copies "PrintSetting" back into "DesignPaperPrintSetting", so changes made while on
            // this screen are kept for the next visit.
            printerPreference(false);

            final String pafename = DesignPaperBoardSelectBackgroundFragment.class.getName();
            DesignPaperBoardSelectBackgroundFragment fragment =
                    (DesignPaperBoardSelectBackgroundFragment)getChildFragmentManager().findFragmentByTag(pafename);
            // The board fragment exists only if the background board was shown; without it nothing
            // is saved.
            if (fragment != null) {
                fragment.saveBackgroundList();
                fragment.saveHistory();
            }

            mNotifyStageFragmentListener.onNotifyFinish();
        }
    }

    /**
     * Looks up the background board by the class-name tag used when it was shown; null when it was
     * never added.
     */
    protected Fragment getPaletteViewFragment(){
        final String pafename = DesignPaperBoardSelectBackgroundFragment.class.getName();
        return getChildFragmentManager().findFragmentByTag(pafename);
    }
    @Override
    protected void closePaletteView(){
        Fragment fragment = getPaletteViewFragment();
        if(fragment != null) {
            // The cast assumes the tagged child fragment is a CollageBoardFragment.
            CollageBoardFragment collageBoardcFragment = (CollageBoardFragment) fragment;
            collageBoardcFragment.closePalette();
        }
    }


    @Override
    public void onClick(View v) {
        // The superclass handles its clicks first; the execute button additionally starts
        // printing.
        super.onClick(v);
        if (v.getId() == R.id.execute_button) {
            commandPrint();
        }
    }

    //結果を受け取る
    @Override
    protected void requestPrintActivityResult(ActivityResult result) {
        // RESULT_CURCOPY defaults to -1 when absent. Result code 4 logs that value as the copy
        // count, while a cancel logs one less. For example, cancelling with RESULT_CURCOPY 3 logs
        // 2 copies, and cancelling with 1 logs nothing. With no intent, nothing is logged.
        int resultCode = result.getResultCode();
        Intent intent = result.getData();

        if(intent != null) {
            int i = intent.getIntExtra("RESULT_CURCOPY", -1);
            if (resultCode == 4) {
                writeLog(i);

                //使ってもらった人に評価をお願いする
                AppReviewIndicator appReviewIndicator = new AppReviewIndicator();
                // After a logged print, the user may be asked to rate the app.
                appReviewIndicator.requestReviewIfNeeded(getActivity());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                //途中キャンセルのLOG
                int fPrintCnt = i - 1;
                if(fPrintCnt > 0) writeLog(fPrintCnt);
            }
        }
    }

    private int getPaperSize() {
        // The cast assumes CollagePrint holds DesignPaperPrintParams for this screen.
        return ((DesignPaperPrintParams) getCollagePrint().getCollagePrintParamsData()).getPaperSize();
    }

    ////////////////////////////////////////////////////////////////////////////
    // 印刷プレビュー
    //       プリンタ設定から変更のあった場合は レイアウト変更と再描画
    ////////////////////////////////////////////////////////////////////////////
    //プリンタ設定選択時処理
    int oldPaperSize = -1;
    /**
     * The result arrives in requestSettingActivityResult through requestSettingLauncher.
     */
    public void onEventPrinterSettings() {
        Intent intent = new Intent(getContext(), DesignPaperPrintSettingScr.class);
        requestSettingLauncher.launch(intent);
    }

    //結果を受け取る
    protected void requestSettingActivityResult(ActivityResult result) {
        // Only an OK result copies settings back and may change the layout; any other result just
        // resets oldPaperSize.
        int resultCode = result.getResultCode();
        if(resultCode == Activity.RESULT_OK){
            printerPreference(false);

            if(getActivity() != null){
                SharedPreferences pref = getActivity().getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
                if(pref != null) {
                    // PAPER_SIZE defaults to 0 when missing. A negative oldPaperSize means the
                    // screen was opened without going through the menu, so the current size is
                    // used for the comparison.
                    int newPaperSize = pref.getInt("PAPER_SIZE", 0);
                    if (oldPaperSize < 0) {
                        oldPaperSize = getCollagePrint().getCurrentPaperSize();
                    }
                    if (newPaperSize != oldPaperSize) {

                        //レイアウトを対応した新しい用紙に変更する
                        CollagePageData pageData = getDocumentCurrentPage();
                        // With no layout for the new size, nothing on screen changes even though
                        // the preference has already been copied.
                        CollageLayoutData layoutData = pageData.getLayoutData(newPaperSize);
                        if (layoutData != null) {
                            //登録して差し替え
                            pageData.registeChangeLayoutData(layoutData, null);
                            getCurrentPageDrawEngine().feedbackContents();
                            pageData.applyChangeLayoutData();

                            //用紙サイズ更新
                            updatePaperSize();

                            //画面更新　フラグメントは変えない
                            View view = getView();
                            if (view != null) {
                                TextView textView = view.findViewById(R.id.paper_info);
                                updatePaperSizeName(textView);
                            }

                            updateLayoutView(pageData, true);

                            //コンテンツ再設定
                            loadContentsExecute();

                        }
                    }
                }
            }
        }
        // Reset in every outcome, so a later result that did not pass through the menu compares
        // against the current size again.
        oldPaperSize = -1;
    }

    //プリンタ設定の複写
    @Override
    public boolean printerPreference(boolean backSetting) {
        // true copies "DesignPaperPrintSetting" into "PrintSetting" for the shared settings
        // screen; false copies the result back.
        if (backSetting) {
            //プリンタ設定内容を　DesignPaperPrintSetting から　PrintSetting に複写
            return copyPreference("DesignPaperPrintSetting", "PrintSetting");
        } else {
            //プリンタ設定内容を　PrintSetting から DesignPaperPrintSetting に複写
            return copyPreference("PrintSetting", "DesignPaperPrintSetting");
        }
    }

    /**
     * The first argument is the file read from and the second the file written to. Five keys are
     * copied, with defaults used when the source lacks a key. The method returns false without
     * writing when there is no activity, preferences or editor.
     */
    private boolean copyPreference(String dname, String sname) {
        //プリンタ設定内容を複写
        final Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        SharedPreferences srcPref = activity.getSharedPreferences(dname, Context.MODE_PRIVATE);
        SharedPreferences destPref = activity.getSharedPreferences(sname, Context.MODE_PRIVATE);
        if (srcPref == null) {
            //設定値を取得できない
            return false;
        }

        int paperSize = srcPref.getInt("PAPER_SIZE", LayoutPrintPrintSettingDesignPaperScr.getDefaultPaperSize_DesignPaper());
        int paperType = srcPref.getInt("PAPER_TYPE", 0);
        int paperSource = srcPref.getInt("PAPER_SOURCE", 128);
        int layout = srcPref.getInt("LAYOUT", 1);
        int quality = srcPref.getInt("QUALITY", 4);

        if (destPref == null) {
            //複写先に編集できない
            return false;
        }

        SharedPreferences.Editor editor = destPref.edit();
        if (editor == null) {
            return false;
        }

        // PAPER_SIZE is copied unchanged, while type and quality below may be adjusted first.
        editor.putInt("PAPER_SIZE", paperSize);

        //ロール紙の一部プリンタ対応維持する
        SharedPreferences printerPreferences
                = activity.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        String printerName = "";

        // A PAPER_TYPE of 0 becomes 11 when the printer name in "PrintSetting" appears in
        // Seed_Printers or Stratos_Printers; any other type is copied as is.
        int newType = paperType;
        if ((newType == 0)) {
            if (printerPreferences != null) {
                printerName = printerPreferences.getString("PRINTER_NAME", "");
            }
            for (int j = 0; j < ColoringBookUtils.Seed_Printers.length; j++) {
                if (ColoringBookUtils.Seed_Printers[j].equals(printerName)) {
                    newType = 11; //ロール紙フラグに
                    break;
                }
            }
        }

        //ロール紙の一部プリンタ対応
        if((newType == 0)) {
            for (int j = 0; j < ColoringBookUtils.Stratos_Printers.length; j++) {
                if (ColoringBookUtils.Stratos_Printers[j].equals(printerName)) {
                    newType = 11; //ロール紙フラグに
                    break;
                }
            }
        }

        //Lionelプリンタ対応
        int useQuality;
        // The check receives the printer name, the possibly remapped type and the layout; when it
        // returns true, QUALITY is written as 2 instead of the source value.
        if(PersonalStationeryPrintActivityViewImageSelect.needCheckLionelQualityForSetting(printerName, newType, layout)){
            useQuality = 2;
        }else {
            useQuality = quality;
        }

        editor.putInt("PAPER_TYPE", newType);
        editor.putInt("PAPER_SOURCE", paperSource);
        editor.putInt("LAYOUT", layout);
        editor.putInt("QUALITY", useQuality);

        // apply saves asynchronously, so true is returned before the data reaches disk; the
        // in-memory values can be read at once.
        editor.apply();
        return true;
    }


    @Override
    public void setBackgroundCustom(LayoutImageData imageData, @Nullable CollageItemInfo imageItemInfo) {
        // The ID is stored only for non-null image data, so onCreateView can restore it next time;
        // the superclass is called in every case.
        if(imageData != null) {
            String bgID = imageData.getId(); //コードがあれば保存する
            DesignPaperPrintParams designPaperPrintParams = new DesignPaperPrintParams();
            designPaperPrintParams.setBackgroundId(getContext(), bgID);
        }

        super.setBackgroundCustom(imageData, imageItemInfo);
    }

    /////////////////////////////////////////////////////////////////
    // ログ出力
    /////////////////////////////////////////////////////////////////
    private void writeLog(int copies) {
        // Nothing is sent without a tracker, layout data or background data. Option layout "C" is
        // reported as ALTERNATE, while "T" and any other value are reported as REPEAT. The
        // background is reported as "Custom" or "g-" plus its name ID.
        mGaTrackerData = GaTrackerData.getInstance(getActivity());
        if (mGaTrackerData != null) {


            CollageLayoutData collageLayoutData = getDocumentCurrentLayoutData();
            if(collageLayoutData != null) {

                LayoutBackgroundData backgroundData = collageLayoutData.getBackgroundData();
                if(backgroundData !=null) {

                    //パターン繰り返し
                    String arraySetting;
                    if (backgroundData.getOptionLayout().equals("T")) {
                        arraySetting = "REPEAT";

                    } else if (backgroundData.getOptionLayout().equals("C")) {
                        arraySetting = "ALTERNATE";
                    } else {
                        arraySetting = "REPEAT";
                    }

                    String backGroundType;
                    if (backgroundData.isCustom()) {
                        //カスタム
                        backGroundType = "Custom";
                    } else {
                        backGroundType = "g-" + backgroundData.getBackgroundNameID();
                    }

                    if (mGaTrackerData != null) {
                        mGaTrackerData.sendPrintData(this.getActivity(), "Design Paper", backGroundType, "", null, arraySetting, copies);
                    }
                }
            }
        }
    }
}
