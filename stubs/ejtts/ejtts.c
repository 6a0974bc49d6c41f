/*
 * Stand-in for the native speech engine libejTTS behind com.velvalia.ejtts.TTSEngine.
 *
 * The real engine and its voice libraries can't be had; this plain JNI library implements the
 * natives that the library's Java calls and hands the speaking on to Debian's espeak-ng
 * (synchronous output). Parameters are kept per handle; Synthesize pulls the text through the
 * input callback until it reports size 0, speaks it, resamples espeak's output to the rate and
 * sample size that jtTTS_PARAM_WAV_FORMAT names (NORMAL, the start, is 16-bit at the Chinese
 * library's rate: 8 kHz when its file name marks it 8k, else 16 kHz), mixes in the background
 * audio, and hands the PCM to the output callback in chunks of jtTTS_PARAM_OUTPUT_SIZE bytes. It
 * makes no licence decision.
 */
#include <jni.h>
#include <espeak-ng/speak_lib.h>
#include <ctype.h>
#include <iconv.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define ERR_NONE 0
#define ERR_INPUT_PARAM 3
#define ERR_NOT_INIT 5
#define ERR_NO_INPUT 7
#define ERR_ENGINE 14
#define ERR_MEMORY 15
#define ERR_OPEN_FILE 16

#define PARAM_VOLUME 0
#define PARAM_SPEED 1
#define PARAM_PITCH 2
#define PARAM_CODEPAGE 3
#define PARAM_WAV_FORMAT 7
#define PARAM_OUTPUT_SIZE 10
#define PARAM_BACKAUDIO_VOLUME 20
#define PARAM_BACKAUDIO_REPEAT 21
#define PARAM_LANGUAGE 24
#define PARAM_COUNT 25

#define BACKAUDIO_REPEAT 0

typedef struct {
    jlong params[PARAM_COUNT];
    jobject input_cb;
    jobject output_cb;
    jobject progress_cb;
    volatile int stop;
    short *back;          /* background audio, mono 16-bit */
    size_t back_len;      /* samples */
    int back_rate;
    int normal_rate;      /* rate of jtTTS_FORMAT_PCM_NORMAL: the Chinese library's own */
} Engine;

/* The state of one Synthesize call, handed to espeak's callback. */
typedef struct {
    JNIEnv *env;
    Engine *engine;
    int rate, bits, chunk;
    double step, pos;     /* resampling: input samples per output sample, next output time */
    short prev;
    size_t back_pos;
    unsigned char *out;
    int out_len;
    jclass byte_buffer;
    jfieldID arr_bytes;
    jmethodID output_proc, progress_proc;
} Synthesis;

static pthread_mutex_t espeak_lock = PTHREAD_MUTEX_INITIALIZER;
static int espeak_rate = 0;

static Engine *engine_of(jlong handle) {
    return (Engine *) (intptr_t) handle;
}

static void set_long(JNIEnv *env, jobject holder, jlong value) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, holder), "nValue", "J");
    (*env)->SetLongField(env, holder, f, value);
}

static jlong get_long(JNIEnv *env, jobject holder) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, holder), "nValue", "J");
    return (*env)->GetLongField(env, holder, f);
}

/* Rate and bits of a PCM output format of the engine; 0 for a format this engine can't make. */
static int wav_format(const Engine *e, jlong format, int *rate, int *bits) {
    /* NORMAL (0) is at the engine's normal_rate */
    static const int rates[] = {0, 8000, 8000, 16000, 16000, 11025, 11025, 22050, 22050, 44100, 44100};
    static const int sizes[] = {16, 8, 16, 8, 16, 8, 16, 8, 16, 8, 16};
    if (format < 0 || format > 10) {
        return 0;
    }
    *rate = format == 0 ? e->normal_rate : rates[format];
    *bits = sizes[format];
    return 1;
}

static const char *voice_of(jlong language) {
    switch (language) {
    case 1: return "cmn";
    case 2: return "cmn";
    case 3: return "yue";
    default: return NULL;
    }
}

static const char *charset_of(jlong codepage) {
    switch (codepage) {
    case 437: return "ASCII";
    case 936: return "GBK";
    case 950: return "BIG5";
    case 1200: return "UTF-16LE";
    case 1201: return "UTF-16BE";
    case 65000: return "UTF-7";
    case 65001: return "UTF-8";
    default: return NULL;
    }
}

