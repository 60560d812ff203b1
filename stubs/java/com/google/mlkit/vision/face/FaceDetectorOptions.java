/*
 * Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetectorOptions: the options the app
 * gives the face detector stand-in (performance mode and smallest face size).
 */
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {

    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;

    private final int performanceMode;
    private final float minFaceSize;

    private FaceDetectorOptions(int performanceMode, float minFaceSize) {
        this.performanceMode = performanceMode;
        this.minFaceSize = minFaceSize;
    }

    public int getPerformanceMode() {
        return performanceMode;
    }

    /** Smallest face to find, as the ratio of the face's width to the image's width. */
    public float getMinFaceSize() {
        return minFaceSize;
    }

    /**
     * Only performance mode and smallest face size; ML Kit's builder also sets landmark, contour,
     * classification and tracking modes.
     */
    public static class Builder {
        private int performanceMode = PERFORMANCE_MODE_FAST;
        private float minFaceSize = 0.1f;

        public Builder setPerformanceMode(int performanceMode) {
            this.performanceMode = performanceMode;
            return this;
        }

        public Builder setMinFaceSize(float minFaceSize) {
            this.minFaceSize = minFaceSize;
            return this;
        }

        public FaceDetectorOptions build() {
            return new FaceDetectorOptions(performanceMode, minFaceSize);
        }
    }
}
