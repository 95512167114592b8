/*
 * Stands in for the native side of eu.elrodex.kopus (the app's libkopus.so, outside code):
 * the four JNI methods of OpusEncoder and OpusDecoder, over Debian's libopus (libopus-dev).
 * Each create returns a real Opus state as a jlong handle (0 on error); each destroy frees it.
 * Opus codes at 8, 12, 16, 24 or 48 kHz; another rate (the app's 32 kHz encoder) gets the next
 * one up, the rate a binding resampling its input to Opus would use.
 */
#include <jni.h>
#include <stdint.h>
#include <opus.h>

static opus_int32 opus_rate(jint rate) {
    static const opus_int32 rates[] = {8000, 12000, 16000, 24000, 48000};
    for (int i = 0; i < 5; i++) {
        if (rate > 0 && rate <= rates[i]) return rates[i];
    }
    return rate; /* none: opus_*_create answers OPUS_BAD_ARG */
}

JNIEXPORT jlong JNICALL Java_eu_elrodex_kopus_OpusEncoder_nativeCreate(JNIEnv *env, jobject self,
        jint sampleRate, jint channels, jint maxFrameSize) {
    (void) env; (void) self; (void) maxFrameSize; /* opus_encode takes the frame size per call */
    int error;
    OpusEncoder *enc = opus_encoder_create(opus_rate(sampleRate), channels, OPUS_APPLICATION_VOIP, &error);
    return error == OPUS_OK ? (jlong) (intptr_t) enc : 0;
}

JNIEXPORT void JNICALL Java_eu_elrodex_kopus_OpusEncoder_nativeDestroy(JNIEnv *env, jobject self, jlong handle) {
    (void) env; (void) self;
    opus_encoder_destroy((OpusEncoder *) (intptr_t) handle);
}

JNIEXPORT jlong JNICALL Java_eu_elrodex_kopus_OpusDecoder_nativeCreate(JNIEnv *env, jobject self,
        jint sampleRate, jint channels) {
    (void) env; (void) self;
    int error;
    OpusDecoder *dec = opus_decoder_create(opus_rate(sampleRate), channels, &error);
    return error == OPUS_OK ? (jlong) (intptr_t) dec : 0;
}

JNIEXPORT void JNICALL Java_eu_elrodex_kopus_OpusDecoder_nativeDestroy(JNIEnv *env, jobject self, jlong handle) {
    (void) env; (void) self;
    opus_decoder_destroy((OpusDecoder *) (intptr_t) handle);
}
