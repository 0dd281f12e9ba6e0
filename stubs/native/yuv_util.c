/*
 * Stand-in for the engine's YUV library (libyuv_util, YuvUtil's natives), doing the real byte work:
 * camera frames (NV21, or YV12) converted to the encoder's layout (NV12 semi-planar, or I420
 * planar), turned by the camera orientation, and cropped to the rows the encoder takes.
 */
#include <jni.h>
#include <string.h>

#define NV21 0
#define YV12 1
#define SEMI_PLANAR 0
#define PLANAR 1

static int out_layout = SEMI_PLANAR;
static int in_format = NV21;
static int orientation;

/* Chroma sample (cx, cy) of a w x h frame: offsets of U and V in the given input format. */
static void in_chroma(int format, int w, int h, int cx, int cy, int *u, int *v)
{
    if (format == NV21) {
        *v = w * h + cy * w + cx * 2;
        *u = *v + 1;
    } else {
        *v = w * h + cy * (w / 2) + cx;
        *u = *v + (w / 2) * (h / 2);
    }
}

static void out_chroma(int layout, int w, int h, int cx, int cy, int *u, int *v)
{
    if (layout == SEMI_PLANAR) {
        *u = w * h + cy * w + cx * 2;
        *v = *u + 1;
    } else {
        *u = w * h + cy * (w / 2) + cx;
        *v = *u + (w / 2) * (h / 2);
    }
}

/* Where (x, y) of a w x h plane lands when the plane is turned clockwise by degrees. */
static void turn(int degrees, int w, int h, int x, int y, int *ox, int *oy)
{
    switch (degrees) {
        case 90: *ox = h - 1 - y; *oy = x; break;
        case 180: *ox = w - 1 - x; *oy = h - 1 - y; break;
        case 270: *ox = y; *oy = w - 1 - x; break;
        default: *ox = x; *oy = y; break;
    }
}

static void convert(const jbyte *in, jbyte *out, int w, int h, int format, int layout, int degrees)
{
    int ow = (degrees == 90 || degrees == 270) ? h : w;
    int oh = (ow == w) ? h : w;
    int x, y, ox, oy, iu, iv, u, v;
    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            turn(degrees, w, h, x, y, &ox, &oy);
            out[oy * ow + ox] = in[y * w + x];
        }
    }
    for (y = 0; y < h / 2; y++) {
        for (x = 0; x < w / 2; x++) {
            turn(degrees, w / 2, h / 2, x, y, &ox, &oy);
            in_chroma(format, w, h, x, y, &iu, &iv);
            out_chroma(layout, ow, oh, ox, oy, &u, &v);
            out[u] = in[iu];
            out[v] = in[iv];
        }
    }
}

static int fits(JNIEnv *env, jbyteArray in, jbyteArray out, int w, int h)
{
    jsize need = w * h * 3 / 2;
    return in != NULL && out != NULL && w > 0 && h > 0
           && (*env)->GetArrayLength(env, in) >= need && (*env)->GetArrayLength(env, out) >= need;
}

/* output layout (0 semi-planar, 1 planar), input format (0 NV21, else YV12) and orientation arrive as key, pxstride and rowstride */
JNIEXPORT void JNICALL Java_com_cynonex_xmeeting_video_YuvUtil_setExtParam(JNIEnv *env, jclass cls, jint layout, jint format, jint degrees)
{
    out_layout = layout == SEMI_PLANAR ? SEMI_PLANAR : PLANAR;
    in_format = format == 0 ? NV21 : YV12;
    orientation = ((degrees % 360) + 360) % 360;
}

JNIEXPORT void JNICALL Java_com_cynonex_xmeeting_video_YuvUtil_converYUV(JNIEnv *env, jclass cls, jbyteArray in, jbyteArray out, jint w, jint h)
{
    jbyte *src, *dst;
    if (!fits(env, in, out, w, h)) {
        return;
    }
    src = (*env)->GetByteArrayElements(env, in, NULL);
    dst = (*env)->GetByteArrayElements(env, out, NULL);
    convert(src, dst, w, h, in_format, out_layout, orientation);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
}

JNIEXPORT void JNICALL Java_com_cynonex_xmeeting_video_YuvUtil_converWebYUV(JNIEnv *env, jclass cls, jbyteArray in, jbyteArray out, jint w, jint h, jint layout, jint format)
{
    jbyte *src, *dst;
    if (!fits(env, in, out, w, h)) {
        return;
    }
    src = (*env)->GetByteArrayElements(env, in, NULL);
    dst = (*env)->GetByteArrayElements(env, out, NULL);
    convert(src, dst, w, h, format == 0 ? NV21 : YV12, layout == SEMI_PLANAR ? SEMI_PLANAR : PLANAR, 0);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
}

/* Crops a w x h frame in the encoder's layout to its middle cw x ch part. */
JNIEXPORT void JNICALL Java_com_cynonex_xmeeting_video_YuvUtil_cropYUV420(JNIEnv *env, jclass cls, jbyteArray in, jbyteArray out, jint w, jint h, jint cw, jint ch)
{
    jbyte *src, *dst;
    int x0, y0, row, u, v, cu, cv;
    if (cw > w || ch > h || cw <= 0 || ch <= 0 || !fits(env, in, in, w, h)
            || (*env)->GetArrayLength(env, out) < cw * ch * 3 / 2) {
        return;
    }
    x0 = ((w - cw) / 2) & ~1;
    y0 = ((h - ch) / 2) & ~1;
    src = (*env)->GetByteArrayElements(env, in, NULL);
    dst = (*env)->GetByteArrayElements(env, out, NULL);
    for (row = 0; row < ch; row++) {
        memcpy(dst + row * cw, src + (y0 + row) * w + x0, cw);
    }
    for (row = 0; row < ch / 2; row++) {
        out_chroma(out_layout, w, h, x0 / 2, y0 / 2 + row, &u, &v);
        out_chroma(out_layout, cw, ch, 0, row, &cu, &cv);
        if (out_layout == SEMI_PLANAR) {
            memcpy(dst + cu, src + u, cw);
        } else {
            memcpy(dst + cu, src + u, cw / 2);
            memcpy(dst + cv, src + v, cw / 2);
        }
    }
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
}
