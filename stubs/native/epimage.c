/*
 * STAND-IN for the printer maker's native image library "epimage" (libepimage.so, not served):
 * the native methods of com.epson.mobilephone.common.util.epimage.EPImageUtil.
 *
 * It does the image work on the files (or file descriptors) it is given: JPEG <-> BMP, image size
 * and bit depth, rotation by quarter turns, grey conversion, cutting a rectangle out of an image
 * and scaling it into a rectangle of a new page (resizeImage), pasting a date stamp, and putting a
 * photo, a frame and text stamps together (createFrameImage2). Images are read from BMP (1/4/8/24/
 * 32 bit) or JPEG and written as BMP (24 bit, or 32 bit for the *WithRGBX forms) or JPEG.
 *
 * Where a Java declaration names its parameters differently from how the app calls it, the
 * app's calls decide (for example resizeImage(in, out, width, height, srcLeft, srcTop, srcRight,
 * srcBottom, dstLeft, dstTop, dstRight, dstBottom) and jpg2bmpFd(in, out, scale)). The natives that
 * nothing in the app calls (create3DImage, colorAdjust, createFrameImage and the Fd forms of these
 * and of resizeImage, resizeImageWithRGBX, writeDate, createFrameImage2) are not here.
 *
 * Return values: 0 done, -1 not supported / bad argument, -2 cannot read the input, -3 cannot
 * write the output, -4 out of memory.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux epimage.c -ljpeg
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <setjmp.h>
#include <unistd.h>
#include <jpeglib.h>

#define ERR_UNSUPPORTED (-1)
#define ERR_READ (-2)
#define ERR_WRITE (-3)
#define ERR_MEMORY (-4)

/* An image in memory: top-down rows of RGBA, 8 bits each. bpp is the depth it was read at. */
typedef struct {
    int width;
    int height;
    int bpp;
    uint8_t *px;
} Image;

static Image *image_new(int width, int height) {
    Image *img;
    if (width <= 0 || height <= 0 || width > 60000 || height > 60000) {
        return NULL;
    }
    img = (Image *) calloc(1, sizeof(Image));
    if (!img) {
        return NULL;
    }
    img->px = (uint8_t *) malloc((size_t) width * height * 4);
    if (!img->px) {
        free(img);
        return NULL;
    }
    img->width = width;
    img->height = height;
    img->bpp = 24;
    return img;
}

static void image_free(Image *img) {
    if (img) {
        free(img->px);
        free(img);
    }
}

static void image_fill(Image *img, uint8_t r, uint8_t g, uint8_t b, uint8_t a) {
    size_t i, n = (size_t) img->width * img->height;
    for (i = 0; i < n; i++) {
        img->px[i * 4] = r;
        img->px[i * 4 + 1] = g;
        img->px[i * 4 + 2] = b;
        img->px[i * 4 + 3] = a;
    }
}

/* ---------------------------------------------------------------- BMP */

static uint32_t le32(const uint8_t *p) {
    return (uint32_t) p[0] | ((uint32_t) p[1] << 8) | ((uint32_t) p[2] << 16) | ((uint32_t) p[3] << 24);
}

static uint16_t le16(const uint8_t *p) {
    return (uint16_t) (p[0] | (p[1] << 8));
}

static void put32(uint8_t *p, uint32_t v) {
    p[0] = (uint8_t) v;
    p[1] = (uint8_t) (v >> 8);
    p[2] = (uint8_t) (v >> 16);
    p[3] = (uint8_t) (v >> 24);
}

/* Reads the BMP header: size, depth, where the pixels start. The file is left after the header. */
typedef struct {
    int width;
    int height;
    int topdown;
    int bpp;
    uint32_t compression;
    uint32_t offset;
    uint32_t colors;
    uint32_t header_size;
} BmpInfo;

static int bmp_header(FILE *fp, BmpInfo *info) {
    uint8_t fh[14], ih[124];
    int32_t h;
    if (fread(fh, 1, 14, fp) != 14 || fh[0] != 'B' || fh[1] != 'M') {
        return ERR_READ;
    }
    if (fread(ih, 1, 4, fp) != 4) {
        return ERR_READ;
    }
    info->header_size = le32(ih);
    if (info->header_size < 40 || info->header_size > sizeof(ih)) {
        return ERR_READ;
    }
    if (fread(ih + 4, 1, info->header_size - 4, fp) != info->header_size - 4) {
        return ERR_READ;
    }
    info->offset = le32(fh + 10);
    info->width = (int32_t) le32(ih + 4);
    h = (int32_t) le32(ih + 8);
    info->topdown = h < 0;
    info->height = h < 0 ? -h : h;
    info->bpp = le16(ih + 14);
    info->compression = le32(ih + 16);
    info->colors = le32(ih + 32);
    return 0;
}

