/*
 * Runs the game: a background thread calls controla in a tight loop, and controla reads the shared
 * scene number in escena to decide each step, from first loading through the menu, help, play,
 * dying and pause, to a black screen after each finished game. Scene steps move the wizard and the
 * scrolling columns, count points and then call pinta, which draws a whole frame offscreen in
 * logical units 360 or more wide and publishes it for getElCanvas. carga must run once the view
 * knows the screen size, because every paint, position and sprite the later scenes use is built
 * there. Menu taps come in through nivelFacil, nivelNormal and nivelDificil, which set the step
 * delay and move to scene 10.
 */
package com.calvono.wizardrunner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;

public class Controlador {
    private Context contexto;
    private ControlaValor escena;
    /**
     * Volatile so that the loop thread, which rereads it on every pass, sees para clear it from
     * another thread.
     */
    private volatile Boolean correPrincipal = false;
    private Thread principal;
    /**
     * Set while pinta builds a frame; a call made meanwhile returns without drawing.
     */
    private Boolean pintando = false;
    /**
     * True once a frame has been published; scenes 0 and 10 repaint only while it is false, so a
     * caller must clear it through setCanvasPintado to get a new frame.
     */
    private Boolean canvasPintado = false;
    private Boolean cargado = false;
    /**
     * Keeps controla from running a second step while one is in progress.
     */
    private Boolean controlando = false;
    private Boolean pausa = false;
    /**
     * Scene that hacePausa left; scene 6 returns to it, and the pause screen shows the score only
     * when it is 2 or 3.
     */
    private int escenaPosPausa;
    /**
     * True from the end of a game until vuelvePubli; while set, controla skips every scene and
     * pinta only fills the frame black.
     */
    private Boolean publi = false;
    private Boolean siguienteToque = false;
    /**
     * Lock shared by empieza and para, so starting and stopping the loop never overlap.
     */
    private Object cerrojo = new Object();
    private SecureRandom rand = new SecureRandom();

    private int anchoCanvas;
    /**
     * Half the width added beyond 360 on screens wider than 2:1, otherwise 0.
     */
    private int addAncho;
    private int altoCanvas;
    /**
     * Full frame height in logical units; yCanvas is the top of the 180-high play band centred
     * inside it.
     */
    private int altoFinal;
    private int yCanvas;
    /**
     * -1 until carga runs, then half the play band height.
     */
    private int centroVertical = -1;
    private int centroHorizontal;
    /**
     * Top of the filler band drawn under the play band.
     */
    private int yFaldonAbajo;
    private int velocidad;
    private int partidas = 0;
    private int puntos = 0;
    private int altoBloques;
    private int bloqueAnterior = -1;
    /**
     * SoundPool id of the point sound, -1 until carga loads it.
     */
    private int sonidoPunto = -1;

    /**
     * Number of normal columns nuevaColumna creates between two pillar columns; cuantosBloques
     * counts them since the last pillar.
     */
    private int bloquesPorNivel;
    private int cuantosBloques;

    private Vista vista;
    private Paint pincelPuntos;
    private Paint pincelPuntosResaltado;
    private int xCopyright;
    private int yCopyright;
    private Paint pincelCopyright;
    private Paint pincelMensaje;
    private Paint pincelBordeMensaje;
    private int xTitulo;
    private int yTitulo;
    private int yPuntosPartida;
    private Bitmap titulo;
    private Paint pincelRotatorioPortada;
    private int xRotatorioPortada;
    private int yRotatorioPortada;
    private Paint bordePincelPuntos;
    private Paint bordePincelPuntosResaltado1;
    private Paint bordePincelPuntosResaltado2;
    private Bitmap elCanvas;
    private Bitmap faldonArriba;
    private Bitmap faldonAbajo;

    private Mago mago;
    private ArrayList<Columna> columnas;
    private Ayuda ayuda;
    private Fondo fondo;
    private Recursos recursos;
    private BotonPulsable btnStartFacil;
    private BotonPulsable btnStartNormal;
    private BotonPulsable btnStartDificil;
    private BotonPulsable btnAltavoz;
    private SoundPool sonidos;
    private GestionDatos datos;

    /**
     * Minimum milliseconds between play and help steps, set by the level methods.
     */
    private long retardo;
    private long milisRetardo;
    /**
     * Time of the last point, or -1 while the score is not highlighted.
     */
    private long milisResaltado;
    private long milisPulsadomenu;
    /**
     * Start of the current show period or gap period of the menu's rotating record text.
     */
    private long milisRotaRotatorio;

    /**
     * Set from outside through setMuerto; scene 2 turns it into the wizard's death.
     */
    private Boolean muerto;

    private Boolean menuFacilPulsado = false;
    private Boolean menuNormalPulsado = false;
    private Boolean menuDificilPulsado = false;
    /**
     * True during the one-second gap between two record texts, when nothing is drawn.
     */
    private Boolean cambiandoRotatorio = false;
    /**
     * False until pintaMenu builds rotatorio; cleared after each game so new scores appear.
     */
    private Boolean creadoRotatorio = false;

    /**
     * Screen pixels per logical unit.
     */
    private float escala;

    /**
     * 0 easy, 1 normal, 2 hard, as set by the level methods.
     */
    private int nivelActual = 1;
    /**
     * Index into rotatorio of the text on show, -1 when the list is empty.
     */
    private int indiceRotatorio = -1;
    private ArrayList<String> rotatorio;

    /**
     * Only stores the context and scene holder and creates the sound pool; all sizes, paints and
     * sprites wait for carga, which needs the screen size.
     */
    @SuppressWarnings("deprecation")
    public Controlador(Context contexto, ControlaValor escena){
        rotatorio = new ArrayList<String>();
        this.contexto = contexto;
        this.escena = escena;
        rand.setSeed(System.currentTimeMillis());
        // The Builder exists from API 21; older systems use the constructor with the music stream.
        // Both allow up to 20 streams at once.
        if (Build.VERSION.SDK_INT >= 21) {
            sonidos = new SoundPool.Builder().setMaxStreams(20).build();
        } else {
            sonidos = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        }
    }

