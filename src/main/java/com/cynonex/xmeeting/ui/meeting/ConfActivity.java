/*
 * Runs the in-meeting screen. It hosts five page fragments in one container and shows one at a
 * time. Conference events arrive through confEventListener (registered with CallStatusManager) and
 * through the ConferenceCallback methods that confPresenter calls, and they are turned into
 * toasts, dialogs, control-popup switches and fragment updates. Device rotation posts delayed
 * messages to delayHandler, which rotate the camera and then call reviseOrientation.
 * onConfigurationChanged then applies the landscape or portrait layout. onCreate must run
 * initViews before any listener fires, because nearly every handler dereferences the fragments,
 * dialogs and conferenceManager that initViews creates.
 */
package com.cynonex.xmeeting.ui.meeting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cynonex.xmeeting.MainActivity;
import com.cynonex.xmeeting.R;
import com.cynonex.xmeeting.XMeetingApplication;
import com.cynonex.xmeeting.common.NetWorkStatusHelper;
import com.cynonex.xmeeting.common.WindowOrientationListener;
import com.cynonex.xmeeting.common.view.ConfirmDialog;
import com.cynonex.xmeeting.common.view.InputDialog;
import com.cynonex.xmeeting.common.view.InviteUserDialog;
import com.cynonex.xmeeting.common.view.LeaveDialog;
import com.cynonex.xmeeting.common.view.MeetingControlPopup;
import com.cynonex.xmeeting.common.view.MeetingPopups;
import com.cynonex.xmeeting.common.view.VideoOptionPopup;
import com.cynonex.xmeeting.ui.meeting.fragment.ChatListFragment;
import com.cynonex.xmeeting.ui.meeting.fragment.MeetingFragment;
import com.cynonex.xmeeting.ui.meeting.fragment.ParticipantFragment;
import com.cynonex.xmeeting.ui.meeting.fragment.QAFragment;
import com.cynonex.xmeeting.ui.meeting.fragment.VideoSettingsFragment;
import com.cynonex.xmeeting.video.CodecManager;
import com.cynonex.xmeeting.video.view.CameraLinearLayout;
import com.cynonex.xmeeting.xml.entity.User;

import app.audio.CallStatusInfo;
import app.audio.CallStatusManager;
import app.audio.PhoneAudioManager;
import app.audio.PhoneUtils;
import app.meeting.ui.ConferenceCallback;
import app.listener.LineStateListener;
import compat.ColorUtils;
import app.meeting.MeetingData;
import app.meeting.PhoneCallData;
import app.util.AppLog;
import app.meeting.main.ChatPresenter;
import app.meeting.main.ConferencePresenter;
import app.type.ActionType;
import chat.ChatType;
import app.type.MuteState;
import app.common.AppPreferences;
import app.common.AppUtils;
import app.common.ErrorCodeUtil;
import app.common.Logger;
import app.common.TextHighlight;
import app.common.ToastUtil;
import app.common.ViewAnimator;

import java.util.Map;

/**
 * Meeting page
 */
