/*
 * Stand-in for libndkdemo, the native library of the PLC communication stack (not the real
 * stack), implementing the JNI methods of org.renvimex.background.NativeLib. checkCode refuses
 * every licence code (-1); getID gives 12 upper-case hex characters from /etc/machine-id, else
 * from gethostid(); the histolog and historead methods do nothing. startStack blocks and serves
 * 127.0.0.1, TCP ports 11010 and 11012, one thread per connection, until stopStack (which also
 * closes the connections). A request is the text up to an ETX (0x03), t=type&name=value&...;
 * each answer is one line of JSON ending with "\n":
 *   t=0&rq=4;7          {"4":{"a":0},"7":{"a":12.5}}  tag values, unknown tags read 0
 *   t=1&id=N&v=VALUE    {"r":1,"s":1}  stores the value of tag N
 *   t=10[&sev=n]        {"d":[alarm,...]}  only alarms with "sev" >= n when sev is given
 *   t=11&id=n           {"s":1}  acknowledges alarm n, or {"err":"unknown alarm"}
 *   t=12                {"act":n,"ack":m}  active / acknowledged alarm counts
 *   t=0 or t=1 without its parameters {"err":"bad request"}; else {"err":"unknown request"}
 * The alarms come from <projectDir>/alarms.json (a JSON array of flat objects with "id" and
 * "sev"); each is answered as its own text on one line with "act" and "ack" appended. Tag
 * values and acknowledgements start afresh with every startStack.
 */
#define _DEFAULT_SOURCE

#include <jni.h>

#include <ctype.h>
#include <errno.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define MAX_TAGS 1024
#define MAX_ALARMS 256
#define BUF_SIZE 16384
#define ETX 0x03

/* All of the state below is guarded by lock. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t conn_ended = PTHREAD_COND_INITIALIZER;
static int running, wake[2];            /* stopStack writes to wake[1] */
static struct { long id; double value; } tags[MAX_TAGS];
static struct { long id, sev; int ack; char *text; } alarms[MAX_ALARMS];
static int ntags, nalarms, nconns;

/* Sets *out to the integer after "key": in an alarm object; returns 0 when there is none. */
static int int_field(const char *p, const char *key, long *out)
{
    char pat[16];

    snprintf(pat, sizeof pat, "\"%s\"", key);
    while ((p = strstr(p, pat)) != NULL) {
        p += strlen(pat);
        if (sscanf(p, " :%ld", out) == 1)
            return 1;
    }
    return 0;
}

/* Keeps the object text [start, end), without its closing brace, on one line. */
static void add_alarm(const char *start, const char *end)
{
    char *text = strndup(start, (size_t) (end - start)), *p;

    for (p = text; p != NULL && *p; p++)
        *p = *p == '\n' || *p == '\r' || *p == '\t' ? ' ' : *p;
    if (text == NULL || nalarms == MAX_ALARMS || !int_field(text, "id", &alarms[nalarms].id)) {
        free(text);
        return;
    }
    alarms[nalarms].sev = 0;
    int_field(text, "sev", &alarms[nalarms].sev);
    alarms[nalarms].ack = 0;
    alarms[nalarms++].text = text;
}

/* Splits the array in <dir>/alarms.json into its objects by brace depth, respecting strings. */
static void load_alarms(const char *dir)
{
    char path[4096], *json = NULL, *p, *obj = NULL;
    size_t len = strlen(dir), size = 0;
    int depth = 0, in_string = 0;
    FILE *f;

    if (len > 0 && dir[len - 1] == '/')
        len--;
    snprintf(path, sizeof path, "%.*s/alarms.json", (int) len, dir);
    if ((f = fopen(path, "rb")) == NULL)
        return;
    if (getdelim(&json, &size, '\0', f) > 0) {      /* the whole file */
        for (p = json; *p; p++) {
            if (*p == '"') {
                in_string = !in_string;
            } else if (in_string) {
                p += *p == '\\' && p[1] != '\0';     /* skips an escaped character */
            } else if (*p == '[' || *p == '{') {
                if (++depth == 2 && *p == '{')
                    obj = p;
            } else if (*p == ']' || *p == '}') {
                if (--depth == 1 && *p == '}' && obj != NULL)
                    add_alarm(obj, p);
            }
        }
    }
    free(json);
    fclose(f);
}

/* The value of a parameter (up to the next '&'), or NULL when it is missing. */
static const char *param(const char *req, const char *name)
{
    size_t n = strlen(name);
    const char *p;

    for (p = req; p != NULL; p = strchr(p, '&') != NULL ? strchr(p, '&') + 1 : NULL) {
        if (strncmp(p, name, n) == 0 && p[n] == '=')
            return p + n + 1;
    }
    return NULL;
}

