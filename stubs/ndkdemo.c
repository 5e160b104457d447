/*
 * Stand-in for libndkdemo, the native library of the PLC communication stack (not the real
 * stack). It implements the JNI methods of org.renvimex.background.NativeLib:
 *
 * - checkCode always returns -1: the licence check refuses every code.
 * - getID returns a device id of 12 upper-case hex characters (from /etc/machine-id, else
 *   gethostid()).
 * - startStack blocks the calling thread and serves a plain stand-in of the stack on
 *   127.0.0.1, TCP ports 11010 and 11012, until stopStack is called. Every connection is kept
 *   open and served by its own thread. A request is the text up to an ETX (0x03) in query-string
 *   form (t=type&name=value&...); every answer is one line of JSON ending with "\n":
 *     t=0&rq=4;7&prj=P[&p=..]      {"4":{"a":0},"7":{"a":12.5}}  tag values, unknown tags read 0
 *     t=1&prj=P&id=N&v=VALUE       {"r":1,"s":1}  stores the value of tag N
 *     t=10&prj=P[&sev=n]           {"d":[alarm,...]}  only alarms with "sev" >= n when sev is given
 *     t=11&prj=P&id=n&userID=u     {"s":1}  acknowledges alarm n ({"err":"unknown alarm"})
 *     t=12&prj=P                   {"act":n,"ack":m}  active / acknowledged alarm counts
 *     a known type with missing or invalid parameters: {"err":"bad request"}
 *     anything else                {"err":"unknown request"}
 *   Tag values are kept in memory. The alarms are read from <projectDir>/alarms.json when the
 *   stack starts (a JSON array of flat objects with at least "id" and "sev"; objects without
 *   an "id" are skipped, a missing file means no alarms); all of them are active and
 *   unacknowledged at start, and each is answered as its own text, on one line, with "act" and
 *   "ack" appended. Tags and acknowledgements start afresh with every startStack.
 * - histologStart/histologStop/historeadStart/historeadStop do nothing: historical logging is
 *   not part of the stand-in.
 */
#define _DEFAULT_SOURCE

#include <jni.h>

#include <ctype.h>
#include <errno.h>
#include <fcntl.h>
#include <math.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/types.h>
#include <unistd.h>

#define STACK_PORT_1 11010
#define STACK_PORT_2 11012
#define MAX_TAGS 1024
#define MAX_CONNS 64
#define MAX_REQUEST 65536
#define ETX 0x03

struct tag {
    long id;
    double value;
};

struct alarm {
    long id;
    long sev;
    int ack;
    char *text;     /* the object's text without its closing brace, on one line */
};

struct conn {
    int used;
    int done;
    int fd;
    pthread_t thread;
};

struct sbuf {
    char *p;
    size_t len;
    size_t cap;
};

/* All of the state below is guarded by lock. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int running = 0;
static int stopping = 0;
static int wake_fd = -1;
static struct tag tags[MAX_TAGS];
static int tag_count = 0;
static struct alarm *alarms = NULL;
static int alarm_count = 0;
static struct conn conns[MAX_CONNS];

/* ---------- string buffer ---------- */

static void sb_add(struct sbuf *b, const char *s, size_t n)
{
    if (b->len + n + 1 > b->cap) {
        size_t cap = b->cap ? b->cap : 256;
        char *p;
        while (b->len + n + 1 > cap)
            cap *= 2;
        p = realloc(b->p, cap);
        if (p == NULL)
            return;
        b->p = p;
        b->cap = cap;
    }
    memcpy(b->p + b->len, s, n);
    b->len += n;
    b->p[b->len] = '\0';
}

static void sb_str(struct sbuf *b, const char *s)
{
    sb_add(b, s, strlen(s));
}

static void sb_long(struct sbuf *b, long v)
{
    char tmp[32];
    snprintf(tmp, sizeof tmp, "%ld", v);
    sb_str(b, tmp);
}

static void sb_number(struct sbuf *b, double v)
{
    char tmp[40];
    snprintf(tmp, sizeof tmp, "%.15g", v);
    sb_str(b, tmp);
}