static Image *bmp_read(FILE *fp) {
    BmpInfo info;
    uint8_t palette[256 * 4];
    uint8_t *row;
    Image *img;
    int x, y, row_size, any_alpha = 0;
    int ncolors = 0;

    if (bmp_header(fp, &info) != 0) {
        return NULL;
    }
    if (info.compression != 0 && !(info.compression == 3 && info.bpp == 32)) {
        return NULL;
    }
    if (info.bpp != 1 && info.bpp != 4 && info.bpp != 8 && info.bpp != 24 && info.bpp != 32) {
        return NULL;
    }
    if (info.bpp <= 8) {
        ncolors = info.colors ? (int) info.colors : (1 << info.bpp);
        if (ncolors > 256) {
            ncolors = 256;
        }
        memset(palette, 0, sizeof(palette));
        if (fread(palette, 4, (size_t) ncolors, fp) != (size_t) ncolors) {
            return NULL;
        }
    }
    img = image_new(info.width, info.height);
    if (!img) {
        return NULL;
    }
    img->bpp = info.bpp;
    row_size = ((info.width * info.bpp + 31) / 32) * 4;
    row = (uint8_t *) malloc((size_t) row_size);
    if (!row || fseek(fp, (long) info.offset, SEEK_SET) != 0) {
        free(row);
        image_free(img);
        return NULL;
    }
    for (y = 0; y < info.height; y++) {
        int ty = info.topdown ? y : info.height - 1 - y;
        uint8_t *dst = img->px + (size_t) ty * info.width * 4;
        if (fread(row, 1, (size_t) row_size, fp) != (size_t) row_size) {
            free(row);
            image_free(img);
            return NULL;
        }
        for (x = 0; x < info.width; x++) {
            uint8_t *d = dst + x * 4;
            if (info.bpp == 24) {
                d[0] = row[x * 3 + 2];
                d[1] = row[x * 3 + 1];
                d[2] = row[x * 3];
                d[3] = 255;
            } else if (info.bpp == 32) {
                d[0] = row[x * 4 + 2];
                d[1] = row[x * 4 + 1];
                d[2] = row[x * 4];
                d[3] = row[x * 4 + 3];
                if (d[3]) {
                    any_alpha = 1;
                }
            } else {
                int index;
                if (info.bpp == 8) {
                    index = row[x];
                } else if (info.bpp == 4) {
                    index = (row[x / 2] >> ((x % 2) ? 0 : 4)) & 0x0f;
                } else {
                    index = (row[x / 8] >> (7 - x % 8)) & 1;
                }
                if (index >= ncolors) {
                    index = 0;
                }
                d[0] = palette[index * 4 + 2];
                d[1] = palette[index * 4 + 1];
                d[2] = palette[index * 4];
                d[3] = 255;
            }
        }
    }
    free(row);
    /* A 32-bit file whose fourth byte is 0 everywhere has no alpha: it is an opaque image. */
    if (info.bpp == 32 && !any_alpha) {
        size_t i, n = (size_t) img->width * img->height;
        for (i = 0; i < n; i++) {
            img->px[i * 4 + 3] = 255;
        }
    }
    return img;
}

static int bmp_write(FILE *fp, const Image *img, int bpp) {
    uint8_t header[54];
    int bytes = bpp / 8;
    int row_size = ((img->width * bpp + 31) / 32) * 4;
    uint32_t data_size = (uint32_t) row_size * img->height;
    uint8_t *row;
    int x, y;

    memset(header, 0, sizeof(header));
    header[0] = 'B';
    header[1] = 'M';
    put32(header + 2, 54 + data_size);
    put32(header + 10, 54);
    put32(header + 14, 40);
    put32(header + 18, (uint32_t) img->width);
    put32(header + 22, (uint32_t) img->height);
    header[26] = 1;
    header[28] = (uint8_t) bpp;
    put32(header + 34, data_size);
    put32(header + 38, 14173); /* 360 dpi in dots per metre */
    put32(header + 42, 14173);
    if (fwrite(header, 1, 54, fp) != 54) {
        return ERR_WRITE;
    }
    row = (uint8_t *) calloc(1, (size_t) row_size);
    if (!row) {
        return ERR_MEMORY;
    }
    for (y = img->height - 1; y >= 0; y--) {
        const uint8_t *src = img->px + (size_t) y * img->width * 4;
        for (x = 0; x < img->width; x++) {
            row[x * bytes] = src[x * 4 + 2];
            row[x * bytes + 1] = src[x * 4 + 1];
            row[x * bytes + 2] = src[x * 4];
            if (bytes == 4) {
                row[x * 4 + 3] = src[x * 4 + 3];
            }
        }
        if (fwrite(row, 1, (size_t) row_size, fp) != (size_t) row_size) {
            free(row);
            return ERR_WRITE;
        }
    }
    free(row);
    return 0;
}

