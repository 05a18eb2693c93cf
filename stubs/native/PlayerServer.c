/*
 * Stand-in for the native library PlayerServer (class com.veldelin.jni.PlayerServer): the local video server, the
 * IDC speed test and file downloads.
 * - openServer(port, ...) opens an HTTP server on 127.0.0.1:port (0: any free port) and returns its port. A GET of
 *   the path of a file that playLocal/prepairLocal registered serves that file (Range "bytes=N-" too); any other
 *   path is fetched from the upstream that setServerPort(port, authority) names and passed back as it comes.
 * - SpeedTest(url, "host|idc|host|idc...", count, timeoutMs, method) reads up to 64 KiB of the url's path from
 *   each host and calls method(String) with the fastest host that serves it (2xx/3xx), or null.
 * - addDown(savePath, fileId, duration, url) downloads url into the file savePath and reports
 *   onStatusChange(fileId, code, percent, size, downloaded, bytes per second), code 0 running, 1 done, 2 stopped,
 *   negative the LiveProtocol.Error codes; queryDown lists the downloads as JSON.
 * Outgoing HTTP goes through the JVM's HTTP proxy when one is set, as the app's own requests do.
 */
#define _GNU_SOURCE
#include "common.h"

#include <errno.h>
#include <fcntl.h>
#include <netinet/in.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <unistd.h>

#define NLOCAL 16
#define NOT_FOUND "HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n"
#define send_lit(fd, s) send_all(fd, s, sizeof s - 1)

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static int lfd = -1, lport, up_port, proxy_port;
static char upstream[256], proxy[256];
static char *locals[NLOCAL];

/* ---- local server ---- */

static void urldecode(char *s) {
    char *w = s;
    for (; *s; s++) {
        if (*s == '%' && s[1] && s[2]) {
            char h[3] = {s[1], s[2], 0};
            *w++ = (char)strtol(h, NULL, 16);
            s += 2;
        } else {
            *w++ = *s;
        }
    }
    *w = 0;
}

static int is_local(const char *path) {
    int r = 0;
    pthread_mutex_lock(&mu);
    for (int i = 0; i < NLOCAL; i++) r |= locals[i] && !strcmp(locals[i], path);
    pthread_mutex_unlock(&mu);
    return r;
}

static void serve_file(int fd, const char *path, long long from) {
    struct stat st;
    char buf[16384];
    sb_t h = {0};
    int f = open(path, O_RDONLY | O_CLOEXEC);
    if (f < 0 || fstat(f, &st)) {
        send_lit(fd, NOT_FOUND);
        if (f >= 0) close(f);
        return;
    }
    long long size = st.st_size;
    if (from < 0 || from >= size) from = 0;
    if (from > 0)
        sb_fmt(&h, "HTTP/1.0 206 Partial Content\r\nContent-Range: bytes %lld-%lld/%lld\r\n", from, size - 1, size);
    else
        sb_str(&h, "HTTP/1.0 200 OK\r\n");
    sb_fmt(&h, "Content-Type: application/octet-stream\r\nAccept-Ranges: bytes\r\nContent-Length: %lld\r\n"
               "Connection: close\r\n\r\n", size - from);
    int r = send_all(fd, h.p, h.n);
    free(h.p);
    lseek(f, from, SEEK_SET);
    for (ssize_t n; r == 0 && (n = read(f, buf, sizeof buf)) > 0;) r = send_all(fd, buf, n);
    close(f);
}

