package com.calvono.wizardrunner;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Suelo {
    private Bitmap imagen;
    private int x, y;

    public Suelo(Controlador controlador, int x) {
        y = -1;
        this.x = x;
        // The random slab is chosen once here, so setX moves it without choosing again.
        imagen = controlador.getRecursos().getBloquePiedraCastillo();
        // This aligns the block's bottom edge with the canvas bottom. For example, a height of
        // 480, a block height of 10 and a getyCanvas of 0 give y = 470.
        y = controlador.getAltoCanvas() - imagen.getHeight() + controlador.getyCanvas();//Colocamos el bloque en la parte inferior de la pantalla sea cual sea la resolución.
    }

    public void onDraw(Canvas canvas) {
        if (imagen != null) {
            canvas.drawBitmap(imagen, x, y, null);
        }
    }

    public void setX(int x) {
        this.x = x;
    }
}