/* ---------------------------------------------------------------- JPEG */

typedef struct {
    struct jpeg_error_mgr pub;
    jmp_buf jump;
} JpegError;

static void jpeg_error_exit(j_common_ptr cinfo) {
    JpegError *err = (JpegError *) cinfo->err;
    longjmp(err->jump, 1);
}

/* Decodes a JPEG, shrunk by scale (1 = full size). */
static Image *jpeg_read(FILE *fp, int scale) {
    struct jpeg_decompress_struct cinfo;
    JpegError jerr;
    Image *volatile img = NULL;
    JSAMPROW volatile line = NULL;

    cinfo.err = jpeg_std_error(&jerr.pub);
    jerr.pub.error_exit = jpeg_error_exit;
    if (setjmp(jerr.jump)) {
        jpeg_destroy_decompress(&cinfo);
        free(line);
        image_free(img);
        return NULL;
    }
    jpeg_create_decompress(&cinfo);
    jpeg_stdio_src(&cinfo, fp);
    jpeg_read_header(&cinfo, TRUE);
    cinfo.out_color_space = JCS_RGB;
    if (scale > 1) {
        /* libjpeg shrinks by n/8; callers only ask it for 1/2, 1/4 and 1/8. */
        cinfo.scale_num = (unsigned int) (8 / scale > 0 ? 8 / scale : 1);
        cinfo.scale_denom = 8;
    }
    jpeg_start_decompress(&cinfo);
    img = image_new((int) cinfo.output_width, (int) cinfo.output_height);
    line = (JSAMPROW) malloc((size_t) cinfo.output_width * cinfo.output_components);
    if (!img || !line) {
        jpeg_destroy_decompress(&cinfo);
        free(line);
        image_free(img);
        return NULL;
    }
    while (cinfo.output_scanline < cinfo.output_height) {
        unsigned int y = cinfo.output_scanline, x;
        JSAMPROW rows[1];
        uint8_t *dst = img->px + (size_t) y * img->width * 4;
        rows[0] = line;
        jpeg_read_scanlines(&cinfo, rows, 1);
        for (x = 0; x < cinfo.output_width; x++) {
            if (cinfo.output_components >= 3) {
                dst[x * 4] = line[x * cinfo.output_components];
                dst[x * 4 + 1] = line[x * cinfo.output_components + 1];
                dst[x * 4 + 2] = line[x * cinfo.output_components + 2];
            } else {
                dst[x * 4] = dst[x * 4 + 1] = dst[x * 4 + 2] = line[x];
            }
            dst[x * 4 + 3] = 255;
        }
    }
    jpeg_finish_decompress(&cinfo);
    jpeg_destroy_decompress(&cinfo);
    free(line);
    img->bpp = 24;
    return img;
}

static int jpeg_write(FILE *fp, const Image *img, int quality) {
    struct jpeg_compress_struct cinfo;
    JpegError jerr;
    JSAMPROW volatile line = NULL;
    int y, x;

    cinfo.err = jpeg_std_error(&jerr.pub);
    jerr.pub.error_exit = jpeg_error_exit;
    if (setjmp(jerr.jump)) {
        jpeg_destroy_compress(&cinfo);
        free(line);
        return ERR_WRITE;
    }
    jpeg_create_compress(&cinfo);
    jpeg_stdio_dest(&cinfo, fp);
    cinfo.image_width = (JDIMENSION) img->width;
    cinfo.image_height = (JDIMENSION) img->height;
    cinfo.input_components = 3;
    cinfo.in_color_space = JCS_RGB;
    jpeg_set_defaults(&cinfo);
    if (quality < 1 || quality > 100) {
        quality = 90;
    }
    jpeg_set_quality(&cinfo, quality, TRUE);
    jpeg_start_compress(&cinfo, TRUE);
    line = (JSAMPROW) malloc((size_t) img->width * 3);
    if (!line) {
        jpeg_destroy_compress(&cinfo);
        return ERR_MEMORY;
    }
    for (y = 0; y < img->height; y++) {
        const uint8_t *src = img->px + (size_t) y * img->width * 4;
        JSAMPROW rows[1];
        for (x = 0; x < img->width; x++) {
            line[x * 3] = src[x * 4];
            line[x * 3 + 1] = src[x * 4 + 1];
            line[x * 3 + 2] = src[x * 4 + 2];
        }
        rows[0] = line;
        jpeg_write_scanlines(&cinfo, rows, 1);
    }
    jpeg_finish_compress(&cinfo);
    jpeg_destroy_compress(&cinfo);
    free(line);
    return 0;
}

