/*
 * Stand-in for the native editor bridge, libODBlib.jnilib, behind
 * com.cylelor.ji.util.odb.ODBLibrary. No Apple events reach a program here: an
 * open request carries ODB parameters only when the environment gives them
 * (ODB_SENDER, ODB_TOKEN, ODB_PATH), and an event that would go to the sending
 * editor is printed on the program's standard output instead.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void say(JNIEnv *env, const char *text)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, text));
}

static jstring fromEnvironment(JNIEnv *env, const char *name)
{
    const char *value = getenv(name);
    return value == NULL ? NULL : (*env)->NewStringUTF(env, value);
}

/* The event names the file, the sender to notify and the sender's token. */
static void sendEvent(JNIEnv *env, const char *event, jstring path, jstring sender, jstring token)
{
    char text[4096];
    const char *p = path == NULL ? "" : (*env)->GetStringUTFChars(env, path, NULL);
    const char *s = sender == NULL ? "" : (*env)->GetStringUTFChars(env, sender, NULL);
    const char *t = token == NULL ? "" : (*env)->GetStringUTFChars(env, token, NULL);
    snprintf(text, sizeof text, "ODB %s event to %s: %s (token %s)", event, s, p, t);
    say(env, text);
    if (path != NULL) (*env)->ReleaseStringUTFChars(env, path, p);
    if (sender != NULL) (*env)->ReleaseStringUTFChars(env, sender, s);
    if (token != NULL) (*env)->ReleaseStringUTFChars(env, token, t);
}

JNIEXPORT void JNICALL Java_com_cylelor_ji_util_odb_ODBLibrary_sendModifiedEvent(JNIEnv *env, jobject self,
        jstring path, jstring sender, jstring token)
{
    sendEvent(env, "modified", path, sender, token);
}

JNIEXPORT void JNICALL Java_com_cylelor_ji_util_odb_ODBLibrary_sendClosedEvent(JNIEnv *env, jobject self,
        jstring path, jstring sender, jstring token)
{
    sendEvent(env, "closed", path, sender, token);
}

JNIEXPORT jboolean JNICALL Java_com_cylelor_ji_util_odb_ODBLibrary_isExternalCall(JNIEnv *env, jobject self)
{
    return getenv("ODB_SENDER") != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_cylelor_ji_util_odb_ODBLibrary_getExternalSenderId(JNIEnv *env, jobject self)
{
    return fromEnvironment(env, "ODB_SENDER");
}

JNIEXPORT jstring JNICALL Java_com_cylelor_ji_util_odb_ODBLibrary_getExternalPath(JNIEnv *env, jobject self)
{
    return fromEnvironment(env, "ODB_PATH");
}

JNIEXPORT jstring JNICALL Java_com_cylelor_ji_util_odb_ODBLibrary_getExternalToken(JNIEnv *env, jobject self)
{
    return fromEnvironment(env, "ODB_TOKEN");
}
