/*
 * Base for scrolling columns: each controla call moves x left by the controller's current speed,
 * while subclasses set tipo and ancho and override onDraw and controla for their own parts.
 */
package com.calvono.wizardrunner;

import android.graphics.Canvas;

public class Columna {
    protected int tipo;
    /*
    *  0 = normal
    *  1 = obstáculos
    * */
    protected int x; // posición
    protected Controlador controlador;
    /**
     * Stays 0 until a subclass constructor sets it.
     */
    protected int ancho;
    protected boolean puntoSumado = false;


    public Columna(Controlador controlador, int x){
        this.controlador = controlador;
        this.x = x;
    }

    public void onDraw(Canvas canvas){

    }

    public void controla(){
        x -= controlador.getVelocidad();
    }

    public int getX()
    {
        return x;
    }

    public int getTipo(){
        return this.tipo;
    }

    public int getAncho()
    {
        return ancho;
    }

    public boolean isPuntoSumado() {
        return puntoSumado;
    }

    public void setPuntoSumado(boolean puntoSumado) {
        this.puntoSumado = puntoSumado;
    }
}
