/*
 * Stand-in for ML Kit's com.google.mlkit.vision.segmentation.Segmentation with the selfie
 * segmenter (Google's runs a native model that is not served here). Its client separates the
 * person from a plain backdrop: the backdrop colour is the median of the image's top row and the
 * upper two thirds of its side columns; the backdrop is the region of pixels close to that colour
 * (RGB distance under 48) that is connected to those edges. Pixels of that region get a
 * confidence rising from 0 with their distance (at most 0.5), all others 1. In stream mode the
 * walk runs on every second pixel and the result is spread to the full size. The mask is
 * delivered through a Task like ML Kit's.
 */
package com.google.mlkit.vision.segmentation;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

public class Segmentation {

    private static final double BACKDROP_DISTANCE = 48.0;

    private Segmentation() {
    }

    public static Segmenter getClient(SelfieSegmenterOptions options) {
        return new BackdropSegmenter(options);
    }

    private static final class BackdropSegmenter implements Segmenter {

        private final SelfieSegmenterOptions options;
        private boolean closed;

        BackdropSegmenter(SelfieSegmenterOptions options) {
            this.options = options;
        }

        @Override
        public Task<SegmentationMask> process(InputImage image) {
            if (closed) {
                return Tasks.forException(new IllegalStateException("This segmenter is already closed!"));
            }
            try {
                // The mask is computed on the calling thread, so the Task is already complete when
                // returned; ML Kit's segmenter works in the background.
                return Tasks.forResult(segment(image.getBitmapInternal()));
            } catch (RuntimeException e) {
                return Tasks.forException(e);
            }
        }

        @Override
        public void close() {
            closed = true;
        }

        private SegmentationMask segment(Bitmap bitmap) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int step = options.getDetectorMode() == SelfieSegmenterOptions.STREAM_MODE ? 2 : 1;
            int gw = Math.max(1, (width + step - 1) / step);
            int gh = Math.max(1, (height + step - 1) / step);

            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] grid = new int[gw * gh];
            for (int gy = 0; gy < gh; gy++) {
                for (int gx = 0; gx < gw; gx++) {
                    grid[gy * gw + gx] = pixels[Math.min(height - 1, gy * step) * width + Math.min(width - 1, gx * step)];
                }
            }

            // seeds: top row and the upper two thirds of both side columns
            int sideRows = Math.max(1, gh * 2 / 3);
            int[] seeds = new int[gw + sideRows * 2];
            int seedCount = 0;
            for (int gx = 0; gx < gw; gx++) {
                seeds[seedCount++] = gx;
            }
            for (int gy = 0; gy < sideRows; gy++) {
                seeds[seedCount++] = gy * gw;
                seeds[seedCount++] = gy * gw + gw - 1;
            }
            int backdrop = medianColor(grid, seeds, seedCount);

            double[] distance = new double[grid.length];
            for (int i = 0; i < grid.length; i++) {
                distance[i] = colorDistance(grid[i], backdrop);
            }

            boolean[] isBackdrop = new boolean[grid.length];
            int[] queue = new int[grid.length];
            int head = 0;
            int tail = 0;
            for (int s = 0; s < seedCount; s++) {
                int p = seeds[s];
                if (!isBackdrop[p] && distance[p] < BACKDROP_DISTANCE) {
                    isBackdrop[p] = true;
                    queue[tail++] = p;
                }
            }
            while (head < tail) {
                int p = queue[head++];
                int x = p % gw;
                int y = p / gw;
                if (x > 0) tail = visit(p - 1, distance, isBackdrop, queue, tail);
                if (x < gw - 1) tail = visit(p + 1, distance, isBackdrop, queue, tail);
                if (y > 0) tail = visit(p - gw, distance, isBackdrop, queue, tail);
                if (y < gh - 1) tail = visit(p + gw, distance, isBackdrop, queue, tail);
            }

            ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            FloatBuffer floats = buffer.asFloatBuffer();
            for (int y = 0; y < height; y++) {
                int gy = Math.min(gh - 1, y / step);
                for (int x = 0; x < width; x++) {
                    int g = gy * gw + Math.min(gw - 1, x / step);
                    float confidence = isBackdrop[g]
                            ? (float) Math.min(0.5, distance[g] / (2 * BACKDROP_DISTANCE))
                            : 1.0f;
                    floats.put(confidence);
                }
            }
            buffer.rewind();
            return new SegmentationMask(buffer, width, height);
        }

        private static int visit(int p, double[] distance, boolean[] isBackdrop, int[] queue, int tail) {
            if (!isBackdrop[p] && distance[p] < BACKDROP_DISTANCE) {
                isBackdrop[p] = true;
                queue[tail++] = p;
            }
            return tail;
        }

        private static int medianColor(int[] grid, int[] seeds, int count) {
            int[] r = new int[count];
            int[] g = new int[count];
            int[] b = new int[count];
            for (int i = 0; i < count; i++) {
                int c = grid[seeds[i]];
                r[i] = (c >> 16) & 0xff;
                g[i] = (c >> 8) & 0xff;
                b[i] = c & 0xff;
            }
            Arrays.sort(r);
            Arrays.sort(g);
            Arrays.sort(b);
            return 0xff000000 | (r[count / 2] << 16) | (g[count / 2] << 8) | b[count / 2];
        }

        private static double colorDistance(int c1, int c2) {
            int dr = ((c1 >> 16) & 0xff) - ((c2 >> 16) & 0xff);
            int dg = ((c1 >> 8) & 0xff) - ((c2 >> 8) & 0xff);
            int db = (c1 & 0xff) - (c2 & 0xff);
            return Math.sqrt(dr * dr + dg * dg + db * db);
        }
    }
}