/* ---------- alarms.json ---------- */

static char *read_file(const char *path)
{
    FILE *f = fopen(path, "rb");
    struct sbuf b = { NULL, 0, 0 };
    char chunk[4096];
    size_t n;

    if (f == NULL)
        return NULL;
    while ((n = fread(chunk, 1, sizeof chunk, f)) > 0)
        sb_add(&b, chunk, n);
    fclose(f);
    if (b.p == NULL)
        b.p = calloc(1, 1);
    return b.p;
}

/* Sets *out to the integer value of a top-level key of an object's text; returns 0 when missing. */
static int find_int_field(const char *obj, const char *key, long *out)
{
    const char *p = obj;
    size_t keylen = strlen(key);
    int depth = 0;

    while (*p) {
        if (*p == '"') {
            const char *s = ++p;
            size_t n;
            while (*p && *p != '"') {
                if (*p == '\\' && p[1])
                    p++;
                p++;
            }
            if (*p == '\0')
                return 0;
            n = (size_t) (p - s);
            p++;
            if (depth == 1) {
                const char *q = p;
                while (isspace((unsigned char) *q))
                    q++;
                if (*q == ':' && n == keylen && memcmp(s, key, n) == 0) {
                    char *end;
                    long v = strtol(q + 1, &end, 10);
                    if (end == q + 1)
                        return 0;
                    *out = v;
                    return 1;
                }
            }
            continue;
        }
        if (*p == '{' || *p == '[')
            depth++;
        else if (*p == '}' || *p == ']')
            depth--;
        p++;
    }
    return 0;
}

/*
 * Copies the object text [start, end) to one line: outside strings, line breaks with the blanks
 * around them and tabs are dropped; control characters inside strings become spaces; trailing
 * blanks are cut.
 */
static char *one_line(const char *start, const char *end)
{
    char *out = malloc((size_t) (end - start) + 1);
    size_t n = 0;
    int in_string = 0;
    int line_start = 0;
    const char *p;

    if (out == NULL)
        return NULL;
    for (p = start; p < end; p++) {
        unsigned char c = (unsigned char) *p;
        if (in_string) {
            if (c == '\\' && p + 1 < end) {
                out[n++] = *p++;
                c = (unsigned char) *p;
            } else if (c == '"') {
                in_string = 0;
            }
            out[n++] = c < 0x20 ? ' ' : (char) c;
        } else if (c == '\n' || c == '\r') {
            while (n > 0 && out[n - 1] == ' ')
                n--;
            line_start = 1;
        } else if (c != '\t' && !(c == ' ' && line_start)) {
            if (c == '"')
                in_string = 1;
            out[n++] = (char) c;
            line_start = 0;
        }
    }
    while (n > 0 && out[n - 1] == ' ')
        n--;
    out[n] = '\0';
    return out;
}

static void add_alarm(const char *start, const char *end)
{
    struct alarm a;
    struct alarm *grown;

    a.text = one_line(start, end);
    if (a.text == NULL)
        return;
    a.sev = 0;
    a.ack = 0;
    if (!find_int_field(a.text, "id", &a.id)) {
        free(a.text);
        return;
    }
    find_int_field(a.text, "sev", &a.sev);
    grown = realloc(alarms, (size_t) (alarm_count + 1) * sizeof *alarms);
    if (grown == NULL) {
        free(a.text);
        return;
    }
    alarms = grown;
    alarms[alarm_count++] = a;
}

