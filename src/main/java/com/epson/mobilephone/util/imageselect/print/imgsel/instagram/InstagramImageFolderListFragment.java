/*
 * Shows the Instagram folder list and controls login and logout around it. reload loads the stored
 * access token and runs a refresh task. Its callback either hides this fragment behind a login
 * fragment (no token) or adds a logout footer and starts the folder search. When login finishes,
 * the login fragment is removed, this fragment is shown again, and reload runs once more with
 * mReloadDone cleared. Logout clears the token and cookies and returns to the login screen. A
 * folder search result of -1 opens the first folder directly; any other result feeds the layout
 * visibility counter.
 */
package com.epson.mobilephone.util.imageselect.print.imgsel.instagram;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.epson.mobilephone.util.imageselect.R;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageFinder;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageFolderListFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.ImageSelectActivity;
import com.epson.mobilephone.util.imageselect.print.imgsel.LocalAlertDialogFragment;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessErrorException;
import com.epson.mobilephone.util.imageselect.print.imgsel.instagram.exception.AccessTokenExpiredException;

public class InstagramImageFolderListFragment extends ImageFolderListFragment implements InstagramLoginFragment.LoginTaskCallback, View.OnClickListener {

    /**
     * Kept so that its callback can be detached and the fragment removed once login finishes.
     */
    protected InstagramLoginFragment loginFragment = null;
    /**
     * Inflated once and reused as the list footer while a token exists.
     */
    private View logoutView = null;

    private RelativeLayout mFolderLayout;
    /**
     * Visibility to apply to the folder layout, and a count of consecutive requests to show it;
     * see setShowLayout.
     */
    private int mFolderLayoutVisibility, mFolderLayoutCount;

    /**
     * The running folder search, cancelled before a new one starts.
     */
    private InstagramFindTask mInstagramFindTask;

    public InstagramImageFolderListFragment() {
        super();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instagram_image_list, container, false);

        FrameLayout frame = (FrameLayout) view;
        mFolderLayoutCount = 0;
        // The first child of the root FrameLayout is the folder layout. It starts hidden: GONE,
        // with the count reset.
        mFolderLayout = (RelativeLayout)frame.getChildAt(0);
        setShowLayout(false);
        showLayout();

        // ログアウトボタン
        LayoutInflater logoutInflater = (LayoutInflater) inflater;
        // Inflated without a parent so it can be attached later as a ListView footer.
        logoutView = logoutInflater.inflate(R.layout.logout_button_layout, null);
        if (logoutView != null) {
            Button logoutBtn = (Button) logoutView.findViewById(R.id.imgsel_logout_button);
            if (logoutBtn != null) {
                logoutBtn.setOnClickListener(this);
            }
        }

