/*
 * Models the player wizard. The game loop calls controla() once per tick to apply gravity, turn a
 * pending tap into an upward boost, and advance the running, boost or death animation; onDraw()
 * then paints the chosen frame. toca() only raises a flag that a later tick consumes. muere()
 * switches controla() into the death sequence, which runs until isMuertoDelTodo() turns true.
 * reset() restores the start position and motion state; the constructor calls it only after every
 * sprite list is filled, because it indexes into them. Frame changes are paced by the wall clock
 * at one per 100 ms, while movement advances once per tick.
 */
package com.calvono.wizardrunner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.ArrayList;

public class Mago
{
    // Atributos
    private Bitmap imagenActual;
    /**
     * True while the boost frame is painted in place of imagenActual; controla() sets it during
     * the retraso countdown and clears it when running resumes, and muere() and reset() also clear
     * it.
     */
    private boolean impulsando;
    private Bitmap impulsoActual;
    private int x, y;
    private ArrayList<Bitmap> corriendo = new ArrayList<Bitmap>();
    private ArrayList<Bitmap> impulso = new ArrayList<Bitmap>();
    private ArrayList<Bitmap> muriendo = new ArrayList<Bitmap>();
    /**
     * Vertical speed in pixels per tick, positive downward. Gravity adds to it on each living tick
     * and a tap replaces it with maxCaida. It has no upper cap, so it keeps growing while y is
     * held at the floor.
     */
    private double caida;
    /**
     * Pending tap from toca(), consumed only on a tick with no boost countdown left.
     */
    private boolean toquecito;
    /**
     * Boost ticks left after a tap: set to 10, one spent per living tick.
     */
    private int retraso;
    /**
     * Set once the last death frame has lasted its 100 ms; only reset() clears it.
     */
    private boolean muertoDelTodo;
    /**
     * True from reset() until the first controla() call, so callers can tell that no tick has run
     * since the last reset.
     */
    private boolean reseteado = true;
    private Aburrido durmiendo;

    /**
     * Index into corriendo, 0 to 3; reset() leaves it alone, so the run cycle resumes where it
     * stopped.
     */
    private int paso;
    private int pasoImpulso;
    /**
     * Wall-clock times of the last boost and running or death frame change; a frame advances only
     * when more than 100 ms have passed.
     */
    private long milisImpulso;
    private long milisPasos;
    private Bitmap parado;
    private int anchoMago, altoMago;
    /**
     * Bounds for y: altoMaximo is the floor position of the sprite's top edge and yMinimo the
     * ceiling.
     */
    private int altoMaximo, yMinimo;
    /**
     * Gravity is 0.125 per tick and maxCaida is -2.5, the speed a tap sets.
     */
    private double maxCaida, gravedad;
    private int yInicial;
    private int xInicial;

    // Muerte
    private int pasoMuerte;
    /**
     * Top-left corner for the boost frames, which are requested at 28 rather than 24; shifting
     * them 2 pixels up and left splits the 4-pixel difference evenly on each side of the body
     * frames.
     */
    private int xImpulso, yImpulso;
    /**
     * The same 2-pixel offset places the boost frame and moves each death step up and left.
     */
    private int restaImpulsoMuerte;

