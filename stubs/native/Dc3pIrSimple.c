/*
 * Stand-in for the vendor's native IrDA/OBEX library libDc3pIrSimple.so, which
 * com.belsatec.android.io.obex.Dc3pIrSimpleCommon loads (System.loadLibrary("Dc3pIrSimple"))
 * and which cannot be had. It holds the IrAPI_* natives that the Java calls, with the
 * meaning their callers give them: OBEX CONNECT (with an MD5 digest challenge when a
 * password is set), PUT, GET, SETPATH, DISCONNECT and ABORT, the vNote codec (vnote.c)
 * and the frame test.
 *
 * The infrared beam: device kind 1 (EMULATOR_SOCKET) is TCP to the address and port given
 * to IrAPI_Open (the server listens, the client connects). Kinds 4 (USB accessory G0070)
 * and 5 (USB host G0049) carry the same OBEX packets in frames [tag][len hi][len lo][data]
 * (len counts the 3 header bytes, data <= 2048) that leave through IrAPI_PhyDataSend /
 * IrAPI_UsbHostDataSend and arrive through IrAPI_PhyDataReceive / IrAPI_UsbHostDataReceive.
 * Tags: 0x40 TX (more of this packet follows), 0x51 FINAL (last frame of an OBEX packet),
 * 0x41 RX (taken as data too), 0xFF link down (sent by IrAPI_TpDisconnect and as the
 * 32-byte EOF frame after IrAPI_Close of a kind-5 endpoint), 0x42 frame-test frame; other
 * tags are ignored on receipt. The frame test's TX modes send test frames (on kind 1 as UDP
 * datagrams to the address and port); its RX modes count those that arrive and send none,
 * but for an empty one that asks a USB adapter to hand them in.
 *
 * Each Java object has its own endpoint (looked up by the object), so a client and a
 * server run in one process; the phy objects reach the endpoint last opened with kind 4
 * or 5.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <poll.h>
#include <sys/socket.h>
#include <sys/eventfd.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <arpa/inet.h>
#include <unistd.h>
#include <fcntl.h>
#include <errno.h>
#include <string.h>
#include <stdlib.h>
#include <stdio.h>
#include <time.h>
#include <openssl/evp.h>
#include "dc3p.h"

#define MAXPKT    0x4000      /* our largest OBEX packet */
#define FRAME_MAX 2048        /* largest frame payload on the USB phys */
#define T_TX 0x40
#define T_RX 0x41
#define T_FINAL 0x51
#define T_DOWN 0xFF
#define T_TEST 0x42          /* frame-test frame: no OBEX data */

enum { ST_IDLE, ST_PUT, ST_GET, ST_GETCONT, ST_PENDING, ST_AUTH };
enum { G_IDLE, G_CONT, G_DONE };

typedef struct ep {
	jweak ref;
	struct ep *next;
	int kind;                               /* 1, 4 or 5 while open, 0 closed */
	struct sockaddr_in sa;
	int fd, lfd, wfd;                       /* link, listening socket, wake-up eventfd */
	int linked, tpdown, peer_down, usb_gone, closing;
	pthread_mutex_t opmu;                   /* one request/response exchange at a time */
	uint8_t proto;
	char lname[256], sname[256], peer[256];
	int maxpkt;
	buf_t oname, otype, otime; long olen; int has_olen;        /* headers to send */
	buf_t iname, itype, itime; long ilen; buf_t body; int final; /* headers received */
	uint8_t nonce_in[16], digest_in[16], nc[16]; int has_nonce, has_digest, has_nc;
	int state, pend_op, queued_op, put_done;                     /* server */
	int put_started, aborted, get_state;                         /* client */
	buf_t frin, rx, outq; int rx_waiters;                        /* USB */
	venc_t enc; vdec_t dec;
	pthread_t ft; int ft_run, ft_abort, ft_last, ft_rx; long ft_count, ft_par[4];
	buf_t ob;                                                     /* packet being built */
	uint8_t pkt[65536]; int pktlen;                               /* packet received */
} ep_t;

static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cv;
static pthread_once_t g_once = PTHREAD_ONCE_INIT;
static ep_t *g_list, *g_usb[6];
static int g_eof5, g_host_end;

/* ------------------------------------------------------------------ helpers */

void buf_add(buf_t *b, const void *p, size_t n)
{
	if (b->len + n > b->cap) {
		size_t c = b->cap ? b->cap : 256;
		while (c < b->len + n) c *= 2;
		b->p = realloc(b->p, c); b->cap = c;
	}
	if (n) memcpy(b->p + b->len, p, n);
	b->len += n;
}
void buf_free(buf_t *b) { free(b->p); memset(b, 0, sizeof *b); }
static void bset(buf_t *b, const void *p, size_t n) { b->len = b->pos = 0; buf_add(b, p, n); }

static long now_ms(void)
{
	struct timespec t; clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000L + t.tv_nsec / 1000000;
}
static long deadline_of(int timeout) { return timeout > 0 ? now_ms() + timeout : -1; }

static void init_once(void)
{
	pthread_condattr_t a; pthread_condattr_init(&a);
	pthread_condattr_setclock(&a, CLOCK_MONOTONIC);
	pthread_cond_init(&g_cv, &a);
}

/* waits on g_cv (g_mu held) until woken or the deadline; 1 when the deadline passed */
static int cv_wait(long deadline)
{
	long ms = deadline < 0 ? 200 : deadline - now_ms();
	if (ms <= 0) return 1;
	if (ms > 200) ms = 200;
	struct timespec t; clock_gettime(CLOCK_MONOTONIC, &t);
	t.tv_sec += ms / 1000; t.tv_nsec += (ms % 1000) * 1000000L;
	if (t.tv_nsec >= 1000000000L) { t.tv_sec++; t.tv_nsec -= 1000000000L; }
	pthread_cond_timedwait(&g_cv, &g_mu, &t);
	return 0;
}

/* copies a Java array (at most n bytes) into a new buffer; -1 for null */
static long jin(JNIEnv *env, jbyteArray a, jlong n, uint8_t **out)
{
	*out = NULL;
	if (!a) return -1;
	jsize al = (*env)->GetArrayLength(env, a);
	if (n < 0 || n > al) n = al;
	*out = malloc(n + 1);
	(*env)->GetByteArrayRegion(env, a, 0, (jsize)n, (jbyte *)*out);
	(*out)[n] = 0;
	return n;
}
static int jout(JNIEnv *env, jbyteArray a, jlong cap, const void *p, size_t n)
{
	if (!a) return R_NOBUFFER;
	jsize al = (*env)->GetArrayLength(env, a);
	if (cap > al) cap = al;
	if ((jlong)n > cap) n = (size_t)cap;
	(*env)->SetByteArrayRegion(env, a, 0, (jsize)n, (const jbyte *)p);
	return (int)n;
}
/* as jout for UTF-8 text (nothing when empty); returns the characters copied */
static int jout_chars(JNIEnv *env, jbyteArray a, jlong cap, const void *p, size_t n)
{
	int k = n ? jout(env, a, cap, p, n) : 0, c = 0;
	for (int i = 0; i < k; i++) if ((((const uint8_t *)p)[i] & 0xC0) != 0x80) c++;
	return k > 0 ? c : k;
}

