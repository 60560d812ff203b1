/*
 * Stand-in for OpenCV's Android helper org.opencv.android.Utils (its natives exist only in
 * OpenCV's Android build). It converts between android.graphics.Bitmap and org.opencv.core.Mat
 * in Java over the desktop OpenCV classes, with the Android class's rules: a Bitmap becomes an
 * RGBA CV_8UC4 Mat; a CV_8UC1, CV_8UC3 (RGB) or CV_8UC4 (RGBA) Mat of the Bitmap's size is
 * written into an ARGB_8888 or RGB_565 Bitmap.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        bitmapToMat(bmp, mat, false);
    }

    /**
     * unPremultiplyAlpha false (Android's default): the Mat gets the Bitmap's stored, premultiplied
     * values; true: straight colours (what Bitmap.getPixels gives).
     */
    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        if (bmp == null) {
            throw new IllegalArgumentException("bmp == null");
        }
        if (mat == null) {
            throw new IllegalArgumentException("mat == null");
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        // Any Bitmap config is read here; Android's Utils accepts only ARGB_8888 and RGB_565.
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0, j = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = p >>> 24;
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            if (!unPremultiplyAlpha && bmp.getConfig() == Bitmap.Config.ARGB_8888 && bmp.isPremultiplied() && a != 255) {
                // Android's default keeps the Bitmap's stored (premultiplied) values.
                r = r * a / 255;
                g = g * a / 255;
                b = b * a / 255;
            }
            rgba[j++] = (byte) r;
            rgba[j++] = (byte) g;
            rgba[j++] = (byte) b;
            rgba[j++] = (byte) a;
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /**
     * As Android's default (premultiplyAlpha false): the Mat's values are stored as they are, that
     * is taken as premultiplied.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        if (mat == null) {
            throw new IllegalArgumentException("mat == null");
        }
        if (bmp == null) {
            throw new IllegalArgumentException("bmp == null");
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        if (mat.cols() != w || mat.rows() != h) {
            throw new IllegalArgumentException("Mat and Bitmap sizes differ");
        }
        int type = mat.type();
        int channels;
        if (type == CvType.CV_8UC1) {
            channels = 1;
        } else if (type == CvType.CV_8UC3) {
            channels = 3;
        } else if (type == CvType.CV_8UC4) {
            channels = 4;
        } else {
            throw new IllegalArgumentException("Mat type must be CV_8UC1, CV_8UC3 or CV_8UC4");
        }
        Mat src = mat.isContinuous() ? mat : mat.clone();
        byte[] data = new byte[w * h * channels];
        src.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0, j = 0; i < pixels.length; i++) {
            int r, g, b, a = 255;
            if (channels == 1) {
                r = g = b = data[j++] & 0xff;
            } else {
                r = data[j++] & 0xff;
                g = data[j++] & 0xff;
                b = data[j++] & 0xff;
                if (channels == 4) {
                    a = data[j++] & 0xff;
                }
            }
            if (a != 0 && a != 255) {
                r = Math.min(255, r * 255 / a);
                g = Math.min(255, g * 255 / a);
                b = Math.min(255, b * 255 / a);
            }
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        if (src != mat) {
            src.release();
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
