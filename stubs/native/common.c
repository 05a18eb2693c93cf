/*
 * Shared helpers of the stand-ins for the app's native libraries (VeldeLin, LiveServer, CustomService, ChatServer,
 * PlayerServer). None of the maker's libraries can be had, so each is a small C file built together with this one.
 * Here: TCP connect; the lines exchanged with the relay of the backend stand-in (stubs/server/backend/Relay.java):
 * tab-separated fields, each with \ tab newline return escaped as \\ \t \n \r; a reader thread attached to the JVM
 * that hands each line on and calls back into Java by method name; Java strings to and from UTF-8; an HTTP/1.0 GET.
 */
#define _GNU_SOURCE
#include "common.h"

#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

JavaVM *g_vm;
static jclass c_string;
static jmethodID m_string_new, m_string_bytes;
static jstring s_utf8;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (void)reserved;
    g_vm = vm;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass c = (*env)->FindClass(env, "java/lang/String");
    c_string = (*env)->NewGlobalRef(env, c);
    m_string_new = (*env)->GetMethodID(env, c, "<init>", "([BLjava/lang/String;)V");
    m_string_bytes = (*env)->GetMethodID(env, c, "getBytes", "(Ljava/lang/String;)[B");
    s_utf8 = (*env)->NewGlobalRef(env, (*env)->NewStringUTF(env, "UTF-8"));
    return JNI_VERSION_1_6;
}

/* ---- strings ---- */

void sb_add(sb_t *b, const char *s, size_t n) {
    if (b->n + n + 1 > b->cap) {
        b->cap = (b->n + n + 1) * 2;
        b->p = realloc(b->p, b->cap);
    }
    memcpy(b->p + b->n, s, n);
    b->n += n;
    b->p[b->n] = 0;
}

void sb_str(sb_t *b, const char *s) {
    sb_add(b, s ? s : "", s ? strlen(s) : 0);
}

void sb_fmt(sb_t *b, const char *fmt, ...) {
    char buf[512];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    sb_add(b, buf, n < (int)sizeof buf ? (size_t)n : sizeof buf - 1);
}

void sb_esc(sb_t *b, const char *s) {
    for (; s && *s; s++) {
        switch (*s) {
        case '\\': sb_add(b, "\\\\", 2); break;
        case '\t': sb_add(b, "\\t", 2); break;
        case '\n': sb_add(b, "\\n", 2); break;
        case '\r': sb_add(b, "\\r", 2); break;
        default: sb_add(b, s, 1);
        }
    }
}

static void unesc(char *s) {
    char *w = s;
    for (; *s; s++) {
        if (*s == '\\' && s[1]) {
            s++;
            *w++ = *s == 't' ? '\t' : *s == 'n' ? '\n' : *s == 'r' ? '\r' : *s;
        } else {
            *w++ = *s;
        }
    }
    *w = 0;
}

char *first_host(char *list) {
    if (list) list[strcspn(list, ",;| ")] = 0;
    return list;
}

/* ---- JNI ---- */

char *jstr(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    jbyteArray a = (*env)->CallObjectMethod(env, s, m_string_bytes, s_utf8);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    jsize n = (*env)->GetArrayLength(env, a);
    char *p = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)p);
    p[n] = 0;
    (*env)->DeleteLocalRef(env, a);
    return p;
}

jstring mkjstr(JNIEnv *env, const char *s) {
    if (!s) return NULL;
    jsize n = strlen(s);
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)s);
    jstring r = (*env)->NewObject(env, c_string, m_string_new, a, s_utf8);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, a);
    return r;
}

/* Calls obj.name(...) with the given signature; an exception thrown by Java is printed and cleared. */
void jcall(JNIEnv *env, jobject obj, const char *name, const char *sig, ...) {
    if (!obj || !name) return;
    jclass c = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    (*env)->DeleteLocalRef(env, c);
    if (!m) {
        (*env)->ExceptionClear(env);
        fprintf(stderr, "native: no method %s%s\n", name, sig);
        return;
    }
    va_list ap;
    va_start(ap, sig);
    (*env)->CallVoidMethodV(env, obj, m, ap);
    va_end(ap);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

JNIEnv *attach(void) {
    JNIEnv *env;
    JavaVMAttachArgs args = {JNI_VERSION_1_6, "native-callback", NULL};
    (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, &args);
    return env;
}

void detach(void) {
    (*g_vm)->DetachCurrentThread(g_vm);
}

void start_thread(void *(*fn)(void *), void *arg) {
    pthread_t t;
    pthread_attr_t a;
    pthread_attr_init(&a);
    pthread_attr_setdetachstate(&a, PTHREAD_CREATE_DETACHED);
    pthread_create(&t, &a, fn, arg);
    pthread_attr_destroy(&a);
}

long long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000LL + ts.tv_nsec / 1000000;
}