    /**
     * Starts the loop thread only when none is running. Repeated calls just notify waiters on
     * cerrojo.
     */
    public void empieza() {
        synchronized (cerrojo) {
            if (!correPrincipal) {
                correPrincipal = true;
                principal = new Thread() {
                    public void run() {
                        // controla is called back to back with no sleep; each scene paces itself
                        // by comparing timestamps.
                        while (correPrincipal) {
                            controla();
                        }
                    }
                };
                principal.start();
            }
            cerrojo.notifyAll();
        }
    }

    /**
     * The loop ends after the controla step that is running finishes, and para waits for that.
     */
    public void para(){
        synchronized (cerrojo) {
            if (correPrincipal) {
                correPrincipal = false;
                try {
                    // The join happens while cerrojo is held, so an empieza called meanwhile waits
                    // until the old thread has exited and cannot start a second loop beside it. An
                    // interrupt only ends the wait early.
                    principal.join();
                } catch (InterruptedException e) {
                }
            }
            cerrojo.notifyAll();
        }
    }

    /**
     * Draws into a new bitmap and assigns it to elCanvas only when done, so getElCanvas returns
     * either the previous finished frame or the new one, never a half-drawn one. Layers go scene
     * (or black), then the two filler bands, then the credit text on scene 0.
     */
    public void pinta(){
        if (!pintando){
            pintando = true;
            // Frame size is anchoCanvas by altoFinal, for example 360 by 203 on a 1280x720 screen.
            Bitmap mapaAux = Bitmap.createBitmap(anchoCanvas, altoFinal, Bitmap.Config.ARGB_8888);
            Canvas canvasAux = new Canvas(mapaAux);
            if (!publi){
                pintaJugando(canvasAux);
                // Scenes 5 and 6 draw the game under a "Tap to continue" message, 4 adds the help
                // overlay, 2 and 3 add the score, and any other scene draws the menu over the game
                // view.
                switch (escena.getValor()){
                    case 5:
                    case 6:
                        if (escenaPosPausa == 2 || escenaPosPausa == 3){
                            if (milisResaltado == -1){
                                canvasAux.drawText(puntos + "",centroHorizontal,yPuntosPartida, bordePincelPuntos);
                                canvasAux.drawText(puntos + "",centroHorizontal,yPuntosPartida, pincelPuntos);
                            } else {
                                // A point highlight lasts about 150 ms before controla clears it;
                                // the border uses Resaltado2 for the first 100 ms, then
                                // Resaltado1. A point at t=1000 shows Resaltado2 until t=1100 and
                                // Resaltado1 until the clear after t=1150.
                                if (milisResaltado + 100 < System.currentTimeMillis()){
                                    canvasAux.drawText(puntos + "",centroHorizontal,yPuntosPartida, bordePincelPuntosResaltado1);
                                } else {
                                    canvasAux.drawText(puntos + "",centroHorizontal,yPuntosPartida, bordePincelPuntosResaltado2);
                                }
                                canvasAux.drawText(puntos + "",centroHorizontal,yPuntosPartida, pincelPuntosResaltado);
                            }
                        }
                        mensaje(canvasAux,"Tap to continue");
                        break;
                    case 4:
                        if (ayuda.getPaso() < 6){
                            ayuda.onDraw(canvasAux);
                        }
                        // the score is also drawn during the help
                    case 2:
                    case 3:
                        if (milisResaltado == -1){
                            canvasAux.drawText(puntos + "",centroHorizontal,yPuntosPartida, bordePincelPuntos);
                            canvasAux.drawText(puntos + "",centroHorizontal,yPuntosPartida, pincelPuntos);
                        } else {
                            if (milisResaltado + 100 < System.currentTimeMillis()){
                                canvasAux.drawText(puntos + "",centroHorizontal,yPuntosPartida, bordePincelPuntosResaltado1);
                            } else {
                                canvasAux.drawText(puntos + "",centroHorizontal,yPuntosPartida, bordePincelPuntosResaltado2);
                            }
                            canvasAux.drawText(puntos + "",centroHorizontal,yPuntosPartida, pincelPuntosResaltado);
                        }
                        break;
                    default:
                        pintaMenu(canvasAux);
                }
            } else {
                canvasAux.drawARGB(255,0,0,0);
            }
            // The bands are drawn after the scene so they cover anything drawn outside the play
            // band.
            if (faldonArriba != null){
                canvasAux.drawBitmap(faldonArriba,0,0,null);
            }
            if (faldonAbajo != null){
                canvasAux.drawBitmap(faldonAbajo,0,yFaldonAbajo,null);
            }
            // The credit text is drawn only on the menu scene, anchored at its bottom right
            // corner.
            if(escena.getValor() == 0){
                canvasAux.drawText("by Alexa Marquardt - v1.0.7 ",xCopyright, yCopyright, pincelCopyright);
            }
            elCanvas = mapaAux;
            pintando = false;
            canvasPintado = true;
        }
    }

    /**
     * Background at yCanvas, then every column, then the wizard. On the menu (scene 0) the wizard
     * is drawn as its still image at its position rather than through its own onDraw.
     */
    private void pintaJugando(Canvas canvasAux){
        canvasAux.drawBitmap(fondo.getFondo(),0,yCanvas,null);
        if(columnas.size() > 0){
            for(Columna columna: columnas){
                columna.onDraw(canvasAux);
            }
        }
        if (escena.getValor() != 0){
            mago.onDraw(canvasAux);
        } else {
            canvasAux.drawBitmap(mago.getParado(), mago.getX(), mago.getY(), null);
        }

    }

