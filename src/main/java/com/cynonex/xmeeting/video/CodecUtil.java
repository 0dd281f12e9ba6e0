/*
 * Helpers for picking a codec and its input color format through MediaCodecList, plus fixed H.264
 * settings that the decoder also uses. findEncoderForType scans for the first encoder that accepts
 * a MIME type. Its result can be passed to selectColorFormat or selectPreferredColorFormat, which
 * filter the codec's advertised formats through isSupportedColorFormat. Both return 0 when nothing
 * qualifies or a lookup throws.
 */
package com.cynonex.xmeeting.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import app.common.Logger;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CodecUtil {

  public static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
  public static final int WIDTH = 1920;
  public static final int HEIGHT = 1080;

  private static final int COLOR_TI_FormatYUV420PackedSemiPlanar = 0x7F000100;

  /**
   * Returns the first encoder in MediaCodecList order that lists the MIME type, compared
   * case-insensitively. Decoders are skipped, and null is returned if no encoder matches.
   */
  public static MediaCodecInfo findEncoderForType(String mimeType) {
    int numCodecs = MediaCodecList.getCodecCount();
    for (int i = 0; i < numCodecs; i++) {
      MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
      if (!codecInfo.isEncoder()) {
        continue;
      }
      String[] types = codecInfo.getSupportedTypes();
      for (int j = 0; j < types.length; j++) {
        if (types[j].equalsIgnoreCase(mimeType)) {
          return codecInfo;
        }
      }
    }
    return null;
  }

 

  /**
   * Returns the first accepted format in the order the codec advertises them. Example: for
   * advertised [19, 21] this yields 19, whereas selectPreferredColorFormat yields 21.
   */
  public static int selectColorFormat(MediaCodecInfo codecInfo, String mimeType) {
    Logger.debug("EncoderUtil", "selectColorFormats aa");
    try {
      MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);

      for (int i = 0; i < capabilities.colorFormats.length; i++) {
        int colorFormat = capabilities.colorFormats[i];
        if (isSupportedColorFormat(colorFormat)) {
          return colorFormat;
        }
      }
      Logger.debug("EncoderUtil", "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
    } catch (Exception e) {
      Logger.error("EncoderUtil", "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
    }
    return 0;
  }
  
  
  /**
   * Collects every accepted format, then prefers COLOR_FormatYUV420SemiPlanar and otherwise falls
   * back to the first accepted one. If none is accepted, get(0) throws and the catch returns 0.
   */
  public static int selectPreferredColorFormat(MediaCodecInfo codecInfo, String mimeType) {
	Logger.debug("EncoderUtil", "selectColorFormats");
	try {
	  MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
	  List<Integer> list = new ArrayList<>();
	  for (int i = 0; i < capabilities.colorFormats.length; i++) {
		int colorFormat = capabilities.colorFormats[i];
		if (isSupportedColorFormat(colorFormat)) {
		  list.add(colorFormat);
		}
	  }
	  Logger.debug("EncoderUtil", "list  "+list);
	  if(list.contains(android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)) {
		return android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
	  }else {
		return list.get(0);
	  }
	} catch (Exception e) {
	  Logger.error("EncoderUtil", "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
	}
	return 0;
  }

  /**
   * Accepts three YUV420 planar and semi-planar formats from CodecCapabilities plus the private
   * constant above, and rejects every other value.
   */
  public static boolean isSupportedColorFormat(int colorFormat) {
    return (colorFormat == android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)           // 19
        || colorFormat == android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar   // 21
        || colorFormat == android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar // 39
        || colorFormat == COLOR_TI_FormatYUV420PackedSemiPlanar;
  }
  
  /**
   * 30 fps gets 768000, and any other rate, such as 25 or 15, gets 512000.
   */
  public static int getBitrate(Context context, int frameRate) {
	if (frameRate == 30) {
		return 768000;
	} else {
		return 512000;
	}

  }
  
  
}
