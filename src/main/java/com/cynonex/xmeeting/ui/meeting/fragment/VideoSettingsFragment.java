/*
 * Runs the in-meeting video settings page. The beauty and local-window rows are on/off switches
 * kept in AppPreferences. The three uplink rows open a shared option popup, and only the framerate
 * choice is stored. A single listener class handles every row, with an id picking the action, and
 * all views and listeners are wired in onViewCreated after inflation. Going back closes any open
 * popup, returns the activity to page 0 and restarts its camera view.
 */
package com.cynonex.xmeeting.ui.meeting.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.common.view.VideoOptionPopup;
import com.cynonex.xmeeting.ui.meeting.ConfActivity;

import app.common.AppPreferences;
import app.common.ViewAnimator;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoSettingsFragment extends Fragment {
    private static final String TAG = "VideoSettingsFragment";
    private ImageView beautySwitch;
    private ImageView localWindowSwitch;
    private ImageView resolutionImage;
    private ImageView bitrateImage;
    private ImageView framerateImage;
    private TextView resolutionText;
    private TextView bitrateText;
    private TextView framerateText;
    private View rootView;
    private VideoOptionPopup optionPopup;
    /**
     * One list is shared by every option popup: the resolution and bitrate clicks fill it with 480P
     * and 720P, the framerate click with the two framerate labels.
     */
    private List<String> optionList = new ArrayList<>();
    /**
     * Both labels come from one formatted string resource with "15" and "30". Besides being shown,
     * framerate15Text is how the popup listener recognizes that the framerate options are open.
     */
    private String framerate15Text;
    private String framerate30Text;

    /**
     * Ids 1 to 6 are assigned in onViewCreated: 1 beauty, 2 local window, 3 virtual, 4 resolution,
     * 5 bitrate and 6 framerate.
     */
    private class SettingClickListener implements View.OnClickListener {
        private int actionId;

        SettingClickListener(int id) {
            this.actionId = id;
        }

        @Override
        public void onClick(View v) {
            switch (actionId) {
                case 1:
                    AppLog.debug(TAG, "click beauty");
                    // Each toggle reads the stored value, inverts it, updates the icon and writes
                    // it back. For example, stored false becomes true and shows the on icon.
                    boolean isBeauty = !AppPreferences.isVideoBeautyMode(getActivity());
                    beautySwitch.setImageResource(isBeauty ? R.drawable.button_on_icon : R.drawable.button_off_icon);
                    AppPreferences.setVideoBeautyMode(getActivity(), isBeauty);
                    break;
                case 2:
                    AppLog.debug(TAG, "click local window");
                    boolean isShow = !AppPreferences.isLocalVideoShow(getActivity());
                    localWindowSwitch.setImageResource(isShow ? R.drawable.button_on_icon : R.drawable.button_off_icon);
                    AppLog.debug(TAG, "show " + isShow);
                    AppPreferences.setLocalVideoShow(getActivity(), isShow);
                    break;
                case 3:
                    AppLog.debug(TAG, "click virtual");
                    break;
                case 4:
                    AppLog.debug(TAG, "click resolution");
                    // The shared list is cleared and refilled so it holds exactly the two entries
                    // of the popup being opened.
                    optionList.clear();
                    Collections.addAll(optionList, "480P", "720P");
                    optionPopup.showOptions(v, optionList, resolutionImage, resolutionText);
                    break;
                case 5:
                    AppLog.debug(TAG, "click bitrate");
                    optionList.clear();
                    Collections.addAll(optionList, "480P", "720P");
                    optionPopup.showOptions(v, optionList, bitrateImage, bitrateText);
                    break;
                case 6:
                    AppLog.debug(TAG, "click framerate ");
                    optionList.clear();
                    // The order 15 then 30 makes position 1 mean 30 fps in the selection listener.
                    optionList.add(framerate15Text);
                    optionList.add(framerate30Text);
                    optionPopup.showOptions(v, optionList, framerateImage, framerateText);
                    break;
                default:
                    break;
            }
        }
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBack();
        }
    };

    private void goBack() {
        // The popup is dismissed first so it is not left showing over the page being left, and
        // then the camera view is restarted.
        if (optionPopup != null && optionPopup.isShowing()) {
            optionPopup.dismiss();
        }
        AppLog.debug(TAG, "back ");
        ((ConfActivity) getActivity()).switchPage(0);
        ((ConfActivity) getActivity()).startCameraView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meeting_video_setting, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // On every show, the screen is locked to portrait and the 200 ms enter animation plays
            // on the stored root view.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ViewAnimator.playEnterAnimation(rootView, 200);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so onHiddenChanged can animate the page.
        rootView = view;
        view.findViewById(R.id.video_setting_btn_back).setOnClickListener(backClickListener);
        view.findViewById(R.id.video_setting_beauty).setOnClickListener(new SettingClickListener(1));
        view.findViewById(R.id.video_setting_local_window).setOnClickListener(new SettingClickListener(2));
        view.findViewById(R.id.video_setting_virtual).setOnClickListener(new SettingClickListener(3));
        view.findViewById(R.id.video_setting_uplink_resolution).setOnClickListener(new SettingClickListener(4));
        view.findViewById(R.id.video_setting_uplink_bitrate).setOnClickListener(new SettingClickListener(5));
        view.findViewById(R.id.video_setting_uplink_framerate).setOnClickListener(new SettingClickListener(6));
        resolutionImage = (ImageView) view.findViewById(R.id.video_setting_uplink_resolution_image);
        bitrateImage = (ImageView) view.findViewById(R.id.video_setting_uplink_bitrate_image);
        framerateImage = (ImageView) view.findViewById(R.id.video_setting_uplink_framerate_image);
        resolutionText = (TextView) view.findViewById(R.id.video_setting_uplink_resolution_tv);
        bitrateText = (TextView) view.findViewById(R.id.video_setting_uplink_bitrate_tv);
        framerateText = (TextView) view.findViewById(R.id.video_setting_uplink_framerate_tv);
        beautySwitch = (ImageView) view.findViewById(R.id.video_setting_beauty_switch);
        localWindowSwitch = (ImageView) view.findViewById(R.id.video_setting_local_window_switch);
        // A selection is stored only when the list currently holds the 15 fps label, that is, when
        // the framerate popup is open. Position 1 (30 fps) stores true and position 0 stores
        // false. Resolution and bitrate picks are not stored here.
        optionPopup = new VideoOptionPopup(getActivity(), new VideoOptionPopup.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                AppLog.debugFormat(TAG, "item select position: %d", position);
                if (optionList.contains(framerate15Text)) {
                    AppPreferences.setFrameRateEnabled(getActivity(), position == 1);
                }
            }
        });
        // The labels are built after the popup exists but before any click can open it, so the
        // listener's contains check sees them.
        framerate15Text = String.format(getResources().getString(R.string.meeting_video_unit_framerate), "15");
        framerate30Text = String.format(getResources().getString(R.string.meeting_video_unit_framerate), "30");
        // Pre-fills the shared list with the resolution options before any row is clicked.
        optionList.clear();
        optionList.add("480P");
        optionList.add("720P");
        boolean isLocalShow = AppPreferences.isLocalVideoShow(getActivity());
        localWindowSwitch.setImageResource(isLocalShow ? R.drawable.button_on_icon : R.drawable.button_off_icon);
        boolean isFrameRateEnabled = AppPreferences.isFrameRateEnabled(getActivity());
        // Shows the stored framerate: true displays the 30 fps label and false the 15 fps label.
        framerateText.setText(isFrameRateEnabled ? framerate30Text : framerate15Text);
    }

}