/* ---------------------------------------------------------------- files */

static int is_jpeg(FILE *fp) {
    int a = fgetc(fp), b = fgetc(fp);
    rewind(fp);
    return a == 0xFF && b == 0xD8;
}

/* Reads a BMP or JPEG from an open file (closed here). */
static Image *load_fp(FILE *fp, int scale) {
    Image *img;
    if (!fp) {
        return NULL;
    }
    img = is_jpeg(fp) ? jpeg_read(fp, scale) : bmp_read(fp);
    fclose(fp);
    return img;
}

static Image *load_path(const char *path) {
    return path ? load_fp(fopen(path, "rb"), 1) : NULL;
}

/* Writes an open file (closed here): bpp 24/32 as BMP, 0 as JPEG of the given quality. */
static int save_fp(FILE *fp, const Image *img, int bpp, int quality) {
    int ret;
    if (!fp) {
        return ERR_WRITE;
    }
    ret = bpp ? bmp_write(fp, img, bpp) : jpeg_write(fp, img, quality);
    if (fclose(fp) != 0 && ret == 0) {
        ret = ERR_WRITE;
    }
    return ret;
}

static int save_path(const char *path, const Image *img, int bpp, int quality) {
    return path ? save_fp(fopen(path, "wb"), img, bpp, quality) : ERR_WRITE;
}

static FILE *fd_open(int fd, const char *mode) {
    return fd >= 0 ? fdopen(fd, mode) : NULL;
}

/* Width and height from the header only: BMP, JPEG or PNG. The file is closed here. */
static int size_fp(FILE *fp, int *w, int *h, int *bpp) {
    uint8_t head[24];
    volatile int ret = ERR_READ;
    if (!fp) {
        return ERR_READ;
    }
    if (fread(head, 1, 2, fp) == 2) {
        rewind(fp);
        if (head[0] == 'B' && head[1] == 'M') {
            BmpInfo info;
            if (bmp_header(fp, &info) == 0) {
                *w = info.width;
                *h = info.height;
                *bpp = info.bpp;
                ret = 0;
            }
        } else if (head[0] == 0xFF && head[1] == 0xD8) {
            struct jpeg_decompress_struct cinfo;
            JpegError jerr;
            cinfo.err = jpeg_std_error(&jerr.pub);
            jerr.pub.error_exit = jpeg_error_exit;
            if (setjmp(jerr.jump)) {
                jpeg_destroy_decompress(&cinfo);
            } else {
                jpeg_create_decompress(&cinfo);
                jpeg_stdio_src(&cinfo, fp);
                jpeg_read_header(&cinfo, TRUE);
                *w = (int) cinfo.image_width;
                *h = (int) cinfo.image_height;
                *bpp = 8 * cinfo.num_components;
                jpeg_destroy_decompress(&cinfo);
                ret = 0;
            }
        } else if (fread(head, 1, 24, fp) == 24 && head[0] == 0x89 && head[1] == 'P'
                   && head[2] == 'N' && head[3] == 'G') {
            *w = (int) ((head[16] << 24) | (head[17] << 16) | (head[18] << 8) | head[19]);
            *h = (int) ((head[20] << 24) | (head[21] << 16) | (head[22] << 8) | head[23]);
            *bpp = 32;
            ret = 0;
        }
    }
    fclose(fp);
    return ret;
}

/* ---------------------------------------------------------------- image work */

/* Turns the image clockwise by quarter turns (1 = 90, 2 = 180, 3 = 270). */
static Image *rotate(const Image *src, int quarters) {
    int w = src->width, h = src->height, x, y;
    Image *dst = (quarters % 2) ? image_new(h, w) : image_new(w, h);
    if (!dst) {
        return NULL;
    }
    dst->bpp = src->bpp;
    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            int dx, dy;
            switch (quarters) {
                case 1: dx = h - 1 - y; dy = x; break;
                case 2: dx = w - 1 - x; dy = h - 1 - y; break;
                default: dx = y; dy = w - 1 - x; break;
            }
            memcpy(dst->px + ((size_t) dy * dst->width + dx) * 4, src->px + ((size_t) y * w + x) * 4, 4);
        }
    }
    return dst;
}

