package com.calvono.wizardrunner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

/**
 * Plays a short scripted tap animation while the wizard really jumps twice.
 */
public class Ayuda {

    private Controlador controlador;

    // variables representativas del dedo
    private Bitmap manoSinClick; // estado normal
    private Bitmap manoConClick; // estado pulsado

    private int x1; // pasos 0, 2 y 4
    private int y1; // pasos 0, 2 y 4
    private int x2; // paso 1 y 3 (estado manoConClick y dos píxeles arriba a la izquierda)
    private int y2; // paso 1 y 3 (estado manoConClick y dos píxeles arriba a la izquierda)

    // control
    private int paso;
    private long milisPasos;


    /*                      las funciones estarán sincronizadas con lo que sucede en el juego                       */
    public Ayuda(Controlador controlador){
        this.controlador = controlador;

        this.manoSinClick = controlador.getRecursos().escalaBitmap(BitmapFactory.decodeResource(
                controlador.getContexto().getResources(), R.drawable.manosinclick), 37, 55);
        this.manoConClick = controlador.getRecursos().escalaBitmap(BitmapFactory.decodeResource(
                controlador.getContexto().getResources(), R.drawable.manoconclick), 37, 55);

        // The hand sits at the vertical centre, shifted by the canvas top offset, and half its own
        // width right of the horizontal centre.
        y1 = controlador.getCentroVertical() + controlador.getyCanvas();
        y2 = y1 - 2;
        x1 = controlador.getCentroHorizontal() + (manoConClick.getWidth() / 2);
        x2 = x1 - 2;
    }

    /**
     * Steps 5 and above draw nothing, so the hand disappears once the script ends.
     */
    public void onDraw(Canvas canvas) {
        // método que dibuja la ayuda en la pantalla
        switch (paso) {
            case 0:
                canvas.drawBitmap(this.manoSinClick, x1, y1, null);
                break;
            case 1:
                canvas.drawBitmap(this.manoConClick, x2, y2, null);
                break;
            case 2:
                canvas.drawBitmap(this.manoSinClick, x1, y1, null);
                break;
            case 3:
                canvas.drawBitmap(this.manoConClick, x2, y2, null);
                break;
            case 4:
                canvas.drawBitmap(this.manoSinClick, x1, y1, null);
                break;
            default:
                break;
        }
    }

    /**
     * Each step waits from the previous step's time: 300, 100, 300, 100, 600 ms, about 1400 ms to
     * reach step 5. Before reset() milisPasos is 0, so step 0 passes on the first call.
     */
    public void controla() {
        // método que controla el tiempo entre los distintos pasos

        switch (paso) {
            case 0:
                if (milisPasos + 300 < System.currentTimeMillis()){
                    milisPasos = System.currentTimeMillis();
                    paso++;
                }
                break;
            case 1:
                // controlo los movimientos del mago
                if (milisPasos + 100 < System.currentTimeMillis()) {
                    milisPasos = System.currentTimeMillis();
                    paso++;
                    // The jump fires as the pressed hand is released, at the end of steps 1 and 3.
                    controlador.getMago().toca(); // para que realice dos saltos en la ayuda
                }
                break;
            case 2:
                if (milisPasos + 300 < System.currentTimeMillis()){
                    milisPasos = System.currentTimeMillis();
                    paso++;
                }
                break;
            case 3:
                // controlo los movimientos del mago
                if (milisPasos + 100 < System.currentTimeMillis()) {
                    milisPasos = System.currentTimeMillis();
                    paso++;
                    controlador.getMago().toca();
                }
                break;
            case 4:
                if (milisPasos + 600 < System.currentTimeMillis()){
                    milisPasos = System.currentTimeMillis();
                    paso++;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must be called before each replay; it restarts at step 0 and starts the timer now.
     */
    public void reset() {
        // método que resetea los valores a sus propiedades, por si se vuelve a usar
        this.paso = 0;
        milisPasos = System.currentTimeMillis();
    }

    /**
     * Values run 0 to 5; 5 means the script has finished.
     */
    public int getPaso() {
        return this.paso;
    }
}