/* Splits the top-level array into objects by brace depth, respecting strings. */
static void load_alarms(const char *project_dir)
{
    size_t dirlen = strlen(project_dir);
    char *path = malloc(dirlen + sizeof "/alarms.json");
    char *json;
    const char *p;
    const char *obj = NULL;
    int depth = 0;
    int in_string = 0;

    if (path == NULL)
        return;
    strcpy(path, project_dir);
    if (dirlen > 0 && path[dirlen - 1] == '/')
        path[dirlen - 1] = '\0';
    strcat(path, "/alarms.json");
    json = read_file(path);
    free(path);
    if (json == NULL)
        return;

    p = json;
    while (isspace((unsigned char) *p))
        p++;
    if (*p != '[') {
        free(json);
        return;
    }
    for (; *p; p++) {
        if (in_string) {
            if (*p == '\\' && p[1])
                p++;
            else if (*p == '"')
                in_string = 0;
            continue;
        }
        switch (*p) {
        case '"':
            in_string = 1;
            break;
        case '[':
        case '{':
            if (depth == 1 && *p == '{')
                obj = p;
            depth++;
            break;
        case ']':
        case '}':
            depth--;
            if (depth == 1 && *p == '}' && obj != NULL) {
                add_alarm(obj, p);
                obj = NULL;
            }
            break;
        default:
            break;
        }
        if (depth <= 0)
            break;
    }
    free(json);
}

static void free_alarms(void)
{
    int i;
    for (i = 0; i < alarm_count; i++)
        free(alarms[i].text);
    free(alarms);
    alarms = NULL;
    alarm_count = 0;
}

/* ---------- requests ---------- */

static int hexval(char c)
{
    if (c >= '0' && c <= '9')
        return c - '0';
    if (c >= 'a' && c <= 'f')
        return c - 'a' + 10;
    if (c >= 'A' && c <= 'F')
        return c - 'A' + 10;
    return -1;
}

/* The URL-decoded value of a parameter (malloc'd), or NULL when it is not in the request. */
static char *get_param(const char *req, const char *name)
{
    size_t namelen = strlen(name);
    const char *p = req;

    while (*p) {
        const char *end = strchr(p, '&');
        if (end == NULL)
            end = p + strlen(p);
        if ((size_t) (end - p) > namelen && strncmp(p, name, namelen) == 0 && p[namelen] == '=') {
            const char *v = p + namelen + 1;
            char *out = malloc((size_t) (end - v) + 1);
            size_t n = 0;
            if (out == NULL)
                return NULL;
            while (v < end) {
                if (*v == '%' && end - v >= 3 && hexval(v[1]) >= 0 && hexval(v[2]) >= 0) {
                    out[n++] = (char) (hexval(v[1]) * 16 + hexval(v[2]));
                    v += 3;
                } else {
                    out[n++] = *v == '+' ? ' ' : *v;
                    v++;
                }
            }
            out[n] = '\0';
            return out;
        }
        p = *end ? end + 1 : end;
    }
    return NULL;
}

static int parse_long(const char *s, long *out)
{
    char *end;
    long v;

    if (s == NULL || *s == '\0')
        return 0;
    errno = 0;
    v = strtol(s, &end, 10);
    if (errno != 0 || end == s || *end != '\0')
        return 0;
    *out = v;
    return 1;
}

/* Returns 1 and sets *out when the parameter is present and a whole integer. */
static int get_long_param(const char *req, const char *name, long *out)
{
    char *v = get_param(req, name);
    int ok = parse_long(v, out);
    free(v);
    return ok;
}

static struct tag *find_tag(long id)
{
    int i;
    for (i = 0; i < tag_count; i++) {
        if (tags[i].id == id)
            return &tags[i];
    }
    return NULL;
}

static void answer_read(const char *req, struct sbuf *out)
{
    char *rq = get_param(req, "rq");
    char *item;
    char *save = NULL;
    int first = 1;

    if (rq == NULL) {
        sb_str(out, "{\"err\":\"bad request\"}");
        return;
    }
    sb_str(out, "{");
    for (item = strtok_r(rq, ";", &save); item != NULL; item = strtok_r(NULL, ";", &save)) {
        long id;
        struct tag *t;
        if (!parse_long(item, &id))
            continue;
        t = find_tag(id);
        if (!first)
            sb_str(out, ",");
        first = 0;
        sb_str(out, "\"");
        sb_long(out, id);
        sb_str(out, "\":{\"a\":");
        sb_number(out, t != NULL ? t->value : 0.0);
        sb_str(out, "}");
    }
    sb_str(out, "}");
    free(rq);
}

