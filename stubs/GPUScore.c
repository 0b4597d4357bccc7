/*
 * Stand-in for libGPUScore, the native GPU benchmark (a renderer, not rebuilt here). It holds only
 * DeviceInformation's two natives, which answer from the device-info string they get:
 * - deviceSupported: true when the string names an Android release as getSystemName reports it
 *   ("Android <release>", also after "ChromeOS - ") of 7 or later;
 * - deviceHasEnoughMemory: true when the string holds a memory amount as getRAMAmount reports it
 *   ("<number> <KB|MB|GB|TB>") of at least 2 GB.
 * Anything else, an empty string included, answers false.
 */
#include <jni.h>
#include <ctype.h>
#include <string.h>

static int android_7_or_later(const char *info) {
    for (const char *p = info; (p = strstr(p, "Android ")) != NULL;) {
        int release = 0;
        for (p += strlen("Android "); isdigit((unsigned char) *p); p++) {
            release = release * 10 + (*p - '0');
        }
        if (release >= 7) {
            return 1;
        }
    }
    return 0;
}

static int at_least_2_gb(const char *info) {
    static const char *units[] = {"KB", "MB", "GB", "TB"};
    for (const char *p = info; *p; p++) {
        if (!isdigit((unsigned char) *p) || (p > info && (isdigit((unsigned char) p[-1]) || p[-1] == '.'))) {
            continue;
        }
        double amount = 0, scale = 1;
        const char *q = p;
        for (; isdigit((unsigned char) *q); q++) {
            amount = amount * 10 + (*q - '0');
        }
        if (*q == '.') {
            for (q++; isdigit((unsigned char) *q); q++) {
                amount += (*q - '0') * (scale /= 10);
            }
        }
        for (int unit = 0; *q == ' ' && unit < 4; unit++) {
            if (strncmp(q + 1, units[unit], 2) == 0) {
                double kilobytes = amount;
                for (int i = 0; i < unit; i++) {
                    kilobytes *= 1024;
                }
                if (kilobytes >= 2.0 * 1024 * 1024) {
                    return 1;
                }
            }
        }
    }
    return 0;
}

static jboolean answer(JNIEnv *env, jstring deviceInfo, int (*rule)(const char *)) {
    if (deviceInfo == NULL) {
        return JNI_FALSE;
    }
    const char *info = (*env)->GetStringUTFChars(env, deviceInfo, NULL);
    if (info == NULL) {
        return JNI_FALSE;
    }
    int result = rule(info);
    (*env)->ReleaseStringUTFChars(env, deviceInfo, info);
    return result ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_selsario_gpuscore_DeviceInformation_deviceSupported(JNIEnv *env, jobject self, jstring deviceInfo) {
    return answer(env, deviceInfo, android_7_or_later);
}

JNIEXPORT jboolean JNICALL
Java_com_selsario_gpuscore_DeviceInformation_deviceHasEnoughMemory(JNIEnv *env, jobject self, jstring deviceInfo) {
    return answer(env, deviceInfo, at_least_2_gb);
}
