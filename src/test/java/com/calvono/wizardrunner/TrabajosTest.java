/*
 * Checks each job from start to end through MainActivity as opened by abre. Taps go through toca
 * and pulsa, and the tests wait on the scene number through espera. Results are read from the
 * drawn frame, from Controlador fields by reflection, from datos.dat, or from Robolectric's
 * shadows of sounds and started activities. The scenes waited on are 0 menu, 2 game, 3 death, 4
 * help, 5 pause and 7 ad, with 10 seen right after a start button. The ad tests set MainActivity's
 * ad counters through tocaIntersticial before starting the game that should end in the
 * interstitial.
 */
package com.calvono.wizardrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.util.ArrayList;

/** One test a job, through MainActivity as the player uses it. */
@RunWith(RobolectricTestRunner.class)
public class TrabajosTest extends Partida {

    /** The colour of the frame's pixel at (x, y) in canvas units. */
    private int color(float x, float y) {
        Bitmap marco = marco();
        float escala = controlador().getEscala();
        // ORing in 0xff000000 forces full alpha, so the result compares equal to an opaque
        // Color.rgb; at scale 2, canvas (5, 1) reads bitmap pixel (10, 2).
        return marco.getPixel((int) (x * escala), (int) (y * escala)) | 0xff000000;
    }

    private void empieza(BotonPulsable boton) {
        pulsa(boton);
        espera("juego", () -> escena() == 2);
    }

    /** Plays until the wizard dies and the menu is back. */
    private void muere() {
        // Nothing taps in between, so the wizard dies on its own and the game goes through scene 3
        // back to the menu.
        espera("muerte", () -> escena() == 3);
        espera("menú", () -> escena() == 0);
    }

    @Test
    public void lanzaYMuestraElMenu() {
        abre();
        Bitmap anterior = marco();
        // Waits for a frame object other than the one at start, so the menu has been drawn at
        // least once.
        espera("menú dibujado", () -> marco() != anterior);
        BotonPulsable normal = controlador().getBtnStartNormal();
        assertEquals(Color.rgb(200, 150, 30), color(controlador().getCentroHorizontal(), normal.getY() - 70));
        assertEquals(Color.rgb(30, 140, 50), color(controlador().getBtnAltavoz().getX() + 1, normal.getY() + 1));
    }

    @Test
    public void empiezaUnaPartidaDesdeElMenu() {
        abre();
        pulsa(controlador().getBtnStartFacil());
        // Just after the tap the scene is 10 and retardo is 20; the help scene and then the game
        // follow.
        assertEquals(10, escena());
        assertEquals(20L, (long) campo(controlador(), "retardo"));
        espera("ayuda", () -> escena() == 4);
        espera("juego", () -> escena() == 2);
    }

    @Test
    public void laAyudaTocaDosVecesYElMagoSaltaDos() {
        abre();
        Mago mago = controlador().getMago();
        // The wizard's y on the menu is taken as the floor.
        int suelo = mago.getY();
        pulsa(controlador().getBtnStartNormal());
        espera("ayuda", () -> escena() == 4);
        int saltos = 0, alto = suelo;
        boolean impulsando = false, manoPulsada = false;
        while (escena() == 4) {
            // A condition that is already true just idles the main looper once, one step of this
            // loop.
            espera("paso", () -> true);
            // each jump shows the boost once
            boolean ahora = campo(mago, "impulsando");
            // Counts rising edges of impulsando, so a boost that lasts many steps counts as one
            // jump.
            if (ahora && !impulsando) {
                saltos++;
            }
            impulsando = ahora;
            // The smallest y seen is the highest point, since y grows downward.
            alto = Math.min(alto, mago.getY());
            Ayuda ayuda = campo(controlador(), "ayuda");
            // While the help is below step 5, a pixel right of and below the screen centre must at
            // some point show the pressed-hand colour.
            manoPulsada |= ayuda.getPaso() < 5 && marco() != null && color(controlador().getCentroHorizontal() + 22,
                    controlador().getCentroVertical() + controlador().getyCanvas() + 20) == Color.rgb(225, 120, 50);
        }
        assertTrue(alto < suelo - 20);
        assertEquals(2, saltos);
        assertTrue(manoPulsada);
    }

    @Test
    public void unToqueHaceSaltarAlMagoYLaGravedadLoBaja() {
        abre();
        empieza(controlador().getBtnStartNormal());
        Mago mago = controlador().getMago();
        int suelo = mago.getY();
        // Starts from rest so that the rise comes from the tap alone.
        espera("en el suelo", () -> mago.getY() == suelo);
        toca(10, 10);
        espera("sube", () -> mago.getY() < suelo - 10);
        espera("baja", () -> mago.getY() == suelo);
        // The jump neither kills the wizard nor leaves the game scene.
        assertEquals(2, escena());
    }

