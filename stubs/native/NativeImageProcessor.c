/*
 * Stand-in for the photo filters library's native pixel loops, which no registry serves here.
 * Built into libNativeImageProcessor.so; com.zomato.photofilters.imageprocessors.
 * NativeImageProcessor calls it. Each loop changes ARGB pixels in place and keeps alpha.
 */
#include <jni.h>

enum { BRIGHTNESS, CONTRAST, SATURATION };

static unsigned int channel(float v) {
    return v <= 0 ? 0 : v >= 255 ? 255 : (unsigned int) (v + 0.5f);
}

static void apply(JNIEnv *env, jintArray pixels, int kind, float value) {
    jsize n = (*env)->GetArrayLength(env, pixels);
    jint *p = (*env)->GetIntArrayElements(env, pixels, NULL);
    if (p == NULL) return;
    for (jsize i = 0; i < n; i++) {
        unsigned int c = (unsigned int) p[i];
        float rgb[3] = {(c >> 16) & 0xff, (c >> 8) & 0xff, c & 0xff};
        float grey = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
        unsigned int out = c & 0xff000000u;
        for (int k = 0; k < 3; k++) {
            float v = rgb[k];
            if (kind == BRIGHTNESS) v += value;
            else if (kind == CONTRAST) v = (v - 128) * value + 128;
            else v = grey + (v - grey) * value;
            out |= channel(v) << (16 - 8 * k);
        }
        p[i] = (jint) out;
    }
    (*env)->ReleaseIntArrayElements(env, pixels, p, 0);
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_doBrightness(
        JNIEnv *env, jclass cls, jintArray pixels, jint value) {
    apply(env, pixels, BRIGHTNESS, (float) value);
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_doContrast(
        JNIEnv *env, jclass cls, jintArray pixels, jfloat value) {
    apply(env, pixels, CONTRAST, value);
}

JNIEXPORT void JNICALL Java_com_zomato_photofilters_imageprocessors_NativeImageProcessor_doSaturation(
        JNIEnv *env, jclass cls, jintArray pixels, jfloat level) {
    apply(env, pixels, SATURATION, level);
}
