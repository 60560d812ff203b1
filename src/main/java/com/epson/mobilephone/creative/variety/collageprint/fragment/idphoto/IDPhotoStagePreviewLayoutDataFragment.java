/*
 * Preview screen for ID photo printing. It shows the layout pages in a pager drawn with cut lines,
 * shows the printer, paper size and paper type, and runs printing. Print settings live in two
 * preference files, "PrintSetting" and "IDPhotoPrintSetting", and printerPreference copies six
 * keys from one to the other. The execute button first writes the fragment's paper size, type and
 * layout into "PrintSetting", then builds the print data in a task whose callback calls runPrint.
 * When the settings screen returns OK, the preferences are reloaded. If the paper size or layout
 * changed, a new layout template is applied and the pages and images are reloaded. Print results
 * are turned into copy-count logs.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.idphoto;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.util.AppReviewIndicator;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.variety.collageprint.adapter.EditLayoutViewPagerAdapter;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePageData;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperData;
import com.epson.mobilephone.creative.variety.collageprint.data.paper.CollagePaperInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.params.EffectParames;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskMakePrintData;
import com.epson.mobilephone.creative.variety.collageprint.draw.CollagePrintDrawEngine;
import com.epson.mobilephone.creative.variety.collageprint.fragment.stage.StagePreviewLayoutDataFragment;
import com.epson.mobilephone.creative.variety.collageprint.print.IDPhotoPrintPrintSettingScr;
import com.epson.mobilephone.creative.variety.collageprint.view.CollagePrintLayoutView;
import com.epson.mobilephone.creative.variety.collageprint.view.CustomViewPager;
import com.epson.mobilephone.creative.variety.personalstationeryprint.print.PersonalStationeryPrintActivityViewImageSelect;

/**
 * プレビュー画面
 */
public class IDPhotoStagePreviewLayoutDataFragment extends StagePreviewLayoutDataFragment {

    String LOGTAG = "CSFM_PreviewLayoutData";

    private TextView mPrinterNameTextView;
    private TextView mPaperSizeTextView;
    private TextView mPaperTypeTextView;