static void grayscale(Image *img) {
    size_t i, n = (size_t) img->width * img->height;
    for (i = 0; i < n; i++) {
        uint8_t *p = img->px + i * 4;
        uint8_t v = (uint8_t) ((p[0] * 299 + p[1] * 587 + p[2] * 114 + 500) / 1000);
        p[0] = p[1] = p[2] = v;
    }
}

static int clampi(int v, int lo, int hi) {
    return v < lo ? lo : (v > hi ? hi : v);
}

/*
 * A new width x height page, white (alpha 0 for the RGBX form), with the source rectangle
 * (sl..sr, st..sb, corners included) scaled into the page rectangle (dl..dr, dt..db) by bilinear
 * interpolation.
 */
static Image *resize(const Image *src, int width, int height, int sl, int st, int sr, int sb,
                     int dl, int dt, int dr, int db, int rgbx) {
    Image *dst = image_new(width, height);
    int x, y;
    double sx_step, sy_step;
    if (!dst) {
        return NULL;
    }
    image_fill(dst, 255, 255, 255, rgbx ? 0 : 255);
    sl = clampi(sl, 0, src->width - 1);
    sr = clampi(sr, 0, src->width - 1);
    st = clampi(st, 0, src->height - 1);
    sb = clampi(sb, 0, src->height - 1);
    dl = clampi(dl, 0, width - 1);
    dr = clampi(dr, 0, width - 1);
    dt = clampi(dt, 0, height - 1);
    db = clampi(db, 0, height - 1);
    if (dr < dl || db < dt) {
        return dst;
    }
    sx_step = dr > dl ? (double) (sr - sl) / (dr - dl) : 0.0;
    sy_step = db > dt ? (double) (sb - st) / (db - dt) : 0.0;
    for (y = dt; y <= db; y++) {
        double sy = st + (y - dt) * sy_step;
        int y0 = (int) sy, y1 = y0 + 1 < src->height ? y0 + 1 : y0;
        double fy = sy - y0;
        uint8_t *out = dst->px + ((size_t) y * width + dl) * 4;
        for (x = dl; x <= dr; x++, out += 4) {
            double sx = sl + (x - dl) * sx_step;
            int x0 = (int) sx, x1 = x0 + 1 < src->width ? x0 + 1 : x0, c;
            double fx = sx - x0;
            const uint8_t *p00 = src->px + ((size_t) y0 * src->width + x0) * 4;
            const uint8_t *p01 = src->px + ((size_t) y0 * src->width + x1) * 4;
            const uint8_t *p10 = src->px + ((size_t) y1 * src->width + x0) * 4;
            const uint8_t *p11 = src->px + ((size_t) y1 * src->width + x1) * 4;
            for (c = 0; c < 3; c++) {
                double top = p00[c] + (p01[c] - p00[c]) * fx;
                double bottom = p10[c] + (p11[c] - p10[c]) * fx;
                out[c] = (uint8_t) (top + (bottom - top) * fy + 0.5);
            }
            out[3] = 255;
        }
    }
    return dst;
}

/* Shrinks by averaging scale x scale blocks. */
static Image *shrink(Image *src, int scale) {
    int w = src->width / scale, h = src->height / scale, x, y, c, i, j;
    Image *dst;
    if (scale <= 1 || w < 1 || h < 1) {
        return src;
    }
    dst = image_new(w, h);
    if (!dst) {
        return src;
    }
    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            for (c = 0; c < 4; c++) {
                unsigned sum = 0;
                for (j = 0; j < scale; j++) {
                    for (i = 0; i < scale; i++) {
                        sum += src->px[((size_t) (y * scale + j) * src->width + x * scale + i) * 4 + c];
                    }
                }
                dst->px[((size_t) y * w + x) * 4 + c] = (uint8_t) (sum / (scale * scale));
            }
        }
    }
    image_free(src);
    return dst;
}

/*
 * Pastes src onto dst with its top-left corner at (x, y). Transparent pixels are skipped and
 * translucent ones blended; with white_key, pure white counts as transparent (a text stamp drawn
 * on white).
 */
static void paste(Image *dst, const Image *src, int left, int top, int white_key) {
    int x, y, c;
    for (y = 0; y < src->height; y++) {
        int dy = top + y;
        if (dy < 0 || dy >= dst->height) {
            continue;
        }
        for (x = 0; x < src->width; x++) {
            int dx = left + x;
            const uint8_t *s = src->px + ((size_t) y * src->width + x) * 4;
            uint8_t *d;
            if (dx < 0 || dx >= dst->width || s[3] == 0) {
                continue;
            }
            if (white_key && s[0] == 255 && s[1] == 255 && s[2] == 255) {
                continue;
            }
            d = dst->px + ((size_t) dy * dst->width + dx) * 4;
            for (c = 0; c < 3; c++) {
                d[c] = (uint8_t) ((s[c] * s[3] + d[c] * (255 - s[3]) + 127) / 255);
            }
            d[3] = 255;
        }
    }
}

