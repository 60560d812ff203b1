/*
 * STAND-IN for the printer maker's native photo correction library "apflib" (libapflib.so, "Auto
 * Photo Fine", not served): the native methods of com.epson.sd.common.apf.apflib.
 *
 * It corrects a photo file the way an automatic photo fix does: the levels of each colour channel
 * are stretched so that the darkest and brightest 0.5 % of the pixels reach black and white
 * (colour adjustment) and an optional 3x3 sharpening is applied. The EXIF orientation goes with the
 * picture: a JPEG output keeps the photo's stored pixel order and carries the orientation in its
 * EXIF, as the photo did (the app turns it from there: OpenCV's imread when printing, the original
 * photo's EXIF when drawing the page); a BMP output, which cannot carry it, is turned upright
 * (3: half turn, 6: quarter turn clockwise, 8: quarter turn anticlockwise; mirrored orientations
 * are treated as their plain turn). The "WithValue" form then applies the given luminance,
 * saturation and contrast (percent-like values, 0 = unchanged).
 *
 * Input: a BMP (24 or 32 bit, either row order) or a JPEG. Output: a 24-bit BMP, or a JPEG when
 * the output name ends in .jpg/.jpeg. The file-descriptor forms are not called by the app and are
 * not here. setInterruptionFlg makes the correction that is running (or the next one) stop with -5.
 *
 * Return values: 0 done, -1 not supported / bad argument, -2 cannot read the input, -3 cannot
 * write the output, -4 out of memory, -5 interrupted.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux apflib.c -ljpeg
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <setjmp.h>
#include <strings.h>
#include <jpeglib.h>

typedef struct {
    int w, h;
    unsigned char *rgb; /* w*h*3, top row first */
} image_t;

static volatile int g_interrupt = 0;

/* ------------------------------------------------------------------ reading */

static uint32_t le32(const unsigned char *p) { return p[0] | (p[1] << 8) | (p[2] << 16) | ((uint32_t) p[3] << 24); }
static uint16_t le16(const unsigned char *p) { return (uint16_t) (p[0] | (p[1] << 8)); }

static int read_bmp(FILE *f, image_t *img) {
    unsigned char head[54];
    if (fread(head, 1, 54, f) != 54 || head[0] != 'B' || head[1] != 'M') return -2;
    uint32_t offset = le32(head + 10);
    int32_t w = (int32_t) le32(head + 18);
    int32_t h = (int32_t) le32(head + 22);
    int bpp = le16(head + 28);
    uint32_t comp = le32(head + 30);
    if (w <= 0 || h == 0 || (bpp != 24 && bpp != 32) || (comp != 0 && comp != 3)) return -2;
    int topdown = h < 0;
    if (topdown) h = -h;
    int bytes = bpp / 8;
    size_t stride = ((size_t) w * bytes + 3) & ~(size_t) 3;
    unsigned char *row = malloc(stride);
    img->rgb = malloc((size_t) w * h * 3);
    if (!row || !img->rgb) { free(row); free(img->rgb); img->rgb = NULL; return -4; }
    img->w = w;
    img->h = h;
    if (fseek(f, (long) offset, SEEK_SET) != 0) { free(row); return -2; }
    for (int y = 0; y < h; y++) {
        if (fread(row, 1, stride, f) != stride) { free(row); return -2; }
        int ty = topdown ? y : h - 1 - y;
        unsigned char *dst = img->rgb + (size_t) ty * w * 3;
        for (int x = 0; x < w; x++) {
            dst[x * 3] = row[x * bytes + 2];
            dst[x * 3 + 1] = row[x * bytes + 1];
            dst[x * 3 + 2] = row[x * bytes];
        }
    }
    free(row);
    return 0;
}

struct jerr { struct jpeg_error_mgr mgr; jmp_buf jump; };
static void jerr_exit(j_common_ptr cinfo) { longjmp(((struct jerr *) cinfo->err)->jump, 1); }