static void serve_upstream(int fd, const char *path, const char *range) {
    char auth[256], host[256], px[256], buf[16384];
    int port, pport, u;
    sb_t req = {0};
    pthread_mutex_lock(&mu);
    snprintf(auth, sizeof auth, "%s", upstream);
    snprintf(px, sizeof px, "%s", proxy);
    port = up_port > 0 ? up_port : 80;
    pport = proxy_port;
    pthread_mutex_unlock(&mu);
    snprintf(host, sizeof host, "%s", auth);
    char *colon = strchr(host, ':');
    if (colon) {
        *colon = 0;
        port = atoi(colon + 1);
    }
    if (px[0] && !is_loopback(host)) {
        u = tcp_connect(px, pport, 10000);
        sb_fmt(&req, "GET http://%s%s HTTP/1.0\r\n", auth, path);
    } else {
        u = tcp_connect(host, port, 10000);
        sb_fmt(&req, "GET %s HTTP/1.0\r\n", path);
    }
    if (u < 0) {
        send_lit(fd, "HTTP/1.0 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n");
        free(req.p);
        return;
    }
    sb_fmt(&req, "Host: %s\r\nConnection: close\r\n", auth);
    if (range) sb_fmt(&req, "Range: bytes=%lld-\r\n", atoll(range));
    sb_add(&req, "\r\n", 2);
    int r = send_all(u, req.p, req.n);
    free(req.p);
    for (ssize_t n; r == 0 && (n = recv(u, buf, sizeof buf, 0)) > 0;) r = send_all(fd, buf, n);
    close(u);
}

static void *serve(void *arg) {
    int fd = (int)(intptr_t)arg;
    char head[8192], path[4096];
    size_t n = 0;
    while (n < sizeof head - 1 && recv(fd, head + n, 1, 0) == 1) {
        n++;
        if (n >= 4 && !memcmp(head + n - 4, "\r\n\r\n", 4)) break;
    }
    head[n] = 0;
    char *range = strcasestr(head, "\nrange: bytes=");
    if (range) range += 14;
    if (sscanf(head, "%*s %4095s", path) == 1) {
        char local[4096];
        snprintf(local, sizeof local, "%s", path);
        local[strcspn(local, "?")] = 0;
        urldecode(local);
        if (is_local(local)) serve_file(fd, local, range ? atoll(range) : 0);
        else if (upstream[0]) serve_upstream(fd, path, range);
        else send_lit(fd, NOT_FOUND);
    }
    close(fd);
    return NULL;
}

