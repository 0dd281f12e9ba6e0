package com.cynonex.xmeeting.video.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cynonex.xmeeting.video.DecoderManager;
import com.cynonex.xmeeting.video.NewVideoController;
import com.cynonex.xmeeting.video.VideoViewListener;

import app.audio.CallStatusManager;
import app.common.AppUtils;
import app.common.Logger;
import app.meeting.PhoneCallData;

import app.call.CallInfo;

public class RemoteVideoView extends LinearLayout {

    private RelativeLayout videoContainer = null;
    private ProgressBar loadingBar = null;
    private Context context = null;
    /**
     * Last video size from onVideoSizeChanged; both stay 0 until then, and setMainSurfaceSize
     * treats 0 as unknown and falls back to a 4:3 height.
     */
    private int renderWidth = 0;
    private int renderHeight = 0;
    private NewVideoController videoController = null;
    private CustomeTextureView textureView = null;
    private DecoderManager decoderManager = null;
    private Surface surface = null;
    private CallInfo remoteItem = null;
    /**
     * Container height captured on the first setMainSurfaceSize call; if the container is not laid
     * out yet, getHeight gives 0 and the next call tries again.
     */
    private int cachedMaxHeight = 0;
    private RemoteVideoChangeListener remoteVideoListener = null;
    /**
     * Pager item recorded when the surface became available; teardown uses it to choose which
     * decode to stop, because the current item may have changed by then.
     */
    private int pageIndex = 0;
    private VideoViewListener pagerHost;
    /**
     * Mode from the last setMainSurfaceSize call, reused when a new video size arrives.
     */
    private boolean fullScreen = false;

    private NewVideoController.VideoViewListener videoCallback = new NewVideoController.VideoViewListener() {
        // Set only once the posted setup has run, so teardown stops a decode only if one was
        // actually started.
        private boolean decoding = false;
        // Runs through the view's queue rather than inline, so onSurfaceDestroyed can still cancel
        // it with removeCallbacks if the surface goes away first.
        private Runnable decodeTask = new Runnable() {
            @Override
            public void run() {
                decoding = true;
                boolean isDemo = isDemoPage();
                // The demo page gets a 1280x720 decoder surface, any other page 848x480.
                decoderManager.setSurface(surface, isDemo ? 1280 : 848,
                        isDemo ? 720 : 480);
                // The controller's decode for this call starts only from this callback, after
                // requestStart; the page is checked again at that time.
                decoderManager.setCallback(new DecoderManager.DecoderCallback() {
                    @Override
                    public void onDecoderReady() {
                        Logger.debug("RemoteVideoView",
                                "jdoe crash start Decode " + remoteItem.callId);
                        if (isDemoPage()) {
                            videoController
                                    .startDemoMediacodecDecode(remoteItem.callId);
                        } else {
                            videoController
                                    .startVideoMediacodecDecode(remoteItem.callId);
                        }
                    }
                });
                decoderManager.requestStart();
                videoController.setDecoderManager(decoderManager);

            }
        };

        @Override
        public void onSurfaceAvailable(SurfaceTexture surface, final int width,
                                       final int height) {
            Logger.debug("RemoteVideoView",
                    "jdoe crash onRemoteTextureAvailable " + remoteItem.callId);

            // Saved here because onSurfaceDestroyed picks the stop path from this value, not from
            // the live pager.
            pageIndex = pagerHost.getVideoView().getCurrentItem();

            // Kept in a field so decodeTask can use it and onSurfaceDestroyed can release it.
            RemoteVideoView.this.surface = new Surface(surface);

            RemoteVideoView.this.post(decodeTask);

            textureView.resetZoom();
            // Spinner stays up until the next setMainSurfaceSize call hides it, which normally
            // follows the first video size report.
            loadingBar.setVisibility(View.VISIBLE);

        }

        @Override
        public void onSurfaceSizeChanged(SurfaceTexture surface, int width,
                                         int height) {
            Logger.debug("RemoteVideoView",
                    "onRemoteTextureSizeChanged " + width + "   " + height);
            // Reports the new surface size to whichever stream (demo or video) this page shows.
            if (isDemoPage()) {
                videoController.updateRemoteDemoFrameRect(remoteItem.callId,
                        width, height);
            } else {
                videoController.updateRemoteVideoFrameRect(remoteItem.callId,
                        width, height);

            }

        }

        @Override
        public void onSurfaceDestroyed(SurfaceTexture surface) {
            Logger.debug("RemoteVideoView",
                    "jdoe crash onRemoteTextureDestroyed ");
            loadingBar.setVisibility(GONE);
            // Drops the setup if it was posted but has not run yet; in that case decoding is still
            // false and nothing is stopped.
            removeCallbacks(decodeTask);
            if (decoding) {
                decoderManager.setCallback(null);

                // Page 0 stops the demo decode and clears the primary streams; any other page
                // stops the video decode and clears the secondary streams.
                if (pageIndex == 0) {
                    videoController
                            .stopDemoMediacodecDecode(remoteItem.callId);
                    PhoneCallData.getInstance(context).setPrimaryStreams(null);
                } else {
                    videoController
                            .stopVideoMediacodecDecode(remoteItem.callId);
                    PhoneCallData.getInstance(context)
                            .setSecondaryStreams(null);
                }
                decoderManager.requestStop();
            }
            // Reset so that a later onSurfaceAvailable can start decoding afresh.
            decoding = false;
            // The wrapper made in onSurfaceAvailable goes with its texture.
            RemoteVideoView.this.surface.release();
        }

        @Override
        public void onSurfaceUpdated(SurfaceTexture texture) {

        }

        @Override
        public void onVideoData(int msgId, byte[] data, int width, int height) {
            // Frames arriving while there is no manager are dropped.
            if ((decoderManager == null)) {
                return;
            }
            decoderManager.putData(data, width, height);
        }

        @Override
        public void onVideoSizeChanged(final int width, final int height) {
            Logger.debug("RemoteVideoView",
                    "onVideoRenderingSizeChange=======" + width + "//" + height);
            // Posted, so the size fields, PhoneCallData and the layout all change together on the
            // UI thread.
            RemoteVideoView.this.post(new Runnable() {
                @Override
                public void run() {
                    renderWidth = width;
                    renderHeight = height;
                    // Stored as {width, height}: primary streams for the demo page, secondary
                    // streams otherwise.
                    if (isDemoPage()) {
                        PhoneCallData.getInstance(context).setPrimaryStreams(
                                new int[]{renderWidth, renderHeight});
                    } else {
                        PhoneCallData.getInstance(context)
                                .setSecondaryStreams((new int[]{renderWidth,
                                        renderHeight}));
                    }

                    // Re-lays out the texture with the new size, keeping the current full-screen
                    // mode.
                    setMainSurfaceSize(fullScreen);
                }
            });
        }
    };