static void answer_write(const char *req, struct sbuf *out)
{
    long id;
    char *v = get_param(req, "v");
    char *end = NULL;
    double value = 0.0;
    struct tag *t;

    if (v != NULL)
        value = strtod(v, &end);
    if (!get_long_param(req, "id", &id) || v == NULL || end == v || *end != '\0'
            || !isfinite(value)) {
        free(v);
        sb_str(out, "{\"err\":\"bad request\"}");
        return;
    }
    free(v);
    t = find_tag(id);
    if (t == NULL) {
        if (tag_count == MAX_TAGS) {
            sb_str(out, "{\"err\":\"tag table full\"}");
            return;
        }
        t = &tags[tag_count++];
        t->id = id;
    }
    t->value = value;
    sb_str(out, "{\"r\":1,\"s\":1}");
}

static void answer_alarms(const char *req, struct sbuf *out)
{
    long sev = 0;
    int filter = get_long_param(req, "sev", &sev);
    int first = 1;
    int i;

    sb_str(out, "{\"d\":[");
    for (i = 0; i < alarm_count; i++) {
        if (filter && alarms[i].sev < sev)
            continue;
        if (!first)
            sb_str(out, ",");
        first = 0;
        sb_str(out, alarms[i].text);
        sb_str(out, alarms[i].ack ? ",\"act\":1,\"ack\":1}" : ",\"act\":1,\"ack\":0}");
    }
    sb_str(out, "]}");
}

static void answer_ack(const char *req, struct sbuf *out)
{
    long id;
    int i;

    if (get_long_param(req, "id", &id)) {
        for (i = 0; i < alarm_count; i++) {
            if (alarms[i].id == id) {
                alarms[i].ack = 1;
                sb_str(out, "{\"s\":1}");
                return;
            }
        }
    }
    sb_str(out, "{\"err\":\"unknown alarm\"}");
}

static void answer_counts(struct sbuf *out)
{
    long acked = 0;
    int i;

    for (i = 0; i < alarm_count; i++)
        acked += alarms[i].ack;
    sb_str(out, "{\"act\":");
    sb_long(out, alarm_count);
    sb_str(out, ",\"ack\":");
    sb_long(out, acked);
    sb_str(out, "}");
}

/* Appends the answer line to a request. */
static void answer(const char *req, struct sbuf *out)
{
    long type;

    while (isspace((unsigned char) *req))
        req++;
    pthread_mutex_lock(&lock);
    if (!get_long_param(req, "t", &type))
        type = -1;
    switch (type) {
    case 0:
        answer_read(req, out);
        break;
    case 1:
        answer_write(req, out);
        break;
    case 10:
        answer_alarms(req, out);
        break;
    case 11:
        answer_ack(req, out);
        break;
    case 12:
        answer_counts(out);
        break;
    default:
        sb_str(out, "{\"err\":\"unknown request\"}");
        break;
    }
    pthread_mutex_unlock(&lock);
    sb_str(out, "\n");
}

/* ---------- connections ---------- */

static int send_all(int fd, const char *p, size_t n)
{
    while (n > 0) {
        ssize_t w = send(fd, p, n, MSG_NOSIGNAL);
        if (w < 0) {
            if (errno == EINTR)
                continue;
            return -1;
        }
        p += w;
        n -= (size_t) w;
    }
    return 0;
}

static void *conn_main(void *arg)
{
    struct conn *c = arg;
    int fd = c->fd;
    char *buf = malloc(MAX_REQUEST + 1);
    size_t len = 0;

    while (buf != NULL) {
        ssize_t n = recv(fd, buf + len, MAX_REQUEST - len, 0);
        size_t start = 0;
        char *etx;
        if (n < 0 && errno == EINTR)
            continue;
        if (n <= 0)
            break;
        len += (size_t) n;
        while ((etx = memchr(buf + start, ETX, len - start)) != NULL) {
            struct sbuf out = { NULL, 0, 0 };
            int failed;
            *etx = '\0';
            answer(buf + start, &out);
            failed = out.p == NULL || send_all(fd, out.p, out.len) != 0;
            free(out.p);
            if (failed)
                goto done;
            start = (size_t) (etx - buf) + 1;
        }
        memmove(buf, buf + start, len - start);
        len -= start;
        if (len == MAX_REQUEST)
            break;      /* a request without an ETX that fills the buffer */
    }
done:
    free(buf);
    pthread_mutex_lock(&lock);
    close(fd);
    c->fd = -1;
    c->done = 1;
    pthread_mutex_unlock(&lock);
    return NULL;
}

