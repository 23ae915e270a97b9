/*
 * Rotates the view about the Y axis from 0 to 360 degrees over the animation's run.
 */
package com.elnerio.android.lib.view.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view once around its vertical axis through the given centre, as a card turned over.
 */
public class FlipAnimation extends Animation {

    private final float centerX;
    private final float centerY;
    private final Camera camera = new Camera();

    public FlipAnimation(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        // save and restore keep each frame's rotation from adding to the last.
        camera.save();
        camera.rotateY(360f * interpolatedTime);
        camera.getMatrix(matrix);
        camera.restore();
        // Camera rotates about the origin, so the centre is moved there first and back after.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
