/*
 * Drives the meeting screen's pager and the remote/local video switch. Page 0 is chosen while
 * someone else presents or a whiteboard is open, and page 1 otherwise when video applies. State is
 * read from the MeetingData and PhoneCallData instances, and results go to MeetingView and to
 * PhoneUtils.openVideo or changeVideoMode. initVideo, onPause and onResume post delayed messages
 * to a Handler, which later redraws the remote view or calls switchRemoteVideoView;
 * clearPendingMessages drops all of them. The shouldInfo flag links page moves: code that moves
 * the pager itself clears it, so the following scroll-driven setPage does not send
 * changeVideoMode.
 */
package app.meeting.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cynonex.xmeeting.xml.entity.User;

import app.common.AppUtils;
import app.common.Logger;

import app.audio.PhoneAudioManager;
import app.audio.PhoneUtils;

import app.meeting.MeetingData;
import app.meeting.PhoneCallData;

import app.util.AppLog;

import app.view.MeetingView;

/**
 * 功能描述: 会议Fragment Presenter
 */

public class MeetingPresenter {
    private static final String TAG = "MeetingFragPresenter";
    /**
     * Handler message codes: WHAT_INIT_VIDEO rebuilds the remote video view and the no-video
     * placeholder, and WHAT_SWITCH_VIDEO toggles the remote video state.
     */
    private static final int WHAT_INIT_VIDEO = 0;
    private static final int WHAT_SWITCH_VIDEO = 1;
    private Context context;
    private MeetingView view;
    private MeetingData conferenceState;
    private PhoneCallData callData;
    /**
     * When false, the next setPage call skips changeVideoMode. It is cleared just before the
     * presenter moves the pager itself, and setPage sets it back to true unless setPage returns
     * early; the whiteboard branch of notifyRemoteVideo copies the video-on flag into it instead.
     */
    private boolean shouldInfo = true;
    /**
     * Optional. While it is null, sharing counts as off in notifyRemoteVideo and setPage, but
     * switchRemoteVideoView then never calls openVideo.
     */
    private ShareChecker shareChecker;
    /**
     * Built without a Looper argument, so messages run on the looper of the thread that creates
     * the presenter. Because dispatchMessage is overridden, only the two message codes below are
     * acted on.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case WHAT_INIT_VIDEO:
                    view.initRemoteVideoView();
                    view.updateNoVideoView();
                    break;
                case WHAT_SWITCH_VIDEO:
                    AppLog.debug(TAG, "   ********************  remote view ");
                    // Only onResume sets obj. Forcing remote-video-on to false here makes
                    // switchRemoteVideoView read false, call switchLocalVideo(false), flip the
                    // flag to true and ask openVideo for video. The onPause message carries no
                    // obj, so it toggles whatever the current state is.
                    if (msg.obj != null) {
                        callData.setRemoteVideoOn(false);
                        Logger.debug(TAG, "handler resume switchRemoteVideoView!");
                    }
                    switchRemoteVideoView();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Both state objects come from getInstance, so this presenter reads and writes the same
     * meeting and call state as any other code that uses them.
     */
    public MeetingPresenter(Context context, MeetingView view) {
        this.context = context;
        this.view = view;
        conferenceState = MeetingData.getInstance();
        callData = PhoneCallData.getInstance(context);
    }

    /**
     * The meeting-end code the conference reported (20039 or 20041).
     */
    public int getMeetingEndCode() {
        return callData.getEndCode();
    }

    /**
     * 返回会议号
     *
     * @return 会议号
     */
    public String getConfNumber() {
        return callData.getConfNumber();
    }

    /**
     * True once the conference reported that the meeting will end (codes 20039/20041).
     */
    public boolean willMeetingEnd() {
        return callData.isRejoinable();
    }

    /**
     * 初始化视频
     */
    public void initVideo() {
        Logger.debug(TAG, "initVideo======");
        // Removing the pending message first merges a burst of calls into one redraw, 100 ms after
        // the last call.
        handler.removeMessages(WHAT_INIT_VIDEO);
        handler.sendEmptyMessageDelayed(WHAT_INIT_VIDEO, 100);
    }

    /**
     * 判断打开本地视频
     *
     * @return 打开本地视频返回值
     */
    public boolean isLocalVideoOpen() {
        // The opposite of PhoneCallData.isMuteVideo(); no other flag is read.
        return !callData.isMuteVideo();
    }

    /**
     * 判断远程视频是否启动
     *
     * @return 是返回true
     */
    public boolean isRemoteVideoOn() {
        return callData.isRemoteVideoOn();
    }

