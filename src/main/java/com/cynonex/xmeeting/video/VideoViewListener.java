/*
 * Lets a host handle single taps and supply the video page view.
 */
package com.cynonex.xmeeting.video;

import com.cynonex.xmeeting.common.view.VideoViewPage;

public interface VideoViewListener {
	void onSingleTap();
	VideoViewPage getVideoView();
}
