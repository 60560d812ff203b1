/*
 * Runs the layout-list screen of the collage flow. On creation it clears the previously selected
 * frame photo path and URI, then calls the showBoardSelectLayout hook. A list item click stores
 * the chosen layout id under "collage", builds document data, and moves forward a stage only if
 * that data was created. A grid click stores the id and moves forward without building anything.
 * Back either finishes the flow or returns one stage, depending on where the function was launched
 * from.
 */
package com.epson.mobilephone.creative.variety.collageprint.fragment.stage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollagePrintSettings;
import com.epson.mobilephone.creative.variety.collageprint.data.contentitem.CollageItemInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.layout.CollageLayoutData;

/**
 *
 *   「レイアウトリスト」画面
 *
 */
public class StageSelectLayoutDataFragment extends CollageStageFragment {

    String LOGTAG = "FM_SelectLayoutData";
    //------------------------------------------------------------------------------------
    // ライフサイクル
    //------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the superclass is discarded; this screen inflates its own layout.
        super.onCreateView(inflater, container, savedInstanceState);

        CollagePrint collagePrint = getCollagePrint();
        collagePrint.clearSelectedFramePhotoPath(); // 選択されたフレーム写真枠をリセット
        collagePrint.clearSelectedFramePhotoUri();  // 選択された編集写真URIをリセット

        View view = inflater.inflate(R.layout.collageprint_fragment_stage_select_layout_data, container, false);

        showBoardSelectLayout();

        return view;

    }

    @Override
    public void onEventBackPressed() {

        CollagePrint collage = getCollagePrint();
        int laungFrom = collage.getFunctionLaunchFrom();

        // Launch source 1 finishes the whole flow; any other source steps back one stage.
        if (laungFrom == 1) {
            mNotifyStageFragmentListener.onNotifyFinish();
        } else {
            mNotifyStageFragmentListener.onNotifyChangeStage(-1, null);
        }

    }


    //---------------------------------------------------------------------------------
    // リストのクリックイベント

    public void onItemClick(CollageItemInfo itemInfo) {

        String layoutID = itemInfo.getId();
        CollagePrintSettings.setCurrentLayoutId(getContext(), "collage", layoutID);

        CollagePrint collage = getCollagePrint();
        collage.createDocumentData(getContext(), layoutID);
        // If createDocumentData produced no document, the screen stays where it is.
        if(collage.getDocumentData() != null){
            mNotifyStageFragmentListener.onNotifyChangeStage(1, null);
        }
    }

    public void onItemClickGridView(CollageLayoutData itemData, View view) {

        String layoutID = itemData.getId();
        CollagePrintSettings.setCurrentLayoutId(getContext(), "collage", layoutID);

        // Unlike onItemClick, this advances without creating document data.
        mNotifyStageFragmentListener.onNotifyChangeStage(1, null);
    }

    protected void showBoardSelectLayout() {
    }

}
