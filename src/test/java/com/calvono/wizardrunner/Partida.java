/*
 * Drives the whole app from JUnit under Robolectric. abre builds MainActivity and blocks until the
 * menu is ready; tests then read private state by reflection through campo and escena, and feed
 * touches through toca or pulsa. espera is where the main looper gets idled while a test waits, so
 * game work posted there runs between polls. cierra runs after every test and tears down the
 * activity if one was opened.
 */
package com.calvono.wizardrunner;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calvono.wizardrunner.pantalla.SombraSurfaceView;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Helper of the tests: launches MainActivity as Android does, waits on the game's state while the
 * main looper idles, and taps the FrameLayout as a finger does.
 */
public abstract class Partida {
    protected ActivityController<MainActivity> control;
    protected MainActivity actividad;

    protected void abre() {
        // setup() takes the activity through create, start and resume, so the game starts as it
        // does on a device.
        control = Robolectric.buildActivity(MainActivity.class).setup();
        actividad = control.get();
        // a player taps only once the menu is drawn
        espera("menú", () -> escena() == 0 && controlador().getElCanvas() != null);
    }

    @After
    public void cierra() {
        // Null when the test never called abre, as in tests built only on a bare Controlador.
        if (control != null) {
            control.pause().stop().destroy();
        }
    }

    protected Controlador controlador() {
        return actividad.controlador;
    }

    protected int escena() {
        // Reads MainActivity's private escena field, a ControlaValor, and returns the int it
        // holds.
        return ((ControlaValor) campo(actividad, "escena")).getValor();
    }

    protected void espera(String que, BooleanSupplier condicion) {
        // With a 60-second deadline, a condition that never holds fails the test with what was
        // awaited and the current scene, instead of hanging the run.
        long fin = System.currentTimeMillis() + 60000;
        while (!condicion.getAsBoolean()) {
            // Runs the tasks queued on the main looper, so handlers the game posts there can move
            // the scene on.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > fin) {
                fail("no llega: " + que + " (escena " + escena() + ")");
            }
            try {
                // A 2 ms pause between polls gives the game's own threads time to progress.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle after the condition holds flushes anything the final step posted, so the
        // caller sees a settled looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap at (x, y) in canvas units: down, then up. */
    protected void toca(float x, float y) {
        // Canvas units times the scale give screen pixels: with a scale of 2, a tap at (10, 10) is
        // sent at (20, 20).
        float escala = controlador().getEscala();
        for (int accion : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    accion, x * escala, y * escala, 0);
            actividad.fragmento.dispatchTouchEvent(e);
            // Each event goes back to the pool once it has been dispatched.
            e.recycle();
        }
    }

    protected void pulsa(BotonPulsable boton) {
        // Taps the centre of the unpressed image: a 40×20 image at (100, 50) is tapped at (120,
        // 60).
        toca(boton.getX() + boton.getImagenSin().getWidth() / 2f, boton.getY() + boton.getImagenSin().getHeight() / 2f);
    }

    /** The last frame that the display shows. */
    protected Bitmap marco() {
        return ((SombraSurfaceView.Superficie) actividad.vista.getHolder()).getMarco();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T campo(Object objeto, String nombre) {
        try {
            // getDeclaredField looks only at the runtime class itself, not its superclasses, so
            // the field must be declared there; a missing field turns into an AssertionError that
            // fails the test.
            Field f = objeto.getClass().getDeclaredField(nombre);
            f.setAccessible(true);
            return (T) f.get(objeto);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