    /**
     * Draws the title, the three level buttons with their pressed flags and the speaker button,
     * then one rotating text with the best and last scores. The first call after creadoRotatorio
     * is cleared only builds the text list; later calls show, fade and rotate it.
     */
    private void pintaMenu(Canvas canvasAux){
        String texto = null;
        canvasAux.drawBitmap(titulo,xTitulo,yTitulo,null);
        btnStartFacil.onDraw(canvasAux,menuFacilPulsado);
        btnStartNormal.onDraw(canvasAux,menuNormalPulsado);
        btnStartDificil.onDraw(canvasAux,menuDificilPulsado);
        btnAltavoz.onDraw(canvasAux,datos.getDatos().isEfectosActivos());
        String textoFacil = null;
        String textoNormal = null;
        String textoDificil = null;
        if (creadoRotatorio){
            if(rotatorio.size() > 0){
                if (rotatorio.size() > 1){
                    if(!cambiandoRotatorio){
                        if(indiceRotatorio > -1){
                            // Timing is measured from milisRotaRotatorio: from 20 to 100 ms the
                            // text fades in through alpha 150, 175, 200, 225; from 4920 to 5000 ms
                            // it fades out 225 down to 150; past 5000 ms the gap starts. Between
                            // 100 and 4920 ms alpha keeps its last value, and each 20 ms window
                            // only takes effect if a frame lands in it.
                            if (milisRotaRotatorio + 4920 < System.currentTimeMillis() && milisRotaRotatorio + 4940 > System.currentTimeMillis()){
                                pincelRotatorioPortada.setAlpha(225);
                            } else if (milisRotaRotatorio + 4940 < System.currentTimeMillis() && milisRotaRotatorio + 4960 > System.currentTimeMillis()){
                                pincelRotatorioPortada.setAlpha(200);
                            } else if (milisRotaRotatorio + 4960 < System.currentTimeMillis() && milisRotaRotatorio + 4980 > System.currentTimeMillis()){
                                pincelRotatorioPortada.setAlpha(175);
                            } else if (milisRotaRotatorio + 4980 < System.currentTimeMillis() && milisRotaRotatorio + 5000 > System.currentTimeMillis()){
                                pincelRotatorioPortada.setAlpha(150);
                            } else if (milisRotaRotatorio + 5000 < System.currentTimeMillis()){
                                pincelRotatorioPortada.setAlpha(125);
                                cambiandoRotatorio = true;
                                milisRotaRotatorio = System.currentTimeMillis();
                            } else if (milisRotaRotatorio + 80 < System.currentTimeMillis() && milisRotaRotatorio + 100 > System.currentTimeMillis()) {
                                pincelRotatorioPortada.setAlpha(225);
                            } else if (milisRotaRotatorio + 60 < System.currentTimeMillis() && milisRotaRotatorio + 80 > System.currentTimeMillis()) {
                                pincelRotatorioPortada.setAlpha(200);
                            } else if (milisRotaRotatorio + 40 < System.currentTimeMillis() && milisRotaRotatorio + 60 > System.currentTimeMillis()) {
                                pincelRotatorioPortada.setAlpha(175);
                            } else if (milisRotaRotatorio + 20 < System.currentTimeMillis() && milisRotaRotatorio + 40 > System.currentTimeMillis()) {
                                pincelRotatorioPortada.setAlpha(150);
                            }
                            texto = rotatorio.get(indiceRotatorio);
                        }
                    } else {
                        // During the gap texto stays null, so nothing is drawn; after 1000 ms the
                        // index moves on and wraps, so three texts show as 0, 1, 2, 0.
                        pincelRotatorioPortada.setAlpha(255);
                        if(milisRotaRotatorio + 1000 < System.currentTimeMillis()){
                            cambiandoRotatorio = false;
                            milisRotaRotatorio = System.currentTimeMillis();
                            if(indiceRotatorio < rotatorio.size() - 1){
                                indiceRotatorio++;
                            } else {
                               indiceRotatorio = 0;
                            }
                        }
                    }
                } else {
                    // A single text is shown on every frame without fading.
                    texto = rotatorio.get(0);
                }
                if (texto != null){
                    canvasAux.drawText(texto,xRotatorioPortada, yRotatorioPortada, pincelRotatorioPortada);
                }
            }
        } else {
            // One text per level with a nonzero record, starting with the current level and going
            // on in the cycle easy, normal, hard. With nivelActual 2 and records only for easy and
            // normal the list is [easy, normal]. Nothing is drawn on this call; the next call
            // shows index 0.
            rotatorio = new ArrayList<String>();
            milisRotaRotatorio = System.currentTimeMillis();
            if(datos.getDatos().getRecordFacil() != 0){
                textoFacil = "Easy     Best  " + datos.getDatos().getRecordFacil() + "   -   Last  " + datos.getDatos().getUltimosPuntosFacil();
            }
            if(datos.getDatos().getRecord() != 0){
                textoNormal = "Normal     Best  " + datos.getDatos().getRecord() + "   -   Last  " + datos.getDatos().getUltimosPuntos();
            }
            if(datos.getDatos().getRecordDificil() != 0){
                textoDificil = "Hard     Best  " + datos.getDatos().getRecordDificil() + "   -   Last  " + datos.getDatos().getUltimosPuntosDificil();
            }
            switch (nivelActual){
                case 0:
                    if(textoFacil != null){
                        rotatorio.add(textoFacil);
                    }
                    if(textoNormal != null){
                        rotatorio.add(textoNormal);
                    }
                    if(textoDificil != null){
                        rotatorio.add(textoDificil);
                    }
                    break;
                case 1:
                    if(textoNormal != null){
                        rotatorio.add(textoNormal);
                    }
                    if(textoDificil != null){
                        rotatorio.add(textoDificil);
                    }
                    if(textoFacil != null){
                        rotatorio.add(textoFacil);
                    }
                    break;
                case 2:
                    if(textoDificil != null){
                        rotatorio.add(textoDificil);
                    }
                    if(textoFacil != null){
                        rotatorio.add(textoFacil);
                    }
                    if(textoNormal != null){
                        rotatorio.add(textoNormal);
                    }
                    break;
                default:
            }
            if(rotatorio.size() >0){
                indiceRotatorio = 0;
            } else {
                indiceRotatorio = -1;
            }
            creadoRotatorio = true;
        }
    }

