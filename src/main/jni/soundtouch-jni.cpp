// JNI glue of SoundTouchAgent over the SoundTouch library: 16-bit little-endian interleaved PCM in
// and out, tempo as a change in percent, pitch in semitones.
#include <jni.h>
#include <soundtouch/SoundTouch.h>
#include <cstdio>
#include <cstdlib>
#include <string>
#include <vector>

using soundtouch::SoundTouch;
using soundtouch::SAMPLETYPE;

static SoundTouch agentTouch;
static int agentChannels = 2;

static void toSamples(const unsigned char *bytes, int count, SAMPLETYPE *samples) {
    for (int i = 0; i < count; i++) {
        short value = (short) (bytes[2 * i] | (bytes[2 * i + 1] << 8));
        samples[i] = (SAMPLETYPE) (value / 32768.0);
    }
}

static void toBytes(const SAMPLETYPE *samples, int count, unsigned char *bytes) {
    for (int i = 0; i < count; i++) {
        double value = samples[i] * 32768.0;
        int clipped = value > 32767 ? 32767 : value < -32768 ? -32768 : (int) value;
        bytes[2 * i] = clipped & 0xff;
        bytes[2 * i + 1] = (clipped >> 8) & 0xff;
    }
}

static float toFloat(JNIEnv *env, jstring text) {
    const char *chars = env->GetStringUTFChars(text, NULL);
    float value = (float) atof(chars);
    env->ReleaseStringUTFChars(text, chars);
    return value;
}

#define AGENT(name) Java_com_pelroro_voicechanger_utils_SoundTouchAgent_##name

extern "C" {

JNIEXPORT void JNICALL AGENT(setupAudioParameters)(JNIEnv *, jobject, jint sampleRate, jint channels) {
    agentChannels = channels;
    agentTouch.setSampleRate(sampleRate);
    agentTouch.setChannels(channels);
    agentTouch.clear();
}

JNIEXPORT void JNICALL AGENT(putSampleByBytes)(JNIEnv *env, jobject, jbyteArray audio, jint nbytes) {
    int count = nbytes / 2;
    std::vector<unsigned char> bytes(nbytes);
    std::vector<SAMPLETYPE> samples(count);
    env->GetByteArrayRegion(audio, 0, nbytes, (jbyte *) bytes.data());
    toSamples(bytes.data(), count, samples.data());
    agentTouch.putSamples(samples.data(), count / agentChannels);
}

JNIEXPORT jint JNICALL AGENT(getSampleByBytes)(JNIEnv *env, jobject, jbyteArray audioOut, jint nbytes) {
    int frames = nbytes / (2 * agentChannels);
    if (frames <= 0)
        return 0;
    std::vector<SAMPLETYPE> samples(frames * agentChannels);
    int count = agentTouch.receiveSamples(samples.data(), frames) * agentChannels;
    std::vector<unsigned char> bytes(count * 2);
    toBytes(samples.data(), count, bytes.data());
    env->SetByteArrayRegion(audioOut, 0, count * 2, (jbyte *) bytes.data());
    return count * 2;
}

JNIEXPORT jstring JNICALL AGENT(getVersion)(JNIEnv *env, jobject) {
    return env->NewStringUTF(SoundTouch::getVersionString());
}

JNIEXPORT void JNICALL AGENT(updateTempo)(JNIEnv *env, jobject, jstring tempo) {
    agentTouch.setTempoChange(toFloat(env, tempo));
}

JNIEXPORT void JNICALL AGENT(updatePitch)(JNIEnv *env, jobject, jstring pitch) {
    agentTouch.setPitchSemiTones(toFloat(env, pitch));
}

static void putLittleEndian(unsigned char *at, unsigned int value, int size) {
    for (int i = 0; i < size; i++)
        at[i] = (value >> (8 * i)) & 0xff;
}

// argv: [0] unused, [1] input WAV (44-byte header), [2] output WAV, then -tempo=N and -pitch=N.
JNIEXPORT void JNICALL AGENT(processVoice)(JNIEnv *env, jobject, jint argc, jobjectArray argv) {
    std::vector<std::string> args(argc);
    for (int i = 1; i < argc; i++) {
        jstring arg = (jstring) env->GetObjectArrayElement(argv, i);
        if (arg == NULL)
            continue;
        const char *chars = env->GetStringUTFChars(arg, NULL);
        args[i] = chars;
        env->ReleaseStringUTFChars(arg, chars);
    }
    if (argc < 3)
        return;
    FILE *in = fopen(args[1].c_str(), "rb");
    if (in == NULL)
        return;
    unsigned char header[44];
    if (fread(header, 1, 44, in) != 44) {
        fclose(in);
        return;
    }
    FILE *out = fopen(args[2].c_str(), "wb");
    if (out == NULL) {
        fclose(in);
        return;
    }
    int channels = header[22] | (header[23] << 8);
    SoundTouch touch;
    touch.setSampleRate(header[24] | (header[25] << 8) | (header[26] << 16) | (header[27] << 24));
    touch.setChannels(channels);
    for (int i = 3; i < argc; i++) {
        if (args[i].rfind("-tempo=", 0) == 0)
            touch.setTempoChange((float) atof(args[i].c_str() + 7));
        else if (args[i].rfind("-pitch=", 0) == 0)
            touch.setPitchSemiTones((float) atof(args[i].c_str() + 7));
    }
    fwrite(header, 1, 44, out);
    const int frames = 4096;
    std::vector<unsigned char> bytes(frames * channels * 2);
    std::vector<SAMPLETYPE> samples(frames * channels);
    unsigned int written = 0;
    bool flushed = false;
    while (true) {
        int read = (int) fread(bytes.data(), 1, bytes.size(), in) / (2 * channels);
        if (read > 0) {
            toSamples(bytes.data(), read * channels, samples.data());
            touch.putSamples(samples.data(), read);
        } else if (!flushed) {
            touch.flush();
            flushed = true;
        }
        int received;
        while ((received = touch.receiveSamples(samples.data(), frames)) > 0) {
            toBytes(samples.data(), received * channels, bytes.data());
            written += fwrite(bytes.data(), 1, received * channels * 2, out);
        }
        if (flushed)
            break;
    }
    putLittleEndian(header + 4, written + 36, 4);
    putLittleEndian(header + 40, written, 4);
    fseek(out, 0, SEEK_SET);
    fwrite(header, 1, 44, out);
    fclose(out);
    fclose(in);
}

}
