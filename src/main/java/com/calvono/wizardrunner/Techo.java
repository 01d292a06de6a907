/*
 * Ceiling spike obstacle, placed at the visible canvas's top offset.
 */
package com.calvono.wizardrunner;

public class Techo extends Obstaculo {

    public Techo(Controlador controlador, int x) {
        super(x);
        // Same vertical offset Suelo adds, so spikes hang from screen top.
        y = controlador.getyCanvas();
        imagen = controlador.getRecursos().getPinchoTechoCastillo();

    }
}