static void *accept_loop(void *arg) {
    int s = (int)(intptr_t)arg;
    for (;;) {
        int c = accept4(s, NULL, NULL, SOCK_CLOEXEC);
        if (c < 0 && errno == EINTR) continue;
        if (c < 0) break;
        start_thread(serve, (void *)(intptr_t)c);
    }
    close(s);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_openServer(JNIEnv *env, jobject thiz, jint port,
        jint version, jstring fileSavePath) {
    struct sockaddr_in a;
    socklen_t l = sizeof a;
    int one = 1, r = -1;
    pthread_mutex_lock(&mu);
    if (lfd >= 0) {
        r = lport;
    } else {
        jvm_proxy(env, proxy, sizeof proxy, &proxy_port);
        int s = socket(AF_INET, SOCK_STREAM | SOCK_CLOEXEC, 0);
        memset(&a, 0, sizeof a);
        a.sin_family = AF_INET;
        a.sin_port = htons(port);
        a.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
        setsockopt(s, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
        if (s >= 0 && !bind(s, (struct sockaddr *)&a, sizeof a) && !listen(s, 16)
                && !getsockname(s, (struct sockaddr *)&a, &l)) {
            lfd = s;
            r = lport = ntohs(a.sin_port);
            start_thread(accept_loop, (void *)(intptr_t)s);
        } else if (s >= 0) {
            close(s);
        }
    }
    pthread_mutex_unlock(&mu);
    return r;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_closeServer(JNIEnv *env, jobject thiz, jint type) {
    pthread_mutex_lock(&mu);
    if (lfd >= 0) shutdown(lfd, SHUT_RDWR);
    lfd = -1;
    pthread_mutex_unlock(&mu);
    return 0;
}

/* The upstream the server fetches from: authority "host[:port]", port when the authority has none. */
JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_setServerPort(JNIEnv *env, jobject thiz, jint port,
        jstring fileSavePath) {
    char *auth = jstr(env, fileSavePath);
    pthread_mutex_lock(&mu);
    snprintf(upstream, sizeof upstream, "%s", auth ? auth : "");
    up_port = port;
    jvm_proxy(env, proxy, sizeof proxy, &proxy_port);
    pthread_mutex_unlock(&mu);
    free(auth);
    return 0;
}

static jint add_local(JNIEnv *env, jstring file) {
    char *path = jstr(env, file);
    int r = -1;
    if (!path || access(path, R_OK)) {
        free(path);
        return -1;
    }
    pthread_mutex_lock(&mu);
    for (int i = 0; i < NLOCAL && r < 0; i++) {
        if (!locals[i] || !strcmp(locals[i], path)) {
            free(locals[i]);
            locals[i] = path;
            r = 1;
        }
    }
    pthread_mutex_unlock(&mu);
    if (r < 0) free(path);
    return r;
}

static void drop_local(const char *path) {
    pthread_mutex_lock(&mu);
    for (int i = 0; i < NLOCAL; i++) {
        if (locals[i] && (!path || !strcmp(locals[i], path))) {
            free(locals[i]);
            locals[i] = NULL;
        }
    }
    pthread_mutex_unlock(&mu);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_playLocal(JNIEnv *env, jobject thiz, jstring file,
        jlong duration) {
    return add_local(env, file);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_prepairLocal(JNIEnv *env, jobject thiz, jstring file,
        jlong duration, jint IP) {
    return add_local(env, file);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_closeLocal(JNIEnv *env, jobject thiz, jstring file,
        jint cookie) {
    char *path = jstr(env, file);
    if (path) drop_local(path);
    free(path);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_closePlayLocal(JNIEnv *env, jobject thiz) {
    drop_local(NULL);
    return 0;
}

/* ---- speed test ---- */

typedef struct {
    char *url, *hosts, *method;
    int count, timeout, gen, pport;
    char proxy[256];
    jobject obj;
} speed_t;

static volatile int speed_gen;

static void *speed_run(void *arg) {
    speed_t *s = arg;
    JNIEnv *env = attach();
    char auth[256], url[4096], best[256] = "", buf[16384], *save;
    const char *path;
    long long bt = -1;
    usleep(200 * 1000); /* the app sets its listener right after SpeedTest returns */
    split_url(s->url, auth, sizeof auth, &path);
    char *host = strtok_r(s->hosts, "|", &save);
    for (int i = 0; host && i < s->count && s->gen == speed_gen; i++) {
        int st;
        long long len, t0 = now_ms(), got = 0;
        snprintf(url, sizeof url, "http://%s%s", host, path);
        int fd = url_get(url, s->proxy, s->pport, NULL, s->timeout, &st, &len);
        if (fd >= 0) {
            for (ssize_t n; got < 65536 && (n = recv(fd, buf, sizeof buf, 0)) > 0;) got += n;
            close(fd);
            long long dt = now_ms() - t0;
            if (st >= 200 && st < 400 && dt <= s->timeout && (bt < 0 || dt < bt)) {
                bt = dt;
                snprintf(best, sizeof best, "%s", host);
            }
        }
        if (strtok_r(NULL, "|", &save)) host = strtok_r(NULL, "|", &save); /* skip the idc id */
        else host = NULL;
    }
    if (s->gen == speed_gen)
        jcall(env, s->obj, s->method, "(Ljava/lang/String;)V", best[0] ? mkjstr(env, best) : NULL);
    (*env)->DeleteGlobalRef(env, s->obj);
    free(s->url);
    free(s->hosts);
    free(s->method);
    free(s);
    detach();
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_SpeedTest(JNIEnv *env, jobject thiz, jstring bestUrl,
        jstring bestIP, jint count, jint versionBestLength, jstring fileName) {
    speed_t *s = calloc(1, sizeof *s);
    s->url = jstr(env, bestUrl);
    s->hosts = jstr(env, bestIP);
    s->method = jstr(env, fileName);
    if (!s->url || !s->hosts) {
        free(s->url);
        free(s->hosts);
        free(s->method);
        free(s);
        return -1;
    }
    s->count = count;
    s->timeout = versionBestLength > 0 ? versionBestLength : 5000;
    s->gen = speed_gen;
    s->obj = (*env)->NewGlobalRef(env, thiz);
    jvm_proxy(env, s->proxy, sizeof s->proxy, &s->pport);
    start_thread(speed_run, s);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_SpeedClose(JNIEnv *env, jobject thiz) {
    speed_gen++;
    return 0;
}

/* ---- downloads ---- */

typedef struct down {
    struct down *next;
    jlong id;
    char *path, *url;
    volatile int state, stop;
    int progress, pport;
    long long size, done;
    char proxy[256];
    jobject obj;
} down_t;

static down_t *downs;   /* kept after they end, for queryDown; closeDown forgets them */

static void report(JNIEnv *env, down_t *t, int speed) {
    jcall(env, t->obj, "onStatusChange", "(IIIIII)V", (jint)t->id, t->state, t->progress, (jint)t->size,
          (jint)t->done, speed);
}

static void *down_run(void *arg) {
    down_t *t = arg;
    JNIEnv *env = attach();
    char buf[16384];
    int st;
    long long len, t0 = now_ms(), last = t0;
    FILE *out = NULL;
    int fd = url_get(t->url, t->proxy, t->pport, NULL, 10000, &st, &len);
    if (fd < 0) t->state = -2;
    else if (st != 200) t->state = -4;
    else if (!(out = fopen(t->path, "wb"))) t->state = -1;
    else t->size = len > 0 ? len : 0;
    while (t->state == 0) {
        ssize_t n = t->stop ? 0 : recv(fd, buf, sizeof buf, 0);
        if (t->stop) t->state = 2;
        else if (n == 0) t->state = t->size && t->done != t->size ? -6 : 1;
        else if (n < 0) t->state = -6;
        else if (fwrite(buf, 1, n, out) != (size_t)n) t->state = -3;
        else {
            t->done += n;
            if (t->size) t->progress = (int)(t->done * 100 / t->size);
            if (now_ms() - last >= 500) {
                last = now_ms();
                report(env, t, (int)(t->done * 1000 / (last - t0 + 1)));
            }
        }
    }
    if (out && fclose(out) && t->state == 1) t->state = -3;
    if (fd >= 0) close(fd);
    if (t->state == 1) t->progress = 100;
    report(env, t, (int)(t->done * 1000 / (now_ms() - t0 + 1)));
    (*env)->DeleteGlobalRef(env, t->obj);
    t->obj = NULL;
    detach();
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_addDown(JNIEnv *env, jobject thiz, jstring address,
        jlong fileId, jstring Duration, jstring srvURL) {
    down_t *t = calloc(1, sizeof *t);
    t->id = fileId;
    t->path = jstr(env, address);
    t->url = jstr(env, srvURL);
    if (!t->path || !t->url) {
        free(t->path);
        free(t->url);
        free(t);
        return -1;
    }
    t->obj = (*env)->NewGlobalRef(env, thiz);
    jvm_proxy(env, t->proxy, sizeof t->proxy, &t->pport);
    pthread_mutex_lock(&mu);
    t->next = downs;
    downs = t;
    pthread_mutex_unlock(&mu);
    start_thread(down_run, t);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_stopDown(JNIEnv *env, jobject thiz, jlong fileId) {
    int r = -1;
    pthread_mutex_lock(&mu);
    for (down_t *t = downs; t; t = t->next) {
        if (t->id == fileId) {
            t->stop = 1;
            r = 0;
        }
    }
    pthread_mutex_unlock(&mu);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_veldelin_jni_PlayerServer_queryDown(JNIEnv *env, jobject thiz) {
    sb_t b = {0};
    sb_str(&b, "[");
    pthread_mutex_lock(&mu);
    for (down_t *t = downs; t; t = t->next)
        sb_fmt(&b, "%s{\"fileId\":%lld,\"state\":%d,\"progress\":%d,\"fileSize\":%lld,\"downloaded\":%lld}",
               t == downs ? "" : ",", (long long)t->id, t->state, t->progress, t->size, t->done);
    pthread_mutex_unlock(&mu);
    sb_str(&b, "]");
    jstring r = mkjstr(env, b.p);
    free(b.p);
    return r;
}

/* Stops every download; their records (still read by their threads) are forgotten, not freed. */
JNIEXPORT jint JNICALL Java_com_veldelin_jni_PlayerServer_closeDown(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&mu);
    for (down_t *t = downs; t; t = t->next) t->stop = 1;
    downs = NULL;
    pthread_mutex_unlock(&mu);
    return 0;
}
