/*
 * Checks the game rules that the job tests rest on: pixel collision, button hit boxes, saving and
 * reloading records, run counting, tile variety, the pillar gap, wizard movement and death,
 * restarting the loops, and canvas sizing. Most tests build pieces by hand on sinCargar, a
 * Controlador made without an activity. Tests that need loaded sizes call abre first, and some
 * then pause the activity before building pieces.
 */
package com.calvono.wizardrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest extends Partida {

    /**
     * Built on the application context with a ControlaValor of -1, and tied to no activity; used
     * by the tests that never call abre.
     */
    private final Controlador sinCargar = new Controlador(RuntimeEnvironment.getApplication(), new ControlaValor(-1));

    /**
     * A fully opaque square of one colour, lado pixels on each side.
     */
    private static Bitmap cuadro(int lado, int color) {
        Bitmap b = Bitmap.createBitmap(lado, lado, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void hayChoqueSoloSiSeTocanPixelesOpacos() {
        Bitmap a = cuadro(10, Color.RED);
        Bitmap b = cuadro(10, Color.BLUE);
        // Side by side: a covers x 0..9 and b starts at 10, so the two share no pixel.
        assertFalse(Auxiliar.hayChoque(a, 0, 0, b, 10, 0));
        // An offset of (9, 9) overlaps only a's bottom-right pixel, and that one opaque pair is
        // enough for a hit.
        assertTrue(Auxiliar.hayChoque(a, 0, 0, b, 9, 9));
        // b opaque only in its right half: the overlap with a is transparent
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 10; y++) {
                b.setPixel(x, y, Color.TRANSPARENT);
            }
        }
        // Placed at x 6, b's transparent columns 0..4 fall on 6..10 and its opaque ones on 11..15,
        // past a's last column 9, so nothing opaque meets.
        assertFalse(Auxiliar.hayChoque(a, 0, 0, b, 6, 0));
        // Placed at x 4, b's opaque column 5 lands on a's column 9, so they collide.
        assertTrue(Auxiliar.hayChoque(a, 0, 0, b, 4, 0));
    }

    @Test
    public void unBotonSoloRespondeDentroDeSuRectangulo() {
        // The button takes its size from the 10-pixel image, so it covers x from 20 to below 30
        // and y from 30 to below 40.
        BotonPulsable boton = new BotonPulsable(null, cuadro(10, Color.RED), 20, 30);
        assertTrue(boton.hayToque(20, 30));
        assertTrue(boton.hayToque(29.5f, 39.5f));
        // The right edge is exclusive, so x = 30 is already outside.
        assertFalse(boton.hayToque(30, 35));
        // y = 29.9 is just above the top edge.
        assertFalse(boton.hayToque(25, 29.9f));
    }

    @Test
    public void elRecordSoloCambiaConMasPuntosEnCadaNivel() {
        // Each level keeps its own last score and its own record; a lower score replaces only the
        // last score.
        GestionDatos datos = new GestionDatos(sinCargar);
        GestionDatos.Datos d = datos.getDatos();
        datos.setPuntos(5);
        datos.setPuntos(3);
        assertEquals(3, d.getUltimosPuntos());
        assertEquals(5, d.getRecord());
        datos.setPuntosFacil(4);
        datos.setPuntosFacil(2);
        assertEquals(2, d.getUltimosPuntosFacil());
        assertEquals(4, d.getRecordFacil());
        datos.setPuntosDificil(1);
        datos.setPuntosDificil(9);
        assertEquals(9, d.getUltimosPuntosDificil());
        assertEquals(9, d.getRecordDificil());
        // Hard's 9 leaves the Normal and Easy records as they were.
        assertEquals(5, d.getRecord());
        assertEquals(4, d.getRecordFacil());
    }

    @Test
    public void losDatosVuelvenIgualesDeDatosDat() throws Exception {
        // The setters write datos.dat themselves, since the file is read back below with no save
        // call.
        GestionDatos datos = new GestionDatos(sinCargar);
        datos.setPuntos(10);
        datos.setPuntosFacil(3);
        datos.setEfectosActivos(false);
        String linea = new String(Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath("datos.dat").toPath()));
        // the file's own encoding: 10 is kept as 135 (last) and 104 (record)
        assertTrue(linea, linea.contains("\"u\":135") && linea.contains("\"r\":104"));
        // A fresh instance shows the values come back from the file, not from memory.
        GestionDatos leidos = new GestionDatos(sinCargar);
        leidos.leeArchivo();
        GestionDatos.Datos d = leidos.getDatos();
        assertEquals(10, d.getUltimosPuntos());
        assertEquals(10, d.getRecord());
        assertEquals(3, d.getRecordFacil());
        assertFalse(d.isEfectosActivos());
        // Music was never changed here and reads back on.
        assertTrue(d.isMusicaActiva());
    }

    @Test
    public void lasEjecucionesSeCuentanHastaCuatroSiNoHayVoto() {
        GestionDatos datos = new GestionDatos(sinCargar);
        // A first save makes sure each read below finds a file; each read then adds one run,
        // stopping at 4.
        datos.guardaArchivo();
        for (int i = 1; i <= 6; i++) {
            datos.leeArchivo();
            assertEquals(Math.min(i, 4), datos.getDatos().getEjecuciones());
        }
        datos.getDatos().setEjecuciones(1);
        // With votado set, a read leaves the count at the 1 set just before.
        datos.setVotado(true);
        datos.leeArchivo();
        assertEquals(1, datos.getDatos().getEjecuciones());
    }

    @Test
    public void unaLosaVariadaNuncaSaleDosVecesSeguidas() {
        Recursos recursos = new Recursos(sinCargar);
        // Index 0 counts as the plain tile; any other bitmap is a varied one.
        Bitmap basica = recursos.bloquesPiedraCastillo.get(0);
        Bitmap anterior = null;
        int variadas = 0;
        for (int i = 0; i < 5000; i++) {
            Bitmap losa = recursos.getBloquePiedraCastillo();
            // Compares Bitmap objects by identity, so a repeat means the same object twice in a
            // row.
            if (losa != basica) {
                variadas++;
                // A varied tile never equals the one drawn just before; the plain tile may repeat.
                assertNotEquals(anterior, losa);
            }
            anterior = losa;
        }
        // Across 5000 draws, more than 100 must be varied, so the varied tiles really do turn up.
        assertTrue(variadas > 100);
    }

    @Test
    public void elHuecoEntrePilaresEsDeTresMagos() {
        abre();
        control.pause();
        // Runs 50 times so the gap holds for every column built, not just one.
        for (int i = 0; i < 50; i++) {
            ColumnaPilares columna = new ColumnaPilares(controlador(), 200);
            PilarPiedra arriba = campo(columna, "arriba");
            PilarPiedra abajo = campo(columna, "abajo");
            // The gap is the lower pillar's top minus the upper pillar's bottom; with a wizard 24
            // high, for example, it must be 72.
            assertEquals(3 * controlador().getMago().getAltoMago(), abajo.getY() - (arriba.getY() + arriba.getImagen().getHeight()));
            // The column's x is passed on unchanged to its lower pillar.
            assertEquals(200, abajo.getX());
        }
    }

    @Test
    public void losPinchosDelTechoMatanYElSueloNo() {
        abre();
        control.pause();
        Mago mago = controlador().getMago();
        // The column sits at the wizard's own x, so whether it kills depends only on the wizard's
        // height.
        ColumnaNormal columna = new ColumnaNormal(controlador(), mago.getX());
        // Clears any death the running game had set, so only this column's check counts.
        controlador().setMuerto(false);
        // On the floor, touching the column's lower part does not kill.
        columna.controla();
        assertFalse(controlador().getMuerto());
        // 400 taps and steps carry the wizard up to the ceiling, where the column's upper part
        // kills.
        for (int i = 0; i < 400; i++) {
            mago.toca();
            mago.controla();
        }
        columna.controla();
        assertTrue(controlador().getMuerto());
    }

    @Test
    public void elMagoNoSubePorEncimaDelTecho() {
        Mago mago = new Mago(sinCargar, 170, 120);
        for (int i = 0; i < 400; i++) {
            mago.toca();
            mago.controla();
            // y never goes negative on any step, and after 400 taps it rests at exactly 0.
            assertTrue(mago.getY() >= 0);
        }
        assertEquals(0, mago.getY());
    }

    @Test
    public void unToqueDuranteElImpulsoEsperaASuFin() {
        // Two wizards move in lockstep; dos gets a second tap one step into its first boost.
        Mago uno = new Mago(sinCargar, 170, 120);
        Mago dos = new Mago(sinCargar, 170, 120);
        uno.toca();
        dos.toca();
        uno.controla();
        dos.controla();
        dos.toca();
        for (int i = 0; i < 10; i++) {
            uno.controla();
            dos.controla();
        }
        // the boost shows from the first tap on
        dos.onDraw(new Canvas(cuadro(200, Color.BLACK)));
        // After 10 more steps both are at the same height, so the second tap has not acted yet.
        assertEquals(uno.getY(), dos.getY());
        for (int i = 0; i < 20; i++) {
            uno.controla();
            dos.controla();
        }
        // Later the held tap lifts dos higher than uno; a smaller y is higher on screen.
        assertTrue(dos.getY() < uno.getY());
    }

    @Test
    public void laMuertePasaPorSusImagenesHastaElFin() throws Exception {
        Mago mago = new Mago(sinCargar, 170, 120);
        // The death frames move on with time, hence the sleep before each step.
        mago.muere();
        int imagenes = 0;
        Bitmap anterior = mago.getImagenActual();
        while (!mago.isMuertoDelTodo()) {
            Thread.sleep(5);
            mago.controla();
            if (mago.getImagenActual() != anterior && mago.getImagenActual() != null) {
                imagenes++;
                // Every death frame is 28 pixels wide.
                assertEquals(28, mago.getImagenActual().getWidth());
            }
            anterior = mago.getImagenActual();
        }
        // At least five distinct frames show, and at the end there is no image at all.
        assertTrue(imagenes >= 5);
        assertNull(mago.getImagenActual());
    }

    @Test
    public void unBucleParadoTerminaAntesDeQueArranqueOtro() throws Exception {
        Set<Thread> hilos = ConcurrentHashMap.newKeySet();
        // dentro counts the two loops as they enter their first step, and suelta holds both loops
        // there until it is released.
        CountDownLatch dentro = new CountDownLatch(2), suelta = new CountDownLatch(1);
        AtomicBoolean reanudado = new AtomicBoolean();
        // each loop's step or frame waits until suelta
        Controlador lento = new Controlador(RuntimeEnvironment.getApplication(), new ControlaValor(-1)) {
            private void paso() {
                if (reanudado.get()) {
                    // Only threads that step after the restart are recorded.
                    hilos.add(Thread.currentThread());
                }
                dentro.countDown();
                try {
                    suelta.await();
                } catch (InterruptedException e) {
                }
            }

            @Override
            public void controla() {
                paso();
            }

            @Override
            public Boolean getCanvasPintado() {
                paso();
                return false;
            }
        };
        Vista vista = new Vista(RuntimeEnvironment.getApplication(), lento, new ControlaValor(-1));
        lento.empieza();
        vista.startJuego();
        // Both loops are now blocked inside paso.
        assertTrue(dentro.await(10, TimeUnit.SECONDS));
        // Frees both blocked steps 300 ms later, while the restart below is already under way.
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            suelta.countDown();
        }).start();
        // the surface goes and comes back while both loops are mid-step, as in a short pause
        vista.surfaceDestroyed(vista.getHolder());
        lento.para();
        lento.empieza();
        vista.surfaceCreated(vista.getHolder());
        reanudado.set(true);
        Thread.sleep(600);
        vista.stopJuego();
        lento.para();
        // Exactly two threads stepped after the restart, so the old loops ended rather than
        // running on beside the new ones.
        assertEquals(2, hilos.size());
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land")
    public void unaPantallaDeMasDeDosAUnoEnsanchaElCanvas() {
        abre();
        // A scale of 2 maps the 180 canvas rows onto 360, and 800 / 2 gives a canvas 400 wide.
        assertEquals(400, controlador().getAnchoCanvas());
        assertEquals(180, controlador().getAltoCanvas());
        assertEquals(20, controlador().getAddAncho());
        assertEquals(2f, controlador().getEscala(), 0.001f);
    }
}
