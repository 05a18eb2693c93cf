/*
 * Stand-in for the native library LiveServer (the live room, class com.veldelin.jni.Zhiboxy).
 * open connects over TCP to the live server address the app passes (the relay of the backend stand-in) and says
 * who joins which room; a reader thread hands every packet of the room to the callback the app names
 * (onStatusChange(type, json)), and a lost link as type -1. The room calls (text, gift, role, queries) go out as
 * lines. The download module (openDwn/addFile/closeDwn) fetches a document's pages from the doc server the app
 * names, by HTTP: GET /doc/<fileId> gives the page count, GET /doc/<fileId>/<page> page <page> (1-based), saved as
 * <savepath>/<fileId>_<page>.jpeg; progress goes to the callback named in openDwn as (fileId, percent, code),
 * with the page count as code at 100 and the error codes of LiveProtocol.Error as negative percent.
 * Lines out: HELLO live <orgId> <roomId> <userId> <role> <devType> <sex> <userName> <screenName> <startTime>
 *            <duration> <version> <sigTimeStamp> | TXT <ctype> <ttype> <text> | GIFT <giftId> <count> |
 *            ROLE <role> | USERS | SHAPES | FILES | TLS <orgId> <liveId> <sender> <sendType>
 * Lines in:  MSG <type> <json>
 */
#include "common.h"

#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static conn_t *room;

static void on_line(conn_t *c, JNIEnv *env, int n, char **f) {
    if (!strcmp(f[0], "MSG") && n >= 3)
        jcall(env, c->obj, c->name[0], "(ILjava/lang/String;)V", atoi(f[1]), mkjstr(env, f[2]));
}

