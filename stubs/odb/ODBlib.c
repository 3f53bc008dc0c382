/*
 * Stand-in for the native editor bridge, libODBlib.jnilib, behind
 * com.cylelor.ji.util.odb.ODBLibrary. No Apple events reach a program here: an
 * open request carries ODB parameters only when the environment gives them
 * (ODB_SENDER, ODB_TOKEN, ODB_PATH), and an event that would go to the sending
 * editor is printed on the program's standard output instead. An editor is
 * installed when an executable named by its bundle identifier stands in
 * ~/Applications: editEntry runs it on the file and then calls back as the
 * editor's ODB events would, didModifyFile when the file changed and
 * didCloseFile when the editor has closed it.
 */
#include <jni.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/wait.h>

extern char **environ;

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

static void callBack(JNIEnv *env, jobject self, const char *method)
{
    (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), method, "()V"));
}

JNIEXPORT void JNICALL Java_com_cylelor_ji_util_odb_ODBLibrary_editEntry(JNIEnv *env, jobject self,
        jstring name, jstring editor)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring home = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "user.home"));
    const char *h = (*env)->GetStringUTFChars(env, home, NULL);
    const char *file = (*env)->GetStringUTFChars(env, name, NULL);
    const char *id = editor == NULL ? "" : (*env)->GetStringUTFChars(env, editor, NULL);
    char app[4096];
    char *argv[3];
    struct stat before, after;
    pid_t pid;
    int status = 0;

    snprintf(app, sizeof app, "%s/Applications/%s", h, id);
    argv[0] = app;
    argv[1] = (char *) file;
    argv[2] = NULL;
    stat(file, &before);
    if (posix_spawn(&pid, app, NULL, NULL, argv, environ) != 0) {
        char text[4200];
        snprintf(text, sizeof text, "ODB: no editor %s", app);
        say(env, text);
    } else {
        waitpid(pid, &status, 0);
        if (stat(file, &after) == 0 && (after.st_size != before.st_size
                || after.st_mtim.tv_sec != before.st_mtim.tv_sec || after.st_mtim.tv_nsec != before.st_mtim.tv_nsec)) {
            callBack(env, self, "didModifyFile");
        }
        callBack(env, self, "didCloseFile");
    }
    (*env)->ReleaseStringUTFChars(env, home, h);
    (*env)->ReleaseStringUTFChars(env, name, file);
    if (editor != NULL) (*env)->ReleaseStringUTFChars(env, editor, id);
}
