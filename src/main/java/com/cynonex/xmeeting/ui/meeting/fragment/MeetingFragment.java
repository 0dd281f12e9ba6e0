/*
 * Runs the main in-meeting screen: a video pager whose first page holds either the remote video or
 * a whiteboard/document web view, a title bar, a bottom control bar, a share banner and the more,
 * share and network popups. MeetingPresenter and ConfActivity push state into it through the
 * MeetingView callbacks and public update methods, and each update reads the shared MeetingData
 * singleton to decide what to show. Auto-hiding of bars, screen capture steps and network polling
 * run as delayed messages on one static, weakly-referencing handler. Script in the web view
 * reaches it through five bridge objects whose sequence numbers pick a handler method. Screen
 * sharing passes from a share tap through dispatched phone events and updatePresenterView to the
 * screen recorder and its floating window.
 */
package com.cynonex.xmeeting.ui.meeting.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.XMeetingApplication;
import com.cynonex.xmeeting.common.WhiteFileWebChromeClient;
import com.cynonex.xmeeting.common.view.ConfirmDialog;
import com.cynonex.xmeeting.common.view.FrameImageView;
import com.cynonex.xmeeting.common.view.MeetingPopups;
import com.cynonex.xmeeting.common.view.MeetingWebView;
import com.cynonex.xmeeting.common.view.MoreMenuPopup;
import com.cynonex.xmeeting.common.view.NetworkInfoPopup;
import com.cynonex.xmeeting.common.view.SharePopup;
import com.cynonex.xmeeting.common.view.SimpleOptionView2;
import com.cynonex.xmeeting.common.view.VideoViewPage;
import com.cynonex.xmeeting.common.view.ViewPager;
import com.cynonex.xmeeting.network.HttpMange;
import com.cynonex.xmeeting.screen.ShareScreenService;
import com.cynonex.xmeeting.ui.meeting.ConfActivity;
import com.cynonex.xmeeting.ui.meeting.view.VideoViewPageAdapter;
import com.cynonex.xmeeting.video.VideoViewListener;
import com.cynonex.xmeeting.video.view.RemoteVideoView;
import com.cynonex.xmeeting.xml.entity.AllUser;
import com.cynonex.xmeeting.xml.entity.User;

import app.media.encode.FloatWindowController;
import capture.OverlayHelper;
import app.media.encode.ScreenRecordController;
import chat.ChatType;
import app.common.AppPreferences;
import app.common.AppUtils;
import app.common.ErrorCodeUtil;
import common.BaseJsBridge;
import app.common.Logger;
import app.common.ShareDocumentHelper;
import app.common.ShareUtil;
import common.SignatureUtil;
import app.common.ToastUtil;
import app.common.ViewAnimator;
import app.view.MeetingView;
import app.view.MeetingViewListener;
import app.client.MessageDB;
import app.meeting.MeetingData;
import app.meeting.PhoneCallData;
import app.audio.PhoneAudioManager;
import app.audio.PhoneEventDispatcher;
import app.audio.PhoneUtils;
import app.meeting.main.ChatPresenter;
import app.meeting.main.MeetingPresenter;
import app.util.AppLog;
import app.util.FileUtils;
import app.chat.ConferenceWebViewClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

@SuppressLint("SourceLockedOrientationActivity")
public class MeetingFragment extends Fragment implements ViewPager.OnPageChangeListener, MeetingView, VideoViewListener, MeetingViewListener, MeetingPresenter.ShareChecker {

    /**
     * Message codes for the shared handler; handleMessage maps each code to one private action,
     * and the control-bar codes are posted with a 5 second delay so the bars hide after a pause.
     */
    private static final int MSG_LANDSCAPE_MODE = 0;
    private static final int MSG_HIDDEN_WHITE_BOARD_BAR = 2;
    private static final int MSG_HIDDEN_CONTROL_BAR = 3;
    private static final int MSG_DOC_CLOSE = 4;
    private static final int MSG_NOTIFY_DELAY_EDIT = 5;
    private static final int MSG_NOTIFY_DISMISS_CONTROL = 6;
    private static final int MSG_START_CAPTURE = 7;
    private static final int MSG_STOP_CAPTURE = 8;
    private static final int MSG_RESUME_CAPTURE = 9;
    private static final int MSG_STOP_SCREEN_RECORD = 10;
    private static final int MSG_POLL_NETWORK_SIGNAL = 11;
    /**
     * Request codes: the two file-chooser codes are answered in onActivityResult, while the
     * screen-capture and overlay-permission codes are answered in handleActivityResult, which
     * ConfActivity calls.
     */
    private static final int FILE_CHOOSER_LEGACY = 101;
    private static final int FILE_CHOOSER_AFTER_KITKAT = 102;
    private static final int REQUEST_SCREEN_CAPTURE = 1000;
    private static final int REQUEST_SYS_ALERT_CODE = 1001;
    private static final String TAG = "MeetingFragment";

    /**
     * Static, so one handler serves the class; setupView replaces it with one bound to the newest
     * fragment, onDestroyView clears and nulls it, and getHandler creates a new one on demand.
     */
    private static MeetingHandler sHandler;
    private Button lastPageDot;
    private VideoViewPageAdapter pagerAdapter;
    private MeetingPresenter meetingController;
    private MeetingWebView whiteboardWebView;
    private SimpleOptionView2 titleView;
    /**
     * Pending answers for the web view's file chooser, set by the chrome client; onActivityResult
     * answers each one once and then nulls it, so a late result has nothing to answer.
     */
    public ValueCallback<Uri[]> filePathCallbacks;
    public ValueCallback<Uri> filePathCallback;
    private View darkOverlay;
    private ScreenRecordController screenRecorder;
    private MoreMenuPopup morePopup;
    private SharePopup sharePopup;
    private NetworkInfoPopup networkPopup;
    /**
     * Holds the last isPresent passed to updatePresenterView, which is true for the user's own
     * presentation as well; while true, a granted capture only shows a toast instead of starting.
     */
    private boolean isOtherPresenting;
    /**
     * Set when a capture request event has gone out and no start has followed; onCaptureFailed
     * shows its toast only while this is set, and the start, stop and failure paths all clear it.
     */
    private boolean pendingCapture;
    /**
     * True from startDelayedCaptureScreen until stopCaptureScreen, covering the 1 second gap
     * before recording starts, so stop checks treat a capture that is starting like one that is
     * recording.
     */
    private boolean captureStarting;
    private FloatWindowController permissionHelper;
    private LinearLayout shareDocLayout;
    private LinearLayout stopShareLayout;
    private TextView shareDocText;
    private View rootView;
    private TextView shareText;
    private ImageButton muteButton;
    private ImageButton shareCameraButton;
    private ImageButton videoShareButton;
    /**
     * True when MeetingData reports a screen that is not large; it decides how the control bar
     * behaves over a whiteboard, the web view's bottom margin, rotation in openWhiteBoard and the
     * whiteboard URL.
     */
    private boolean isLowerLayout;
    private ImageButton moreButton;
    private ConfirmDialog closeShareDialog;
    private LinearLayout shareCameraLayout;
    private LinearLayout videoShareLayout;
    private LinearLayout moreLayout;
    private RemoteVideoView remoteVideoView;
    private RelativeLayout controlLayout;
    /**
     * True while the user shares a document; the share popup's document row toggles it, and it is
     * cleared by cancelShareDocument, updateShareDocumentState(false) and updateWhiteBoardState
     * when another user owns the whiteboard.
     */
    public boolean isShareDocument;
    private View toastLayout;
    private TextView toastText;
    private TextView unreadTag;
    private TextView documentItemText;
    private ImageView qaTag;
    private TextView meetingTimeText;
    private FrameImageView recordImage;
    private VideoViewPage viewPager;
    private AnimationDrawable recordAnimation;
    private LinearLayout potLayout;
    private View waitHostView;
    private View startConfLayout;
    private View noVideoView;
    private Button startMeetingButton;
    /**
     * Changed only by setLandscape; the banner, start-conference layout and control bar are shown
     * in portrait and hidden in landscape according to it.
     */
    private boolean isPortraitMode = true;
    /**
     * Ensures the mute-by-self toast appears at most once; it is set only once the user is no
     * longer waiting for the host.
     */
    private boolean hasMuteNotified = false;
    /**
     * Written by getMicIcon, true only when the user has a mic and is muted by nobody;
     * getNetworkQuality counts upload audio loss only while it is true.
     */
    private boolean isMicActive = false;
    private boolean hasUnreadQA = false;
    private MeetingData meetingState = MeetingData.getInstance();
    private boolean isResumed = false;
    /**
     * Whether the web page wants the control bar shown, taken from its operateChange message;
     * setWhiteBoardGone(true) resets it to true so normal video pages show the bar.
     */
    private boolean isControlShown = true;
    private volatile boolean canClickCamera = true;
    /**
     * Keeps loadWhiteBoard and loadShareDocument from loading the URL twice; every close, clear or
     * reset of the web view sets it back to false so the next open reloads.
     */
    public boolean isWhiteboardDisplayed = false;
    /**
     * URL type passed to loadShareDocument: "uploadDoc" when the user opens a document from the
     * share popup, "doc" when joining an existing share in initShareMode.
     */
    public String shareUrlType = "doc";
    /**
     * Share mode: 1 loads the whiteboard and uses the whiteboard prompt text, any other value (2
     * here) loads a document and uses the document prompt text.
     */
    public int shareMode = 1;
    /**
     * Encoder that streams the whiteboard web view; getShareEncoder recreates it if null, and it
     * is started only for the whiteboard's owner.
     */
    private ShareDocumentHelper shareEncoder = new ShareDocumentHelper();

