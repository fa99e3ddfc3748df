/*
 * Stand-in for the native preprocessor library of the language runtime's installation, which
 * cannot be had. It binds the native methods of com.daltelin.core.pp.PPManager (initialize,
 * preprocess0, genListing) to the Java stand-in com.daltelin.stubs.pp.PreprocessorStandIn, which
 * does the preprocessing. build.sh compiles it into the bin folder of a stand-in installation
 * directory under each library name that PPManager loads; PPManager loads them when run outside
 * Eclipse with -DInstall.Dir=<that directory>.
 */
#include <jni.h>

#define STANDIN "com/daltelin/stubs/pp/PreprocessorStandIn"

static jclass standin(JNIEnv *env)
{
	return (*env)->FindClass(env, STANDIN);
}

JNIEXPORT jboolean JNICALL Java_com_daltelin_core_pp_PPManager_initialize(JNIEnv *env, jclass cls)
{
	jclass c = standin(env);
	if (c == NULL) return JNI_FALSE;
	jmethodID m = (*env)->GetStaticMethodID(env, c, "initialize", "()Z");
	if (m == NULL) return JNI_FALSE;
	return (*env)->CallStaticBooleanMethod(env, c, m);
}

JNIEXPORT void JNICALL Java_com_daltelin_core_pp_PPManager_preprocess0(JNIEnv *env, jclass cls,
		jstring fileName, jstring propath, jobject result)
{
	jclass c = standin(env);
	if (c == NULL) return;
	jmethodID m = (*env)->GetStaticMethodID(env, c, "preprocess",
			"(Ljava/lang/String;Ljava/lang/String;Lcom/daltelin/core/pp/PPResult;)V");
	if (m == NULL) return;
	(*env)->CallStaticVoidMethod(env, c, m, fileName, propath, result);
}

JNIEXPORT jint JNICALL Java_com_daltelin_core_pp_PPManager_genListing(JNIEnv *env, jclass cls,
		jstring fileName, jstring propath, jstring listName)
{
	jclass c = standin(env);
	if (c == NULL) return -1;
	jmethodID m = (*env)->GetStaticMethodID(env, c, "generateListing",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I");
	if (m == NULL) return -1;
	return (*env)->CallStaticIntMethod(env, c, m, fileName, propath, listName);
}
