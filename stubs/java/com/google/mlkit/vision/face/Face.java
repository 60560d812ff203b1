/*
 * Stand-in for ML Kit's com.google.mlkit.vision.face.Face: one face that the face detector
 * stand-in (FaceDetection) found, with its bounding box in the input image's coordinates.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

/**
 * Holds only the box; ML Kit's Face also gives head angles, landmarks and contours.
 */
public class Face {

    private final Rect boundingBox;

    Face(Rect boundingBox) {
        this.boundingBox = new Rect(boundingBox);
    }

    public Rect getBoundingBox() {
        return new Rect(boundingBox);
    }
}
