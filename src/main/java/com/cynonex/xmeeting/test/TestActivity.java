/*
 * A test screen that loads a remote document into a MeetingWebView and wires two buttons. The
 * record button flips isRecording and its label, then passes a fixed sample string to handleInput.
 * handleInput checks the string against the web-URL pattern and, on a match, parses the first path
 * segment and several query parameters into locals; only the path segments are logged. Back steps
 * through the web view's history before leaving the activity.
 */
package com.cynonex.xmeeting.test;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.common.view.MeetingWebView;
import com.cynonex.xmeeting.json.entity.MeetingInfoEntity;

import java.util.List;

import app.util.AppLog;

public class TestActivity extends Activity implements View.OnClickListener {

    private TextView btnRecord;
    private boolean isRecording;
    private MeetingWebView webView;

    private void toggleRecord() {
        isRecording = !isRecording;
        // The label shows the new state: the stop text while recording and the start text
        // otherwise.
        String text = isRecording ? "停止录制" : "开始录制";
        btnRecord.setText(text);

        MeetingInfoEntity entity = new MeetingInfoEntity();
        entity.setMeetingNum("100010");
        AppLog.warn("TAG", " launch ConfActivity ");
        // Runs on every toggle with the same fixed sample, whichever state results.
        handleInput("mailto:nobody@google.com?q+=1");
    }


    private void onMainButtonClick() {
    }

    private void handleInput(CharSequence input) {
        if (null == input) {
            return;
        }
        // Trimming first keeps surrounding whitespace from failing the pattern match.
        String value = String.valueOf(input).trim();
        AppLog.infoFormat("TestActivity", "value %s", value);

        boolean isUrl = Patterns.WEB_URL.matcher(value).matches();
        if (!isUrl) {
            AppLog.warn("TestActivity", "is not url");
            return;
        }
        Uri uri = Uri.parse(value);
        if (null == uri) {
            return;
        }
        String schema = uri.getScheme();
        // getAuthority includes any user-info and port, not only the host name.
        String host = uri.getAuthority();
        List<String> segments = uri.getPathSegments();
        AppLog.errorWithTag("TestActivity", "segments: " + segments);
        String number = "";
        String name = "";
        String email = "";
        String pwd = "";
        String code = "";
        String sn = "";
        // An empty or missing path leaves number as the empty string.
        if (segments != null && segments.size() > 0) {
            number = segments.get(0);
        }

        if (!TextUtils.isEmpty(schema) && !TextUtils.isEmpty(host)) {

        }
        // getQueryParameter returns the decoded first value for a key, or null when the key is
        // absent, so these locals can end up null.
        pwd = uri.getQueryParameter("meetingPwd");
        name = uri.getQueryParameter("userName");
        email = uri.getQueryParameter("email");
        code = uri.getQueryParameter("hostCode");
        sn = uri.getQueryParameter("sn");
        AppLog.infoWithTag("TestActivity", "111111111111111111111111111111111111 ");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                onMainButtonClick();
                break;
            case R.id.btn_record:
                toggleRecord();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_web);
        webView = findViewById(R.id.test_webView);
        btnRecord = findViewById(R.id.btn_record);
        Button btn_main = findViewById(R.id.btn);

        btnRecord.setOnClickListener(this);
        btn_main.setOnClickListener(this);

        String url = "http://files.example/resource%2Fscenario-av.pdf";
        // The document URL is appended unchanged as the value of the url query parameter.
        url = "https://docs.google.com/gview?embedded=true&url=".concat(url);
        webView.applyWebSettings();
        // Set after applyWebSettings, so this value wins over anything that call configured.
        webView.getSettings().setJavaScriptEnabled(true);

        //需要在html标签中使用插件时使用此选项
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Loaded only after all settings above are applied, so they take effect for this first
        // page.
        webView.loadUrlWithoutUniversalAccess(url);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event's key code is checked rather than keyCode. When the web view has history, Back
        // steps back in it and the event is consumed; otherwise the default Activity handling
        // applies.
        if ((KeyEvent.KEYCODE_BACK == event.getKeyCode()) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