    public RemoteVideoView(Context context, final VideoViewListener listener) {
        super(context);
        this.context = context;
        remoteItem = CallStatusManager.getInstance(context).getLine(0);
        this.pagerHost = listener;
        decoderManager = DecoderManager.getInstance(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);

        RelativeLayout bg = new RelativeLayout(context);
        addView(bg, lp);

        videoContainer = new RelativeLayout(context);
        bg.addView(videoContainer, lp);


        textureView = new CustomeTextureView(context);
        // Starts at 1x1; setMainSurfaceSize gives it its real size once the video size is known.
        RelativeLayout.LayoutParams textureParams = new RelativeLayout.LayoutParams(1, 1);
        textureParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoContainer.addView(textureView, textureParams);

        loadingBar = new ProgressBar(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoContainer.addView(loadingBar, params);

        videoController = new NewVideoController(textureView, videoCallback,
                pagerHost.getVideoView());
        videoController.init();

        // Forwards drag start and end on the texture to the pager's video view.
        textureView
                .setOnMovingListener(new ZoomTextureView.MovingListener() {

                    @Override
                    public void onMoveStart() {
                        pagerHost.getVideoView().onMoveStart();
                    }

                    @Override
                    public void onMoveEnd() {
                        pagerHost.getVideoView().onMoveEnd();
                    }
                });

    }

    /**
     * True when there is no pager view or its current item is anything other than 1.
     */
    private boolean isDemoPage() {
        return pagerHost.getVideoView() == null || pagerHost.getVideoView().getCurrentItem() != 1;
    }


    /**
     * Width is the screen width and height keeps the video's aspect ratio. For example, on a
     * 1080-wide screen a 640x360 video gives 1080*360/640 = 607, and an unknown size gives
     * 1080*3/4 = 810. Full screen instead uses MATCH_PARENT, with the screen height as both the
     * maximum height and the video height.
     */
    public void setMainSurfaceSize(boolean isFillXmeetingParent) {
        fullScreen = isFillXmeetingParent;
        if (textureView != null) {
            int surfaceHeight = 0;
            int scanW = AppUtils.getScreenWidth(context);
            int scanH = AppUtils.getScreenHeight(context);

            Logger.debug("RemoteVideoView",
                    "setMainSurfaceSize mmm===" + renderWidth + "//" + renderHeight);

            if (renderHeight == 0 || renderWidth == 0) {
                surfaceHeight = scanW * 3 / 4;
            } else {
                surfaceHeight = (scanW * renderHeight / renderWidth);
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
            params.width = isFillXmeetingParent ? RelativeLayout.LayoutParams.MATCH_PARENT
                    : scanW;
            params.height = isFillXmeetingParent ? RelativeLayout.LayoutParams.MATCH_PARENT : surfaceHeight;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            textureView.setLayoutParams(params);

            textureView.attachTouchListener();
            // Captured only while still 0, so later layouts keep the first non-zero container
            // height as the non-full-screen limit.
            if (cachedMaxHeight == 0) {
                cachedMaxHeight = videoContainer.getHeight();
            }
            Logger.debug("RemoteVideoView",
                    "screanW = " + scanW + ",screanH = " + scanH);
            textureView
                    .setVideoMaxHeight(isFillXmeetingParent ? scanH : cachedMaxHeight);
            textureView.setVideoSize(scanW,
                    isFillXmeetingParent ? scanH : surfaceHeight);

            textureView.setVideoViewListener(pagerHost);

            // The first resize after the surface appeared hides the spinner.
            if (loadingBar.getVisibility() == View.VISIBLE) {
                loadingBar.setVisibility(View.GONE);
                resetState();
            }

            if (null != remoteVideoListener) {
                remoteVideoListener.onRemoteVideoChanged();
            }
        }
    }

    /**
     * Holds one listener; a new call replaces the previous one.
     */
    public void setOnRemoteVideoChangeListener(RemoteVideoChangeListener listener) {
        remoteVideoListener = listener;
    }

    /**
     * Called at the end of every setMainSurfaceSize that reaches the texture.
     */
    public interface RemoteVideoChangeListener {

        void onRemoteVideoChanged();
    }

    private void resetState() {

    }
}
