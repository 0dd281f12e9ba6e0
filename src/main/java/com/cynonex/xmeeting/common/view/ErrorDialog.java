/*
 * Shows an error message in a dialog with no title and one OK button that dismisses it. setContent
 * and setContentRes put the text into the view. They show the dialog only when the activity is not
 * finishing, the dialog is not already showing, and the app is in the foreground. Messages that
 * AppUtils classes as unknown errors are dropped. The content field keeps the text only when the
 * show was skipped, so refresh can retry it later.
 */
package com.cynonex.xmeeting.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.common.AppUtils;
import app.common.Logger;
import app.util.AppLog;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.XMeetingApplication;

public class ErrorDialog extends Dialog {

    private String content;
    private Activity activity;
    private TextView contentView;
    private Button okButton;

    public ErrorDialog(Context context) {
        super(context, R.style.alert);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_error_toast);
        this.content = "";
        // The context must be an Activity, or this cast throws. The activity is checked later for
        // finishing and is passed to AppUtils.
        activity = (Activity)context;
        contentView = (TextView) findViewById(R.id.dialog_toast_content);
        okButton = (Button) findViewById(R.id.dialog_toast_btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Runs setContent again with the pending text. When that text is empty, because nothing is
     * pending or it was already shown, setContent returns at once.
     */
    public void refresh(){
        AppLog.infoFormat("ErrorDialog", "current content: %s", content);
        setContent(content);
    }

    public void setContentRes(int resid){
        // -1 marks "no message" and does nothing.
        if(resid == -1) return;
        if(AppUtils.isUnknownError(activity, activity.getString(resid))){
            Log.i("ErrorDialog", "unknown error");
            return;
        }
        /**
         * 弹出对话框  错误内容显示在content中
         */
        contentView.setText(resid);
        content = contentView.getText().toString().trim();
        // Failures from show are only logged, so the caller is not interrupted.
        try{
            if(null != activity && !activity.isFinishing() && !isShowing()
                    && XMeetingApplication.isRunForeground()){
                // The field is cleared before show, so a later refresh does not show the same text
                // twice. If any check fails, the text stays pending.
                this.content = "";
                show();
            }
        }catch (Exception e){
            Logger.debug("ErrorDialog", "setContent res :"+e.getMessage());
        }
    }

    public void setContent(String s) {
        // Null or empty text is ignored and leaves any pending content unchanged.
        if(TextUtils.isEmpty(s))
            return;
        if(AppUtils.isUnknownError(activity, s)){
            Log.i("ErrorDialog", "unknown error");
            return;
        }
        /**
         * 弹出对话框  错误内容显示在content中
         */
        contentView.setText(s);
        this.content = contentView.getText().toString().trim();
        try{
            if(null != activity && !activity.isFinishing() && !isShowing()
                    && XMeetingApplication.isRunForeground()){
                this.content = "";
                show();
            }
        }catch (Exception e){
            Logger.debug("ErrorDialog", "setContent text :"+e.getMessage());
        }
    }
}
