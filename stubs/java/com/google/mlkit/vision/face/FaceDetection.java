/*
 * Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetection (Google's on-device face
 * detector runs a native model that is not served here). Its client finds faces by skin tone:
 * pixels whose YCbCr colour lies in the skin range are grouped into connected regions on a
 * sample grid (every 4th pixel in fast mode, every 2nd in accurate mode), and each region that is
 * wide enough (the options' smallest face size), taller than a third of its width, at most
 * 2.5 times as tall as wide and fills at least 40% of its box is a face. Faces come sorted from
 * the largest down; the result is delivered through a Task like ML Kit's.
 */
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FaceDetection {

    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new SkinToneFaceDetector(options);
    }

    private static final class SkinToneFaceDetector implements FaceDetector {

        private final FaceDetectorOptions options;
        private boolean closed;

        SkinToneFaceDetector(FaceDetectorOptions options) {
            this.options = options;
        }

        @Override
        public Task<List<Face>> process(InputImage image) {
            if (closed) {
                return Tasks.forException(new IllegalStateException("This detector is already closed!"));
            }
            try {
                // The detection runs on the calling thread, so the Task is already complete when
                // returned; ML Kit's detector works in the background.
                return Tasks.forResult(detect(image.getBitmapInternal()));
            } catch (RuntimeException e) {
                return Tasks.forException(e);
            }
        }

        @Override
        public void close() {
            closed = true;
        }

        private List<Face> detect(Bitmap bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int step = options.getPerformanceMode() == FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE ? 2 : 4;
            int gw = Math.max(1, width / step);
            int gh = Math.max(1, height / step);

            int[] row = new int[width];
            boolean[] skin = new boolean[gw * gh];
            for (int gy = 0; gy < gh; gy++) {
                bitmap.getPixels(row, 0, width, 0, Math.min(height - 1, gy * step), width, 1);
                for (int gx = 0; gx < gw; gx++) {
                    skin[gy * gw + gx] = isSkin(row[Math.min(width - 1, gx * step)]);
                }
            }

            List<Face> faces = new ArrayList<>();
            List<Integer> areas = new ArrayList<>();
            boolean[] seen = new boolean[skin.length];
            int[] queue = new int[skin.length];
            for (int start = 0; start < skin.length; start++) {
                if (!skin[start] || seen[start]) {
                    continue;
                }
                // breadth-first walk over the 4-connected skin region
                int head = 0;
                int tail = 0;
                queue[tail++] = start;
                seen[start] = true;
                int minX = gw, minY = gh, maxX = -1, maxY = -1;
                while (head < tail) {
                    int p = queue[head++];
                    int x = p % gw;
                    int y = p / gw;
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                    if (x > 0 && skin[p - 1] && !seen[p - 1]) { seen[p - 1] = true; queue[tail++] = p - 1; }
                    if (x < gw - 1 && skin[p + 1] && !seen[p + 1]) { seen[p + 1] = true; queue[tail++] = p + 1; }
                    if (y > 0 && skin[p - gw] && !seen[p - gw]) { seen[p - gw] = true; queue[tail++] = p - gw; }
                    if (y < gh - 1 && skin[p + gw] && !seen[p + gw]) { seen[p + gw] = true; queue[tail++] = p + gw; }
                }
                int boxW = maxX - minX + 1;
                int boxH = maxY - minY + 1;
                float fill = (float) tail / (boxW * boxH);
                float aspect = (float) boxH / boxW;
                boolean wideEnough = boxW * step >= options.getMinFaceSize() * width && boxW >= 3;
                if (wideEnough && fill >= 0.4f && aspect >= 0.33f && aspect <= 2.5f) {
                    Rect box = new Rect(minX * step, minY * step,
                            Math.min(width, (maxX + 1) * step), Math.min(height, (maxY + 1) * step));
                    int index = 0;
                    while (index < areas.size() && areas.get(index) >= tail) {
                        index++;
                    }
                    areas.add(index, tail);
                    faces.add(index, new Face(box));
                }
            }
            return Collections.unmodifiableList(faces);
        }

        /** Skin range in YCbCr (Chai and Ngan), with dark pixels left out. */
        private static boolean isSkin(int argb) {
            int r = (argb >> 16) & 0xff;
            int g = (argb >> 8) & 0xff;
            int b = argb & 0xff;
            double y = 0.299 * r + 0.587 * g + 0.114 * b;
            double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
            double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
            return y > 40 && cr >= 133 && cr <= 173 && cb >= 77 && cb <= 127;
        }
    }
}