        return view;
    }

    /* ********************************************************************
     * リロード
     ******************************************************************** */
    @Override
    public void reload() {
        // AccessTokenの読み込み
        InstagramLoginManager.getInstance().loadAccessToken();

        // Accesstokenの有効性チェック
        InstagramTokenRefreshTask instagramTokenRefreshTask = new InstagramTokenRefreshTask();
        instagramTokenRefreshTask.setCallback(new InstagramTokenRefreshTask.InstagramTokenRefreshTaskCallback() {
            @Override
            public void notifyInstagramTokenRefresTask(int status) {

                // The status argument is ignored; only whether a token is now present decides the
                // path.
                if (InstagramLoginManager.getInstance().getAccessToken() == null) {
                    getListView().removeFooterView(logoutView);
                    if (mAdapter != null) {
                        setListAdapter(mAdapter);
                    }
                    // ログイン画面の表示
                    showInstagramLoginFragment();
                } else {
                    // The footer is removed before being added, so repeated reloads never stack a
                    // second logout button. The adapter is set again afterwards so the list picks
                    // up the footer change.
                    getListView().removeFooterView(logoutView);
                    getListView().addFooterView(logoutView);
                    if (mAdapter != null) {
                        setListAdapter(mAdapter);
                    }

                    // In the shown code, mReloadDone becomes true in onFolderFindTaskEnd and false
                    // in onFinishedLoginTask, so the folder search runs once per login.
                    if (!mReloadDone) {
                        dismissNoImageDialog();

                        mIsFragmentForground = true;
                        mFolderFindTask = null;

                        // Without an adapter the folder search is not started.
                        if (mAdapter != null) {
                            // フォルダ検索
                            mAdapter.releaseResource();
                            mAdapter.notifyDataSetChanged();

                            startFolderFindTask();
                        }
                    }
                }
            }
        });
        instagramTokenRefreshTask.execute();
    }

    @Override
    public void onClick(View v) {
        // ログアウトボタンのクリックイベント
        clikLogoutButton();
    }

    protected void clikLogoutButton() {
        // ログアウト処理
        LogoutTask task = new LogoutTask();
        task.execute();
    }

    @Override
    protected void startFolderFindTask() {
        // 親Activity経由でフォルダ検索ロジックを取得
        ImageFolderListFragment.FolderSelectedListener l = (ImageFolderListFragment.FolderSelectedListener) getActivity();
        // The host activity must implement FolderSelectedListener, or the cast throws; a detached
        // fragment gets null and does nothing.
        if (l == null) {
            return;
        }

        // 実行中のフォルダ検索タスクはキャンセルする
        if (mInstagramFindTask != null) {
            mInstagramFindTask.cancel(true);
        }

        mInstagramFindTask = new InstagramFindTask(this);
        mInstagramFindTask.setCallback(new InstagramFindTask.InstagramFindTaskCallback() {
            @Override
            public void notifyInstagramFindTask(int errorCode) {
                // -1 opens folder 0 at once, which is the single "YOU" entry from
                // InstagramImageFinder. Any other code counts as a request to show the folder
                // layout.
                if (errorCode == -1) {
                    folderSelected(0);
                } else {
                    setShowLayout(true);
                    showLayout();
                }
            }
        });
        // Uses the image finder supplied by the host activity.
        mInstagramFindTask.executeJobSingle(l.getImageFinder());
    }

    /* ********************************************************************
     * ログイン
     ******************************************************************** */
    @Override
    public void onFinishedLoginTask() {
        // 表示処理
        FragmentTransaction instagramImageChoiceTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
        // The callback is detached before removal so the discarded login fragment cannot call back
        // into this one.
        if (instagramImageChoiceTransaction != null) {
            if (loginFragment != null) {
                loginFragment.setCallback(null);
            }
            instagramImageChoiceTransaction.remove(loginFragment);
            instagramImageChoiceTransaction.show(this);
            instagramImageChoiceTransaction.commit();

            // Clearing the flag lets the following reload start a fresh folder search.
            mReloadDone = false;
            reload();
        }
    }

    /**
     * ログイン用コンテナ背景表示。
     */
    protected void showInstagramLoginFragment() {
        // ログイン画面を表示
        loginFragment = new InstagramLoginFragment();
        loginFragment.setCallback(this);
        // This fragment is hidden and the login fragment is added to the parent's
        // imgsel_container_item container, both through the parent's child fragment manager.
        FragmentTransaction instagramImageChoiceTransaction = getParentFragment().getChildFragmentManager().beginTransaction();
        if (instagramImageChoiceTransaction != null) {
            instagramImageChoiceTransaction.hide(this);
            instagramImageChoiceTransaction.add(R.id.imgsel_container_item, loginFragment, "tag_fragment_instagram_login");
            instagramImageChoiceTransaction.commit();
        }
    }

    @Override
    public void onFolderFindTaskEnd() {
        if (getActivity() == null) {
            return;
        }
        mReloadDone = true;
    }

    // エラーメッセージ表示
    public void onShowErrorMessage(int reason) {
        String text = null;
        // Code 0 means offline and 2 means an expired token; 1 and any other value give the
        // generic access error. The reason code is also passed to the dialog.
        switch (reason) {
            case 0: {
                text = getString(R.string.instagram_error_network_offline);
                break;
            }
            case 2: {
                text = getString(R.string.instagram_accesstoken_expired);
                break;
            }
            default: {
                text = getString(R.string.instagram_error_access_error);
                break;
            }
        }

        LocalAlertDialogFragment dialog = LocalAlertDialogFragment.newInstance(text, reason);
        dialog.show(getChildFragmentManager(), "no_image_dialog");
    }

    private void enableProgress(boolean enable) {
        // ProgressMarkの表示
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof ImageSelectActivity) {
            ((ImageSelectActivity) activity).enableProgress(enable);
        }
    }

    public void showLayout() {
        if (mFolderLayout != null) {
            mFolderLayout.setVisibility(mFolderLayoutVisibility);
        }
    }

    public void setShowLayout(boolean isVisibility) {
        // Worked example: false sets GONE and count 0. The first true stores VISIBLE with count 1,
        // but it takes effect only when showLayout is called. A second true in a row makes the
        // count 2, so the layout is shown at once and the count is reset to 0.
        mFolderLayoutVisibility = (isVisibility) ? View.VISIBLE : View.GONE;
        mFolderLayoutCount = (isVisibility) ? mFolderLayoutCount + 1 : 0;
        if (mFolderLayoutCount > 1) {
            // 表示要求が2回以上続いた場合は表示する。
            mFolderLayoutVisibility = View.VISIBLE;
            showLayout();

            // カウントのリセット
            mFolderLayoutCount = 0;
        }
    }

    /**
     * Logs out in the background and returns 0 on success, 1 for an access error or 2 for an
     * expired token, matching onShowErrorMessage's codes.
     */
    public class LogoutTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            enableProgress(true);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                InstagramLoginManager.getInstance().logout();
            } catch (AccessErrorException ee) {
                ee.printStackTrace();
                return 1;
            } catch (AccessTokenExpiredException et) {
                et.printStackTrace();
                return 2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            enableProgress(false);
            if (result == 0) {
                // Only a successful logout clears the stored token and the cookies and resets the
                // adapter.
                InstagramLoginManager.getInstance().clearAccessToken();

                // removeAllCookie is the pre-Lollipop API; removeAllCookies(null) clears the
                // WebView cookie store without a completion callback.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().removeAllCookie();
                } else {
                    CookieManager.getInstance().removeAllCookies(null);
                }

                if (mAdapter != null) {
                    mAdapter.releaseResource();
                    mAdapter.notifyDataSetChanged();
                }

                showInstagramLoginFragment();
            } else {
                // On failure the token is kept and only an error dialog is shown.
                onShowErrorMessage(result);
            }
        }
    }
}