    /**
     * Runs one step of the scene machine. Scenes 2 and 4 run at most once every retardo ms; scenes
     * 3 and 5 advance on every pass.
     */
    public void controla(){
        if (!controlando && !publi){
            controlando = true;
            switch (escena.getValor()){
                case -1:
                    // Waits until the view reports both screen sizes. The first pass loads and the
                    // next switches to the menu, so loading spans two passes.
                    if (vista != null && vista.getAnchoPantalla() != -1 && vista.getAltoPantalla() != -1){
                        if (!cargado){
                            carga();
                        } else {
                            escena.setValor(0);
                        }
                    }
                    break;
                case 1:
                    // Sets up a new game: six normal columns come before each pillar column.
                    // controlColumnas here only tops up the columns, since scene 1 neither moves
                    // nor scores them.
                    bloquesPorNivel = 3 * 2;
                    cuantosBloques = 0;
                    controlColumnas();
                    muerto = false;
                    mago.reset();
                    partidas += 1;
                    puntos = 0;
                    ayuda.reset();
                    milisRetardo = System.currentTimeMillis();
                    milisResaltado = -1;
                    menuFacilPulsado = false;
                    menuNormalPulsado = false;
                    menuDificilPulsado = false;
                    cambiandoRotatorio = false;
                    // If a pause was asked for meanwhile, the game pauses with help (4) as the
                    // scene to resume.
                    if(!pausa){
                        escena.setValor(4);
                    } else {
                        hacePausa(4);
                    }
                    break;
                case 2:
                    if(!pausa){
                        // A step runs only when more than retardo ms have passed; retardo 15 gives
                        // at most about 66 steps a second, and pinta runs only on those steps.
                        if (milisRetardo + retardo < System.currentTimeMillis()){
                            milisRetardo = System.currentTimeMillis();
                            if (!mago.isMuertoDelTodo()){
                                // Death starts once: muerto is set from outside, and pasoMuerte -1
                                // means the wizard's death has not started yet. The scene then
                                // becomes 3.
                                if (muerto && mago.getPasoMuerte() == -1){
                                    mago.muere();
                                    escena.setValor(3);
                                }
                                mago.controla();
                                controlColumnas();
                                // Ends the point highlight once 150 ms have passed.
                                if (milisResaltado + 150 < System.currentTimeMillis()){
                                    milisResaltado = -1;
                                }
                            }
                            pinta();
                        }
                    } else {
                        hacePausa(2);
                    }
                    break;
                case 3:
                    if(!pausa){
                        // Unthrottled: each pass advances the death and repaints until the wizard
                        // is fully dead.
                        if (!mago.isMuertoDelTodo()){
                            mago.controla();
                            pinta();
                        } else {
                            // The final score goes into the current level's slot: 0 easy, 1
                            // normal, any other value hard.
                            if (nivelActual == 0){
                                datos.setPuntosFacil(puntos);
                            } else if (nivelActual == 1){
                                datos.setPuntos(puntos);
                            } else {
                                datos.setPuntosDificil(puntos);
                            }
                            // Forces the menu texts to be rebuilt with the new score, then enters
                            // the black screen; scene 7 does nothing until vuelvePubli.
                            creadoRotatorio = false;
                            publi = true;
                            escena.setValor(7);
                        }
                    } else {
                        hacePausa(3);
                    }
                    break;
                case 4:
                    if(!pausa){
                        if (milisRetardo + retardo < System.currentTimeMillis()){
                            milisRetardo = System.currentTimeMillis();
                            // Help runs while its step is below 5, then play starts.
                            if (ayuda.getPaso() < 5){
                                ayuda.controla();
                                mago.controla();
                                controlColumnas();
                                pinta();
                            } else {
                                escena.setValor(2);
                            }
                        }
                    } else {
                        hacePausa(4);
                    }
                    break;
                case 5:
                    // The pause screen only repaints; scene 6 must be set from outside to leave
                    // it.
                    pinta();
                    break;
                case 6:
                    // Clears the pause and goes back to the scene saved by hacePausa.
                    pausa = false;
                    escena.setValor(escenaPosPausa);
                    break;
                case 7:
                    break;
                case 9:
                    // Scene 9 only reacts to a pause, with 9 as the scene to resume.
                    if(pausa){
                        hacePausa(9);
                    }
                    break;
                case 10:
                    if(!pausa){
                        // After a level button press the menu stays for 300 ms before the game is
                        // set up, painting once if a frame was requested. A pause here resumes at
                        // 1, which sets the game up again.
                        if (milisPulsadomenu + 300 < System.currentTimeMillis()){
                            milisPulsadomenu = System.currentTimeMillis();
                            escena.setValor(1);
                        } else if (!canvasPintado){
                            pinta();
                        }
                    } else {
                        hacePausa(1);
                    }
                    break;
                case 0:
                default:
                    // The menu repaints only when canvasPintado has been cleared; columns are only
                    // topped up, not moved.
                    if(!canvasPintado){
                        controlColumnas();
                        pinta();
                    }
            }
            controlando = false;
        }
    }

    /**
     * Leaves the black screen: resets the wizard and drops every column so controlColumnas
     * rebuilds them from x 0, then returns to the menu. Does nothing when publi is false.
     */
    public void vuelvePubli() {
        if (publi){
            mago.reset();
            columnas = new ArrayList<Columna>();
            publi = false;
            escena.setValor(0);
        }
    }

