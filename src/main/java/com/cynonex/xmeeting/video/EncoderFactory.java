/*
 * Chooses between two VideoEncoder implementations based on a per-context preference flag,
 * returning a new instance on each call.
 */
package com.cynonex.xmeeting.video;

import android.content.Context;

import app.common.Logger;
import app.common.AppPreferences;

public class EncoderFactory {
    /**
     * When AppPreferences.isFeatureEnabled is true, uses EncoderSDKVersion16; otherwise
     * OpenH264Encoder with encoder type 0.
     */
    public static VideoEncoder createEncoder(Context context) {
        boolean isSupportedH264SDK = AppPreferences.isFeatureEnabled(context);
        Logger.debug("EncoderFactory", "isMediaCodec : " + isSupportedH264SDK);
        if (isSupportedH264SDK) {
            return new EncoderSDKVersion16(context);
        } else {
            VideoEncoder encoder = new OpenH264Encoder();
            encoder.setEncoderType(0);
            return encoder;
        }
    }
}
