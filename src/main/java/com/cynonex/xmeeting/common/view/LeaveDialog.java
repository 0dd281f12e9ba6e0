/*
 * Shows a leave-meeting choice with three buttons: the end and leave actions come from the caller,
 * and cancel only closes the dialog.
 */
package com.cynonex.xmeeting.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.cynonex.xmeeting.R;

public class LeaveDialog extends Dialog {
    public LeaveDialog(Context context, View.OnClickListener onClickListenerEnd, View.OnClickListener onClickListenerLeave) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the invite dialog, a tap outside closes this one.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_leave);
        Button cancelButton =  findViewById(R.id.leave_dialog_bt_cancel);
        Button endButton =  findViewById(R.id.leave_dialog_bt_end);
        Button leaveButton =  findViewById(R.id.leave_dialog_bt_leave);
        // These caller listeners are attached as given; nothing here dismisses the dialog after
        // end or leave, so the caller must call dismissIfShowing if it should close.
        endButton.setOnClickListener(onClickListenerEnd);
        leaveButton.setOnClickListener(onClickListenerLeave);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismissIfShowing();
            }
        });
    }

    /**
     * Does nothing when the dialog is not showing.
     */
    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }
}