    /**
     * 判断当前正在展示子流
     *
     * @return 返回值
     */
    public boolean isPresentOn() {
        boolean isPresentOn = conferenceState.isPresenting();
        // Presenting counts as off when the local user is the presenter, so your own shared stream
        // never claims page 0. getSelfId() is dereferenced only while a presentation is on.
        if (isPresentOn && conferenceState.getSelfId().equals(conferenceState.getPresenter())) {
            return false;
        }
        return isPresentOn;
    }

    /**
     * 加载远程视频
     */
    public void loadRemoteVideo() {
        AppLog.infoFormat(TAG, "loadRemoteVideo:[hasRemoteVideo=%b, isLocalVideoOpen=%b, phoneIsInUse=%b, isVideoON=%b] ",
                conferenceState.shouldShowRemoteVideo(), isRemoteVideoOn(), PhoneAudioManager.getInstance().isInCall(),
                conferenceState.isVideoOn());
        // Remote layout needs remote video on, no phone call in progress, and either remote
        // video to show or video on. Otherwise the fallback at the end always goes to page 0.
        if (isRemoteVideoOn() && !PhoneAudioManager.getInstance().isInCall() &&
                (conferenceState.shouldShowRemoteVideo()
                        || conferenceState.isVideoOn())) {
            // Example: someone else presents and the pager is already on 0, so setPage(0, false)
            // refreshes in place; if the pager is on 1, shouldInfo is cleared and the pager is
            // moved to 0.
            int currentPage = view.getCurrentPage();
            boolean isPresentOn = isPresentOn();
            boolean isWhiteBoardOn = conferenceState.isWhiteBoardOpen();
            if ((isPresentOn || isWhiteBoardOn)) {
                if (currentPage == 0) {
                    setPage(0, false);
                } else {
                    shouldInfo = false;
                    view.setCurrentPage(0);
                }
            } else {
                // With no presentation or whiteboard, the target is page 1 and the same
                // in-place-versus-move rule applies.
                if (currentPage == 0) {
                    shouldInfo = false;
                    view.setCurrentPage(1);
                } else {
                    setPage(1, false);
                }
            }
            // The scroll lock gets true only when another user presents and video is on.
            view.syncScrollLock(isPresentOn && conferenceState.isVideoOn());
            return;
        }
        AppLog.warn(TAG, "no video and no remoteVideo");
        view.setCurrentPage(0);
    }