    /**
     * Keeps columns laid end to end from the first one to past the right edge; moving, scoring and
     * removing happen only in scenes 2 and 4.
     */
    private void controlColumnas(){
        Columna columna;
        if (columnas == null){
            columnas = new ArrayList<Columna>();
        }
        int x;
        int ancho;
        int tipo;
        if (columnas.size() == 0){
            columnas.add(nuevaColumna(0, -1));
        }
        x = columnas.get(columnas.size() - 1).getX();
        ancho = columnas.get(columnas.size() - 1).getAncho();
        // With anchoCanvas 360 columns are appended while the last ends before 480, each starting
        // where the previous ends; if the last ends at 470 one more starts at 470.
        while((x + ancho) < anchoCanvas + 120){
            x += ancho;
            tipo = columnas.get(columnas.size() - 1).getTipo();
            columna = nuevaColumna(x, tipo);
            columnas.add(columna);
            ancho = columna.getAncho();
        }
        if ((escena.getValor() == 2 || escena.getValor() == 4) && columnas.size() > 0){
            Iterator<Columna> iterador = columnas.iterator();
            while(iterador.hasNext()){
                columna = iterador.next();
                columna.controla();
                // A column of nonzero type earns one point when its right edge passes left of the
                // wizard's x; the flag stops it scoring twice.
                if (columna.getTipo() != 0 && columna.getX() + columna.getAncho() < mago.getX() && !columna.isPuntoSumado()){
                    columna.setPuntoSumado(true);
                    sumaPunto();
                }
                // A column is dropped once its right edge is below 0; the iterator's remove keeps
                // the loop valid.
                if (columna.getAncho() + columna.getX() < 0){
                    iterador.remove();
                }
            }
        }
    }

    /**
     * Plays the point sound at priority 3 without looping, adds the point and starts the score
     * highlight.
     */
    private void sumaPunto(){
        suena(sonidoPunto,3,0);
        puntos++;
        milisResaltado = System.currentTimeMillis();
    }

    /**
     * In scenes 2 and 4, with bloquesPorNivel 6, the sequence is six ColumnaNormal, one
     * ColumnaPilares, counter back to 0, and again. In other scenes every column is normal and the
     * counter is left alone.
     */
    private Columna nuevaColumna(int x, int tipo){
        Columna columna = null;
        if (escena.getValor() == 2 || escena.getValor() == 4){
            if (cuantosBloques < bloquesPorNivel){
                columna = new ColumnaNormal(this,x);
                cuantosBloques++;
            } else {
                columna = new ColumnaPilares(this,x);
                cuantosBloques = 0;
            }
        } else {
            columna = new ColumnaNormal(this, x);
        }
        return columna;
    }

