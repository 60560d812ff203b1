/*
 * Shows the user's saved creative-print projects as six folders, one per project kind, each
 * identified by a numeric mode (0, 18, 4, 22, 16, 20). Each onResume starts one
 * CollageTaskFindFiles scan per mode, and each task's callback prunes one matching "last print"
 * entry before pushing the scan result into the adapter. Tapping a folder clears shared print
 * preferences and opens the matching editor, with bFolderItemClicked blocking a second launch
 * until the flag is reset. A delete tap stores the folder, asks a yes/no question, and on yes
 * removes every project file in it before rescanning.
 */
package com.epson.mobilephone.creative.main.dashboard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.epson.mobilephone.creative.R;
import com.epson.mobilephone.creative.common.define.CommonDefine;
import com.epson.mobilephone.creative.main.BottomNavFragmentInterface;
import com.epson.mobilephone.creative.main.EpApp;
import com.epson.mobilephone.creative.main.HomeDashboardActivity;
import com.epson.mobilephone.creative.variety.collageprint.CollagePrint;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageDataFile;
import com.epson.mobilephone.creative.variety.collageprint.data.CollageUserFileInfo;
import com.epson.mobilephone.creative.variety.collageprint.data.task.CollageTaskFindFiles;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.AlertDialog_Fragment;
import com.epson.mobilephone.creative.variety.collageprint.fragment.dialog.Dialog_AlertMessage_YesNo;
import com.epson.mobilephone.creative.variety.collageprint.util.CollageCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own folder-click listener for the adapter and its own listener for the confirmation
 * dialog, routing both through this class.
 */