/* ---- sockets ---- */

int tcp_connect(const char *host, int port, int timeout_ms) {
    struct addrinfo hints, *res, *ai;
    char ps[16];
    int fd = -1;
    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = SOCK_STREAM;
    snprintf(ps, sizeof ps, "%d", port);
    if (!host || !*host || port <= 0 || getaddrinfo(host, ps, &hints, &res)) return -1;
    for (ai = res; ai; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype | SOCK_CLOEXEC, 0);
        if (fd < 0) continue;
        int fl = fcntl(fd, F_GETFL);
        fcntl(fd, F_SETFL, fl | O_NONBLOCK);
        int r = connect(fd, ai->ai_addr, ai->ai_addrlen);
        if (r < 0 && errno == EINPROGRESS) {
            struct pollfd p = {fd, POLLOUT, 0};
            int err = 1;
            socklen_t l = sizeof err;
            if (poll(&p, 1, timeout_ms) == 1) getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &l);
            r = err ? -1 : 0;
        }
        if (r == 0) {
            fcntl(fd, F_SETFL, fl);
            break;
        }
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    return fd;
}

int send_all(int fd, const char *p, size_t n) {
    while (n > 0) {
        ssize_t w = send(fd, p, n, MSG_NOSIGNAL);
        if (w < 0 && errno == EINTR) continue;
        if (w <= 0) return -1;
        p += w;
        n -= w;
    }
    return 0;
}

/* ---- the link to the relay ---- */

conn_t *conn_open(JNIEnv *env, jobject obj, const char *host, int port) {
    int fd = tcp_connect(host, port, 5000);
    if (fd < 0) return NULL;
    conn_t *c = calloc(1, sizeof *c);
    c->fd = fd;
    pthread_mutex_init(&c->lock, NULL);
    c->obj = (*env)->NewGlobalRef(env, obj);
    return c;
}

int conn_line(conn_t *c, const char *fmt, ...) {
    sb_t b = {0};
    va_list ap;
    int r = -1;
    if (!c) return -1;
    va_start(ap, fmt);
    for (const char *p = fmt; *p; p++) {
        if (p != fmt) sb_add(&b, "\t", 1);
        if (*p == 's') sb_esc(&b, va_arg(ap, const char *));
        else if (*p == 'i') sb_fmt(&b, "%d", va_arg(ap, int));
        else if (*p == 'l') sb_fmt(&b, "%lld", (long long)va_arg(ap, jlong));
    }
    va_end(ap);
    sb_add(&b, "\n", 1);
    pthread_mutex_lock(&c->lock);
    if (c->fd >= 0) r = send_all(c->fd, b.p, b.n);
    pthread_mutex_unlock(&c->lock);
    free(b.p);
    return r;
}

/* Ends the link; the reader thread then closes the socket and drops the global ref. The struct itself is kept
 * (a few bytes a link), so a call racing with the close never touches freed memory. */
void conn_close(conn_t *c) {
    if (!c) return;
    c->closing = 1;
    pthread_mutex_lock(&c->lock);
    if (c->fd >= 0) shutdown(c->fd, SHUT_RDWR);
    pthread_mutex_unlock(&c->lock);
}

static void dispatch(conn_t *c, JNIEnv *env, char *line) {
    char *f[16];
    int n = 0;
    f[n++] = line;
    for (char *p = line; *p && n < 16; p++) {
        if (*p == '\t') {
            *p = 0;
            f[n++] = p + 1;
        }
    }
    for (int i = 0; i < n; i++) unesc(f[i]);
    if ((*env)->PushLocalFrame(env, 32) == 0) {
        c->on_line(c, env, n, f);
        (*env)->PopLocalFrame(env, NULL);
    }
}

