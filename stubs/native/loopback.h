/*
 * The media engine stand-in is a loopback far end: what the app hands the engine as encoded camera
 * frames (libvideo_encodecontrol) and shared-screen or document frames (libshare_screen) comes
 * back to the app's decoder through libvideocontrol, once the app has started that decoder.
 * The libraries reach each other through libvideocontrol's exported functions below; each frame
 * the call carries is also reported to the engine stand-in (PhoneJNI.carried, see mediaFrames).
 */
#ifndef LOOPBACK_H
#define LOOPBACK_H

#include <jni.h>
#include <dlfcn.h>

#define STREAM_VIDEO 0
#define STREAM_SHARE 1

/* Hands one encoded frame to the decoder of that stream; returns 1 when it was delivered. */
typedef int (*loopback_deliver_fn)(JNIEnv *env, int stream, const jbyte *data, int len, int width, int height);
/* Frames handed to a started decoder, and frames it took, per stream. */
typedef void (*loopback_counts_fn)(int stream, long *offered, long *delivered);

static void *loopback_symbol(const char *name)
{
    /* libvideocontrol is loaded by the app (NewVideoController); this finds it, never loads it */
    void *lib = dlopen("libvideocontrol.so", RTLD_NOW | RTLD_NOLOAD);
    return lib == NULL ? NULL : dlsym(lib, name);
}

/* Tells the engine stand-in (Java) that the call carried a frame of that stream. */
static void loopback_carried(JNIEnv *env, int stream, int timestamp)
{
    jclass engine = (*env)->FindClass(env, "com/cynonex/xmeeting/connect/PhoneJNI");
    jmethodID carried = engine == NULL ? NULL : (*env)->GetStaticMethodID(env, engine, "carried", "(II)V");
    if (carried != NULL) {
        (*env)->CallStaticVoidMethod(env, engine, carried, stream, timestamp);
    }
    (*env)->ExceptionClear(env);
    if (engine != NULL) {
        (*env)->DeleteLocalRef(env, engine);
    }
}

static int loopback_send(JNIEnv *env, int stream, jbyteArray data, int len, int timestamp, int width, int height)
{
    loopback_deliver_fn deliver = (loopback_deliver_fn) loopback_symbol("loopback_deliver");
    jbyte *bytes;
    int delivered;
    if (data == NULL) {
        return 0;
    }
    loopback_carried(env, stream, timestamp);
    if (deliver == NULL) {
        return 0;
    }
    if (len > (*env)->GetArrayLength(env, data)) {
        len = (*env)->GetArrayLength(env, data);
    }
    bytes = (*env)->GetByteArrayElements(env, data, NULL);
    delivered = deliver(env, stream, bytes, len, width, height);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return delivered;
}

#endif