    /**
     * 通知远程视频变化
     *
     * @param isChangeRemote 改变标志
     */
    public void notifyRemoteVideo(boolean isChangeRemote) {
        // Nothing happens while remote video is off or a phone call is active. While the screen is
        // paused by onPause, the method also returns before touching the view.
        if (isRemoteVideoOn() && !PhoneAudioManager.getInstance().isInCall()) {
            if (callData.isScreenPaused()) {
                return;
            }
            // isPresentOn here is the raw presenting flag, but isVisibleSwitch below uses
            // isPresentOn(), which is false when you are the presenter.
            boolean isPresentOn = conferenceState.isPresenting();
            boolean isVideoOn = conferenceState.isVideoOn();
            boolean isWhiteBoardOn = conferenceState.isWhiteBoardOpen();
            boolean isShareOn = shareChecker != null && shareChecker.isShareOn();
            // Example: another user presents, video is off and the whiteboard is on, giving true;
            // when you present it is false whatever the other flags are.
            boolean isVisibleSwitch = isPresentOn() && (isVideoOn || isWhiteBoardOn);
            view.setViewPagerScrollable(isVisibleSwitch);

            int index = view.getCurrentPage();

            AppLog.infoFormat(TAG, "notifyRemoteVideo:[isChangeRemote:%b, isVideoON:%b, isWhiteboardON:%b, " +
                    "isPresentON:%b, hasRemoteVideo:%b, index:%d]", isChangeRemote, isVideoOn, isWhiteBoardOn, isPresentOn,
                    conferenceState.hasRemoteVideo(), index);

            // With isChangeRemote, the result follows hasRemoteVideo; otherwise it follows the
            // whiteboard and presenter state.
            if (isChangeRemote) {
                if (conferenceState.hasRemoteVideo()) {
                    // When you present, the pager is left where it is and unlocked, and no
                    // openVideo request is sent.
                    if (conferenceState.isMePresenter()) {
                        Logger.debug(TAG, "no====================================");
                        view.syncScrollLock(false);
                        return;
                    }

                    if (isPresentOn) {
                        if (index == 0) {
                            setPage(0, false);
                        } else {
                            shouldInfo = false;
                            view.setCurrentPage(0);
                        }
                    } else {
                        // On page 0, shouldInfo is cleared even when the move to page 1 is skipped
                        // for a whiteboard, document or share, so the next scroll-driven setPage
                        // also skips changeVideoMode.
                        if (index == 0) {
                            shouldInfo = false;
                            if (!conferenceState.isWhiteBoardOpen() && !conferenceState.isDocumentOpened()
                                    && !isShareOn) {
                                view.setCurrentPage(1);
                            } else {
                                AppLog.warn(TAG, "share whiteboard or document");
                            }

                        } else {
                            if (!conferenceState.isWhiteBoardOpen() && !conferenceState.isDocumentOpened()
                                    && !isShareOn) {
                                setPage(1, false);
                            } else {
                                AppLog.warn(TAG, " the user is apply share ");
                            }
                        }
                    }
                    AppLog.errorWithTag(TAG, "openVideo has remote video ");
                    // Asks for video with the raw presenting flag as the last argument, whichever
                    // page branch ran.
                    PhoneUtils.openVideo(conferenceState.getSelfId(),
                            callData.getConfNumber(), true, isPresentOn);
                } else {
                    AppLog.warn(TAG, "close video ");
                    // With no remote video, openVideo(false) is sent only if video is currently
                    // on; the remote view is rebuilt either way.
                    if (conferenceState.isVideoOn()) {
                        AppLog.errorWithTag(TAG, "openVideo close video ");
                        PhoneUtils.openVideo(conferenceState.getSelfId(),
                                callData.getConfNumber(), false, false);
                    }
                    view.initRemoteVideoView();
                }
            } else {
                if (isWhiteBoardOn) {
                    AppLog.infoWithTag(TAG, "receive share notify ");

                    if (index == 0) {
                        // Here shouldInfo takes the video-on flag instead of being cleared.
                        shouldInfo = isVideoOn;
                        view.setCurrentPage(0);
                    } else {
                        setPage(0, false);
                    }

                    // setPotView receives the page index read before the move, not the target page
                    // 0.
                    view.setPotView(index);
                } else {
                    // When you present, the video-on flag decides between showing page 1 with
                    // openVideo(true) and closing video. Both paths return before the shared
                    // scroll-lock update at the end.
                    if (conferenceState.isMePresenter()) {
                        Logger.debug(TAG, "no1====================================");
                        if (isVideoOn) {
                            int page = 1;
                            if (view.getCurrentPage() == 1) {
                                Logger.debug(TAG, "no1======updateRemoteView");
                                view.updateRemoteView(index);
                            } else {
                                Logger.debug(TAG, "no1======not updateRemoteView");
                                shouldInfo = false;
                                view.setCurrentPage(page);
                            }

                            AppLog.errorWithTag(TAG, "openVideo I am share screen");
                            PhoneUtils.openVideo(conferenceState.getSelfId(), callData.getConfNumber(), true, false);
                            view.setPotView(1);
                            view.syncScrollLock(false);
                            view.updateNoVideoView();
                        } else {
                            AppLog.errorWithTag(TAG, "openVideo I am close share screen");
                            PhoneUtils.openVideo(conferenceState.getSelfId(), callData.getConfNumber(), false, false);
                            view.syncScrollLock(false);
                            view.initRemoteVideoView();
                            view.updateNoVideoView();
                        }

                        return;
                    }

                    AppLog.infoWithTag(TAG, "isPresentON  ------- : " + isPresentOn);
                    // Example: presenting or video off gives page 0, and not presenting with video
                    // on gives page 1. This move does not clear shouldInfo first.
                    int page = isPresentOn || !isVideoOn ? 0 : 1;
                    view.setCurrentPage(page);
                    view.setPotView(page);
                }
            }
            // The lock uses isVisibleSwitch, which is computed before any branch ran.
            view.syncScrollLock(isVisibleSwitch);
            view.updateNoVideoView();
        }
    }

    /**
     * 清除定时
     */
    public void clearPendingMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 点击静音按钮
     */
    public void onMuteClick() {
        // Double taps are ignored. During a phone call, error 100017 is shown instead of toggling,
        // and with no self user there is nothing to toggle.
        if (AppUtils.isDoubleClick()) {
            return;
        }
        if (PhoneAudioManager.getInstance().isInCall()) {
            view.showErrorCode(100017);
            return;
        }
        User user = conferenceState.getSelf();
        Logger.debug(TAG, "mMuteListener2");
        if (user == null) {
            return;
        }
        PhoneUtils.toggleUserMute(user, callData.getConfNumber());
    }

