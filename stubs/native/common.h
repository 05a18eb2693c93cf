/*
 * Shared header of the stand-ins for the app's native libraries (VeldeLin, LiveServer, CustomService, ChatServer,
 * PlayerServer); the helpers live in common.c, which the pom builds into every library.
 */
#ifndef NATIVE_COMMON_H
#define NATIVE_COMMON_H

#include <jni.h>
#include <pthread.h>
#include <stddef.h>

extern JavaVM *g_vm;

/* A growing string. */
typedef struct { char *p; size_t n, cap; } sb_t;
void sb_add(sb_t *b, const char *s, size_t n);
void sb_str(sb_t *b, const char *s);
void sb_fmt(sb_t *b, const char *fmt, ...);
void sb_esc(sb_t *b, const char *s);   /* escapes \ tab newline return as \\ \t \n \r */

/* One line-based link to the relay: a socket and a reader thread that hands each line to on_line. */
typedef struct conn conn_t;
struct conn {
    int fd;
    volatile int closing;       /* set by conn_close: the end of the link is then not reported */
    pthread_mutex_t lock;       /* guards fd and writes */
    jobject obj;                /* global ref of the Java object the callbacks go to */
    int settle_ms;              /* wait before the first line is read */
    char *name[3];              /* callback method names the app passed */
    void (*on_line)(conn_t *c, JNIEnv *env, int n, char **f);
    void (*on_end)(conn_t *c, JNIEnv *env);
};

conn_t *conn_open(JNIEnv *env, jobject obj, const char *host, int port);
void conn_start(conn_t *c);
int conn_line(conn_t *c, const char *fmt, ...);   /* fields: 's' char*, 'i' int, 'l' jlong */
void conn_close(conn_t *c);

int tcp_connect(const char *host, int port, int timeout_ms);
int send_all(int fd, const char *p, size_t n);
char *first_host(char *list);                     /* first address of "a,b;c" (in place) */

char *jstr(JNIEnv *env, jstring s);               /* malloc'd UTF-8, NULL for null */
jstring mkjstr(JNIEnv *env, const char *s);       /* from UTF-8 */
void jcall(JNIEnv *env, jobject obj, const char *name, const char *sig, ...);
JNIEnv *attach(void);
void detach(void);
void start_thread(void *(*fn)(void *), void *arg);
long long now_ms(void);

/* HTTP/1.0 GET; returns the socket positioned at the body, or -1. */
int http_get(const char *host, int port, const char *target, const char *hosthdr, const char *extra,
             int timeout_ms, int *status, long long *length);
/* GET of "http://host[:port]/path", through the JVM's HTTP proxy when one is set (as the app's own calls go). */
int url_get(const char *url, const char *proxy, int proxy_port, const char *extra, int timeout_ms,
            int *status, long long *length);
void jvm_proxy(JNIEnv *env, char *host, size_t n, int *port);
int split_url(const char *url, char *auth, size_t n, const char **path);
int is_loopback(const char *host);

#endif
