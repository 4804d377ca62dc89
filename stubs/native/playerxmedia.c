/*
 * Plain stand-in for the native media library "playerxmedia" that MediaPlayerEngine and
 * FFMpegRetriever load. It decodes and renders nothing. It keeps the data source, answers
 * prepare with MEDIA_PREPARED (MEDIA_ERROR when a local file does not exist) and seekTo with
 * MEDIA_SEEK_COMPLETE through MediaPlayerEngine.postEventFromNative, on the calling thread; it
 * keeps play/pause/stop state and a position clock and reports the file size. Duration, frame
 * size, audio channels, sample rate, fps and bit rate read as 0, codec names as "none", frames
 * stay blank and no audio data is returned.
 *
 * Per-object state lives in a static table; the Java int field mNativeContext holds its index + 1
 * (0: none), so nothing depends on the pointer size.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define MEDIA_PREPARED 1
#define MEDIA_SEEK_COMPLETE 4
#define MEDIA_ERROR 100
#define MEDIA_ERROR_UNKNOWN 1
#define MEDIA_ERROR_IO (-1004)
#define MAX_SLOTS 256

typedef struct {
	jobject weakRef;       /* global ref to the WeakReference given to native_setup (engine) */
	char *path;            /* data source */
	int engineType;
	int playing;
	long long baseMs;      /* position reached before the current play run */
	long long startMs;     /* clock time the current play run began */
} State;

static State *slots[MAX_SLOTS];
static pthread_mutex_t slotLock = PTHREAD_MUTEX_INITIALIZER;

static jclass engineClass;
static jfieldID engineContext;
static jmethodID postEvent;
static jfieldID retrieverContext;

