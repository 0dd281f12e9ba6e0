/*
 * Collects a password in a modal dialog and hands the trimmed, non-empty text to an
 * OnInviteListener when OK is tapped. A text watcher enables or disables OK as the field changes.
 * Dismissing clears the field and posts a delayed message, so the handler hides the soft keyboard
 * through the owning activity. OK does not close the dialog; the caller decides when to dismiss
 * it.
 */
package com.cynonex.xmeeting.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import app.common.AppUtils;
import app.common.ToastUtil;

import com.cynonex.xmeeting.R;

@SuppressLint("ResourceAsColor")
public class InviteUserDialog extends Dialog implements
        android.view.View.OnClickListener {
    /**
     * Held as an Activity because the keyboard helper in the handler is given this reference
     * rather than the dialog's own context.
     */
    private Activity activity;
    // Hides the soft keyboard shortly after the dialog is dismissed
    private Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            if (msg.what == 0) {
                AppUtils.hideSoftKeyboard(InviteUserDialog.this.activity);
            }
        }
    };
    /**
     * Called from onClick without a null check, so the constructor must receive a non-null
     * listener for OK to work.
     */
    private OnInviteListener listener;
    private EditText passwordEdit;
    private Button okButton;


    public interface OnInviteListener {
        void onInvite(String password);
    }
    public InviteUserDialog(Activity context, OnInviteListener onInviteListener) {
        super(context, R.style.input_dialog);
        listener = onInviteListener;
        activity = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside does not close the dialog; the Cancel button does, and the back key
        // still cancels because setCancelable is left at its default.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_invite_user);
        passwordEdit =  findViewById(R.id.invite_user_password);
        Button cancelButton =  findViewById(R.id.invite_user_bt_cancel);
        okButton =  findViewById(R.id.invite_user_bt_ok);
        // The watcher fires only on changes, so until the first edit OK keeps whatever state the
        // layout gives it.
        passwordEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // OK is enabled only while the field holds at least one character. Whitespace alone
                // still enables it, which is why onClick trims and checks again.
                boolean notEmpty = !TextUtils.isEmpty(charSequence);
                okButton.setClickable(notEmpty);
                okButton.setEnabled(notEmpty);
            }

            public void afterTextChanged(Editable editable) {
            }
        });
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                // Clearing the text fires onTextChanged with an empty value, which disables OK
                // before the next show.
                passwordEdit.setText("");
                // The handler acts only on what 0, about 200 ms later on the thread that created
                // it.
                handler.sendEmptyMessageDelayed(0, 200);
            }
        });
    }

    /**
     * Does nothing when the dialog is hidden, so Cancel and outside callers can call it without
     * checking first.
     */
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.invite_user_bt_ok) {
            String password = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showToast(R.string.input_null, getContext());
            } else if (!AppUtils.isDoubleClick()) {
                listener.onInvite(password);
            }
        } else if (view.getId() == R.id.invite_user_bt_cancel) {
            dismiss();
        }
    }
}