    /**
     * アクティビティ生成完了イベント
     * @param savedInstanceState アクティビティ状態
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enabling the options menu is what makes onCreateOptionsMenu and onOptionsItemSelected
        // get called for this fragment.
        this.setHasOptionsMenu(true);
    }

    /**
     * プルダウンメニュー選択時イベント
     * @param item 選択メニュー情報
     * @return 有効判定
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selectId = item.getItemId();
        // Returns true for every item, so the event is treated as handled even when it is not the
        // settings entry.
        if(selectId == R.id.Menu_Show_PrintSettings){
            onEventPrinterSettings();
        }
        return true;
    }

    /**
     * プルダウンメニュー生成イベント
     * @param menu プルダウンメニュー
     * @param inflater menuのInflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_settings, menu);
    }

    /**
     * 画面構築イベント
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return 構築した Fragment のView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View ret = inflater.inflate(R.layout.collageprint_fragment_stage_preview_layout_data, container, false);

        mProgress = ret.findViewById(R.id.progress);

        // In creative-plus mode with a non-editable restriction, the home button is hidden, but
        // its click listener below is still set.
        if (getCollagePrint().isModeCollageCreativePlus()) {
            if (!getCollagePrint().getCollageRestrictionInfo().isEditable()) {
                View homeView = ret.findViewById(R.id.select_home);
                homeView.setVisibility(View.GONE);
            }
        }


        //－－－－－－－－－－－－－－－－－－－－
        // 操作系ボタンのイベント
        //－－－－－－－－－－－－－－－－－－－－
        ret.findViewById(R.id.select_home).setOnClickListener(this);       // Homeボタン押下
        ret.findViewById(R.id.execute_button).setOnClickListener(this);    // 送信ボタン押下
        ret.findViewById(R.id.settings_info_panel).setOnClickListener(this);  // 下段のサマリ情報パネル / プリント設定変更

        //－－－－－－－－－－－－－－－－－－－－
        // 編集ページ用ページャ
        //－－－－－－－－－－－－－－－－－－－－
        EditLayoutViewPagerAdapter editLayoutViewPagerAdapter =
                new EditLayoutViewPagerAdapter(
                        getContext(),
                        getCollagePrint(),
                        CollagePrintDrawEngine.DRAW_MODE.MODE_DRAW_CUTLINE,
                        CollagePrintDrawEngine.DRAW_PAPER.DARW_PS,
                        CollagePrintDrawEngine.DRAW_TRAY.NO_TRAY,
                        CollagePrintDrawEngine.CANVAS_CLIP.CLIP_PS,
                        CollagePrintDrawEngine.COORDINATE_ORIGIN.ORIGIN_BL);
        editLayoutViewPagerAdapter.setOnEventListener(getEventListener());
        mCustomViewPager = (CustomViewPager)ret.findViewById(R.id.edit_layout_viewpager);
        mCustomViewPager.setCurrentItem(0);
        mCustomViewPager.setAdapter(editLayoutViewPagerAdapter);
        mCustomViewPager.addOnPageChangeListener(getPageChangeListener());

        mPrinterNameTextView = (TextView)ret.findViewById(R.id.tv_printer);
        mPaperSizeTextView = (TextView)ret.findViewById(R.id.tv_paper_size);
        mPaperTypeTextView = (TextView)ret.findViewById(R.id.tv_paper_type);


        // Loads the stored settings before drawing the summary. With false, updatePrintSettings
        // reads the paper type from "IDPhotoPrintSetting" rather than "PrintSetting".
        loadPrintSettings(getActivity());
        updatePrintSettings(false);

        loadImage();

        return ret;
    }

    /**
     * ロード処理
     * @param load_page 現在ロードを行っているページ
     */
    @Override
    protected void loadImage(int load_page) {
        mProgress.setVisibility(View.VISIBLE);

        // getChildAt uses the pager's child index. The progress bar is shown first, and when no
        // child exists at that index no load starts from here.
        View loadView = mCustomViewPager.getChildAt(load_page);
        if(loadView != null) {

            CollagePrintLayoutView layoutView = loadView.findViewById(R.id.edit_page_layout);
            // The page is made non-editable because this screen only previews.
            layoutView.setEditEnable(false);

            // The enhancement flag is true only when mEnhanceApf is 0. commandPrint and
            // requestSettingActivityResult use the same rule.
            loadContentsExecute(mEnhanceApf == 0);
        }
    }


    /*****************************************************************************************
     *   ClickListenerImple
     *****************************************************************************************/

    /**
     * ダイアログクリックイベント
     * @param dialog  処理対象のダイアログ
     */
    @Override
    public void onClick(DialogInterface dialog, int button, String dialig_tag, Bundle bundle, int checked){
        super.onClick(dialog, button, dialig_tag, bundle, checked);
    }