/* ---------------------------------------------------------------- JNI helpers */

static const char *str_get(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void str_release(JNIEnv *env, jstring s, const char *c) {
    if (s && c) {
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

static int do_rotate(Image *src, FILE *out, int quarters, int bpp) {
    Image *dst;
    int ret;
    if (!src) {
        if (out) {
            fclose(out);
        }
        return ERR_READ;
    }
    dst = rotate(src, quarters);
    if (!dst) {
        image_free(src);
        if (out) {
            fclose(out);
        }
        return ERR_MEMORY;
    }
    ret = save_fp(out, dst, bpp ? bpp : (src->bpp == 32 ? 32 : 24), 0);
    image_free(src);
    image_free(dst);
    return ret;
}

static int rotate_paths(JNIEnv *env, jstring in, jstring out, int quarters, int bpp) {
    const char *ci = str_get(env, in), *co = str_get(env, out);
    int ret = (ci && co) ? do_rotate(load_path(ci), fopen(co, "wb"), quarters, bpp) : ERR_UNSUPPORTED;
    str_release(env, in, ci);
    str_release(env, out, co);
    return ret;
}

static int rotate_fds(int in, int out, int quarters, int bpp) {
    return do_rotate(load_fp(fd_open(in, "rb"), 1), fd_open(out, "wb"), quarters, bpp);
}

static int resize_paths(JNIEnv *env, jstring in, jstring out, int w, int h, int sl, int st, int sr,
                        int sb, int dl, int dt, int dr, int db, int rgbx) {
    const char *ci = str_get(env, in), *co = str_get(env, out);
    Image *src = ci ? load_path(ci) : NULL, *dst;
    int ret;
    if (!src) {
        ret = ERR_READ;
    } else if (!(dst = resize(src, w, h, sl, st, sr, sb, dl, dt, dr, db, rgbx))) {
        ret = ERR_MEMORY;
    } else {
        ret = save_path(co, dst, rgbx ? 32 : 24, 0);
        image_free(dst);
    }
    image_free(src);
    str_release(env, in, ci);
    str_release(env, out, co);
    return ret;
}

#define JNI(name) JNIEXPORT jint JNICALL Java_com_epson_mobilephone_common_util_epimage_EPImageUtil_##name

/* ---------------------------------------------------------------- path natives */

JNI(resizeImage)(JNIEnv *env, jclass cls, jstring in, jstring out, jint width, jint height,
                 jint srcLeft, jint srcTop, jint srcRight, jint srcBottom,
                 jint dstLeft, jint dstTop, jint dstRight, jint dstBottom) {
    return resize_paths(env, in, out, width, height, srcLeft, srcTop, srcRight, srcBottom,
                        dstLeft, dstTop, dstRight, dstBottom, 0);
}

JNI(resizeImageWithRGBX)(JNIEnv *env, jclass cls, jstring in, jstring out, jint width, jint height,
                         jint srcLeft, jint srcTop, jint srcRight, jint srcBottom,
                         jint dstLeft, jint dstTop, jint dstRight, jint dstBottom) {
    return resize_paths(env, in, out, width, height, srcLeft, srcTop, srcRight, srcBottom,
                        dstLeft, dstTop, dstRight, dstBottom, 1);
}

JNI(rotateR90ImageWithRGBX)(JNIEnv *env, jclass cls, jstring in, jstring out) {
    return rotate_paths(env, in, out, 1, 32);
}

JNI(rotateR270ImageWithRGBX)(JNIEnv *env, jclass cls, jstring in, jstring out) {
    return rotate_paths(env, in, out, 3, 32);
}

JNI(rotateR90Image)(JNIEnv *env, jclass cls, jstring in, jstring out) {
    return rotate_paths(env, in, out, 1, 0);
}

JNI(rotate180Image)(JNIEnv *env, jclass cls, jstring in, jstring out) {
    return rotate_paths(env, in, out, 2, 0);
}

JNI(rotateR270Image)(JNIEnv *env, jclass cls, jstring in, jstring out) {
    return rotate_paths(env, in, out, 3, 0);
}

static int size_into(JNIEnv *env, FILE *fp, jintArray size) {
    int w = 0, h = 0, bpp = 0, ret = size_fp(fp, &w, &h, &bpp);
    if (ret == 0 && size && (*env)->GetArrayLength(env, size) >= 2) {
        jint wh[2];
        wh[0] = w;
        wh[1] = h;
        (*env)->SetIntArrayRegion(env, size, 0, 2, wh);
    }
    return ret;
}

JNI(getSize)(JNIEnv *env, jclass cls, jstring in, jintArray size) {
    const char *ci = str_get(env, in);
    int ret = ci ? size_into(env, fopen(ci, "rb"), size) : ERR_READ;
    str_release(env, in, ci);
    return ret;
}

JNI(getBitCount)(JNIEnv *env, jclass cls, jstring in) {
    const char *ci = str_get(env, in);
    int w, h, bpp = 0, ret = ci ? size_fp(fopen(ci, "rb"), &w, &h, &bpp) : ERR_READ;
    str_release(env, in, ci);
    return ret == 0 ? bpp : ret;
}

static int gray_fp(Image *img, FILE *out) {
    int ret;
    if (!img) {
        if (out) {
            fclose(out);
        }
        return ERR_READ;
    }
    grayscale(img);
    ret = save_fp(out, img, img->bpp == 32 ? 32 : 24, 0);
    image_free(img);
    return ret;
}

JNI(color2grayscale)(JNIEnv *env, jclass cls, jstring in, jstring out) {
    const char *ci = str_get(env, in), *co = str_get(env, out);
    int ret = (ci && co) ? gray_fp(load_path(ci), fopen(co, "wb")) : ERR_UNSUPPORTED;
    str_release(env, in, ci);
    str_release(env, out, co);
    return ret;
}

/* Pastes the stamp image onto the image (which is rewritten) at (x, y); white in the stamp is clear. */
static int stamp_onto(const char *image_path, const char *stamp_path, int x, int y) {
    Image *img = load_path(image_path), *stamp;
    int ret;
    if (!img) {
        return ERR_READ;
    }
    stamp = load_path(stamp_path);
    if (!stamp) {
        image_free(img);
        return ERR_READ;
    }
    paste(img, stamp, x, y, 1);
    ret = save_path(image_path, img, img->bpp == 32 ? 32 : 24, 0);
    image_free(img);
    image_free(stamp);
    return ret;
}

JNI(writeDate)(JNIEnv *env, jclass cls, jstring in, jstring stamp, jint x, jint y) {
    const char *ci = str_get(env, in), *cs = str_get(env, stamp);
    int ret = (ci && cs) ? stamp_onto(ci, cs, x, y) : ERR_UNSUPPORTED;
    str_release(env, in, ci);
    str_release(env, stamp, cs);
    return ret;
}

static int bmp2jpg_fp(Image *img, FILE *out, int quality) {
    int ret;
    if (!img) {
        if (out) {
            fclose(out);
        }
        return ERR_READ;
    }
    ret = save_fp(out, img, 0, quality);
    image_free(img);
    return ret;
}

JNI(bmp2jpg)(JNIEnv *env, jclass cls, jstring in, jstring out, jint quality) {
    const char *ci = str_get(env, in), *co = str_get(env, out);
    int ret = (ci && co) ? bmp2jpg_fp(load_path(ci), fopen(co, "wb"), quality) : ERR_UNSUPPORTED;
    str_release(env, in, ci);
    str_release(env, out, co);
    return ret;
}

/* Decodes the JPEG shrunk by scale: libjpeg shrinks by 1/2, 1/4, 1/8; any other scale by averaging. */
static int jpg2bmp_fp(FILE *in, FILE *out, int scale) {
    Image *img;
    int native = 1, ret;
    if (scale < 1) {
        scale = 1;
    }
    if (scale == 2 || scale == 4 || scale == 8) {
        native = scale;
    }
    img = load_fp(in, native);
    if (!img) {
        if (out) {
            fclose(out);
        }
        return ERR_READ;
    }
    if (native == 1 && scale > 1) {
        img = shrink(img, scale);
    }
    ret = save_fp(out, img, 24, 0);
    image_free(img);
    return ret;
}

JNI(jpg2bmp)(JNIEnv *env, jclass cls, jstring in, jstring out, jint scale) {
    const char *ci = str_get(env, in), *co = str_get(env, out);
    int ret = (ci && co) ? jpg2bmp_fp(fopen(ci, "rb"), fopen(co, "wb"), scale) : ERR_UNSUPPORTED;
    str_release(env, in, ci);
    str_release(env, out, co);
    return ret;
}

/*
 * Puts a framed print together (called as background, photo, frame, x0, y0, x1, y1, then five
 * stamps each with its position): the page is the background file (which is rewritten), the
 * photo is scaled into (x0, y0)-(x1, y1), the frame goes over the whole page and each stamp that
 * is given is pasted at its position.
 */
JNIEXPORT jint JNICALL Java_com_epson_mobilephone_common_util_epimage_EPImageUtil_createFrameImage2(
        JNIEnv *env, jclass cls, jstring background, jstring photo, jstring frame,
        jint x0, jint y0, jint x1, jint y1,
        jstring name, jint nameX, jint nameY, jstring date, jint dateX, jint dateY,
        jstring comment, jint commentX, jint commentY, jstring qr, jint qrX, jint qrY,
        jstring logo, jint logoX, jint logoY) {
    jstring stamps[5];
    int sx[5], sy[5], i, ret;
    const char *cb = str_get(env, background), *cp = str_get(env, photo), *cf = str_get(env, frame);
    Image *page = NULL, *img = NULL, *placed = NULL, *overlay = NULL;

    stamps[0] = name; sx[0] = nameX; sy[0] = nameY;
    stamps[1] = date; sx[1] = dateX; sy[1] = dateY;
    stamps[2] = comment; sx[2] = commentX; sy[2] = commentY;
    stamps[3] = qr; sx[3] = qrX; sy[3] = qrY;
    stamps[4] = logo; sx[4] = logoX; sy[4] = logoY;

    ret = 0;
    page = cb ? load_path(cb) : NULL;
    overlay = cf ? load_path(cf) : NULL;
    if (!page && overlay) {
        page = image_new(overlay->width, overlay->height);
        if (page) {
            image_fill(page, 255, 255, 255, 255);
        }
    }
    img = cp ? load_path(cp) : NULL;
    if (!page || !img) {
        ret = ERR_READ;
        goto done;
    }
    if (x1 > x0 && y1 > y0) {
        placed = resize(img, x1 - x0 + 1, y1 - y0 + 1, 0, 0, img->width - 1, img->height - 1,
                        0, 0, x1 - x0, y1 - y0, 0);
        if (!placed) {
            ret = ERR_MEMORY;
            goto done;
        }
        paste(page, placed, x0, y0, 0);
    }
    if (overlay) {
        paste(page, overlay, 0, 0, 0);
    }
    for (i = 0; i < 5; i++) {
        const char *cs = str_get(env, stamps[i]);
        Image *stamp = cs ? load_path(cs) : NULL;
        if (stamp) {
            paste(page, stamp, sx[i], sy[i], 0);
            image_free(stamp);
        }
        str_release(env, stamps[i], cs);
    }
    ret = save_path(cb, page, 24, 0);
done:
    image_free(page);
    image_free(img);
    image_free(placed);
    image_free(overlay);
    str_release(env, background, cb);
    str_release(env, photo, cp);
    str_release(env, frame, cf);
    return ret;
}

/* ---------------------------------------------------------------- descriptor natives */

JNI(rotateR270ImageWithRGBXFd)(JNIEnv *env, jclass cls, jint in, jint out) {
    return rotate_fds(in, out, 3, 32);
}

JNI(rotateR90ImageWithRGBXFd)(JNIEnv *env, jclass cls, jint in, jint out) {
    return rotate_fds(in, out, 1, 32);
}

JNI(getSizeFd)(JNIEnv *env, jclass cls, jint in, jintArray size) {
    return size_into(env, fd_open(in, "rb"), size);
}

JNI(rotateR270ImageFd)(JNIEnv *env, jclass cls, jint in, jint out) {
    return rotate_fds(in, out, 3, 0);
}

JNI(rotate180ImageFd)(JNIEnv *env, jclass cls, jint in, jint out) {
    return rotate_fds(in, out, 2, 0);
}

JNI(rotateR90ImageFd)(JNIEnv *env, jclass cls, jint in, jint out) {
    return rotate_fds(in, out, 1, 0);
}

JNI(color2grayscaleFd)(JNIEnv *env, jclass cls, jint in, jint out) {
    return gray_fp(load_fp(fd_open(in, "rb"), 1), fd_open(out, "wb"));
}

JNI(getBitCountFd)(JNIEnv *env, jclass cls, jint in) {
    int w, h, bpp = 0, ret = size_fp(fd_open(in, "rb"), &w, &h, &bpp);
    return ret == 0 ? bpp : ret;
}

JNI(bmp2jpgFd)(JNIEnv *env, jclass cls, jint in, jint out, jint quality) {
    return bmp2jpg_fp(load_fp(fd_open(in, "rb"), 1), fd_open(out, "wb"), quality);
}

/* Called by the app as (in, out, scale). */
JNI(jpg2bmpFd)(JNIEnv *env, jclass cls, jint in, jint out, jint scale) {
    return jpg2bmp_fp(fd_open(in, "rb"), fd_open(out, "wb"), scale);
}
