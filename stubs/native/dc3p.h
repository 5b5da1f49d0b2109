/*
 * Stand-in for the vendor's native IrDA/OBEX library libDc3pIrSimple.so (not to be had):
 * shared declarations of the replacement (Dc3pIrSimple.c, vnote.c).
 */
#ifndef DC3P_H
#define DC3P_H

#include <stddef.h>
#include <stdint.h>

/* Result codes of Dc3pIrSimpleCommonConstants */
#define R_SUCCESS   0
#define R_BADSTATE  (-0x01)
#define R_NOTFOUND  (-0x04)
#define R_INUSE     (-0x10)
#define R_LINKDOWN  (-0x21)
#define R_NOHW      (-0x40)
#define R_NOBUFFER  (-0x42)
#define R_EOF       (-0x60)
#define R_CANCEL    (-0x61)
#define R_UNAUTH    (-0x62)
#define R_ERROR     (-0x7f)
#define R_PARAM     (-0x80)

/* growable byte buffer */
typedef struct { uint8_t *p; size_t len, cap, pos; } buf_t;
void buf_add(buf_t *b, const void *p, size_t n);
void buf_free(buf_t *b);

/* vnote.c: the vNote (picture as BASE64 body) encoder and decoder */
typedef struct vprop { char *name; char *params; uint8_t *val; size_t vlen; struct vprop *next; } vprop_t;

typedef struct {
	vprop_t *props;           /* properties set before the body */
	char *body_name;          /* e.g. "X-DOCOMO-BODY;ENCODING=BASE64" */
	long body_size;           /* raw bytes of the body */
	long fed;                 /* raw bytes encoded so far */
	int started;              /* header written */
	uint8_t carry[3]; int ncarry; int col;
} venc_t;

typedef struct {
	vprop_t *props;
	buf_t line;               /* partial line */
	int in_body;              /* inside the BASE64 body */
	uint32_t quad; int nq;    /* base64 bits pending */
} vdec_t;

void venc_reset(venc_t *e);
int venc_set(venc_t *e, const uint8_t *tag, size_t tlen, const uint8_t *data, long dlen);
long venc_size(venc_t *e);
int venc_build(venc_t *e, uint8_t *out, size_t outcap, const uint8_t *src, size_t n);
int venc_file(venc_t *e, const char *des, const char *src);
void vdec_reset(vdec_t *d);
int vdec_parse(vdec_t *d, uint8_t *out, size_t outcap, const uint8_t *src, size_t n);
int vdec_finish(vdec_t *d, uint8_t *out, size_t outcap);
int vdec_get(vdec_t *d, const char *tag, uint8_t *out, size_t outcap);
int vdec_file(vdec_t *d, const char *src, const char *des);
int vdec_count(vdec_t *d);

#endif
