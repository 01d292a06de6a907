package com.calvono.wizardrunner;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class Vista extends SurfaceView implements SurfaceHolder.Callback {
    private Controlador controlador;
    private Object cerrojo = new Object();
    private volatile Boolean correPrincipal = false,
            pintando = false;
    private int anchoPantalla = -1,
            altoPantalla = -1;
    private ControlaValor escena;
    private Thread principal;

    public Vista(Context context, Controlador controlador, ControlaValor escena) {
        super(context);

        //RECIBIMOS una instancia del controlador
        this.controlador = controlador;
        this.escena = escena;

        //Capturamos los eventos sobre la clase SurfaceView(vista):
        getHolder().addCallback(this);
    }

    //Metodos para gestionar la vista en la actividad:
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The loop starts only once per surface. surfaceDestroyed stops it, and a later
        // surfaceCreated starts a fresh thread.
        if (!correPrincipal) {
            startJuego();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (correPrincipal) {
            stopJuego();
        }
    }
    //Fin de metodos para gestionar la vista en actividad

    //Comenzamos a definir el thread principal de nuestro juego
    public void startJuego() {
        // The lock is shared with stopJuego so a start and a stop cannot interleave. A second
        // start while running creates no second thread.
        synchronized (cerrojo) {
            if (!correPrincipal) {
                correPrincipal = true;
                // The loop spins without sleeping. It measures the surface until the size is
                // known, then paints whenever the controller has a frame ready. Clearing
                // correPrincipal ends it at the next check.
                principal = new Thread() {
                    @Override
                    public void run() {
                        while (correPrincipal) {
                            if (anchoPantalla == -1 || altoPantalla == -1) { //No he creado el primer canvas o hay error en el mismo
                                primerCanvas();
                            }
                            if (controlador != null) {
                                pinta();
                            }
                        }
                    }
                };
                principal.start(); //Y comienza a ejecutarse el thread que acabamos de crear (principal).
            }
            cerrojo.notifyAll(); //Avisamos a los hilos que esperan sobre el cerrojo.
        }
    }

    public void stopJuego() {
        synchronized (cerrojo) {
            if (correPrincipal) {
                correPrincipal = false;
                // Waits for the loop to end, so it never paints beside a new one.
                try {
                    principal.join();
                } catch (InterruptedException e) {
                }
            }
            cerrojo.notifyAll();
        }
    }

    /**
     * This locks the surface once just to read its size, posts it blank and marks the frame as
     * consumed.
     */
    private void primerCanvas() { //Por si el primer canvas no se cargara correctamente.
        if (!pintando) {
            pintando = true;
            Canvas canvas = null;
            try {
                canvas = getHolder().lockCanvas();

                if (canvas != null && (altoPantalla == -1 || anchoPantalla == -1)) {
                    anchoPantalla = canvas.getWidth();
                    altoPantalla = canvas.getHeight();
                }
            } catch (Exception e) {
            } finally {
                if (canvas != null) {
                    getHolder().unlockCanvasAndPost(canvas);
                }
            }
            controlador.setCanvasPintado(false);
        }
        pintando = false;
    }

    private void pinta() {
        //Solo pintamos si no lo estamos haciendo ya
        if (!pintando) { //Si la variable de control pintando está en false
            pintando = true; //Nos aseguramos de que este metodo se ejecuta una sola vez en cada momento
            // Only a frame that the controller has finished, and is not currently painting, gets
            // drawn. setCanvasPintado(false) afterwards marks the frame as taken, even if locking
            // failed.
            if (controlador.getCanvasPintado() && !controlador.getPintando() && controlador.getElCanvas() != null) { //Si el canvas está pintado
                Canvas canvas = null; //Canvas de la superficie de la vista
                try {
                    canvas = getHolder().lockCanvas();
                    if (canvas != null) {
                        // While the size is still unknown, this lock only measures the surface and
                        // posts it undrawn.
                        if (anchoPantalla == -1 || altoPantalla == -1) {
                            anchoPantalla = canvas.getWidth();
                            altoPantalla = canvas.getHeight();
                        } else {
                            // save and restore keep the scale from piling up across frames.
                            canvas.save();
                            canvas.scale(controlador.getEscala(), controlador.getEscala());
                            draw(canvas); //método draw, redefinido abajo
                            canvas.restore(); //Restaura el lienzo.
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (canvas != null) {
                        getHolder().unlockCanvasAndPost(canvas);
                    }
                }
                controlador.setCanvasPintado(false);
            }
        }
        pintando = false;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawBitmap(controlador.getElCanvas(), 0, 0, null); //Dibuja el lienzo en la coordenada (0,0)
    }

    //Ahora definimos getters y setters:

    public Boolean getCorrePrincipal() {
        return correPrincipal;
    }

    public int getAnchoPantalla() {
        return anchoPantalla;
    }

    public int getAltoPantalla() {
        return altoPantalla;
    }

    public void setControlador(Controlador controlador) {
        this.controlador = controlador;
    }
}
