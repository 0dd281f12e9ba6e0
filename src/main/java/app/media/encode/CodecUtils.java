package app.media.encode;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's encoders and names their profile levels and color formats, for logging.
 */
public class CodecUtils {

    public interface CodecListener {
        void onCodecInfos(MediaCodecInfo[] infos);
    }

    /**
     * Hands the listener every regular encoder that supports the given mime type (possibly none).
     */
    public static void findEncoders(String mime, CodecListener listener) {
        List<MediaCodecInfo> found = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    found.add(info);
                    break;
                }
            }
        }
        listener.onCodecInfos(found.toArray(new MediaCodecInfo[0]));
    }

    /**
     * AVC names, e.g. "AVCProfileHigh-AVCLevel41"; numbers where no AVC constant matches.
     */
    public static String profileLevelToString(MediaCodecInfo.CodecProfileLevel level) {
        return constantName(MediaCodecInfo.CodecProfileLevel.class, "AVCProfile", level.profile)
                + "-" + constantName(MediaCodecInfo.CodecProfileLevel.class, "AVCLevel", level.level);
    }

    /**
     * The CodecCapabilities constant name, e.g. "COLOR_FormatSurface", or the number in hex.
     */
    public static String colorFormatToString(int format) {
        return constantName(MediaCodecInfo.CodecCapabilities.class, "COLOR_", format);
    }

    private static String constantName(Class<?> owner, String prefix, int value) {
        for (Field field : owner.getFields()) {
            try {
                if (field.getName().startsWith(prefix) && field.getType() == int.class
                        && field.getInt(null) == value) {
                    return field.getName();
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return prefix + "0x" + Integer.toHexString(value);
    }
}
