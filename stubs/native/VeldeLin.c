/*
 * Stand-in for the native library VeldeLin (study-group and one-to-one chat, class com.veldelin.jni.chatnetio).
 * openServer connects over TCP to the chat address the app passes (the relay of the backend stand-in), says who
 * it is, and a reader thread hands what arrives back to chatnetio by the three callback names the app passes:
 * messages of the others (callbackMsg), the link state (callbackNet: 1 up, 0 lost) and send results
 * (callbackSendMsg: 1 sent, 2 failed). prejoinRoom collects groups, joinRoom joins them, sendMsg sends.
 * Lines out: HELLO im <userId> | JOIN <groupId> | MSG <wireType> <msgId> <recvId> <json>
 * Lines in:  OK | MSG <wireType> <json> | ACK <msgId> <result>
 */
#include "common.h"

#include <stdlib.h>
#include <string.h>

static conn_t *chat;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static jlong *rooms;
static int nrooms, caprooms;

static void on_line(conn_t *c, JNIEnv *env, int n, char **f) {
    if (!strcmp(f[0], "OK")) {
        jcall(env, c->obj, c->name[1], "(I)V", 1);
    } else if (!strcmp(f[0], "MSG") && n >= 3) {
        jcall(env, c->obj, c->name[0], "(IILjava/lang/String;)V", atoi(f[1]), (jint)strlen(f[2]), mkjstr(env, f[2]));
    } else if (!strcmp(f[0], "ACK") && n >= 3) {
        jcall(env, c->obj, c->name[2], "(II)V", atoi(f[1]), atoi(f[2]));
    }
}

static void on_end(conn_t *c, JNIEnv *env) {
    jcall(env, c->obj, c->name[1], "(I)V", 0);
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_chatnetio_openServer(JNIEnv *env, jobject thiz, jstring ip, jint port,
        jlong run_id, jstring code_mac, jstring code_info, jstring code_proof) {
    char *hosts = jstr(env, ip);
    conn_close(chat);
    chat = NULL;
    conn_t *c = conn_open(env, thiz, first_host(hosts), port);
    free(hosts);
    if (!c) return -1;
    c->name[0] = jstr(env, code_mac);
    c->name[1] = jstr(env, code_info);
    c->name[2] = jstr(env, code_proof);
    c->on_line = on_line;
    c->on_end = on_end;
    conn_line(c, "ssl", "HELLO", "im", run_id);
    /* set before the reader starts: its OK makes the app join its groups at once */
    chat = c;
    conn_start(c);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_chatnetio_closeServer(JNIEnv *env, jobject thiz) {
    conn_close(chat);
    chat = NULL;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_veldelin_jni_chatnetio_prejoinRoom(JNIEnv *env, jobject thiz, jlong room_id) {
    pthread_mutex_lock(&mu);
    if (nrooms == caprooms) {
        caprooms = caprooms ? caprooms * 2 : 16;
        rooms = realloc(rooms, caprooms * sizeof *rooms);
    }
    rooms[nrooms++] = room_id;
    pthread_mutex_unlock(&mu);
    return 0;
}

/* Joins the collected groups; they stay collected while there is no link. */
JNIEXPORT jint JNICALL Java_com_veldelin_jni_chatnetio_joinRoom(JNIEnv *env, jobject thiz) {
    int r = 0;
    pthread_mutex_lock(&mu);
    for (int i = 0; i < nrooms && r == 0; i++) r = conn_line(chat, "sl", "JOIN", rooms[i]);
    if (r == 0) nrooms = 0;
    pthread_mutex_unlock(&mu);
    return r;
}

/* The app passes its message id as msg_type and the data's byte length as msgId; the id is what the send
 * result carries back. */
JNIEXPORT jint JNICALL Java_com_veldelin_jni_chatnetio_sendMsg(JNIEnv *env, jobject thiz, jint send_type,
        jint msg_type, jlong recv_id, jstring data, jint msgId) {
    conn_t *c = chat;
    char *d = jstr(env, data);
    int r = conn_line(c, "siils", "MSG", send_type, msg_type, recv_id, d);
    free(d);
    if (r < 0 && c) jcall(env, thiz, c->name[2], "(II)V", msg_type, 2);
    return r;
}