static void reset_in(ep_t *e);

/* the endpoint of a Java object, made on first use; dead closed slots are reused */
static ep_t *get_ep(JNIEnv *env, jobject obj)
{
	pthread_once(&g_once, init_once);
	pthread_mutex_lock(&g_mu);
	ep_t *e, *free_ep = NULL;
	for (e = g_list; e; e = e->next) {
		if ((*env)->IsSameObject(env, e->ref, obj)) break;
		if (!free_ep && !e->kind && !e->ft_run && (*env)->IsSameObject(env, e->ref, NULL)) free_ep = e;
	}
	if (!e) {
		if (free_ep) {
			e = free_ep;
			(*env)->DeleteWeakGlobalRef(env, e->ref);
		} else {
			e = calloc(1, sizeof *e);
			e->fd = e->lfd = -1;
			e->wfd = eventfd(0, EFD_NONBLOCK | EFD_CLOEXEC);
			pthread_mutex_init(&e->opmu, NULL);
			e->next = g_list; g_list = e;
		}
		e->ref = (*env)->NewWeakGlobalRef(env, obj);
		e->proto = 3; e->maxpkt = MAXPKT;
		e->lname[0] = e->sname[0] = e->peer[0] = 0;
		e->oname.len = e->otype.len = e->otime.len = 0; e->has_olen = 0;
		reset_in(e); venc_reset(&e->enc); vdec_reset(&e->dec);
	}
	pthread_mutex_unlock(&g_mu);
	return e;
}

/* ------------------------------------------------------------------ the beam */

static int is_usb(ep_t *e) { return e->kind == 4 || e->kind == 5; }

static void wake_clear(ep_t *e)
{
	uint64_t v; while (read(e->wfd, &v, 8) == 8) {}
}

/* wakes whatever waits on the endpoint's link, so it sees tpdown/closing (g_mu held) */
static void wake(ep_t *e)
{
	uint64_t one = 1;
	if (write(e->wfd, &one, 8) < 0) {}
	if (e->fd >= 0) shutdown(e->fd, SHUT_RDWR);
	pthread_cond_broadcast(&g_cv);
}

/* closes the link socket (g_mu held) */
static void drop_fd(ep_t *e)
{
	if (e->fd >= 0) { close(e->fd); e->fd = -1; }
	e->linked = 0;
}
static void drop_link(ep_t *e)
{
	pthread_mutex_lock(&g_mu); drop_fd(e); pthread_mutex_unlock(&g_mu);
}

/* 1 ready, 0 timeout, -1 woken by a disconnect */
static int wait_fd(ep_t *e, int fd, short ev, long deadline)
{
	for (;;) {
		if (e->tpdown || e->closing) return -1;
		long ms = deadline < 0 ? 200 : deadline - now_ms();
		if (ms <= 0) return 0;
		if (ms > 200) ms = 200;
		struct pollfd p[2] = { { fd, ev, 0 }, { e->wfd, POLLIN, 0 } };
		int r = poll(p, 2, (int)ms);
		if (r < 0 && errno != EINTR) return -1;
		if (r > 0 && p[1].revents) return -1;
		if (r > 0 && p[0].revents) return 1;
	}
}

/* receives exactly n bytes; accepting: a peer's link-down frame is not a failure (no link yet) */
static int tp_recv(ep_t *e, uint8_t *p, int n, long deadline, int accepting)
{
	if (!is_usb(e)) {
		while (n > 0) {
			if (e->fd < 0 || wait_fd(e, e->fd, POLLIN, deadline) <= 0) return R_LINKDOWN;
			ssize_t k = recv(e->fd, p, n, 0);
			if (k < 0 && errno == EINTR) continue;
			if (k <= 0) return R_LINKDOWN;
			p += k; n -= (int)k;
		}
		return 0;
	}
	int rc = 0;
	pthread_mutex_lock(&g_mu);
	e->rx_waiters++;
	while (e->rx.len - e->rx.pos < (size_t)n) {
		if (e->tpdown || e->closing || e->usb_gone || (!accepting && e->peer_down) || cv_wait(deadline)) {
			rc = R_LINKDOWN; break;
		}
	}
	if (!rc) {
		memcpy(p, e->rx.p + e->rx.pos, n); e->rx.pos += n;
		if (e->rx.pos == e->rx.len) e->rx.len = e->rx.pos = 0;
	}
	e->rx_waiters--;
	pthread_mutex_unlock(&g_mu);
	return rc;
}

/* queues frames for the phy (g_mu held) */
static void usb_queue(ep_t *e, int tag, const uint8_t *p, size_t n)
{
	uint8_t h[3] = { (uint8_t)tag, (uint8_t)((n + 3) >> 8), (uint8_t)(n + 3) };
	buf_add(&e->outq, h, 3); buf_add(&e->outq, p, n);
	pthread_cond_broadcast(&g_cv);
}

static int tp_send(ep_t *e, const uint8_t *p, size_t n)
{
	if (e->tpdown || e->closing) return R_LINKDOWN;
	if (!is_usb(e)) {
		while (n > 0) {
			if (e->fd < 0) return R_LINKDOWN;
			ssize_t k = send(e->fd, p, n, MSG_NOSIGNAL);
			if (k < 0 && errno == EINTR) continue;
			if (k <= 0) return R_LINKDOWN;
			p += k; n -= k;
		}
		return 0;
	}
	pthread_mutex_lock(&g_mu);
	int rc = e->usb_gone ? R_LINKDOWN : 0;
	while (!rc && n > 0) {
		size_t c = n > FRAME_MAX ? FRAME_MAX : n;
		usb_queue(e, c == n ? T_FINAL : T_TX, p, c);
		p += c; n -= c;
	}
	pthread_mutex_unlock(&g_mu);
	return rc;
}

/* bytes from a phy: reassembles frames into the OBEX byte stream */
static void usb_feed(ep_t *e, const uint8_t *p, size_t n)
{
	buf_add(&e->frin, p, n);
	size_t i = 0;
	while (e->frin.len - i >= 3) {
		uint8_t *f = e->frin.p + i;
		size_t fl = (size_t)f[1] << 8 | f[2];
		if (fl < 3) { i++; continue; }
		if (e->frin.len - i < fl) break;
		if (f[0] == T_TX || f[0] == T_RX || f[0] == T_FINAL) buf_add(&e->rx, f + 3, fl - 3);
		else if (f[0] == T_DOWN) e->peer_down = 1;
		else if (f[0] == T_TEST && e->ft_rx) { e->ft_count++; e->ft_last = 'R'; }
		i += fl;
	}
	memmove(e->frin.p, e->frin.p + i, e->frin.len - i);
	e->frin.len -= i;
	pthread_cond_broadcast(&g_cv);
}

