/*
 * Stand-in for the native library CustomService (customer-service chat, class
 * com.veldelin.jni.CustomServiceChatClient). open connects over TCP to the customer-service address the app passes
 * (the relay of the backend stand-in) and says who it is; the link state goes to the net-state callback the app
 * names (0 connecting, 1 handshake, 2 connected, 3 disconnected, -1 no link), and every message for this user or
 * organisation to the receive callback (type = the message's "tp", state 0, UTF-8 length, json). send passes the
 * app's json on; the relay delivers it to its "rid".
 * Lines out: HELLO cs <orgId> <userId> <role> <devType> <appType> <versionCode> <userName> | MSG <type> <role> <json>
 * Lines in:  OK | MSG <tp> <json>
 */
#include "common.h"

#include <stdlib.h>
#include <string.h>

static conn_t *cs;

static void on_line(conn_t *c, JNIEnv *env, int n, char **f) {
    if (!strcmp(f[0], "OK"))
        jcall(env, c->obj, c->name[1], "(I)V", 2);
    else if (!strcmp(f[0], "MSG") && n >= 3)
        jcall(env, c->obj, c->name[0], "(JJILjava/lang/String;)V", (jlong)atoll(f[1]), (jlong)0, (jint)strlen(f[2]),
              mkjstr(env, f[2]));
}

static void on_end(conn_t *c, JNIEnv *env) {
    jcall(env, c->obj, c->name[1], "(I)V", 3);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_CustomServiceChatClient_open(JNIEnv *env, jobject thiz, jstring url,
        jint port, jlong orgId, jlong userId, jstring userName, jlong role, jint devType, jint appType,
        jlong versionCode, jstring receiveDataMethod, jstring netStateMethod) {
    char *net = jstr(env, netStateMethod), *host = jstr(env, url);
    conn_close(cs);
    cs = NULL;
    jcall(env, thiz, net, "(I)V", 0);
    conn_t *c = conn_open(env, thiz, first_host(host), port);
    free(host);
    if (!c) {
        jcall(env, thiz, net, "(I)V", -1);
        free(net);
        return -1;
    }
    char *name = jstr(env, userName);
    c->name[0] = jstr(env, receiveDataMethod);
    c->name[1] = net;
    c->on_line = on_line;
    c->on_end = on_end;
    conn_line(c, "ssllliils", "HELLO", "cs", orgId, userId, role, devType, appType, versionCode, name);
    free(name);
    jcall(env, thiz, net, "(I)V", 1);
    conn_start(c);
    cs = c;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_CustomServiceChatClient_send(JNIEnv *env, jobject thiz, jlong type,
        jlong role, jstring json) {
    char *j = jstr(env, json);
    int r = conn_line(cs, "slls", "MSG", type, role, j);
    free(j);
    return r;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_CustomServiceChatClient_close(JNIEnv *env, jobject thiz) {
    conn_close(cs);
    cs = NULL;
    return 0;
}