    public Mago(Controlador controlador, int altoCan, int xInicial)
    {
        // Los pasos iniciales
        this.xInicial = xInicial;
        restaImpulsoMuerte = 2;
        paso = 0;
        pasoImpulso = 0;
        // -1 means alive; 0 to 5 index muriendo while dying.
        pasoMuerte = -1;

        // Cargo la imagen parado
        parado = Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(),
                R.drawable.parado), 24, 24);
        // Cargo los bitmap en el array
        corriendo.add(Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(),
                R.drawable.corriendo1), 24, 24));
        corriendo.add(Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(),
                R.drawable.corriendo2), 24, 24));
        corriendo.add(Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(),
                R.drawable.corriendo3), 24, 24));
        corriendo.add(Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(),
                R.drawable.corriendo4), 24, 24));
        // Ahora el ancho y alto del mago
        anchoMago = corriendo.get(0).getWidth();
        // Width and height come from the first running frame after scaling, and getAnchoMago() and
        // getAltoMago() report these values.
        altoMago = corriendo.get(0).getHeight();

        // Máximo alto en el que está
        altoMaximo = altoCan - altoMago + controlador.getyCanvas();
        yMinimo = 0;
        // The wizard starts on the floor.
        yInicial = altoMaximo;
        gravedad = .125;
        // A tap sets speed to -2.5, and at 0.125 per tick it takes 20 ticks to reach 0. Because y
        // adds (int) caida, which truncates toward zero, the wizard rises 2 pixels per tick at
        // first, then 1, then not at all while speed is between -1 and 1.
        maxCaida = gravedad * -20;

        // Las animaciones de muerte
        muriendo.add(Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(),
                R.drawable.muerte1), 28, 28));
        muriendo.add(Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(),
                R.drawable.muerte2), 28, 28));
        muriendo.add(Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(),
                R.drawable.muerte3), 28, 28));
        muriendo.add(Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(),
                R.drawable.muerte4), 28, 28));
        muriendo.add(Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(),
                R.drawable.muerte5), 28, 28));
        muriendo.add(Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(),
                R.drawable.muerte6), 28, 28));

        // Para el impulso
        impulso.add(Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(),
                R.drawable.impulso1), 28, 28));
        impulso.add(Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(),
                R.drawable.impulso2), 28, 28));
        impulso.add(Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().getResources(),
                R.drawable.impulso3), 28, 28));

        // Aburrido
        ArrayList<Integer> pasos = new ArrayList<Integer>();
        // Resource ids for the idle frames, which Aburrido decodes at 34 by 35.
        pasos.add(R.drawable.abdurmiendo1);
        pasos.add(R.drawable.abdurmiendo2);
        pasos.add(R.drawable.abdurmiendo3);
        pasos.add(R.drawable.abdurmiendo4);
        durmiendo = new Aburrido(controlador, x, altoCan, 34, 35, pasos);

        // Must come after all lists above are filled, since reset() reads corriendo and impulso by
        // index.
        reset();
    }

    /**
     * During a boost only the boost frame is painted, at its offset position. Otherwise
     * imagenActual is painted unless it is null, which is its state once the death animation ends.
     */
    public void onDraw(Canvas lienzo)
    {
        if (!impulsando)
        {
            if (imagenActual != null)
            {
                lienzo.drawBitmap(imagenActual, x, y, null);
            }
        } else
        {
            lienzo.drawBitmap(impulsoActual, xImpulso, yImpulso, null);
        }
    }

    /**
     * Advances one tick. While alive (pasoMuerte -1), exactly one of three branches runs: the
     * boost countdown, the start of a boost from a pending tap, or the running animation. Speed is
     * then applied to y and y is clamped. While dying, only the death animation advances.
     */
    public void controla()
    {
        if (reseteado)
        {
            reseteado = false;
        }
        if (pasoMuerte == -1)
        {
            // Actualizo la caida con la gravedad
            caida += gravedad;
            // Gravity was added just above even on a tap tick, but the tap branch overwrites the
            // speed. A tap that arrives during a boost is not handled until retraso reaches 0.
            if (retraso > 0)
            {
                retraso--;
                // Que salga el impulso
                impulsando = true;
                // imagenActual holds the standing frame during a boost, though onDraw() paints the
                // boost frame while impulsando is true.
                imagenActual = parado;
                // Que ande con el impulso
                if (milisImpulso + 100 < System.currentTimeMillis())
                {
                    milisImpulso = System.currentTimeMillis();
                    // Cycles 0, 1, 2, 0 over the three boost frames.
                    if (pasoImpulso < 2)
                    {
                        pasoImpulso++;
                    } else
                    {
                        pasoImpulso = 0;
                    }
                    impulsoActual = impulso.get(pasoImpulso);
                }
            } else if (toquecito)
            {
                toquecito = false;
                caida = maxCaida;
                // This tick only sets up the boost; the next ten ticks run the boost branch.
                retraso = 10;
            } else // Animación de correr
            {
                if (impulsando)
                {
                    impulsando = false;
                }
                if (milisPasos + 100 < System.currentTimeMillis())
                {
                    milisPasos = System.currentTimeMillis();

                    // Cycles 0 to 3 over the four running frames.
                    if (paso < 3)
                    {
                        paso++;
                    } else
                    {
                        paso = 0;
                    }

                    imagenActual = corriendo.get(paso);
                }
            }

            y += (int) caida;
            // Clamps y to the floor and ceiling. The speed is not zeroed, so reaching either bound
            // does not reset it.
            if (y > altoMaximo)
            {
                y = altoMaximo;
            }
            if (y < yMinimo)
            {
                y = yMinimo;
            }

            // Las coordenadas del impulso
            xImpulso = x - restaImpulsoMuerte;
            // Recomputed on every living tick so the boost frame follows the body.
            yImpulso = y - restaImpulsoMuerte;
        } else
        {
            // Ahora la animación de muerte
            if (milisPasos + 100 < System.currentTimeMillis())
            {
                milisPasos = System.currentTimeMillis();
                // Frame 0 was already shown by muere(). Frames 1 to 5 each move the sprite 2
                // pixels up and left, 10 in total. After frame 5 has lasted 100 ms, the image is
                // cleared and the wizard counts as fully dead.
                if (pasoMuerte < 5)
                {
                    pasoMuerte++;
                    x -= restaImpulsoMuerte;
                    y -= restaImpulsoMuerte;
                    imagenActual = muriendo.get(pasoMuerte);
                } else
                {
                    imagenActual = null;
                    muertoDelTodo = true;
                }
            }
        }
    }

    // Métodos
    public void toca()
    {
        toquecito = true;
    }

    public void muere()
    {
        // Sends controla() into its death branch and hides any boost frame.
        pasoMuerte = 0;
        impulsando = false;
        // The first frame shows now, for a whole step.
        imagenActual = muriendo.get(pasoMuerte);
        milisPasos = System.currentTimeMillis();
    }

    public void reset()
    {
        // Restores position and motion for a new run. paso and pasoImpulso are kept, so the first
        // frames shown continue the previous cycles.
        x = xInicial;
        y = yInicial;
        xImpulso = x - restaImpulsoMuerte;
        yImpulso = y - restaImpulsoMuerte;
        caida = 0.d;
        retraso = 0;
        toquecito = false;
        impulsando = false;
        muertoDelTodo = false;
        // Restarting both frame clocks makes the first frame change after a reset wait a full 100
        // ms.
        milisPasos = System.currentTimeMillis();
        milisImpulso = System.currentTimeMillis();
        pasoMuerte = -1;
        // Ahora imagen
        imagenActual = corriendo.get(paso);
        impulsoActual = impulso.get(pasoImpulso);
        // Stays true until the next controla() call.
        reseteado = true;
        durmiendo.reset();
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public int getPasoMuerte()
    {
        return pasoMuerte;
    }

    public boolean isMuertoDelTodo()
    {
        return muertoDelTodo;
    }

    public int getAnchoMago()
    {
        return anchoMago;
    }

    public int getAltoMago()
    {
        return altoMago;
    }

    public Bitmap getImagenActual()
    {
        return imagenActual;
    }

    public Bitmap getParado()
    {
        return parado;
    }

    public boolean isReseteado()
    {
        return reseteado;
    }


    /**
     * Idle animation data: frames decoded from resource ids at ancho by alto, a position whose
     * bottom edge sits at yCompi, and a step index and timestamp that reset() sets to -1.
     */
    private class Aburrido
    {
        private int x, y, alto, ancho;
        private long milisAburriendo;
        private int paso;
        private ArrayList<Bitmap> pasos = new ArrayList<Bitmap>();

        public Aburrido(Controlador controlador, int xCompi, int yCompi, int ancho, int alto,
                        ArrayList<Integer> idimagenes)
        {
            x = xCompi;
            // Stores the top edge, so the frames stand on yCompi.
            y = yCompi - alto;
            this.ancho = ancho;
            this.alto = alto;
            // Ahora creo los bitmap
            for (int id : idimagenes)
            {
                pasos.add(Auxiliar.escalaBitmap(BitmapFactory.decodeResource(controlador.getContexto().
                        getResources(), id), ancho, alto));
            }
        }

        public int getX()
        {
            return x;
        }

        public int getY()
        {
            return y;
        }

        public void setMilisAburriendo(long milis)
        {
            milisAburriendo = milis;
        }

        public long getMilisAburriendo()
        {
            return milisAburriendo;
        }
        public void reset() {
            milisAburriendo = -1;
            paso = -1;
        }
    }
}
