package com.calvono.wizardrunner;

import android.graphics.Canvas;

public class ColumnaPilares extends ColumnaObstaculos {

    private PilarPiedra arriba;
    private PilarPiedra abajo;

    public ColumnaPilares(Controlador controlador, int x) {
        super(controlador, x);
        super.tipoColumna = 0;

        // el hueco para pasar debe ser 3 veces el alto del mago
        int huecoPilares = 3 * super.controlador.getMago().getAltoMago();
        this.arriba = new PilarPiedra(controlador, x);
        this.abajo = new PilarPiedra(controlador, x);

        // dejo un margen superior igual a los dos suelos y me quedo un margen inferior para sacar el pilar del abajo
        int minimo = (2* super.controlador.getAltoBloques()) + huecoPilares + super.controlador.getyCanvas();
        int dif = (super.controlador.getAltoCanvas() - (2* super.controlador.getAltoBloques())) - minimo;
        // nextInt needs dif > 0, or it throws; abajo's top lands in [minimo, minimo+dif).
        this.abajo.setY(minimo + super.controlador.getRand().nextInt(dif));
        // The upper pillar's bottom ends exactly huecoPilares above the lower pillar's top.
        this.arriba.setY(this.abajo.getY() - (huecoPilares + this.arriba.getImagen().getHeight()));

        // el ancho será el del pilar
        super.ancho = this.arriba.getImagen().getWidth();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        this.arriba.onDraw(canvas);
        this.abajo.onDraw(canvas);
    }

    @Override
    public void controla()
    {
        super.controla();
        this.arriba.setX(super.x);
        this.abajo.setX(super.x);

        // compruebo si hay choque con el mago en esta columna
        if (!super.controlador.getMuerto()) {
            // Death if the wizard's image overlaps either pillar.
            super.controlador.setMuerto(Auxiliar.hayChoque(super.controlador.getMago().getImagenActual(),
                    super.controlador.getMago().getX(), super.controlador.getMago().getY(),
                    this.arriba.getImagen(), this.arriba.getX(), this.arriba.getY()) || Auxiliar.hayChoque(super.controlador.getMago().getImagenActual(),
                    super.controlador.getMago().getX(), super.controlador.getMago().getY(),
                    this.abajo.getImagen(), this.abajo.getX(), this.abajo.getY()));
        }
    }
}
