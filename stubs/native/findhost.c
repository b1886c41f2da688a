/*
 * Stand-in for the native "findhost" library (libfindhost.so) behind
 * com.zalvono.sylib.libfindhost.core.util.FindHostTask, the LAN search for NAS devices.
 * The real library is not served by any registry. This one searches only this machine: when a
 * server listens on 127.0.0.1 at the port the "findhost.port" system property names (default
 * 5000, the app's default NAS port), it is reported as one DSM NAS named after this host.
 * The build compiles it with gcc into target/native (pom.xml); java.library.path points there.
 */
#include <jni.h>
#include <string.h>
#include <stdlib.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

static volatile int canceled;
static int interfaceCount;
static int found;
static long foundPort;
static char foundName[33];

static long searchPort(JNIEnv *env) {
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, systemClass, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, systemClass, getProperty,
            (*env)->NewStringUTF(env, "findhost.port"));
    long port = 5000;
    if (value != NULL) {
        const char *text = (*env)->GetStringUTFChars(env, value, NULL);
        port = strtol(text, NULL, 10);
        (*env)->ReleaseStringUTFChars(env, value, text);
    }
    return port;
}

static int listening(long port) {
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) return 0;
    struct sockaddr_in address;
    memset(&address, 0, sizeof(address));
    address.sin_family = AF_INET;
    address.sin_port = htons((unsigned short) port);
    address.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    int ok = connect(fd, (struct sockaddr *) &address, sizeof(address)) == 0;
    close(fd);
    return ok;
}

JNIEXPORT void JNICALL Java_com_zalvono_sylib_libfindhost_core_util_FindHostTask_init(
        JNIEnv *env, jobject task, jobjectArray interfaces) {
    canceled = 0;
    found = 0;
    interfaceCount = interfaces == NULL ? 0 : (*env)->GetArrayLength(env, interfaces);
}

JNIEXPORT void JNICALL Java_com_zalvono_sylib_libfindhost_core_util_FindHostTask_doUdpFindHost(
        JNIEnv *env, jobject task) {
    if (canceled || interfaceCount == 0) return;
    long port = searchPort(env);
    if (port > 0 && port < 65536 && listening(port)) {
        memset(foundName, 0, sizeof(foundName));
        gethostname(foundName, sizeof(foundName) - 1);
        foundPort = port;
        found = 1;
    }
}

JNIEXPORT void JNICALL Java_com_zalvono_sylib_libfindhost_core_util_FindHostTask_cancel(
        JNIEnv *env, jobject task) {
    canceled = 1;
}

static void setBytes(JNIEnv *env, jclass type, jobject object, const char *field, const char *text) {
    jbyteArray array = (jbyteArray) (*env)->GetObjectField(env, object,
            (*env)->GetFieldID(env, type, field, "[B"));
    jsize length = (jsize) strlen(text);
    jsize room = (*env)->GetArrayLength(env, array);
    (*env)->SetByteArrayRegion(env, array, 0, length < room ? length : room, (const jbyte *) text);
}

JNIEXPORT jobjectArray JNICALL Java_com_zalvono_sylib_libfindhost_core_util_FindHostTask_getDSList(
        JNIEnv *env, jobject task) {
    jclass type = (*env)->FindClass(env, "com/zalvono/sylib/libfindhost/core/data/model/NASInfo");
    jobjectArray list = (*env)->NewObjectArray(env, found ? 1 : 0, type, NULL);
    if (!found) return list;
    jobject nas = (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>", "()V"));
    /* NASInfo.getDSIP reads the first octet from the lowest byte: 127.0.0.1 */
    (*env)->SetLongField(env, nas, (*env)->GetFieldID(env, type, "ulIP", "J"), 0x0100007FL);
    (*env)->SetLongField(env, nas, (*env)->GetFieldID(env, type, "ulAdminHttp", "J"), foundPort);
    (*env)->SetLongField(env, nas, (*env)->GetFieldID(env, type, "ulConfigured", "J"), 1);
    setBytes(env, type, nas, "szName", foundName);
    setBytes(env, type, nas, "szOsName", "DSM");
    (*env)->SetObjectArrayElement(env, list, 0, nas);
    return list;
}
