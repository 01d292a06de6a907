/*
 * Paints the static background once into a canvas-sized bitmap that getFondo returns. The
 * constructor fills it black, tiles it with random stone images at reduced opacity, then overlays
 * five pillars and four shields. creaPilar builds each pillar in its own bitmap. The trozos list
 * is shared by all five creaPilar calls, so a distinct segment removed by one pillar can't appear
 * in another.
 */
package com.calvono.wizardrunner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

public class Fondo {

    private Bitmap fondo;
    private Paint sombra;

    /**
     * trozosPilarCastillo[0] is the plain segment; indices 1 to 4 are the distinct ones listed in
     * trozos.
     */
    private int[] piedrasCastillo = {R.drawable.piedrapared1, R.drawable.piedrapared2, R.drawable.piedrapared3, R.drawable.piedrapared4, R.drawable.piedrapared5, R.drawable.piedrapared6, R.drawable.piedrapared7, R.drawable.piedrapared8};
    private int[] trozosPilarCastillo = {R.drawable.pilarfondo1, R.drawable.pilarfondo2, R.drawable.pilarfondo3, R.drawable.pilarfondo4, R.drawable.pilarfondo5};
    private int[] escudosCastillo = {R.drawable.escudo1, R.drawable.escudo3, R.drawable.escudo2, R.drawable.escudo4};