    @Test
    public void pasarUnaColumnaDePilaresSumaUnPunto() {
        abre();
        empieza(controlador().getBtnStartNormal());
        long ultimoToque = 0;
        Mago mago = controlador().getMago();
        // Plays by hand until the first point, failing if the wizard dies; on each step it aims at
        // the next pillar column and taps when the wizard sinks below the target.
        while ((int) campo(controlador(), "puntos") == 0) {
            espera("paso", () -> true);
            assertEquals("muerto", 2, escena());
            ColumnaPilares siguiente = null;
            ArrayList<Columna> columnas = campo(controlador(), "columnas");
            for (Object c : columnas.toArray()) {
                // A column is still ahead while its right edge, x + ancho, is at or past the
                // wizard's x.
                if (c instanceof ColumnaPilares && ((Columna) c).getX() + ((Columna) c).getAncho() >= mago.getX()) {
                    siguiente = (ColumnaPilares) c;
                    break;
                }
            }
            // The target is 48 units above the lower pillar's top, or y 100 when no pillar column
            // is ahead.
            int objetivo = siguiente == null ? 100 : ((PilarPiedra) campo(siguiente, "abajo")).getY() - 48;
            // Taps only when more than 6 units below the target and at least 200 ms after the last
            // tap, so taps do not pile up.
            if (mago.getY() > objetivo + 6 && System.currentTimeMillis() > ultimoToque + 200) {
                toca(10, 10);
                ultimoToque = System.currentTimeMillis();
            }
        }
        // Robolectric's SoundPool shadow records that the point sound was played.
        assertTrue(shadowOf(controlador().getSonidos()).wasResourcePlayed(R.raw.punto));
    }

    @Test
    public void alMorirGuardaLosPuntosDelNivelYElMenuLosMuestra() throws Exception {
        // a Hard record of 5 from an earlier run
        GestionDatos anterior = new GestionDatos(new Controlador(RuntimeEnvironment.getApplication(), new ControlaValor(-1)));
        // Writes the record to datos.dat before the activity starts, so abre loads it.
        anterior.setPuntosDificil(5);
        abre();
        empieza(controlador().getBtnStartDificil());
        muere();
        GestionDatos.Datos datos = controlador().getDatos().getDatos();
        // The zero score is kept as the last score but leaves the Hard record at 5.
        assertEquals(0, datos.getUltimosPuntosDificil());
        assertEquals(5, datos.getRecordDificil());
        // The rotating menu line is built after the return to the menu, so the test waits on
        // creadoRotatorio first.
        espera("línea de puntos", () -> campo(controlador(), "creadoRotatorio"));
        ArrayList<String> rotatorio = campo(controlador(), "rotatorio");
        // Expected text with its exact spacing.
        assertEquals("Hard     Best  5   -   Last  0", rotatorio.get(0));
    }

    @Test
    public void losDatosVuelvenEnElSiguienteArranque() throws Exception {
        abre();
        // Switches effects off, which is saved to datos.dat.
        pulsa(controlador().getBtnAltavoz());
        controlador().getDatos().setPuntos(7);
        // cierra then abre restarts the activity, which reloads datos.dat.
        cierra();
        abre();
        assertFalse(controlador().getDatos().getDatos().isEfectosActivos());
        assertEquals(7, controlador().getDatos().getDatos().getRecord());
        cierra();
        // Overwrites datos.dat with content that cannot be parsed; the next start falls back to
        // effects on and a record of 0.
        try (FileOutputStream f = actividad.openFileOutput("datos.dat", 0)) {
            f.write("{roto".getBytes());
        }
        abre();
        assertTrue(controlador().getDatos().getDatos().isEfectosActivos());
        assertEquals(0, controlador().getDatos().getDatos().getRecord());
    }

    @Test
    public void elAltavozApagaYEnciendeElSonidoYSeGuarda() throws Exception {
        abre();
        BotonPulsable altavoz = controlador().getBtnAltavoz();
        // One tap turns both effects and music off.
        pulsa(altavoz);
        GestionDatos.Datos datos = controlador().getDatos().getDatos();
        assertFalse(datos.isEfectosActivos());
        assertFalse(datos.isMusicaActiva());
        // Once a frame is drawn, the speaker's corner shows the off colour.
        espera("altavoz apagado", () -> color(altavoz.getX() + 1, altavoz.getY() + 1) == Color.rgb(150, 40, 40));
        // The change is already in the saved file.
        assertTrue(new String(java.nio.file.Files.readAllBytes(actividad.getFileStreamPath("datos.dat").toPath())).contains("\"f\":false"));
        pulsa(altavoz);
        assertTrue(datos.isEfectosActivos());
        espera("altavoz encendido", () -> color(altavoz.getX() + 1, altavoz.getY() + 1) == Color.rgb(30, 140, 50));
    }

