/*
 * Stand-in for the native library ChatServer (web chat, class com.veldelin.jni.WebchatClient). open connects over
 * TCP to the address the app passes (the relay of the backend stand-in) and joins the organisation's chat; the
 * link state goes to the net-state callback the app names (0 connecting, 1 handshake, 2 connected,
 * 3 disconnected, -1 no link) and the others' messages to the receive callback (UTF-8 length, json); send passes
 * the app's json to the others.
 * Lines out: HELLO web <orgId> <userId> <roleType> <userName> | MSG <json>
 * Lines in:  OK | MSG <type> <json>
 */
#include "common.h"

#include <stdlib.h>
#include <string.h>

static conn_t *web;

static void on_line(conn_t *c, JNIEnv *env, int n, char **f) {
    if (!strcmp(f[0], "OK"))
        jcall(env, c->obj, c->name[1], "(I)V", 2);
    else if (!strcmp(f[0], "MSG") && n >= 3)
        jcall(env, c->obj, c->name[0], "(ILjava/lang/String;)V", (jint)strlen(f[2]), mkjstr(env, f[2]));
}

static void on_end(conn_t *c, JNIEnv *env) {
    jcall(env, c->obj, c->name[1], "(I)V", 3);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_WebchatClient_open(JNIEnv *env, jobject thiz, jstring gatewayAddr,
        jint gatewayPort, jlong orgId, jlong userId, jstring userName, jlong roleType, jstring methodName1,
        jstring methodName2) {
    char *net = jstr(env, methodName2), *host = jstr(env, gatewayAddr);
    conn_close(web);
    web = NULL;
    jcall(env, thiz, net, "(I)V", 0);
    conn_t *c = conn_open(env, thiz, first_host(host), gatewayPort);
    free(host);
    if (!c) {
        jcall(env, thiz, net, "(I)V", -1);
        free(net);
        return -1;
    }
    char *name = jstr(env, userName);
    c->name[0] = jstr(env, methodName1);
    c->name[1] = net;
    c->on_line = on_line;
    c->on_end = on_end;
    conn_line(c, "ssllls", "HELLO", "web", orgId, userId, roleType, name);
    free(name);
    jcall(env, thiz, net, "(I)V", 1);
    conn_start(c);
    web = c;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_WebchatClient_send(JNIEnv *env, jobject thiz, jstring json) {
    char *j = jstr(env, json);
    int r = conn_line(web, "ss", "MSG", j);
    free(j);
    return r;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_WebchatClient_close(JNIEnv *env, jobject thiz) {
    conn_close(web);
    web = NULL;
    return 0;
}
