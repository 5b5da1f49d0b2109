/*
 * Stand-in for the vendor's native IrDA/OBEX library libDc3pIrSimple.so (not to be had):
 * the vNote codec behind IrAPI_VEncode* / IrAPI_VDecode*. Encoding streams a picture into
 *   BEGIN:VNOTE / VERSION:1.1 / <properties set by the caller> /
 *   X-DOCOMO-BODY;ENCODING=BASE64: / <BASE64 lines, each " " + 72 chars> / <blank line> / END:VNOTE
 * in blocks; decoding streams such a vNote back into the picture's bytes and keeps the
 * properties for GetData.
 */
#define _GNU_SOURCE
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include "dc3p.h"

#define LINE_CHARS 72
static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
static const char HEAD[] = "BEGIN:VNOTE\r\nVERSION:1.1\r\n";
static const char TAIL[] = "\r\nEND:VNOTE\r\n";

static void props_free(vprop_t **pp)
{
	while (*pp) {
		vprop_t *p = *pp; *pp = p->next;
		free(p->name); free(p->params); free(p->val); free(p);
	}
}
static vprop_t *prop_add(vprop_t **pp, const char *name, size_t nl, const char *params, const void *v, size_t vl)
{
	vprop_t *p = calloc(1, sizeof *p);
	p->name = strndup(name, nl); p->params = strdup(params ? params : "");
	p->val = malloc(vl + 1); memcpy(p->val, v, vl); p->val[vl] = 0; p->vlen = vl;
	while (*pp) pp = &(*pp)->next;
	*pp = p;
	return p;
}

/* hands the bytes made in o to out (R_NOBUFFER past cap) and frees o */
static int flush(buf_t *o, uint8_t *out, size_t cap)
{
	int r = o->len > cap ? R_NOBUFFER : (int)o->len;
	if (r > 0) memcpy(out, o->p, o->len);
	buf_free(o);
	return r;
}

/* ------------------------------------------------------------------ encoder */

void venc_reset(venc_t *e)
{
	props_free(&e->props); free(e->body_name);
	memset(e, 0, sizeof *e);
}

/* "TAG" + data: a property; "TAG" without data: the streamed body of dlen bytes;
 * ";PARAMS:" without data: parameters of that body */
int venc_set(venc_t *e, const uint8_t *tag, size_t tl, const uint8_t *data, long dlen)
{
	if (e->started) return R_BADSTATE;
	if (!data) {
		if (dlen < 0) return R_PARAM;
		size_t n = tl && tag[tl-1] == ':' ? tl - 1 : tl;
		if (tag[0] == ';' && e->body_name) {
			size_t bl = strlen(e->body_name);
			e->body_name = realloc(e->body_name, bl + n + 1);
			memcpy(e->body_name + bl, tag, n); e->body_name[bl + n] = 0;
		} else {
			free(e->body_name); e->body_name = strndup((const char *)tag, n);
		}
		e->body_size = dlen;
		return R_SUCCESS;
	}
	/* SUMMARY comes quoted-printable in Shift_JIS */
	int summary = tl == 7 && !memcmp(tag, "SUMMARY", 7);
	prop_add(&e->props, (const char *)tag, tl, summary ? ";CHARSET=SHIFT_JIS;ENCODING=QUOTED-PRINTABLE" : "", data, dlen);
	return R_SUCCESS;
}

static const char *body_name(venc_t *e)
{
	return e->body_name ? e->body_name : "X-DOCOMO-BODY;ENCODING=BASE64";
}

static size_t head_size(venc_t *e)
{
	size_t n = strlen(HEAD);
	for (vprop_t *p = e->props; p; p = p->next) n += strlen(p->name) + strlen(p->params) + 1 + p->vlen + 2;
	return n + strlen(body_name(e)) + 3;
}

/* exact size of the whole vNote */
long venc_size(venc_t *e)
{
	long b64 = (e->body_size + 2) / 3 * 4, lines = (b64 + LINE_CHARS - 1) / LINE_CHARS;
	return (long)head_size(e) + b64 + lines * 3 + (long)strlen(TAIL);
}