/* Sends the answer line to a request; returns 0 when that fails. */
static int answer(int fd, const char *req)
{
    const char *t = param(req, "t"), *rq = param(req, "rq"), *id = param(req, "id");
    const char *v = param(req, "v"), *sev = param(req, "sev"), *p;
    long type = t != NULL && isdigit((unsigned char) *t) ? strtol(t, NULL, 10) : -1;
    long key = id != NULL ? strtol(id, NULL, 10) : 0;
    char *end, *text;
    size_t len;
    int i, n = 0;
    FILE *out = open_memstream(&text, &len);

    if (out == NULL)
        return 0;
    pthread_mutex_lock(&lock);
    if (type == 0 && rq != NULL) {
        fputc('{', out);
        for (p = rq; *p != '\0' && *p != '&'; p += *p == ';') {
            key = strtol(p, &end, 10);
            for (i = 0; i < ntags && tags[i].id != key; i++)
                ;
            if (end != p)
                fprintf(out, "%s\"%ld\":{\"a\":%.15g}", n++ ? "," : "", key,
                        i < ntags ? tags[i].value : 0.0);
            p += strcspn(p, ";&");
        }
        fputc('}', out);
    } else if (type == 1 && id != NULL && v != NULL) {
        for (i = 0; i < ntags && tags[i].id != key; i++)
            ;
        if (i == ntags && ntags < MAX_TAGS)
            tags[ntags++].id = key;
        if (i < ntags)
            tags[i].value = strtod(v, NULL);
        fputs(i < ntags ? "{\"r\":1,\"s\":1}" : "{\"err\":\"tag table full\"}", out);
    } else if (type == 10) {
        key = sev != NULL ? strtol(sev, NULL, 10) : 0;
        fputs("{\"d\":[", out);
        for (i = 0; i < nalarms; i++) {
            if (sev == NULL || alarms[i].sev >= key)
                fprintf(out, "%s%s,\"act\":1,\"ack\":%d}", n++ ? "," : "", alarms[i].text,
                        alarms[i].ack);
        }
        fputs("]}", out);
    } else if (type == 11) {
        for (i = 0; i < nalarms && (id == NULL || alarms[i].id != key); i++)
            ;
        if (i < nalarms)
            alarms[i].ack = 1;
        fputs(i < nalarms ? "{\"s\":1}" : "{\"err\":\"unknown alarm\"}", out);
    } else if (type == 12) {
        for (i = 0; i < nalarms; i++)
            n += alarms[i].ack;
        fprintf(out, "{\"act\":%d,\"ack\":%d}", nalarms, n);
    } else {
        fputs(type == 0 || type == 1 ? "{\"err\":\"bad request\"}"
                : "{\"err\":\"unknown request\"}", out);
    }
    pthread_mutex_unlock(&lock);
    fputc('\n', out);
    fclose(out);
    n = send(fd, text, len, MSG_NOSIGNAL) == (ssize_t) len;
    free(text);
    return n;
}

/* Serves one connection until the peer closes it or the stack stops (wake[0] readable). */
static void *conn_main(void *arg)
{
    int fd = (int) (intptr_t) arg;
    struct pollfd pf[2] = { { fd, POLLIN, 0 }, { wake[0], POLLIN, 0 } };
    char buf[BUF_SIZE], *etx;
    size_t len = 0, start;
    ssize_t got;

    while (len < sizeof buf && poll(pf, 2, -1) > 0 && pf[1].revents == 0
            && (got = recv(fd, buf + len, sizeof buf - len, 0)) > 0) {
        len += (size_t) got;
        for (start = 0; (etx = memchr(buf + start, ETX, len - start)) != NULL; ) {
            *etx = '\0';
            if (!answer(fd, buf + start))
                goto done;
            start = (size_t) (etx - buf) + 1;
        }
        memmove(buf, buf + start, len - start);
        len -= start;
    }
done:
    close(fd);
    pthread_mutex_lock(&lock);
    nconns--;
    pthread_cond_signal(&conn_ended);
    pthread_mutex_unlock(&lock);
    return NULL;
}

static int listen_on(unsigned short port)
{
    struct sockaddr_in addr = { .sin_family = AF_INET, .sin_port = htons(port) };
    int one = 1, fd = socket(AF_INET, SOCK_STREAM, 0);

    if (fd < 0)
        return -1;
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if (bind(fd, (struct sockaddr *) &addr, sizeof addr) != 0 || listen(fd, 16) != 0) {
        close(fd);
        return -1;
    }
    return fd;
}

