package com.cynonex.xmeeting.common;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.common.Logger;
import app.util.AppLog;

public class WhiteFileWebChromeClient extends WebChromeClient {

    private static final String TAG = "WhiteFileWebChromeClient";

    private Fragment mFragment;
    private String mAcceptType;
    private FileChooserHandler mWhiteFileChoose;

    /**
     * 101 marks the single-Uri path and 102 the Uri[] path, telling onActivityResult which stored
     * callback to complete.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 101;
    public static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 102;

    public WhiteFileWebChromeClient(final Fragment mFragment, final FileChooserHandler mWhiteFileChoose) {
        this.mFragment = mFragment;
        this.mWhiteFileChoose = mWhiteFileChoose;
    }

    public interface FileChooserHandler {
        void setUploadCallback(ValueCallback<Uri[]> uploadMsg);

        void setLegacyUploadCallback(ValueCallback<Uri> fileChooserCallback);
    }

    private void openFileChooseImplForAndroid(final ValueCallback<Uri[]> uploadMsg) {
        mWhiteFileChoose.setUploadCallback(uploadMsg);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(TextUtils.isEmpty(mAcceptType) ? "image/*" : mAcceptType);
        Intent document = new Intent(Intent.ACTION_CHOOSER);
        document.putExtra(Intent.EXTRA_INTENT, i);
        document.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        mFragment.startActivityForResult(document, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
    }

    private void openFileChooserImpl(final ValueCallback<Uri> uploadMsg) {
        mWhiteFileChoose.setLegacyUploadCallback(uploadMsg);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(TextUtils.isEmpty(mAcceptType) ? "image/*" : mAcceptType);
        mFragment.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                     final FileChooserParams fileChooserParams) {
        // Only the first accept type is used.
        if (fileChooserParams != null && fileChooserParams.getAcceptTypes().length > 0) {
            mAcceptType = fileChooserParams.getAcceptTypes()[0];
        }
        openFileChooseImplForAndroid(filePathCallback);
        Logger.debug(TAG, "onShowFileChooser acceptType: " + mAcceptType);
        // Returning true tells the WebView the app will deliver the result through
        // filePathCallback.
        return true;
    }

    public void openFileChooser(final ValueCallback<Uri> uploadMsg, final String acceptType, final String capture) {
        AppLog.errorFormat(TAG, "acceptType: %s", acceptType);
        mAcceptType = acceptType;
        openFileChooserImpl(uploadMsg);
        Logger.debug(TAG, "openFileChooser acceptType: " + mAcceptType);
    }
}