    /**
     * クリックイベント
     * @param v
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if(id == R.id.select_home){              // Homeボタン押下
            // Copies "PrintSetting" into "IDPhotoPrintSetting" before leaving, so the ID photo
            // settings keep the latest printer choices.
            printerPreference(false);

            gotoHomeMenu();
        }else if(id == R.id.execute_button) {    // 実行ボタン押下

            // The fragment's paper size, type and layout are written to "PrintSetting" before
            // printing.
            setPrintSettings(getActivity());

            // Every branch ends in commandPrint. Creative-plus mode also sets the can-save flag to
            // false first.
            if (getCollagePrint().isModeCollageCreativePlus()) {
                getCollagePrint().getCollageRestrictionInfo().setCanSave(false);

                if (getCollagePrint().getCollageRestrictionInfo().isCanSave()) {
                    commandPrint();
                } else {
                    commandPrint();   // 保存しないとき印刷処理
                }
            } else {
                commandPrint();  // 保存しないとき印刷処理

            }

        }else if(id == R.id.settings_info_panel){  // サマリ情報 / ユーザ設定
            onEventPrinterSettings();
        }

    }

    /**
     *  印刷命令
     */
    @Override
        protected void commandPrint(){

            EffectParames effectParames = new EffectParames();
            // The same mEnhanceApf rule as loadImage decides whether enhancement is applied to the
            // print data.
            effectParames.setApf(mEnhanceApf == 0);

            // The task receives the shared collage cache. When it finishes, its callback passes
            // the temporary file path to runPrint, and a cancel does nothing.
            CollageTaskMakePrintData task = new CollageTaskMakePrintData(
                    getContext(),
                    getCollagePrint(),
                    EpApp.getCollageCache(),
                    true,
                    new CollageTaskMakePrintData.CollageTaskMakePrintDataCallback() {
                        @Override
                        public void notifyCollageTaskMakePrintData(String temppath) {
                            runPrint(temppath);
                        }

                        @Override
                        public void notifyCollageTaskMakePrintDataCancel() {
                        }
                    });
            task.executeJob(effectParames);
        }

    /**
     * 印刷及びログ出力
     *  IDphotoのときのみ使用
     * @param result 処理結果
     */
    @Override
    protected void requestPrintActivityResult(ActivityResult result) {

        int resultCode = result.getResultCode();
        Intent data = result.getData();
        if (data != null) {
            // Defaults to -1 copies when the result carries no copy-count extra.
            int copys = data.getIntExtra( "RESULT_CURCOPY", -1 );

            // On cancel, one less than the reported count is logged, and only if that is above
            // zero. For example, 3 logs 2, and 1 logs nothing. Result code 4 logs the full count
            // and then asks AppReviewIndicator whether to request a review, while any other code
            // logs nothing.
            if( resultCode == Activity.RESULT_CANCELED ){

                if( copys -1 > 0 ) {

                    writeLog(copys - 1 );
                }
            }
            else if( resultCode == 4 ){
                writeLog(copys );
                (new AppReviewIndicator()).requestReviewIfNeeded( getActivity() );
            }
        }
    }

    /**
     * プリンタ設定処理のコールバック関数定義
     * @param result your result of activity
     */
    @Override
    protected void requestSettingActivityResult(ActivityResult result){
        // Results other than RESULT_OK leave the settings and display as they were.
        if ( result.getResultCode() == Activity.RESULT_OK) {

            Activity activity = getActivity();
            if(activity != null){

                SharedPreferences sp = activity.getSharedPreferences( "IDPhotoPrintSetting", Context.MODE_PRIVATE);
                String key = "LAYOUT";
                final int IDPHOTO_LAYOUT_DEF = 2;

                // This is read before printerPreference(false) overwrites "IDPhotoPrintSetting"
                // from "PrintSetting", so it holds the layout from before the settings screen, for
                // the comparison below.
                int layout = sp.getInt(key, IDPHOTO_LAYOUT_DEF);
                // printerの変更
                printerPreference(false);
                loadPrintSettings(activity);

                SharedPreferences sp2 = activity.getSharedPreferences( "PrintSetting", Context.MODE_PRIVATE);
                if( sp2 != null ){
                    // Compares the current page's paper size and the earlier layout with the
                    // values just saved. For example, the same size but layout 2 changed to 1
                    // still triggers a relayout.
                    int psize_now = getCollagePrint().getCurrentPaperSize();
                    mPaperSizeId = sp2.getInt( "PAPER_SIZE", 0 );
                    key = "LAYOUT";
                    mLayout = sp2.getInt(key, IDPHOTO_LAYOUT_DEF);

                    if((psize_now != mPaperSizeId) || (layout != mLayout)){
                        CollagePageData collagePageData	= getDocumentCurrentPage();
                        CollageLayoutData layoutDataTemplate = collagePageData.getLayoutData(mPaperSizeId);
                        CollagePaperData paperData = CollagePaperInfo.getCollagePaperData(mPaperSizeId);
                        // When the page has no layout for the new paper size, the layout is left
                        // as it was, though the summary below is still refreshed.
                        if ( layoutDataTemplate != null ){

                            // レイアウトが変更された時
                            collagePageData.registeChangeLayoutData(layoutDataTemplate, paperData);
                            // The applied layout's id is saved under "idphoto" so the same layout
                            // can be found again later.
                            CollageLayoutData collageLayoutData = collagePageData.applyChangeLayoutData();

                            // SPに設定
                            CollagePrintSettings.setCurrentLayoutId(getContext(), "idphoto", collageLayoutData.getId());

                            // サイズの変更
                            updatePaperSize();
                            // 全ページの更新
                            updateLayoutView(collagePageData, true);
                            // 画像を再読み込み
                            loadContentsExecute();
                        }
                    }
                }
            }

            // previewデータの再読み込み
            setApf(mEnhanceApf == 0);
            // With true, the summary shows the paper type from "PrintSetting" and the plain size
            // name for mPaperSizeId.
            updatePrintSettings(true);
        }
    }


