/*
 * Prompts for either a meeting password or a host code, chosen once by the isPassword flag, which
 * picks the title, hint, error text, OK label and whether input is masked. OK is enabled only
 * while the field holds text. Pressing it trims the text and hands it to the InputListener without
 * dismissing, so the caller decides when to close. Callers reopen it with showWithCachedValue,
 * which after an error refills the last value kept in PhoneCallData. Every dismissal clears the
 * field and hides the keyboard shortly after.
 */
package com.cynonex.xmeeting.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonex.xmeeting.R;

import app.common.AppUtils;
import app.common.ToastUtil;

import app.meeting.PhoneCallData;

import app.util.AppLog;

public class InputDialog extends Dialog implements View.OnClickListener {
    private EditText inputField;
    private InputListener callback;
    private boolean isPassword;
    private Activity activity;
    private Button okButton;
    private TextView errorView;

    public InputDialog(Activity activity, boolean isPassword, InputListener callback) {
        super(activity, R.style.input_dialog);
        this.callback = callback;
        this.activity = activity;
        this.isPassword = isPassword;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.dialog_input_password);

inputField = (EditText) this.findViewById(R.id.input_dialog_password);
Button cancelButton = (Button) this.findViewById(R.id.input_dialog_bt_cancel);
okButton = (Button) this.findViewById(R.id.input_dialog_bt_ok);
okButton.setText(isPassword ? R.string.ok : R.string.submit);
TextView titleView = (TextView) this.findViewById(R.id.input_dialog_title);
titleView.setText(isPassword ? R.string.input_dialog_title : R.string.input_host_code);
// The error line's text is fixed here; showCachedValue only toggles its visibility.
errorView = (TextView) findViewById(R.id.dialog_custom);
errorView.setText(isPassword ? R.string.password_error : R.string.host_code_input_error);
inputField.setHint(isPassword ? R.string.password : R.string.input_host_code);
AppLog.infoFormat("InputDialog", "isPassWord %s", isPassword);
inputField
                .setInputType(isPassword ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT);
        inputField.setTypeface(Typeface.DEFAULT);
        inputField.addTextChangedListener(inputListener);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // Clearing on dismiss means the next show starts empty unless showCachedValue refills it.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            InputDialog.this.inputField.setText("");
            hideKeyboardDelayed();
            }
        });
    }

    /**
     * Hides the keyboard 200 ms after the call rather than at once during dismissal, posting on
     * the looper of the calling thread.
     */
    private void hideKeyboardDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.hideSoftKeyboard(activity);
            }
        }, 200L);
    }

    private TextWatcher inputListener = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Checks the raw text, so a field holding only spaces still enables OK; onClick then
            // trims it to empty and shows a toast instead of submitting.
            boolean hasInput = !TextUtils.isEmpty(charSequence);
            okButton.setClickable(hasInput);
            okButton.setEnabled(hasInput);
        }
    };

    @Override
    public void dismiss() {
        if (isShowing())
            super.dismiss();
    }

    public interface InputListener {
        void onInputSubmitted(String input);
    }

    /**
     * OK is disabled first; if showCachedValue writes a cached value, the text watcher fires and
     * enables it again.
     */
    public void showWithCachedValue(boolean hasError) {
        disableOk();
        showCachedValue(hasError);
        this.show();
    }

    public void disableOk() {
        okButton.setClickable(false);
        okButton.setEnabled(false);
    }

    public void showCachedValue(boolean hasError) {
        String text = isPassword ? PhoneCallData.getInstance(activity).getPassword() : PhoneCallData.getInstance(getContext()).getExtraInfo();
        // The cached value is restored only after a failed attempt; with hasError false the field
        // keeps whatever it holds, which after a dismissal is empty.
        if (hasError && !TextUtils.isEmpty(text)) {
            inputField.setText(text);
            Editable editable = inputField.getText();
            Selection.setSelection(editable, editable.length());
        }
        // INVISIBLE rather than GONE keeps the error line's space, so the layout does not shift
        // between attempts.
        errorView.setVisibility(hasError ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.input_dialog_bt_ok) {
            String input = inputField.getText().toString().trim();
            if (TextUtils.isEmpty(input)) {
                ToastUtil.showToast(R.string.input_null, getContext());
            } else if (!AppUtils.isDoubleClick()) {
                this.callback.onInputSubmitted(input);
            }

        } else if (v.getId() == R.id.input_dialog_bt_cancel) {
            dismiss();
        }
    }
}
