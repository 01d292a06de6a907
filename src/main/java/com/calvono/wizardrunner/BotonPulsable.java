/*
 * Button with two images: onDraw draws the pressed or the normal bitmap at the inherited x and y,
 * chosen by the pulsado flag, and the size handed to Boton is taken from the normal image.
 */
package com.calvono.wizardrunner;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BotonPulsable extends Boton{

    private Bitmap imagenSin;
    private Bitmap imagenCon;

    /**
     * Argument order is pressed image first, normal image second.
     */
    public BotonPulsable(Bitmap imagenCon, Bitmap imagenSin, int x, int y){
        super(imagenSin.getWidth(), imagenSin.getHeight(), x, y);
        this.imagenSin = imagenSin;
        this.imagenCon = imagenCon;
    }

    @Override
    public void onDraw(Canvas canvas, boolean pulsado){
        if (pulsado){
            if (imagenCon != null) {
                canvas.drawBitmap(imagenCon, x, y, null);
            }
        } else {if (imagenSin != null) {
                canvas.drawBitmap(imagenSin, x, y, null);
            }
        }
    }

    public Bitmap getImagenSin() {
        return imagenSin;
    }

    public Bitmap getImagenCon() {
        return imagenCon;
    }
}
