/*
 * Builds the album tab's photo grid for either one folder path or a list of folders, handing the
 * choice to the base ImageGridFragment through fragment arguments under two different keys. Once
 * the base class has made the view, the grid adapter takes the base colour of the hosting picker
 * activity.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.photolibrary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.epson.mobilephone.util.imageselect.print.imgsel.ImageGridFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectMasterActivity;

import java.util.ArrayList;

/**
 * Photo grid of the album tab; the check marks take the picker's colour.
 */
public class PhotoLibraryImageGridFragment extends ImageGridFragment {

    /**
     * @param photoFolderPath フォルダパス
     */
    public static PhotoLibraryImageGridFragment newInstance(String photoFolderPath) {
        PhotoLibraryImageGridFragment fragment = new PhotoLibraryImageGridFragment();
        Bundle args = new Bundle();
        // The path travels in the arguments Bundle rather than a constructor, so the framework can
        // restore it when it recreates the fragment.
        args.putString(ARG_PHOTO_FOLDER_PATH, photoFolderPath);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param photoFolderList フォルダパスのリスト (Android Q 以降、同名フォルダをまとめて表示)
     */
    public static PhotoLibraryImageGridFragment newInstance(ArrayList<String> photoFolderList) {
        PhotoLibraryImageGridFragment fragment = new PhotoLibraryImageGridFragment();
        Bundle args = new Bundle();
        // The list goes under its own key; each factory sets only one of the two keys.
        args.putStringArrayList(ARG_PHOTO_FOLDER_LIST, photoFolderList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The host must be an ImageSelectMasterActivity; any other activity makes this cast throw
        // ClassCastException.
        mAdapter.setBaseColor(((ImageSelectMasterActivity) getActivity()).getColorBase());
        return view;
    }
}