/* Makes stack_run and the connection threads return; does nothing when not running. */
static void stack_stop(void)
{
    ssize_t w;

    pthread_mutex_lock(&lock);
    w = running ? write(wake[1], "x", 1) : 0;
    (void) w;
    pthread_mutex_unlock(&lock);
}

/* Serves both ports until stack_stop; returns at once when the stack already runs. */
static void stack_run(const char *dir)
{
    struct pollfd pf[3] = { { -1, POLLIN, 0 }, { -1, POLLIN, 0 }, { -1, POLLIN, 0 } };
    pthread_t thread;
    int i, fd;

    pthread_mutex_lock(&lock);
    if (running || pipe(wake) != 0) {
        pthread_mutex_unlock(&lock);
        return;
    }
    running = 1;
    ntags = 0;
    load_alarms(dir);
    pthread_mutex_unlock(&lock);

    pf[0].fd = listen_on(11010);
    pf[1].fd = listen_on(11012);
    pf[2].fd = wake[0];
    while (pf[0].fd >= 0 && pf[1].fd >= 0) {
        pf[0].revents = pf[1].revents = pf[2].revents = 0;
        if ((poll(pf, 3, -1) < 0 && errno != EINTR) || pf[2].revents != 0)
            break;
        for (i = 0; i < 2; i++) {
            if (!(pf[i].revents & POLLIN) || (fd = accept(pf[i].fd, NULL, NULL)) < 0)
                continue;
            pthread_mutex_lock(&lock);
            if (pthread_create(&thread, NULL, conn_main, (void *) (intptr_t) fd) == 0) {
                nconns++;
                pthread_detach(thread);
            } else {
                close(fd);
            }
            pthread_mutex_unlock(&lock);
        }
    }

    /* make the connection threads close their connections and wait for them to end */
    stack_stop();
    pthread_mutex_lock(&lock);
    while (nconns > 0)
        pthread_cond_wait(&conn_ended, &lock);
    for (i = 0; i < 3; i++)
        close(pf[i].fd);        /* a listening socket that failed is -1 */
    close(wake[1]);
    for (i = 0; i < nalarms; i++)
        free(alarms[i].text);
    nalarms = 0;
    running = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL
Java_org_renvimex_background_NativeLib_checkCode(JNIEnv *env, jclass cls, jstring message)
{
    return -1;
}

JNIEXPORT jstring JNICALL
Java_org_renvimex_background_NativeLib_getID(JNIEnv *env, jclass cls, jobject service)
{
    char id[13] = "";
    int i;
    FILE *f = fopen("/etc/machine-id", "r");

    if (f != NULL) {
        if (fscanf(f, "%12[0-9a-fA-F]", id) != 1)
            id[0] = '\0';
        fclose(f);
    }
    if (strlen(id) < 12)
        snprintf(id, sizeof id, "%012lX", (unsigned long) gethostid() & 0xFFFFFFFFFFFFUL);
    for (i = 0; i < 12; i++)
        id[i] = (char) toupper((unsigned char) id[i]);
    return (*env)->NewStringUTF(env, id);
}

JNIEXPORT void JNICALL
Java_org_renvimex_background_NativeLib_startStack(JNIEnv *env, jclass cls, jstring path,
        jint alarmsDisabled, jint datalogsDisabled, jstring licenseKey)
{
    const char *dir = path != NULL ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;

    stack_run(dir != NULL ? dir : "");
    if (dir != NULL)
        (*env)->ReleaseStringUTFChars(env, path, dir);
}

JNIEXPORT void JNICALL
Java_org_renvimex_background_NativeLib_stopStack(JNIEnv *env, jclass cls)
{
    stack_stop();
}

/* Historical logging is not part of the stand-in. */
JNIEXPORT void JNICALL
Java_org_renvimex_background_NativeLib_histologStart(JNIEnv *env, jclass cls, jstring projectDir,
        jstring logsDir, jint datalogsEnabled, jint alarmsEnabled, jint userLogsEnabled) {}

JNIEXPORT void JNICALL
Java_org_renvimex_background_NativeLib_histologStop(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL
Java_org_renvimex_background_NativeLib_historeadStart(JNIEnv *env, jclass cls, jstring projectDir,
        jstring logsDir, jint datalogsEnabled, jint alarmsEnabled, jint yearStart, jint yearEnd,
        jint minutesForStorage) {}

JNIEXPORT void JNICALL
Java_org_renvimex_background_NativeLib_historeadStop(JNIEnv *env, jclass cls) {}
