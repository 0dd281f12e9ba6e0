/*
 * Displays a centered panel with network quality, per-direction audio and video figures,
 * screen-share traffic and the server region. The constructor inflates the layout once and keeps
 * its text views; show fades and dims the host activity's window and centers the panel, and the
 * dismiss listener undoes both on the same window attributes object. updateNetworkInfo can run at
 * any time to refresh the figures, while the region is read from MeetingData again on each show.
 */
package com.cynonex.xmeeting.common.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.xml.entity.AllUser;

import app.meeting.MeetingData;
import support.content.ContextCompat;

public class NetworkInfoPopup extends PopupWindow {

    private Activity activity;
    /**
     * The activity window's attributes object, fetched once; show and the dismiss listener change
     * its alpha and apply it back to the window.
     */
    private WindowManager.LayoutParams windowParams;
    private View contentView;
    private TextView audioUpInfo;
    private TextView audioDownInfo;
    private TextView videoUpInfo;
    private TextView videoDownInfo;
    private TextView netStatus;
    private TextView demoInfo;
    private TextView serverInfo;

    /**
     * Views are ready right after construction, so updateNetworkInfo may run before the first
     * show.
     */
    public NetworkInfoPopup(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        this.windowParams = this.activity.getWindow().getAttributes();
        this.contentView = LayoutInflater.from(this.activity).inflate(R.layout.video_audio_info, null);
        this.audioUpInfo = (TextView) this.contentView.findViewById(R.id.audio_up_info);
        this.audioDownInfo = (TextView) this.contentView.findViewById(R.id.audio_down_info);
        this.videoUpInfo = (TextView) this.contentView.findViewById(R.id.video_up_info);
        this.videoDownInfo = (TextView) this.contentView.findViewById(R.id.video_down_info);
        this.demoInfo = (TextView) this.contentView.findViewById(R.id.demo_info);
        this.netStatus = (TextView) this.contentView.findViewById(R.id.net_status);
        serverInfo = (TextView) this.contentView.findViewById(R.id.server_info);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(this.contentView);
        // A background drawable is set so outside touches and the back key dismiss the popup on
        // older platform versions.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes show: full opacity and no dimming behind the window.
                windowParams.alpha = 1.0F;
                NetworkInfoPopup.this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                NetworkInfoPopup.this.activity.getWindow().setAttributes(NetworkInfoPopup.this.windowParams);
            }
        });
    }

    private void updateRegion() {
        MeetingData session = MeetingData.getInstance();
        AllUser alluser = session.getAllUser();
        if (alluser != null) {
            String region = alluser.getRegion();
            // A missing user list or an empty region leaves the previous text in place.
            if (!TextUtils.isEmpty(region)) {
                serverInfo.setText(region);
            }
        }
    }

    private void setDemoIcon(int resId) {
        Drawable drawable = ContextCompat.getDrawable(activity, resId);
        if (null != drawable) {
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size first; a null drawable leaves the old icon.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            demoInfo.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public void show() {
        updateRegion();
        // Alpha 0.7 fades the activity window and FLAG_DIM_BEHIND dims what lies behind it, until
        // the popup is dismissed.
        this.windowParams.alpha = 0.7F;
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.activity.getWindow().setAttributes(this.windowParams);
        showAtLocation(this.activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void updateNetworkInfo(int quality, String videoup, String videodown, String audioup, String audiodown, String shareUpInfo, String shareDownInfo) {
        // Code 2 gets the second color and every other code the first. The text is excellent for
        // 0, good for 1 and bad for anything else, so code 3 shows the bad text in the first
        // color.
        this.netStatus.setTextColor(Color.parseColor(quality != 2 ? "#1dcc3b" : "#f47e2f"));
        if (1 == quality) {
            this.netStatus.setText(R.string.network_status_good);
        } else if (quality == 0) {
            this.netStatus.setText(R.string.network_status_excellent);
        } else {
            this.netStatus.setText(R.string.network_status_bad);
        }
        videoUpInfo.setText(videoup);
        videoDownInfo.setText(videodown);
        audioUpInfo.setText(audioup);
        audioDownInfo.setText(audiodown);

        // Shows whichever share value is not "None": shareUpInfo with the up arrow, shareDownInfo
        // with the down arrow. If neither is "None", the text is "None" with the up arrow. If both
        // are, shareDownInfo ("None") shows with the down arrow.
        if ("None".equals(shareUpInfo)) {
            demoInfo.setText(shareDownInfo);
            setDemoIcon(R.drawable.arrow_down_icon);
        } else if ("None".equals(shareDownInfo)) {
            demoInfo.setText(shareUpInfo);
            setDemoIcon(R.drawable.arrow_up_icon);
        } else {
            demoInfo.setText("None");
            setDemoIcon(R.drawable.arrow_up_icon);
        }

    }

}