    @Test
    public void alVolverALaAppLaPartidaSigueTrasUnToque() {
        abre();
        empieza(controlador().getBtnStartNormal());
        control.pause();
        // Leaving the app and coming back in mid-game lands in scene 5.
        control.resume();
        espera("pausa", () -> escena() == 5);
        ArrayList<Columna> columnas = campo(controlador(), "columnas");
        Columna primera = columnas.get(0);
        // The first column's x is noted to show that the world stands still while paused.
        int x = primera.getX();
        Bitmap anterior = marco();
        espera("pantalla de pausa", () -> marco() != anterior);
        assertEquals(x, primera.getX());
        // One tap resumes play, and the column moves left again.
        toca(10, 10);
        espera("juego", () -> escena() == 2);
        espera("se mueve", () -> primera.getX() < x);
    }

    @Test
    public void elBannerSaleEnElMenuYElIntersticialTrasLaPartida() throws Exception {
        abre();
        // The banner shows on the menu, is hidden during play, and shows again after death.
        assertEquals(View.VISIBLE, actividad.adView.getVisibility());
        empieza(controlador().getBtnStartDificil());
        assertEquals(View.GONE, actividad.adView.getVisibility());
        muere();
        assertEquals(View.VISIBLE, actividad.adView.getVisibility());
        // No ad after the first game, since the counters were not yet due.
        assertEquals(null, shadowOf(actividad).getNextStartedActivity());
        tocaIntersticial();
        empieza(controlador().getBtnStartDificil());
        // After the game the counters made due, scene 7 is reached and AdActivity has been
        // started.
        espera("anuncio", () -> escena() == 7 && shadowOf(actividad).peekNextStartedActivity() != null);
        Intent intent = shadowOf(actividad).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        control.pause();
        // Runs AdActivity through its lifecycle; destroying it dismisses the ad, and the game
        // returns to the menu.
        ActivityController<AdActivity> anuncio = Robolectric.buildActivity(AdActivity.class, intent).setup();
        anuncio.pause().stop().destroy();
        control.resume();
        espera("menú", () -> escena() == 0);
        // The FrameLayout holds exactly two children once back on the menu, and frames are drawn
        // again.
        assertEquals(2, actividad.fragmento.getChildCount());
        Bitmap anteriorMarco = marco();
        espera("dibuja", () -> marco() != anteriorMarco);
    }

    @Test
    public void siElIntersticialNoSeMuestraElJuegoVuelve() throws Exception {
        abre();
        // Waits until MainActivity holds a loaded interstitial.
        espera("anuncio", () -> campo(actividad, "interstitial") != null);
        // an ad that was already shown fails to show again
        ((InterstitialAd) campo(actividad, "interstitial")).show(actividad);
        // Takes out the activity start that this first show queued.
        shadowOf(actividad).getNextStartedActivity();
        tocaIntersticial();
        empieza(controlador().getBtnStartDificil());
        muere();
        // When the second show fails, the game comes back by itself: the FrameLayout has two
        // children and new frames are drawn.
        assertEquals(2, actividad.fragmento.getChildCount());
        Bitmap anterior = marco();
        espera("dibuja", () -> marco() != anterior);
    }

    /** The next game ends in the interstitial: the fourth, two minutes after the last. */
    private void tocaIntersticial() throws Exception {
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("cuentaPubli");
        f.setAccessible(true);
        // Both fields are private, so they are set by reflection; 121000 ms is just over two
        // minutes.
        f.setInt(actividad, 3);
        f = MainActivity.class.getDeclaredField("milisPubli");
        f.setAccessible(true);
        // Backdates the last ad time so the time condition already holds.
        f.setLong(actividad, System.currentTimeMillis() - 121000);
    }

    @Test
    public void lasBandasFueraDelAreaDeJuegoSeRellenan() {
        abre();
        Bitmap anterior = marco();
        espera("menú dibujado", () -> marco() != anterior);
        assertEquals(180, controlador().getAltoCanvas());
        // The 180-high game area starts below the top of the screen, so there are bands outside it
        // to fill.
        assertTrue(controlador().getyCanvas() > 0);
        // The left pixel 3 units above altoFinal carries the fill colour, and the top-left pixel
        // is not left black.
        assertEquals(Color.rgb(60, 45, 35), color(5, controlador().getAltoFinal() - 3));
        assertNotEquals(Color.BLACK, color(5, 1));
    }
}