static void *reader(void *arg) {
    conn_t *c = arg;
    JNIEnv *env = attach();
    sb_t line = {0};
    char buf[8192];
    if (c->settle_ms) usleep(c->settle_ms * 1000);
    for (;;) {
        ssize_t n = recv(c->fd, buf, sizeof buf, 0);
        if (n < 0 && errno == EINTR) continue;
        if (n <= 0 || c->closing) break;
        for (ssize_t i = 0; i < n; i++) {
            if (buf[i] == '\n') {
                sb_add(&line, "", 0);
                if (!c->closing) dispatch(c, env, line.p);
                line.n = 0;
            } else if (buf[i] != '\r') {
                sb_add(&line, buf + i, 1);
            }
        }
    }
    pthread_mutex_lock(&c->lock);
    close(c->fd);
    c->fd = -1;
    pthread_mutex_unlock(&c->lock);
    if (!c->closing && c->on_end && (*env)->PushLocalFrame(env, 16) == 0) {
        c->on_end(c, env);
        (*env)->PopLocalFrame(env, NULL);
    }
    (*env)->DeleteGlobalRef(env, c->obj);
    c->obj = NULL;
    free(line.p);
    detach();
    return NULL;
}

void conn_start(conn_t *c) {
    start_thread(reader, c);
}

/* ---- HTTP ---- */

int is_loopback(const char *host) {
    return !strcmp(host, "localhost") || !strncmp(host, "127.", 4);
}

int http_get(const char *host, int port, const char *target, const char *hosthdr, const char *extra,
             int timeout_ms, int *status, long long *length) {
    char head[8192];
    size_t n = 0;
    sb_t req = {0};
    struct timeval tv = {timeout_ms / 1000, (timeout_ms % 1000) * 1000};
    int fd = tcp_connect(host, port, timeout_ms);
    *status = 0;
    *length = -1;
    if (fd < 0) return -1;
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    sb_fmt(&req, "GET %s HTTP/1.0\r\nHost: %s\r\nConnection: close\r\n", target, hosthdr);
    sb_str(&req, extra);
    sb_add(&req, "\r\n", 2);
    int r = send_all(fd, req.p, req.n);
    free(req.p);
    while (r == 0 && n < sizeof head - 1 && recv(fd, head + n, 1, 0) == 1) {
        n++;
        if (n >= 4 && !memcmp(head + n - 4, "\r\n\r\n", 4)) break;
    }
    head[n] = 0;
    if (r || n < 4 || memcmp(head + n - 4, "\r\n\r\n", 4) || sscanf(head, "HTTP/%*s %d", status) != 1) {
        close(fd);
        return -1;
    }
    char *cl = strcasestr(head, "\ncontent-length:");
    if (cl) *length = strtoll(cl + 16, NULL, 10);
    return fd;
}

/* Splits "http://host[:port]/path" into its authority and path; returns the port. */
int split_url(const char *url, char *auth, size_t n, const char **path) {
    const char *a = strstr(url, "://");
    a = a ? a + 3 : url;
    size_t l = strcspn(a, "/?");
    snprintf(auth, n, "%.*s", (int)l, a);
    *path = a[l] ? a + l : "/";
    char *colon = strrchr(auth, ':');
    return colon ? atoi(colon + 1) : 80;
}

int url_get(const char *url, const char *proxy, int proxy_port, const char *extra, int timeout_ms,
            int *status, long long *length) {
    char auth[256], host[256], target[4096];
    const char *path;
    int port = split_url(url, auth, sizeof auth, &path);
    snprintf(host, sizeof host, "%s", auth);
    host[strcspn(host, ":")] = 0;
    if (proxy && *proxy && !is_loopback(host)) {
        snprintf(target, sizeof target, "http://%s%s", auth, path);
        return http_get(proxy, proxy_port, target, auth, extra, timeout_ms, status, length);
    }
    return http_get(host, port, path, auth, extra, timeout_ms, status, length);
}

/* The JVM's http.proxyHost/http.proxyPort, read on a Java thread. */
void jvm_proxy(JNIEnv *env, char *host, size_t n, int *port) {
    static const char *keys[2] = {"http.proxyHost", "http.proxyPort"};
    char *v[2];
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    for (int i = 0; i < 2; i++) {
        jstring k = (*env)->NewStringUTF(env, keys[i]);
        jstring s = (*env)->CallStaticObjectMethod(env, sys, get, k);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
        v[i] = jstr(env, s);
        (*env)->DeleteLocalRef(env, k);
        if (s) (*env)->DeleteLocalRef(env, s);
    }
    (*env)->DeleteLocalRef(env, sys);
    snprintf(host, n, "%s", v[0] ? v[0] : "");
    *port = v[1] ? atoi(v[1]) : 80;
    free(v[0]);
    free(v[1]);
}
