/*
 * Obstacle at x, drawn with the castle stone pillar image from resources.
 */
package com.calvono.wizardrunner;

public class PilarPiedra extends Obstaculo
{
    public PilarPiedra(Controlador controlador, int x)
    {
        super(x);
        imagen = controlador.getRecursos().getPilarPiedraCastillo();
    }
}
