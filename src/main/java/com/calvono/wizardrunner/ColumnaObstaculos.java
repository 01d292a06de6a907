package com.calvono.wizardrunner;

/**
 * Sets tipo 1; subclasses set tipoColumna, 0 for pillars.
 */
public class ColumnaObstaculos extends Columna {
    protected int tipoColumna;
    /*
    *  0 = pilares
    * */

    public ColumnaObstaculos(Controlador controlador, int x) {
        super(controlador, x);
        super.tipo = 1;
    }

    @Override
    public int getX() { return super.x; } // devuelve la x de la primera imagen de la columna
    public int getTipoColumna() { return tipoColumna; }
    @Override
    public int getAncho() { return super.ancho; }
}
