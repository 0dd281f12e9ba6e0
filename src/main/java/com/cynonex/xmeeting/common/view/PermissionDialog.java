/*
 * Shows a dialog explaining that permissions are needed. Its single continue button closes it and
 * opens the system details screen for this app, so the user can grant them there.
 */
package com.cynonex.xmeeting.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.xmeeting.R;

/**
 * dialog asking the user to grant the permissions in the app settings
 */
public class PermissionDialog extends Dialog {
    public PermissionDialog(final Context context) {
        super(context, R.style.alert);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // init the dialog
        setCanceledOnTouchOutside(true);
        // Because touching outside closes the dialog, the user may leave without visiting
        // settings.
        setContentView(R.layout.dialog_error_toast);
        // find the view
        TextView idContent = (TextView) findViewById(R.id.dialog_toast_content);
        Button btnOk = (Button) findViewById(R.id.dialog_toast_btn_ok);
        btnOk.setText(R.string.continue_text);
        
        
        idContent.setText(R.string.promt_permission); 

        // add the click listener
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                
                // A "package:" URI naming this app makes ACTION_APPLICATION_DETAILS_SETTINGS open
                // its own details page; the dialog is dismissed before the settings activity
                // starts.
                Uri packageUri = Uri.parse("package:" + context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageUri);
                context.startActivity(intent);
            }
        });
    }

}
