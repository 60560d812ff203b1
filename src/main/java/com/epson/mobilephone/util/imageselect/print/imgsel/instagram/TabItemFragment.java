/*
 * One page of the image-select pager, holding a stack of child fragments. The page's folder-list
 * fragment sits at the bottom, and opening an album pushes an image grid on the back stack under
 * the name image_grid. The parent ImageSelectActivity supplies the bottom fragment. reload,
 * reloadFragment and the activity-result methods dispatch to whichever children are present, and
 * getActiveFragmentTag reads the back stack to tell which view is showing. Whether a grid is the
 * Instagram kind or the photo-library kind depends on the first child fragment and the page
 * position.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.print.Util.IActivityResult;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageFolderListFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageGridFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity;
import com.epson.mobilephone.util.imageselect.print.imgsel.photolibrary.PhotoLibraryImageFolderListFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.photolibrary.PhotoLibraryImageGridFragment;

import java.util.ArrayList;
import java.util.List;

public class TabItemFragment extends Fragment implements IActivityResult {
    /**
     * Page index read from the arguments; a value of 1 also selects Instagram grids in
     * startImageGridFragment.
     */
    public int position = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on first creation. After recreation the child fragment manager restores the
        // children itself, so adding the fragment again would stack a duplicate.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                position = args.getInt("arg_pager_adapter_item");

                final ImageSelectActivity parent = (ImageSelectActivity)getActivity();
                final Fragment fragment = parent.getPagerItem(position).getFragment();

                // Tagged folder_list so getActiveFragmentTag can find it when the back stack is
                // empty.
                getChildFragmentManager().beginTransaction().add(R.id.imgsel_container_item, fragment, "folder_list").commit();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viewpager_item, null);
    }

    public void reload() {
        // set list.
        final List<Fragment> list = getChildFragmentManager().getFragments();
        if (list == null) {
            return;
        }

        // Only the topmost (last added) child is reloaded, and a grid on top is left as it is.
        final Fragment frg = list.get(list.size()-1);
        if (frg instanceof InstagramImageFolderListFragment) {
            InstagramImageFolderListFragment tmpfrg = (InstagramImageFolderListFragment)frg;
            tmpfrg.reload();
        } else if (frg instanceof InstagramLoginFragment) {
            InstagramLoginFragment tmpfrg = (InstagramLoginFragment)frg;
            tmpfrg.reload();
        } else if (frg instanceof ImageGridFragment) {
            // グリッド表示中は何もしない
        } else if (frg instanceof ImageFolderListFragment) {
            ImageFolderListFragment tmpfrg = (ImageFolderListFragment)frg;
            tmpfrg.reload();
        }

    }

    /**
     * Forwards the old-style result to every non-null child so the fragment that started the
     * request can handle it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> frgList = getChildFragmentManager().getFragments();
        if(null == frgList) {
            return;
        }
        for(Fragment frg : frgList) {
            if(null != frg) {
                frg.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Results of screens started for this page (the image pager) go to the page's child fragments.
     */
    @Override
    public void runActivityResult(ActivityResult result, int requestCode) {
        for (Fragment frg : getChildFragmentManager().getFragments()) {
            if (frg instanceof IActivityResult) {
                ((IActivityResult) frg).runActivityResult(result, requestCode);
            }
        }
    }

    /**
     * Chooses the Instagram grid when the bottom child is the Instagram folder list or this is
     * page 1, and the photo-library grid otherwise, then pushes it. While the grid shows,
     * getActiveFragmentTag returns the back-stack name image_grid, and pressing back pops the grid
     * to reveal the folder list.
     */
    public void startImageGridFragment(String album_id) {
        final ImageGridFragment frg;

        if(isInstagram()) {
            frg = InstagramImageGridFragment.newInstance(album_id);
        } else if(position == 1) {
            frg = InstagramImageGridFragment.newInstance(album_id);
        } else {
            frg = PhotoLibraryImageGridFragment.newInstance(album_id);
        }

        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, frg, "image_grid")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("image_grid")
                .commit();
    }

    /**
     * Makes the same choice and push as the album version, but builds the grid from an explicit
     * list of ids.
     */
    public void startImageGridFragment(ArrayList<String> id_list) {
        final ImageGridFragment frg;

        if(isInstagram()) {
            frg = InstagramImageGridFragment.newInstance(id_list);
        } else if(position == 1){
            frg = InstagramImageGridFragment.newInstance(id_list);
        } else {
            frg = PhotoLibraryImageGridFragment.newInstance(id_list);
        }

        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, frg, "image_grid")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("image_grid")
                .commit();
    }

    /**
     * True only when the first child's class is exactly InstagramImageFolderListFragment, loaded
     * by name. A subclass, an empty list or a failed class lookup gives false.
     */
    private boolean isInstagram() {
        List<Fragment> frgList = getChildFragmentManager().getFragments();
        boolean result = false;

        try {
            if(frgList.size()>=1){
                Fragment frg = frgList.get(0);
                if(null != frg){
                    if (frg.getClass() == getClass().getClassLoader().loadClass("com.epson.mobilephone.util.imageselect.print.imgsel.instagram.InstagramImageFolderListFragment")){
                        result = true;
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public ImageGridFragment getGridFragment() {
        // Null when no grid has been pushed; the cast assumes anything tagged image_grid is an
        // ImageGridFragment.
        final ImageGridFragment frg = (ImageGridFragment)getChildFragmentManager().findFragmentByTag("image_grid");
        return frg;
    }


    /*
        フラグメントスタックを一つ戻し
        @return true-グリッド表示以前のスタックに戻った, false-すでに戻すフラグメントが残っていない
     */
    public boolean popFragmentStackToFolderView() {

        // Pops synchronously, so the folder view is already back when this returns.
        return getChildFragmentManager().popBackStackImmediate();
    }

    /*
        ①グリッド表示中ならグリッドフラグメントをポップ(下にあるフラグメントが表示される)
        ②フォルダ一覧表示中なら新しいフォルダ一覧フラグメントに差し替え
    */
    public void reloadFragment() {
        // Null means there is neither a grid nor a tagged folder list, so nothing is reloaded.
        final String currentFragmentTag = getActiveFragmentTag();
        if(null==currentFragmentTag) {
            return;
        }

        final Fragment frg;
        //カレントの表示フラグメントで処理分岐
        if("image_grid".equals(currentFragmentTag)) { //グリッド表示中
            frg = getGridFragment();
            // When no grid is found, nothing is popped; otherwise the pop below is queued rather
            // than run immediately.
            if(null==frg) {
                return;
            }

            //グリッド表示を終了
            getChildFragmentManager().popBackStack();
        } else if("folder_list".equals(currentFragmentTag)) { //フォルダ一覧表示中
            //新しいフォルダ一覧をコミット(ビューを再描画させる)
            final Fragment tmpFrg = new PhotoLibraryImageFolderListFragment();     // 新しいフラグメント
            // The replacement is always a PhotoLibraryImageFolderListFragment, whichever page this
            // is.
            getChildFragmentManager().beginTransaction().replace(R.id.imgsel_container_item, tmpFrg, "folder_list").commit();
        }
    }

    /**
     * With an empty back stack, the answer is folder_list if that tagged child exists and null
     * otherwise. Otherwise it is the name of the top entry; e.g. after one pushed grid, the count
     * is 1 and entry 0 is named image_grid.
     */
    protected String getActiveFragmentTag() {
        final FragmentManager manager = getChildFragmentManager();
        final int stackCount = manager.getBackStackEntryCount();
        if(1>stackCount) { //フォルダ一覧表示中のはず
            Fragment frg = manager.findFragmentByTag("folder_list");
            if(null!=frg) {
                return "folder_list";
            } else {
                return null;
            }
        }
        final FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(stackCount - 1);
        return entry.getName();
    }
}
