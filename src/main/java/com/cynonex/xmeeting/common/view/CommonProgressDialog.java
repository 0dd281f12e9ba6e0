/*
 * Shows a loading dialog with a progress-bar layout, in the loading_style theme by default.
 * Touching outside the dialog does not close it.
 */
package com.cynonex.xmeeting.common.view;

import android.app.Dialog;
import android.content.Context;

import com.cynonex.xmeeting.R;

public class CommonProgressDialog extends Dialog {

    public CommonProgressDialog(Context context) {
        this(context, R.style.loading_style);
    }

    public CommonProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_common_progressbar);
        setCanceledOnTouchOutside(false);
    }
}
