/*
 * Stand-in for the engine's remote video library (libvideocontrol, NewVideoController's natives):
 * the receiving end of the media loopback (see loopback.h). When the app starts a decoder, frames
 * that come back are handed to its NewVideoController as Annex-B NAL units (4-byte start code).
 */
#include <stdlib.h>
#include <string.h>
#include "loopback.h"

static jobject sinks[2];
static long offered[2];
static long delivered[2];
static int frame_width[2];
static int frame_height[2];

static void set_sink(JNIEnv *env, int stream, jobject controller)
{
    if (sinks[stream] != NULL) {
        (*env)->DeleteGlobalRef(env, sinks[stream]);
    }
    sinks[stream] = controller == NULL ? NULL : (*env)->NewGlobalRef(env, controller);
}

__attribute__((visibility("default")))
int loopback_deliver(JNIEnv *env, int stream, const jbyte *data, int len, int width, int height)
{
    static const jbyte start_code[4] = {0, 0, 0, 1};
    jobject sink = sinks[stream];
    int has_start = len >= 4 && data[0] == 0 && data[1] == 0 && data[2] == 0 && data[3] == 1;
    int total = has_start ? len : len + 4;
    jbyteArray frame;
    jclass cls;
    jmethodID method;
    if (sink == NULL || len <= 0) {
        return 0;
    }
    offered[stream]++;
    frame = (*env)->NewByteArray(env, total);
    if (!has_start) {
        (*env)->SetByteArrayRegion(env, frame, 0, 4, start_code);
    }
    (*env)->SetByteArrayRegion(env, frame, total - len, len, data);
    cls = (*env)->GetObjectClass(env, sink);
    method = (*env)->GetMethodID(env, cls, stream == STREAM_SHARE ? "setDemoBuf" : "setVideoBuf", "(I[BII)V");
    (*env)->CallVoidMethod(env, sink, method, 0, frame,
            width > 0 ? width : frame_width[stream], height > 0 ? height : frame_height[stream]);
    (*env)->DeleteLocalRef(env, frame);
    (*env)->DeleteLocalRef(env, cls);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 0;
    }
    delivered[stream]++;
    return 1;
}

__attribute__((visibility("default")))
void loopback_counts(int stream, long *offered_out, long *delivered_out)
{
    *offered_out = offered[stream];
    *delivered_out = delivered[stream];
}

JNIEXPORT void JNICALL Java_com_cynonex_xmeeting_video_NewVideoController_setOrientation(JNIEnv *env, jobject self, jint orientation) {}

/* The size the remote view shows a stream at: used for frames that come without one. */
JNIEXPORT void JNICALL Java_com_cynonex_xmeeting_video_NewVideoController_updateRemoteVideoFrameRect(JNIEnv *env, jobject self, jint type, jint width, jint height)
{
    frame_width[STREAM_VIDEO] = width;
    frame_height[STREAM_VIDEO] = height;
}

JNIEXPORT void JNICALL Java_com_cynonex_xmeeting_video_NewVideoController_updateRemoteDemoFrameRect(JNIEnv *env, jobject self, jint type, jint width, jint height)
{
    frame_width[STREAM_SHARE] = width;
    frame_height[STREAM_SHARE] = height;
}

JNIEXPORT void JNICALL Java_com_cynonex_xmeeting_video_NewVideoController_startVideoMediacodecDecode(JNIEnv *env, jobject self, jint type)
{
    set_sink(env, STREAM_VIDEO, self);
}

JNIEXPORT void JNICALL Java_com_cynonex_xmeeting_video_NewVideoController_stopVideoMediacodecDecode(JNIEnv *env, jobject self, jint type)
{
    set_sink(env, STREAM_VIDEO, NULL);
}

JNIEXPORT void JNICALL Java_com_cynonex_xmeeting_video_NewVideoController_startDemoMediacodecDecode(JNIEnv *env, jobject self, jint type)
{
    set_sink(env, STREAM_SHARE, self);
}

JNIEXPORT void JNICALL Java_com_cynonex_xmeeting_video_NewVideoController_stopDemoMediacodecDecode(JNIEnv *env, jobject self, jint type)
{
    set_sink(env, STREAM_SHARE, NULL);
}