/* Joins finished connection threads; called with lock held by the accepting thread. */
static void reap_conns(void)
{
    int i;
    for (i = 0; i < MAX_CONNS; i++) {
        if (conns[i].used && conns[i].done) {
            pthread_join(conns[i].thread, NULL);
            conns[i].used = 0;
        }
    }
}

static void add_conn(int fd)
{
    int i;

    pthread_mutex_lock(&lock);
    reap_conns();
    for (i = 0; i < MAX_CONNS; i++) {
        if (!conns[i].used)
            break;
    }
    if (i == MAX_CONNS || stopping) {
        close(fd);
    } else {
        conns[i].used = 1;
        conns[i].done = 0;
        conns[i].fd = fd;
        if (pthread_create(&conns[i].thread, NULL, conn_main, &conns[i]) != 0) {
            conns[i].used = 0;
            conns[i].fd = -1;
            close(fd);
        }
    }
    pthread_mutex_unlock(&lock);
}

static int listen_on(int port)
{
    struct sockaddr_in addr;
    int one = 1;
    int fd = socket(AF_INET, SOCK_STREAM, 0);

    if (fd < 0)
        return -1;
    fcntl(fd, F_SETFD, FD_CLOEXEC);
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
    memset(&addr, 0, sizeof addr);
    addr.sin_family = AF_INET;
    addr.sin_port = htons((unsigned short) port);
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if (bind(fd, (struct sockaddr *) &addr, sizeof addr) != 0 || listen(fd, 16) != 0) {
        close(fd);
        return -1;
    }
    return fd;
}

/* ---------- the stack ---------- */

/* Serves both ports until stack_stop; returns at once when the stack already runs. */
static void stack_run(const char *project_dir)
{
    int wake[2];
    int fds[2];
    int i;

    pthread_mutex_lock(&lock);
    if (running) {
        pthread_mutex_unlock(&lock);
        return;
    }
    if (pipe(wake) != 0) {
        pthread_mutex_unlock(&lock);
        return;
    }
    running = 1;
    stopping = 0;
    wake_fd = wake[1];
    tag_count = 0;
    load_alarms(project_dir);
    pthread_mutex_unlock(&lock);

    fds[0] = listen_on(STACK_PORT_1);
    fds[1] = listen_on(STACK_PORT_2);

    while (fds[0] >= 0 && fds[1] >= 0) {
        struct pollfd pf[3];
        int stop;

        pthread_mutex_lock(&lock);
        stop = stopping;
        pthread_mutex_unlock(&lock);
        if (stop)
            break;
        pf[0].fd = fds[0];
        pf[1].fd = fds[1];
        pf[2].fd = wake[0];
        for (i = 0; i < 3; i++) {
            pf[i].events = POLLIN;
            pf[i].revents = 0;
        }
        if (poll(pf, 3, -1) < 0) {
            if (errno == EINTR)
                continue;
            break;
        }
        if (pf[2].revents != 0)
            break;
        for (i = 0; i < 2; i++) {
            if (pf[i].revents & POLLIN) {
                int fd = accept(fds[i], NULL, NULL);
                if (fd >= 0)
                    add_conn(fd);
            }
        }
    }

    /* close the open connections and wait for their threads */
    pthread_mutex_lock(&lock);
    stopping = 1;
    for (i = 0; i < MAX_CONNS; i++) {
        if (conns[i].used && conns[i].fd >= 0)
            shutdown(conns[i].fd, SHUT_RDWR);
    }
    pthread_mutex_unlock(&lock);
    for (i = 0; i < MAX_CONNS; i++) {
        if (conns[i].used) {
            pthread_join(conns[i].thread, NULL);
            conns[i].used = 0;
        }
    }
    for (i = 0; i < 2; i++) {
        if (fds[i] >= 0)
            close(fds[i]);
    }

    pthread_mutex_lock(&lock);
    close(wake[0]);
    close(wake[1]);
    wake_fd = -1;
    free_alarms();
    tag_count = 0;
    running = 0;
    stopping = 0;
    pthread_mutex_unlock(&lock);
}