static int ensure_espeak(void) {
    if (espeak_rate <= 0) {
        espeak_rate = espeak_Initialize(AUDIO_OUTPUT_SYNCHRONOUS, 200, NULL, 0);
    }
    return espeak_rate > 0;
}

/* Whether a voice library's file name marks it 8k, as in "Xiaokun_8k_Basic…" (not "48k"). */
static int marks_8k(const char *path) {
    const char *slash = strrchr(path, '/');
    const char *name = slash == NULL ? path : slash + 1;
    for (const char *p = name; *p != '\0'; p++) {
        if (*p == '8' && (p[1] == 'k' || p[1] == 'K') && (p == name || !isdigit((unsigned char) p[-1]))) {
            return 1;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSInit(JNIEnv *env, jclass cls,
        jstring config, jstring datapath, jstring licence, jobject out_handle) {
    Engine *e;
    if (out_handle == NULL) {
        return ERR_INPUT_PARAM;
    }
    pthread_mutex_lock(&espeak_lock);
    int ok = ensure_espeak();
    pthread_mutex_unlock(&espeak_lock);
    if (!ok) {
        return ERR_ENGINE;
    }
    e = calloc(1, sizeof(Engine));
    if (e == NULL) {
        return ERR_MEMORY;
    }
    e->params[PARAM_CODEPAGE] = 936;
    e->params[PARAM_WAV_FORMAT] = 0;
    const char *cn = config == NULL ? NULL : (*env)->GetStringUTFChars(env, config, NULL);
    e->normal_rate = cn != NULL && marks_8k(cn) ? 8000 : 16000;
    if (cn != NULL) {
        (*env)->ReleaseStringUTFChars(env, config, cn);
    }
    e->params[PARAM_OUTPUT_SIZE] = 4096;
    e->params[PARAM_BACKAUDIO_VOLUME] = 8192;
    e->params[PARAM_BACKAUDIO_REPEAT] = BACKAUDIO_REPEAT;
    e->params[PARAM_LANGUAGE] = 1;
    set_long(env, out_handle, (jlong) (intptr_t) e);
    return ERR_NONE;
}

static void set_callback(JNIEnv *env, jobject *slot, jobject callback) {
    if (*slot != NULL) {
        (*env)->DeleteGlobalRef(env, *slot);
    }
    *slot = callback == NULL ? NULL : (*env)->NewGlobalRef(env, callback);
}

JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSEnd(JNIEnv *env, jclass cls, jlong handle) {
    Engine *e = engine_of(handle);
    if (e == NULL) {
        return ERR_NOT_INIT;
    }
    set_callback(env, &e->input_cb, NULL);
    set_callback(env, &e->output_cb, NULL);
    set_callback(env, &e->progress_cb, NULL);
    free(e->back);
    free(e);
    return ERR_NONE;
}

JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSSetParam(JNIEnv *env, jclass cls,
        jlong handle, jint id, jlong value) {
    Engine *e = engine_of(handle);
    int rate, bits;
    if (e == NULL) {
        return ERR_NOT_INIT;
    }
    if (id < 0 || id >= PARAM_COUNT
            || (id == PARAM_WAV_FORMAT && !wav_format(e, value, &rate, &bits))
            || (id == PARAM_LANGUAGE && voice_of(value) == NULL)
            || (id == PARAM_CODEPAGE && charset_of(value) == NULL)
            || (id == PARAM_OUTPUT_SIZE && (value < 1024 || value > 4096))
            || ((id == PARAM_VOLUME || id == PARAM_SPEED || id == PARAM_PITCH)
                && (value < -32768 || value > 32767))) {
        return ERR_INPUT_PARAM;
    }
    e->params[id] = value;
    return ERR_NONE;
}

JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSGetParam(JNIEnv *env, jclass cls,
        jlong handle, jint id, jobject out_value) {
    Engine *e = engine_of(handle);
    if (e == NULL) {
        return ERR_NOT_INIT;
    }
    if (id < 0 || id >= PARAM_COUNT || out_value == NULL) {
        return ERR_INPUT_PARAM;
    }
    set_long(env, out_value, e->params[id]);
    return ERR_NONE;
}

JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSSetInputTextCB(JNIEnv *env, jclass cls,
        jlong handle, jobject callback) {
    Engine *e = engine_of(handle);
    if (e == NULL) {
        return ERR_NOT_INIT;
    }
    set_callback(env, &e->input_cb, callback);
    return ERR_NONE;
}

JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSSetOutputVoiceCB(JNIEnv *env, jclass cls,
        jlong handle, jobject callback) {
    Engine *e = engine_of(handle);
    if (e == NULL) {
        return ERR_NOT_INIT;
    }
    set_callback(env, &e->output_cb, callback);
    return ERR_NONE;
}

JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSSetProgessCB(JNIEnv *env, jclass cls,
        jlong handle, jobject callback) {
    Engine *e = engine_of(handle);
    if (e == NULL) {
        return ERR_NOT_INIT;
    }
    set_callback(env, &e->progress_cb, callback);
    return ERR_NONE;
}

JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSSynthStop(JNIEnv *env, jclass cls, jlong handle) {
    Engine *e = engine_of(handle);
    if (e == NULL) {
        return ERR_NOT_INIT;
    }
    e->stop = 1;
    return ERR_NONE;
}

static uint16_t le16(const unsigned char *p) {
    return (uint16_t) (p[0] | (p[1] << 8));
}

static uint32_t le32(const unsigned char *p) {
    return (uint32_t) p[0] | ((uint32_t) p[1] << 8) | ((uint32_t) p[2] << 16) | ((uint32_t) p[3] << 24);
}

/* Reads a 16-bit PCM WAV file, mixing its channels down to mono. */
static int read_wav(const char *path, short **samples, size_t *count, int *rate) {
    unsigned char head[12], chunk[8], fmt[16];
    int channels = 0, bits = 0;
    FILE *f = fopen(path, "rb");
    if (f == NULL) {
        return ERR_OPEN_FILE;
    }
    if (fread(head, 1, 12, f) != 12 || memcmp(head, "RIFF", 4) != 0 || memcmp(head + 8, "WAVE", 4) != 0) {
        fclose(f);
        return ERR_OPEN_FILE;
    }
    while (fread(chunk, 1, 8, f) == 8) {
        uint32_t size = le32(chunk + 4);
        if (memcmp(chunk, "fmt ", 4) == 0 && size >= 16) {
            if (fread(fmt, 1, 16, f) != 16) {
                break;
            }
            channels = le16(fmt + 2);
            *rate = (int) le32(fmt + 4);
            bits = le16(fmt + 14);
            fseek(f, (long) (size - 16 + (size & 1)), SEEK_CUR);
        } else if (memcmp(chunk, "data", 4) == 0 && le16(fmt) == 1 && bits == 16 && channels > 0) {
            size_t frames = size / (2 * channels), i;
            short *raw = malloc(size), *mono = malloc(frames * sizeof(short) + 1);
            if (raw == NULL || mono == NULL || fread(raw, 1, frames * 2 * channels, f) != frames * 2 * channels) {
                free(raw);
                free(mono);
                break;
            }
            for (i = 0; i < frames; i++) {
                int c, sum = 0;
                for (c = 0; c < channels; c++) {
                    sum += raw[i * channels + c];
                }
                mono[i] = (short) (sum / channels);
            }
            free(raw);
            fclose(f);
            *samples = mono;
            *count = frames;
            return frames > 0 ? ERR_NONE : ERR_OPEN_FILE;
        } else {
            fseek(f, (long) (size + (size & 1)), SEEK_CUR);
        }
    }
    fclose(f);
    return ERR_OPEN_FILE;
}

JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSSetBackAudio(JNIEnv *env, jclass cls,
        jlong handle, jstring path) {
    Engine *e = engine_of(handle);
    short *samples = NULL;
    size_t count = 0;
    int rate = 0, err;
    const char *p;
    if (e == NULL) {
        return ERR_NOT_INIT;
    }
    p = path == NULL ? NULL : (*env)->GetStringUTFChars(env, path, NULL);
    if (p == NULL || p[0] == '\0') {
        err = ERR_NONE; /* no background audio */
    } else {
        err = read_wav(p, &samples, &count, &rate);
    }
    if (p != NULL) {
        (*env)->ReleaseStringUTFChars(env, path, p);
    }
    if (err != ERR_NONE) {
        return err;
    }
    free(e->back);
    e->back = samples;
    e->back_len = count;
    e->back_rate = rate;
    return ERR_NONE;
}

/* Hands the collected PCM to the output callback. */
static void flush_output(Synthesis *s) {
    JNIEnv *env = s->env;
    jobject buffer;
    jbyteArray bytes;
    if (s->out_len == 0 || s->engine->output_cb == NULL) {
        s->out_len = 0;
        return;
    }
    bytes = (*env)->NewByteArray(env, s->out_len);
    (*env)->SetByteArrayRegion(env, bytes, 0, s->out_len, (const jbyte *) s->out);
    buffer = (*env)->AllocObject(env, s->byte_buffer);
    (*env)->SetObjectField(env, buffer, s->arr_bytes, bytes);
    (*env)->CallIntMethod(env, s->engine->output_cb, s->output_proc,
            (jlong) s->engine->params[PARAM_WAV_FORMAT], buffer, (jlong) s->out_len);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        s->engine->stop = 1;
    }
    (*env)->DeleteLocalRef(env, buffer);
    (*env)->DeleteLocalRef(env, bytes);
    s->out_len = 0;
}

/* Mixes the background audio under one output sample and stores it in the output format. */
static void emit(Synthesis *s, int sample) {
    Engine *e = s->engine;
    if (e->back != NULL && e->back_len > 0) {
        size_t index = (size_t) ((double) s->back_pos * e->back_rate / s->rate);
        if (index >= e->back_len && e->params[PARAM_BACKAUDIO_REPEAT] == BACKAUDIO_REPEAT) {
            index %= e->back_len;
        }
        if (index < e->back_len) {
            sample += (int) ((long) e->back[index] * e->params[PARAM_BACKAUDIO_VOLUME] / 32767);
        }
        s->back_pos++;
    }
    if (sample > 32767) sample = 32767;
    if (sample < -32768) sample = -32768;
    if (s->bits == 8) {
        s->out[s->out_len++] = (unsigned char) ((sample >> 8) + 128);
    } else {
        s->out[s->out_len++] = (unsigned char) (sample & 0xff);
        s->out[s->out_len++] = (unsigned char) ((sample >> 8) & 0xff);
    }
    if (s->out_len + 2 > s->chunk) {
        flush_output(s);
    }
}

static int on_speech(short *wav, int count, espeak_EVENT *events) {
    Synthesis *s = (Synthesis *) events->user_data;
    JNIEnv *env = s->env;
    espeak_EVENT *ev;
    int i;
    if (s->engine->stop) {
        return 1;
    }
    for (ev = events; ev->type != espeakEVENT_LIST_TERMINATED; ev++) {
        if (ev->type == espeakEVENT_WORD && s->engine->progress_cb != NULL) {
            (*env)->CallIntMethod(env, s->engine->progress_cb, s->progress_proc,
                    (jlong) (ev->text_position - 1), (jlong) ev->length);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionClear(env);
            }
        }
    }
    if (wav == NULL) {
        return s->engine->stop;
    }
    /* linear interpolation from espeak's rate to the output rate; index -1 is the previous sample */
    while (s->pos < count - 1 && !s->engine->stop) {
        int k = (int) (s->pos < 0 ? -1 : s->pos);
        double frac = s->pos - k;
        int a = k < 0 ? s->prev : wav[k];
        int b = wav[k + 1];
        emit(s, (int) (a + (b - a) * frac));
        s->pos += s->step;
    }
    if (count > 0) {
        s->pos -= count;
        s->prev = wav[count - 1];
    }
    return s->engine->stop;
}

/* Pulls the text through the input callback until it reports size 0; UTF-8, NUL-terminated. */
static char *pull_text(JNIEnv *env, Engine *e) {
    jclass bb = (*env)->FindClass(env, "com/velvalia/ejtts/ByteBuffer");
    jclass li = (*env)->FindClass(env, "com/velvalia/ejtts/LongInt");
    jfieldID arr = (*env)->GetFieldID(env, bb, "arrBytes", "[B");
    jmethodID proc = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, e->input_cb), "callBackProc",
            "(Lcom/velvalia/ejtts/ByteBuffer;Lcom/velvalia/ejtts/LongInt;)I");
    size_t len = 0, cap = 1024;
    char *raw = malloc(cap), *utf8;
    int rounds;
    if (proc == NULL || raw == NULL) {
        (*env)->ExceptionClear(env);
        free(raw);
        return NULL;
    }
    for (rounds = 0; rounds < 100000; rounds++) {
        jobject text = (*env)->AllocObject(env, bb), size = (*env)->AllocObject(env, li);
        jbyteArray bytes;
        jlong n;
        (*env)->CallIntMethod(env, e->input_cb, proc, text, size);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
            break;
        }
        n = get_long(env, size);
        bytes = (jbyteArray) (*env)->GetObjectField(env, text, arr);
        if (n <= 0 || bytes == NULL) {
            break;
        }
        if (n > (*env)->GetArrayLength(env, bytes)) {
            n = (*env)->GetArrayLength(env, bytes);
        }
        while (len + (size_t) n + 1 > cap) {
            cap *= 2;
            raw = realloc(raw, cap);
        }
        (*env)->GetByteArrayRegion(env, bytes, 0, (jsize) n, (jbyte *) raw + len);
        len += (size_t) n;
        (*env)->DeleteLocalRef(env, bytes);
        (*env)->DeleteLocalRef(env, text);
        (*env)->DeleteLocalRef(env, size);
    }
    if (e->params[PARAM_CODEPAGE] == 65001) {
        raw[len] = '\0';
        return raw;
    }
    /* other code pages are converted to UTF-8 */
    {
        iconv_t cd = iconv_open("UTF-8", charset_of(e->params[PARAM_CODEPAGE]));
        size_t in_left = len, out_left = len * 4 + 4;
        char *in = raw, *out;
        utf8 = malloc(out_left);
        out = utf8;
        if (cd == (iconv_t) -1 || utf8 == NULL) {
            free(utf8);
            free(raw);
            return NULL;
        }
        iconv(cd, &in, &in_left, &out, &out_left);
        iconv_close(cd);
        *out = '\0';
        free(raw);
        return utf8;
    }
}