public class SavedDataFragment extends Fragment
        implements CommonDefine,
        BottomNavFragmentInterface,
        FolderArrayAdapter.OnFolderClickListener,
        CollagePrint.CollagePrintDefine,
        AlertDialog_Fragment.OnDialogClickListener {

    /**
     * Created on the first updateFolderList call and kept for the fragment's lifetime, so later
     * scans update this one instance.
     */
    private FolderArrayAdapter mFolderArrayAdapter;
     private RecyclerView recyclerView;
     ProgressBar mProgress;
     /**
      * Holds the folder chosen in onDeleteClick until the dialog answer reaches onClick; it is not
      * cleared afterwards.
      */
     FolderArrayItem mFolderToDelete;
     /**
      * Guard against double launches: set by each onClick* method before it opens an editor, and
      * cleared in onResume, by the photo book result and by any yes/no dialog answer.
      */
     protected boolean bFolderItemClicked = false;

     /**
      * Registered as a field initializer so registration happens before the fragment is created;
      * only the photo book editor is started through it, and its result just re-enables folder
      * taps.
      */
     private final ActivityResultLauncher<Intent> photoBookLauncher =
        registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> bFolderItemClicked = false);

     /**
      * Each scan task pairs a mode with its callback: prune one stale entry, publish the list
      * under the folder's label resource, hide the spinner. This task and the ID card task pass
      * true as the second constructor argument, the others false.
      */
     private final CollageTaskFindFiles mPhotoBookTaskFindFiles =
        new CollageTaskFindFiles(getContext(), true, new CollageTaskFindFiles.CollageTaskFindFilesCallback() {
            @Override
            public void notifyCollageTaskFindFiles(ArrayList<CollageUserFileInfo> dataList) {
                // The pruning may start another scan of this mode, so this callback can run again
                // with the reduced list.
                deleteLastPrintData(16, dataList);
                // The adapter is keyed here by the label resource id that makeFolderList gave the
                // folder, not by the numeric mode.
                updateFolderFiles(R.string.FunctionName_Creative_PhotoBook, dataList);
                mProgress.setVisibility(ProgressBar.INVISIBLE);
            }
        });

     /**
      * Collage scan, mode 0, shown under the collage label.
      */
     private final CollageTaskFindFiles mCollageTaskFindFiles =
        new CollageTaskFindFiles(getContext(), false, new CollageTaskFindFiles.CollageTaskFindFilesCallback() {
            @Override
            public void notifyCollageTaskFindFiles(ArrayList<CollageUserFileInfo> dataList) {
                deleteLastPrintData(0, dataList);
                updateFolderFiles(R.string.FunctionName_Creative_Collage, dataList);
                mProgress.setVisibility(ProgressBar.INVISIBLE);
            }
        });

     /**
      * ID photo scan, mode 18.
      */
     private final CollageTaskFindFiles mIdPhotoTaskFindFiles =
        new CollageTaskFindFiles(getContext(), false, new CollageTaskFindFiles.CollageTaskFindFilesCallback() {
            @Override
            public void notifyCollageTaskFindFiles(ArrayList<CollageUserFileInfo> dataList) {
                deleteLastPrintData(18, dataList);
                updateFolderFiles(R.string.FunctionName_Creative_IdPhoto, dataList);
                mProgress.setVisibility(ProgressBar.INVISIBLE);
            }
        });
     /**
      * Disc label scan, mode 4.
      */
     private final CollageTaskFindFiles mDiscLabelTaskFindFiles =
        new CollageTaskFindFiles(getContext(), false, new CollageTaskFindFiles.CollageTaskFindFilesCallback() {
            @Override
            public void notifyCollageTaskFindFiles(ArrayList<CollageUserFileInfo> dataList) {
                deleteLastPrintData(4, dataList);
                updateFolderFiles(R.string.FunctionName_Creative_DiscLabel, dataList);
                mProgress.setVisibility(ProgressBar.INVISIBLE);

            }
        });
    /**
     * Create-plus scan, mode 20.
     */
    private final CollageTaskFindFiles mCreatePlusTaskFindFiles =
            new CollageTaskFindFiles(getContext(), false, new CollageTaskFindFiles.CollageTaskFindFilesCallback() {
                @Override
                public void notifyCollageTaskFindFiles(ArrayList<CollageUserFileInfo> dataList) {
                    deleteLastPrintData(20, dataList);
                    updateFolderFiles(R.string.str_create_plus, dataList);
                    mProgress.setVisibility(ProgressBar.INVISIBLE);
                }
            });

    /**
     * ID card scan, mode 22; findUserFiles gives it a separate user folder.
     */
    private final CollageTaskFindFiles mIdCardTaskFindFiles =
            new CollageTaskFindFiles(getContext(), true, new CollageTaskFindFiles.CollageTaskFindFilesCallback() {
                @Override
                public void notifyCollageTaskFindFiles(ArrayList<CollageUserFileInfo> dataList) {
                    deleteLastPrintData(22, dataList);
                    updateFolderFiles(R.string.FunctionName_Creative_IDCard, dataList);
                    mProgress.setVisibility(ProgressBar.INVISIBLE);

                }
            });

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The view is inflated without attaching, and the collage cache below is reset every time
        // the view is rebuilt.
        View view = inflater.inflate(R.layout.fragment_saved_data, container, false);

        // スピナー View を取得
        mProgress = view.findViewById(R.id.progress_load_saved_data);
        // No adapter is set here; onResume supplies or reattaches it through updateFolderList.
        recyclerView = view.findViewById(R.id.rv_saved_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        // キャッシュ内のデータをすべてクリーンアップする
        cleanupsCache();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the launch guard, because returning from an editor started without the launcher
        // only passes through onResume.
        bFolderItemClicked = false;
        // Rescans all six folders each time the tab becomes visible.
        updateFolderList();
    }

    @Override
    public void onTabSelected() {

    }

    @Override
    public boolean onBackPressed() {
        // Switches to the home screen only when hosted by HomeDashboardActivity; otherwise nothing
        // happens.
        if ( getActivity() instanceof HomeDashboardActivity) {
            ((HomeDashboardActivity) getActivity()).switchToHomeScreen();
        }
        // Always reports the back press as handled, so the host never runs its own back handling
        // for this tab.
        return true;
    }

    @Override
    public void onFolderClick(FolderArrayItem folderItem) {
        // Folders are matched by their resolved label text, ignoring case; a label that matches
        // none of the six does nothing.
        String folder_name = getString(folderItem.getFolderNameId());

        if (folder_name.equalsIgnoreCase(getString(R.string.FunctionName_Creative_Collage))) {
            onClickCollage();
        } else if (folder_name.equalsIgnoreCase(getString(R.string.FunctionName_Creative_IdPhoto))) {
            onClickIdPhoto();
        } else if (folder_name.equalsIgnoreCase(getString(R.string.FunctionName_Creative_DiscLabel))) {
            onClickCDDVD();
        } else if (folder_name.equalsIgnoreCase(getString(R.string.FunctionName_Creative_PhotoBook))) {
            onClickPhotoBook();
        } else if (folder_name.equalsIgnoreCase(getString(R.string.str_create_plus))) {
            onClickCreatePlus();
        } else if (folder_name.equalsIgnoreCase(getString(R.string.FunctionName_Creative_IDCard))) {
            onClickIdCard();
        }

    }

    @Override
    public void onDeleteClick(FolderArrayItem folderItem) {
        // The chosen folder is kept in a field because the dialog answer arrives later in onClick
        // with no reference to it.
        mFolderToDelete = folderItem;
        // The dialog gets this fragment as its listener; its answer comes back through onClick
        // with the yes/no tag.
        new Dialog_AlertMessage_YesNo(this, R.string.str_folder_s_content_deletion_confirmation);
    }

    /**
     * Called from the scan callbacks with the folder's label resource id as the first argument.
     */
    public void updateFolderFiles(int folder_data_mode, ArrayList<CollageUserFileInfo> dataList) {
        // 検索結果を Adapter へ通知
        mFolderArrayAdapter.updateFiles(folder_data_mode, dataList);
    }

    /**
     * Order of items here is the order in which findUserFiles is called.
     */
    protected List<FolderArrayItem> makeFolderList() {
        // すべての対象フォルダのリストを作成する
        List<FolderArrayItem> folderList = new ArrayList<>();
        ArrayList<CollageUserFileInfo> dataList = new ArrayList<CollageUserFileInfo>();
        // All six items start with the same empty list instance; each mode's real list arrives
        // later through updateFolderFiles.
        folderList.add(new FolderArrayItem(0, R.string.FunctionName_Creative_Collage, dataList));
        folderList.add(new FolderArrayItem(18, R.string.FunctionName_Creative_IdPhoto, dataList));
        folderList.add(new FolderArrayItem(4, R.string.FunctionName_Creative_DiscLabel, dataList));
        folderList.add(new FolderArrayItem(22, R.string.FunctionName_Creative_IDCard, dataList));
        folderList.add(new FolderArrayItem(16, R.string.FunctionName_Creative_PhotoBook, dataList));
        folderList.add(new FolderArrayItem(20, R.string.str_create_plus, dataList));
        return folderList;
    }

    /**
     * Runs on every onResume, so returning from an editor rescans all folders. The adapter is
     * created only on the first call. Later calls reuse it, attach it to a recreated view, and
     * restart the searches, so the folder list built here is dropped.
     */
    private void updateFolderList() {
        // UI に表示するユーザーデータ・フォルダーリスト
        List<FolderArrayItem> folderList = makeFolderList();

        // UI に表示するユーザーデータ・フォルダーリストを RecyclerView へ設定
        if (mFolderArrayAdapter == null) {
            // 初回のみ Adapter を作成
            mFolderArrayAdapter = new FolderArrayAdapter(requireContext(), folderList, this);
            // RecyclerView へ設定
            recyclerView.setAdapter(mFolderArrayAdapter);

            // 各フォルダデータの取得 task を開始
            for (int i = 0; i < folderList.size(); i++) {
                // Every mode number listed in makeFolderList needs a matching case in
                // findUserFiles and deleteLastPrintData, or its folder is never scanned or pruned.
                findUserFiles(folderList.get(i).getFolderDataMode());
            }
        } else {
            // Reattaches the kept adapter when onCreateView built a new RecyclerView.
            if (recyclerView.getAdapter() != mFolderArrayAdapter) {
                recyclerView.setAdapter(mFolderArrayAdapter);
            }
            // 各フォルダデータの取得 task を開始
            for (int i = 0; i < folderList.size(); i++) {
                findUserFiles(folderList.get(i).getFolderDataMode());
            }
        }
    }

    protected void cleanupsCache() {
        // キャッシュ内のデータをすべてクリーンアップ
        CollageCache cache = EpApp.getCollageCache();
        // The cache is global to the app; when none exists there is nothing to reset.
        if (cache != null) {
            cache.reset();
        }
    }

    public void findUserFiles(int folder_data_mode) {
        // Spinner is shown before the scan starts and hidden by the task callback when results
        // arrive.
        mProgress.setVisibility(ProgressBar.VISIBLE);

        // 処理対象フォルダのモードに応じた検索 task を呼び出す
        String work_folder = CollageDataFile.getWorkFolder(requireActivity());// Work フォルダパス
        String user_folder;
        // Photo book (16) and ID card (22) use their own user folders; every other mode shares the
        // default one.
        if (folder_data_mode == 16) {
            user_folder = CollagePrint.getUserFolder(requireContext(), true);
        } else if (folder_data_mode == 22) {
            user_folder = CollagePrint.getUserFolderIDCard(requireContext());
        } else {
            user_folder = CollagePrint.getUserFolder(requireContext());
        }

        // An unknown mode starts no task, so no callback will hide the spinner shown above.
        switch (folder_data_mode) {
            case 0:
                mCollageTaskFindFiles.executeJobSingle(user_folder, work_folder, folder_data_mode, -1);
                break;
            case 18:
                mIdPhotoTaskFindFiles.executeJobSingle(user_folder, work_folder, folder_data_mode, -1);
                break;
            case 4:
                mDiscLabelTaskFindFiles.executeJobSingle(user_folder, work_folder, folder_data_mode, -1);
                break;
            case 16:
                mPhotoBookTaskFindFiles.executeJobSingle(user_folder, work_folder, folder_data_mode, -1);
                break;
            case 20:
                mCreatePlusTaskFindFiles.executeJobSingle(user_folder, work_folder, folder_data_mode, -1);
                break;
            case 22:
                mIdCardTaskFindFiles.executeJobSingle(user_folder, work_folder, folder_data_mode, -1);
            // Case 22 falls into this branch after starting its task, which has no further effect.
            default:
                break;
        }
    }

    // SharedPreoferences PrintSetting を初期化
    private void clear_printSetting() {
        // Resets the stored print settings to one copy, zero brightness, contrast and saturation,
        // and APF 1; apply writes asynchronously.
        SharedPreferences prefs = requireActivity().getSharedPreferences("PrintSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        //保持情報
        prefsEditor.putInt("COPIES", 1);
        prefsEditor.putInt("BRIGHTNESS", 0);
        prefsEditor.putInt("CONTRAST", 0);
        prefsEditor.putInt("SATURATION", 0);
        prefsEditor.putInt("APF", 1);
        prefsEditor.apply();
    }

    // SharedPreoferences strSettingPhoto を初期化
    private void clear_savePath_settingPhoto() {
        // Unlike the print settings, both photo-setting stores are emptied completely rather than
        // set to defaults.
        SharedPreferences prefs = requireActivity().getSharedPreferences("strSettingPhoto", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        //保持情報
        prefsEditor.clear();
        prefsEditor.apply();

        prefs = requireActivity().getSharedPreferences("strSettingPhotoNumber", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        //保持情報
        prefsEditor.clear();
        prefsEditor.apply();
    }

    // フォルダ削除リクエスト
    private void dataDelete(FolderArrayItem item) {
        ArrayList<CollageUserFileInfo> dataList = item.getUfiList();
        // An empty folder returns here before the spinner is shown, and no rescan is requested.
        if (dataList.isEmpty()) {
            return;
        }
        // For each project, removes its output file, then the files directly inside its work
        // folder, then the work folder itself.
        mProgress.setVisibility(ProgressBar.VISIBLE);

        // 対象フォルダに含まれる全データの削除処理
        for (int i = 0; i < dataList.size(); i++) {
            // プロダクト・画像/PDFファイルの削除
            new File(dataList.get(i).getUserFilePath()).delete();
            // work フォルダのファイル・リストを取得
            File[] files = new File(dataList.get(i).getWorkDocumentFolder()).listFiles();
            // listFiles returns null when the work folder is missing or unreadable, so the inner
            // delete is skipped.
            if (files!= null) {
                // work フォルダ 内のファイルの全削除
                for (File file : files) file.delete();
            }
            // work フォルダの削除
            new File(dataList.get(i).getWorkDocumentFolder()).delete();
        }

        // ストレージ上の対象フォルダの再検索をリクエストしてアニメーション終了
        findUserFiles(item.getFolderDataMode());
        // The rescan has already been requested above, and its callback will refresh the adapter
        // with the reduced list.
        mProgress.setVisibility(ProgressBar.INVISIBLE);

    }

    /**
     * Picks a two-letter prefix by mode and appends "A-"; for example mode 4 gives "DLA-" and mode
     * 22 gives "ICA-". An unmatched mode leaves search_key null, which concatenates to "nullA-".
     */
    private void deleteLastPrintData(int folder_data_mode, ArrayList<CollageUserFileInfo> dataList) {

        // フォルダのモードに応じた検索キーを作成する
        String search_key = null;
        switch (folder_data_mode) {
            case 0:
                search_key = "CC";
                break;
            case 18:
                search_key = "ID";
                break;
            case 4:
                search_key = "DL";
                break;
            case 22:
                search_key = "IC";
                break;
            case 16:
                search_key = "PB";
                break;
            case 20:
                search_key = "CP";
                break;
            default:
                break;
        }
        search_key += "A-";

        // The prefix is built before this check, so an empty scan result returns here with nothing
        // deleted.
        if (dataList.isEmpty()) {
            return;
        }

        // フォルダ名が search_key で始まる最初のデータを削除する
        for (int i = 0; i < dataList.size(); i++) {
            String strFolderName = dataList.get(i).mFolderName;
            // The check is case-sensitive, so "dla-" would not match mode 4's "DLA-".
            if (strFolderName.startsWith(search_key)) {
                // プロダクト・画像/PDFファイルの削除
                new File(dataList.get(i).getUserFilePath()).delete();
                // work フォルダのファイル・リストを取得
                File[] files = new File(dataList.get(i).getWorkDocumentFolder()).listFiles();
                if (files!= null) {
                    // work フォルダ内のファイルの全削除
                    for (File file : files) file.delete();
                }
                // work フォルダの削除
                new File(dataList.get(i).getWorkDocumentFolder()).delete();

                // リストを更新
                findUserFiles(folder_data_mode);
                // Only the first match is removed per call; the rescan started above re-enters
                // this method through the callback, so later matches go one scan at a time.
                break;
            }
        }
    }

    public void onClickCollage() {
        // A second tap while an editor launch is pending is ignored.
        if(bFolderItemClicked){
            return;
        }
        bFolderItemClicked = true;

        // Print and photo preferences are reset before every editor launch, so each editor starts
        // without settings from the previous session.
        clear_printSetting();
        clear_savePath_settingPhoto();

        // Started directly rather than through a launcher, so only onResume clears the guard after
        // this editor closes.
        CollagePrint.launchCollageMode(requireActivity(), 0, 2);
    }

    public void onClickIdPhoto() {
        if(bFolderItemClicked){
            return;
        }
        bFolderItemClicked = true;

        clear_printSetting();
        clear_savePath_settingPhoto();

        CollagePrint.launchIdPhotoMode(requireActivity(), 0, 2);
    }

    public void onClickCDDVD() {
        if(bFolderItemClicked){
            return;
        }
        bFolderItemClicked = true;

        clear_printSetting();
        clear_savePath_settingPhoto();

        CollagePrint.launchDiscLabelMode(requireActivity(), 0, 2);
    }

    public void onClickPhotoBook() {
        if(bFolderItemClicked){
            return;
        }
        bFolderItemClicked = true;

        clear_printSetting();
        clear_savePath_settingPhoto();

        // The photo book is the only editor whose intent is returned here and started through
        // photoBookLauncher, whose result clears the guard.
        Intent intent = CollagePrint.launchPhotoBookMode(requireActivity(), 0, 2);
        photoBookLauncher.launch(intent);

    }

    public void onClickCreatePlus() {
        if(bFolderItemClicked){
            return;
        }
        bFolderItemClicked = true;

        clear_printSetting();
        clear_savePath_settingPhoto();

        CollagePrint.launchLoadCreatePlusMode(requireActivity(), 0, 2);
    }

    public void onClickIdCard() {
        if(bFolderItemClicked){
            return;
        }
        bFolderItemClicked = true;

        clear_printSetting();
        clear_savePath_settingPhoto();

        CollagePrint.launchIdCardMode(requireActivity(), 0, 2);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, String tag, Bundle data, int requestId) {
        // Only the yes/no dialog's tag is handled; answers from other dialogs are ignored.
        if (tag.equals(Dialog_AlertMessage_YesNo.TAG_AlertMessage_YesNo)) {
            // Re-enables folder taps for any answer, including cancel.
            bFolderItemClicked = false;
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Deletes the folder stored by onDeleteClick; dataDelete ends by requesting a
                    // rescan of that folder's mode.
                    dataDelete(mFolderToDelete);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                default:
                    break;
            }
        }
    }

}
