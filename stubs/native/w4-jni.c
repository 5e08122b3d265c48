/*
 * Stand-in for the watch maker's native library "w4-jni" behind com.yf.lib.w4.sport.W4Parser, whose
 * binary is not part of the project. It gives each native method of W4Parser a plain body so that the
 * class loads and its callers run: the step distance, walk type and pointer size are computed; the
 * decoding of the watch's own data files is the maker's and is not rebuilt, so parsing leaves the
 * result buffers empty (every list of W4ParseResult stays empty).
 */
#include <jni.h>

/* W4ParseStatus.BYTE_COUNT on the Java side. */
#define STATUS_BYTE_COUNT 76

/* 0 = walk, 1 = fast walk, 2 = run, from the steps taken in one minute. */
static int walk_type(int steps_per_minute) {
    if (steps_per_minute >= 150) {
        return 2;
    }
    return steps_per_minute >= 120 ? 1 : 0;
}

JNIEXPORT jlong JNICALL Java_com_yf_lib_w4_sport_W4Parser_getNid(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_yf_lib_w4_sport_W4Parser_getTid(JNIEnv *env, jclass cls) {
    return 0;
}

/*
 * Distance of stepCountPerMinute steps a minute kept up for minutes minutes. The stride is a share of
 * the body height that grows with the pace: 0.415 walking, 0.45 walking fast, 0.6 running.
 */
JNIEXPORT jint JNICALL Java_com_yf_lib_w4_sport_W4Parser_getDistanceInCmFromStep(JNIEnv *env, jclass cls,
        jint stepCountPerMinute, jint minutes, jshort heightInCm) {
    static const double stride_share[] = {0.415, 0.45, 0.6};
    if (stepCountPerMinute <= 0 || minutes <= 0 || heightInCm <= 0) {
        return 0;
    }
    return (jint) ((double) stepCountPerMinute * minutes * heightInCm * stride_share[walk_type(stepCountPerMinute)]);
}

JNIEXPORT jint JNICALL Java_com_yf_lib_w4_sport_W4Parser_getByteCountOfPointer(JNIEnv *env, jclass cls) {
    return (jint) sizeof(void *);
}

JNIEXPORT jint JNICALL Java_com_yf_lib_w4_sport_W4Parser_getLabelMinIntervalSeconds(JNIEnv *env, jclass cls) {
    return 0;
}

/* The stand-in writes no log, so the debug switch and the receiver change nothing. */
JNIEXPORT void JNICALL Java_com_yf_lib_w4_sport_W4Parser_setDebug(JNIEnv *env, jclass cls, jint isDebug) {
}

JNIEXPORT void JNICALL Java_com_yf_lib_w4_sport_W4Parser_attachLogReceiver(JNIEnv *env, jclass cls, jobject receiver) {
}

JNIEXPORT void JNICALL Java_com_yf_lib_w4_sport_W4Parser_doParse(JNIEnv *env, jclass cls, jobject resultBuffer,
        jbyteArray file0, jbyteArray file6, jint file6Offset, jint file6Length, jbyteArray person,
        jbyteArray timezone, jint labelNameBitset) {
}

/* A status with every field at its default, the same bytes as new W4ParseStatus().toByteArray(). */
JNIEXPORT jbyteArray JNICALL Java_com_yf_lib_w4_sport_W4Parser_extractParseStatusBuffer(JNIEnv *env, jclass cls,
        jbyteArray file0) {
    return (*env)->NewByteArray(env, STATUS_BYTE_COUNT);
}

JNIEXPORT void JNICALL Java_com_yf_lib_w4_sport_W4Parser_mergeSleepCurve(JNIEnv *env, jclass cls, jobject resultBuffer,
        jbyteArray src, jbyteArray dst) {
}

JNIEXPORT jint JNICALL Java_com_yf_lib_w4_sport_W4Parser_doParseWeLoopDay(JNIEnv *env, jclass cls, jobject resultBuffer,
        jbyteArray timezones, jbyteArray currentWeLoopDay) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_yf_lib_w4_sport_W4Parser_doUpdateWeLoopDayInfo(JNIEnv *env, jclass cls,
        jobject resultBuffer, jbyteArray now, jlong leastSleepTimestampInSecond, jint currentWeLoopDay) {
    return currentWeLoopDay;
}

JNIEXPORT jint JNICALL Java_com_yf_lib_w4_sport_W4Parser_getWalkType(JNIEnv *env, jclass cls, jint step,
        jint intervalInSecond) {
    if (intervalInSecond <= 0) {
        return 0;
    }
    return walk_type((int) ((long long) step * 60 / intervalInSecond));
}
