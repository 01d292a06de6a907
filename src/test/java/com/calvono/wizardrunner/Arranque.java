package com.calvono.wizardrunner;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not part of the test run): mvn -B test -Dtest=Arranque launches the game on a
 * landscape screen and saves the menu as the player sees it in target/pantalla.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque extends Partida {

    @Test
    public void arranca() throws Exception {
        abre();
        Bitmap anterior = marco();
        espera("el menú dibujado", () -> marco() != anterior);
        File png = new File("target/pantalla.png");
        try (FileOutputStream salida = new FileOutputStream(png)) {
            marco().compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println(png.getAbsolutePath());
    }
}