public class ConfActivity extends BaseConfActivity implements ConferenceCallback,
		CameraLinearLayout.CameraStateListener {

	/* constants */
	private static final String TAG = "ConfActivity";
	/**
	 * Milliseconds between a meeting-page toast and uiHandler message 0 hiding it. Each new toast
	 * removes the pending message first, so the 3000 ms restarts from the latest toast.
	 */
	private static final int TOAST_HIDE_DELAY = 3000;

	/**
	 * meeting data
	 */
	private MeetingData accountData = MeetingData.getInstance();
	/**
	 * Stays null until initViews assigns it during onCreate. The click listeners and delayHandler
	 * read it without a null check, so they rely on onCreate having finished.
	 */
	private PhoneCallData conferenceManager;
	/** meeting role */
	private int role = 1;

	/** screen brightness */
	private PowerManager.WakeLock lightWakeLock;
	/**
	 * Proximity screen-off lock. onProximityChanged acquires it while an object is near in
	 * earpiece mode and releases it when far. onDestroy releases it and sets it to null.
	 */
	private PowerManager.WakeLock screenWakeLock;

	/* dialog */
	private LeaveDialog exitDialog;
	/**
	 * The dialogs are all built in initViews. dismissDialogs calls isShowing on leaveDialog,
	 * hostCodeDialog and inviteDialog directly, so it must not run before initViews.
	 */
	private InputDialog hostCodeDialog;
	private InviteUserDialog inviteDialog;
	private ConfirmDialog leaveDialog;
	/** ready to start meeting */
	private ConfirmDialog prepareDialog;
	/**
	 * Rebuilt on every onCallNow, so callNowListener always dismisses the most recent one.
	 */
	private ConfirmDialog callNowDialog;
	private ConfirmDialog reconnectDialog;
	/** 悬浮窗 */
	private MeetingControlPopup confPopupWindow;

	/**
	 * Built in initViews with rotationListener, whose selection callback does nothing.
	 */
	private VideoOptionPopup rotationHelper;
	
	/**
	 * Outer toast container, used while portrait (useOuterToast true). In landscape, setLandscape
	 * hides it and the meeting fragment's own toast layout is used.
	 */
	private View toastLayout;

	/**
	 * Local camera preview. It reports camera state back through setCameraInterface(this) in
	 * initViews.
	 */
	private CameraLinearLayout cameraLayout;

	/**
	 * Receives the page background colour and serves as an anchor for the control popup.
	 */
	private View meetingMainView;
	/**
	 * First anchor view for the control popup in showConfPopup, also handed out by getSpaceLayout.
	 */
	private View spaceLayout;

	/** Whether the toast is shown in the outer layout (portrait) instead of inside the meeting fragment */
	private boolean useOuterToast = true;
	/**
	 * Computed once in initViews; showPrepareIfNeeded shows prepareDialog only when it is true.
	 */
	public boolean showPrepareDialog = false;

	/**
	 * True from the moment showToast reaches the meeting-page branch until uiHandler message 0
	 * fires. setLandscape and updateToastVisibility only reveal a toast layout while it is true.
	 */
	private boolean toastShowing = false;
	/** Whether to determine the direction of the screen */
	private boolean needRevise = true;
	/** Set once the session is ready */
	public boolean sessionReady = false;
	/**
	 * Set just before PhoneUtils.startConference. The first TYPE_START_CONF result clears it and
	 * then prepares panelists, so that step runs once per start request.
	 */
	private boolean startingConf = false;
	/**
	 * Set by onConfigurationChanged and cleared by onPause. No pause follows a change the activity
	 * handles itself, so onPause asks isChangingConfigurations whether to keep lightWakeLock.
	 */
	private boolean configChanged = false;
	/**
	 * Built at field initialisation with this activity as both context and callback target, so it
	 * exists before onCreate.
	 */
	private ConferencePresenter confPresenter = new ConferencePresenter(this, this);

	/**
	 * The five page fragments, either recovered by tag in initFragments after recreation or
	 * created there.
	 */
	private MeetingFragment meetingFragment;
	private ParticipantFragment participantFragment;
	private QAFragment qaFragment;
	private ChatListFragment chatListFragment;
	private VideoSettingsFragment videoSettingsFragment;

	/**
	 * Either "30" or "15", taken from the frame-rate preference. updateFrameRate compares it with
	 * the current preference value.
	 */
	private String frameRate;

	private SensorManager sensorManager;

	/**
	 * May be null on devices without a proximity sensor; onResume then registers no listener.
	 */
	private Sensor proximitySensor;
	/** listens for device rotation */
	private WindowOrientationListener orientationListener;

	/**
	 * Registered in onResume and unregistered in onPause, so proximity events arrive only while
	 * the activity is resumed.
	 */
	private SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			onProximityChanged(event);
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/* listener */
	private InputDialog.InputListener hostCodeListener = new InputDialog.InputListener() {

		@Override
		public void onInputSubmitted(String hostCode) {
			// The outcome comes back as a TYPE_HOST_MEETING action result, which reopens this
			// dialog with its cached value whatever the result code.
			confPresenter.claimHost(hostCode);
			hostCodeDialog.dismiss();
		}

	};

	private InviteUserDialog.OnInviteListener inviteListener = new InviteUserDialog.OnInviteListener() {

		@Override
		public void onInvite(String mail) {
			// The invite outcome is reported later through onActionResult or onErrorMessage as a
			// toast.
			confPresenter.inviteByEmail(mail);
		}
	};

	/**
	 * Passed to the control popup in showConfPopup.
	 */
	public OnClickListener inviteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			confPresenter.onInviteClicked();
		}
	};

	/**
	 * While the control popup is visible, the page turns white with a light status bar; otherwise
	 * it is black with the dark-theme status bar, since the second argument is the negation of
	 * visibility.
	 */
	private MeetingControlPopup.OnVisibilityChangeListener windowStyleListener = new MeetingControlPopup.OnVisibilityChangeListener() {

		@Override
		public void onVisibilityChanged(boolean visibility) {
			setBackgroundColorRes(visibility ? R.color.white : R.color.black);
			setStatusBarStyle(visibility ? ColorUtils
					.getColor(ConfActivity.this, R.color.white) : ColorUtils
					.getColor(ConfActivity.this, R.color.black), !visibility);
		}
	};

	/**
	 * Starts the conference from the prepare dialog. startingConf is set before the request, so
	 * the result handler knows it should prepare panelists.
	 */
	private OnClickListener startConfListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			prepareDialog.dismiss();
			Logger.debug(TAG, "mStartConfListener");
			startingConf = true;
			// Both prepare-dialog choices set self view. A later initViews then computes
			// showPrepareDialog as false, because it requires !isSelfView().
			conferenceManager.setSelfView(true);
			PhoneUtils.startConference(conferenceManager.getConfNumber());
		}
	};

	private OnClickListener prepareCancelListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The prepare choice stays in preparation: it marks self view, prepares panelists and
			// shows the start-conference control on the meeting page instead of starting now.
			conferenceManager.setSelfView(true);
			confPresenter.prepareProPanelists();
			if (meetingFragment != null) {
				meetingFragment.showStartConference();
			}
		}
	};

	private OnClickListener callNowListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			callNowDialog.dismiss();
			// Invites the selected panelists, then shows a local toast at once, without waiting
			// for a result.
			confPresenter.inviteSelectedPanelists();
			ToastUtil.showToast(R.string.toast_call_ipv, ConfActivity.this);
		}
	};

	/**
	 * Leaves locally. It is the OK action of leaveDialog and the second action of the host's
	 * LeaveDialog, and it closes the whiteboard before finishConference tears down dialogs and the
	 * presenter.
	 */
	public OnClickListener exitListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Logger.debug(TAG, "mExitListener!");
			meetingFragment.closeWhiteBoardOnExit();
			finishConference();
		}
	};

	/**
	 * Given to the host's LeaveDialog as its first action. It closes the whiteboard and calls
	 * kickUser with the literal target "all" for the current conference number.
	 */
	public OnClickListener leaveListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Logger.debug(TAG, "mLeaveListener!");
			meetingFragment.closeWhiteBoardOnExit();
			PhoneUtils.kickUser("all", conferenceManager.getConfNumber());
		}
	};

	public OnClickListener reconnectListener = new OnClickListener() {

		// Finishes this activity first, then broadcasts the reconnect action, with a slide-out
		// transition.
		@Override
		public void onClick(View v) {
			onConferenceEnd();
			sendBroadcast(new Intent(
					"com.action.xmeeting.reconnect"));
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
	};

	public OnClickListener reconnectCancelListener = new OnClickListener() {

		// Declining to reconnect closes the dialog and finishes the activity without broadcasting.
		@Override
		public void onClick(View v) {
			reconnectDialog.dismiss();
			onConferenceEnd();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
	};

	public OnClickListener dialogClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The double-click guard stops a second tap from acting again; hosts get exitDialog
			// and everyone else gets leaveDialog, shown only if it is not already showing.
			if (!AppUtils.isDoubleClick()) {
				Dialog dialog = isHost() ? exitDialog : leaveDialog;
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
			}
		}
	};

	private VideoOptionPopup.OnOptionSelectedListener rotationListener = new VideoOptionPopup.OnOptionSelectedListener() {

		@Override
		public void onOptionSelected(int position) {

		}
	};

	/**
	 * Receives only delayed messages from orientationListener. what 0 re-evaluates the requested
	 * orientation, and what 1 rotates the camera to the rotation in arg1. onPause removes only
	 * what 0, and onDestroy clears both.
	 */
	@SuppressLint("HandlerLeak")
	private Handler delayHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Logger.debug(TAG, "mDelayHandler what " + msg.what);
			switch (msg.what) {
			case 0:
				Logger.debug(TAG, "mDelayHandler="
						+ conferenceManager.isRemoteVideoOn());
				reviseOrientation();
				break;
			case 1:
				AppLog.warn(TAG, "should camera change orientation");
				cameraLayout.setCameraRotation(msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Overrides dispatchMessage rather than handleMessage. what 0 hides both toast layouts, what 1
	 * is the network check posted 500 ms after initViews, and what 2 is a deferred remote-video
	 * notice from onSharingChanged with arg1 1 for true.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				toastLayout.setVisibility(View.GONE);
				meetingFragment.getToastLayout().setVisibility(View.GONE);
				toastShowing = false;
				break;
			case 1:
				// Reads the current network state at message time, so the check reflects the state
				// 500 ms after initViews, not at creation.
				int netWorkState = NetWorkStatusHelper.getNetWorkState(ConfActivity.this);
				handleNetworkChange(netWorkState);
				break;
			case 2:
				meetingFragment.notifyRemoteVideo(msg.arg1 == 1);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Registered with CallStatusManager in initViews and unregistered in onDestroy, so these
	 * callbacks only reach a created activity.
	 */
	public LineStateListener confEventListener = new LineStateListener() {

		@Override
		public void onActionResult(ActionType type, int resultCode,
				String message, String target) {
			if (type == ActionType.TYPE_HOST_MEETING) {
				hostCodeDialog.showWithCachedValue(true);
			} else if (type == ActionType.TYPE_START_CONF) {
				// Consumes the flag set by startConfListener whatever the result code, so a failed
				// start still prepares panelists.
				if (startingConf) {
					startingConf = false;
					confPresenter.prepareProPanelists();
				}
				// For a start request, -1 produces no toast; any other code is mapped to its
				// message. Only 20036's message takes target as its format argument.
				if (resultCode != -1) {
					String result = ErrorCodeUtil.getErrorResult(ConfActivity.this, resultCode);
					if (resultCode == 20036) {
						result = String.format(result,target);
					}
					showToast(null, result);
				}
				
			} else if (type == ActionType.TYPE_SET_ROLE) {
				// The role-change result is always shown as the set-panelist message, with message
				// as the highlighted part.
				showToast(message, getString(R.string.set_panelist));
			} else {
				// resultCode = -1 typically means that the meeting is stopped
				if (resultCode == -1) {
					return;
				}
				String result = ErrorCodeUtil.getErrorResult(ConfActivity.this, resultCode);
				// these codes take the target name as format argument
				if (resultCode == 1000111 || resultCode == 1000112) {
					result = String.format(result, message);
					showToast(null, result);
				}else{
					showToast(null, result);
				}
			}
		}

		@Override
		public void onMuteStateChanged(MuteState muteState) {
			// Each of the five listed states picks its string resource for the toast below.
			int msgId = -1;
			switch (muteState) {
			case UNMUTE_SELF_SUCCESS:
				msgId = R.string.unmute_self_success;
				break;
			case UNMUTED_BY_HOST:
				msgId = R.string.unmuted_by_host;
				break;
			case UNMUTE_SELF_SUCCESS_MUTED:
				msgId = R.string.unmute_self_success_muted;
				break;
			case MUTE_SELF_SUCCESS:
				msgId = R.string.mute_self_success;
				break;
			case MUTED_BY_HOST:
				msgId = R.string.muted_by_host;
				break;
			default:
				break;
			}
			showToast(null, getString(msgId));
		}

		@Override
		public void onPauseCamera() {
			ConfActivity.this.pauseCameraView();
		}

		@Override
		public void onMeOptionChanged(Map<Integer, String> options) {
			meetingFragment.updateMeOption(options);
		}

		@Override
		public void onSxChanged(Map<Integer, String> list) {
			Logger.debug(TAG, "handleMeSX+++++++++" + list);
			// Key 0 holds the hand state: any non-empty value other than "1" shows the hand-down
			// toast, and any non-empty value refreshes the more list. Key 2 equal to "1" puts the
			// meeting page in its waiting-for-host state, and any other value under key 2 takes it
			// out.
			if (list == null || list.size() == 0) {
				return;
			}
			String str = list.get(0);
			if (!TextUtils.isEmpty(str)) {
				if (!"1".equals(str)) {
					showToast(null, getString(R.string.hand_down));
				}
				// refresh more view
				meetingFragment.updateMorePopList();
			}
			if (list.containsKey(2)) {
				boolean isWatingHost = "1".equals(list.get(2));
				meetingFragment.updateWaitingHostMeeting(isWatingHost);
			}
		}

		@Override
		public void onErrorWithDesc(int errorCode, String desc) {
			showPopupMessage(desc + "\n"+ErrorCodeUtil.getErrorResult(ConfActivity.this, errorCode));
		}

		@Override
		public void onChatOptionChanged(Map<Integer, String> options) {
			// Only key 0 is read. Its value "1" sets the flag that picks the toast text and, for
			// hosts, the popup's chat switch.
			if (options == null || !options.containsKey(0)) {
				return;
			}

			boolean disableChat = "1".equals(options.get(0));
			showToast(null,
					getString(disableChat ? R.string.enable_chat
							: R.string.disable_chat));
			if (isHost()) {
				confPopupWindow.updateDisableChatSwitch(disableChat);
			}

		}

		@Override
		public void onCameraEvent(int camera) {
			// 20000 and 20001 both stop the camera view and update the share button, and 20000 is
			// the case passed to stopCameraView as true and worded as closed by host. 20002 shows
			// the camera again; other codes are ignored.
			boolean closedByHost = (camera == 20000);
			switch (camera) {
			case 20001:
			case 20000:
				showToast(null,
						getString(closedByHost ? R.string.close_camera_by_host
								: R.string.close_camera_by_self));
				cameraLayout.stopCameraView(closedByHost);
				setVideoState(false);
				break;
			case 20002:
				cameraLayout.showCamera();
				setVideoState(true);
				break;
			default:
				break;
			}
		}

		@Override
		public void onShareCameraResult(int screenResult) {
			// The flag comes from isMuteAudio. Together with result 904 it closes the local camera
			// with the camera-limit toast; 906 is forwarded to the meeting fragment when present;
			// other results do nothing.
			boolean camera = conferenceManager.isMuteAudio();
			Logger.debug(TAG, "share_camera_result : " + screenResult + "//" + camera);
			if (camera && screenResult == 904) {
				setLocalCamera(false);
				showToast(null, getString(R.string.camera_max_fail));
			} else if (906 == screenResult && meetingFragment != null) {
				meetingFragment.onCaptureFailed(screenResult);
			}
		}

		@Override
		public void onTimeTick(long seconds) {
			// The elapsed seconds are formatted by AppUtils.formatDuration before being shown as
			// the meeting time.
			String duration = AppUtils.formatDuration(seconds);
			meetingFragment.setMeetingTime(duration);
		}

		@Override
		public void onConfCode(int code) {
			AppLog.infoFormat(TAG, "handleConfCode code: %d", code);
			// Only these two codes reach the meeting page's end-code display; all others are just
			// logged.
			if (code == 20039 || code == 20041) {
				handleConfCode(code);
			}
		}

		@Override
		public void onRoleChanged(int newRole) {
			Logger.debug(TAG, "handleMeRoleChange=========" + newRole);
			Logger.debug(TAG, "handleMeRoleChange=========" + accountData.getSelfRole());
			// role is stored first so that isHost and later toasts see the new value. initViews
			// also calls this once with the starting role, so every fragment gets a role before
			// any server event.
			role = newRole;
			qaFragment.updateRole(newRole);
			participantFragment.setRole(newRole);
			meetingFragment.updateRecordState(
					accountData.isMeetingRecording(), newRole);
			meetingFragment.updateLockVisible(accountData.isMeetingLocked());
			meetingFragment.updateSharePromptButton(newRole);
		}

		@Override
		public void onErrorMessage(int code, String text) {
			showToast(text, ErrorCodeUtil.getErrorResult(ConfActivity.this, code));
		}

		@Override
		public void onConferenceStarted() {
			showToast(null, getString(R.string.toast_start_conf));
		}

		@Override
		public void onSessionReady() {
			// Marks the session ready. The presenter-closed toast is shown only while the app is
			// in the foreground, but presenting is stopped either way.
			sessionReady = true;
			if (XMeetingApplication.isRunForeground()) {
				meetingFragment.toastClosePresenterByHost();
			}
			meetingFragment.stopPresenting();
		}
		
	};

	/**
	 * With no network nothing changes, so the error dialog stays up. Once Wi-Fi or mobile data is
	 * reported, the inherited errorDialog is dismissed if showing.
	 */
	private void handleNetworkChange(int netWorkState) {
		Logger.debug(TAG, "netWorkChange!");
		if (netWorkState == NetWorkStatusHelper.NETWORK_STATE_NONET) {// no network
			return;
		}
		if ((netWorkState == NetWorkStatusHelper.NETWORK_STATE_WIFI || netWorkState == NetWorkStatusHelper.NETWORK_STATE_MOBILE)
				&& errorDialog.isShowing()) {// normal networks
			errorDialog.dismiss();
		}
	}

	/**
	 * Recovers fragments by tag so that a recreated activity reuses the instances the
	 * FragmentManager restored. Only meetingFragment is checked: if it is missing, all five are
	 * created and added together.
	 */
	private void initFragments() {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		meetingFragment = (MeetingFragment) fragmentManager.findFragmentByTag("meeting_tag");
		participantFragment = (ParticipantFragment) fragmentManager.findFragmentByTag("participant_tag");
		qaFragment = (QAFragment) fragmentManager.findFragmentByTag("qa_tag");
		chatListFragment = (ChatListFragment) fragmentManager.findFragmentByTag("chat_tag");
		videoSettingsFragment = (VideoSettingsFragment) fragmentManager.findFragmentByTag("video_settings_tag");

		if (meetingFragment == null) {
			meetingFragment = new MeetingFragment();
			participantFragment = new ParticipantFragment();
			qaFragment = new QAFragment();
			chatListFragment = new ChatListFragment();
			videoSettingsFragment = new VideoSettingsFragment();
			fragmentTransaction.add(R.id.fragment_content, meetingFragment,"meeting_tag");
			fragmentTransaction.add(R.id.fragment_content, participantFragment, "participant_tag");
			fragmentTransaction.add(R.id.fragment_content, qaFragment, "qa_tag");
			fragmentTransaction.add(R.id.fragment_content, chatListFragment, "chat_tag");
			fragmentTransaction.add(R.id.fragment_content, videoSettingsFragment, "video_settings_tag");
		}
		// Every page starts hidden. executePendingTransactions runs the adds at once, so
		// showFragment can find and show the meeting page immediately.
		fragmentTransaction.hide(meetingFragment);
		fragmentTransaction.hide(participantFragment);
		fragmentTransaction.hide(qaFragment);
		fragmentTransaction.hide(chatListFragment);
		fragmentTransaction.hide(videoSettingsFragment);
		fragmentTransaction.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
		showFragment(meetingFragment, false);
	}

	private void dismissDialogs() {
		// Closes every dialog and popup that could outlive the meeting: three dialogs, shared
		// popups, the control popup and the meeting page's share and more popups.
		if (leaveDialog.isShowing()) {
			leaveDialog.dismiss();
		}
		if (hostCodeDialog.isShowing()) {
			hostCodeDialog.dismiss();
		}
		if (inviteDialog.isShowing()) {
			inviteDialog.dismiss();
		}
		MeetingPopups.dismissMeetingInfo();
		MeetingPopups.dismissSecondaryPopup();
		confPopupWindow.dismiss();
		MeetingPopups.dismissImageConfirm();
		meetingFragment.dismissSharePopup();
		meetingFragment.dismissMorePopup();
	}

	/**
	 * The chat detail fragment lives only under its tag. When removeTempFragment is true it is
	 * removed and ft is committed here; otherwise it is just hidden with the other pages.
	 */
	private void hideAllFragments(FragmentManager fm, FragmentTransaction ft,
			boolean removeTempFragment) {
		Fragment chatDetailFragment = fm.findFragmentByTag("chat_detail_tag");
		if (chatDetailFragment != null) {
			if (removeTempFragment) {
				ft.remove(chatDetailFragment);
				ft.commit();
			} else {
				ft.hide(chatDetailFragment);
			}
		}
		hideFragment(meetingFragment, ft);
		hideFragment(participantFragment, ft);
		hideFragment(qaFragment, ft);
		hideFragment(chatListFragment, ft);
		hideFragment(videoSettingsFragment, ft);
	}

	private void showPrepareIfNeeded() {
		// Shown only when initViews computed showPrepareDialog as true.
		if (showPrepareDialog) {
			prepareDialog.show();
		}
	}

	@SuppressLint({ "InvalidWakeLockTag", "InlinedApi" })
	private void initViews() {
		// Order matters below: conferenceManager and role are set before showPrepareDialog,
		// because that uses isHost, which reads role. Fragments exist before the dialogs and
		// listeners that use them, and the event listener is registered before the initial
		// onRoleChanged.
		spaceLayout = findViewById(R.id.space_layout);
		toastLayout = findViewById(R.id.meeting_toast_layout);
		cameraLayout = (CameraLinearLayout) findViewById(R.id.meeting_camera_view);
		meetingMainView = findViewById(R.id.meeting_main_view);
		PowerManager powerManager = ((PowerManager) getSystemService(POWER_SERVICE));
		// Screen-bright lock, acquired in onResume and released in onPause unless the pause is for
		// a configuration change.
		lightWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "wake_up");

		sensorManager = ((SensorManager) getSystemService(Context.SENSOR_SERVICE));
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		screenWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, ConfActivity.class.getSimpleName());
		PhoneAudioManager.getInstance().startBluetooth();
		conferenceManager = PhoneCallData.getInstance(this);
		role = accountData.getSelfRole();
		// Frame rate recorded at start: "30" when the preference is enabled, else "15".
		frameRate = AppPreferences.isFrameRateEnabled(this) ? "30" : "15";
		AppLog.infoFormat(TAG, "old frame rate %s", frameRate);
		confPopupWindow = new MeetingControlPopup(this, windowStyleListener);
		rotationHelper = new VideoOptionPopup(this, rotationListener);
		// Example: a host (role 0) who has not yet entered self view, in webinar viewer state,
		// with mode 1 and a single host gets the prepare dialog. Any one condition failing skips
		// it.
		showPrepareDialog = !conferenceManager.isSelfView() && isHost()
				&& accountData.isWebinarViewer()
				&& conferenceManager.getMode() == 1
				&& !accountData.hasMultipleHosts();
		initFragments();

		hostCodeDialog = new InputDialog(this, false, hostCodeListener);
		inviteDialog = new InviteUserDialog(this, inviteListener);
		exitDialog = new LeaveDialog(this, leaveListener, exitListener);
		leaveDialog = new ConfirmDialog(this, exitListener, null, true)
				.setTitleResId(R.string.leave_meeting);
		reconnectDialog = new ConfirmDialog(this, reconnectListener,
				reconnectCancelListener, false)
				.setTitleResId(R.string.reconnect_show)
				.setOkText(R.string.reconnect).setDismissCallback();
		prepareDialog = new ConfirmDialog(this, startConfListener, prepareCancelListener,
				false).setTitleResId(R.string.prepare_content)
				.setOkText(R.string.start_meeting)
				.setCancelText(R.string.prepare_meeting);
		// Each reported rotation cancels pending delayHandler messages 0 and 1, so only the latest
		// rotation takes effect. Rotation is allowed only on the visible meeting page with no
		// popups and with video, whiteboard or a shared document on. Otherwise portrait is forced,
		// but the camera is still re-rotated when video is on or self is presenting.
		orientationListener = new WindowOrientationListener(this) {

			@SuppressLint("SourceLockedOrientationActivity")
			@Override
			public void onOrientationChanged(int rotation) {
				Logger.debug(TAG, "rotation：" + rotation);
				delayHandler.removeMessages(0);
				delayHandler.removeMessages(1);
				if (!meetingFragment.isHidden()
						&& !isPopupShowing()
						&& !confPopupWindow.isShowing()
						&& (accountData.isVideoOn()
								|| accountData.isWhiteBoardOpen() || meetingFragment.isShareDocument)) {
					Logger.info(TAG, "can change screen Orientation");
					// One device model gets 1000 ms before the camera rotation instead of 200 ms.
					// The orientation re-check always follows after 1000 ms.
					if ("MI 9".equals(android.os.Build.MODEL)) {
						Logger.debug(TAG, "aaaaaaaaaaaaaaaaaaaaaaaaaa");
						AppUtils.sendDelayedMessage(delayHandler, 1,
								rotation, 1000);
					} else {
						AppUtils.sendDelayedMessage(delayHandler, 1,
								rotation, 200);
					}
					AppUtils.sendDelayedMessage(delayHandler, 0, rotation,
							1000);
				} else {
					Logger.info(TAG, "can not change screen Orientation and force portrait ");
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					if (accountData.isVideoOn()
							|| accountData.isPresenting()) {
						AppLog.infoWithTag(TAG, "if video open,we should change camera orientation ");
						if ("MI 9".equals(android.os.Build.MODEL)) {
							Logger.debug(TAG, "aaaaaaaaaaaaaaaaaaaaaaaaaa");
							AppUtils.sendDelayedMessage(delayHandler, 1,
									rotation, 1000);
						} else {
							AppUtils.sendDelayedMessage(delayHandler, 1,
									rotation, 200);
						}
						AppUtils.sendDelayedMessage(delayHandler, 0,
								rotation, 1000);
					}
				}
			}
		};
		orientationListener.enable();
		// First network check, 500 ms after start, to dismiss a stale error dialog if a network is
		// already up.
		uiHandler.sendEmptyMessageDelayed(1, 500);
		cameraLayout.setCameraInterface(this);
		showPrepareIfNeeded();
		confPresenter.registerStateReceiver();
		CallStatusManager.getInstance(this).setListener(confEventListener);
		// Pushes the role read above into the fragments and the record, lock and share controls.
		confEventListener.onRoleChanged(role);
		startCameraView();
		setBackgroundColorRes(R.color.black);
		setStatusBarStyle(ColorUtils.getColor(this, R.color.black), true);
	}

	/**
	 * Tears down in order: dialogs and popups, then the presenter, then the meeting page's screen
	 * capture and the activity itself through onConferenceEnd.
	 */
	private void finishConference() {
		Logger.debug(TAG,"onFinish===============");
		dismissDialogs();
		confPresenter.release();
		onConferenceEnd();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}
	
	/**
	 * Adds a hide only for a non-null fragment that is currently visible.
	 */
	private void hideFragment(Fragment fragment,
			FragmentTransaction fragmentTransaction) {
		if (fragment != null && !fragment.isHidden()) {
			fragmentTransaction.hide(fragment);
		}
	}

	@SuppressLint("InlinedApi")
	private void setStatusBarStyle(int barColorId, boolean isBlackStatusBar) {
		Window window = getWindow();
		// Broke through the top, full screen
		window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Cancel full screen
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// set status bar text color
		if (isBlackStatusBar) {
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		} else {
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
		// clear translucency so that the status bar color takes effect
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(barColorId);
		// Re-reads the decor flags and ORs in the layout flags again, so the final flags match the
		// branch above.
		int option = window.getDecorView().getSystemUiVisibility()
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		int newOption = isBlackStatusBar ? option | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				: option | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		window.getDecorView().setSystemUiVisibility(newOption);
	}

	private void updateFrameRate(){
		// Called when returning to the meeting page. If the preference changed, the camera is
		// reset to portrait rotation 0 before the new rate is recorded; an unchanged rate does
		// nothing.
		String newFrameRate = AppPreferences.isFrameRateEnabled(this)?"30":"15";
		AppLog.infoFormat(TAG, "old framerate: %s, framerate: %s", frameRate, newFrameRate);
		if(!frameRate.equals(newFrameRate)){
			changeCameraOrientation(false);
			frameRate = newFrameRate;
		}
	}
	
	@SuppressLint("WakelockTimeout")
	private void onProximityChanged(SensorEvent event) {
		boolean isSpeaker = PhoneAudioManager.getInstance().isSpeakerphoneOn();
		boolean isHeadsetOn = PhoneAudioManager.getInstance().isWiredHeadsetOn();
		boolean bluetoothHeadsetOn = PhoneAudioManager.getInstance().isBluetoothScoOn();
		boolean isSpeakerSilence = PhoneAudioManager.getInstance().isSpeakerSilenced();
		AppLog.infoFormat(TAG, "SensorNearby:[isSpeaker: %b, headsetOn: %b, blueToothHeadsetOn: %b]", isSpeaker, isHeadsetOn, bluetoothHeadsetOn);
		// Acts only in earpiece mode: no speakerphone, wired headset or Bluetooth SCO, and the
		// speaker not silenced. Near holds the proximity screen-off lock, and far releases it.
		// Each branch checks isHeld, so repeated events do not acquire or release twice.
		if (!isSpeaker && !isHeadsetOn && !bluetoothHeadsetOn && !isSpeakerSilence) {
			if (isNearSensor(event)) {
				if (!screenWakeLock.isHeld()) {
					screenWakeLock.acquire();
				}
				Logger.debug(TAG, "screen on");
				
			} else {
				if (screenWakeLock.isHeld()) {
					screenWakeLock.release();
				}
				Logger.debug(TAG, "screen off");
			}
		}

	}

	/**
	 * Set camera status
	 */
	private void setVideoState(boolean isCameraShare) {
		meetingFragment.updateShareCameraButton(isCameraShare);
	}

    @Override
    public void onPresentChanged(boolean isOpenPresent) {
        // Toasts the new share permission, updates the meeting page, and refreshes the popup's
        // share switch only while the popup is open.
        showToast(null, getString(isOpenPresent ? R.string.enablePresent : R.string.disablePresent));
        if (meetingFragment != null) {
            meetingFragment.changeAllowShare(isOpenPresent);
        }
        if (confPopupWindow != null && confPopupWindow.isShowing()) {
            confPopupWindow.updateShareSwitch();
        }
    }

	@Override
	public void onPresenterChanged(boolean isPresenter) {
		meetingFragment.updatePresenterView(isPresenter);
	}

	@Override
	public void dismissPrepareIfShowing() {
		// Safe to call before initViews, since a null dialog is skipped.
		if (prepareDialog != null && prepareDialog.isShowing()) {
			prepareDialog.dismiss();
		}
	}

	@Override
	public void onLockChanged(boolean isOpenLock) {
		// Updates both the meeting page's lock indicator and the control popup's lock switch.
		meetingFragment.updateLockVisible(isOpenLock);
		confPopupWindow.updateLockSwitch(isOpenLock);
	}

	@Override
	public void onRecordingChanged(boolean recording) {
		// Uses the stored role, so hosts and others can get different record controls.
		meetingFragment.updateRecordState(recording, role);
		if (confPopupWindow != null) {
			confPopupWindow.updateRecordingSwitch(recording);
		}
	}

	@Override
	public void onUnreadCountChanged(int unreadCount) {
		meetingFragment.updateUnreadCount(unreadCount);
	}

	/**
	 * The chat page reloads through its own ChatPresenter receiver, and onUnreadCountChanged
	 * follows with the badge, so nothing is left to do here.
	 */
	@Override
	public void onNewMessage() {
	}

	@Override
	public void onVoiceChannelChanged() {
		// Forwards the voice channel change to the meeting page when it exists.
		if (meetingFragment != null) {
			meetingFragment.updateVoiceChannel();
		}
	}

	/**
	 * While the share view is showing, a cleared needRevise skips exactly one switch to full
	 * sensor and is then set back to true. Outside sharing, full sensor is used only on the
	 * visible meeting page with self present, shared video and remote video on. Every other case
	 * is portrait.
	 */
	@SuppressLint("SourceLockedOrientationActivity")
	public void reviseOrientation() {
		AppLog.infoWithTag(TAG, "isNeedRevise: " + needRevise);
		if (meetingFragment != null && meetingFragment.isWebViewVisible()) {
			if (!needRevise) {
				needRevise = true;
				return;
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			return;
		}
		if (meetingFragment != null && !meetingFragment.isHidden()
				&& !accountData.isSelfWaitingOrAbsent() && accountData.shouldShowRemoteVideo()
				&& conferenceManager.isRemoteVideoOn()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onSearchDismiss() {
		// Clears search focus only when the participant page is visible and self is waiting or
		// absent.
		if (!participantFragment.isHidden() && accountData.isSelfWaitingOrAbsent()) {
			participantFragment.dismissSearchFocus();
		}
	}

	public void pauseCameraView() {
		// Stops the preview without hiding the view; resumeCamera in onResume restarts it.
		if (cameraLayout != null) {
			cameraLayout.stopCameraPreview();
		}
	}

	@Override
	public void onDocumentState(boolean openDocument) {
		if (meetingFragment != null) {
			// Document sharing uses shareMode 2 with URL type "doc" and clears isShareDocument;
			// whiteboard state changes use shareMode 1 instead.
			meetingFragment.shareMode = 2;
			meetingFragment.shareUrlType = "doc";
			meetingFragment.isShareDocument = false;
			meetingFragment.updateWhiteBoardState(openDocument);
		}
	}

	/**
	 * While the meeting fragment is not resumed, the notice is retried 500 ms later through
	 * uiHandler.
	 */
	@Override
	public void onSharingChanged(boolean isChangeRemote) {
		if (!meetingFragment.isResumed()) {
			uiHandler.sendMessageDelayed(uiHandler.obtainMessage(2, isChangeRemote ? 1 : 0, 0), 500);
		} else {
			meetingFragment.notifyRemoteVideo(isChangeRemote);
		}
	}

	/**
	 * Exposes the host-code dialog.
	 */
	public InputDialog getHostCodeDialog() {
		return hostCodeDialog;
	}

    @Override
    public void onConferenceEnd() {
		// Stops screen capture before finishing. MainActivity.needsReload and
		// XMeetingApplication.defaultEnabled are set before finish, so the next screen sees them.
		meetingFragment.stopCaptureScreen();
		AppLog.errorWithTag("ConfActivity", "ConfActivity finish");
        MainActivity.needsReload = true;
        XMeetingApplication.defaultEnabled = true;
        this.finish();
	}

	/**
	 * Current role; 0 means host, as isHost tests.
	 */
	public int getRole() {
		return role;
	}

	/**
	 * Same anchor view that showConfPopup uses.
	 */
	public View getSpaceLayout() {
		return spaceLayout;
	}

	@Override
	public void onQaChanged(boolean isOpenQA) {
		AppLog.infoFormat(TAG,
				"changedQA:[isOpenQA: %b, meetingFragment not null:%b, QAFragment Visible:%b ]",
				isOpenQA, meetingFragment != null, qaFragment != null
						&& !qaFragment.isHidden());
		showToast(
				null,
				getString(
						isOpenQA ? R.string.enableQA
								: R.string.disableQA));
		if (meetingFragment != null) {
			meetingFragment.refreshMoreButtonState();
		}
		// Turning Q&A off while the Q&A page is visible returns to the meeting page. The popup's
		// Q&A switch refreshes only while the popup is open, and startQa runs on every change.
		if (qaFragment != null && !qaFragment.isHidden() && !isOpenQA) {
			switchPage(0);
		}
		if (confPopupWindow != null && confPopupWindow.isShowing()) {
			confPopupWindow.updateQaSwitch();
		}
		if (qaFragment != null) {
			qaFragment.startQa();
		}
	}

	public boolean isHost() {
		// Hosts have role 0; the field starts at 1 until initViews reads the real role.
		return role == 0;
	}

	/**
	 * Whether the proximity sensor reports an object near the screen
	 */
	public Boolean isNearSensor(SensorEvent event) {
		// Near means the reading is below the smaller of the sensor's maximum range and 4.
		// Example: maxRange 5 gives threshold 4, so 3.0 is near. A sensor with maxRange 1
		// reporting 0 or 1 is near only at 0.
		float distance = event.values[0];
		float maxRange = event.sensor.getMaximumRange();
		Logger.debug("TAG", "Proximity sensor report ["
				+ distance + "] , for max range [" + maxRange + "]");
		return distance < (maxRange <= 4 ? maxRange : 4);
	}

	/**
	 * Display toast
	 */
	@Override
	public void onToast(int id) {
		// Shows a system toast for the given resource id.
		ToastUtil.showToast(id, this);
	}

	public boolean isToastShowing(){
		// True while a meeting-page toast is up; see toastShowing.
		return toastShowing;
	}

	@Override
	public void onErrorDismiss() {
		// Dismisses the inherited errorDialog only when it is showing.
		if (errorDialog.isShowing()) {
			errorDialog.dismiss();
		}
	}

	@Override
	public void onReconnect() {
		// Clears every dialog and popup first. If CodecManager reports an end codec, the session
		// is reset to an empty CallStatusInfo and the reconnect dialog is shown once; while it
		// shows, onResume does not finish the activity. Otherwise the meeting ends immediately.
		dismissDialogs();
		dismissPopup();
		if (CodecManager.getInstance().getEndCodec()) {
			Logger.debug(TAG, "mReconnectDialog");
			if (!reconnectDialog.isShowing()) {
				Logger.debug(TAG, "CodecManager !");
				conferenceManager.setSession(new CallStatusInfo(null, null));
				reconnectDialog.show();
			}
		} else {
			onConferenceEnd();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
	}

	public void hideCameraView() {
		// Hides the camera view for non-meeting pages; startCameraView resizes it again for the
		// meeting page.
		if (cameraLayout != null) {
			cameraLayout.hideView();
		}
	}

	/**
	 * title is a resource id shown in the error dialog.
	 */
	@Override
	public void onTitleChanged(int title) {
		// Replaces the inherited error dialog's content with the given resource.
		errorDialog.setContentRes(title);
	}

	public boolean handleChatBack() {
		// Applies only while the chat page is visible. An open search closes first, then an open
		// panel, each consuming the back press. Otherwise the keyboard is hidden and false lets
		// onKeyDown continue.
		if (!chatListFragment.isHidden()) {
			if (chatListFragment.isSearchOpen()) {
				chatListFragment.closeSearch();
				return true;
			}
			if (chatListFragment.isPanelOpen()) {
				chatListFragment.closePanel();
				return true;
			}
			AppUtils.hideSoftKeyboard(this);
		}
		return false;
	}

	@Override
	public void onCallNow(String number) {
		(callNowDialog = new ConfirmDialog(this, callNowListener, null, true)
				.setTitleText(number).setOkText(R.string.call_now)).show();
	}

	@Override
	public void onStateChanged(int state) {
		// Forwarded only once the meeting fragment exists.
		if (meetingFragment != null) {
			meetingFragment.onStateChanged(state);
		}
	}

	public void switchPage(int index) {
		// Index 0 is the meeting page, 1 participants, 2 chat, 3 Q&A and 4 video settings; other
		// values change nothing. Only the meeting page keeps the camera, black background and
		// frame-rate check. Every other page hides the camera and turns white, and Q&A also leaves
		// landscape meeting mode.
		switch (index) {
		case 0:
			// change the size of cameraView
			startCameraView();
			updateFrameRate();
			setBackgroundColorRes(R.color.black);
			showFragment(meetingFragment, false);
			break;
		case 1:
			hideCameraView();
			setBackgroundColorRes(R.color.white);
			showFragment(participantFragment, false);
			break;
		case 2:
			hideCameraView();
			setBackgroundColorRes(R.color.white);
			showFragment(chatListFragment, false);
			break;
		case 3:
			hideCameraView();
			setMeetingMode(false);
			setBackgroundColorRes(R.color.white);
			showFragment(qaFragment, false);
			break;
		case 4:
			hideCameraView();
			setBackgroundColorRes(R.color.white);
			showFragment(videoSettingsFragment, false);
		  default:
		      break;
		}
	}

	@Override
	public void showToast(String highlight, String text) {
		// Nothing is shown when both texts are empty, or when the text is recognised as an unknown
		// error.
		if (TextUtils.isEmpty(highlight) && TextUtils.isEmpty(text)) {
			return;
		}

		if(AppUtils.isUnknownError(this,text)){
			// if unknown error report,no toast
			return;
		}

		// The open control popup shows the toast too, in addition to whichever page gets it below.
		if (confPopupWindow != null && confPopupWindow.isShowing()) {
			confPopupWindow.showToast(highlight, text);
		}
		// Routes to the first visible page among participants, chat and Q&A, each with its own
		// toast view. The meeting page, or no visible page, falls through to the shared layouts
		// below.
		if (!participantFragment.isHidden()) {
			participantFragment.getToastView().showToast(highlight,text);
		} else if (!chatListFragment.isHidden()) {
			chatListFragment.getToastView().showToast(highlight,text);
		} else if (!qaFragment.isHidden()) {
			qaFragment.getToastView().showToast(highlight,text);
		} else {
			// Cancels any pending hide, so the 3000 ms window restarts with this toast.
			uiHandler.removeMessages(0);
			View layout = useOuterToast ? toastLayout : meetingFragment
					.getToastLayout();
			// While self is waiting or absent, the chosen layout is hidden and toastShowing is
			// left unchanged.
			if (accountData.isSelfWaitingOrAbsent()) {
				layout.setVisibility(View.GONE);
				return;
			}
			toastShowing = true;
			// A visible meeting fragment always uses its own layout, whatever useOuterToast chose
			// above.
			if (!meetingFragment.isHidden()) {
				layout = meetingFragment.getToastLayout();
			}
			if (layout != null && layout.getVisibility() != View.VISIBLE) {
				ViewAnimator.fadeIn(layout, 500);
				layout.setVisibility(View.VISIBLE);
			}
			// The text is written to both the outer and the fragment toast views, so switching
			// orientation or page shows the same message. A non-empty highlight is coloured within
			// the text.
			if (!TextUtils.isEmpty(highlight)) {
				TextHighlight.showColoredLabel(highlight, text,
						(TextView) findViewById(R.id.meeting_toast),
						getResources().getColor(R.color.ok));
				TextHighlight.showColoredLabel(highlight, text,
						meetingFragment.getToastText(), getResources()
								.getColor(R.color.ok));
			} else {
				((TextView) findViewById(R.id.meeting_toast)).setText(text);
				meetingFragment.getToastText().setText(text);
			}
			uiHandler.sendEmptyMessageDelayed(0, TOAST_HIDE_DELAY);
		}

	}

	/**
	 * start to capture the camera
	 */
	public void startCameraView() {
		if (cameraLayout != null) {
			// start to capture the camera
			cameraLayout.updateCameraSize();
		}
	}

	public void changeCameraOrientation(boolean isLandscape) {
		AppLog.warn(TAG, "mCameraView is changeOrientation");
		// Rotation value 1 is landscape and 0 is portrait, the same values delayHandler message 1
		// receives.
		cameraLayout.setCameraRotation(isLandscape ? 1 : 0);
	}

	public void showChatDetail(ChatPresenter.ChatTarget target) {
		// Switches to the chat page first, so the chat list is visible when it receives the
		// target.
		switchPage(2);
		chatListFragment.updateChatMember(target);
	}

	@Override
	public void onViewListChanged(boolean showViewList) {
		showToast(null,
				getString(showViewList ? R.string.allow_view_list
						: R.string.no_allow_view_list));
		// Only hosts have the view-list switch updated in the control popup; everyone gets the
		// toast.
		if (isHost()) {
			confPopupWindow.updateViewListAllSwitch(showViewList);
		}
		if (meetingFragment != null) {
			meetingFragment.refreshMoreButtonState();
		}
	}

	public void handleConfCode(int code) {
		// Called from onConfCode for the two codes it accepts.
		meetingFragment.showMeetingEndCode(code);
	}

	public void setLandscape(boolean land) {
		// Landscape goes full screen and uses the fragment toast. The outer toast stays visible
		// only when portrait and a toast is showing. Open info, secondary, share and more popups
		// are dismissed on every change.
		useOuterToast = !land;
		AppUtils.setFullScreen(ConfActivity.this, land);
		int visibility = land ? View.GONE : View.VISIBLE;
		toastLayout.setVisibility(toastShowing ? visibility : View.GONE);
		MeetingPopups.dismissMeetingInfo();
		MeetingPopups.dismissSecondaryPopup();
		meetingFragment.dismissSharePopup();
		meetingFragment.dismissMorePopup();
	}

	public void setLocalCamera(boolean open) {
		// Opens or closes the local camera through cameraLayout; no-op before initViews.
		if (cameraLayout != null) {
			cameraLayout.setLocalCamera(open);
		}
	}

	public void showPopupMessage(String message) {
		// Error text is put into the inherited errorDialog's content.
		errorDialog.setContent(message);
	}

	public void updateToastVisibility(boolean hidden) {
		// Applies only while a toast is showing. The fragment layout follows hidden, and the outer
		// layout is always hidden.
		if (toastShowing) {
			meetingFragment.getToastLayout().setVisibility(hidden ? View.GONE : View.VISIBLE);
			toastLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onUserInfoChanged() {
		// The mute button updates only for a non-null self, but notifyMuteBySelf receives self
		// even when it is null.
		participantFragment.refreshPresenter();
		User self = accountData.getSelf();
		if (self != null) {
			meetingFragment.updateMuteButton(self);
		}
		meetingFragment.updateLayoutByRole();
		meetingFragment.notifyMuteBySelf(self);
		meetingFragment.refreshMoreButtonState();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request codes 1000 and 1001 reach the meeting fragment's result handler.
		if (requestCode == 1000 || requestCode == 1001) {
			meetingFragment.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/* override activity's call back */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Applies the new layout before re-orienting the camera. The camera layout is reset only
		// while the meeting page is visible.
		this.configChanged = true;
		boolean isLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		Logger.debug(TAG, "onConfigurationChanged isLand==========" + isLand);
		setLandscape(isLand);
        boolean isResetCamera = meetingFragment != null && !meetingFragment.isHidden();
		AppLog.warn(TAG, "isResetCamera: " + isResetCamera);
		cameraLayout.setOrientation(isResetCamera, isLand);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug(TAG, "onCreate ------- ");
		// Logs the launching intent, then inflates the layout; initViews needs those views.
		logComponent(getIntent());
		setContentView(R.layout.conference);
		initViews();
	}

	/**
	 * Dialogs are dismissed before super.onDestroy so that no dialog window outlives the activity.
	 * Pending handler messages are cleared so that no delayed toast, network or rotation step
	 * touches destroyed views. The proximity and screen locks are released if still held.
	 */
	@Override
	protected void onDestroy() {
		if (leaveDialog != null) {
			leaveDialog.dismiss();
		}
		if (exitDialog != null) {
			exitDialog.dismiss();
		}
        super.onDestroy();
		AppLog.infoWithTag(TAG, "------------------------------onDestroy");

		/* In onDestroy, release resource allocated */
		confPresenter.unregisterStateReceiver();
		orientationListener.disable();
		uiHandler.removeCallbacksAndMessages(null);
		delayHandler.removeCallbacksAndMessages(null);
		CallStatusManager.getInstance(this).setListener(null);
		if (screenWakeLock.isHeld()) {
			screenWakeLock.release();
		}
		if (lightWakeLock.isHeld()) {
			lightWakeLock.release();
		}
		// Cleared after release, so nothing can reuse the lock once the activity is destroyed.
		screenWakeLock = null;
		// Resets the application-wide meeting flags once the screen is gone.
		XMeetingApplication.inConference = false;
		XMeetingApplication.runningInForeground = true;
		XMeetingApplication.changeOrientation = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.debug(TAG, "onKeyDown :" + keyCode);
		// Back is resolved in order. The participant page clears its search or returns to the
		// meeting page. Chat back handling comes next, then a normal chat goes to participants. On
		// the meeting page the role's leave dialog opens. Any other page, for example Q&A or video
		// settings, returns to the meeting page. All of these consume the press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// handles excessive presses of the back button
			if (participantFragment != null && !participantFragment.isHidden()) {
				if (!participantFragment.clearSearch()) {// if not resetting the search box, switch to the conference screen
					switchPage(0);
				}
				return true;
			}
			if (handleChatBack()) {
				return true;
			}
			if (!chatListFragment.isHidden()&&ChatType.TYPE_NORMAL.equals(chatListFragment.getChatType())) {
				switchPage(1);
				return true;
			}
			if (chatListFragment.isHidden()&&(qaFragment.isHidden()&&videoSettingsFragment.isHidden())) {
				Dialog dialog = isHost() ? exitDialog : leaveDialog;
				dialog.show();
				return true;
			} else {
				switchPage(0);
				return true;
			}
		}
		// Other keys keep the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppLog.debug(TAG,"onNewIntent -------- ");
		// A new intent is only logged; it does not change the meeting state.
		logComponent(intent);
    }

	@Override
    protected void onPause() {
		super.onPause();
		Logger.debug(TAG,"onPause --------------- ");
		// Keeps the bright lock across a configuration change and releases it on a real pause.
		// configChanged is cleared only when the lock was held.
		if (lightWakeLock != null && lightWakeLock.isHeld()) {
			if (!isChangingConfigurations()) {
				lightWakeLock.release();
			}
			configChanged = false;
		}
		// Drops a pending orientation re-check and stops proximity events, so the screen lock is
		// not toggled while paused.
		delayHandler.removeMessages(0);
		sensorManager.unregisterListener(sensorListener);
	}

	@Override
    protected void onResume() {
		super.onResume();
		Logger.debug(TAG,"onResume --------- ");
		// Re-acquires the bright lock. If no call is running and the reconnect dialog is not
		// showing, the meeting is finished right away.
		if (!lightWakeLock.isHeld()) {
			lightWakeLock.acquire();
		}
		if (!PhoneCallData.getInstance(this).isCallStarted()&&!reconnectDialog.isShowing()) {
			finishConference();
		}
		cameraLayout.resumeCamera();
		
		// Proximity events start only when the device has the sensor.
		if (proximitySensor != null) {
			sensorManager.registerListener(sensorListener, proximitySensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		logComponent(getIntent());
    }

	@Override
	public void onInviteShow() {
		// Shows the invite dialog built in initViews.
		inviteDialog.show();
	}

	public void showFragment(Fragment fragment,
			boolean isShareMode) {
		// Showing the chat list while it is already visible is ignored, which keeps an open chat
		// detail in place.
		if (fragment == chatListFragment
				&& !chatListFragment.isHidden()) {
			return;
		}
		FragmentManager fragmentManager = getFragmentManager();
		try {
			// Pops back-stack entries immediately before building the page transaction.
			for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
				fragmentManager.popBackStackImmediate();
			}
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			hideAllFragments(fragmentManager, fragmentTransaction, isShareMode);
			Fragment chatDetailFragment = fragmentManager
					.findFragmentByTag("chat_detail_tag");
			// When the chat list is requested outside share mode and a chat detail exists, the
			// detail is shown instead. Only the meeting page gets the dark status bar.
			boolean isOtherFragment = fragment == chatListFragment
					&& chatDetailFragment != null && !isShareMode;
			AppLog.debug(TAG, "isOtherFragment: " + isOtherFragment);
			fragmentTransaction.show(isOtherFragment ? chatDetailFragment : fragment);
			fragmentTransaction.commitAllowingStateLoss();
			boolean isDarkTheme = (fragment == meetingFragment);
			setStatusBarStyle(isDarkTheme?ColorUtils.getColor(ConfActivity.this, R.color.black):ColorUtils.getColor(ConfActivity.this, R.color.white), isDarkTheme);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug(TAG, "showFragment 1error ==="+e.getMessage());
		}
	}

	@Override
	public void onShareClosed(boolean closed) {
		// Only a true value closes the whiteboard.
		if (closed) {
			meetingFragment.closeWhiteBoardOnExit();
		}
	}

	public void showConfPopup() {
		// Anchors the control popup to spaceLayout and meetingMainView and gives it the invite
		// click action.
		confPopupWindow.show(spaceLayout, meetingMainView, inviteClickListener);
	}

	/**
	 * A whiteboard opening on a legacy API server clears needRevise. The next
	 * reviseOrientation then leaves the orientation alone once.
	 */
	@Override
	public void onShareStateChanged(boolean whiteboardOpen) {
		if (meetingFragment != null) {
			meetingFragment.shareMode = 1;
			if (accountData.isLegacyApi() && whiteboardOpen) {
				needRevise = false;
			}
			meetingFragment.updateWhiteBoardState(whiteboardOpen);
		}
	}

	/**
	 * Forwards the landscape meeting mode to the meeting fragment.
	 */
	public void setMeetingMode(boolean isLandspace) {
		meetingFragment.setLandscape(isLandspace);
	}

	@Override
	public void onLocaleChanged() {
		// Reloads the participant list after a locale change.
		participantFragment.refreshList();
	}

	@Override
	public void onShowNumberChanged(boolean allowShowNumber) {
		showToast(
				null,
				getString(allowShowNumber ? R.string.enableShowNumber
						: R.string.disableShowNumber));
		if (participantFragment != null) {
			participantFragment.refreshPresenter();
		}
		// The popup's view-list switch follows the show-number setting, without the host check
		// that onViewListChanged applies.
		if (confPopupWindow != null) {
			confPopupWindow.updateViewListAllSwitch(allowShowNumber);
		}
	}

	public void setBackgroundColorRes(int res) {
		// Takes a colour resource and resolves it before setting the main view's background.
		meetingMainView.setBackgroundColor(getResources().getColor(res));
	}

	@Override
	public void onPrepareDismiss() {
		// Calls dismiss without a null or isShowing check.
		prepareDialog.dismiss();
	}

	@Override
	public void onPopupDismiss() {
		// Dismisses the control popup.
		confPopupWindow.dismiss();
	}

	@Override
	public void onMuteEnterChanged(boolean mutedEnter) {
		// Only hosts have the mute-on-entry switch updated.
		if (isHost()) {
			confPopupWindow.updateMuteEnterSwitch(mutedEnter);
		}
	}

	@Override
	public void onInfoDismiss() {
		// Dismisses the invite dialog.
		inviteDialog.dismiss();
	}

	@Override
	public void onResumeCamera() {
	}

	@Override
	public void onHideCamera() {
	}
}
