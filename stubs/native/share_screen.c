/*
 * Stand-in for the engine's presentation library (libshare_screen, ShareScreen's natives): the
 * shared-screen and document frames are sent into the media loopback (see loopback.h); the loss
 * rates are measured on that loopback, and the audio channel reports the codec it carries.
 */
#include "loopback.h"

#define OPUS 2048

static int width;
static int height;
static int started;

JNIEXPORT void JNICALL Java_com_cynonex_xmeeting_video_ShareScreen_setLocalNativeBuffers(JNIEnv *env, jobject self, jint w, jint h)
{
    width = w;
    height = h;
}

/* length and timestamp arrive in the width and height arguments */
JNIEXPORT void JNICALL Java_com_cynonex_xmeeting_video_ShareScreen_setLocalDatas(JNIEnv *env, jobject self, jint camera, jbyteArray data, jint length, jint timestamp, jint type)
{
    if (started) {
        loopback_send(env, STREAM_SHARE, data, length, timestamp, width, height);
    }
}

/* A non-null argument starts the presentation channel, null stops it. */
JNIEXPORT void JNICALL Java_com_cynonex_xmeeting_video_ShareScreen_StartManagers(JNIEnv *env, jobject self, jobject encoder)
{
    started = encoder != NULL;
}

JNIEXPORT jint JNICALL Java_com_cynonex_xmeeting_video_ShareScreen_getChannelAudioCodec(JNIEnv *env, jobject self, jint call)
{
    return OPUS;
}

static jint loss(int stream)
{
    loopback_counts_fn counts = (loopback_counts_fn) loopback_symbol("loopback_counts");
    long offered = 0;
    long delivered = 0;
    if (counts != NULL) {
        counts(stream, &offered, &delivered);
    }
    return offered == 0 ? 0 : (jint) ((offered - delivered) * 256 / offered);
}

/* Loss ×256: up video, down video, down share, up share, up audio, down audio. */
JNIEXPORT jintArray JNICALL Java_com_cynonex_xmeeting_video_ShareScreen_getChannelLossRate(JNIEnv *env, jobject self, jint call)
{
    jint rates[6];
    jintArray result = (*env)->NewIntArray(env, 6);
    rates[0] = rates[1] = loss(STREAM_VIDEO);
    rates[2] = rates[3] = loss(STREAM_SHARE);
    rates[4] = rates[5] = 0;
    (*env)->SetIntArrayRegion(env, result, 0, 6, rates);
    return result;
}