static int espeak_value(jlong param, int normal, int low, int high) {
    /* -32768..32767 with 0 normal maps onto low..normal..high */
    if (param >= 0) {
        return normal + (int) ((high - normal) * param / 32767);
    }
    return normal + (int) ((normal - low) * param / 32768);
}

JNIEXPORT jint JNICALL Java_com_velvalia_ejtts_TTSEngine_jtTTSSynthesize(JNIEnv *env, jclass cls, jlong handle) {
    Engine *e = engine_of(handle);
    Synthesis s;
    char *text;
    int err = ERR_NONE;
    if (e == NULL) {
        return ERR_NOT_INIT;
    }
    if (e->input_cb == NULL) {
        return ERR_NO_INPUT;
    }
    e->stop = 0;
    text = pull_text(env, e);
    if (text == NULL || text[0] == '\0') {
        free(text);
        return ERR_NO_INPUT;
    }
    memset(&s, 0, sizeof(s));
    s.env = env;
    s.engine = e;
    wav_format(e, e->params[PARAM_WAV_FORMAT], &s.rate, &s.bits);
    s.chunk = (int) e->params[PARAM_OUTPUT_SIZE];
    s.out = malloc(s.chunk);
    s.byte_buffer = (*env)->FindClass(env, "com/velvalia/ejtts/ByteBuffer");
    s.arr_bytes = (*env)->GetFieldID(env, s.byte_buffer, "arrBytes", "[B");
    if (e->output_cb != NULL) {
        s.output_proc = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, e->output_cb), "callBackProc",
                "(JLcom/velvalia/ejtts/ByteBuffer;J)I");
    }
    if (e->progress_cb != NULL) {
        s.progress_proc = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, e->progress_cb),
                "callBackProc", "(JJ)I");
    }
    if ((*env)->ExceptionCheck(env) || s.out == NULL) {
        (*env)->ExceptionClear(env);
        free(s.out);
        free(text);
        return ERR_INPUT_PARAM;
    }

    pthread_mutex_lock(&espeak_lock);
    s.step = (double) espeak_rate / s.rate;
    espeak_SetSynthCallback(on_speech);
    if (espeak_SetVoiceByName(voice_of(e->params[PARAM_LANGUAGE])) != EE_OK) {
        err = ERR_ENGINE;
    } else {
        espeak_SetParameter(espeakRATE, espeak_value(e->params[PARAM_SPEED], 175, 80, 450), 0);
        espeak_SetParameter(espeakPITCH, espeak_value(e->params[PARAM_PITCH], 50, 0, 100), 0);
        espeak_SetParameter(espeakVOLUME, espeak_value(e->params[PARAM_VOLUME], 100, 0, 200), 0);
        if (espeak_Synth(text, strlen(text) + 1, 0, POS_CHARACTER, 0, espeakCHARS_UTF8, NULL, &s) != EE_OK) {
            err = ERR_ENGINE;
        }
    }
    pthread_mutex_unlock(&espeak_lock);
    if (!e->stop) {
        flush_output(&s);
    }
    free(s.out);
    free(text);
    return err;
}
