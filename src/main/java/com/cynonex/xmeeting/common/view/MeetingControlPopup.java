/*
 * show inflates the panel on first use and paints every switch icon from the MeetingData
 * singleton. Taps go to one shared listener, which reads the conference number from PhoneCallData
 * and sends the inverted flag through PhoneUtils. Outside events then call the update methods to
 * repaint single icons while the panel is open. While it is open the given root view is painted
 * white, and the visibility listener hears true on show and false on dismiss.
 */
package com.cynonex.xmeeting.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.audio.PhoneUtils;
import app.common.AppUtils;
import app.common.ToastUtil;
import app.meeting.MeetingData;
import app.meeting.PhoneCallData;
import app.util.AppLog;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.ui.meeting.view.MeetingToastView;

import compat.ColorUtils;

/**
 * Host control panel, full screen width, dropped below an anchor view. Each tap sends the inverse
 * of the current MeetingData value through PhoneUtils. Icons are not flipped here: they change
 * only through the update methods or when show runs again.
 */
public class MeetingControlPopup extends PopupWindow {
    /**
     * Set on each show; toggleRecording uses its context for the refusal toast.
     */
    private View anchorView;
    private View contentView;
    private Context context;
    /**
     * Shared by every toggle and bulk-action row; the invite row is wired to the caller's listener
     * instead. The conference number is fetched on each tap, so it reflects the current call.
     */
    private View.OnClickListener controlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String confnum = PhoneCallData.getInstance(context).getConfNumber();
            switch (view.getId()) {
                case R.id.pop_control_layout_mute_enter:
                    // For example, if the meeting currently mutes on entry, isMeetingMuted is true
                    // and false is sent.
                    PhoneUtils.setMuteAllStatus(confnum, !meetingState.isMeetingMuted());
                    return;
                case R.id.pop_control_layout_disable_chat:
                    PhoneUtils.setConfOption(confnum, !meetingState.isChatAllowed());
                    return;
                // The bulk rows send fixed values to the "all" target and have no icon to update.
                case R.id.pop_control_mute_all:
                    PhoneUtils.muteUser("all", confnum, true);
                    return;
                case R.id.pop_control_unmute_all:
                    PhoneUtils.muteUser("all", confnum, false);
                    return;
                case R.id.pop_control_hand_down_all:
                    PhoneUtils.raiseHand("all", confnum, false);
                    return;
                // The legacy API flag is checked first. On a legacy server and in regular meetings this row
                // toggles list visibility. In a webinar it toggles whether the participant count
                // is shown, matching the label chosen in show.
                case R.id.pop_control_layout_list_all:
                    if (meetingState.isLegacyApi()) {
                        PhoneUtils.setUserListEnabled(confnum, !meetingState.isViewListAllowed());
                        return;
                    } else if (meetingState.isWebinar()) {
                        PhoneUtils.showPeopleNumber(confnum, !meetingState.isParticipantCountAllowed());
                        return;
                    } else {
                        PhoneUtils.setUserListEnabled(confnum,
                                !meetingState.isViewListAllowed());
                        return;
                    }
                case R.id.pop_control_layout_lock:
                    PhoneUtils.lockRoom(confnum, !meetingState.isMeetingLocked());
                    return;
                case R.id.pop_control_layout_qa:
                    // Row visibility is decided only when the view is first built, so the Q&A row
                    // can still be visible if the legacy API flag was set later. This check covers that
                    // case with an inline toast.
                    if (meetingState.isLegacyApi()) {
                        toastView.showToast("", context.getResources().getString(R.string.meeting_control_not_support));
                        return;
                    } else {
                        PhoneUtils.enableQa(confnum, !meetingState.isQaOpen());
                        return;
                    }
                case R.id.pop_control_layout_recording:
                    toggleRecording();
                    return;
                case R.id.pop_control_layout_share:
                    PhoneUtils.allowPresent(confnum, !meetingState.isShareAllowed());
                    return;
                // Any other id does nothing.
                default:
                    return;
            }
        }
    };
    private OnVisibilityChangeListener stateListener;
    /**
     * Captured once at construction and read on every tap and every show.
     */
    private MeetingData meetingState = MeetingData.getInstance();
    /**
     * Measured once in the constructor and reused by every show.
     */
    private int popupWidth;
    /**
     * The switch icons are null until the first show. The update methods guard with isShowing,
     * which can only be true after show has looked them up.
     */
    private ImageView qaSwitch;
    private ImageView shareSwitch;
    private ImageView recordingSwitch;
    private ImageView lockSwitch;
    private ImageView disableChatSwitch;
    private ImageView viewListAllSwitch;

    private ImageView muteEnterSwitch;
    /**
     * Null until the first show, so showToast and the Q&A refusal need the panel to have been
     * shown at least once.
     */
    private MeetingToastView toastView;

    /**
     * Refuses with a toast when recording is not allowed, otherwise asks for the opposite of the
     * current recording state. anchorView is set in show, so this depends on the popup having
     * been shown.
     */
    private void toggleRecording() {
        if (!this.meetingState.isRecordAllowed()) {
            ToastUtil.showToast(R.string.not_suport_record, this.anchorView.getContext());
            return;
        }
        // Uses the self id and the meeting number from the meeting info, not the conference number
        // that the tap listener reads from PhoneCallData.
        PhoneUtils.setRecording(this.meetingState.getSelfId(),
                this.meetingState.getMeetingInfo().getMeetingNum(),
                !this.meetingState.isMeetingRecording());
    }

    /**
     * Does nothing when the popup is hidden, so the back icon and callers can call it freely.
     */
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    public interface OnVisibilityChangeListener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Creates no views; stateListener may be null, as every use checks it.
     */
    public MeetingControlPopup(Context context, OnVisibilityChangeListener stateListener) {
        this.context = context;
        this.stateListener = stateListener;
        popupWidth = AppUtils.getScreenWidth(context);
    }

    /**
     * The update methods touch icons only while showing. When hidden they do nothing, and show
     * refreshes every icon from MeetingData on the next open.
     */
    public void updateDisableChatSwitch(boolean isChatAllowed) {
        if (isShowing()) {
            disableChatSwitch.setImageResource(isChatAllowed ? R.drawable.button_on_icon : R.drawable.button_off_icon);
        }
    }

    public void updateLockSwitch(boolean isMeetingLocked) {
        if (isShowing()) {
            lockSwitch.setImageResource(isMeetingLocked ? R.drawable.button_on_icon : R.drawable.button_off_icon);
        }
    }

    public void updateMuteEnterSwitch(boolean isMeetingMuted) {
        if (isShowing()) {
            muteEnterSwitch.setImageResource(isMeetingMuted ? R.drawable.button_on_icon : R.drawable.button_off_icon);
        }
    }

    /**
     * The value is logged even when the panel is hidden and no icon changes.
     */
    public void updateViewListAllSwitch(boolean isViewListAllowed) {
        AppLog.infoFormat("", "canMeetingViewList: %b ", isViewListAllowed);
        if (isShowing()) {
            viewListAllSwitch.setImageResource(isViewListAllowed ? R.drawable.button_on_icon : R.drawable.button_off_icon);
        }
    }
    /**
     * Draws the message in the toast view inside the panel, not as a system toast.
     */
    public void showToast(String highlight, String message) {
        toastView.showToast(highlight, message);
    }

    /**
     * The first call inflates and wires the views once, and the legacy API and webinar row choices are
     * made only then. Every call refreshes icons, sets size and content, shows the popup and
     * notifies the listener.
     */
    public void show(View anchor, View root, View.OnClickListener onClickListener) {
        anchorView = anchor;
        // The root stays white while the panel is open; the dismiss listener paints it back.
        root.setBackgroundColor(context.getResources().getColor(R.color.white));
        if (contentView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = layoutInflater.inflate(R.layout.meeting_control, null);
            muteEnterSwitch = contentView.findViewById(R.id.pop_control_mute_enter_switch);
            viewListAllSwitch = contentView.findViewById(R.id.pop_control_view_list_all_switch);
            disableChatSwitch = contentView.findViewById(R.id.pop_control_disable_chat_switch);
            lockSwitch = contentView.findViewById(R.id.pop_control_lock_switch);
            recordingSwitch = contentView.findViewById(R.id.pop_control_recording_switch);
            shareSwitch = contentView.findViewById(R.id.pop_control_share_switch);

            qaSwitch = contentView.findViewById(R.id.pop_control_qa_switch);
            toastView = contentView.findViewById(R.id.meeting_control_toast_view);
            View lockLayout = contentView.findViewById(R.id.pop_control_layout_lock);
            View recordingLayout = contentView.findViewById(R.id.pop_control_layout_recording);
            View shareLayout = contentView.findViewById(R.id.pop_control_layout_share);
            View qaLayout = contentView.findViewById(R.id.pop_control_layout_qa);
            TextView viewListAllText = contentView.findViewById(R.id.pop_control_view_list_all);
            contentView.findViewById(R.id.pop_control_layout_list_all);
            contentView.findViewById(R.id.pop_control_mute_all).setOnClickListener(controlClickListener);
            contentView.findViewById(R.id.pop_control_unmute_all).setOnClickListener(controlClickListener);
            contentView.findViewById(R.id.pop_control_hand_down_all).setOnClickListener(controlClickListener);
            contentView.findViewById(R.id.pop_control_layout_mute_enter).setOnClickListener(controlClickListener);
            contentView.findViewById(R.id.pop_control_layout_disable_chat).setOnClickListener(controlClickListener);
            contentView.findViewById(R.id.pop_control_layout_list_all).setOnClickListener(controlClickListener);
            qaLayout.setOnClickListener(controlClickListener);
            recordingLayout.setOnClickListener(controlClickListener);
            shareLayout.setOnClickListener(controlClickListener);
            lockLayout.setOnClickListener(controlClickListener);
            // Wired only on the first show, so an onClickListener passed to later calls is
            // ignored.
            contentView.findViewById(R.id.pop_control_invite).setOnClickListener(onClickListener);
            ChatSimpleOptionView optionView = contentView.findViewById(R.id.pop_control_title);
            optionView.setTitle(R.string.more_control);
            optionView.setTitleColor(ColorUtils.getColor(context, R.color.color_222222));
            // The back icon dismisses, which runs the dismiss listener set below.
            optionView.setBackIcon(R.drawable.nav_back_icon_grey, new ChatSimpleOptionView.OnClickCallback() {
                public void onClick(View view) {
                    dismiss();
                }
            });
            // On a legacy server the Q&A row is hidden and the list label is used. Otherwise the
            // Q&A row appears only in a webinar, and the share row is forced visible outside one.
            // For example, a webinar on a non-legacy server shows Q&A, keeps the layout's share
            // visibility, and gets the count label.
            if (meetingState.isLegacyApi()) {
                qaLayout.setVisibility(View.GONE);
                viewListAllText.setText(context.getResources().getString(R.string.allow_view_list_all));
            } else {
                qaLayout.setVisibility(meetingState.isWebinar() ?  View.VISIBLE : View.GONE);
                if (!meetingState.isWebinar()){
                    shareLayout.setVisibility(View.VISIBLE);
                }
                viewListAllText.setText(meetingState.isWebinar() ?
                        context.getResources().getString(R.string.allow_view_list_all_size) :
                        context.getResources().getString(R.string.allow_view_list_all));
            }

            // The lock row is shown in every mode.
            lockLayout.setVisibility(View.VISIBLE);
        }
        if (contentView != null) {
            muteEnterSwitch.setImageResource(meetingState.isMeetingMuted() ? R.drawable.button_on_icon : R.drawable.button_off_icon);
            // Shows the flag the row's tap toggles: the count in a webinar not on a legacy API server, else
            // the list.
            viewListAllSwitch.setImageResource((meetingState.isWebinar() && !meetingState.isLegacyApi() ?
                    meetingState.isParticipantCountAllowed() : meetingState.isViewListAllowed()) ?
                    R.drawable.button_on_icon :
                    R.drawable.button_off_icon);
            disableChatSwitch.setImageResource(meetingState.isChatAllowed() ? R.drawable.button_on_icon : R.drawable.button_off_icon);
            lockSwitch.setImageResource(meetingState.isMeetingLocked() ? R.drawable.button_on_icon : R.drawable.button_off_icon);
            recordingSwitch.setImageResource(meetingState.isMeetingRecording() ? R.drawable.button_on_icon : R.drawable.button_off_icon);
            qaSwitch.setImageResource(meetingState.isQaOpen() ? R.drawable.button_on_icon : R.drawable.button_off_icon);
            shareSwitch.setImageResource(meetingState.isShareAllowed() ? R.drawable.button_on_icon : R.drawable.button_off_icon);
            // Size and content are set again on each show, so the popup is configured even on its
            // first display.
            setWidth(popupWidth);
            // The panel fills the height below the anchor.
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setContentView(contentView);
            setFocusable(true);
            setOutsideTouchable(true);
            // A fully transparent drawable, so only the content view is seen.
            setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
            // Zero offsets put the panel's top-left at the anchor's bottom-left.
            showAsDropDown(anchor, 0, 0);
            if (stateListener != null) {
                stateListener.onVisibilityChanged(true);
            }
            // Replaced on each show, so the root repainted on dismiss is the one passed to the
            // latest show.
            setOnDismissListener(new OnDismissListener() {
                public void onDismiss() {
                    root.setBackgroundColor(context.getResources().getColor(R.color.about_background));
                    if (stateListener != null) {
                        stateListener.onVisibilityChanged(false);
                    }
                }
            });
        }
    }

    /**
     * Takes no argument and reads the current value from MeetingData, unlike the boolean-taking
     * update methods above.
     */
    public void updateShareSwitch() {
        if (isShowing()) {
            shareSwitch.setImageResource(meetingState.isShareAllowed() ? R.drawable.button_on_icon : R.drawable.button_off_icon);
        }
    }

    /**
     * Like updateShareSwitch, reads the Q&A state from MeetingData at call time.
     */
    public void updateQaSwitch() {

        if (isShowing()) {
            qaSwitch.setImageResource(meetingState.isQaOpen() ? R.drawable.button_on_icon : R.drawable.button_off_icon);
        }
    }

    public void updateRecordingSwitch(boolean isMeetingRecording) {
        if (isShowing()) {
            recordingSwitch.setImageResource(meetingState.isMeetingRecording() ? R.drawable.button_on_icon : R.drawable.button_off_icon);
        }
    }
}
