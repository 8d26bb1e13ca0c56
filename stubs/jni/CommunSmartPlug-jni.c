/*
 * Stand-in for the plug maker's native library libCommunSmartPlug-jni (it can't be had): the four
 * natives of smartplug.JniC, with a plain reversible encoding of its own (stubs/device/SmartPlug
 * decodes and answers in the same encoding).
 * Datagram: 'K', payload length (2 bytes, high first), the payload bytes XOR 0x5A, the low byte of
 * the payload's sum. Heartbeat payload: "heart%<text>".
 * Config lengths: 1024 (start), 512 + n, then 1 + each of the n bytes of
 * "<bssid>\0<password>\0<time zone index byte>", then 1 + the low byte of their sum, then 0.
 * Strings cross as UTF-8.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

/* UTF-8 bytes of s ("" for null); the caller frees them */
static unsigned char *utf8(JNIEnv *env, jstring s, int *n) {
	unsigned char *buf;
	jbyteArray a;
	*n = 0;
	if (s == NULL) {
		return calloc(1, 1);
	}
	a = (*env)->CallObjectMethod(env, s, (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/String"),
			"getBytes", "(Ljava/lang/String;)[B"), (*env)->NewStringUTF(env, "UTF-8"));
	*n = (*env)->GetArrayLength(env, a);
	buf = malloc(*n + 1);
	(*env)->GetByteArrayRegion(env, a, 0, *n, (jbyte *) buf);
	return buf;
}

static jbyteArray frame(JNIEnv *env, const unsigned char *p, int n) {
	unsigned char *f = malloc(n + 4);
	int i, sum = 0;
	jbyteArray out = (*env)->NewByteArray(env, n + 4);
	f[0] = 'K';
	f[1] = (n >> 8) & 0xFF;
	f[2] = n & 0xFF;
	for (i = 0; i < n; i++) {
		f[3 + i] = p[i] ^ 0x5A;
		sum += p[i];
	}
	f[n + 3] = sum & 0xFF;
	(*env)->SetByteArrayRegion(env, out, 0, n + 4, (jbyte *) f);
	free(f);
	return out;
}

JNIEXPORT jintArray JNICALL Java_smartplug_JniC_PackageConfigData(JNIEnv *env, jobject self, jstring bssid,
		jstring password, jint tz) {
	int nb, np, n, i, sum = 0;
	unsigned char *b = utf8(env, bssid, &nb), *p = utf8(env, password, &np), *d;
	jint *lens;
	jintArray out;
	n = nb + np + 3 > 511 ? 511 : nb + np + 3;
	d = malloc(nb + np + 3);
	memcpy(d, b, nb);
	d[nb] = 0;
	memcpy(d + nb + 1, p, np);
	d[nb + np + 1] = 0;
	d[nb + np + 2] = tz & 0xFF;
	lens = malloc((n + 4) * sizeof(jint));
	lens[0] = 1024;
	lens[1] = 512 + n;
	for (i = 0; i < n; i++) {
		lens[2 + i] = 1 + d[i];
		sum += d[i];
	}
	lens[n + 2] = 1 + (sum & 0xFF);
	lens[n + 3] = 0;
	out = (*env)->NewIntArray(env, n + 4);
	(*env)->SetIntArrayRegion(env, out, 0, n + 4, lens);
	free(b);
	free(p);
	free(d);
	free(lens);
	return out;
}

JNIEXPORT jbyteArray JNICALL Java_smartplug_JniC_PackageHeartData(JNIEnv *env, jobject self, jstring text) {
	int n;
	unsigned char *t = utf8(env, text, &n), *p = malloc(n + 6);
	jbyteArray out;
	memcpy(p, "heart%", 6);
	memcpy(p + 6, t, n);
	out = frame(env, p, n + 6);
	free(t);
	free(p);
	return out;
}

JNIEXPORT jbyteArray JNICALL Java_smartplug_JniC_PackageSendData(JNIEnv *env, jobject self, jstring msg, jint len) {
	int n;
	unsigned char *m = utf8(env, msg, &n);
	jbyteArray out = frame(env, m, len < 0 ? 0 : len < n ? len : n);
	free(m);
	return out;
}

/* the payload as text; "" when the bytes are no whole datagram of this encoding */
JNIEXPORT jstring JNICALL Java_smartplug_JniC_AnalyzeRecvData(JNIEnv *env, jobject self, jbyteArray data, jint len) {
	int n, i, sum = 0;
	unsigned char *f, *p;
	jbyteArray a;
	jclass str = (*env)->FindClass(env, "java/lang/String");
	if (data == NULL || len < 4 || len > (*env)->GetArrayLength(env, data)) {
		return (*env)->NewStringUTF(env, "");
	}
	f = malloc(len);
	(*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) f);
	n = f[1] << 8 | f[2];
	if (f[0] != 'K' || n + 4 > len) {
		free(f);
		return (*env)->NewStringUTF(env, "");
	}
	p = f + 3;
	for (i = 0; i < n; i++) {
		p[i] ^= 0x5A;
		sum += p[i];
	}
	if ((sum & 0xFF) != f[n + 3]) {
		free(f);
		return (*env)->NewStringUTF(env, "");
	}
	a = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, a, 0, n, (jbyte *) p);
	free(f);
	return (*env)->NewObject(env, str, (*env)->GetMethodID(env, str, "<init>", "([BLjava/lang/String;)V"), a,
			(*env)->NewStringUTF(env, "UTF-8"));
}
