package com.calvono.wizardrunner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.ArrayList;

public class Recursos {
    protected ArrayList<Bitmap> bloquesPiedraCastillo = new ArrayList<>();
    private Bitmap pinchoTechoCastillo, medioBloquePiedraCastillo, pilarPiedraCastillo;
    private Controlador controlador;
    protected int bloqueAnterior = -1; //Último bloque variado elegido, para no repetirlo seguido

    public Recursos(Controlador controlador) {
        this.controlador = controlador;
        //Ahora cargamos todas las imágenes:
        //Bloques:
        // Cargamos las distintas losas:
        bloquesPiedraCastillo.add(escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(), R.drawable.losa1), 20, 10));
        bloquesPiedraCastillo.add(escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(), R.drawable.losa2), 20, 10));
        bloquesPiedraCastillo.add(escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(), R.drawable.losa3), 20, 10));
        bloquesPiedraCastillo.add(escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(), R.drawable.losa4), 20, 10));
        bloquesPiedraCastillo.add(escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(), R.drawable.losa5), 20, 10));
        bloquesPiedraCastillo.add(escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(), R.drawable.losa6), 20, 10));
        bloquesPiedraCastillo.add(escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(), R.drawable.losa7), 20, 10));
        bloquesPiedraCastillo.add(escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(), R.drawable.losa8), 20, 10));

        //Pincho:
        pinchoTechoCastillo = escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(), R.drawable.pinchostecho), 20, 10);

        //Medio Bloque:
        medioBloquePiedraCastillo = escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(), R.drawable.mediobloque), 10, 10);
    }

    /**
     * Nos permite retocar una imagen originaria y sacar una copia transformada.
     * @param bitmapOriginal Recibe el bitmap original.
     * @param anchoNuevo Recibe el ancho deseado
     * @param altoNuevo Recibe el alto deseado.
     * @return Devuelve nuestra imagen nueva.
     */
    public Bitmap escalaBitmap(Bitmap bitmapOriginal, int anchoNuevo, int altoNuevo) {
        return Bitmap.createScaledBitmap(bitmapOriginal, anchoNuevo, altoNuevo, true);
    }

    /**
     * Returns index 0, the basic slab, 90% of the time, because nextInt(80) gives 0..79 and 72 of
     * those 80 values map to it. The other eight map to 0..7; for example, 75 gives index 3.
     */
    public Bitmap getBloquePiedraCastillo() {
        //Elegimos un bloque; los variados no se repiten con el elegido previamente
        int aux = controlador.getRand().nextInt(80);
        if (aux < 72) {
            aux = 0; //90% de probabilidad de usar el bloque básico.
        } else {
            aux = aux - 72;
            // A varied pick equal to the previous one is redrawn from all eight slabs. The initial
            // -1 never matches, and a redraw may land on 0.
            while (aux == bloqueAnterior) { //Se repite y generamos uno nuevo
                aux = controlador.getRand().nextInt(8);
            }
            bloqueAnterior = aux;
        }
        return bloquesPiedraCastillo.get(aux);
    }

    public Bitmap getPinchoTechoCastillo() {
        return pinchoTechoCastillo;
    }

    public Bitmap getMedioBloquePiedraCastillo() {
        return medioBloquePiedraCastillo;
    }

    /**
     * Each call builds a new 40-pixel-wide bitmap and replaces the field. 40 fits either two
     * 20-wide slabs or a 10+20+10 row.
     */
    public Bitmap getPilarPiedraCastillo() {
        //Rellenamos el pilar con bloques, alternando filas completas y filas con medios bloques:
        int anchoAjustado = 40;
        // The height is rounded down to a multiple of 10, so 485 becomes 480. Below 10 it becomes
        // 0, and createBitmap throws.
        int altoAjustado = controlador.getAltoCanvas() / 10;
        altoAjustado = altoAjustado * 10;
        Boolean completo = true;
        pilarPiedraCastillo = Bitmap.createBitmap(anchoAjustado, altoAjustado, Bitmap.Config.ARGB_8888);

        Canvas canvasAux = new Canvas(pilarPiedraCastillo);
        //Y ahora dibujamos el bitmap con el bucle para recorrer
        for (int i = 0; i < controlador.getAltoCanvas(); i += 10) {
            if (completo) {
                canvasAux.drawBitmap(getBloquePiedraCastillo(), 0, i, null);
                canvasAux.drawBitmap(getBloquePiedraCastillo(), 20, i, null);
            } else {//Fila con medio bloque a cada lado:
                canvasAux.drawBitmap(getMedioBloquePiedraCastillo(), 0, i, null);
                canvasAux.drawBitmap(getBloquePiedraCastillo(), 10, i, null);
                canvasAux.drawBitmap(getMedioBloquePiedraCastillo(), 30, i, null);
            }
            completo = !completo;
        }
        return pilarPiedraCastillo;
    }
}
