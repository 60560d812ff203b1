/*
 * Runs one combo job on the shared EComboComponent and reflects its status on an ActivityBase.
 * startCombo either resumes the job named by the jobToken given at construction or starts a new
 * one, and keeps the returned cancel handle. The component then calls onStarted, which shows a
 * progress wheel whose cancel button forwards to that handle. It calls onProcessed, which hides
 * the cancel button while canceling and, when the job is stopped, shows an error dialog whose
 * choice resumes the job. It calls onFinished, which closes the wheel and shows guidance or an
 * error. cancelRequest is assigned only in startCombo, so startCombo must run before the wheel's
 * cancel can act.
 */
package com.epson.mobilephone.creative.variety.syntheticsheet;

import com.epson.sd.ecombocomponent.EComboComponent;

/**
 * 組み合わせ処理を実行する。.
 */
public class ComboProcess implements EComboComponent.IComboStatusListener {

    EComboComponent comboComponent = EComboComponent.sharedComponent();
    EComboComponent.IComboCancelRequest cancelRequest;

    //クラス内変数
    ActivityBase  activityBase;
    /**
     * A non-null token makes startCombo resume that job instead of starting a new one.
     */
    String         jobToken;
    ActivityBase.WheelDialog wheel;

    public ComboProcess(ActivityBase activityBase) {
        this(activityBase, null);
    }

    public ComboProcess(ActivityBase activityBase, String jobToken) {
        this.activityBase = activityBase;
        this.jobToken = jobToken;

        // WheelDialog is an inner class of ActivityBase, so it is created through the activityBase
        // instance it belongs to.
        wheel = this.activityBase.new WheelDialog(this.activityBase);
    }

    /**
     * 組み合わせ開始
     *
     */
    public void startCombo(EComboComponent.EComboType comboType , String comboParam){
        // 組み合わせを開始
        cancelRequest = (jobToken != null) ?  // jobTokenあるときは、Combo再開
                comboComponent.recoverCombo(jobToken,    this):
                comboComponent.startCombo(comboType, comboParam, this);
    }

    /**
     * 実行中　wheel表示
     *
     */
    @Override
    public void onStarted(EComboComponent.IComboStatusListener.ComboTaskType taskType) {
        wheel.show(activityBase.string("ComboTaskProgressComboing"), new ActivityBase.CancelRequestCallback() {

            @Override
            public void onCancelRequest() {
                cancelRequest.cancel();
            }
        });
    }

    @Override
    public void onProcessed(ComboTaskType comboTaskType, ComboTaskProgress comboTaskProgress, final EComboComponent.IComboResumeRequest resumeRequest) {
        wheel.setText("実行中");
        // The wheel text is updated before this check, so a null progress changes only the text.
        if (comboTaskProgress == null) { return; }
        switch (comboTaskProgress) {
            case Canceling:
                wheel.hideCancelButton();
                break;
            case Stopped:
                EComboComponent.IComboResumeRequest.StopReason stopReason = resumeRequest.getStopReason();
                // The message is the localized string looked up by the stop reason's enum name,
                // followed by its debug string in parentheses on a new line.
                String description = activityBase.string(stopReason.name()) + "\n(" + stopReason.getDebugString() + ")";

                // The ClearError button is offered only when the resume request reports that the
                // error can be cleared.
                ActivityBase.DialogButtons buttons =
                        resumeRequest.isPossibleClearError()
                        ? ActivityBase.DialogButtons.ClearErrorCancel
                        : ActivityBase.DialogButtons.Cancel;

                // Any button other than ClearError, Cancel included, resumes the job with the
                // Cancel state.
                activityBase.showErrorDialog(description, buttons, new ActivityBase.IClose() {
                    @Override
                    public void onClose(ActivityBase.ClickButton clickButton) {
                        // 画面クローズ時
                        resumeRequest.resume(clickButton == ActivityBase.ClickButton.ClearError ?
                                EComboComponent.IComboResumeRequest.ResumeState.ClearError :
                                EComboComponent.IComboResumeRequest.ResumeState.Cancel);
                        return;
                    }
                });

        }
    }

    /**
     * 多面付け終了後、メッセージアクティビティを表示
     *
     * @param comboTaskType combo種別
     * @param comboTaskResult 処理結果
     */
    @Override public void onFinished(ComboTaskType comboTaskType, EComboComponent.IComboStatusListener.ComboTaskResult comboTaskResult) {
        wheel.dismiss();
        // Success is detected by the enum name "Succeed"; every other result shows its name as the
        // error text.
        if (comboTaskResult.name().equals("Succeed")) {
            // 多面付け終了後、メッセージアクティビティ　リスト表示
            activityBase.guideMessageSA();
        } else {
            activityBase.showErrorDialog(comboTaskResult.name());
        }
        return;
    }

}