static int read_jpeg(FILE *f, image_t *img) {
    struct jpeg_decompress_struct cinfo;
    struct jerr err;
    cinfo.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = jerr_exit;
    if (setjmp(err.jump)) { jpeg_destroy_decompress(&cinfo); free(img->rgb); img->rgb = NULL; return -2; }
    jpeg_create_decompress(&cinfo);
    jpeg_stdio_src(&cinfo, f);
    jpeg_read_header(&cinfo, TRUE);
    cinfo.out_color_space = JCS_RGB;
    jpeg_start_decompress(&cinfo);
    img->w = (int) cinfo.output_width;
    img->h = (int) cinfo.output_height;
    img->rgb = malloc((size_t) img->w * img->h * 3);
    if (!img->rgb) { jpeg_destroy_decompress(&cinfo); return -4; }
    while (cinfo.output_scanline < cinfo.output_height) {
        JSAMPROW row = img->rgb + (size_t) cinfo.output_scanline * img->w * 3;
        jpeg_read_scanlines(&cinfo, &row, 1);
    }
    jpeg_finish_decompress(&cinfo);
    jpeg_destroy_decompress(&cinfo);
    return 0;
}

static int read_image(const char *path, image_t *img) {
    FILE *f = fopen(path, "rb");
    if (!f) return -2;
    unsigned char magic[2] = {0, 0};
    size_t n = fread(magic, 1, 2, f);
    rewind(f);
    int ret;
    if (n == 2 && magic[0] == 'B' && magic[1] == 'M') ret = read_bmp(f, img);
    else if (n == 2 && magic[0] == 0xFF && magic[1] == 0xD8) ret = read_jpeg(f, img);
    else ret = -2;
    fclose(f);
    return ret;
}

/* ------------------------------------------------------------------ writing */

static void put32(unsigned char *p, uint32_t v) { p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24; }

static int write_bmp(const char *path, const image_t *img) {
    FILE *f = fopen(path, "wb");
    if (!f) return -3;
    size_t stride = ((size_t) img->w * 3 + 3) & ~(size_t) 3;
    unsigned char head[54];
    memset(head, 0, sizeof head);
    head[0] = 'B'; head[1] = 'M';
    put32(head + 2, (uint32_t) (54 + stride * img->h));
    put32(head + 10, 54);
    put32(head + 14, 40);
    put32(head + 18, (uint32_t) img->w);
    put32(head + 22, (uint32_t) img->h);
    head[26] = 1;
    head[28] = 24;
    put32(head + 34, (uint32_t) (stride * img->h));
    put32(head + 38, 14173); /* 360 dpi */
    put32(head + 42, 14173);
    unsigned char *row = calloc(1, stride);
    if (!row) { fclose(f); return -4; }
    int ok = fwrite(head, 1, 54, f) == 54;
    for (int y = img->h - 1; ok && y >= 0; y--) {
        const unsigned char *src = img->rgb + (size_t) y * img->w * 3;
        for (int x = 0; x < img->w; x++) {
            row[x * 3] = src[x * 3 + 2];
            row[x * 3 + 1] = src[x * 3 + 1];
            row[x * 3 + 2] = src[x * 3];
        }
        ok = fwrite(row, 1, stride, f) == stride;
    }
    free(row);
    if (fclose(f) != 0) ok = 0;
    return ok ? 0 : -3;
}