/* the connected socket s becomes the endpoint's link */
static void take_link(ep_t *e, int s)
{
	int one = 1; setsockopt(s, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
	pthread_mutex_lock(&g_mu); drop_fd(e); e->fd = s; pthread_mutex_unlock(&g_mu);
}

/* client side: make the link (TCP connect, retried until the deadline) */
static int link_client(ep_t *e, long deadline)
{
	if (is_usb(e)) { e->peer_down = 0; return 0; }
	for (;;) {
		int s = socket(AF_INET, SOCK_STREAM | SOCK_CLOEXEC, 0);
		if (s < 0) return R_LINKDOWN;
		if (connect(s, (struct sockaddr *)&e->sa, sizeof e->sa) == 0) {
			take_link(e, s);
			return 0;
		}
		close(s);
		struct pollfd w = { e->wfd, POLLIN, 0 };
		if (e->tpdown || e->closing || (deadline >= 0 && now_ms() >= deadline) || poll(&w, 1, 50) > 0)
			return R_LINKDOWN;
	}
}

/* server side: listen (once) and take the next link */
static int link_server(ep_t *e, long deadline)
{
	if (is_usb(e)) return 0;
	if (e->lfd < 0) {
		int s = socket(AF_INET, SOCK_STREAM | SOCK_CLOEXEC, 0), one = 1;
		setsockopt(s, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
		if (s < 0 || bind(s, (struct sockaddr *)&e->sa, sizeof e->sa) || listen(s, 4)) {
			if (s >= 0) close(s);
			return R_LINKDOWN;
		}
		e->lfd = s;
	}
	if (wait_fd(e, e->lfd, POLLIN, deadline) <= 0) return R_LINKDOWN;
	int s = accept4(e->lfd, NULL, NULL, SOCK_CLOEXEC);
	if (s < 0) return R_LINKDOWN;
	take_link(e, s);
	return 0;
}

/* ------------------------------------------------------------------ OBEX packets */

static int recv_pkt(ep_t *e, long deadline, int accepting)
{
	int r = tp_recv(e, e->pkt, 3, deadline, accepting);
	if (r) return r;
	int len = e->pkt[1] << 8 | e->pkt[2];
	if (len < 3) return R_LINKDOWN;
	if ((r = tp_recv(e, e->pkt + 3, len - 3, deadline, accepting))) return r;
	e->pktlen = len;
	return e->pkt[0];
}

static buf_t *pk_begin(ep_t *e, int op)
{
	uint8_t h[3] = { (uint8_t)op, 0, 0 };
	e->ob.len = 0; buf_add(&e->ob, h, 3);
	return &e->ob;
}
static void pk_hdr(buf_t *b, int id, const void *p, size_t n)
{
	uint8_t h[3] = { (uint8_t)id, (uint8_t)((n + 3) >> 8), (uint8_t)(n + 3) };
	if ((id & 0xC0) == 0x80) { buf_add(b, h, 1); buf_add(b, p, 1); }
	else if ((id & 0xC0) == 0xC0) { buf_add(b, h, 1); buf_add(b, p, 4); }
	else { buf_add(b, h, 3); buf_add(b, p, n); }
}
static void pk_u32(buf_t *b, int id, uint32_t v)
{
	uint8_t q[4] = { v >> 24, v >> 16, v >> 8, v };
	pk_hdr(b, id, q, 4);
}
static void pk_tlv(buf_t *b, int id, const uint8_t v[16])
{
	uint8_t t[18] = { 0x00, 16 };
	memcpy(t + 2, v, 16); pk_hdr(b, id, t, 18);
}
static int pk_send(ep_t *e)
{
	e->ob.p[1] = (uint8_t)(e->ob.len >> 8); e->ob.p[2] = (uint8_t)e->ob.len;
	return tp_send(e, e->ob.p, e->ob.len);
}
static int send_simple(ep_t *e, int op) { pk_begin(e, op); return pk_send(e); }

/* CONNECT request or response: version 1.0, flags 0, our max packet, our name */
static buf_t *pk_connect(ep_t *e, int op)
{
	buf_t *b = pk_begin(e, op);
	uint8_t f[4] = { 0x10, 0, MAXPKT >> 8, MAXPKT & 0xFF };
	buf_add(b, f, 4);
	const char *n = e->lname[0] ? e->lname : e->sname;
	if (*n) pk_hdr(b, 0x70, n, strlen(n));
	return b;
}

static void reset_in(ep_t *e)
{
	e->iname.len = e->itype.len = e->itime.len = 0;
	e->body.len = e->body.pos = 0;
	e->ilen = 0; e->final = 0; e->has_nonce = e->has_digest = 0;
}

/* the 16-byte tag-0 value of a challenge or digest header, as pk_tlv writes it; 1 when there */
static int tlv_get(const uint8_t *v, int vl, uint8_t out[16])
{
	if (vl < 18 || v[0] != 0 || v[1] != 16) return 0;
	memcpy(out, v + 2, 16);
	return 1;
}

static void parse_hdrs(ep_t *e, int off)
{
	uint8_t *p = e->pkt; int n = e->pktlen;
	while (off < n) {
		int id = p[off], hl, vl; const uint8_t *v;
		if ((id & 0xC0) == 0x80) { hl = 2; vl = 1; }
		else if ((id & 0xC0) == 0xC0) { hl = 5; vl = 4; }
		else { if (off + 3 > n) return; hl = p[off+1] << 8 | p[off+2]; vl = hl - 3; }
		if (hl < 2 || off + hl > n) return;
		v = p + off + hl - vl;
		switch (id) {
		case 0x01: bset(&e->iname, v, vl); break;
		case 0x42: bset(&e->itype, v, vl && !v[vl-1] ? vl - 1 : vl); break;
		case 0x44: bset(&e->itime, v, vl); break;
		case 0xC3: e->ilen = (long)((uint32_t)v[0] << 24 | v[1] << 16 | v[2] << 8 | v[3]); break;
		case 0x49: e->final = 1; /* fall through */
		case 0x48: buf_add(&e->body, v, vl); break;
		case 0x4D: e->has_nonce |= tlv_get(v, vl, e->nonce_in); break;
		case 0x4E: e->has_digest |= tlv_get(v, vl, e->digest_in); break;
		case 0x70: if (vl > 255) vl = 255; memcpy(e->peer, v, vl); e->peer[vl] = 0; break;
		}
		off += hl;
	}
}

/* puts the headers the caller set into the packet, once */
static void add_out_hdrs(ep_t *e, buf_t *b)
{
	if (e->oname.len) pk_hdr(b, 0x01, e->oname.p, e->oname.len);
	if (e->otype.len) { uint8_t z = 0; buf_add(&e->otype, &z, 1); pk_hdr(b, 0x42, e->otype.p, e->otype.len); }
	if (e->has_olen) pk_u32(b, 0xC3, (uint32_t)e->olen);
	if (e->otime.len) pk_hdr(b, 0x44, e->otime.p, e->otime.len);
	e->oname.len = e->otype.len = e->otime.len = 0; e->has_olen = 0;
}

static int peer_max(ep_t *e)
{
	int m = e->pktlen >= 7 ? e->pkt[5] << 8 | e->pkt[6] : 255;
	return m < 255 ? 255 : m > MAXPKT ? MAXPKT : m;
}

/* digest = MD5(nonce ":" password) */
static void auth_digest(const uint8_t nonce[16], const uint8_t *pw, size_t n, uint8_t out[16])
{
	uint8_t *m = malloc(17 + n);
	memcpy(m, nonce, 16); m[16] = ':'; memcpy(m + 17, pw, n);
	EVP_Digest(m, 17 + n, out, NULL, EVP_md5(), NULL); free(m);
}
static void make_nonce(uint8_t out[16])
{
	static unsigned seq;
	int f = open("/dev/urandom", O_RDONLY | O_CLOEXEC);
	if (f < 0 || read(f, out, 16) != 16) {
		unsigned s = (unsigned)now_ms() ^ (unsigned)getpid() ^ ++seq;
		for (int i = 0; i < 16; i++) { s = s * 1103515245 + 12345; out[i] = (uint8_t)(s >> 16); }
	}
	if (f >= 0) close(f);
}

/* ------------------------------------------------------------------ JNI */

#define JF(ret, name, ...) JNIEXPORT ret JNICALL \
	Java_com_belsatec_android_io_obex_Dc3pIrSimpleCommon_IrAPI_1##name(JNIEnv *env, jobject obj, ##__VA_ARGS__)
#define EP ep_t *e = get_ep(env, obj)
#define LOCK pthread_mutex_lock(&e->opmu)
#define RET(v) do { int rv_ = (v); pthread_mutex_unlock(&e->opmu); return rv_; } while (0)
#define DOWN(e) ((e)->tpdown || (e)->closing || !(e)->linked)

JF(jint, Open, jbyteArray name, jint kind, jint port)
{
	EP; uint8_t *n;
	if (e->kind) return R_INUSE;
	long nl = jin(env, name, 256, &n);
	int rc = 0;
	if (kind == 1) {
		memset(&e->sa, 0, sizeof e->sa);
		e->sa.sin_family = AF_INET; e->sa.sin_port = htons((uint16_t)port);
		if (nl <= 0 || port <= 0 || port > 65535 || inet_pton(AF_INET, (char *)n, &e->sa.sin_addr) != 1) rc = R_PARAM;
	} else if (kind == 4 || kind == 5) {
		pthread_mutex_lock(&g_mu);
		g_usb[kind] = e;
		if (kind == 5) g_eof5 = g_host_end = 0;
		e->rx.len = e->rx.pos = e->frin.len = e->outq.len = 0;
		pthread_mutex_unlock(&g_mu);
	} else rc = R_NOHW;
	free(n);
	if (rc) return rc;
	LOCK;
	e->kind = kind;
	e->tpdown = e->closing = e->peer_down = e->usb_gone = e->linked = 0;
	e->state = ST_IDLE; e->queued_op = 0; e->get_state = G_IDLE; e->put_started = e->aborted = 0;
	wake_clear(e);
	RET(R_SUCCESS);
}

JF(void, Close)
{
	EP;
	pthread_mutex_lock(&g_mu);
	e->closing = e->tpdown = 1; e->ft_abort = 1;
	wake(e);
	pthread_mutex_unlock(&g_mu);
	if (e->ft_run) { pthread_join(e->ft, NULL); e->ft_run = 0; }
	LOCK;
	pthread_mutex_lock(&g_mu);
	drop_fd(e);
	if (e->lfd >= 0) { close(e->lfd); e->lfd = -1; }
	if (is_usb(e) && g_usb[e->kind] == e) {
		g_usb[e->kind] = NULL;
		if (e->kind == 5) { g_eof5 = 2; g_host_end = 1; }
		pthread_cond_broadcast(&g_cv);
	}
	buf_free(&e->frin); buf_free(&e->rx); buf_free(&e->outq); buf_free(&e->body);
	e->kind = 0;
	pthread_mutex_unlock(&g_mu);
	pthread_mutex_unlock(&e->opmu);
}

JF(jint, TpDisconnect)
{
	EP;
	pthread_mutex_lock(&g_mu);
	if (is_usb(e) && !e->tpdown) usb_queue(e, T_DOWN, NULL, 0);
	e->tpdown = 1;
	wake(e);
	pthread_mutex_unlock(&g_mu);
	return R_SUCCESS;
}

JF(jint, SelectProtocol, jbyte p)
{
	EP;
	if (p < 1 || p > 3) return R_PARAM;
	e->proto = (uint8_t)p;
	return R_SUCCESS;
}

JF(jbyte, GetLinkProtocol)
{
	EP;
	return (jbyte)(e->linked ? ((e->proto & 1) ? 1 : 2) : 0);
}

/* client: CONNECT; 32 when the link is up, else the peer's response code or an error */
JF(jint, Connect, jbyteArray pwa, jlong pwl, jint timeout, jint ackless)
{
	EP; uint8_t *pw; (void)ackless;
	if (!e->kind) return R_BADSTATE;
	long pn = jin(env, pwa, pwl, &pw);
	LOCK;
	pthread_mutex_lock(&g_mu); e->tpdown = 0; wake_clear(e); pthread_mutex_unlock(&g_mu);
	e->put_started = e->aborted = 0; e->get_state = G_IDLE;
	long dl = deadline_of(timeout);
	int rc = link_client(e, dl), op = 0, verified = 0;
	uint8_t nc[16], d[16];
	if (!rc) {
		buf_t *b = pk_connect(e, 0x80);
		if (pw) { make_nonce(nc); pk_tlv(b, 0x4D, nc); }
		rc = pk_send(e);
	}
	if (!rc && (op = recv_pkt(e, dl, 0)) < 0) rc = op;
	if (!rc) { reset_in(e); parse_hdrs(e, 7); }
	if (!rc && op == 0xC1 && pw && e->has_nonce) {
		/* the server challenges: answer with MD5(nonce:password) */
		auth_digest(e->nonce_in, pw, pn, d);
		buf_t *b = pk_connect(e, 0x80);
		pk_tlv(b, 0x4E, d);
		if ((rc = pk_send(e)) == 0 && (op = recv_pkt(e, dl, 0)) < 0) rc = op;
		if (!rc) { reset_in(e); parse_hdrs(e, 7); }
	}
	if (!rc && op == 0xA0 && pw) {
		/* the server proves it holds the same password */
		auth_digest(nc, pw, pn, d);
		verified = e->has_digest && !memcmp(d, e->digest_in, 16);
		if (!verified) rc = R_UNAUTH;
	}
	free(pw);
	if (rc) { drop_link(e); RET(rc); }
	if (op != 0xA0) { drop_link(e); RET(op & 0x7F); }
	e->maxpkt = peer_max(e); e->linked = 1;
	RET(0x20);
}

/* server: waits for a CONNECT; -98 when it asks for a password (answer pending until a
 * password accept or a response); with a password: digest challenge, -98 on a wrong one */
JF(jint, Accept, jbyteArray pwa, jlong pwl, jint timeout)
{
	EP; uint8_t *pw;
	if (!e->kind) return R_BADSTATE;
	long pn = jin(env, pwa, pwl, &pw);
	LOCK;
	long dl = deadline_of(timeout);
	int op, rc;
	if (!(pw && e->state == ST_AUTH)) {
		drop_link(e);
		e->state = ST_IDLE; e->queued_op = 0; e->put_done = 0; e->has_nc = 0;
		if ((rc = link_server(e, dl))) { free(pw); RET(rc); }
		for (;;) {
			if ((op = recv_pkt(e, dl, 1)) < 0) { free(pw); drop_link(e); RET(R_LINKDOWN); }
			if (op == 0x80) break;
			send_simple(e, 0xC3);
		}
		reset_in(e); parse_hdrs(e, 7);
		e->maxpkt = peer_max(e);
		pthread_mutex_lock(&g_mu); e->peer_down = 0; pthread_mutex_unlock(&g_mu);
		if (e->has_nonce) { memcpy(e->nc, e->nonce_in, 16); e->has_nc = 1; }
		if (!pw) {
			if (e->has_nc) { e->state = ST_AUTH; e->pend_op = 0x80; RET(R_UNAUTH); }
			pk_connect(e, 0xA0);
			if (pk_send(e)) RET(R_LINKDOWN);
			e->linked = 1;
			RET(R_SUCCESS);
		}
	}
	/* challenge the client */
	uint8_t ns[16], d[16];
	make_nonce(ns);
	buf_t *b = pk_connect(e, 0xC1);
	pk_tlv(b, 0x4D, ns);
	if (pk_send(e) || (op = recv_pkt(e, dl, 0)) < 0) { free(pw); e->state = ST_IDLE; RET(R_LINKDOWN); }
	e->state = ST_PENDING; e->pend_op = op;
	if (op != 0x80) { free(pw); RET(R_BADSTATE); }
	reset_in(e); parse_hdrs(e, 7);
	auth_digest(ns, pw, pn, d);
	if (!e->has_digest || memcmp(d, e->digest_in, 16)) { free(pw); RET(R_UNAUTH); }
	b = pk_connect(e, 0xA0);
	if (e->has_nc) { auth_digest(e->nc, pw, pn, d); pk_tlv(b, 0x4E, d); }
	free(pw);
	e->state = ST_IDLE;
	if (pk_send(e)) RET(R_LINKDOWN);
	e->linked = 1;
	RET(R_SUCCESS);
}

/* server: the next request, as an OPERATION_* code */
JF(jint, WaitRequest)
{
	EP; LOCK;
	if (e->queued_op) {
		int q = e->queued_op; e->queued_op = 0;
		e->state = ST_PENDING; e->pend_op = q == 255 ? 0xFF : 0x81;
		RET(q);
	}
	if (DOWN(e)) RET(R_LINKDOWN);
	for (;;) {
		int op = recv_pkt(e, -1, 0);
		if (op < 0) { e->linked = 0; RET(R_LINKDOWN); }
		reset_in(e); e->put_done = 0; e->pend_op = 0;
		switch (op & 0x7F) {
		case 0x02:
			parse_hdrs(e, 3); e->final = e->final || (op & 0x80); e->state = ST_PUT;
			RET(3);
		case 0x03:
			parse_hdrs(e, 3);
			while (!(op & 0x80)) {     /* request headers in several packets */
				if (send_simple(e, 0x90) || (op = recv_pkt(e, -1, 0)) < 0) { e->linked = 0; RET(R_LINKDOWN); }
				parse_hdrs(e, 3);
			}
			e->state = ST_GET;
			RET(4);
		case 0x05:
			parse_hdrs(e, 5); e->state = ST_PENDING; e->pend_op = 0x85;
			RET(6);
		case 0x01: e->state = ST_PENDING; e->pend_op = 0x81; RET(2);
		case 0x7F: e->state = ST_PENDING; e->pend_op = 0xFF; RET(255);
		case 0x00: pk_connect(e, 0xA0); pk_send(e); break;
		default: send_simple(e, 0xD1); break;
		}
	}
}

/* the next GET of a continuing answer; an ABORT or DISCONNECT ends it */
static int next_get(ep_t *e)
{
	int op = recv_pkt(e, -1, 0);
	if (op < 0) { e->linked = 0; e->state = ST_IDLE; return R_LINKDOWN; }
	e->body.len = e->body.pos = 0;
	if ((op & 0x7F) == 0x03) { parse_hdrs(e, 3); e->state = ST_GET; return 0; }
	e->state = ST_IDLE;
	if (op == 0xFF || (op & 0x7F) == 0x01) { e->queued_op = op == 0xFF ? 255 : 2; return R_CANCEL; }
	send_simple(e, 0xC0);
	return R_ERROR;
}

/* server: answers the pending request (with data for a GET) */
JF(jint, SetResponse, jbyte code, jbyteArray da, jlong dl)
{
	EP; uint8_t *data; int rc = 0;
	long n = jin(env, da, dl, &data);
	if (n < 0) n = 0;
	LOCK;
	int c = (uint8_t)code & 0x7F;
	if (e->tpdown || e->closing) rc = R_LINKDOWN;
	else if (e->state == ST_GETCONT) rc = next_get(e);
	if (rc) { free(data); RET(rc); }
	if (e->state == ST_GET && (c == 0x10 || c == 0x20)) {
		long off = 0; int first = 1;
		for (;;) {
			buf_t *b = pk_begin(e, 0x90);
			if (first) add_out_hdrs(e, b);
			first = 0;
			long room = e->maxpkt - (long)b->len - 3, k = n - off < room ? n - off : room;
			int last = off + k == n;
			if (last && c == 0x20) { b->p[0] = 0xA0; pk_hdr(b, 0x49, data + off, k); }
			else if (k) pk_hdr(b, 0x48, data + off, k);
			if (pk_send(e)) { rc = R_LINKDOWN; break; }
			off += k;
			if (last) { e->state = c == 0x20 ? ST_IDLE : ST_GETCONT; break; }
			if ((rc = next_get(e))) break;
		}
		free(data);
		RET(rc);
	}
	free(data);
	if (e->state == ST_IDLE) RET(R_BADSTATE);
	if (e->state == ST_AUTH || e->pend_op == 0x80) {
		pk_connect(e, c | 0x80);
		if (c == 0x20) e->linked = 1;
	} else pk_begin(e, c | 0x80);
	rc = pk_send(e) ? R_LINKDOWN : 0;
	if (e->pend_op == 0x81) e->linked = 0;
	e->state = ST_IDLE; e->pend_op = 0;
	RET(rc);
}

/* client: one piece of a PUT; 16 to go on, 32 when the final piece is taken */
JF(jint, PutRequest, jbyteArray da, jlong dl, jboolean terminal)
{
	EP; uint8_t *data;
	long n = jin(env, da, dl, &data);
	if (n < 0) return R_PARAM;
	LOCK;
	int rc = 0;
	if (DOWN(e)) rc = R_LINKDOWN;
	else if (e->aborted) { e->aborted = 0; rc = R_CANCEL; }
	for (long off = 0; !rc;) {
		buf_t *b = pk_begin(e, 0x02);
		if (!e->put_started) { add_out_hdrs(e, b); e->put_started = 1; }
		long room = e->maxpkt - (long)b->len - 3, k = n - off < room ? n - off : room;
		int last = off + k == n;
		if (last && terminal) { b->p[0] = 0x82; pk_hdr(b, 0x49, data + off, k); }
		else pk_hdr(b, 0x48, data + off, k);
		int op;
		if (pk_send(e) || (op = recv_pkt(e, -1, 0)) < 0) { e->linked = 0; e->put_started = 0; rc = R_LINKDOWN; break; }
		off += k;
		if (last && terminal) { e->put_started = 0; rc = op == 0xA0 ? 0x20 : op & 0x7F; break; }
		if (op != 0x90) { e->put_started = 0; rc = op & 0x7F; break; }
		if (last) { rc = 0x10; break; }
	}
	free(data);
	RET(rc);
}

/* a GET that the peer refuses: the result code the Java knows for the response */
static int get_refused(int op)
{
	return (op & 0x7F) == 0x44 ? R_NOTFOUND : (op & 0x7F) == 0x41 ? R_UNAUTH : R_ERROR;
}

/* client: GET of the named object; 16 or 32, else a negative result code */
JF(jint, GetRequest)
{
	EP; LOCK;
	if (DOWN(e)) RET(R_LINKDOWN);
	e->aborted = 0;
	buf_t *b = pk_begin(e, 0x83);
	add_out_hdrs(e, b);
	int op;
	if (pk_send(e) || (op = recv_pkt(e, -1, 0)) < 0) { e->linked = 0; RET(R_LINKDOWN); }
	reset_in(e); parse_hdrs(e, 3);
	e->get_state = op == 0x90 ? G_CONT : op == 0xA0 ? G_DONE : G_IDLE;
	RET(op == 0x90 || op == 0xA0 ? op & 0x7F : get_refused(op));
}

/* bytes of the object being received, then RESULT_EOF */
JF(jint, ReadBuffer, jbyteArray out, jlong cap)
{
	EP; LOCK;
	for (;;) {
		size_t avail = e->body.len - e->body.pos;
		if (avail && (e->state == ST_PUT || e->get_state != G_IDLE)) {
			int k = jout(env, out, cap, e->body.p + e->body.pos, avail);
			if (k < 0) RET(k);
			e->body.pos += k;
			RET(k);
		}
		if (e->state == ST_PUT) {            /* server side of a PUT */
			if (e->final) {
				e->state = ST_IDLE; e->put_done = 1;
				RET(send_simple(e, 0xA0) ? R_LINKDOWN : R_EOF);
			}
			int op;
			if (send_simple(e, 0x90) || (op = recv_pkt(e, -1, 0)) < 0) { e->linked = 0; e->state = ST_IDLE; RET(R_LINKDOWN); }
			e->body.len = e->body.pos = 0;
			if ((op & 0x7F) == 0x02) { parse_hdrs(e, 3); e->final = e->final || (op & 0x80); continue; }
			e->state = ST_IDLE;
			if (op == 0xFF || (op & 0x7F) == 0x01) { e->queued_op = op == 0xFF ? 255 : 2; RET(R_CANCEL); }
			send_simple(e, 0xC0);
			RET(R_ERROR);
		}
		if (e->state == ST_PENDING && e->pend_op == 0x85) RET(0);   /* SETPATH has no body */
		if (e->get_state == G_DONE) { e->get_state = G_IDLE; RET(R_EOF); }
		if (e->get_state == G_CONT) {       /* client side of a GET: ask for more */
			int op;
			if (DOWN(e) || send_simple(e, 0x83) || (op = recv_pkt(e, -1, 0)) < 0) { e->linked = 0; e->get_state = G_IDLE; RET(R_LINKDOWN); }
			e->body.len = e->body.pos = 0;
			parse_hdrs(e, 3);
			if (op == 0x90) continue;
			if (op == 0xA0) { e->get_state = G_DONE; continue; }
			e->get_state = G_IDLE;
			RET(get_refused(op));
		}
		if (e->aborted) { e->aborted = 0; RET(R_CANCEL); }
		RET(e->put_done ? R_EOF : R_BADSTATE);
	}
}

JF(jint, SetPathtRequest, jbyte flag)
{
	EP; LOCK;
	if (DOWN(e)) RET(R_LINKDOWN);
	buf_t *b = pk_begin(e, 0x85);
	uint8_t fc[2] = { (uint8_t)flag, 0 };
	buf_add(b, fc, 2);
	add_out_hdrs(e, b);
	int op;
	if (pk_send(e) || (op = recv_pkt(e, -1, 0)) < 0) { e->linked = 0; RET(R_LINKDOWN); }
	RET(op & 0x7F);
}

JF(jint, Disconnect)
{
	EP; LOCK;
	if (DOWN(e)) RET(R_LINKDOWN);
	int op = send_simple(e, 0x81) ? R_LINKDOWN : recv_pkt(e, deadline_of(5000), 0);
	drop_link(e);
	RET(op < 0 ? R_LINKDOWN : op & 0x7F);
}

/* client: ABORT of the operation under way; 32 when the peer takes it */
JF(jint, Abort)
{
	EP; LOCK;
	if (DOWN(e)) RET(R_LINKDOWN);
	int op = send_simple(e, 0xFF) ? R_LINKDOWN : recv_pkt(e, -1, 0);
	if (op < 0) { e->linked = 0; RET(R_LINKDOWN); }
	if (e->put_started || e->get_state == G_CONT) e->aborted = 1;
	e->put_started = 0; e->get_state = G_IDLE; e->body.len = e->body.pos = 0;
	RET(op & 0x7F);
}

/* ---- headers */

static jint set_hdr(JNIEnv *env, buf_t *b, jbyteArray a, jlong n)
{
	uint8_t *p; long k = jin(env, a, n, &p);
	if (k < 0) return R_PARAM;
	bset(b, p, k); free(p);
	return R_SUCCESS;
}
JF(jint, SetName, jbyteArray a, jlong n) { EP; e->aborted = 0; return set_hdr(env, &e->oname, a, n); }
JF(jint, SetType, jbyteArray a, jlong n) { EP; return set_hdr(env, &e->otype, a, n); }
JF(jint, SetTime, jbyteArray a, jlong n) { EP; return set_hdr(env, &e->otime, a, n); }
JF(jint, SetLength, jlong l)
{
	EP;
	if (l < 0 || l > 0xFFFFFFFFL) return R_PARAM;
	e->olen = (long)l; e->has_olen = 1;
	return R_SUCCESS;
}
JF(jlong, GetLength) { EP; return e->ilen; }
JF(jint, GetName, jbyteArray a, jlong n) { EP; return e->iname.len ? jout(env, a, n, e->iname.p, e->iname.len) : 0; }
JF(jint, GetType, jbyteArray a, jlong n) { EP; return jout_chars(env, a, n, e->itype.p, e->itype.len); }
JF(jint, GetTime, jbyteArray a, jlong n) { EP; return jout_chars(env, a, n, e->itime.p, e->itime.len); }

/* ---- device names, IAS */

static jint set_dev(JNIEnv *env, char *dst, jbyteArray a)
{
	uint8_t *p; long k = jin(env, a, 255, &p);
	if (k < 0) return R_PARAM;
	snprintf(dst, 256, "%s", (char *)p); free(p);
	return R_SUCCESS;
}
JF(jint, SetLongDeviceName, jbyteArray a, jlong n) { EP; (void)n; return set_dev(env, e->lname, a); }
JF(jint, SetShortDeviceName, jbyteArray a, jlong n) { EP; (void)n; return set_dev(env, e->sname, a); }
JF(jint, GetDeviceName, jbyteArray a, jlong n) { EP; return jout_chars(env, a, n, e->peer, strlen(e->peer)); }
/* ------------------------------------------------------------------ USB phys */

static int take_frame(ep_t *e, JNIEnv *env, jbyteArray a, jlong cap)
{
	uint8_t *f = e->outq.p;
	size_t fl = (size_t)f[1] << 8 | f[2];
	int k = jout(env, a, cap, f, fl);
	memmove(e->outq.p, e->outq.p + fl, e->outq.len - fl);
	e->outq.len -= fl;
	pthread_cond_broadcast(&g_cv);
	return k;
}

/* accessory send thread: the next frame (length | 0x10000: no wait after FINAL), 0 if none */
JF(jint, PhyDataSend, jbyteArray a, jlong cap)
{
	(void)obj; int k = 0;
	pthread_once(&g_once, init_once);
	pthread_mutex_lock(&g_mu);
	long dl = now_ms() + 100;
	while (!(g_usb[4] && g_usb[4]->outq.len) && !cv_wait(dl)) {}
	if (g_usb[4] && g_usb[4]->outq.len) k = take_frame(g_usb[4], env, a, cap) | 0x10000;
	pthread_mutex_unlock(&g_mu);
	return k;
}
JF(void, PhyDataSendConfirm) { (void)env; (void)obj; }
/* bytes the phy of the kind read from its adapter, to the endpoint open on that kind */
static jint phy_receive(JNIEnv *env, int kind, jbyteArray a, jlong n)
{
	uint8_t *p;
	if (n <= 0) return 0;
	long k = jin(env, a, n, &p);
	pthread_once(&g_once, init_once);
	pthread_mutex_lock(&g_mu);
	if (k > 0 && g_usb[kind]) usb_feed(g_usb[kind], p, k);
	pthread_mutex_unlock(&g_mu);
	free(p);
	return 0;
}
JF(jint, PhyDataReceive, jbyteArray a, jlong n) { (void)obj; return phy_receive(env, 4, a, n); }

/* the G0049 connection flag (cmd 1) that the Java sets before IrAPI_Open: the beam needs none */
JF(jint, UsbHostSetCtrl, jlong cmd, jlong val)
{
	(void)env; (void)obj; (void)cmd; (void)val;
	return R_SUCCESS;
}
/* host send thread: the next frame, -96 twice after the kind-5 endpoint closed, 0 if none.
 * The EOFs are the phy's that was sending: a phy opened later (the next client screen opens
 * its phy before its endpoint) does not take them, or its send thread would end at once. */
static jobject g_phy5;
JF(jint, UsbHostDataSend, jbyteArray a, jlong cap)
{
	int k = 0;
	pthread_once(&g_once, init_once);
	pthread_mutex_lock(&g_mu);
	if (!g_phy5 || !(*env)->IsSameObject(env, obj, g_phy5)) {
		if (g_phy5) (*env)->DeleteGlobalRef(env, g_phy5);
		g_phy5 = (*env)->NewGlobalRef(env, obj);
		g_eof5 = 0;
	}
	long dl = now_ms() + 100;
	while (!(g_usb[5] && g_usb[5]->outq.len) && !g_eof5 && !cv_wait(dl)) {}
	if (g_usb[5] && g_usb[5]->outq.len) k = take_frame(g_usb[5], env, a, cap);
	else if (g_eof5) {
		uint8_t f[32] = { T_DOWN, 0, 32 };
		g_eof5--; jout(env, a, cap, f, 32); k = R_EOF;
	}
	pthread_mutex_unlock(&g_mu);
	return k;
}
JNIEXPORT jint JNICALL Java_com_belsatec_android_io_obex_Dc3pIrSimpleCommon_IrAPI_1UsbHostDataReceive(
		JNIEnv *env, jclass cls, jbyteArray a, jlong n)
{
	(void)cls; return phy_receive(env, 5, a, n);
}
/* single-thread mode: 2 send, 1 receive (someone waits for data), -97 end, -1 nothing yet */
JF(jint, UsbHostGetOperation)
{
	(void)env; (void)obj; int op = -1;
	pthread_mutex_lock(&g_mu);
	ep_t *e = g_usb[5];
	if ((e && e->outq.len) || g_eof5) op = 2;
	else if (g_host_end) { g_host_end = 0; op = -97; }
	else if (e && (e->rx_waiters || e->ft_rx)) op = 1;
	pthread_mutex_unlock(&g_mu);
	return op;
}
JF(jint, UsbHostEndOperation) { (void)env; (void)obj; return R_SUCCESS; }
/* the device is gone: the link is down */
JF(jint, UsbHostStop)
{
	(void)env; (void)obj;
	pthread_mutex_lock(&g_mu);
	if (g_usb[5]) g_usb[5]->usb_gone = 1;
	pthread_cond_broadcast(&g_cv);
	pthread_mutex_unlock(&g_mu);
	return R_SUCCESS;
}

/* ------------------------------------------------------------------ frame test */

static const int us_per_byte[9] = { 2082, 1041, 520, 260, 173, 86, 13, 7, 2 };

static void *ft_main(void *arg)
{
	ep_t *e = arg;
	long baud = e->ft_par[0], mode = e->ft_par[1], sta = e->ft_par[2], max = e->ft_par[3], len = sta;
	int s = is_usb(e) ? -1 : socket(AF_INET, SOCK_DGRAM | SOCK_CLOEXEC, 0);
	uint8_t *f = malloc(max + 3);
	if (e->ft_rx && s >= 0) {                 /* RX: the peer's test datagrams at the hw port */
		struct sockaddr_in a = e->sa;
		a.sin_addr.s_addr = htonl(INADDR_ANY);
		if (bind(s, (struct sockaddr *)&a, sizeof a)) e->ft_last = 'E';
	}
	while (!e->ft_abort && e->ft_rx) {        /* USB frames are counted as they come in (usb_feed) */
		struct pollfd p = { s, POLLIN, 0 };
		if (poll(&p, 1, 100) <= 0) continue;
		ssize_t k = recv(s, f, max + 3, 0);
		pthread_mutex_lock(&g_mu);
		if (k > 0 && (f[0] & 1)) { e->ft_count++; e->ft_last = 'R'; }   /* sent by a TX mode */
		pthread_mutex_unlock(&g_mu);
	}
	while (!e->ft_abort && !e->ft_rx) {
		for (long i = 0; i < len; i++) f[i] = (uint8_t)(i < 3 ? (i ? e->ft_count >> (16 - 8 * i) : mode) : i);
		int ok;
		if (s >= 0) ok = sendto(s, f, len, 0, (struct sockaddr *)&e->sa, sizeof e->sa) == len;
		else {
			pthread_mutex_lock(&g_mu);
			while (e->outq.len > 4 * FRAME_MAX && !e->ft_abort) cv_wait(now_ms() + 100);
			usb_queue(e, T_TEST, f, len);
			pthread_mutex_unlock(&g_mu);
			ok = 1;
		}
		pthread_mutex_lock(&g_mu);
		if (ok) e->ft_count++;
		e->ft_last = ok ? 'T' : 'E';
		pthread_mutex_unlock(&g_mu);
		struct timespec t = { 0, (long)us_per_byte[baud] * (len + 4) * 1000L };
		if (t.tv_nsec < 1000000) t.tv_nsec = 1000000;
		while (t.tv_nsec >= 1000000000L) { t.tv_sec++; t.tv_nsec -= 1000000000L; }
		nanosleep(&t, NULL);
		len = len >= max ? sta : len + 1;
	}
	pthread_mutex_lock(&g_mu);
	e->ft_rx = 0; e->ft_last = 'A';
	pthread_mutex_unlock(&g_mu);
	free(f);
	if (s >= 0) close(s);
	return NULL;
}

JF(jint, Frmtest, jlong baud, jlong mode, jlong sta, jlong max)
{
	EP;
	if (!e->kind) return R_BADSTATE;
	if (e->ft_run) return R_INUSE;
	if (max == 0) max = 64;
	if (baud < 0 || baud > 8 || mode < 0 || mode > 3 || sta < 1 || max < sta || max > FRAME_MAX + 2) return R_PARAM;
	e->ft_par[0] = baud; e->ft_par[1] = mode; e->ft_par[2] = sta; e->ft_par[3] = max;
	e->ft_abort = 0; e->ft_count = 0; e->ft_last = 0;
	e->ft_rx = !(mode & 1);                   /* modes 0 and 2 receive, 1 and 3 transmit */
	if (e->ft_rx && is_usb(e)) {              /* an empty test frame: the adapter hands test frames in */
		pthread_mutex_lock(&g_mu); usb_queue(e, T_TEST, NULL, 0); pthread_mutex_unlock(&g_mu);
	}
	if (pthread_create(&e->ft, NULL, ft_main, e)) { e->ft_rx = 0; return R_ERROR; }
	e->ft_run = 1;
	return R_SUCCESS;
}
JF(jint, FrmtestAbort)
{
	EP;
	e->ft_abort = 1;
	pthread_mutex_lock(&g_mu); pthread_cond_broadcast(&g_cv); pthread_mutex_unlock(&g_mu);
	if (e->ft_run) { pthread_join(e->ft, NULL); e->ft_run = 0; }
	return R_SUCCESS;
}
JF(jint, FrmtestCount) { EP; return (jint)e->ft_count; }
JF(jint, FrmtestLastEvent, jbyteArray a, jlong n)
{
	EP; uint8_t c = (uint8_t)e->ft_last;
	return c ? jout(env, a, n, &c, 1) : 0;
}

/* ------------------------------------------------------------------ vNote */

static char *jstr(JNIEnv *env, jbyteArray a, jlong n)
{
	uint8_t *p; if (jin(env, a, n, &p) < 0) return NULL;
	return (char *)p;
}

JF(jint, VEncodeReset) { EP; venc_reset(&e->enc); return R_SUCCESS; }
JF(jint, VEncodeBlockStart) { EP; venc_reset(&e->enc); return R_SUCCESS; }
JF(jint, VEncodeBlockStop) { EP; e->enc.started = 0; e->enc.fed = 0; return R_SUCCESS; }
JF(jint, VEncodeGetObjectSize) { EP; return (jint)venc_size(&e->enc); }
JF(jint, VEncodeSetData, jbyteArray tag, jlong tl, jbyteArray data, jlong dl)
{
	EP; uint8_t *t, *d = NULL;
	long tn = jin(env, tag, tl, &t);
	if (tn <= 0) { free(t); return R_PARAM; }
	long dn = data ? jin(env, data, dl, &d) : (long)dl;
	int r = venc_set(&e->enc, t, tn, d, dn);
	free(t); free(d);
	return r;
}
/* One block of the vNote codec (encode or decode): src in, at most cap bytes into out. */
static int codec_block(JNIEnv *env, ep_t *e, int encode, jbyteArray out, jlong cap, jbyteArray src, jlong sl)
{
	uint8_t *s;
	long n = jin(env, src, sl, &s);
	if (n < 0 || !out) { free(s); return R_PARAM; }
	jsize al = (*env)->GetArrayLength(env, out);
	if (cap > al) cap = al;
	uint8_t *o = malloc(cap > 0 ? cap : 1);
	int r = encode ? venc_build(&e->enc, o, cap, s, n) : vdec_parse(&e->dec, o, cap, s, n);
	if (r > 0) jout(env, out, cap, o, r);
	free(o); free(s);
	return r;
}
JF(jint, VEncodeBlockBuild, jbyteArray out, jlong cap, jbyteArray src, jlong sl)
{
	EP; return codec_block(env, e, 1, out, cap, src, sl);
}
JF(jint, VEncode, jbyteArray des, jlong dl, jbyteArray src, jlong sl)
{
	EP; char *d = jstr(env, des, dl), *s = jstr(env, src, sl);
	int r = d && s ? venc_file(&e->enc, d, s) : R_PARAM;
	free(d); free(s);
	return r;
}
JF(jint, VDecodeBlockStart) { EP; vdec_reset(&e->dec); return R_SUCCESS; }
JF(jint, VDecodeBlockStop)
{
	EP; uint8_t tmp[64];
	vdec_finish(&e->dec, tmp, sizeof tmp);
	return vdec_count(&e->dec);
}
JF(jint, VDecodeBlockParse, jbyteArray out, jlong cap, jbyteArray src, jlong sl)
{
	EP; return codec_block(env, e, 0, out, cap, src, sl);
}
JF(jint, VDecodeGetData, jbyteArray tag, jlong tl, jbyteArray out, jlong cap)
{
	EP; char *t = jstr(env, tag, tl);
	if (!t || !out) { free(t); return R_PARAM; }
	uint8_t o[1024];
	int r = vdec_get(&e->dec, t, o, sizeof o);
	free(t);
	return r > 0 ? jout(env, out, cap, o, r) : r;
}
JF(jint, VDecode, jbyteArray src, jlong sl, jbyteArray des, jlong dl)
{
	EP; char *s = jstr(env, src, sl), *d = jstr(env, des, dl);
	int r = d && s ? vdec_file(&e->dec, s, d) : R_PARAM;
	free(d); free(s);
	return r;
}
