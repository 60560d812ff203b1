/*
 * Decides whether to show the Google Play in-app review prompt, using a counter and a flag kept in
 * a private SharedPreferences file. requestReviewIfNeeded loads that file into a field and then
 * asks isShow. isShow only counts calls while the flag is false, and it reports true on every
 * second counted call. showReview then fetches ReviewInfo and launches the review flow. When the
 * launch finishes, requestSuccess sets the flag, which stops all later prompts until
 * resetCompletedCount clears it. resetCompletedCount reads the same field, so
 * requestReviewIfNeeded must run first on the instance.
 */
package com.epson.mobilephone.creative.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * アプリ評価確認処理
 *
 */
public class AppReviewIndicator {

    /**
     * Once set, isShow skips counting entirely, so the counter stays frozen until
     * resetCompletedCount clears this.
     */
    private static final String ALREADY_SHOWN_REVIEW = "AlreadyReviewRequestShow";
    private static final String PRINT_COMPLETED_COUNT = "PrintCompletedCount";
    private static final String LAST_APP_REVIEW_SHARE = "LastAppReviewInfo";
    /**
     * This is assigned only in requestReviewIfNeeded, and every other method reads it.
     */
    private SharedPreferences currentPreferences;

    /**
     * The counter is compared for equality after it is incremented. With 2, the first call stores
     * 1 and returns false, and the second reaches 2, returns true and stores 0.
     */
    private static final int COMPLETED_COUNT_REVIEW_INDICATE = 2;

    /**
     * 条件満たしたときにアプリ評価画面を表示する
     *
     * @param context　アクティビティ
     */
    public void requestReviewIfNeeded(final Activity context) {

        // The preferences are reloaded on each call through the application context, so the stored
        // count outlives this instance and the Activity.
        currentPreferences = context.getApplicationContext().getSharedPreferences(LAST_APP_REVIEW_SHARE, Context.MODE_PRIVATE);

        if (isShow()) {
            showReview(context);
        }
    }

    /**
     * カウントをリセットする
     */
    public void resetCompletedCount() {
        // A fresh instance must have called requestReviewIfNeeded before this, or
        // currentPreferences is still null here.
        SharedPreferences.Editor editor = currentPreferences.edit();
        editor.putBoolean(ALREADY_SHOWN_REVIEW, false);
        editor.putInt(PRINT_COMPLETED_COUNT, 0);
        editor.apply();
    }

    /**
     * Google Play評価画面を表示する
     *
     * @param context アクティビティ
     */
    private void showReview(final Activity context) {

        ReviewManager manager = ReviewManagerFactory.create(context.getApplicationContext());

        // The ReviewInfo request is asynchronous, so this method returns before anything is shown
        // and the result arrives in the listener.
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {

            @Override
            public void onComplete(Task<ReviewInfo> taskResult) {

                if (taskResult.isSuccessful()) {
                    // We got the ReviewInfo object
                    Log.d("AppReviewIndicator","Review Complete Success");
                    ReviewInfo reviewInfo = taskResult.getResult();

                    // The Activity is needed here to host the review UI, while the manager itself
                    // was built from the application context.
                    Task<Void> task = manager.launchReviewFlow(context, reviewInfo);
                    task.addOnCompleteListener(new OnCompleteListener<Void>() {

                        @Override
                        public void onComplete(Task<Void> task) {
                            Log.d("AppReviewIndicator","Review Success");
                            // This runs whenever the launch task completes, whatever its outcome,
                            // so the prompt counts as shown even if the user was never asked.
                            requestSuccess();
                        }
                    });
                }else{
                    Log.d("AppReviewIndicator","Review Failed");
                }
            }
        });
    }

    /**
     * 表示条件を満たすかを判定する
     *
     * @return true：表示、false：非表示
     */
    private boolean isShow() {
        boolean isShow = false;

        // 評価済みかチェック
        if (!currentPreferences.getBoolean(ALREADY_SHOWN_REVIEW, false)) {
            // The counter is advanced and saved only inside this branch, so checking an
            // already-reviewed state leaves the stored count unchanged.
            isShow = isCheckIndicateCount();
        }

        return isShow;
    }

    /**
     * 指定した印刷回数の倍数かをチェックする
     *
     * @return true｜指定した印刷回数の倍数、false｜それ以外
     */
    private boolean isCheckIndicateCount() {

        boolean isShow = false;
        // A missing key counts as 0, so the first call on a fresh install stores 1.
        int count = currentPreferences.getInt(PRINT_COMPLETED_COUNT,0);

        count += 1;
        // Equality rather than a modulo keeps the stored value between 0 and 1, because it is
        // reset to 0 on a hit.
        if (count == COMPLETED_COUNT_REVIEW_INDICATE) {
            isShow = true;
            count = 0;
        }

        // The new count is saved even when false is returned, so each call moves the counter one
        // step.
        SharedPreferences.Editor editor = currentPreferences.edit();
        editor.putInt(PRINT_COMPLETED_COUNT, count);
        editor.apply();
        return isShow;
    }

    /**
     * レビュー完了
     */
    private void requestSuccess() {
        SharedPreferences.Editor editor = currentPreferences.edit();
        editor.putBoolean(ALREADY_SHOWN_REVIEW, true);
        editor.apply();
    }

}