/* Makes stack_run return; does nothing when the stack is not running. */
static void stack_stop(void)
{
    pthread_mutex_lock(&lock);
    if (running && !stopping) {
        ssize_t w;
        stopping = 1;
        w = write(wake_fd, "x", 1);
        (void) w;
    }
    pthread_mutex_unlock(&lock);
}

static void device_id(char *out)
{
    FILE *f = fopen("/etc/machine-id", "r");
    char line[64];
    int n = 0;
    int i;

    if (f != NULL) {
        if (fgets(line, sizeof line, f) != NULL) {
            for (i = 0; line[i] != '\0' && n < 12; i++) {
                if (isxdigit((unsigned char) line[i]))
                    out[n++] = (char) toupper((unsigned char) line[i]);
            }
        }
        fclose(f);
    }
    if (n < 12)
        snprintf(out, 13, "%012lX", (unsigned long) gethostid() & 0xFFFFFFFFFFFFUL);
    out[12] = '\0';
}

/* ---------- JNI ---------- */

JNIEXPORT jint JNICALL
Java_org_renvimex_background_NativeLib_checkCode(JNIEnv *env, jclass cls, jstring message)
{
    (void) env;
    (void) cls;
    (void) message;
    return -1;
}

JNIEXPORT jstring JNICALL
Java_org_renvimex_background_NativeLib_getID(JNIEnv *env, jclass cls, jobject service)
{
    char id[13];

    (void) cls;
    (void) service;
    device_id(id);
    return (*env)->NewStringUTF(env, id);
}

JNIEXPORT void JNICALL
Java_org_renvimex_background_NativeLib_startStack(JNIEnv *env, jclass cls, jstring path,
        jint alarmsDisabled, jint datalogsDisabled, jstring licenseKey)
{
    const char *dir;

    (void) cls;
    (void) alarmsDisabled;
    (void) datalogsDisabled;
    (void) licenseKey;
    if (path == NULL) {
        stack_run("");
        return;
    }
    dir = (*env)->GetStringUTFChars(env, path, NULL);
    if (dir == NULL)
        return;
    stack_run(dir);
    (*env)->ReleaseStringUTFChars(env, path, dir);
}

JNIEXPORT void JNICALL
Java_org_renvimex_background_NativeLib_stopStack(JNIEnv *env, jclass cls)
{
    (void) env;
    (void) cls;
    stack_stop();
}

JNIEXPORT void JNICALL
Java_org_renvimex_background_NativeLib_histologStart(JNIEnv *env, jclass cls, jstring projectDir,
        jstring logsDir, jint datalogsEnabled, jint alarmsEnabled, jint userLogsEnabled)
{
    (void) env;
    (void) cls;
    (void) projectDir;
    (void) logsDir;
    (void) datalogsEnabled;
    (void) alarmsEnabled;
    (void) userLogsEnabled;
}

JNIEXPORT void JNICALL
Java_org_renvimex_background_NativeLib_histologStop(JNIEnv *env, jclass cls)
{
    (void) env;
    (void) cls;
}

JNIEXPORT void JNICALL
Java_org_renvimex_background_NativeLib_historeadStart(JNIEnv *env, jclass cls, jstring projectDir,
        jstring logsDir, jint datalogsEnabled, jint alarmsEnabled, jint yearStart, jint yearEnd,
        jint minutesForStorage)
{
    (void) env;
    (void) cls;
    (void) projectDir;
    (void) logsDir;
    (void) datalogsEnabled;
    (void) alarmsEnabled;
    (void) yearStart;
    (void) yearEnd;
    (void) minutesForStorage;
}

JNIEXPORT void JNICALL
Java_org_renvimex_background_NativeLib_historeadStop(JNIEnv *env, jclass cls)
{
    (void) env;
    (void) cls;
}