static void quad(venc_t *e, buf_t *o, const uint8_t *g, int n)
{
	char q[4] = { B64[g[0] >> 2], B64[(g[0] & 3) << 4 | (n > 1 ? g[1] >> 4 : 0)],
		n > 1 ? B64[(g[1] & 15) << 2 | (n > 2 ? g[2] >> 6 : 0)] : '=', n > 2 ? B64[g[2] & 63] : '=' };
	if (e->col == 0) buf_add(o, " ", 1);
	buf_add(o, q, 4);
	if ((e->col += 4) == LINE_CHARS) { buf_add(o, "\r\n", 2); e->col = 0; }
}

/* encodes the next n raw bytes; the first call writes the header, the one reaching the
 * declared body size the tail; returns the bytes written to out */
int venc_build(venc_t *e, uint8_t *out, size_t cap, const uint8_t *src, size_t n)
{
	buf_t o = { 0 };
	if (!e->started) {
		e->started = 1;
		buf_add(&o, HEAD, strlen(HEAD));
		for (vprop_t *p = e->props; p; p = p->next) {
			buf_add(&o, p->name, strlen(p->name)); buf_add(&o, p->params, strlen(p->params));
			buf_add(&o, ":", 1); buf_add(&o, p->val, p->vlen); buf_add(&o, "\r\n", 2);
		}
		buf_add(&o, body_name(e), strlen(body_name(e))); buf_add(&o, ":\r\n", 3);
	}
	if ((long)n > e->body_size - e->fed) n = e->body_size - e->fed > 0 ? (size_t)(e->body_size - e->fed) : 0;
	for (size_t i = 0; i < n; i++) {
		e->carry[e->ncarry++] = src[i];
		if (e->ncarry == 3) { quad(e, &o, e->carry, 3); e->ncarry = 0; }
	}
	e->fed += n;
	if (e->fed == e->body_size && e->started != 2) {
		e->started = 2;
		if (e->ncarry) quad(e, &o, e->carry, e->ncarry);
		e->ncarry = 0;
		if (e->col) buf_add(&o, "\r\n", 2);
		buf_add(&o, TAIL, strlen(TAIL));
	}
	return flush(&o, out, cap);
}

static int read_file(const char *path, buf_t *b)
{
	FILE *f = fopen(path, "rb");
	if (!f) return R_NOTFOUND;
	uint8_t t[8192]; size_t k;
	while ((k = fread(t, 1, sizeof t, f)) > 0) buf_add(b, t, k);
	fclose(f);
	return 0;
}
static int write_file(const char *path, const uint8_t *p, size_t n)
{
	FILE *f = fopen(path, "wb");
	if (!f) return R_NOTFOUND;
	int ok = fwrite(p, 1, n, f) == n;
	return fclose(f) == 0 && ok ? 0 : R_ERROR;
}

/* whole file src into the vNote file des, with the properties set before */
int venc_file(venc_t *e, const char *des, const char *src)
{
	buf_t in = { 0 };
	int r = read_file(src, &in);
	if (!r) {
		e->body_size = (long)in.len; e->fed = 0; e->started = 0; e->col = e->ncarry = 0;
		size_t cap = (size_t)venc_size(e);
		uint8_t *o = malloc(cap + 1);
		int n = venc_build(e, o, cap, in.p, in.len);
		r = n < 0 ? n : write_file(des, o, n);
		free(o);
	}
	buf_free(&in);
	return r;
}

/* ------------------------------------------------------------------ decoder */

void vdec_reset(vdec_t *d)
{
	props_free(&d->props); buf_free(&d->line);
	memset(d, 0, sizeof *d);
}

static int b64val(int c)
{
	const char *p = c ? strchr(B64, c) : NULL;
	return p ? (int)(p - B64) : -1;
}
static void b64_feed(vdec_t *d, buf_t *o, const char *s, size_t n)
{
	for (size_t i = 0; i < n; i++) {
		if (s[i] == '=') {
			uint8_t b[2] = { (uint8_t)(d->quad >> 10), (uint8_t)(d->quad >> 2) };
			if (d->nq == 2) buf_add(o, &(uint8_t){ (uint8_t)(d->quad >> 4) }, 1);
			else if (d->nq == 3) buf_add(o, b, 2);
			d->nq = 0; d->quad = 0;
			continue;
		}
		int v = b64val((unsigned char)s[i]);
		if (v < 0) continue;
		d->quad = d->quad << 6 | v;
		if (++d->nq == 4) {
			uint8_t b[3] = { (uint8_t)(d->quad >> 16), (uint8_t)(d->quad >> 8), (uint8_t)d->quad };
			buf_add(o, b, 3); d->nq = 0; d->quad = 0;
		}
	}
}
static int hexv(int c) { return c >= '0' && c <= '9' ? c - '0' : c >= 'A' && c <= 'F' ? c - 'A' + 10 : c >= 'a' && c <= 'f' ? c - 'a' + 10 : -1; }