    /**
     * プリンタ設定データをコピーする
     * @param isSetting trueのとき、idphoto → printcontrolにコピー
     *                  falseのとき、printcontrol → idphotoにコピー
     */
    @Override
    public boolean printerPreference(boolean isSetting){

        // true copies the ID photo settings into the general print settings, and false copies the
        // other way.
        if(isSetting){
            // idphoto → printcontrolにコピー
            return copyPreference( "IDPhotoPrintSetting", "PrintSetting");
        }else{
            // printcontrol → idphotoにコピー
            return copyPreference( "PrintSetting", "IDPhotoPrintSetting" );
        }
    }

    /**
     * プリンタ設定データをコピーする
     * @param preferenceSrc  コピー元のデータ
     * @param preferenceDest コピー先のデータ
     */
    private boolean copyPreference(String preferenceSrc, String preferenceDest) {

        // With no activity, nothing is copied and false is returned.
        Activity activity = getActivity();
        if( activity == null ){
            return false;
        }

        SharedPreferences src  = activity.getSharedPreferences(preferenceSrc,  Context.MODE_PRIVATE);
        SharedPreferences dest = activity.getSharedPreferences(preferenceDest, Context.MODE_PRIVATE);

        if( src != null ){
            // Each value falls back to its default here when the source lacks the key.
            int mPaperType = src.getInt("PAPER_TYPE", 11);

            int mPaperSize = src.getInt("PAPER_SIZE", -1);

            int mQuality = src.getInt("QUALITY", 4);

            int mPaperSource = src.getInt("PAPER_SOURCE", 128);

            int mAPF = src.getInt("APF", 1);


            int mLayout = src.getInt("LAYOUT", 1);

            // The printer name always comes from "PrintSetting", whichever way the copy goes, and
            // it is not copied itself.
            SharedPreferences src2 = activity.getSharedPreferences( "PrintSetting", Context.MODE_PRIVATE);
            if( src2 != null ) {
                String name = src2.getString("PRINTER_NAME", null);

                // If the check for this printer, paper type and layout says quality must be
                // checked, or the stored quality is 1, the copied quality becomes 2.
                if (PersonalStationeryPrintActivityViewImageSelect.needCheckLionelQualityForSetting(name, mPaperType, mLayout)
                        || mQuality == 1 ) {
                    // 品質の確認が必要な場合、または品質が1のときは品質2に合わせる
                     mQuality =  2;
                }
            }

            // commit writes synchronously, so the destination holds all six keys before true is
            // returned.
            if( dest != null ) {
                SharedPreferences.Editor editor_dest = dest.edit();
                if( editor_dest != null ){
                    editor_dest.putInt("PAPER_TYPE", mPaperType);
                    editor_dest.putInt("PAPER_SIZE", mPaperSize);
                    editor_dest.putInt("QUALITY", mQuality);
                    editor_dest.putInt("PAPER_SOURCE", mPaperSource);
                    editor_dest.putInt("APF", mAPF);

                    editor_dest.putInt("LAYOUT", mLayout);
                    editor_dest.commit();
                    return true;
                }
            }
        }
        return false;
    }


