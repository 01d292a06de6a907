package com.calvono.wizardrunner;

import android.graphics.Canvas;

/**
 * Base of the menu buttons: a rectangle in canvas units that answers to a tap inside it.
 */
public abstract class Boton {
    protected int ancho, alto;
    protected int x, y;

    public Boton(int ancho, int alto, int x, int y){
        this.ancho = ancho;
        this.alto = alto;
        this.x = x;
        this.y = y;
    }

    public abstract void onDraw(Canvas canvas, boolean pulsado);

    // true si el punto (en unidades del canvas) cae dentro del botón
    public boolean hayToque(float x, float y){
        return x >= this.x && x < this.x + ancho && y >= this.y && y < this.y + alto;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