static int write_jpeg(const char *path, const image_t *img, int orientation) {
    FILE *f = fopen(path, "wb");
    if (!f) return -3;
    struct jpeg_compress_struct cinfo;
    struct jerr err;
    cinfo.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = jerr_exit;
    if (setjmp(err.jump)) { jpeg_destroy_compress(&cinfo); fclose(f); return -3; }
    jpeg_create_compress(&cinfo);
    jpeg_stdio_dest(&cinfo, f);
    cinfo.image_width = (JDIMENSION) img->w;
    cinfo.image_height = (JDIMENSION) img->h;
    cinfo.input_components = 3;
    cinfo.in_color_space = JCS_RGB;
    jpeg_set_defaults(&cinfo);
    jpeg_set_quality(&cinfo, 95, TRUE);
    cinfo.write_JFIF_header = FALSE; /* an Exif file: APP1 first */
    jpeg_start_compress(&cinfo, TRUE);
    if (orientation >= 1 && orientation <= 8) {
        /* "Exif\0\0", little-endian TIFF header, one IFD entry: Orientation (0x0112), SHORT, 1. */
        static const unsigned char exif_head[] = {'E', 'x', 'i', 'f', 0, 0, 'I', 'I', 42, 0, 8, 0, 0, 0,
                                                  1, 0, 0x12, 0x01, 3, 0, 1, 0, 0, 0};
        unsigned char exif[sizeof exif_head + 8];
        memcpy(exif, exif_head, sizeof exif_head);
        memset(exif + sizeof exif_head, 0, 8);
        exif[sizeof exif_head] = (unsigned char) orientation; /* value, padding, no next IFD */
        jpeg_write_marker(&cinfo, JPEG_APP0 + 1, exif, sizeof exif);
    }
    while (cinfo.next_scanline < cinfo.image_height) {
        JSAMPROW row = img->rgb + (size_t) cinfo.next_scanline * img->w * 3;
        jpeg_write_scanlines(&cinfo, &row, 1);
    }
    jpeg_finish_compress(&cinfo);
    jpeg_destroy_compress(&cinfo);
    return fclose(f) == 0 ? 0 : -3;
}

static int is_jpeg_name(const char *path) {
    size_t n = strlen(path);
    return (n > 4 && strcasecmp(path + n - 4, ".jpg") == 0) || (n > 5 && strcasecmp(path + n - 5, ".jpeg") == 0);
}

/* ------------------------------------------------------------------ corrections */

static unsigned char clamp(int v) { return (unsigned char) (v < 0 ? 0 : v > 255 ? 255 : v); }

/* Stretches each channel so that 0.5 % of the pixels at either end reach 0 and 255. */
static int auto_levels(image_t *img) {
    size_t count = (size_t) img->w * img->h;
    size_t cut = count / 200;
    for (int c = 0; c < 3; c++) {
        size_t hist[256];
        memset(hist, 0, sizeof hist);
        for (size_t i = 0; i < count; i++) hist[img->rgb[i * 3 + c]]++;
        int lo = 0, hi = 255;
        size_t sum = 0;
        while (lo < 255 && (sum += hist[lo]) <= cut) lo++;
        sum = 0;
        while (hi > 0 && (sum += hist[hi]) <= cut) hi--;
        if (hi <= lo) continue; /* a flat channel is left as it is */
        unsigned char map[256];
        for (int v = 0; v < 256; v++) map[v] = clamp((v - lo) * 255 / (hi - lo));
        for (size_t i = 0; i < count; i++) img->rgb[i * 3 + c] = map[img->rgb[i * 3 + c]];
        if (g_interrupt) return -5;
    }
    return 0;
}

/* 3x3 sharpening: 5 * centre - the four neighbours. */
static int sharpen(image_t *img) {
    size_t size = (size_t) img->w * img->h * 3;
    unsigned char *src = malloc(size);
    if (!src) return -4;
    memcpy(src, img->rgb, size);
    for (int y = 1; y < img->h - 1; y++) {
        for (int x = 1; x < img->w - 1; x++) {
            for (int c = 0; c < 3; c++) {
                size_t i = ((size_t) y * img->w + x) * 3 + c;
                int v = 5 * src[i] - src[i - 3] - src[i + 3] - src[i - (size_t) img->w * 3] - src[i + (size_t) img->w * 3];
                img->rgb[i] = clamp(v);
            }
        }
        if (g_interrupt) { free(src); return -5; }
    }
    free(src);
    return 0;
}

