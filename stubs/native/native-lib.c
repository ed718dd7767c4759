/* Stand-in for the app's native-lib (common/FromJNI): holds no keys and decodes nothing; each call
   returns the value of a system property (standin.torrorelK, standin.torrorelS, standin.googleOCR),
   the same setting the stand-in servers check, or null when it is not set. */
#include <jni.h>

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) {
        return NULL;
    }
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
                                                      "(Ljava/lang/String;)Ljava/lang/String;");
    if (getProperty == NULL) {
        return NULL;
    }
    jstring key = (*env)->NewStringUTF(env, name);
    if (key == NULL) {
        return NULL;
    }
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, key);
}

JNIEXPORT jstring JNICALL
Java_com_torrorel_app4android_common_FromJNI_torrorelK(JNIEnv *env, jclass clazz) {
    return property(env, "standin.torrorelK");
}

JNIEXPORT jstring JNICALL
Java_com_torrorel_app4android_common_FromJNI_torrorelS(JNIEnv *env, jclass clazz) {
    return property(env, "standin.torrorelS");
}

JNIEXPORT jstring JNICALL
Java_com_torrorel_app4android_common_FromJNI_googleOCR(JNIEnv *env, jclass clazz) {
    return property(env, "standin.googleOCR");
}
