/*
 * Column made of a Techo and a Suelo that share its x; each controla moves the column, copies x to
 * both parts, then tests pixel collision with the wizard.
 */
package com.calvono.wizardrunner;

import android.graphics.Canvas;

public class ColumnaNormal extends Columna {

    private Techo techo;
    private Suelo suelo;

    public ColumnaNormal(Controlador controlador, int x) {
        super(controlador, x);
        super.tipo = 0;
        this.techo = new Techo(controlador, x);
        this.suelo = new Suelo(controlador, x);
        super.ancho = techo.getImagen().getWidth();
    }

    @Override
    public void onDraw (Canvas canvas)
    {
        this.techo.onDraw(canvas);
        this.suelo.onDraw(canvas);
    }

    @Override
    public void controla()
    {
        super.controla();

        this.techo.setX(super.x);
        this.suelo.setX(super.x);

        // compruebo si hay choque con el mago en esta columna
        if (!super.controlador.getMuerto()) {
            // Runs only while alive, so a false result never clears an earlier death; only the
            // Techo image is tested, and hayChoque needs overlapping non-transparent pixels in
            // both bitmaps.
            super.controlador.setMuerto(Auxiliar.hayChoque(super.controlador.getMago().getImagenActual(),
                    super.controlador.getMago().getX(), super.controlador.getMago().getY(),
                    this.techo.getImagen(), this.techo.getX(), this.techo.getY()));
        }
    }
}
