/*
 * Stand-in for ML Kit's com.google.mlkit.vision.segmentation.SegmentationMask: one float per
 * pixel (row by row, native byte order), the confidence in [0, 1] that the pixel belongs to the
 * person in front, as the selfie segmenter stand-in (Segmentation) computed it.
 */
package com.google.mlkit.vision.segmentation;

import java.nio.ByteBuffer;

public class SegmentationMask {

    private final ByteBuffer buffer;
    private final int width;
    private final int height;

    SegmentationMask(ByteBuffer buffer, int width, int height) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
