package com.calvono.wizardrunner;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class Auxiliar {

    // método para escalar el bitmap
    public static Bitmap escalaBitmap(Bitmap bitmap, int nuevoAncho, int nuevoAlto) {
        return Bitmap.createScaledBitmap(bitmap, nuevoAncho, nuevoAlto, true);
    }

    // método para detectar choques (dos imágenes) mediante Rect y pixel a pixel
    public static boolean hayChoque(Bitmap imagen1, int x1, int y1, Bitmap imagen2, int x2, int y2){
        if (imagen1 == null || imagen2 == null){
            return false;
        }
        // Rectangles are in canvas coordinates; right and bottom are exclusive, so a bitmap W
        // pixels wide at x covers x to x+W-1.
        Rect rect1 = new Rect(x1, y1, x1 + imagen1.getWidth(), y1 + imagen1.getHeight());
        Rect rect2 = new Rect(x2, y2, x2 + imagen2.getWidth(), y2 + imagen2.getHeight());

        if (!Rect.intersects(rect1, rect2)){
            return false;
        } else {
            // Only the overlap is scanned; subtracting each origin turns canvas coordinates into
            // that bitmap's own pixel coordinates. A pixel value of 0 counts as empty.
            Rect aux = new Rect(Math.max(rect1.left, rect2.left), Math.max(rect1.top, rect2.top),
                    Math.min(rect1.right, rect2.right), Math.min(rect1.bottom, rect2.bottom));
            for (int x = aux.left; x < aux.right; x++){
                for (int y = aux.top; y < aux.bottom; y++){
                    // si hay colisión de píxeles (ninguno de los píxeles es transparente) devolvemos que hay choque
                    if ((imagen1.getPixel(x - x1, y - y1) != 0) && (imagen2.getPixel(x - x2, y - y2) != 0)){
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
