/*
 * Shows a title-less confirmation dialog built from a fixed layout. The OK button is wired to the
 * caller's listener, and the cancel button to the caller's listener or, when none is given, to one
 * that only dismisses. The setters return the dialog itself so calls can be chained before show();
 * after setDismissCallback, every dismissal resets the shared codec manager.
 */
package com.cynonex.xmeeting.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.xmeeting.R;

import com.cynonex.xmeeting.video.CodecManager;

public class ConfirmDialog extends Dialog {
    private Button cancelButton, okButton;
    private TextView titleView;

    public ConfirmDialog(Context context, View.OnClickListener okCallback, View.OnClickListener cancelCallback, boolean cancelable) {
        super(context, R.style.loading_style);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(cancelable);
        this.setCancelable(cancelable);
        this.setContentView(R.layout.dialog_exit);
    cancelButton = (Button) this.findViewById(R.id.input_dialog_bt_cancel);
    okButton = (Button) this.findViewById(R.id.input_dialog_bt_ok);
    titleView = (TextView) this.findViewById(R.id.input_dialog_title);
        okButton.setOnClickListener(okCallback);
        // defaultCancelListener is already set here, because field initializers run before the
        // constructor body, so a null cancelCallback falls back to plain dismissal.
        cancelButton.setOnClickListener(cancelCallback == null ? this.defaultCancelListener: cancelCallback);
    }

    public void dismissIfShowing() {
        if (isShowing())
            dismiss();
    }

    public ConfirmDialog setCancelText(int text) {
        cancelButton.setText(text);
        return this;
    }

    public ConfirmDialog setTitleResId(int title) {
        titleView.setText(title);

        return this;
    }

    public ConfirmDialog setTitleText(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * Replaces any dismiss listener set earlier; the reset then runs on every dismissal, whatever
     * caused it.
     */
    public ConfirmDialog setDismissCallback() {
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CodecManager.getInstance().reset();
            }
        });
        return this;
    }

    public ConfirmDialog setOkText(int text) {
        okButton.setText(text);
        return this;
    }

    private View.OnClickListener defaultCancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismissIfShowing();
        }
    };
}