    /**
     *プリンタ設定画面へ移動
     */
    public void onEventPrinterSettings(){

        // Saves the current size, type and layout first, so the settings screen opens with them.
        setPrintSettings(getActivity());

        Intent intent = new Intent( getContext(), IDPhotoPrintPrintSettingScr.class);
        intent.putExtra("LAYOUT_PAPER_SIZE_ID_LIST", getPageLayoutPaperSizeIdList());
        intent.putExtra("COLLAGE_MODE", getCollagePrint().getCollageMode());

        // The result of this launch is handled by requestSettingActivityResult.
        requestSettingLauncher.launch( intent );
    }


    /**
     * Writes only paper size, paper type and layout into "PrintSetting". It returns false when
     * there is no context.
     */
    private boolean setPrintSettings(Context context){

        if( context == null ){
            return false;
        }

        SharedPreferences src = context.getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        if( src != null ) {
            SharedPreferences.Editor editor_src = src.edit();
            if( editor_src != null ){
                editor_src.putInt("PAPER_SIZE", mPaperSizeId);
                editor_src.putInt("PAPER_TYPE", mPaperTypeId);

                editor_src.putInt("LAYOUT", mLayout);
                editor_src.commit();

                return true;
            }
        }
        return false;
    }

    /**
     * ログ出力
     */
    @Override
    protected void writeLog( int copies ){
        // Every copy log from this screen uses the label "Photo ID".
        writeLog("Photo ID", copies);
    }

    /**
     * The printer name always comes from "PrintSetting". The paper type comes from "PrintSetting"
     * when isChanged is true and from "IDPhotoPrintSetting" otherwise, with 11 when the key is
     * missing. Each text view is updated only if it exists, and the method always returns true.
     */
    protected  boolean  updatePrintSettings(boolean isChanged){
        boolean ret = true;
        String printerName = null;
        Context context = getContext();

        SharedPreferences sp = context.getSharedPreferences( "PrintSetting", Context.MODE_PRIVATE);
        if(sp != null) {
            printerName = sp.getString( "PRINTER_NAME", null);
        }else{
            printerName = "";
        }

        int mediatypeid = 0;

        SharedPreferences sp2 = (isChanged)? sp : context.getSharedPreferences("IDPhotoPrintSetting", Context.MODE_PRIVATE);
        if(sp2 != null){
            mediatypeid = sp2.getInt("PAPER_TYPE", 11);
        }

        if(mPrinterNameTextView != null){
            mPrinterNameTextView.setText(printerName);
        }


        if(mPaperSizeTextView != null) {

            // Sets the configured size name first. When isChanged is true it is overwritten with
            // the plain dimension name for mPaperSizeId.
            this.updatePaperSizeName(mPaperSizeTextView);      // 設定されたサイズ名称を反映[3.5"x5" ｜L]

            if (isChanged) {
                mPaperSizeTextView.setText(CollagePaperInfo.getPaperSizeNameId(mPaperSizeId));  // サイズ寸法名をそのまま表示[3.5"x5"]
            }
        }


        if(mPaperTypeTextView != null) {
            // Turns the media type id into a string resource id for the paper type label.
            int mediatype_name_id = CollagePaperInfo.getMediaTypeNameId(mediatypeid);
            mPaperTypeTextView.setText(mediatype_name_id);
        }
        return ret;
    }
}
