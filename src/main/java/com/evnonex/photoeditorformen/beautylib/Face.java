package com.evnonex.photoeditorformen.beautylib;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A face from its 68 landmarks and its box (left, top, right, bottom). Landmarks are taken by their number, so
 * when several faces are listed the last one wins, as the box does. Left and right are as seen in the picture.
 */
public class Face {

    private final Landmark[] points = new Landmark[68];
    private final Rect faceRect;

    public Face(List<Landmark> landmarks, int[] rect) {
        for (Landmark landmark : landmarks) {
            points[landmark.getType()] = landmark;
        }
        faceRect = new Rect(rect[0], rect[1], rect[2], rect[3]);
    }

    private List<Landmark> range(int from, int to) {
        List<Landmark> list = new ArrayList<>(Arrays.asList(points).subList(from, to));
        list.removeAll(Collections.singleton(null));
        return list;
    }

    /** The face box; callers may move its edges. */
    public Rect getFaceRect() {
        return faceRect;
    }

    public List<Landmark> getJawLandmarks() {
        return range(0, 17);
    }

    /** The upper jaw line on the left, beside the cheek. */
    public List<Landmark> getLeftSlimLandmarks() {
        return range(1, 6);
    }

    public List<Landmark> getRightSlimLandmarks() {
        return range(11, 16);
    }

    public List<Landmark> getLeftEyeLandmarks() {
        return range(36, 42);
    }

    public List<Landmark> getRightEyeLandmarks() {
        return range(42, 48);
    }

    public List<Landmark> getOuterMouthLandmarks() {
        return range(48, 60);
    }

    public List<Landmark> getInnerMouthLandmarks() {
        return range(60, 68);
    }
}
