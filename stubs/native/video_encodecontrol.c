/*
 * Stand-in for the engine's local video library (libvideo_encodecontrol, NewVideoEncodeController's
 * natives): the camera frames the app encodes are sent into the media loopback (see loopback.h).
 */
#include "loopback.h"

static int width;
static int height;
static int sending;

JNIEXPORT void JNICALL Java_com_cynonex_xmeeting_video_NewVideoEncodeController_setLocalNativeBuffers(JNIEnv *env, jobject self, jint w, jint h)
{
    width = w;
    height = h;
}

/* length and timestamp arrive in the two last arguments */
JNIEXPORT void JNICALL Java_com_cynonex_xmeeting_video_NewVideoEncodeController_setLocalDatas(JNIEnv *env, jobject self, jint camera, jbyteArray data, jint length, jint timestamp)
{
    if (sending) {
        loopback_send(env, STREAM_VIDEO, data, length, timestamp, width, height);
    }
}

/* A non-null encoder starts sending, null stops it. */
JNIEXPORT void JNICALL Java_com_cynonex_xmeeting_video_NewVideoEncodeController_setLocalVideoSurfaces(JNIEnv *env, jobject self, jobject encoder)
{
    sending = encoder != NULL;
}