    /**
     * Draws the text twice from the same layout, outline first and fill second, so the fill sits
     * inside the outline. The translation puts the layout top an ascent above the band's vertical
     * centre, so the first baseline falls near yCanvas + centroVertical; restore undoes it.
     */
    private void mensaje(Canvas canvasAux, String texto){
        TextPaint mesPaint;
        canvasAux.save();
        canvasAux.translate(centroHorizontal,yCanvas + centroVertical  + pincelMensaje.ascent());
        mesPaint = new TextPaint();
        mesPaint.set(pincelBordeMensaje);
        StaticLayout sl = new StaticLayout(texto, mesPaint, anchoCanvas,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        sl.draw(canvasAux);
        mesPaint.set(pincelMensaje);
        sl = new StaticLayout(texto, mesPaint, anchoCanvas,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        sl.draw(canvasAux);
        canvasAux.restore();
    }

    /**
     * Sizes the logical canvas to the screen, then builds every paint, sprite, button and filler
     * band; cargado is set last, so scene -1 moves to the menu only after all of it exists.
     */
    private void carga(){
        Bitmap btnStart;
        // Base size is 360 by 180; screens wider than 2:1 widen the canvas and keep the height. A
        // 2400x1080 screen gives ratio 2.22, anchoCanvas 400, addAncho 20, escala 6 and altoFinal
        // 180.
        anchoCanvas = 360;
        altoCanvas = 180;
        addAncho = 0;
        float relacion =  (float) vista.getAnchoPantalla() / vista.getAltoPantalla();
        if(relacion > 2.0f){
            anchoCanvas = (int)(altoCanvas * relacion);
            addAncho = (anchoCanvas - 360) / 2;
        }
        escala =  (float) vista.getAnchoPantalla() / anchoCanvas;
        // altoFinal is the screen height in logical units, truncated and then raised by one when a
        // fraction was cut, so it is still covered. A 1280x720 screen gives escala 3.555…, 202.49
        // truncated to 202, then 203; 800x360 gives exactly 180.
        altoFinal = (int) (vista.getAltoPantalla() / escala);
        if((vista.getAltoPantalla() / escala) > altoFinal){
            altoFinal += 1;
        }
        // Centres the play band, giving the odd unit to the top: 1280x720 gives altoFinal 203, a
        // spare 23 and yCanvas 12.
        yCanvas = (altoFinal - altoCanvas) / 2;
        if ((altoFinal - altoCanvas) % 2 > 0){
            yCanvas += 1;
        }
        centroVertical = altoCanvas / 2;
        centroHorizontal = anchoCanvas / 2;
        velocidad = 2;
        Typeface fuente = Typeface.createFromAsset(contexto.getAssets(), "fuentes.ttf");
        recursos = new Recursos(this);
        datos = new GestionDatos(this);
        datos.leeArchivo();
        pincelPuntos = new Paint();
        pincelPuntos.setAntiAlias(true);
        pincelPuntos.setARGB(150,200,200,200);
        pincelPuntos.setTypeface(fuente);
        // Integer division: on a 360 canvas the score text is 18, the message text 24 (/15) and
        // the credit text 9 (/40).
        pincelPuntos.setTextSize(anchoCanvas / 20);
        pincelPuntos.setTextAlign(Paint.Align.CENTER);
        pincelPuntosResaltado = new Paint();
        pincelPuntosResaltado.setAntiAlias(true);
        pincelPuntosResaltado.setARGB(255,255,255,200);
        pincelPuntosResaltado.setTypeface(fuente);
        pincelPuntosResaltado.setTextSize(anchoCanvas / 20);
        pincelPuntosResaltado.setTextAlign(Paint.Align.CENTER);
        bordePincelPuntos = new Paint();
        bordePincelPuntos.setAntiAlias(true);
        bordePincelPuntos.setARGB(150,0,0,0);
        bordePincelPuntos.setTypeface(fuente);
        bordePincelPuntos.setTextSize(anchoCanvas / 20);
        bordePincelPuntos.setTextAlign(Paint.Align.CENTER);
        bordePincelPuntos.setStrokeWidth(1);
        bordePincelPuntos.setStyle(Paint.Style.STROKE);
        bordePincelPuntosResaltado1 = new Paint();
        bordePincelPuntosResaltado1.setAntiAlias(true);
        bordePincelPuntosResaltado1.setARGB(255,200,150,50);
        bordePincelPuntosResaltado1.setTypeface(fuente);
        bordePincelPuntosResaltado1.setTextSize(anchoCanvas / 20);
        bordePincelPuntosResaltado1.setTextAlign(Paint.Align.CENTER);
        bordePincelPuntosResaltado1.setStrokeWidth(1);
        bordePincelPuntosResaltado1.setStyle(Paint.Style.STROKE);
        bordePincelPuntosResaltado2 = new Paint();
        bordePincelPuntosResaltado2.setAntiAlias(true);
        bordePincelPuntosResaltado2.setARGB(255,150,100,50);
        bordePincelPuntosResaltado2.setTypeface(fuente);
        bordePincelPuntosResaltado2.setTextSize(anchoCanvas / 20);
        bordePincelPuntosResaltado2.setTextAlign(Paint.Align.CENTER);
        bordePincelPuntosResaltado2.setStrokeWidth(1);
        bordePincelPuntosResaltado2.setStyle(Paint.Style.STROKE);
        pincelMensaje = new Paint();
        pincelMensaje.setAntiAlias(true);
        pincelMensaje.setARGB(255,225,225,255);
        pincelMensaje.setTypeface(fuente);
        pincelMensaje.setTextSize(anchoCanvas / 15);
        pincelMensaje.setTextAlign(Paint.Align.CENTER);
        pincelBordeMensaje = new Paint();
        pincelBordeMensaje.setAntiAlias(true);
        pincelBordeMensaje.setARGB(255,0,0,0);
        pincelBordeMensaje.setTypeface(fuente);
        pincelBordeMensaje.setTextSize(anchoCanvas / 15);
        pincelBordeMensaje.setTextAlign(Paint.Align.CENTER);
        pincelBordeMensaje.setStrokeWidth(1);
        pincelBordeMensaje.setStyle(Paint.Style.STROKE);
        pincelCopyright = new Paint();
        pincelCopyright.setAntiAlias(true);
        pincelCopyright.setARGB(200,255,255,255);
        pincelCopyright.setTypeface(fuente);
        pincelCopyright.setTextSize(anchoCanvas / 40);
        pincelCopyright.setTextAlign(Paint.Align.RIGHT);
        titulo = Auxiliar.escalaBitmap(BitmapFactory.decodeResource(contexto.getResources(),R.drawable.titulo),110,38);
        // The title is centred horizontally, with its top half its height below the play band top.
        xTitulo = centroHorizontal - (titulo.getWidth() / 2);
        yTitulo = yCanvas + (titulo.getHeight() / 2);
        pincelRotatorioPortada = new Paint();
        pincelRotatorioPortada.setAntiAlias(true);
        pincelRotatorioPortada.setARGB(255,140,135,123);
        pincelRotatorioPortada.setTypeface(fuente);
        // Record text size is the title height divided by 3.6 as a fraction; the button text below
        // uses integer division by 3.
        pincelRotatorioPortada.setTextSize((float)(titulo.getHeight() / 3.6));
        pincelRotatorioPortada.setTextAlign(Paint.Align.CENTER);
        altoBloques = 10;
        mago = new Mago(this, altoCanvas - altoBloques, anchoCanvas / 3);
        fondo = new Fondo(this);
        Paint pincelAux = new Paint();
        pincelAux.setAntiAlias(true);
        pincelAux.setARGB(255,240,235,223);
        pincelAux.setTypeface(fuente);
        pincelAux.setTextSize(titulo.getHeight() / 3);
        pincelAux.setTextAlign(Paint.Align.CENTER);
        Paint pincelAux2 = new Paint();
        pincelAux2.setAntiAlias(true);
        pincelAux2.setARGB(255,255,230,149);
        pincelAux2.setTypeface(fuente);
        pincelAux2.setTextSize(titulo.getHeight() / 3);
        pincelAux2.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        pincelAux.getTextBounds("Easy",0,4,bounds);
        // Each button gets two bitmaps, the text bounds plus 4 dp padding with the baseline at
        // text height plus 2 dp, one drawn with each button paint; the lighter pincelAux2 one is
        // passed first. Buttons stand 23 units apart at yCanvas + 93, 116 and 139.
        btnStart = Bitmap.createBitmap((int) (bounds.width() + 4 * contexto.getResources().getDisplayMetrics().density),(int) (bounds.height() + 4 * contexto.getResources().getDisplayMetrics().density), Bitmap.Config.ARGB_8888);
        new Canvas(btnStart).drawText("Easy",btnStart.getWidth() / 2, bounds.height() + (int)(2 * contexto.getResources().getDisplayMetrics().density),pincelAux);
        Bitmap btnStart2 = Bitmap.createBitmap((int) (bounds.width() + 4 * contexto.getResources().getDisplayMetrics().density),(int) (bounds.height() + 4 * contexto.getResources().getDisplayMetrics().density), Bitmap.Config.ARGB_8888);
        new Canvas(btnStart2).drawText("Easy",btnStart.getWidth() / 2, bounds.height() + (int)(2 * contexto.getResources().getDisplayMetrics().density),pincelAux2);
        int xStart = centroHorizontal - (btnStart.getWidth() / 2);
        int yStart = yCanvas + 93;
        btnStartFacil = new BotonPulsable(btnStart2,btnStart,xStart,yStart);
        pincelAux.getTextBounds("Normal",0,6,bounds);
        btnStart = Bitmap.createBitmap((int) (bounds.width() + 4 * contexto.getResources().getDisplayMetrics().density),(int) (bounds.height() + 4 * contexto.getResources().getDisplayMetrics().density), Bitmap.Config.ARGB_8888);
        new Canvas(btnStart).drawText("Normal",btnStart.getWidth() / 2, bounds.height() + (int)(2 * contexto.getResources().getDisplayMetrics().density),pincelAux);
        btnStart2 = Bitmap.createBitmap((int) (bounds.width() + 4 * contexto.getResources().getDisplayMetrics().density),(int) (bounds.height() + 4 * contexto.getResources().getDisplayMetrics().density), Bitmap.Config.ARGB_8888);
        new Canvas(btnStart2).drawText("Normal",btnStart.getWidth() / 2, bounds.height() + (int)(2 * contexto.getResources().getDisplayMetrics().density),pincelAux2);
        xStart = centroHorizontal - (btnStart.getWidth() / 2);
        yStart = yCanvas + 116;
        btnStartNormal = new BotonPulsable(btnStart2,btnStart,xStart,yStart);
        pincelAux.getTextBounds("Hard",0,4,bounds);
        btnStart = Bitmap.createBitmap((int) (bounds.width() + 4 * contexto.getResources().getDisplayMetrics().density),(int) (bounds.height() + 4 * contexto.getResources().getDisplayMetrics().density), Bitmap.Config.ARGB_8888);
        new Canvas(btnStart).drawText("Hard",btnStart.getWidth() / 2, bounds.height() + (int)(2 * contexto.getResources().getDisplayMetrics().density),pincelAux);
        btnStart2 = Bitmap.createBitmap((int) (bounds.width() + 4 * contexto.getResources().getDisplayMetrics().density),(int) (bounds.height() + 4 * contexto.getResources().getDisplayMetrics().density), Bitmap.Config.ARGB_8888);
        new Canvas(btnStart2).drawText("Hard",btnStart.getWidth() / 2, bounds.height() + (int)(2 * contexto.getResources().getDisplayMetrics().density),pincelAux2);
        xStart = centroHorizontal - (btnStart.getWidth() / 2);
        yStart = yCanvas + 139;
        btnStartDificil = new BotonPulsable(btnStart2,btnStart,xStart,yStart);
        // Score baseline is 40 units below the play band top (altoBloques 10 times 4).
        yPuntosPartida = yCanvas + altoBloques * 4;
        xRotatorioPortada = centroHorizontal;
        // Places the record text so its ascent top sits midway between the title bottom and the
        // top of the Easy button.
        yRotatorioPortada = (int) (((btnStartFacil.getY() - (yTitulo + titulo.getHeight())) / 2) + (yTitulo + titulo.getHeight()) - pincelRotatorioPortada.ascent());
        ayuda = new Ayuda(this);
        // The point sound is loaded once; a later carga keeps the same id.
        if (sonidoPunto < 0){
            sonidoPunto = sonidos.load(contexto,R.raw.punto,0);
        }
        Bitmap btnAlt1 = Auxiliar.escalaBitmap(BitmapFactory.decodeResource(contexto.getResources(),R.drawable.altavozcon),16,12);
        Bitmap btnAlt2 = Auxiliar.escalaBitmap(BitmapFactory.decodeResource(contexto.getResources(),R.drawable.altavozsin),16,12);
        // The speaker button starts 1.2 widths of the Normal button to the right of its x, on the
        // same row.
        btnAltavoz = new BotonPulsable(btnAlt1,btnAlt2,(int)(btnStartNormal.getX() + (btnStartNormal.getImagenSin().getWidth() * 1.2)),btnStartNormal.getY());
        // A band above the play area is built only when yCanvas leaves room for one.
        if(yCanvas > 0){
            faldonArriba = Bitmap.createBitmap(anchoCanvas, yCanvas, Bitmap.Config.ARGB_8888);
            Canvas canvasAux = new Canvas(faldonArriba);
            canvasAux.drawARGB(255,91,70,55);
            int y;
            int x;
            Boolean raro = true;
            if (canvasAux.getHeight() > 1){
                // Rows step up by altoBloques from one unit above the bottom, and the x loop
                // advances one block width per block. A 12-high band draws rows at 1 and -9, then
                // stops, since -19 + 10 is not above 0.
                y = canvasAux.getHeight() - altoBloques - 1;
                int altoAux = y;
                // rows of castle stones from the bottom up, every other row starting with a half block
                while (altoAux + altoBloques > 0) {
                    for (x = 0; x < canvasAux.getWidth(); x++) {
                        if (x > 0) {
                            canvasAux.drawBitmap(recursos.getBloquePiedraCastillo(), x, altoAux, null);
                            x += recursos.getBloquePiedraCastillo().getWidth() - 1;
                        } else {
                            if (raro) {
                                canvasAux.drawBitmap(recursos.getMedioBloquePiedraCastillo(), x, altoAux, null);
                                x += recursos.getMedioBloquePiedraCastillo().getWidth() - 1;
                            } else {
                                canvasAux.drawBitmap(recursos.getBloquePiedraCastillo(), x, altoAux, null);
                                x += recursos.getBloquePiedraCastillo().getWidth() - 1;
                            }
                        }
                    }
                    altoAux -= altoBloques;
                    raro = !raro;
                }
            }
        }
        yFaldonAbajo = yCanvas + altoCanvas;
        // The bottom band is tiled with the 60x60 scaled tile and made one unit taller than the
        // gap; on 1280x720 altoFinal 203 minus yFaldonAbajo 192 gives a band 12 high.
        if (altoFinal - yFaldonAbajo > 0){
            Bitmap baldosa = BitmapFactory.decodeResource(contexto.getResources(),R.drawable.rellenoabajo);
            baldosa = Bitmap.createScaledBitmap(baldosa, 60,60,false);
            faldonAbajo =  Bitmap.createBitmap(anchoCanvas, altoFinal - yFaldonAbajo + 1, Bitmap.Config.ARGB_8888);
            Canvas canvasAux = new Canvas(faldonAbajo);
            for(int y = 0; y < altoFinal - yFaldonAbajo + 1; y += baldosa.getHeight()){
                for(int x = 0; x < anchoCanvas; x += baldosa.getWidth()){
                    canvasAux.drawBitmap(baldosa, x, y, null);
                }
            }
        }
        // The credit text is right-aligned 2 units from the right edge, its baseline raised by the
        // descent so the descenders end at the frame bottom.
        xCopyright = anchoCanvas - 2;
        yCopyright = (int)(altoFinal - pincelCopyright.descent());
        cambiandoRotatorio = false;
        // Restarts the record text timer so the first fade-in begins from now.
        milisRotaRotatorio = System.currentTimeMillis();
        cargado = true;
    }

    /**
     * Longest step delay (20 ms, about 50 steps a second at most). Records the press time for the
     * 300 ms wait in scene 10, marks the button pressed and sets level 0.
     */
    public void nivelFacil(){
        retardo = 20;
        milisPulsadomenu = System.currentTimeMillis();
        menuFacilPulsado = true;
        nivelActual = 0;
        escena.setValor(10);
    }

    public void nivelNormal(){
        // 15 ms between steps, about 66 a second at most; level 1.
        retardo = 15;
        milisPulsadomenu = System.currentTimeMillis();
        menuNormalPulsado = true;
        nivelActual = 1;
        escena.setValor(10);
    }

    public void nivelDificil(){
        // Shortest delay, 12 ms, about 83 steps a second at most; level 2.
        retardo = 12;
        milisPulsadomenu = System.currentTimeMillis();
        menuDificilPulsado = true;
        nivelActual = 2;
        escena.setValor(10);
    }

    /**
     * Plays at full volume on both sides at normal rate, with muchos as the priority and bucle as
     * the loop count. Returns the stream id, or -1 when sound effects are off.
     */
    private int suena(int sonido, int muchos, int bucle){
        int id = -1;
        if (datos.getDatos().isEfectosActivos()){
            id = sonidos.play(sonido, 1, 1, muchos, bucle, 1);
        }
        return id;
    }

    /**
     * Enters pause scene 5 and remembers the scene to return to through scene 6.
     */
    private void hacePausa(int desde){
        pausa = true;
        escena.setValor(5);
        escenaPosPausa = desde;
    }

    public Boolean getCorrePrincipal(){
        return correPrincipal;
    }

    public int getPartidas() {
        return partidas;
    }

    public Mago getMago() {
        return mago;
    }

    public SecureRandom getRand() {
        return rand;
    }

    public int getAnchoCanvas() {
        return anchoCanvas;
    }

    public int getAltoCanvas() {
        return altoCanvas;
    }

    public int getCentroVertical() {
        return centroVertical;
    }

    public int getCentroHorizontal() {
        return centroHorizontal;
    }

    public int getVelocidad() {
        return velocidad;
    }

    public int getAltoBloques() {
        return altoBloques;
    }

    public Boolean getMuerto() {
        return muerto;
    }

    public void setMuerto(Boolean muerto) {
        this.muerto = muerto;
    }

    public BotonPulsable getBtnStartFacil() {
        return btnStartFacil;
    }

    public BotonPulsable getBtnStartNormal() {
        return btnStartNormal;
    }

    public BotonPulsable getBtnStartDificil() {
        return btnStartDificil;
    }

    public GestionDatos getDatos() {
        return datos;
    }

    public SoundPool getSonidos() {
        return sonidos;
    }

    public Boolean getSiguienteToque() {
        return siguienteToque;
    }

    public void setSiguienteToque(Boolean siguienteToque) {
        this.siguienteToque = siguienteToque;
    }

    public Boolean isPubli() {
        return publi;
    }

    public void setPubli(Boolean publi) {
        this.publi = publi;
    }

    public Boolean isPausa() {
        return pausa;
    }

    public void setPausa(Boolean pausa) {
        this.pausa = pausa;
    }

    public Boolean isCargado() {
        return cargado;
    }

    public BotonPulsable getBtnAltavoz() {
        return btnAltavoz;
    }

    public Recursos getRecursos() {
        return recursos;
    }

    public Context getContexto() {
        return contexto;
    }

    /**
     * Last published frame, or null before the first pinta.
     */
    public Bitmap getElCanvas() {
        return elCanvas;
    }

    public Boolean getPintando() {
        return pintando;
    }

    /**
     * Clearing it asks scenes 0 and 10 to paint again.
     */
    public void setCanvasPintado(Boolean canvasPintado) {
        this.canvasPintado = canvasPintado;
    }

    public Boolean getCanvasPintado() {
        return canvasPintado;
    }

    public void setVista(Vista vista) {
        this.vista = vista;
    }

    public float getEscala() {
        return escala;
    }

    public int getyCanvas() {
        return yCanvas;
    }

    public int getAltoFinal() {
        return altoFinal;
    }

    public int getAddAncho() {
        return addAncho;
    }
}