    /**
     * onPause()时，退出视频
     */
    public void onPause() {
        // During a phone call the screen is not marked paused, so notifyRemoteVideo keeps running;
        // the only step is moving a visible pager off page 1.
        if (PhoneAudioManager.getInstance().isInCall()) {
            if (view.getCurrentPage() == 1 && view.isVisible()) {
                shouldInfo = false;
                view.setCurrentPage(0);
            }
            return;
        }
        if (conferenceState.shouldShowRemoteVideo()) {
            // Sent without obj, so the handler toggles the current remote-video-on state rather than
            // resetting it.
            handler.sendEmptyMessageDelayed(WHAT_SWITCH_VIDEO, 100);
            AppLog.infoWithTag(TAG, " ******************* onPause ");
        }
        // Makes notifyRemoteVideo ignore updates until onResume clears the flag.
        callData.setScreenPaused(true);
    }

    /**
     * onResume()时，进入视频
     */
    public void onResume() {
        // During a phone call no switch is queued, but the paused flag is still cleared below.
        if (!PhoneAudioManager.getInstance().isInCall()) {
            AppLog.infoWithTag(TAG, " is not open local video ");
            Message msg = new Message();
            msg.obj = true;
            msg.what = WHAT_SWITCH_VIDEO;
            handler.sendMessageDelayed(msg, 100);
        }
        callData.setScreenPaused(false);
    }

    /**
     * 设置页
     *
     * @param index    页面编号
     * @param isScroll 页面是否滚动
     */
    public void setPage(int index, boolean isScroll) {
        AppLog.infoFormat(TAG, "setPage [isOpenLocalVideo: %b, index: %d, mShouldInfo: %b, isScroll:%b ]", isRemoteVideoOn(),
                index, shouldInfo, isScroll);
        // Returns with shouldInfo unchanged when remote video is off and no whiteboard is open.
        if (!isRemoteVideoOn() && !conferenceState.isWhiteBoardOpen()) {
            return;
        }
        // The view is updated before deciding whether the server must be told about the page
        // change.
        view.updateRemoteView(index);

        boolean isShareOn = shareChecker != null && shareChecker.isShareOn();
        // changeVideoMode is sent only for a scroll that was not preceded by a move the presenter
        // made itself, with no share or whiteboard, and with video or a presentation on. Page 0
        // passes true and page 1 passes false.
        if (isScroll
                && shouldInfo
                && !isShareOn
                && !conferenceState.isWhiteBoardOpen()
                && (conferenceState.isVideoOn() || conferenceState.isPresenting())) {
            AppLog.errorWithTag(TAG, "infoChangeVideo change viewPage ");
            PhoneUtils.changeVideoMode(conferenceState.getSelfId(), callData.getConfNumber(),
                    index == 0);
            Logger.debug(TAG, "infoChangeVideo===========");
        }
        // Re-arms the notification for the next scroll.
        shouldInfo = true;
    }

    public void setShareChecker(ShareChecker shareChecker) {
        this.shareChecker = shareChecker;
    }

    /**
     * 远程视频切换
     */
    public synchronized void switchRemoteVideoView() {
        //先切换本地视图，再发起上层更新
        boolean wasRemoteVideoOn = callData.isRemoteVideoOn();
        // The view receives the flag from before the flip. synchronized keeps this read, flip and
        // write atomic for callers on the same presenter.
        view.switchLocalVideo(wasRemoteVideoOn);

        callData.setRemoteVideoOn(!wasRemoteVideoOn);  //变更本地视图状态
        boolean isPresentOn = isPresentOn();

        AppLog.debugFormat(TAG, "switchRemoteVideoView:[isPresentON:%b, isLocalVideoOpen:%b, hasRemoteVideoExceptMe:%b]",
                isPresentOn, wasRemoteVideoOn, conferenceState.shouldShowRemoteVideo());

        // openVideo is sent only when a share checker is set and reports no share, no whiteboard
        // is open and there is remote video to show. It asks for the new state, not the old one.
        if (!conferenceState.isWhiteBoardOpen()
                && shareChecker != null
                && !shareChecker.isShareOn()
                && conferenceState.shouldShowRemoteVideo()) {

            PhoneUtils.openVideo(conferenceState.getSelfId(), callData.getConfNumber(), !wasRemoteVideoOn, isPresentOn);
        }
        // The redraw is queued for 100 ms later, so it runs after onRemoteVideoSwitched below.
        initVideo();
        view.onRemoteVideoSwitched();
        Logger.debug(TAG, "switchRemoteVideoView end");
    }

    /**
     * Queried on demand by notifyRemoteVideo, setPage and switchRemoteVideoView to tell whether a
     * share is active; nothing is cached.
     */
    public interface ShareChecker {
        boolean isShareOn();
    }
}
