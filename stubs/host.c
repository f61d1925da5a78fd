/* Stand-in for the contract VM's log sink: implements Logger.write, loaded with -agentpath. */
#include <jni.h>
#include <stdio.h>

static const char *LEVELS[] = {"CRITICAL", "ERROR", "WARNING", "NOTICE", "INFO", "DEBUG"};

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved) {
  return 0;
}

JNIEXPORT void JNICALL Java_cn_dralatia_core_Logger_write(JNIEnv *env, jobject self,
    jstring className, jstring message, jint level) {
  const char *c = (*env)->GetStringUTFChars(env, className, NULL);
  const char *m = (*env)->GetStringUTFChars(env, message, NULL);
  fprintf(stderr, "[%s] %s: %s\n", LEVELS[level], c, m);
  (*env)->ReleaseStringUTFChars(env, className, c);
  (*env)->ReleaseStringUTFChars(env, message, m);
}