static void line(vdec_t *d, buf_t *o, char *s, size_t n)
{
	if (n && s[n-1] == '\r') s[--n] = 0;
	if (d->in_body) {
		if (n == 0) { d->in_body = 0; return; }
		if (s[0] == ' ' || s[0] == '\t' || !memchr(s, ':', n)) { b64_feed(d, o, s, n); return; }
		d->in_body = 0;
	}
	char *c = memchr(s, ':', n);
	if (!n || s[0] == ' ' || !c) return;
	*c = 0;
	char *semi = strchr(s, ';'), *v = c + 1;
	size_t nl = semi ? (size_t)(semi - s) : strlen(s), vl = n - (size_t)(v - s);
	const char *params = semi ? semi : "";
	if (strcasestr(params, "BASE64")) {
		prop_add(&d->props, s, nl, params, "", 0);
		d->in_body = 1;
		b64_feed(d, o, v, vl);
		return;
	}
	if (strcasestr(params, "QUOTED-PRINTABLE")) {
		size_t k = 0;
		for (size_t i = 0; i < vl; i++) {
			if (v[i] == '=' && i + 2 < vl && hexv(v[i+1]) >= 0 && hexv(v[i+2]) >= 0) {
				v[k++] = (char)(hexv(v[i+1]) << 4 | hexv(v[i+2])); i += 2;
			} else if (!(v[i] == '=' && i + 1 == vl)) v[k++] = v[i];
		}
		vl = k;
	}
	prop_add(&d->props, s, nl, params, v, vl);
}

/* parses the next n bytes of the vNote; returns the body bytes written to out */
int vdec_parse(vdec_t *d, uint8_t *out, size_t cap, const uint8_t *src, size_t n)
{
	buf_t o = { 0 };
	for (size_t i = 0; i < n; i++) {
		if (src[i] == '\n') {
			buf_add(&d->line, "", 1);
			line(d, &o, (char *)d->line.p, d->line.len - 1);
			d->line.len = 0;
		} else buf_add(&d->line, src + i, 1);
	}
	return flush(&o, out, cap);
}

int vdec_finish(vdec_t *d, uint8_t *out, size_t cap)
{
	return d->line.len ? vdec_parse(d, out, cap, (const uint8_t *)"\n", 1) : 0;
}

int vdec_count(vdec_t *d)
{
	int c = 0;
	for (vprop_t *p = d->props; p; p = p->next)
		if (strcasecmp(p->name, "BEGIN") && strcasecmp(p->name, "END")) c++;
	return c;
}

/* value of a property; "NAME;ENCODING" gives "1" when NAME is in Shift_JIS, else "0" */
int vdec_get(vdec_t *d, const char *tag, uint8_t *out, size_t cap)
{
	const char *semi = strchr(tag, ';');
	size_t nl = semi ? (size_t)(semi - tag) : strlen(tag);
	for (vprop_t *p = d->props; p; p = p->next) {
		if (strlen(p->name) != nl || strncasecmp(p->name, tag, nl)) continue;
		if (semi) { out[0] = strcasestr(p->params, "SHIFT_JIS") ? '1' : '0'; return 1; }
		size_t n = p->vlen < cap ? p->vlen : cap;
		memcpy(out, p->val, n);
		return (int)n;
	}
	return 0;
}

/* whole vNote file src into the picture file des; returns the number of properties */
int vdec_file(vdec_t *d, const char *src, const char *des)
{
	buf_t in = { 0 };
	int r = read_file(src, &in);
	if (!r) {
		vdec_reset(d);
		uint8_t *o = malloc(in.len + 64);
		int n = vdec_parse(d, o, in.len + 64, in.p, in.len);
		if (n >= 0) n += vdec_finish(d, o + n, 64);
		r = n < 0 ? n : write_file(des, o, n);
		if (!r) r = vdec_count(d);
		free(o);
	}
	buf_free(&in);
	return r;
}
