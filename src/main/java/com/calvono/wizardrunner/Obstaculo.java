/*
 * Keeps an obstacle's bitmap and its top-left position in canvas units, and draws the bitmap
 * there; while no bitmap is set, onDraw draws nothing.
 */
package com.calvono.wizardrunner;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Base of the pieces that kill the wizard; subclasses set imagen and y.
 */
public class Obstaculo {
    protected Bitmap imagen;
    protected int x, y;

    /**
     * Only x comes in here; y stays 0 until setY or a subclass sets it.
     */
    public Obstaculo(int x) {
        this.x = x;
    }

    public void onDraw(Canvas canvas) {
        if (imagen != null) {
            canvas.drawBitmap(imagen, x, y, null);
        }
    }

    public Bitmap getImagen() {
        return imagen;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