static long long nowMs(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return (long long)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static State *getState(JNIEnv *env, jobject thiz, jfieldID fid)
{
	int idx;
	State *s = NULL;
	if (fid == NULL)
		return NULL;
	idx = (*env)->GetIntField(env, thiz, fid);
	pthread_mutex_lock(&slotLock);
	if (idx > 0 && idx <= MAX_SLOTS)
		s = slots[idx - 1];
	pthread_mutex_unlock(&slotLock);
	return s;
}

static void newState(JNIEnv *env, jobject thiz, jfieldID fid, jobject weakRef)
{
	int i;
	State *s = calloc(1, sizeof(State));
	if (s == NULL || fid == NULL) {
		free(s);
		return;
	}
	if (weakRef != NULL)
		s->weakRef = (*env)->NewGlobalRef(env, weakRef);
	pthread_mutex_lock(&slotLock);
	for (i = 0; i < MAX_SLOTS && slots[i] != NULL; i++)
		;
	if (i < MAX_SLOTS)
		slots[i] = s;
	pthread_mutex_unlock(&slotLock);
	if (i == MAX_SLOTS) {
		if (s->weakRef != NULL)
			(*env)->DeleteGlobalRef(env, s->weakRef);
		free(s);
		return;
	}
	(*env)->SetIntField(env, thiz, fid, i + 1);
}

static void freeState(JNIEnv *env, jobject thiz, jfieldID fid)
{
	int idx;
	State *s = NULL;
	if (fid == NULL)
		return;
	idx = (*env)->GetIntField(env, thiz, fid);
	pthread_mutex_lock(&slotLock);
	if (idx > 0 && idx <= MAX_SLOTS) {
		s = slots[idx - 1];
		slots[idx - 1] = NULL;
	}
	pthread_mutex_unlock(&slotLock);
	(*env)->SetIntField(env, thiz, fid, 0);
	if (s == NULL)
		return;
	if (s->weakRef != NULL)
		(*env)->DeleteGlobalRef(env, s->weakRef);
	free(s->path);
	free(s);
}

static void setPath(JNIEnv *env, State *s, jstring path)
{
	const char *p;
	free(s->path);
	s->path = NULL;
	if (path == NULL)
		return;
	p = (*env)->GetStringUTFChars(env, path, NULL);
	if (p == NULL)
		return;
	s->path = strdup(p);
	(*env)->ReleaseStringUTFChars(env, path, p);
}

static long long position(State *s)
{
	return s->baseMs + (s->playing ? nowMs() - s->startMs : 0);
}

static void post(JNIEnv *env, State *s, int what, int arg1, int arg2)
{
	if (s->weakRef == NULL || postEvent == NULL)
		return;
	(*env)->CallStaticVoidMethod(env, engineClass, postEvent, s->weakRef, what, arg1, arg2, NULL);
}

/* a local file is a path with no "scheme://"; "file://" names a local file too */
static int localFileMissing(const char *path)
{
	struct stat st;
	if (strncmp(path, "file://", 7) == 0)
		path += 7;
	else if (strstr(path, "://") != NULL)
		return 0;
	return stat(path, &st) != 0;
}

/* ---------------- MediaPlayerEngine ---------------- */

#define ENGINE(name) Java_com_dorritro_android_player_mediaPlayerEngine_MediaPlayerEngine_native_1##name

JNIEXPORT void JNICALL ENGINE(init)(JNIEnv *env, jclass clazz)
{
	engineClass = (*env)->NewGlobalRef(env, clazz);
	engineContext = (*env)->GetFieldID(env, clazz, "mNativeContext", "I");
	postEvent = (*env)->GetStaticMethodID(env, clazz, "postEventFromNative",
			"(Ljava/lang/Object;IIILjava/lang/Object;)V");
}

JNIEXPORT void JNICALL ENGINE(setup)(JNIEnv *env, jobject thiz, jobject weakRef, jint type)
{
	State *s;
	newState(env, thiz, engineContext, weakRef);
	s = getState(env, thiz, engineContext);
	if (s != NULL)
		s->engineType = type;
}

JNIEXPORT void JNICALL ENGINE(finalize)(JNIEnv *env, jobject thiz)
{
	freeState(env, thiz, engineContext);
}

JNIEXPORT void JNICALL ENGINE(release)(JNIEnv *env, jobject thiz)
{
	freeState(env, thiz, engineContext);
}

JNIEXPORT void JNICALL ENGINE(setPlayerEngineType)(JNIEnv *env, jobject thiz, jint type)
{
	State *s = getState(env, thiz, engineContext);
	if (s != NULL)
		s->engineType = type;
}

JNIEXPORT jint JNICALL ENGINE(getPlayerEngineType)(JNIEnv *env, jobject thiz)
{
	State *s = getState(env, thiz, engineContext);
	return s != NULL ? s->engineType : 0;
}

JNIEXPORT void JNICALL ENGINE(setNetFile)(JNIEnv *env, jobject thiz, jboolean isNetFile) {}

JNIEXPORT void JNICALL ENGINE(setDataSource)(JNIEnv *env, jobject thiz, jstring path)
{
	State *s = getState(env, thiz, engineContext);
	if (s != NULL)
		setPath(env, s, path);
}

JNIEXPORT void JNICALL ENGINE(prepare)(JNIEnv *env, jobject thiz)
{
	State *s = getState(env, thiz, engineContext);
	if (s == NULL)
		return;
	if (s->path == NULL || localFileMissing(s->path))
		post(env, s, MEDIA_ERROR, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
	else
		post(env, s, MEDIA_PREPARED, 0, 0);
}

JNIEXPORT void JNICALL ENGINE(start)(JNIEnv *env, jobject thiz)
{
	State *s = getState(env, thiz, engineContext);
	if (s != NULL && !s->playing) {
		s->startMs = nowMs();
		s->playing = 1;
	}
}

JNIEXPORT void JNICALL ENGINE(pause)(JNIEnv *env, jobject thiz)
{
	State *s = getState(env, thiz, engineContext);
	if (s != NULL && s->playing) {
		s->baseMs = position(s);
		s->playing = 0;
	}
}

JNIEXPORT void JNICALL ENGINE(stop)(JNIEnv *env, jobject thiz)
{
	State *s = getState(env, thiz, engineContext);
	if (s != NULL) {
		s->playing = 0;
		s->baseMs = 0;
	}
}

JNIEXPORT void JNICALL ENGINE(reset)(JNIEnv *env, jobject thiz)
{
	State *s = getState(env, thiz, engineContext);
	if (s != NULL) {
		s->playing = 0;
		s->baseMs = 0;
		free(s->path);
		s->path = NULL;
	}
}

JNIEXPORT void JNICALL ENGINE(seekTo)(JNIEnv *env, jobject thiz, jint msec)
{
	State *s = getState(env, thiz, engineContext);
	if (s == NULL)
		return;
	s->baseMs = msec < 0 ? 0 : msec;
	s->startMs = nowMs();
	post(env, s, MEDIA_SEEK_COMPLETE, 0, 0);
}

JNIEXPORT jint JNICALL ENGINE(getCurrentPosition)(JNIEnv *env, jobject thiz)
{
	State *s = getState(env, thiz, engineContext);
	return s != NULL ? (jint)position(s) : 0;
}

JNIEXPORT jboolean JNICALL ENGINE(isPlaying)(JNIEnv *env, jobject thiz)
{
	State *s = getState(env, thiz, engineContext);
	return s != NULL && s->playing ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL ENGINE(getDuration)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL ENGINE(getVideoWidth)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL ENGINE(getVideoHeight)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL ENGINE(getAudioChannles)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL ENGINE(getAudioSampleRateInHertz)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL ENGINE(getAudioData)(JNIEnv *env, jobject thiz, jbyteArray buf, jint len) { return 0; }
JNIEXPORT void JNICALL ENGINE(setVolume)(JNIEnv *env, jobject thiz, jfloat left, jfloat right) {}
JNIEXPORT void JNICALL ENGINE(setVideoSurface)(JNIEnv *env, jobject thiz) {}
JNIEXPORT void JNICALL ENGINE(setCPUParameter)(JNIEnv *env, jobject thiz, jint index, jint v) {}

/* ---------------- FFMpegRetriever ---------------- */

#define RETRIEVER(name) Java_com_dorritro_android_player_mediaRetrieverEngine_FFMpegRetriever_native_1##name

JNIEXPORT void JNICALL RETRIEVER(init)(JNIEnv *env, jclass clazz)
{
	retrieverContext = (*env)->GetFieldID(env, clazz, "mNativeContext", "I");
}

JNIEXPORT void JNICALL RETRIEVER(setup)(JNIEnv *env, jobject thiz, jobject weakRef)
{
	newState(env, thiz, retrieverContext, NULL);
}

JNIEXPORT void JNICALL RETRIEVER(release)(JNIEnv *env, jobject thiz)
{
	freeState(env, thiz, retrieverContext);
}

JNIEXPORT void JNICALL RETRIEVER(finalize)(JNIEnv *env, jobject thiz)
{
	freeState(env, thiz, retrieverContext);
}

JNIEXPORT void JNICALL RETRIEVER(setDataSource)(JNIEnv *env, jobject thiz, jstring path)
{
	State *s = getState(env, thiz, retrieverContext);
	if (s != NULL)
		setPath(env, s, path);
}

JNIEXPORT jlong JNICALL RETRIEVER(getFileSize)(JNIEnv *env, jobject thiz)
{
	struct stat st;
	State *s = getState(env, thiz, retrieverContext);
	if (s == NULL || s->path == NULL || stat(s->path, &st) != 0)
		return 0;
	return (jlong)st.st_size;
}

JNIEXPORT jint JNICALL RETRIEVER(getFrameAtTime)(JNIEnv *env, jobject thiz, jobject bitmap, jlong timeUs)
{
	return -1;
}

JNIEXPORT jstring JNICALL RETRIEVER(getVideoCodecName)(JNIEnv *env, jobject thiz)
{
	return (*env)->NewStringUTF(env, "none");
}

JNIEXPORT jstring JNICALL RETRIEVER(getAudioCodecName)(JNIEnv *env, jobject thiz)
{
	return (*env)->NewStringUTF(env, "none");
}

JNIEXPORT jlong JNICALL RETRIEVER(getDuration)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL RETRIEVER(getAudioChannles)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL RETRIEVER(getAudioSampleRateInHertz)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL RETRIEVER(getVideoFPS)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL RETRIEVER(getVideoHeight)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL RETRIEVER(getVideoWidth)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT jint JNICALL RETRIEVER(getVideoBitRate)(JNIEnv *env, jobject thiz) { return 0; }
JNIEXPORT void JNICALL RETRIEVER(setPhotoImageMode)(JNIEnv *env, jobject thiz, jboolean enable) {}
JNIEXPORT void JNICALL RETRIEVER(setlibffmpegVersion)(JNIEnv *env, jobject thiz, jstring version, jstring tag) {}