/* luminance: added brightness in percent of 255; saturation and contrast: percent of change. */
static void adjust(image_t *img, int luminance, int saturation, int contrast) {
    size_t count = (size_t) img->w * img->h;
    int add = luminance * 255 / 100;
    for (size_t i = 0; i < count; i++) {
        unsigned char *p = img->rgb + i * 3;
        int grey = (p[0] * 299 + p[1] * 587 + p[2] * 114) / 1000;
        for (int c = 0; c < 3; c++) {
            int v = grey + (p[c] - grey) * (100 + saturation) / 100;
            v = 128 + (v - 128) * (100 + contrast) / 100;
            p[c] = clamp(v + add);
        }
    }
}

/* Turns the picture upright from its EXIF orientation. */
static int orient(image_t *img, int orientation) {
    int turn; /* quarter turns clockwise */
    switch (orientation) {
        case 3: case 4: turn = 2; break;
        case 6: case 5: turn = 1; break;
        case 8: case 7: turn = 3; break;
        default: return 0;
    }
    int w = img->w, h = img->h;
    int nw = (turn == 2) ? w : h, nh = (turn == 2) ? h : w;
    unsigned char *dst = malloc((size_t) w * h * 3);
    if (!dst) return -4;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int nx, ny;
            if (turn == 1) { nx = h - 1 - y; ny = x; }
            else if (turn == 2) { nx = w - 1 - x; ny = h - 1 - y; }
            else { nx = y; ny = w - 1 - x; }
            memcpy(dst + ((size_t) ny * nw + nx) * 3, img->rgb + ((size_t) y * w + x) * 3, 3);
        }
    }
    free(img->rgb);
    img->rgb = dst;
    img->w = nw;
    img->h = nh;
    return 0;
}

static int correct(JNIEnv *env, jstring jsrc, jstring jdst, int orientation, jboolean colorAdjust,
                   jboolean sharpness, int withValue, int luminance, int saturation, int contrast) {
    if (!jsrc || !jdst) return -1;
    const char *src = (*env)->GetStringUTFChars(env, jsrc, NULL);
    const char *dst = (*env)->GetStringUTFChars(env, jdst, NULL);
    image_t img = {0, 0, NULL};
    int ret = read_image(src, &img);
    if (ret == 0 && g_interrupt) ret = -5;
    int jpeg_out = is_jpeg_name(dst);
    if (ret == 0 && !jpeg_out) ret = orient(&img, orientation);
    if (ret == 0 && colorAdjust) ret = auto_levels(&img);
    if (ret == 0 && sharpness) ret = sharpen(&img);
    if (ret == 0 && withValue) adjust(&img, luminance, saturation, contrast);
    if (ret == 0) ret = jpeg_out ? write_jpeg(dst, &img, orientation) : write_bmp(dst, &img);
    free(img.rgb);
    g_interrupt = 0;
    (*env)->ReleaseStringUTFChars(env, jsrc, src);
    (*env)->ReleaseStringUTFChars(env, jdst, dst);
    return ret;
}

/* ------------------------------------------------------------------ JNI */

JNIEXPORT jint JNICALL Java_com_epson_sd_common_apf_apflib_autoCorrectFile(
        JNIEnv *env, jobject self, jstring path, jint orientation, jstring src, jstring dst,
        jboolean colorAdjust, jboolean sharpness, jboolean option) {
    (void) self; (void) path; (void) option;
    return correct(env, src, dst, orientation, colorAdjust, sharpness, 0, 0, 0, 0);
}

JNIEXPORT jint JNICALL Java_com_epson_sd_common_apf_apflib_autoCorrectFileWithValue(
        JNIEnv *env, jobject self, jstring path, jint orientation, jstring src, jstring dst,
        jboolean colorAdjust, jboolean sharpness, jint luminance, jint colorSaturation, jint contrast) {
    (void) self; (void) path;
    return correct(env, src, dst, orientation, colorAdjust, sharpness, 1, luminance, colorSaturation, contrast);
}

JNIEXPORT void JNICALL Java_com_epson_sd_common_apf_apflib_setInterruptionFlg(JNIEnv *env, jobject self) {
    (void) env; (void) self;
    g_interrupt = 1;
}
