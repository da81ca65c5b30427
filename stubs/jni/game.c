/*
 * Stand-in for the game's native library (libgame.so): implements every
 * native method of the Java side, and reports each call with its arguments,
 * as "name(arg, ...)", through android.util.Log under the tag "game".
 */
#include <jni.h>
#include <stdio.h>

/* first: the number or flag, or NULL; then count strings */
static void report(JNIEnv *env, const char *name, const char *first, int count, jstring s1, jstring s2)
{
    char text[2048];
    jstring strings[2] = { s1, s2 };
    int len = snprintf(text, sizeof text, "%s(%s", name, first ? first : "");
    for (int k = 0; k < count && len < (int) sizeof text; k++) {
        const char *sep = (first || k) ? ", " : "";
        if (strings[k] == NULL) {
            len += snprintf(text + len, sizeof text - len, "%snull", sep);
        } else {
            const char *utf = (*env)->GetStringUTFChars(env, strings[k], NULL);
            len += snprintf(text + len, sizeof text - len, "%s%s", sep, utf);
            (*env)->ReleaseStringUTFChars(env, strings[k], utf);
        }
    }
    if (len < (int) sizeof text - 1)
        snprintf(text + len, sizeof text - len, ")");

    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

static void reportNumber(JNIEnv *env, const char *name, jint number, int count, jstring s1, jstring s2)
{
    char digits[16];
    snprintf(digits, sizeof digits, "%d", (int) number);
    report(env, name, digits, count, s1, s2);
}

JNIEXPORT void JNICALL Java_com_telsanex_common_utility_nativeSetMachineCode(JNIEnv *env, jclass cls, jstring machineCode)
{
    report(env, "nativeSetMachineCode", NULL, 1, machineCode, NULL);
}

JNIEXPORT void JNICALL Java_com_telsanex_common_bravitor_nativeIapWithBraviTorStatus(JNIEnv *env, jclass cls, jint status)
{
    reportNumber(env, "nativeIapWithBraviTorStatus", status, 0, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_telsanex_common_egame_12_nativeEGamePayResult(JNIEnv *env, jclass cls, jint what, jstring ret)
{
    reportNumber(env, "nativeEGamePayResult", what, 1, ret, NULL);
}

JNIEXPORT void JNICALL Java_com_telsanex_common_egame_12_nativeEGameSetPayState(JNIEnv *env, jclass cls, jboolean isInPay)
{
    report(env, "nativeEGameSetPayState", isInPay ? "true" : "false", 0, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_telsanex_common_mo_nativeMoClientResult(JNIEnv *env, jclass cls, jint result, jstring subject, jstring outTradeNo)
{
    reportNumber(env, "nativeMoClientResult", result, 2, subject, outTradeNo);
}

JNIEXPORT void JNICALL Java_com_telsanex_common_mo_nativeMoServerResult(JNIEnv *env, jclass cls, jint result, jstring subject, jstring outTradeNo)
{
    reportNumber(env, "nativeMoServerResult", result, 2, subject, outTradeNo);
}

JNIEXPORT void JNICALL Java_com_telsanex_common_mo_nativeMoInPay(JNIEnv *env, jclass cls, jboolean isInPay)
{
    report(env, "nativeMoInPay", isInPay ? "true" : "false", 0, NULL, NULL);
}