static void on_end(conn_t *c, JNIEnv *env) {
    jcall(env, c->obj, c->name[0], "(ILjava/lang/String;)V", -1, mkjstr(env, "{}"));
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_open(JNIEnv *env, jobject thiz, jstring gatewayAddr,
        jint gatewayPort, jlong orgId, jlong roomId, jlong userId, jint roleType, jint devType, jint sex,
        jstring userName, jstring screenName, jlong startTime, jlong duration, jlong version, jlong sigTimeStamp,
        jstring methodName) {
    char *host = jstr(env, gatewayAddr);
    conn_close(room);
    room = NULL;
    conn_t *c = conn_open(env, thiz, first_host(host), gatewayPort);
    free(host);
    if (!c) return -2;
    char *un = jstr(env, userName), *sn = jstr(env, screenName);
    c->name[0] = jstr(env, methodName);
    c->on_line = on_line;
    c->on_end = on_end;
    /* the app sets its listener right after open returns: the room's first packets wait for it, as they
     * would for a server's round trip */
    c->settle_ms = 200;
    conn_line(c, "ssllliiissllll", "HELLO", "live", orgId, roomId, userId, roleType, devType, sex, un, sn,
              startTime, duration, version, sigTimeStamp);
    free(un);
    free(sn);
    conn_start(c);
    room = c;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_close(JNIEnv *env, jobject thiz) {
    conn_close(room);
    room = NULL;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_sendroomtxt(JNIEnv *env, jobject thiz, jint ctype, jint ttype,
        jstring text) {
    char *t = jstr(env, text);
    int r = conn_line(room, "siis", "TXT", ctype, ttype, t);
    free(t);
    return r;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_queryTLS(JNIEnv *env, jobject thiz, jlong OrgId, jlong LiveId,
        jlong Sender, jint SendType) {
    return conn_line(room, "sllli", "TLS", OrgId, LiveId, Sender, SendType);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_sendgift(JNIEnv *env, jobject thiz, jlong giftid, jlong count) {
    return conn_line(room, "sll", "GIFT", giftid, count);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_queryRoomUsers(JNIEnv *env, jobject thiz) {
    return conn_line(room, "s", "USERS");
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_changeRole(JNIEnv *env, jobject thiz, jint rolestatus) {
    return conn_line(room, "si", "ROLE", rolestatus);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_queryDwnfiles(JNIEnv *env, jobject thiz) {
    return conn_line(room, "s", "FILES");
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_queryShapes(JNIEnv *env, jobject thiz) {
    return conn_line(room, "s", "SHAPES");
}

/* ---- download module ---- */

typedef struct {
    char *host, *dir, *method;
    int port, gen;
    jlong id;
    jobject obj;
} task_t;

static pthread_mutex_t dmu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t dcv = PTHREAD_COND_INITIALIZER;
static jobject dobj;
static char *dmethod;
static int dopen, dmax = 1, drunning, dgen;

/* Fetches one GET into a file (out != NULL) or a buffer; 0 or a LiveProtocol.Error code. */
static int fetch(task_t *t, const char *path, FILE *out, char *buf, size_t n) {
    char hosthdr[300], chunk[16384];
    int status;
    long long len;
    size_t got = 0;
    snprintf(hosthdr, sizeof hosthdr, "%s:%d", t->host, t->port);
    int fd = http_get(t->host, t->port, path, hosthdr, NULL, 10000, &status, &len);
    if (fd < 0) return -2;
    if (status != 200) {
        close(fd);
        return -4;
    }
    for (;;) {
        ssize_t r = recv(fd, chunk, sizeof chunk, 0);
        if (r == 0) break;
        if (r < 0) {
            close(fd);
            return -6;
        }
        if (out && fwrite(chunk, 1, r, out) != (size_t)r) {
            close(fd);
            return -3;
        }
        if (!out && got + r < n) {
            memcpy(buf + got, chunk, r);
            got += r;
        }
    }
    close(fd);
    if (buf) buf[got] = 0;
    return len >= 0 && out && ftell(out) != len ? -6 : 0;
}

static int download(task_t *t, JNIEnv *env) {
    char path[64], count[32], file[4096];
    snprintf(path, sizeof path, "/doc/%lld", (long long)t->id);
    int err = fetch(t, path, NULL, count, sizeof count);
    if (err) return err;
    int pages = atoi(count);
    if (pages <= 0) return -4;
    for (int p = 1; p <= pages; p++) {
        if (t->gen != dgen) return 0;
        snprintf(path, sizeof path, "/doc/%lld/%d", (long long)t->id, p);
        snprintf(file, sizeof file, "%s/%lld_%d.jpeg", t->dir, (long long)t->id, p);
        FILE *out = fopen(file, "wb");
        if (!out) return -1;
        err = fetch(t, path, out, NULL, 0);
        if (fclose(out) && !err) err = -3;
        if (err) return err;
        if (t->gen == dgen)
            jcall(env, t->obj, t->method, "(JII)V", t->id, p == pages ? 100 : p * 100 / pages, p == pages ? pages : 0);
    }
    return 0;
}

static void *dwn_task(void *arg) {
    task_t *t = arg;
    JNIEnv *env = attach();
    pthread_mutex_lock(&dmu);
    while (drunning >= dmax && t->gen == dgen) pthread_cond_wait(&dcv, &dmu);
    drunning++;
    pthread_mutex_unlock(&dmu);
    int err = t->gen == dgen ? download(t, env) : 0;
    if (err && t->gen == dgen) jcall(env, t->obj, t->method, "(JII)V", t->id, err, 0);
    pthread_mutex_lock(&dmu);
    drunning--;
    pthread_cond_broadcast(&dcv);
    pthread_mutex_unlock(&dmu);
    (*env)->DeleteGlobalRef(env, t->obj);
    free(t->host);
    free(t->dir);
    free(t->method);
    free(t);
    detach();
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_openDwn(JNIEnv *env, jobject thiz, jstring methodName,
        jint maxTask) {
    pthread_mutex_lock(&dmu);
    if (dobj) (*env)->DeleteGlobalRef(env, dobj);
    free(dmethod);
    dobj = (*env)->NewGlobalRef(env, thiz);
    dmethod = jstr(env, methodName);
    dmax = maxTask > 0 ? maxTask : 1;
    dopen = 1;
    pthread_mutex_unlock(&dmu);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_addFile(JNIEnv *env, jobject thiz, jstring address, jint port,
        jint type, jlong fileId, jstring savepath) {
    task_t *t = calloc(1, sizeof *t);
    pthread_mutex_lock(&dmu);
    if (!dopen) {
        pthread_mutex_unlock(&dmu);
        free(t);
        return -1;
    }
    t->host = first_host(jstr(env, address));
    t->port = port;
    t->id = fileId;
    t->dir = jstr(env, savepath);
    t->method = strdup(dmethod ? dmethod : "");
    t->obj = (*env)->NewGlobalRef(env, dobj);
    t->gen = dgen;
    pthread_mutex_unlock(&dmu);
    start_thread(dwn_task, t);
    return 0;
}

/* Stops the module: running downloads end without further callbacks, queued ones are dropped. */
JNIEXPORT jint JNICALL Java_com_veldelin_jni_Zhiboxy_closeDwn(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&dmu);
    dgen++;
    dopen = 0;
    pthread_cond_broadcast(&dcv);
    pthread_mutex_unlock(&dmu);
    return 0;
}