    /**
     * One listener for the control bar, title bar and overlays; the view ID picks the action.
     */
    private View.OnClickListener controlClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_stop_other_share:
                    showClosePresentDialog();
                    break;
                case R.id.meeting_frag_more:
                    showMorePopup();
                    break;
                case R.id.meeting_frag_mute:
                    toggleMute();
                    break;
                case R.id.meeting_frag_novideo:
                // Taps on the no-video placeholder and the waiting-for-host view show the bars the
                // same way a tap on video does.
                case R.id.meeting_wait_host:
                    onSingleTap();
                    break;
                case R.id.meeting_frag_share_camera:
                    onShareCameraClick();
                    break;
                case R.id.meeting_frag_video_share:
                    onVideoShareClick();
                    break;
                case R.id.option_image_arrow:
                case R.id.option_meeting_title_parent:
                    onMenuTitleClick();
                    break;
                case R.id.option_image_network:
                    onNetworkClick();
                    break;
                // Opens the activity's voice-channel popup anchored on the activity's spacer
                // layout.
                case R.id.option_image_voice:
                    ((ConfActivity) getActivity()).showVoiceChannelPopup(getActivity(), ((ConfActivity) getActivity()).getSpaceLayout());
                    break;
                case R.id.start_meeting:
                    // Starts the conference with the presenter's conference number; the button is
                    // visible only when MeetingData confirms the user as host.
                    PhoneUtils.startConference(meetingController.getConfNumber());
                    break;
                default:
                    break;
            }
        }
    };

    private VideoViewPage.ScrollChangeListener scrollListener = new VideoViewPage.ScrollChangeListener() {
        @Override
        public void onTouchUp() {
            onScrollChange();
        }
    };

    /**
     * Only logs; onRemoteVideoChange logs again after a 1 second delay.
     */
    private RemoteVideoView.RemoteVideoChangeListener remoteVideoChangeListener = () -> onRemoteVideoChange();

    /**
     * 桌面共享监听
     */
    private SharePopup.ShareListener shareDocListener = new SharePopup.ShareListener() {

        @Override
        public void onDocumentShareClick(TextView shareTextView) {
            // Kept so later state changes (cancel, another user's whiteboard) can relabel the
            // popup's document row.
            documentItemText = shareTextView;
            // Toggle: the first tap starts a document share, the next tap stops it.
            isShareDocument = !isShareDocument;
            AppLog.infoWithTag(TAG, "onShareDocumentClick  =====  ");
            if (isShareDocument) {
                // Document mode with the "uploadDoc" type makes loadShareDocument sign with the
                // user's own ID rather than the whiteboard owner's.
                shareMode = 2;
                shareUrlType = "uploadDoc";
                updateShareDocumentState(true);
            } else {
                documentItemText.setText(getResources().getString(R.string.item_shared_document));
                // Closing turns off the whiteboard state on the server when it is open, then hides
                // the web view and rebuilds the remote video page.
                if (meetingState.isWhiteBoardOpen()) {
                    PhoneUtils.setWhiteBoardState(meetingState.getSelfId(), PhoneCallData.getInstance(getActivity()).getConfNumber(), !meetingState.isWhiteBoardOpen());
                }
                updateWhiteBoardState(false);
                updateRemoteView(1);
                if (meetingState.isVideoOn()) {
                    setCurrentPage(1);
                }
            }
        }

        @Override
        public void onScreenShareClick() {
            int sdkInt = Build.VERSION.SDK_INT;
            String presenter = meetingState.getPresenter();
            String speaker = meetingState.getSelfId();
            // Refused when someone else is presenting the desktop or a document is being shared.
            if ((meetingState.isPresenting() && !speaker.equals(presenter)) || isShareDocument) {
                ToastUtil.showToast(R.string.other_is_demo, getActivity());
                return;
            }
            // Also refused while any whiteboard is open, including the user's own.
            if (meetingState.isWhiteBoardOpen() || isShareDocument) {
                ToastUtil.showToast(R.string.other_is_demo, getActivity());
                return;
            }
            dismissSharePopup();
            // The recorder is created near the end of setupView; before that a tap closes the
            // popup and does nothing else.
            if (screenRecorder == null) {
                return;
            }
            // A second tap while recording or starting sends event 141, the same event
            // onScreenCloseTouched sends when the floating window's stop is touched.
            if (screenRecorder.isRecording() || captureStarting) {
                PhoneEventDispatcher.dispatch(141, 0);
            } else {
                // On Android 10 and later the share service is started before any capture step.
                if (sdkInt >= Build.VERSION_CODES.Q) {
                    ShareScreenService.startShareScreen(getActivity());
                }
                // Without a media projection nothing further happens here; when one exists and
                // nobody presents, event 140 goes out and pendingCapture waits for its outcome.
                if (screenRecorder.hasProjection()) {
                    if (!isOtherPresenting) {
                        pendingCapture = true;
                        PhoneEventDispatcher.dispatch(140, 0);
                    } else {
                        ToastUtil.showToast(R.string.other_is_demo, getActivity());
                    }
                }
            }
        }
    };

    /**
     * The index is one of the values buildMenuOptions put in the list.
     */
    private MoreMenuPopup.MoreMenuListener popupListener = new MoreMenuPopup.MoreMenuListener() {
        @Override
        public void onMoreItemSelected(Integer index) {
            switch (index) {
                case 1: {
                    User user = meetingState.getSelf();
                    // Toggles the user's hand: raised becomes lowered and the reverse.
                    if (user != null) {
                        PhoneUtils.raiseHand(user.getEntity(), meetingController.getConfNumber(), !user.isHand());
                    }
                    break;
                }
                case 2:
                    ((ConfActivity) getActivity()).switchPage(1);
                    break;
                case 3: {
                    ChatPresenter.ChatTarget target = new ChatPresenter.ChatTarget();
                    boolean isWebinarViewer = meetingState.isWebinarViewer();
                    // Webinar viewers chat only with panelists; others open the everyone chat.
                    target.number = target.name = isWebinarViewer ? "panelist" : "all";
                    target.type = isWebinarViewer ? ChatType.TYPE_PANELIST : ChatType.TYPE_ALL;
                    ((ConfActivity) getActivity()).showChatDetail(target);
                    break;
                }
                case 4:
                    ((ConfActivity) getActivity()).switchPage(3);
                    break;
                case 5:
                    // Recording can be toggled only when MeetingData allows it; otherwise a toast
                    // explains why.
                    if (!meetingState.isRecordAllowed()) {
                        ToastUtil.showToast(R.string.not_suport_record, getActivity());
                        return;
                    }
                    PhoneUtils.setRecording(meetingState.getSelfId(), meetingController.getConfNumber(), !meetingState.isMeetingRecording());
                    break;
                case 6:
                    ((ConfActivity) getActivity()).showVoiceChannelPopup(getActivity(), ((ConfActivity) getActivity()).getSpaceLayout());
                    break;
                case 7:
                    // Portrait is requested before the conference popup is shown.
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ((ConfActivity) getActivity()).showConfPopup();
                    break;
                case 8:
                    ((ConfActivity) getActivity()).getHostCodeDialog().showWithCachedValue(false);
                    break;
                case 9:
                    ((ConfActivity) getActivity()).switchPage(4);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    /**
     * True only after initWhiteboardWebView has created the web view and setWhiteBoardGone(false)
     * has made it visible.
     */
    public boolean isWebViewVisible() {
        return whiteboardWebView != null && whiteboardWebView.getVisibility() == View.VISIBLE;
    }

    /**
     * Moves the highlight from the previous dot to the dot for page, then hides the dot row when
     * the user owns the whiteboard or document, or when swiping cannot apply. Example: video off
     * during a presentation gives isScroll false, so the row is hidden.
     */
    @Override
    public void setPotView(int page) {
        if (lastPageDot != null) {
            lastPageDot.setBackgroundResource(R.drawable.page_dot_base);
        }
        // page must be below the number of dots ShareUtil.addPageDots added, or getChildAt returns
        // null.
        Button currentPage = (Button) potLayout.getChildAt(page);
        currentPage.setBackgroundResource(R.drawable.page_dot_select);
        lastPageDot = currentPage;
        // Swiping only makes sense while a second page exists, meaning a presentation, whiteboard
        // or document share, and only with video on.
        boolean isScroll = meetingState.isPresenting() || meetingState.isWhiteBoardOpen() || isShareDocument;
        if (!meetingState.isVideoOn()) {
            isScroll = false;
        }
        String presenter = meetingState.getWhiteBoardUser();
        String voipId = meetingState.getSelfId();
        boolean isMeShareWb = false;
        // Document shares count here only when the whiteboard user ID equals the user's own.
        if (voipId.equals(presenter) && (meetingState.isWhiteBoardOpen() || isShareDocument)) {
            isMeShareWb = true;
        }

        AppLog.infoFormat(TAG, "setPotView [voipNum： %s, whiteboard user: %s, is me: %b, isPresentON: %b, canScroll:%b]", voipId, presenter, isMeShareWb, meetingState.isPresenting(), isScroll);
        potLayout.setVisibility(isMeShareWb || !isScroll ? View.GONE : View.VISIBLE);

    }

    /**
     * With a whiteboard or document share, page 0 is rebuilt around the web view and locked;
     * otherwise the placeholder shows when remote video is missing or off.
     */
    @Override
    public void updateNoVideoView() {
        // Remote video counts only when MeetingData has it and the presenter reports it on.
        boolean visible = meetingState.hasRemoteVideo() && meetingController.isRemoteVideoOn();
        AppLog.debug(TAG, "hasVideo: " + visible);
        boolean isWbVisible = meetingState.isWhiteBoardOpen() || isShareDocument;
        if (isWbVisible) {
            computeWhiteBoardMarginBottom(isPortraitMode);
            noVideoView.setVisibility(View.GONE);
            pagerAdapter.removeAllVideoViews(true);
            pagerAdapter.addVideoView(true, whiteboardWebView);
            viewPager.setScroll(false);
            setPotView(0);
            setCurrentPage(0);
            AppLog.infoWithTag(TAG, "setNoVideoView show webView ");
            return;
        }
        noVideoView.setVisibility(visible ? View.GONE : View.VISIBLE);
        // Dots appear only for a presentation on a server past the legacy API with video on and
        // remote video visible.
        boolean canShow = meetingState.isPresenting() && !meetingState.isLegacyApi() && meetingState.isVideoOn();
        potLayout.setVisibility(canShow && visible ? View.VISIBLE : View.GONE);
        if (!visible && viewPager != null) {
            viewPager.setScroll(false);
        }
        // Nothing to show and no web view visible, so rotation is dropped back to portrait.
        if (!visible && !isWebViewVisible()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * One instance is registered per script interface name, and the sequence given at construction
     * tells onPostMessage which handler to call, from 10 for canvasChange to 14 for fileUploaded.
     */
    private class WebMessageBridge extends BaseJsBridge {
        WebMessageBridge(int sequence) {
            super(sequence);
        }

        /**
         * Called from page script; handleOperateChange and handleFileClose pass their UI work to
         * the handler created on the main thread in setupView.
         */
        @Override
        public void onPostMessage(int sequence, String json) {
            AppLog.infoFormat(TAG, "post message action: %d, message: %s", sequence, json);
            switch (sequence) {
                case 10:
                    handleCanvasChange(json);
                    break;
                case 11:
                    handleSwitchWebTab(json);
                    break;
                case 12:
                    handleOperateChange(json);
                    break;
                case 13:
                    handleFileClose(json);
                    break;
                case 14:
                    handleFileUpload(json);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Closes the whiteboard on exit only when it is open and owned by the user.
     */
    public void closeWhiteBoardOnExit() {
        boolean isOpen = meetingState.isWhiteBoardOpen();
        boolean isSelf = meetingState.getSelfId().equals(meetingState.getWhiteBoardUser());
        Logger.debug(TAG, "closeWhiteBoard ：" + isOpen + "//" + isSelf);
        if (isOpen && isSelf) {
            closeWhiteBoard();
            getShareEncoder().stopShare();
        }
    }

    /**
     * Syncs the web view, banner and share button with whether a whiteboard share is on. Off:
     * hides and clears the web view, closes the board in the page when the user owns it or shares
     * a document, and stops the encoder. On: shows the banner, opens the web view after 200 ms and
     * starts the encoder only for the owner.
     */
    public void updateWhiteBoardState(boolean isShare) {
        Logger.debug(TAG, "updateWhiteBoardState isShare: " + isShare);
        boolean isSelf = meetingState.getSelfId().equals(meetingState.getWhiteBoardUser());
        // Reset first so that whether opening or closing, the next openWhiteBoard loads the page
        // again.
        isWhiteboardDisplayed = false;
        if (!isShare && whiteboardWebView != null) {
            setWhiteBoardGone(true);
            if (isSelf || isShareDocument) {
                Logger.debug(TAG, "closeWb");
                whiteboardWebView.loadUrlWithoutUniversalAccess("javascript:whiteboard.closeWb()");
            }
            whiteboardWebView.clearContent();
            AppLog.debug(TAG, "close share encoder");
            getShareEncoder().stopShare();
        }
        if (isShare) {
            // The banner appears only in portrait; landscape relies on taps to show it.
            changeSharing(true, isPortraitMode ? View.VISIBLE : View.GONE, getSharePromptText(isSelf));
            showPresentViewDelayed();
            if (meetingState.isWhiteBoardOpen() && meetingState.getSelfId().equals(meetingState.getWhiteBoardUser())) {
                AppLog.debug(TAG, "open share encoder");
                getShareEncoder().startShare(getActivity(), whiteboardWebView, false);
            }
            updateControlLayoutVisible();
        } else {
            // A desktop presentation still running keeps its banner.
            if (!meetingState.isPresenting()) {
                changeSharing(false, View.GONE, "");
            }
            scheduleHideControl();
        }

        // Another user owns the whiteboard, so any local document share state no longer applies
        // and the row reverts.
        if (!meetingState.getSelfId().equals(meetingState.getWhiteBoardUser()) && documentItemText != null) {
            isShareDocument = false;
            documentItemText.setText(getResources().getString(R.string.item_shared_document));
        }
        if (!meetingState.getSelfId().equals(meetingState.getWhiteBoardUser())) {
            videoShareButton.setImageResource(R.drawable.share_off_selector);
        }
        updateShareButton();
    }

    /**
     * Builds the banner text from the share mode and owner. Example: shareMode 1 and isSelf true
     * formats the "me" string into the whiteboard prompt; shareMode 2 with another owner formats
     * that owner's display name into the document prompt.
     */
    private CharSequence getSharePromptText(boolean isSelf) {
        String presenterName = isSelf ? getString(R.string.chat_me) : meetingState.getWhiteBoardDisplay();
        String sharePromptText = String.format(getString(shareMode == 1 ? R.string.sharing_white_board : R.string.sharing_document), presenterName);
        AppLog.infoFormat(TAG, "sharePromptText: %s", sharePromptText);
        return sharePromptText;
    }

    /**
     * Called by ConfActivity for the overlay and capture request codes. A granted overlay shows
     * the floating thumbnail window; a granted capture follows the same path as a share tap; a
     * refused capture stops the share service on Android 10 and later.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_SYS_ALERT_CODE == requestCode) {
            Logger.debug(TAG, "REQUEST_SYS_ALERT_CODE");
            // Returns without a window when overlay permission is still missing.
            if (!OverlayHelper.canDrawOverlay(getActivity())) return;
            permissionHelper.setStopListener(() -> onAlertCloseTouched());
            permissionHelper.showThumbWindow();
        } else if (REQUEST_SCREEN_CAPTURE == requestCode && screenRecorder != null) {
            if (screenRecorder.onCaptureResult(requestCode, resultCode, data)) {
                if (!isOtherPresenting) {
                    pendingCapture = true;
                    PhoneEventDispatcher.dispatch(140, 0);
                } else {
                    ToastUtil.showToast(R.string.other_is_demo, getActivity());
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ShareScreenService.stopShareScreen(getActivity());
            }
        }
    }

    /**
     * Shows the toast only if a capture request was pending, and clears it so a repeated failure
     * stays silent.
     */
    public void onCaptureFailed(int result) {
        Logger.debug(TAG, "code:" + result);
        if (screenRecorder != null && pendingCapture) {
            pendingCapture = false;
            ToastUtil.showToast(R.string.other_is_demo, getActivity());
        }
    }

    public void updateMoreMenu() {
        updateMorePopList();
    }

    public void onStateChanged(int state) {
        Logger.debug(TAG, "state:" + state);
    }

    /**
     * The meeting time turns red; code 20039 selects its own message and any other code the 20041
     * message.
     */
    public void showMeetingEndCode(int code) {
        AppLog.infoFormat(TAG, "the meeting will end code: %d", code);
        meetingTimeText.setTextColor(Color.RED);
        String message = getString(code == 20039 ? R.string.code_20039 : R.string.code_20041);
        ((ConfActivity) getActivity()).showToast("", message);
    }

    /**
     * The toast appears once per sessionReady flag, which is reset after showing so a second
     * resume does not repeat it.
     */
    public void toastClosePresenterByHost() {
        if (getActivity() == null) return;
        boolean sessionReady = ((ConfActivity) getActivity()).sessionReady;
        AppLog.infoFormat(TAG, "toastClosePresenterByHost: %s", sessionReady);
        if (sessionReady) {
            ((ConfActivity) getActivity()).showToast("", getResources().getString(R.string.close_present_by_host));
            ((ConfActivity) getActivity()).sessionReady = false;
        }
    }

    /**
     * Stores the flag so updateMorePopList can show the Q&A tag again after Q&A is reopened.
     */
    public void updateUnreadQA(boolean hasNewQuestion) {
        hasUnreadQA = hasNewQuestion;
        if (qaTag != null) {
            qaTag.setVisibility(hasNewQuestion ? View.VISIBLE : View.INVISIBLE);
        }
        if (morePopup != null) {
            morePopup.setQaEnabled(hasNewQuestion);
        }
        updateMorePopList();
    }

    /**
     * Wires the title bar's theme, exit, network and voice controls; the exit listener comes from
     * the activity.
     */
    private void updateActionBar() {
        titleView.setMeetingTheme(meetingState.getTheme());
        titleView.setMeetingThemeListener(controlClickListener);
        titleView.setExitListener(((ConfActivity) getActivity()).dialogClickListener);
        titleView.setNetworkListener(controlClickListener);
        titleView.setArrowImage(R.drawable.nav_drop_down);
        titleView.setVoiceImage(R.drawable.ic_more_menu_voice_channel_icon);
        titleView.setVoiceListener(controlClickListener);
        AppLog.infoWithTag(TAG, "update ActionBar success");
    }

    public void dismissMorePopup() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

    /**
     * In landscape, toggles what the title area shows and restarts the 5 second landscape hide; in
     * portrait, shows the title with a 5 second hide.
     */
    @Override
    public void onSingleTap() {
        getHandler().removeMessages(MSG_LANDSCAPE_MODE);
        if (!isPortraitMode) {
            // visible is the state a toggle would reach: a hidden title gives VISIBLE, a shown one
            // gives GONE. The title itself is always shown; visible only decides the
            // start-conference layout.
            int visible = titleView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
            titleView.setVisibility(View.VISIBLE);
            // Example: for a webinar viewer with the title hidden before the tap, visible is
            // VISIBLE and the start layout shows; any other user never sees it here.
            boolean isHideStartMeeting = !meetingState.isWebinarViewer() || visible == View.GONE;
            Logger.debug("dbg", " mShowPresentView.setVisibility222" + (!isNotPresenting()));
            shareDocLayout.setVisibility(isNotPresenting() ? View.GONE : View.VISIBLE);
            startConfLayout.setVisibility(isHideStartMeeting ? View.GONE : View.VISIBLE);
            getHandler().sendEmptyMessageDelayed(MSG_LANDSCAPE_MODE, 5 * 1000);
        } else {
            showControlLayout(true);
        }
        updateControlLayoutVisible();
    }

    /**
     * Cancels auto-hide so the bar stays while the popup is open, and forces a fresh quality
     * measure that also fills the popup.
     */
    private void onNetworkClick() {
        removeControlMessages();
        setNetworkSignal(getNetworkQuality(true));
        networkPopup.show();
    }

    /**
     * Cancels both pending bar-hide timers; callers re-arm them when needed.
     */
    private void removeControlMessages() {
        getHandler().removeMessages(MSG_LANDSCAPE_MODE);
        getHandler().removeMessages(MSG_HIDDEN_CONTROL_BAR);
    }

    private void onMenuTitleClick() {
        // Ignores a second tap that follows too closely.
        if (AppUtils.isDoubleClick()) // 防止重复点击
            return;

        Logger.debug(TAG, "mMeneuTitleListener!");
        removeControlMessages();
        MeetingPopups.showMeetingInfo(isPortraitMode, getActivity(), darkOverlay, titleView);
    }

    /**
     * Stops the user's own share at once; otherwise, when another user presents or has the
     * whiteboard open, asks before stopping it, naming the desktop presenter first and the
     * whiteboard owner second.
     */
    private void showClosePresentDialog() {
        String whiteName = meetingState.getWhiteBoardDisplay();
        String displayName = meetingState.getPresenterDisplay();
        boolean isPresent = meetingState.isPresenting();
        boolean isBoardOpen = meetingState.isWhiteBoardOpen();
        AppLog.infoFormat(TAG, "showClosePresentDialog:[presentOn: %s, boardOpen: %b," + "presentName: %s, boardUser: %s]", isPresent, isBoardOpen, displayName, whiteName);
        // Created lazily and reused for every later prompt.
        if (closeShareDialog == null)
            closeShareDialog = new ConfirmDialog(getActivity(), view -> onCloseShareClick(view), null, true);

        if (isSharing()) {
            stopPresenting();
        } else if (isPresent || isBoardOpen) {
            displayName = isPresent ? displayName : whiteName;
            String message = String.format(getResources().getString(R.string.stop_others_sharing_immediately), displayName);
            closeShareDialog.setTitleText(message);
            closeShareDialog.setOkText(R.string.stop_others_sharing_btn);
            closeShareDialog.show();
        }
    }

    /**
     * Closes the current presentation on the server, then closes the dialog.
     */
    private void onCloseShareClick(View v) {
        AppLog.infoWithTag(TAG, "onClick close present ");
        String conferenceNumber = PhoneCallData.getInstance(getActivity()).getConfNumber();
        PhoneUtils.closePresent(conferenceNumber);
        closeShareDialog.dismiss();
    }

    /**
     * Runs from onViewCreated, which comes before onActivityCreated, so every view is found before
     * setupView reads them.
     */
    private void initViews() {
        shareCameraLayout = (LinearLayout) rootView.findViewById(R.id.meeting_frag_share_camera_layout);
        videoShareLayout = (LinearLayout) rootView.findViewById(R.id.meeting_frag_video_share_layout);
        moreLayout = (LinearLayout) rootView.findViewById(R.id.meeting_frag_more_layout);
        videoShareButton = (ImageButton) rootView.findViewById(R.id.meeting_frag_video_share);
        moreButton = (ImageButton) rootView.findViewById(R.id.meeting_frag_more);
        shareCameraButton = (ImageButton) rootView.findViewById(R.id.meeting_frag_share_camera);
        muteButton = (ImageButton) rootView.findViewById(R.id.meeting_frag_mute);

        shareDocLayout = (LinearLayout) rootView.findViewById(R.id.meeting_frag_share_doc_layout);
        stopShareLayout = (LinearLayout) rootView.findViewById(R.id.btn_stop_other_share);
        shareDocText = (TextView) rootView.findViewById(R.id.meeting_frag_share_doc);

        titleView = (SimpleOptionView2) rootView.findViewById(R.id.meeting_title);
        controlLayout = (RelativeLayout) rootView.findViewById(R.id.meeting_frag_layout_control);
        darkOverlay = rootView.findViewById(R.id.pop_viewdark);
        waitHostView = rootView.findViewById(R.id.meeting_wait_host);
        unreadTag = (TextView) rootView.findViewById(R.id.meeting_frag_unread_tag);
        qaTag = (ImageView) rootView.findViewById(R.id.meeting_frag_qa_tag);

        noVideoView = rootView.findViewById(R.id.meeting_frag_novideo);
        toastLayout = rootView.findViewById(R.id.meeting_frag_toast_layout);
        startConfLayout = rootView.findViewById(R.id.meeting_frag_layout_start_conf);
        startMeetingButton = (Button) rootView.findViewById(R.id.start_meeting);
        toastText = (TextView) rootView.findViewById(R.id.meeting_frag_toast);

        meetingTimeText = (TextView) rootView.findViewById(R.id.meeting_frag_meeting_time);

        recordImage = (FrameImageView) rootView.findViewById(R.id.meeting_frag_meeting_record);
        shareText = (TextView) rootView.findViewById(R.id.meeting_tv_share);
        viewPager = (VideoViewPage) rootView.findViewById(R.id.viewpager);
        potLayout = (LinearLayout) rootView.findViewById(R.id.meeting_frag_meeting_layout_pot);
        // The pager must exist before its adapter and dots are set up, and the web view before the
        // listeners that use it.
        initViewPager();
        initWhiteboardWebView();
        bindClickListeners();
        AppLog.infoWithTag(TAG, "init View success");
    }

    /**
     * The adapter holds two sets of page views; the dot row gets one dot per page so setPotView
     * can index them.
     */
    private void initViewPager() {
        pagerAdapter = new VideoViewPageAdapter(getActivity());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnScrollChangeListener(scrollListener);
        viewPager.setOnPageChangeListener(this);
        ShareUtil.addPageDots(potLayout, getActivity());
    }

    /**
     * Fired by MSG_LANDSCAPE_MODE; does nothing in portrait, where the title stays.
     */
    private void hideLandscapeActionBar() {
        AppLog.infoFormat(TAG, "hideLandscapeActionBar: %b", isPortraitMode);
        if (!isPortraitMode) {
            shareDocLayout.setVisibility(View.GONE);
            startConfLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Fired by MSG_HIDDEN_CONTROL_BAR; when the title is visible it calls
     * showControlLayout(false), which cancels further MSG_HIDDEN_CONTROL_BAR messages and leaves
     * the title visible without a new timer.
     */
    private void hidePortraitActionBar() {
        AppLog.infoFormat(TAG, "hidePortraitActionBar: %b", titleView.getVisibility() == View.VISIBLE);
        if (titleView.getVisibility() == View.VISIBLE) {
            showControlLayout(false);
        }
    }

    /**
     * A click shows the title and re-arms the 5 second hide; a non-click shows it with no timer.
     */
    private void showControlLayout(boolean isClick) {
        getHandler().removeMessages(MSG_HIDDEN_CONTROL_BAR);
        AppLog.warn(TAG, "onVideoClick mControlLayout visible isClick: " + isClick);
        if (isClick) {
            titleView.setVisibility(View.VISIBLE);
            getHandler().sendEmptyMessageDelayed(MSG_HIDDEN_CONTROL_BAR, 5 * 1000);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After a touch ends, swiping is locked only on page 0 while a whiteboard or document is shown
     * there. Example: page 1 during a share gives true; page 0 with no share gives true; page 0
     * with the whiteboard open gives false.
     */
    private void onScrollChange() {
        AppLog.infoWithTag(TAG, "onScrollChange ");
        if (viewPager == null) return;
        if (viewPager.getCurrentItem() == 0 && (!meetingState.isWhiteBoardOpen() && !isShareDocument)) {
            viewPager.setScroll(true);
        } else if (viewPager.getCurrentItem() != 0) {
            viewPager.setScroll(true);
        } else {
            viewPager.setScroll(false);
        }
    }

    /**
     * Lazy creation covers calls after onDestroyView nulled the handler.
     */
    private Handler getHandler() {
        if (sHandler == null) {
            sHandler = new MeetingHandler(this);
        }
        return sHandler;
    }

    /**
     * Static with a weak reference, so pending delayed messages do not keep a destroyed fragment
     * alive; messages arriving after the fragment is collected are dropped.
     */
    private static class MeetingHandler extends Handler {
        private WeakReference<MeetingFragment> fragmentRef;

        public MeetingHandler(MeetingFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().handleMessage(msg);
            }
        }
    }

    /**
     * Builds the hidden web view that later shows the whiteboard or document. Each script
     * interface name is bound to a bridge with its own sequence, the chrome client stores file
     * chooser callbacks, and a single tap shows the bars.
     */
    @SuppressLint("AddJavascriptInterface")
    private void initWhiteboardWebView() {
        whiteboardWebView = new MeetingWebView(getActivity());
        whiteboardWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        whiteboardWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        whiteboardWebView.setVisibility(View.GONE);
        whiteboardWebView.applyWebSettings();
        // Sequences 10 to 14 must match the cases in WebMessageBridge.onPostMessage.
        whiteboardWebView.addJavascriptInterface(new WebMessageBridge(14), "fileUploaded");
        whiteboardWebView.addJavascriptInterface(new WebMessageBridge(13), "closeUpload");
        whiteboardWebView.addJavascriptInterface(new WebMessageBridge(12), "operateChange");
        whiteboardWebView.addJavascriptInterface(new WebMessageBridge(11), "switchWbTab");
        whiteboardWebView.addJavascriptInterface(new WebMessageBridge(10), "canvasChange");
        whiteboardWebView.setWebViewClient(new ConferenceWebViewClient(getActivity(), null, this));
        whiteboardWebView.setWebChromeClient(new WhiteFileWebChromeClient(this, new WhiteFileWebChromeClient.FileChooserHandler() {
            @Override
            public void setUploadCallback(ValueCallback<Uri[]> callback) {
                filePathCallbacks = callback;
                // Raised while the file chooser is open; onActivityResult clears it once a file,
                // or none, comes back.
                XMeetingApplication.foregroundFlag = true;
            }

            @Override
            public void setLegacyUploadCallback(ValueCallback<Uri> callback) {
                filePathCallback = callback;
            }
        }));

        // A tap on the whiteboard cancels the whiteboard-bar hide, restarts the control hide, and
        // shows the control bar: on small screens only in portrait, on large screens only when the
        // page allows it.
        whiteboardWebView.setTouchEvent(new MeetingWebView.ClickListener() {
            @Override
            public void onSingleClick() {
                AppLog.debug(TAG, "the whiteboard click and show controlLayout");
                getHandler().removeMessages(MSG_HIDDEN_WHITE_BOARD_BAR);
                scheduleHideControl();
                if (isLowerLayout) {
                    controlLayout.setVisibility(isPortraitMode ? View.VISIBLE : View.GONE);
                } else {
                    controlLayout.setVisibility(isControlShown ? View.VISIBLE : View.GONE);
                }
                titleView.setVisibility(View.VISIBLE);
                if (meetingState.isWhiteBoardOpen() || isShareDocument) {
                    shareDocLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDoubleClick() {

            }
        });
        AppLog.infoWithTag(TAG, "init whiteboard webView success");
    }

    public void dismissSharePopup() {
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
    }

    /**
     * Landscape uses a shorter title and smaller spacing and lets the pager start at the top;
     * portrait pushes the pager below the 44 dimension title height.
     */
    private void updateLayoutMargins(boolean landscape) {
        titleView.getLayoutParams().height = (int) getResources().getDimension(
                landscape ? R.dimen.margin_40 : R.dimen.margin_44);
        int controlItemMargin = (int) getResources().getDimension(landscape ? R.dimen.margin_20 : R.dimen.meeting_control_item_margin);
        ((LinearLayout.LayoutParams) shareCameraLayout.getLayoutParams()).leftMargin = controlItemMargin;
        ((LinearLayout.LayoutParams) videoShareLayout.getLayoutParams()).leftMargin = controlItemMargin;
        ((LinearLayout.LayoutParams) moreLayout.getLayoutParams()).leftMargin = controlItemMargin;
        ((RelativeLayout.LayoutParams) viewPager.getLayoutParams()).topMargin = landscape ? 0 : (int) getResources().getDimension(R.dimen.margin_44);
    }

    /**
     * Title bar controls get their listeners separately in updateActionBar.
     */
    private void bindClickListeners() {
        videoShareButton.setOnClickListener(controlClickListener);
        moreButton.setOnClickListener(controlClickListener);
        shareCameraButton.setOnClickListener(controlClickListener);
        muteButton.setOnClickListener(controlClickListener);
        noVideoView.setOnClickListener(controlClickListener);
        waitHostView.setOnClickListener(controlClickListener);
        stopShareLayout.setOnClickListener(controlClickListener);
        startMeetingButton.setOnClickListener(controlClickListener);
    }

    /**
     * show more popup
     */
    public void showMorePopup() {
        // Auto-hide is restarted so the bar does not vanish under the popup; menu items are
        // rebuilt each time it opens.
        removeControlMessages();
        scheduleHideControl();
        morePopup.show(buildMenuOptions(), moreButton);
    }

    /**
     * share desktop, camera, whiteboard
     */
    public void onVideoShareClick() {
        removeControlMessages();
        scheduleHideControl();

        boolean isSharingNow = meetingState.isPresenting() || meetingState.isWhiteBoardOpen() || isShareDocument;
        boolean isMeSharing = isSharing();

        AppLog.infoFormat(TAG, "showShareOptions isSharing: %b, isMeSharing: %b", isSharingNow, isMeSharing);
        if (isSharingNow) {
            if (meetingState.getRole() == 0) {
                showClosePresentDialog();
                return;
            }
            if (isMeSharing) {
                stopPresenting();
                return;
            }
            sharePopup.show(videoShareButton, this);
        } else {
            sharePopup.show(videoShareButton, this);
        }
    }

    /**
     * True for the user's own open whiteboard, the user's own desktop presentation, or any
     * document share, since only the user can set that flag.
     */
    private boolean isSharing() {
        String self = meetingState.getSelfId();
        String presenter = meetingState.getPresenter();
        String whiteUser = meetingState.getWhiteBoardUser();
        return (meetingState.isWhiteBoardOpen() && self.equals(whiteUser))
                || (meetingState.isPresenting() && self.equals(presenter))
                || isShareDocument;
    }

    /**
     * Picks the mute icon in priority order: no mic, muted by self and host, by self, by host,
     * otherwise unmuted. Only the last case sets isMicActive, which the network check reads.
     */
    private int getMicIcon(User user) {
        AppLog.debugFormat(TAG, "user %s", user.toString());
        isMicActive = false;
        int resId;
        AppLog.infoWithTag(TAG, "hasMic: " + user.hasMic() + ", isMuteBySelf: " + user.isMuteBySelf() + " isMuteByHost: " + user.isMuteByHost());
        if (!user.hasMic()) {
            resId = R.drawable.no_mic_selectot;
        } else if (user.isMuteBySelf() && user.isMuteByHost()) {
            resId = R.drawable.unmute_twice_selector;
        } else if (user.isMuteBySelf()) {
            resId = R.drawable.unmute_icon_selector;
        } else if (user.isMuteByHost()) {
            resId = R.drawable.unmute_host_selector;
        } else {
            resId = R.drawable.mute_icon_selector;
            isMicActive = true;
        }
        return resId;
    }

    /**
     * Restarts auto-hide so the bar stays visible after a mute tap; the presenter does the muting.
     */
    private void toggleMute() {
        removeControlMessages();
        scheduleHideControl();
        meetingController.onMuteClick();
    }

    /**
     * Levels come from getNetworkQuality: 0 gives signal_3, 1 signal_2, 2 signal_1; any other
     * value keeps the signal_3 default.
     */
    private void setNetworkSignal(int quality) {
        int icon = R.drawable.network_state_signal_3;
        switch (quality) {
            case 0:
                icon = R.drawable.network_state_signal_3;
                break;
            case 1:
                icon = R.drawable.network_state_signal_2;
                break;
            case 2:
                icon = R.drawable.network_state_signal_1;
                break;
        }

        if (titleView != null) {
            titleView.setNetworkImage(icon);
        }
    }

    /**
     * Each call cancels the pending MSG_NOTIFY_DISMISS_CONTROL and posts a new one, so the hide
     * runs 5 seconds after the last call.
     */
    private void scheduleHideControl() {
        getHandler().removeMessages(MSG_NOTIFY_DISMISS_CONTROL);
        getHandler().sendEmptyMessageDelayed(MSG_NOTIFY_DISMISS_CONTROL, 5 * 1000);
        AppLog.warn(TAG, "notify control invisible");
    }

    /**
     * Taps within 1500 ms of the previous one, or while canClickCamera is false, are only logged.
     */
    private void onShareCameraClick() {
        removeControlMessages();
        if (!AppUtils.isWithinInterval(1500) && canClickCamera) {
            operateShareCamera();
        } else {
            Logger.debug(TAG, "mShareCameraListener isFastDoubleClick");
        }
    }

    /**
     * Shows the toast only if the user muted themselves; the flag is set only once the user is no
     * longer waiting, so a call made while waiting leaves the toast for later.
     */
    public void notifyMuteBySelf(User user) {
        if (!hasMuteNotified && !meetingState.isSelfWaiting()) {
            if (user != null && user.isMuteBySelf()) {
                ((ConfActivity) getActivity()).showToast(null, getString(R.string.mute_self_success));
            }
            hasMuteNotified = true;
        }
    }

    /**
     * remoteVideoView is detached first, because a View with a parent cannot be added again.
     * Position 0 clears both page sets and puts the whiteboard or the remote video on page 0. Any
     * other position clears the first set, so a closed document's web view leaves page 0, and puts
     * the remote video (the only view the second set holds) on page 1 when remote video exists.
     */
    @Override
    public void updateRemoteView(int position) {
        AppLog.infoFormat(TAG, "updateRemoteView [position: %d, hasRemoteVideoExceptMe: %b]", position, meetingState.hasRemoteVideo());
        // The view may still sit in the pager from a previous build.
        ViewGroup parent = (ViewGroup) remoteVideoView.getParent();
        if (parent != null) {
            parent.removeView(remoteVideoView);
        }
        boolean isFirst = position == 0;
        pagerAdapter.removeAllVideoViews(!isFirst);
        if (isFirst) {
            pagerAdapter.removeAllVideoViews(true);
            if (meetingState.isWhiteBoardOpen() || isShareDocument) {
                AppLog.infoWithTag(TAG, "show whiteboard");
                pagerAdapter.addVideoView(true, whiteboardWebView);
            } else {
                AppLog.infoWithTag(TAG, "show remoteView");
                pagerAdapter.addVideoView(true, remoteVideoView);
            }
        } else if (meetingState.hasRemoteVideo()) {
            AppLog.infoWithTag(TAG, "has and show remoteView");
            pagerAdapter.addVideoView(false, remoteVideoView);
        }
        // position must have a matching dot in the dot row.
        setPotView(position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.infoWithTag(TAG, "onActivityCreated");
        setupView();
    }

    /**
     * Answers the web view's file chooser. A cancelled or failed result becomes null; the legacy
     * path copies the file to a temporary file first; the newer path sends an empty array on
     * cancel so the chooser finishes. Other request codes are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
        // Cleared for both outcomes, undoing the flag set when the chooser opened.
        XMeetingApplication.foregroundFlag = false;
        Logger.debug(TAG, "onActivityResult:" + result);
        switch (requestCode) {
            case FILE_CHOOSER_LEGACY:
                if (filePathCallback == null) return;
                String path = FileUtils.getPath(getActivity(), result);
                AppLog.infoFormat(TAG, "file path %s", path);
                filePathCallback.onReceiveValue(Uri.fromFile(FileUtils.copyToTempFile(path)));
                // Nulled so the same callback is never answered twice.
                filePathCallback = null;
                break;
            case FILE_CHOOSER_AFTER_KITKAT:
                if (filePathCallbacks == null) return;
                if (result != null) {
                    filePathCallbacks.onReceiveValue(new Uri[]{result});
                } else {
                    filePathCallbacks.onReceiveValue(new Uri[0]);
                }
                filePathCallbacks = null;
                break;
        }
    }

    /**
     * Re-lays out bars for the new orientation and restarts the matching hide timer; whiteboard
     * margins are recomputed and the user's own whiteboard encoder restarted.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        removeControlMessages();
        // remoteVideoView is created in setupView; before that there is nothing to lay out.
        if (remoteVideoView == null) {
            Logger.debug(TAG, "onConfigurationChanged++++");
            return;
        }
        AppLog.debug(TAG, "onConfigurationChanged++++" + newConfig.orientation);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                setLandscape(true);
                getHandler().sendEmptyMessageDelayed(MSG_LANDSCAPE_MODE, 5 * 1000);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                AppLog.debug(TAG, "onConfigurationChanged remove MSG_HIDDEN_WHITE_BOARD_BAR");
                getHandler().removeMessages(MSG_HIDDEN_WHITE_BOARD_BAR);
                setLandscape(false);
                getHandler().sendEmptyMessageDelayed(MSG_HIDDEN_CONTROL_BAR, 5 * 1000);
                break;
        }
        computeWhiteBoardMarginBottom(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        // the whiteboard share encoder has to be restarted after a rotation
        restartShareOnRotate();
    }

    /**
     * Only the whiteboard owner streams the web view, so only then is the encoder stopped and
     * started again for the new size.
     */
    private void restartShareOnRotate() {
        boolean isShare = meetingState.getSelfId().equals(meetingState.getWhiteBoardUser()) && meetingState.isWhiteBoardOpen();
        if (isShare) {
            AppLog.warn(TAG, "the screen orientation is change , and share encoder should be restart !!! ");
            getShareEncoder().stopShare();
            getShareEncoder().startShare(getActivity(), whiteboardWebView, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the view to container.
        rootView = inflater.inflate(R.layout.new_meeting_fragment, container, false);
        return rootView;
    }

    /**
     * Releases the presenter's pending messages, the floating window and the web view, then drops
     * the handler so no delayed message reaches a dead view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(TAG, "onDestroyView");
        meetingController.clearPendingMessages();
        permissionHelper.hideThumbWindow();
        whiteboardWebView.destroyView();

        if (sHandler != null) {
            sHandler.removeCallbacksAndMessages(null);
            sHandler = null;
            AppLog.infoWithTag(TAG, "release handler");
        }
    }

    /**
     * Becoming visible fades the view in over 200 ms and reloads a share that was skipped while
     * hidden; the activity is told either way.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.debug(TAG, "onHiddenChanged==" + hidden);
        if (!hidden) {
            ViewAnimator.fadeIn(rootView, 200);
            reloadWhiteboardIfNeeded();
        }
        if (getActivity() != null) {
            ((ConfActivity) getActivity()).updateToastVisibility(hidden);
        }
    }

    /**
     * Reloads only after the first resume, only when no page is loaded, and only while a
     * whiteboard or document share is on.
     */
    private void reloadWhiteboardIfNeeded() {
        if (isResumed && !isWhiteboardDisplayed && (meetingState.isWhiteBoardOpen() || isShareDocument)) {
            AppLog.infoWithTag(TAG, "should be reload whiteboard");
            openWhiteBoard();
        }
    }

    /**
     * The icon choice also updates isMicActive through getMicIcon.
     */
    public void updateMuteButton(User user) {
        Logger.debug(TAG, "setShareCameraAndHandView======" + user.canHandup() + "//" + user.canShareCamera());
        muteButton.setImageResource(getMicIcon(user));
    }

    @Override
    public void onPause() {
        super.onPause();
        meetingController.onPause();
        AppLog.infoWithTag(TAG, "onPause >>>>>> ");
    }

    @Override
    public void onResume() {
        super.onResume();
        meetingController.onResume();
        // Marks the fragment as resumed for reloadWhiteboardIfNeeded; the flag is never set back
        // to false here.
        isResumed = true;
        toastClosePresenterByHost();

        AppLog.infoWithTag(TAG, "onResume >>>>>> ");
    }

    /**
     * Order matters: the handler and presenter come first because the update methods use them,
     * popups and the remote view before any state is applied, and the recorder after the defaults
     * so the start-up share state is read before capture is possible. Timers and polling start
     * next, and initVideo builds the pages last.
     */
    private void setupView() {
        sHandler = new MeetingHandler(this);
        isLowerLayout = !meetingState.isLargeScreen();
        meetingController = new MeetingPresenter(getActivity(), this);
        meetingController.setShareChecker(this);

        networkPopup = new NetworkInfoPopup(getActivity());
        morePopup = new MoreMenuPopup(getActivity(), popupListener);
        sharePopup = new SharePopup(getActivity(), shareDocListener);

        remoteVideoView = new RemoteVideoView(getActivity(), this);
        remoteVideoView.setOnRemoteVideoChangeListener(remoteVideoChangeListener);

        permissionHelper = FloatWindowController.getInstance(getActivity());
        initShareMode();
        updateActionBar();
        setupDefaultState();
        updateWaitingHostMeeting(meetingState.isSelfWaiting());
        // Starts with the best signal icon until the first poll measures real loss.
        setNetworkSignal(0);
        updateUnreadCount(MessageDB.getInstance(getActivity()).getUnReadAllCount());

        updateShareButton();
        updateVoiceChannel();
        scheduleHideControl();

        // Until this line getNetworkQuality returns level 0 because no recorder exists.
        screenRecorder = new ScreenRecordController(getActivity());
        getHandler().sendEmptyMessageDelayed(MSG_HIDDEN_CONTROL_BAR, 5 * 1000);
        // Starts the 2 second network poll that re-posts itself.
        getHandler().sendEmptyMessage(MSG_POLL_NETWORK_SIGNAL);
        meetingController.initVideo();
        AppLog.infoWithTag(TAG, "setup view default state success");
    }

    /**
     * Static, so it touches no fragment state; it logs now and again after 1 second.
     */
    private static void onRemoteVideoChange() {
        AppLog.warn(TAG, "OnRemoteVideoChange ");
        new Handler().postDelayed(() -> logShareCameraReady(), 1000);
    }

    private static void logShareCameraReady() {
        AppLog.warn(TAG, "share Camera can operate !!! ");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        AppLog.infoWithTag(TAG, "init view success");
    }

    /**
     * Shows the waiting view and its animation. Waiting forces portrait unless the web view is
     * visible; leaving the wait stops the animation and may open the camera automatically.
     */
    public void updateWaitingHostMeeting(boolean waitingHost) {
        AppLog.infoFormat(TAG, "updateWaitingHostMeeting [waiting host:%b]", waitingHost);
        waitHostView.setVisibility(waitingHost ? View.VISIBLE : View.GONE);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.waiting_cup);
        imageView.setBackgroundResource(R.drawable.waiting_host);
        AnimationDrawable drawable = (AnimationDrawable) imageView.getBackground();
        if (waitingHost) {
            if (!isWebViewVisible()) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            drawable.start();
        } else {
            drawable.stop();
            autoOpenCamera();
        }
        AppLog.infoWithTag(TAG, "update meeting is waiting host success");
    }

    /**
     * Fired by MSG_NOTIFY_DISMISS_CONTROL. Landscape hides the title and banner; an open popup
     * postpones the rest by another 5 seconds; with no share the control bar hides; with another
     * user's whiteboard, small screens keep it in portrait only and large screens hide it.
     */
    private void hideControlLayoutIfIdle() {
        AppLog.infoFormat(TAG, "isHiddenControlLayout isShareDocument:%b, isShareWhiteBoard:%b", isShareDocument, meetingState.getSelfId().equals(meetingState.getWhiteBoardUser()));
        if (!isPortraitMode) {
            titleView.setVisibility(View.GONE);
            shareDocLayout.setVisibility(View.GONE);
        }
        if ((morePopup != null && morePopup.isShowing()) || (sharePopup != null && sharePopup.isShowing())) {
            scheduleHideControl();
            return;
        }
        // The user's own whiteboard or a document share leaves the control bar as it is, because
        // the page drives it through isControlShown.
        if (!isShareDocument && !meetingState.isWhiteBoardOpen()) {
            controlLayout.setVisibility(View.GONE);
        }
        if (meetingState.isWhiteBoardOpen() && !meetingState.getSelfId().equals(meetingState.getWhiteBoardUser())) {
            if (isLowerLayout) {
                controlLayout.setVisibility(isPortraitMode ? View.VISIBLE : View.GONE);
            } else {
                controlLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The button reads "stop" when the user owns the open whiteboard or is the desktop presenter;
     * every other case reads "share".
     */
    public void updateShareButton() {
        if (videoShareButton != null && meetingState != null) {
            if (meetingState.isWhiteBoardOpen() && meetingState.getSelfId().equals(meetingState.getWhiteBoardUser())) {
                videoShareButton.setImageResource(R.drawable.share_on_selector);
                shareText.setText(getResources().getString(R.string.meeting_frag_video_share_stop_text));
            } else if (meetingState.isPresenting() && meetingState.getSelfId().equals(meetingState.getPresenter())) {
                videoShareButton.setImageResource(R.drawable.share_on_selector);
                shareText.setText(getResources().getString(R.string.meeting_frag_video_share_stop_text));
            } else {
                videoShareButton.setImageResource(R.drawable.share_off_selector);
                shareText.setText(getResources().getString(R.string.meeting_frag_video_share_text));
            }
        }
    }

    /**
     * When the activity has no prepare dialog pending, only the start button follows host status
     * and the start layout hides once the conference has begun. Otherwise webinar viewers see the
     * layout in portrait and other roles never see it.
     */
    public void updateLayoutByRole() {
        ConfActivity activity = (ConfActivity) getActivity();
        boolean isNeedPrepare = activity.showPrepareDialog;
        AppLog.infoFormat(TAG, "isNeedPrepare: %b", isNeedPrepare);
        if (!isNeedPrepare) {
            startMeetingButton.setVisibility(meetingState.confirmHost() ? View.VISIBLE : View.GONE);
            if (meetingState.isConfStarted()) {
                startConfLayout.setVisibility(View.GONE);
            }
            return;
        }
        if (!meetingState.isWebinarViewer()) {
            startConfLayout.setVisibility(View.GONE);
        } else {
            startMeetingButton.setVisibility(meetingState.confirmHost() ? View.VISIBLE : View.GONE);
            startConfLayout.setVisibility(isPortraitMode ? View.VISIBLE : View.GONE);
        }
    }

    public void showStartConference() {
        startConfLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressedHelper() {
        // Portrait is forced only when no whiteboard or document is visible.
        if (!isWebViewVisible()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Six loss counters from the recorder are each divided by 256, and the worst one chooses the
     * level: 0.1 or more gives 2, 0.05 or more gives 1, otherwise 0. A counter is zeroed when its
     * stream is absent, share upload counts only while recording or owning the whiteboard, and
     * upload audio only while the mic is active.
     */
    private int getNetworkQuality(boolean isNeedUpdate) {
        int level;
        if (screenRecorder != null) {
            int[] array = screenRecorder.getLossRates();
            // Counter order: [0] video up, [1] video down, [2] share down, [3] share up, [4] audio
            // up, [5] audio down.
            double downVideoLossRate = array[1] / 256.0;
            double upVideoLossRate = array[0] / 256.0;
            double shareUpLossRate = array[3] / 256.0;
            double shareDownLossRate = array[2] / 256.0;
            double upAudioLossRate = array[4] / 256.0;
            double downAudioLossRate = array[5] / 256.0;

            int[] primaryStreams = PhoneCallData.getInstance(getActivity()).getPrimaryStreams();
            int[] secondaryStreams = PhoneCallData.getInstance(getActivity()).getSecondaryStreams();
            int[] tertiaryStreams = PhoneCallData.getInstance(getActivity()).getTertiaryStreams();

            String upAudioInfo = "None";
            String upVideoInfo;
            if (tertiaryStreams == null) {
                upVideoLossRate = 0;
                upVideoInfo = "None";
            } else {
                // The label uses element 1 of the stream array passed to getResolutionLabel.
                upVideoInfo = AppUtils.formatPercent(upVideoLossRate) + " , H264/BP , " + AppUtils.getResolutionLabel(tertiaryStreams[1]);
            }
            String downVideoInfo;
            if (secondaryStreams == null) {
                downVideoLossRate = 0;
                downVideoInfo = "None";
            } else {
                downVideoInfo = AppUtils.formatPercent(downVideoLossRate) + " , H264/BP , " + AppUtils.getResolutionLabel(secondaryStreams[1]);
            }
            String selfId = meetingState.getSelfId();
            String whiteUser = meetingState.getWhiteBoardUser();
            boolean isMeShare = meetingState.isWhiteBoardOpen() && selfId.equals(whiteUser);
            String shareUpInfo;
            if (!screenRecorder.isRecording() && !isMeShare) {
                shareUpLossRate = 0;
                shareUpInfo = "None";
            } else {
                // Share upload always shows the 1080 label.
                shareUpInfo = AppUtils.formatPercent(shareUpLossRate) + " , H264/BP , " + AppUtils.getResolutionLabel(1080);
            }
            String shareDownInfo;
            if (primaryStreams == null) {
                shareDownLossRate = 0;
                shareDownInfo = "None";
            } else {
                shareDownInfo = AppUtils.formatPercent(shareDownLossRate) + " , H264/BP , " + AppUtils.getResolutionLabel(primaryStreams[1]);
            }
            String audioCodec = getAudioCodecName();
            if (!isMicActive) {
                upAudioLossRate = 0;
            } else {
                upAudioInfo = AppUtils.formatPercent(upAudioLossRate) + " , " + audioCodec;
            }
            String downAudioInfo = AppUtils.formatPercent(downAudioLossRate) + " , " + audioCodec;
            // Example: video down 20 gives 20/256 ≈ 0.078, others below 12; nothing reaches 0.1
            // but 0.078 ≥ 0.05, so the level is 1. A single counter of 26 gives about 0.102 and
            // level 2.
            if (downVideoLossRate >= 0.1 || upVideoLossRate >= 0.1 || shareUpLossRate >= 0.1 || shareDownLossRate >= 0.1 || upAudioLossRate >= 0.1 || downAudioLossRate >= 0.1) {
                level = 2;
            } else if (downVideoLossRate >= 0.05 || upVideoLossRate >= 0.05 || shareUpLossRate >= 0.05 || shareDownLossRate >= 0.05 || upAudioLossRate >= 0.05 || downAudioLossRate >= 0.05) {
                level = 1;
            } else {
                level = 0;
            }
            // The popup is refreshed when forced by a network tap, or on every poll while it is
            // showing.
            if (isNeedUpdate || (networkPopup != null && networkPopup.isShowing())) {
                networkPopup.updateNetworkInfo(level, upVideoInfo, downVideoInfo, upAudioInfo, downAudioInfo, shareUpInfo, shareDownInfo);
            }
        } else {
            level = 0;
        }
        return level;
    }

    private String getAudioCodecName() {
        // Without a recorder the codec label falls back to "opus".
        return screenRecorder != null ? AppUtils.getAudioCodecName(screenRecorder.getAudioCodec()) : "opus";
    }

    /**
     * Applies the layout for one orientation: margins, banner and start-conference layout shown or
     * hidden, the activity's toast shown only in landscape, and the video surface resized.
     * isPortraitMode changes here, after the margins are applied.
     */
    public void setLandscape(boolean isLandscape) {
        Logger.debug(TAG, "setLand  ++++++++++++:" + isLandscape);
        titleView.setVisibility(View.VISIBLE);
        updateLayoutMargins(isLandscape);
        isPortraitMode = !isLandscape;
        Logger.debug(TAG, " mShowPresentView.setVisibility: " + (!isNotPresenting()));
        shareDocLayout.setVisibility(isNotPresenting() ? View.GONE : View.VISIBLE);
        // Unlike onSingleTap, this shows the start-conference layout to every webinar viewer
        // regardless of the title state.
        startConfLayout.setVisibility(meetingState.isWebinarViewer() ? View.VISIBLE : View.GONE);
        int visible = isLandscape ? View.VISIBLE : View.GONE;
        toastLayout.setVisibility(((ConfActivity) getActivity()).isToastShowing() ? visible : View.GONE);
        remoteVideoView.setMainSurfaceSize(isLandscape);
    }

    @Override
    public void showErrorCode(int errorCode) {
        String errorMessage = ErrorCodeUtil.getErrorResult(getActivity(), errorCode);
        AppLog.infoFormat(TAG, "showToast:[code: %d, error message:%s]", errorCode, errorMessage);
        // Error codes that map to the generic unknown-error text are logged but not shown.
        if (!isUnknownError(errorMessage)) {
            ((ConfActivity) getActivity()).showToast("", errorMessage);
        }
    }

    private boolean isUnknownError(String errorMessage) {
        boolean isUnknown = getString(R.string.unknownerror).equals(errorMessage);
        AppLog.infoWithTag(TAG, "unknown: " + isUnknown);
        return isUnknown;
    }

    /**
     * Hiding returns to the camera view and either treats it as a tap when remote video exists or
     * drops to portrait. Showing makes the web view visible, closes all popups so they do not
     * cover it, and locks swiping for the owner or on small screens.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void setWhiteBoardGone(boolean gone) {
        Logger.debug(TAG, "setWhiteBoardGone remove MSG_HIDDEN_WHITE_BOARD_BAR");
        AppLog.infoWithTag(TAG, "whiteboard is gone " + gone);
        getHandler().removeMessages(MSG_HIDDEN_WHITE_BOARD_BAR);
        // The whiteboard-bar timer is cancelled even without an activity.
        if (getActivity() == null) return;
        if (gone) {
            ((ConfActivity) getActivity()).startCameraView();
            whiteboardWebView.setVisibility(View.GONE);
            isControlShown = true;
            if (meetingState.hasRemoteVideo() && meetingController.isRemoteVideoOn()) {
                getHandler().removeMessages(MSG_LANDSCAPE_MODE);
                onSingleTap();
            } else {
                // The web view was set GONE just above, so isWebViewVisible returns false here and
                // portrait is always requested.
                if (!isWebViewVisible()) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ((ConfActivity) getActivity()).changeCameraOrientation(false);
            }

            Logger.debug(TAG, "mWhiteBoardActionBar GONE");
        } else {
            Logger.debug(TAG, "setWhiteBoardGone send MSG_HIDDEN_WHITE_BOARD_BAR");
            whiteboardWebView.setVisibility(View.VISIBLE);
            getHandler().sendEmptyMessageDelayed(MSG_HIDDEN_WHITE_BOARD_BAR, 5 * 1000);
            AppLog.debug(TAG, "mWhiteBoardActionBar VISIBLE");

            dismissSharePopup();
            dismissMorePopup();
            MeetingPopups.dismissMeetingInfo();
            MeetingPopups.dismissSecondaryPopup();

            if (meetingState.getSelfId().equals(meetingState.getWhiteBoardUser()) || isLowerLayout) {
                viewPager.setScroll(false);
            }
        }
    }

    /**
     * Applies the start-up state held in MeetingData to every control; the controls that depend on
     * the user's own record are skipped while MeetingData has no self user. The whiteboard state
     * comes last because it depends on the share button and banner set before it.
     */
    private void setupDefaultState() {
        updatePresenterView(meetingState.isPresenting());
        updateLayoutByRole();
        updateRecordState(meetingState.isMeetingRecording(), meetingState.getRole());
        User user = meetingState.getSelf();
        if (user != null) {
            refreshMoreButtonState();
            setShareCameraVisible(user.canShareCamera());
            updateShareCameraButton(user.isCameraShare());
            updateShareVisibility(user.canShareWhiteAndScreen(), meetingState.isShareAllowed());
            updateMuteButton(user);
            updateMoreMenu();
            notifyMuteBySelf(user);
        }
        updateLayoutMargins(false);
        if (meetingController.willMeetingEnd()) {
            showMeetingEndCode(meetingController.getMeetingEndCode());
        }
        updateLockVisible(meetingState.isMeetingLocked());
        updateWhiteBoardState(meetingState.isWhiteBoardOpen());
        if (meetingState.isWhiteBoardOpen()) {
            // A whiteboard already open at join time lays out as portrait.
            setMeetingLandscape(false);
        }
        AppLog.infoWithTag(TAG, "setupDefaultState success");
    }

    private void initShareMode() {
        AllUser allUser = meetingState.getAllUser();
        // the character at index 23 tells whether the share is a whiteboard ('1') or a document
        if (allUser != null && !TextUtils.isEmpty(allUser.getS()) && allUser.getS().length() > 23) {
            AppLog.infoFormat(TAG, "s: %s, share type: %b", allUser.getS(), shareMode);
            // Any character other than '1' at that index selects document mode 2.
            shareMode = allUser.getS().charAt(23) == '1' ? 1 : 2;
            shareUrlType = "doc";
        }
    }

    private void onAlertCloseTouched() {
        Logger.debug(TAG, "alert view closeScreenTouched");
        onScreenCloseTouched();
    }

    private void onAlertCloseScreen() {
        Logger.debug(TAG, "alert view closeScreenTouched");
        onScreenCloseTouched();
    }

    private void onScreenCloseTouched() {
        // Sends stop event 141 only while a capture is recording or starting.
        if (screenRecorder != null && (screenRecorder.isRecording() || captureStarting)) {
            PhoneEventDispatcher.dispatch(141, 0);
        }
    }

    /**
     * Closes the board in the page and stops the encoder without hiding the web view.
     */
    public void closeWhiteBoard() {
        if (whiteboardWebView != null) {
            whiteboardWebView.loadUrlWithoutUniversalAccess("javascript:whiteboard.closeWb()");
            Logger.debug(TAG, "closeWhiteBoard closeWb()");
            getShareEncoder().stopShare();
        }
    }

    @Override
    public void resetWhiteboardLoaded() {
        isWhiteboardDisplayed = false;
    }

    /**
     * Lazily recreated so callers never see null.
     */
    private ShareDocumentHelper getShareEncoder() {
        if (shareEncoder == null) {
            shareEncoder = new ShareDocumentHelper();
        }
        return shareEncoder;
    }

    /**
     * Only small screens change: portrait leaves a margin_100 gap under the web view for the
     * control bar and shows the bar, landscape uses the full height and hides it.
     */
    private void computeWhiteBoardMarginBottom(boolean isPortrait) {
        AppLog.infoFormat(TAG, "computeWhiteBoardMarginBottom [isLower: %b, isPortrait:%b]", isLowerLayout, isPortrait);
        if (isLowerLayout) {
            int bottom = isPortrait ? getResources().getDimensionPixelSize(R.dimen.margin_100) : 0;
            ((LinearLayout.LayoutParams) whiteboardWebView.getLayoutParams()).bottomMargin = bottom;
            controlLayout.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Skipped while hidden; reloadWhiteboardIfNeeded opens it when the fragment is shown again.
     */
    private void showPresentView() {
        if (!isHidden()) {
            Logger.debug(TAG, " mShowPresentView.setVisibility3333 " + isPortraitMode);
            openWhiteBoard();
        }
    }

    private void showPresentViewDelayed() {
        // Waits 200 ms, a delay after the page and banner changes made just before.
        new Handler().postDelayed(() -> showPresentView(), 200);
    }

    /**
     * Small screens rotate to landscape and wait 500 ms for the rotation before loading; large
     * screens load at once.
     */
    private void openWhiteBoard() {
        if (!meetingState.isLargeScreen()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ((ConfActivity) getActivity()).changeCameraOrientation(true);
            new Handler().postDelayed(() -> onWhiteBoardClick(), 500);
        } else {
            onWhiteBoardClick();
        }
    }

    /**
     * Document shares do not count here, only desktop presentations and an open whiteboard.
     */
    private boolean isNotPresenting() {
        return !meetingState.isPresenting() && !meetingState.isWhiteBoardOpen();
    }

    /**
     * Runs on the looper the handler was created on; unknown codes are ignored.
     */
    private void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LANDSCAPE_MODE:
                hideLandscapeActionBar();
                break;
            case MSG_HIDDEN_CONTROL_BAR:
                hidePortraitActionBar();
                break;
            case MSG_DOC_CLOSE:
                cancelShareDocument();
                break;
            case MSG_NOTIFY_DELAY_EDIT:
                updateEditWhiteboard();
                break;
            case MSG_NOTIFY_DISMISS_CONTROL:
                hideControlLayoutIfIdle();
                break;
            case MSG_START_CAPTURE:
                startRecordScreen();
                break;
            case MSG_STOP_CAPTURE:
                stopRecordScreen();
                break;
            case MSG_RESUME_CAPTURE:
                resumeRecordScreen();
                break;
            case MSG_STOP_SCREEN_RECORD:
                stopScreenRecord();
                break;
            case MSG_POLL_NETWORK_SIGNAL:
                pollNetworkSignal();
                break;
            default:
                break;
        }
    }

    /**
     * Measures, updates the icon and posts itself again every 2 seconds until onDestroyView
     * removes the handler's messages.
     */
    private void pollNetworkSignal() {
        setNetworkSignal(getNetworkQuality(false));
        getHandler().sendEmptyMessageDelayed(MSG_POLL_NETWORK_SIGNAL, 2 * 1000);
    }

    private void stopScreenRecord() {
        if (screenRecorder != null) {
            screenRecorder.stopRecording();
        }
    }

    private void resumeRecordScreen() {
        if (screenRecorder != null) {
            screenRecorder.startRecording(true);
        }
    }

    /**
     * Lombok's SneakyThrows lets a JSONException from bad input escape as an unchecked exception.
     */
    @SneakyThrows
    private void handleCanvasChange(String msg) {
        AppLog.errorFormat(TAG, "canvas change: %s", msg);
        // Only an isChange of true tells the encoder to send a new frame.
        if (new JSONObject(msg).optBoolean("isChange")) {
            getShareEncoder().canvasChangeListener.onCanvasChange();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Page 0 locks swiping while a whiteboard or document is shared there; every other page stays
     * swipeable. The presenter learns the new page.
     */
    @Override
    public void onPageSelected(int page) {
        AppLog.infoFormat(TAG, "onPageSelected: %d", page);
        // 切换页面，判断当前是否为共享页面，如果为共享页面，并且有用户共享，禁止滑动
        boolean isSharingWhiteboard = isShareDocument || meetingState.isWhiteBoardOpen();
        boolean isFirstPage = page == 0;
        AppLog.debug(TAG, "isSharingWhiteboard: " + isSharingWhiteboard);
        boolean isScrollEnabled = !isSharingWhiteboard || !isFirstPage;
        viewPager.setScroll(isScrollEnabled);
        meetingController.setPage(page, true);
        viewPager.setCurrentItem(page);
        // The control bar follows the page's wish only when page 0 shows a document over an open
        // whiteboard with video on.
        if (page == 0 && meetingState.isWhiteBoardOpen() && isShareDocument && meetingState.isVideoOn()) {
            controlLayout.setVisibility(isControlShown ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only affects non-webinar users of role 1; both popups are closed because their options may
     * no longer apply.
     */
    public void changeAllowShare(boolean isAllowShare) {
        boolean isNormal = meetingState.getRole() == 1;
        boolean isWebinar = meetingState.isWebinar();
        boolean isSharing = meetingState.isWhiteBoardOpen();
        boolean isPresenting = meetingState.isPresenting();
        boolean isSharingNow = isSharing();
        AppLog.infoFormat(TAG, "changeAllowShare:[normal: %b, webinar: %b, isAllow: %b," + " whiteboardOpen: %b, presentOn:%b, isMeSharing:%b]", isNormal, isWebinar, isAllowShare, isSharing, isPresenting, isSharingNow);
        if (!isWebinar && isNormal) {
            // A user already sharing keeps the button even when sharing is no longer allowed.
            videoShareLayout.setVisibility(isSharingNow || isAllowShare ? View.VISIBLE : View.GONE);

            if (sharePopup != null && sharePopup.isShowing()) {
                sharePopup.dismiss();
            }
            if (morePopup != null && morePopup.isShowing()) {
                morePopup.dismiss();
            }
        }
    }

    @SneakyThrows
    private void handleFileUpload(String info) {
        AppLog.infoFormat(TAG, "file upload json: %s", info);
        // A ready upload switches the whiteboard into mode true for the user; anything else shows
        // a failure toast.
        if (new JSONObject(info).optBoolean("ready", false)) {
            PhoneUtils.setWhiteBoardMode(meetingState.getSelfId(), PhoneCallData.getInstance(getActivity()).getConfNumber(), true);
        } else {
            ToastUtil.showToastText("上传文档失败", getActivity());
        }
    }

    @SneakyThrows
    private void handleOperateChange(String info) {
        AppLog.infoFormat(TAG, "operate change json: %s", info);
        // A missing "show" key reads as false and hides the bar.
        isControlShown = new JSONObject(info).optBoolean("show");
        // The view change runs in updateEditWhiteboard on the handler.
        getHandler().sendEmptyMessage(MSG_NOTIFY_DELAY_EDIT);
    }

    @SneakyThrows
    private void handleFileClose(String s) {
        AppLog.infoFormat(TAG, "file close json: %s", s);
        // Only an explicit close of true ends the document share.
        if (new JSONObject(s).optBoolean("close")) {
            getHandler().sendEmptyMessage(MSG_DOC_CLOSE);
        }
    }

    @SneakyThrows
    private void handleSwitchWebTab(String s) {
        AppLog.infoFormat(TAG, "switch web tab json: %s", s);
        // Only a "right" direction with video on re-enables swiping, and only while the page wants
        // the bar shown.
        if (meetingState.isVideoOn()) {
            String direction = new JSONObject(s).optString("direction");
            AppLog.infoFormat(TAG, "direction: %s", direction);
            if ("right".equals(direction)) {
                AppLog.infoWithTag(TAG, " >>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
                viewPager.setScroll(isControlShown);
            }
        }
    }

    /**
     * Called when the user's own presentation begins; recording starts 1 second later through
     * MSG_START_CAPTURE. captureStarting is set even when no recorder exists.
     */
    private void startDelayedCaptureScreen() {
        AppLog.infoWithTag(TAG, "startDelayedCaptureScreen screenRecordController: " + screenRecorder);
        pendingCapture = false;
        captureStarting = true;
        if (screenRecorder != null) {
            getHandler().sendEmptyMessageDelayed(MSG_START_CAPTURE, 1000);
        }
    }

    /**
     * The recorder is told whether an overlay can be drawn, then the floating window is shown or
     * the permission requested.
     */
    private void startRecordScreen() {
        if (screenRecorder != null) {
            boolean canOverDraw = OverlayHelper.canDrawOverlay(getActivity());
            AppLog.infoFormat(TAG, "startRecordScreen canOverDraw result: %b", canOverDraw);
            screenRecorder.startRecording(canOverDraw);
            checkOverlayAndCapture();
        }
        AppLog.infoWithTag(TAG, "startRecordScreen End");

    }

    /**
     * Without overlay permission, the system request is made with REQUEST_SYS_ALERT_CODE and
     * handleActivityResult shows the window once it is granted.
     */
    private void checkOverlayAndCapture() {
        if (!OverlayHelper.canDrawOverlay(getActivity())) {
            OverlayHelper.requestOverlayPermission(getActivity(), REQUEST_SYS_ALERT_CODE);
            return;
        }
        permissionHelper.setStopListener(() -> onAlertCloseScreen());
        permissionHelper.showThumbWindow();
    }

    /**
     * Flags are cleared at once; the recorder itself is stopped on the handler.
     */
    public void stopCaptureScreen() {
        pendingCapture = false;
        captureStarting = false;
        getHandler().sendEmptyMessage(MSG_STOP_CAPTURE);
        Logger.debug("stopCaptureScreen");
    }

    /**
     * After stopping, the floating window is hidden and the conference screen brought back if it
     * is not in front.
     */
    private void stopRecordScreen() {
        if (screenRecorder != null) {
            screenRecorder.stopRecording();
            hideThumbWindow();
            AppLog.infoWithTag(TAG, "is in conference page: " + XMeetingApplication.conferenceResumed);
            if (!XMeetingApplication.conferenceResumed) {
                AppLog.infoWithTag(TAG, "return conference page \uff01\uff01\uff01");
                returnToConference();
            }
        }
        AppLog.infoWithTag(TAG, "stopRecordScreen End");
    }

    private void hideThumbWindow() {
        permissionHelper.hideThumbWindow();
    }

    private void returnToConference() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), ConfActivity.class);
            // NO_USER_ACTION keeps the current activity's user-leave callback from firing for this
            // switch.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }
    }

    /**
     * The more popup is closed because its camera item may have changed.
     */
    private void setShareCameraVisible(boolean visibility) {
        shareCameraLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

    /**
     * Allowed when stopping, or when starting below the camera limit. The new state is stored
     * through setMuteAudio, read back by autoOpenCamera, then event 131 goes out when already
     * sharing and 130 otherwise.
     */
    private void operateShareCamera() {
        boolean isSharing = MeetingData.getInstance().isSharingCamera();
        if (isSharing || !MeetingData.getInstance().isMaxCamera()) {
            AppLog.infoWithTag(TAG, "operate share camera ");
            PhoneCallData.getInstance(getActivity()).setMuteAudio(!isSharing);
            PhoneEventDispatcher.dispatch(isSharing ? 131 : 130, 0);
            scheduleHideControl();
        } else {
            ToastUtil.showToast(R.string.camera_max_fail, getActivity());
        }
    }

    private String getLanguage() {
        return AppUtils.getSupportedLanguage();
    }

    /**
     * Opens the camera only when the button is visible, no camera is shared, the user preference
     * asks for it, and the stored flag written by operateShareCamera is false.
     */
    private void autoOpenCamera() {
        boolean isVisibility = shareCameraLayout.getVisibility() == View.VISIBLE;
        boolean isAutoCamera = AppPreferences.isCameraVideoSelf(getActivity());
        boolean isMuteAudio = PhoneCallData.getInstance(getActivity()).isMuteAudio();
        boolean sharingCamera = meetingState.isSharingCamera();
        AppLog.infoFormat(TAG, "isAutoCamera[visibility: %b, isSharingCamera: %b, isOpenCameraYourself: %b, isLocalCameraOpen:%b ]", isVisibility, sharingCamera, isAutoCamera, isMuteAudio);
        if (isVisibility && !sharingCamera && isAutoCamera && !isMuteAudio) {
            AppLog.infoWithTag(TAG, "is auto open camera ");
            operateShareCamera();
        }
    }

    /**
     * Updates the banner for a desktop presentation and drives capture. Starting as presenter
     * begins the delayed capture; ending as presenter stops capture and returns to the conference
     * if the app is in the background.
     */
    public void updatePresenterView(boolean isPresent) {
        isOtherPresenting = isPresent;
        boolean isMePresent = meetingState.getSelfId().equals(meetingState.getPresenter());
        String shareName;
        if (isMePresent) {
            shareName = getString(R.string.presenter_your_share);
        } else {
            shareName = meetingState.getPresenterDisplay();
        }
        AppLog.infoFormat(TAG, "updatePresenterView [voipNum: %s, presenterUser: %s, presenterName: %s, shareName: %s,isPresent: %b, isMePresent: %b]",
                meetingState.getSelfId(), meetingState.getPresenter(), meetingState.getPresenterDisplay(), shareName, isPresent, isMePresent);
        if (isPresent) {
            // The name and suffix are joined directly, so the suffix strings carry their own
            // spacing.
            String text = shareName + getString(isMePresent ? R.string.share_desktop_me : R.string.share_desktop);
            changeSharing(true, isPortraitMode ? View.VISIBLE : View.GONE, text);
            if (isMePresent) {
                startDelayedCaptureScreen();
            }
        } else {
            if (!meetingState.isWhiteBoardOpen()) {
                changeSharing(false, View.GONE, "");
            }
            if (isMePresent) {
                stopCaptureScreen();
                if (!XMeetingApplication.isRunForeground()) {
                    returnToConference();
                }
            }
        }
        // Collapses the expanded state in MeetingData on every change.
        meetingState.setExpanded(false);
        updateShareButton();
    }

    /**
     * Applies the page's control flag; swiping follows it for viewers, while the owner's swiping
     * is left as setWhiteBoardGone set it.
     */
    private void updateEditWhiteboard() {
        AppLog.infoFormat(TAG, "isEditWhiteboard [showControl: %b, voipNum: %s, whiteBoardUser: %s]", isControlShown, meetingState.getSelfId(), meetingState.getWhiteBoardUser());
        scheduleHideControl();
        controlLayout.setVisibility(isControlShown ? View.VISIBLE : View.GONE);
        if (!meetingState.getSelfId().equals(meetingState.getWhiteBoardUser())) {
            viewPager.setScroll(isControlShown);
        }
    }

    /**
     * Runs on the handler after the page reports a closed document.
     */
    private void cancelShareDocument() {
        AppLog.infoWithTag(TAG, "cancelShareDocument cancel share document by self");
        isShareDocument = false;
        // A document already shared is closed for everyone, as the share popup's document row does.
        if (meetingState.isWhiteBoardOpen() && meetingState.getSelfId().equals(meetingState.getWhiteBoardUser())) {
            PhoneUtils.setWhiteBoardState(meetingState.getSelfId(), PhoneCallData.getInstance(getActivity()).getConfNumber(), false);
        }
        updateShareDocumentState(false);
        scheduleHideControl();
    }

    /**
     * Signs the whiteboard owner's ID joined with " & " and the meeting serial number, then loads
     * the whiteboard path with room, user, language and signature appended to the formatted server
     * address.
     */
    private void loadWhiteBoard() {
        AppLog.infoWithTag(TAG, "loadWhiteBoard");
        AppLog.infoWithTag(TAG, "whiteboard user: " + meetingState.getWhiteBoardUser());
        AppLog.infoWithTag(TAG, "serialNum: " + meetingState.getMeetingInfo().getSerialNum());
        if (!isWhiteboardDisplayed) {
            String serialNum = meetingState.getMeetingInfo().getSerialNum();
            String signature = SignatureUtil.sign(meetingState.getWhiteBoardUser() + " & " + serialNum);

            String url = String.format("/whiteboard?roomId=%s&userId=%s&lang=%s&signature=%s", serialNum, meetingState.getSelfId(), getLanguage(), signature);
            url = formatWebrtcUrl(HttpMange.instance(getActivity()).getWebrtcUrl()) + url;
            whiteboardWebView.loadUrlWithoutUniversalAccess(url);
            isWhiteboardDisplayed = true;
            AppLog.infoFormat(TAG, "load whiteBoard url %s", url);
        }
    }

    /**
     * On large screens keeps only scheme and authority, replacing one specific authority with
     * another, so any path of the configured address is dropped; small screens use the address as
     * given.
     */
    private String formatWebrtcUrl(String url) {
        String formatUrl = url;
        if (!isLowerLayout) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String scheme = uri.getScheme();
                String authority = uri.getAuthority();
                AppLog.infoFormat(TAG, "scheme %s , authority: %s", scheme, authority);
                formatUrl = scheme + "://" + ("meetings.service.example".equals(authority) ? "whiteboard.service.example" : authority);
                AppLog.infoFormat(TAG, "formatUrl: %s", formatUrl);
            }
        }
        return formatUrl;
    }

    /**
     * The ID signed is the whiteboard owner, or the user when there is no owner, and always the
     * user for "uploadDoc"; the query carries the user's own ID and the type.
     */
    private void loadShareDocument(String shareType) {
        AppLog.infoFormat(TAG, "loadShareDocument type: %s", shareType);
        if (!isWhiteboardDisplayed) {
            String serialNum = meetingState.getMeetingInfo().getSerialNum();
            String whiteUser = meetingState.getWhiteBoardUser();
            String userId = TextUtils.isEmpty(whiteUser) ? meetingState.getSelfId() : whiteUser;

            if ("uploadDoc".equals(shareType)) {
                userId = meetingState.getSelfId();
            }

            AppLog.infoFormat(TAG, "userId %s", userId);
            String signature = SignatureUtil.sign(userId + " & " + serialNum);

            String url = String.format("/whiteboard?roomId=%s&userId=%s&lang=%s&signature=%s&type=%s", serialNum, meetingState.getSelfId(), getLanguage(), signature, shareType);
            url = formatWebrtcUrl(HttpMange.instance(getActivity()).getWebrtcUrl()) + url;
            AppLog.debugFormat(TAG, "loadShareDocument : %s", url);
            whiteboardWebView.loadUrlWithoutUniversalAccess(url);
            isWhiteboardDisplayed = true;
        }
    }

    /**
     * Reached after openWhiteBoard; does nothing once the share has ended during the delay.
     */
    private void onWhiteBoardClick() {
        Logger.debug(TAG, "mWhiteBoardListener OnClickListener!");
        if (meetingState.isWhiteBoardOpen() || isShareDocument) {
            setWhiteBoardGone(false);
            AppLog.infoFormat(TAG, "share type: %d", shareMode);
            titleView.setVisibility(View.VISIBLE);
            if (shareMode == 1) {
                loadWhiteBoard();
            } else {
                loadShareDocument(shareUrlType);
            }
            updateControlLayoutVisible();
        }

    }

    /**
     * With no share the bar shows. During a share, small screens hide it in landscape and leave it
     * unchanged in portrait, large screens follow the page's wish; auto-hide is restarted in every
     * case.
     */
    private void updateControlLayoutVisible() {
        AppLog.debug(TAG, "updateControlLayoutVisible ");
        if (meetingState == null || controlLayout == null) {
            AppLog.debug(TAG, "object is null");
            return;
        }

        if (!meetingState.isWhiteBoardOpen() && !isShareDocument) {
            controlLayout.setVisibility(View.VISIBLE);
        } else {
            if (isLowerLayout) {
                if (!isPortraitMode) {
                    controlLayout.setVisibility(View.GONE);
                }
            } else {
                controlLayout.setVisibility(isControlShown ? View.VISIBLE : View.GONE);
            }
        }

        scheduleHideControl();
    }

    /**
     * Only a host sees the lock icon, so non-hosts keep whatever the title bar shows.
     */
    public void updateLockVisible(boolean isHostLockStatus) {
        if (getActivity() != null && ((ConfActivity) getActivity()).isHost()) {
            if (titleView != null) {
                titleView.setLockVisible(isHostLockStatus);
            }
        }
    }

    public void refreshMoreButtonState() {
        updateMorePopList();
    }

    /**
     * Rebuilds an open popup's items, then shows the Q&A tag only while Q&A is open and has unread
     * questions.
     */
    public void updateMorePopList() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.updateItems(buildMenuOptions());
        }
        boolean allowQA = meetingState.isQaOpen();
        AppLog.infoFormat(TAG, "updateMorePopList [allowQA: %b, hasUnreadQA: %b]", allowQA, hasUnreadQA);
        if (qaTag != null) {
            if (allowQA) {
                qaTag.setVisibility(hasUnreadQA ? View.VISIBLE : View.INVISIBLE);
            } else {
                qaTag.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Zero hides the badge; 1 to 99 show the number and 100 or more show "99+". A negative count
     * leaves the badge visible with its old text.
     */
    public void updateUnreadCount(int unreadCount) {
        Logger.debug(TAG, "updateUnreadCount +++++++" + unreadCount);
        if (unreadTag != null) {
            unreadTag.setVisibility(unreadCount == 0 ? View.INVISIBLE : View.VISIBLE);
            if (unreadCount > 0) {
                unreadTag.setText(unreadCount < 100 ? "" + unreadCount : "99+");
            }
        }
        if (morePopup != null) {
            morePopup.setUnreadChatCount(unreadCount);
        }
        updateMorePopList();
    }

    /**
     * Keys 3, 2 and 1 refresh the menu, set share button visibility and set camera visibility; a
     * value of "1" means on, anything else off.
     */
    public void updateMeOption(Map<Integer, String> property) {
        Logger.debug(TAG, "updateMeOption=============" + property);
        if (property == null || property.size() == 0) return;
        if (property.containsKey(3)) {
            refreshMoreButtonState();
        }

        if (property.containsKey(2)) {
            updateShareVisibility("1".equals(property.get(2)), meetingState.isShareAllowed());
        }

        if (property.containsKey(1)) {
            setShareCameraVisible("1".equals(property.get(1)));
        }
    }

    /**
     * Sets the stop-other button, banner and its text. Attendees never see the stop button; role 1
     * users lose the share button while sharing is disallowed and no whiteboard is open.
     */
    public void changeSharing(boolean isSharingNow, int visibility, CharSequence text) {
        String presentName = meetingState.getPresenterDisplay();
        String whiteBoardUser = meetingState.getWhiteBoardUser();
        String selfId = meetingState.getSelfId();
        AppLog.infoFormat(TAG, "changeSharing [sharing: %b, visible:%d, presentName: %s, whiteBoardUser: %s, me:%s]", isSharingNow, visibility, presentName, whiteBoardUser, selfId);
        if (meetingState.isAttendee()) {
            stopShareLayout.setVisibility(View.GONE);
        } else {
            stopShareLayout.setVisibility(isPromptStopVisible(meetingState.getRole()) ? View.VISIBLE : View.GONE);
        }
        shareDocLayout.setVisibility(isSharingNow ? visibility : View.GONE);
        shareDocText.setText(text);
        if (!meetingState.isShareAllowed() && meetingState.getRole() == 1 && !meetingState.isWhiteBoardOpen() && !meetingState.isAttendee()) {
            videoShareLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only a host sees it, and only when that host is not sharing. Owning the whiteboard, a legacy
     * API server or a document share all count as sharing.
     */
    private boolean isPromptStopVisible(int role) {
        boolean isMeShare = (meetingState.isWhiteBoardOpen() && meetingState.getSelfId().equals(meetingState.getWhiteBoardUser()))
                || meetingState.isLegacyApi() || isShareDocument;
        boolean isMeHost = role == 0;
        AppLog.infoFormat(TAG, "isPromptStopVisible [isMeShare: %b, isMeHost: %b]", isMeShare, isMeHost);
        if (!isMeHost) {
            return false;
        }
        return !isMeShare;
    }

    /**
     * Ends every kind of share the user may have: capture, open whiteboard and document, then
     * hides the web view and moves to page 1 when video is on.
     */
    public void stopPresenting() {
        if (meetingState == null) return;

        if (screenRecorder != null && (screenRecorder.isRecording() || captureStarting)) {
            PhoneEventDispatcher.dispatch(141, 0);
        }

        if (meetingState.isWhiteBoardOpen()) {
            PhoneEventDispatcher.dispatch(141, 0);
            // Inside this branch the whiteboard is open, so the state sent is false.
            PhoneUtils.setWhiteBoardState(meetingState.getSelfId(), PhoneCallData.getInstance(getActivity()).getConfNumber(), !meetingState.isWhiteBoardOpen());
        }
        if (isShareDocument) {
            updateShareDocumentState(false);
        }
        updateWhiteBoardState(false);
        if (meetingState.isVideoOn()) {
            setCurrentPage(1);
        }
        AppLog.infoFormat(TAG, "isAllowShare:%b", meetingState.isShareAllowed());
        // Non-attendee role 1 users keep the share button only while sharing is allowed.
        if (meetingState.getRole() == 1 && !meetingState.isAttendee())
            videoShareLayout.setVisibility(meetingState.isShareAllowed() ? View.VISIBLE : View.GONE);

    }

    public void closeShare() {
        // Called when the host ends the share; it stops locally, then explains why.
        stopPresenting();
        ((ConfActivity) getActivity()).showToast("", getResources().getString(R.string.close_present_by_host));
    }

    /**
     * Webinars need only visibility and a supported share type. Otherwise attendees and hosts need
     * the same, while others also need isShareAllowed; a user already sharing keeps the button.
     * Example: a non-host with sharing disallowed sees it only while sharing.
     */
    public void updateShareVisibility(boolean isShareVisible, boolean isShareAllowed) {
        User user = meetingState.getSelf();
        boolean isHost = user != null && user.isHost();
        boolean isWebinar = meetingState.isWebinar();
        boolean isMeShareNow = isSharing();
        AppLog.infoFormat(TAG, "setShareWhiteBoardAndScreenVisibility:[visibility: %b, allowShare: %b," + "isHost: %b, isWebinar: %b, isPresent: %b, WhiteBoard: %b, isShareDocument: %b, isMeSharing: %b]", isShareVisible, isShareAllowed, isHost, isWebinar, meetingState.isPresenting(), meetingState.isWhiteBoardOpen(), isShareDocument, isMeShareNow);
        if (isWebinar) {
            boolean visible = isShareVisible && isScreenShareAllowed();
            videoShareLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }
        boolean isVisible = meetingState.isAttendee()
                ? (isShareVisible && isScreenShareAllowed())
                : (isHost
                ? (isShareVisible && isScreenShareAllowed())
                : (isShareVisible && isShareAllowed && isScreenShareAllowed()));
        videoShareLayout.setVisibility(isVisible || isMeShareNow ? View.VISIBLE : View.GONE);
    }

    private boolean isScreenShareAllowed() {
        // At least one of screen share or whiteboard must be supported.
        return meetingState.isScreenShareSupported() || meetingState.isWhiteBoardSupported();
    }

    public void setMeetingLandscape(boolean isLandscape) {
        setLandscape(isLandscape);
    }

    public void updateRecordState(boolean isRecording, int role) {
        // Role 1 users in a webinar never see the recording indicator.
        if (isRecording && meetingState.isWebinar() && 1 == role) {
            isRecording = false;
        }
        if (recordImage != null) {
            recordImage.setVisibility(isRecording ? View.VISIBLE : View.GONE);
            try {
                // The animation is cached from the image's drawable; a drawable of another type
                // throws, and the exception is caught and printed.
                if (recordAnimation == null) {
                    recordAnimation = (AnimationDrawable) recordImage.getDrawable();
                }
                if (isRecording) {
                    recordAnimation.start();
                } else {
                    recordAnimation.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updateMorePopList();
    }

    public void setMeetingTime(String displayTime) {
        meetingTimeText.setText(displayTime);
    }

    public void updateShareCameraButton(boolean isCameraShare) {
        int icon = isCameraShare ? R.drawable.share_camera_on_selector : R.drawable.share_camera_off_selector;
        shareCameraButton.setImageResource(icon);
        // Re-enables camera taps once the state arrives.
        canClickCamera = true;
    }

    @Override
    public boolean isShareOn() {
        // The presenter asks this to know whether a document share is on.
        return isShareDocument;
    }

    /**
     * Switches the pager and buttons for a document share. On: banner, page 0 rebuilt around the
     * web view, locked, opened after 200 ms. Off: the page is closed and cleared, page 1 rebuilt,
     * and the placeholder shown when video is off.
     */
    public void updateShareDocumentState(boolean isShare) {
        AppLog.infoWithTag(TAG, "updateShareDocumentState isShare: " + isShare);
        if (documentItemText != null) {
            documentItemText.setText(getResources().getString(isShare ? R.string.close_document : R.string.item_shared_document));
        }
        // Reset in both branches so the next open reloads the document.
        isWhiteboardDisplayed = false;
        if (!isShare && whiteboardWebView != null) {
            setWhiteBoardGone(true);
            Logger.debug(TAG, "closeWb");
            whiteboardWebView.loadUrlWithoutUniversalAccess("javascript:whiteboard.closeWb()");
            whiteboardWebView.clearContent();
            isWhiteboardDisplayed = false;
            isShareDocument = false;
            updateRemoteView(1);
            if (meetingState.isVideoOn()) {
                setCurrentPage(1);
            }
            setPotView(1);
        }
        if (isShare) {
            changeSharing(true, isPortraitMode ? View.VISIBLE : View.GONE, getSharePromptText(true));
            computeWhiteBoardMarginBottom(isPortraitMode);
            noVideoView.setVisibility(View.GONE);
            // The first page set is emptied before the web view is added, so the remote video
            // cannot share page 0 with it.
            pagerAdapter.removeAllVideoViews(true);
            pagerAdapter.addVideoView(true, whiteboardWebView);
            setCurrentPage(0);
            viewPager.setScroll(false);
            showPresentViewDelayed();
        } else {
            if (!meetingState.isPresenting()) {
                changeSharing(false, View.GONE, "");
            }
            // With video off there is no remote page, so the placeholder replaces the emptied
            // first set.
            if (!meetingState.isVideoOn()) {
                noVideoView.setVisibility(View.VISIBLE);
                pagerAdapter.removeAllVideoViews(true);
            }
        }
        if (isShare) {
            videoShareButton.setImageResource(R.drawable.share_on_selector);
            shareText.setText(getResources().getString(R.string.meeting_frag_video_share_stop_text));
        } else {
            videoShareButton.setImageResource(R.drawable.share_off_selector);
            shareText.setText(getResources().getString(R.string.meeting_frag_video_share_text));
        }
    }

    /**
     * Clears both page sets before the presenter rebuilds them. Swiping is enabled only for a
     * presentation with video on a server past the legacy API.
     */
    @Override
    public void initRemoteVideoView() {
        if (getActivity() == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) remoteVideoView.getParent();
        if (parent != null) {
            parent.removeView(remoteVideoView);
            pagerAdapter.removeAllVideoViews(false);
            pagerAdapter.removeAllVideoViews(true);
        }
        // Set before the presenter reloads remote video, which may rebuild the pages.
        viewPager.setScroll(meetingState.isPresenting() && !meetingState.isLegacyApi() && meetingState.isVideoOn());
        Logger.debug(TAG, " initRemoteVideoView =====================");
        meetingController.loadRemoteVideo();
    }

    /**
     * Remote video that was on is being switched off: its view leaves the pager at once, which
     * releases its surface and stops the decoder. Switching on is done by the presenter's
     * initVideo that follows.
     */
    @Override
    public void switchLocalVideo(boolean isVideoOpen) {
        AppLog.infoWithTag(TAG, "switchLocalVideo: " + isVideoOpen);
        ViewGroup parent = (ViewGroup) remoteVideoView.getParent();
        if (isVideoOpen && parent != null) {
            parent.removeView(remoteVideoView);
        }
    }

    /**
     * The screen may rotate only while remote video is on, so the activity revises it.
     */
    @Override
    public void onRemoteVideoSwitched() {
        if (getActivity() != null) {
            ((ConfActivity) getActivity()).reviseOrientation();
        }
    }

    /**
     * The conference changed its video, presentation or share state; isChangeRemote is true when
     * the remote video itself changed.
     */
    public void notifyRemoteVideo(boolean isChangeRemote) {
        meetingController.notifyRemoteVideo(isChangeRemote);
    }

    public void updateSharePromptButton(int role) {
        AppLog.infoFormat(TAG, "updateSharePromptButton: %d", role);
        if (videoShareLayout != null && stopShareLayout != null) {
            // Only non-attendee hosts update the stop-other button here.
            if (!meetingState.isAttendee() && role == 0 && stopShareLayout != null) {
                AppLog.infoFormat(TAG, "isPromptStopVisible: %b", isPromptStopVisible(role));
                stopShareLayout.setVisibility(isPromptStopVisible(role) ? View.VISIBLE : View.GONE);
            }
            // Roles 0 and 2 always get the share button; other roles are left as they are.
            if (role == 0 || role == 2) {
                videoShareLayout.setVisibility(View.VISIBLE);
            }
            AppLog.infoWithTag(TAG, "updateSharePromptButton end");
        }
    }

    @Override
    public void clearWhiteboard() {
        // Clears the page and forces the next open to reload it.
        isWhiteboardDisplayed = false;
        whiteboardWebView.clearContent();
    }

    /**
     * Outside a meeting the icon is left alone. Otherwise the priority is: silenced, then speaker,
     * then wired headset or earpiece when no Bluetooth, then Bluetooth.
     */
    public void updateVoiceChannel() {
        boolean isBluetoothOn = PhoneAudioManager.getInstance().isBluetoothScoOn();
        AppLog.infoFormat(TAG, "updateVoiceChannel [isSpeakerSilence:%b, isSpeakerOn:%b, isBlueToothHeadsetOn:%b, isWiredHeadsetOn: %b, isInMeeting: %b] ",
                PhoneAudioManager.getInstance().isSpeakerSilenced(), PhoneAudioManager.getInstance().isSpeakerphoneOn(), isBluetoothOn,
                PhoneAudioManager.getInstance().isWiredHeadsetOn(), PhoneCallData.getInstance(getActivity()).isInMeeting());
        if (!PhoneCallData.getInstance(getActivity()).isInMeeting()) {
            return;
        }
        if (PhoneAudioManager.getInstance().isSpeakerSilenced()) {
            titleView.setVoiceImage(R.drawable.ic_voice_checked_slient);
        } else if (PhoneAudioManager.getInstance().isSpeakerphoneOn() && !PhoneAudioManager.getInstance().isSpeakerSilenced()) {
            titleView.setVoiceImage(R.drawable.ic_voice_checked_speaker);
        } else if (!isBluetoothOn && !PhoneAudioManager.getInstance().isSpeakerphoneOn() && !PhoneAudioManager.getInstance().isSpeakerSilenced()) {
            titleView.setVoiceImage(PhoneAudioManager.getInstance().isWiredHeadsetOn() ? R.drawable.ic_voice_checked_headset
                    : R.drawable.ic_voice_checked_earpiece);
        } else if (isBluetoothOn && !PhoneAudioManager.getInstance().isSpeakerSilenced()) {
            titleView.setVoiceImage(R.drawable.ic_voice_checked_headset_bluetooth);
        }
    }

    @Override
    public VideoViewPage getVideoView() {
        return viewPager;
    }

    /**
     * Builds the more menu's item values, matching popupListener's cases. Items 2 and 3 are always
     * present; Q&A (4) follows the meeting info for attendees and MeetingData otherwise; the rest
     * depend on the self user, so a missing user gives only 2, 3 and possibly 4.
     */
    public List<Integer> buildMenuOptions() {
        List<Integer> options = new ArrayList<>();
        User user = meetingState.getSelf();
        options.add(2);
        options.add(3);
        AppLog.infoFormat(TAG, "me: %s", user == null ? "null" : user.toString());
        if (meetingState.isAttendee()) {
            if (meetingState.getMeetingInfo().isOpenQA()) {
                options.add(4);
            }
        } else if (meetingState.isQaOpen()) {
            options.add(4);
        }
        if (user != null && user.canHandup()) {
            options.add(1);
        }
        if (user != null && !user.isHost()) {
            options.add(8);
        }
        if (user != null && user.isHost() && meetingState.isRecordAllowed()) {
            options.add(5);
        }
        if (user != null && user.canShareCamera()) {
            options.add(9);
        }
        if (user != null && user.isHost()) {
            options.add(7);
        }
        return options;
    }

    public TextView getToastText() {
        return toastText;
    }

    public View getToastLayout() {
        return toastLayout;
    }

    @Override
    public void setCurrentPage(int page) {
        viewPager.setCurrentItem(page);
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        // Returns true for every URL given to the web view client built with this fragment.
        return true;
    }

    @Override
    public void onShareStatusChanged(boolean changed) {

    }

    @Override
    public boolean isScrollEnabled() {
        return viewPager.isScrollEnabled();
    }

    @Override
    public void setViewPagerScrollable(boolean scrollable) {
        AppLog.debug(TAG, "setViewPagerScrollable: " + scrollable);
        viewPager.setScroll(scrollable);
    }

    /**
     * Toggles only when locked differs from the current enabled state, so swiping ends up enabled
     * exactly when locked is true; MeetingPresenter passes whether the pages can be switched.
     */
    @Override
    public void syncScrollLock(boolean locked) {
        // Example: enabled true and locked false flips swiping off; enabled true and locked true
        // leaves it on.
        if (locked != viewPager.isScrollEnabled()) {
            viewPager.setScroll(!viewPager.isScrollEnabled());
        }
    }
}