    public Fondo(Controlador controlador){

        this.sombra = new Paint();
        // Alpha 100 of 255 draws each stone partly transparent over the black fill, darkening the
        // wall.
        sombra.setAlpha(100);
        int x = 0;
        int y = 0;
        int desplazamiento = 0;
        this.fondo = Bitmap.createBitmap(controlador.getAnchoCanvas(), controlador.getAltoCanvas(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(this.fondo);
        canvas.drawColor(Color.BLACK);


        // dibujaremos la piedra por todo el fondo con desplazamiento alterno en las filas para evitar rayas
        while (y < controlador.getAltoCanvas()){
            x = desplazamiento;
            while (x < controlador.getAnchoCanvas()){
                Bitmap aleatoria;
                // A new random stone is decoded and scaled to 20x10 for every cell; the grid steps
                // 20 across and 10 down until it passes the canvas size.
                aleatoria = BitmapFactory.decodeResource(controlador.getContexto().getResources(), piedrasCastillo[controlador.getRand().nextInt(piedrasCastillo.length)]);
                canvas.drawBitmap(Auxiliar.escalaBitmap(aleatoria, 20, 10), x, y, this.sombra);
                x += 20;
            }
            // Rows alternate between offset 0 and -10, half a tile, so vertical seams don't line
            // up.
            if (desplazamiento == 0){
                desplazamiento = -10;
            } else {
                desplazamiento = 0;
            }
            y += 10;
        }

        // distancia para los pilares
        int distanciaPilares = controlador.getAnchoCanvas() / 4;

        // generamos los 5 pilares
        ArrayList<Integer> trozos = new ArrayList<Integer>();
        // Holds unused distinct segment indices; creaPilar only picks while more than one remains,
        // so at most three of the four appear in the whole background.
        trozos.add(1);
        trozos.add(2);
        trozos.add(3);
        trozos.add(4);

        Bitmap img = this.creaPilar(controlador, trozos);
        // Pillars are centred on 0, a quarter, the centre, three quarters and the full width, so
        // the outer two are half off screen; with width 800 the centres are 0, 200, 400, 600 and
        // 800.
        canvas.drawBitmap(img, 0 - img.getWidth()/2, 0, null);

        img = this.creaPilar(controlador, trozos);
        canvas.drawBitmap(img, distanciaPilares - img.getWidth()/2, 0, null);

        img = this.creaPilar(controlador, trozos);
        canvas.drawBitmap(img, controlador.getCentroHorizontal() - img.getWidth()/2, 0, null);

        img = this.creaPilar(controlador, trozos);
        canvas.drawBitmap(img, (distanciaPilares*3) - img.getWidth()/2, 0, null);

        img = this.creaPilar(controlador, trozos);
        canvas.drawBitmap(img, controlador.getAnchoCanvas() - img.getWidth()/2, 0, null);

        Bitmap escudo = Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(), escudosCastillo[0]), 22, 30);
        // Shields are 22 wide, so subtracting 11 centres each in a quarter; with width 800 they
        // sit at x 89, 289, 489 and 689, top at mid-height.
        canvas.drawBitmap(escudo, (distanciaPilares/2) - 11, controlador.getAltoCanvas()/2, null);

        escudo = Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(), escudosCastillo[1]), 22, 30);
        canvas.drawBitmap(escudo, (distanciaPilares/2) - 11 + distanciaPilares, controlador.getAltoCanvas()/2, null);

        escudo = Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(), escudosCastillo[2]), 22, 30);
        canvas.drawBitmap(escudo, (distanciaPilares/2) - 11 + (distanciaPilares*2), controlador.getAltoCanvas()/2, null);

        escudo = Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(), escudosCastillo[3]), 22, 30);
        canvas.drawBitmap(escudo, (distanciaPilares/2) - 11 + (distanciaPilares*3), controlador.getAltoCanvas()/2, null);
    }

    private Bitmap creaPilar (Controlador controlador, ArrayList<Integer> trozosT){
        // genera un pilar para el fondo aleatoriamente y devuelve la imagen (canvas)
        Paint sombraPilar = new Paint();
        sombraPilar.setAlpha(150);

        Bitmap img = Bitmap.createBitmap(36, controlador.getAltoCanvas() - controlador.getAltoBloques(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(img);
        canvas.drawColor(Color.BLACK);

        int alturaAuxiliar = controlador.getAltoCanvas() - controlador.getAltoBloques() - 10;

        Bitmap aleatoria;

        // pintamos primero la base (será igual en todos)
        aleatoria = BitmapFactory.decodeResource(controlador.getContexto().getResources(), R.drawable.basepilarfondo);
        canvas.drawBitmap(Auxiliar.escalaBitmap(aleatoria, 36, 10), 0, alturaAuxiliar, sombraPilar);

        boolean diferente = false;

        // añadimos el trozo que irá diferente
        alturaAuxiliar -= 25;
        // Segments of 25 pixels stack upward from above the 10-pixel base, and the last may start
        // above 0 and be clipped; a 300-pixel pillar gets its base at 290 and segments at 265,
        // 240, down to -10.
        while (alturaAuxiliar > - 25){
            // obtenemos la imagen que pintaremos
            if (trozosT.size() > 1 && !diferente) {
                // Until this pillar has one distinct segment, each segment has a 10% chance of
                // taking a random listed index, which is then removed.
                if (controlador.getRand().nextInt(100) < 90) {
                    aleatoria = BitmapFactory.decodeResource(controlador.getContexto().getResources(), trozosPilarCastillo[0]);
                } else {
                    // sacamos una posición aleatoria de las pendiente a poner y esa imagen será la que distinga
                    int posicion = controlador.getRand().nextInt(trozosT.size());
                    aleatoria = BitmapFactory.decodeResource(controlador.getContexto().getResources(), trozosPilarCastillo[trozosT.get(posicion)]);
                    trozosT.remove(posicion);
                    diferente = true;
                }
            } else {
                aleatoria = BitmapFactory.decodeResource(controlador.getContexto().getResources(), trozosPilarCastillo[0]);
            }
            canvas.drawBitmap(Auxiliar.escalaBitmap(aleatoria, 36, 25), 0, alturaAuxiliar, sombraPilar);
            alturaAuxiliar -= 25;
        }

        // línea del pilar
        Paint sombraBase = new Paint();
        sombraBase.setAlpha(150);
        sombraBase.setColor(Color.BLACK);
        // Semi-transparent black band over the top 11 rows, under the 10-pixel capital.
        canvas.drawRect(0, 0, 36, 10 + 1, sombraBase);

        // capitel pilar
        canvas.drawBitmap(Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(), R.drawable.capitelpilarfondo), 36, 10), 0, 0, sombraPilar);
        return img;
    }

    public Bitmap getFondo() {
        return fondo;
    }
}
