/*
 * Hosts the game screen. It builds a Controlador and a Vista, stacks the Vista and an AdMob banner
 * in a FrameLayout, and turns touches into menu choices or wizard taps. Scene changes arrive
 * through the listener on escena: scene 0 shows the banner and preloads an interstitial, other
 * scenes hide the banner, and scene 7 asks for the interstitial. That request either shows the ad
 * or hands control straight back through controlador.vuelvePubli(). onPause stops the view and
 * controller loops, and onResume detaches both views and rebuilds the layout with inicia(). The
 * system bars are hidden again on each start, resume and focus change.
 */
package com.calvono.wizardrunner;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class MainActivity extends AppCompatActivity
{

    // Atributos
    protected FrameLayout fragmento;
    protected Controlador controlador;
    protected Vista vista;
    protected AdView adView;
    /**
     * Set when an interstitial fails to load; it blocks showing until nuevoAnuncio() clears it at
     * the next attempt.
     */
    protected boolean fallaPubli=false;
    /**
     * True from a successful interstitial load until that ad is dismissed or fails to show; scene
     * 0 starts a load only while it is false.
     */
    protected boolean anuncioCargado=false;
    private InterstitialAd interstitial;

    // La escena
    private ControlaValor escena = new ControlaValor(-1);

    // Publicidad
    private int cuentaPubli = 0;
    /**
     * cuentaPubli counts scene-7 requests since the last shown interstitial. milisPubli holds the
     * time of that show, starting at activity creation. showInterstitial() uses both to space ads
     * apart.
     */
    private long milisPubli = System.currentTimeMillis();

    // Habilitar la pantalla completa completa
    private final Handler mHideHandler = new Handler();
    /**
     * Immersive sticky full screen: the status and navigation bars stay hidden and reappear only
     * briefly after an edge swipe, and the layout flags keep content from shifting when they do.
     */
    private final Runnable mHidePart2Runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Delayed removal of status and navigation bar
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    };

    /**
     * Etapas del ciclo de vida del Activity *
     */

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Sin barra de título
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSystemUI();

        // Ahora el xml
        setContentView(R.layout.activity_main);

        // El listener de la escena
        escena.setListener(new ControlaValor.ControlaValorListener()
        {
            @Override
            public void onCambiaValor(final int valor)
            {
                // Banner visibility changes go through runOnUiThread, which runs at once on the UI
                // thread and posts otherwise, so the listener works from whichever thread sets the
                // scene.
                if (valor == 0)
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (adView != null)
                            {
                                adView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // Loads only when no ad is held, so repeated visits to scene 0 do not request
                    // more.
                    if (!anuncioCargado)
                    {
                        nuevoAnuncio();
                    }
                } else
                {
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (adView != null)
                            {
                                adView.setVisibility(View.GONE);
                            }
                        }
                    });
                    // In scene 7, with a loaded ad, the controller is marked as being in an ad
                    // break before the show gate runs; without an ad the game resumes at once.
                    if (valor == 7)
                    {
                        if (anuncioCargado)
                        {
                            controlador.setPubli(true);
                            showInterstitial();
                        } else
                        {
                            controlador.vuelvePubli();
                        }
                    }
                }
            }
        });

        // La inicialización de la API
        MobileAds.initialize(this, new OnInitializationCompleteListener()
        {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus)
            {
            }
        });

        // Empiezo la app
        inicia();
    }

    /**
     * Crea el juego
     */
    protected void inicia()
    {
        // Ahora creo los objetos que necesito
        fragmento = findViewById(R.id.fragmento);

        // Si el controlador es nulo ahora lo creo
        if (controlador == null)
        {
            // The controller and view are built once and reused by every later call from
            // onResume() or a failed ad show.
            controlador = new Controlador(this, escena);
        }

        // Si no está corriendo, comienzo
        if (!controlador.getCorrePrincipal())
        {
            // Restarts the controller loop that onPause() stops.
            controlador.empieza();
        }

        // Si la vista es nula ahora la creo
        if (vista == null)
        {
            vista = new Vista(this, controlador, escena);
        }
        // Una referencia de vista al controlador
        controlador.setVista(vista);

        // El banner
        if (adView == null)
        {
            // The banner is created and loaded only on the first call; later calls attach the
            // existing one.
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.RIGHT);
            adView.setLayoutParams(layoutParams);
            // Uses the adaptive banner size from getAdSize().
            adView.setAdSize(getAdSize());
            // Elimino si existe ya
            fragmento.removeView(adView);
            // Cargo el banner
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // Añado la vista
        fragmento.addView(vista);

        // Y el banner
        if (adView != null)
        {
            // addView throws if the view still has a parent. onResume() and showInterstitial()
            // detach vista and adView before this runs again, and on the onCreate path neither is
            // attached yet.
            fragmento.addView(adView);
        }

        // Oculto la UI del sistema
        hideSystemUI();

        // A clickable layout consumes ACTION_DOWN in its own touch handling even though the
        // listener returns false, which lets the matching ACTION_UP reach the listener.
        fragmento.setClickable(true);
        fragmento.setFocusable(true);
        fragmento.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent e)
            {
                // Solo si el juego está corriendo
                if (controlador.getCorrePrincipal())
                {

                    // Detecto sitio
                    switch (e.getAction())
                    {
                        // Presses pick menu options and releases make the wizard jump; touches are
                        // ignored entirely while the controller loop is stopped.
                        case MotionEvent.ACTION_DOWN:
                            switch (escena.getValor())
                            {
                                // Screen coordinates are divided by the controller's scale so they
                                // can be compared with button bounds in game units. The checks run
                                // in order and the first button hit wins.
                                case 0:
                                    // Los botones
                                    if (controlador.getBtnStartFacil().hayToque(e.getX() /
                                            controlador.getEscala(), e.getY() / controlador.getEscala()))
                                    {
                                        controlador.nivelFacil();
                                    } else if (controlador.getBtnStartNormal().hayToque(e.getX() /
                                            controlador.getEscala(), e.getY() / controlador.getEscala()))
                                    {
                                        controlador.nivelNormal();
                                    } else if (controlador.getBtnStartDificil().hayToque(e.getX() /
                                            controlador.getEscala(), e.getY() / controlador.getEscala()))
                                    {
                                        controlador.nivelDificil();
                                    } else if (controlador.getBtnAltavoz().hayToque(e.getX() /
                                            controlador.getEscala(), e.getY() / controlador.getEscala()))
                                    {
                                        // Cambio los efectos y la música
                                        boolean activa = !controlador.getDatos().getDatos().
                                                isEfectosActivos();
                                        // Effects and music both take the negated effects setting,
                                        // so after any press they match; the change is written to
                                        // the data file at once.
                                        controlador.getDatos().getDatos().setEfectosActivos(activa);
                                        controlador.getDatos().getDatos().setMusicaActiva(activa);
                                        controlador.getDatos().guardaArchivo();
                                    }
                                    // The release of this same tap must not make the wizard jump.
                                    controlador.setSiguienteToque(false);
                                    break;
                                // Any press in scene 5 moves to scene 6, and its release is
                                // swallowed as in the menu.
                                case 5:
                                    escena.setValor(6);
                                    controlador.setSiguienteToque(false);
                                    break;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // siguienteToque false means this release belongs to a press already
                            // handled; it is re-armed here instead of acting, so the next release
                            // counts.
                            if (controlador.getSiguienteToque())
                            {
                                // Releases reach the wizard only in scene 2.
                                if (escena.getValor() == 2)
                                {
                                    controlador.getMago().toca();
                                }
                            } else
                            {
                                controlador.setSiguienteToque(true);
                            }
                            break;
                    }
                }
                // Returning false leaves the event to the layout's own handling.
                return false;
            }
        });
    }

    /**
     * Generate AdSize for your AdView
     *
     * @return el tamaño del banner adaptable
     */
    private AdSize getAdSize()
    {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Screen width in density-independent pixels. For example, 1080 px at density 2.75 gives
        // 392 dp, so the banner is requested 130 dp wide.
        int adWidth = (int) (widthPixels / density);

        // Obtengo el tamaño del anuncio adaptable para un tercio de la anchura actual.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth / 3);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause()
    {
        // The view is stopped before the controller.
        if (vista != null && vista.getCorrePrincipal())
        {
            vista.stopJuego();
        }
        if (controlador != null && controlador.getCorrePrincipal())
        {
            controlador.para();
        }
        // Only scenes 1 to 4 also get setPausa(true).
        if (escena.getValor() >= 1 && escena.getValor() <= 4)
        {
            controlador.setPausa(true);
        }
        if (adView != null)
        {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (adView != null)
        {
            // Both views are detached first because inicia() adds them again.
            fragmento.removeView(adView);
            adView.resume();
        }
        if (vista != null)
        {
            fragmento.removeView(vista);
        }
        // Si estaba publicándose vuelve al juego
        if (controlador != null && controlador.isPubli())
        {
            // An ad break still flagged when the activity resumes is ended here.
            controlador.vuelvePubli();
        }
        hideSystemUI();
        inicia();
    }

    @Override
    public void onDestroy()
    {
        if (adView != null)
        {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        hideSystemUI();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Each focus change re-applies the full-screen flags.
        hideSystemUI();
    }

    /**
     * Oculta la UI de sistema
     */
    private void hideSystemUI()
    {
        // The action bar hides now. The bar flags are posted with no delay, so they apply after
        // the current message finishes, for example after setContentView() in onCreate().
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.hide();
        }

        // Hide the nav bar and status bar
        mHideHandler.postDelayed(mHidePart2Runnable, 0);
    }

    /**
     * Muestra el publi
     */
    private void showInterstitial()
    {
        // Skips while fewer than 3 requests are counted or until more than 120000 ms (2 minutes)
        // have passed since the last show. Counting from 0, requests 1 to 3 are skipped and the
        // 4th may show. The count then drops to 0 and the trailing increment makes it 1, so at
        // least two more requests are skipped before the next show.
        if (cuentaPubli < 3 || milisPubli + 120000 >= System.currentTimeMillis())
        {
            controlador.vuelvePubli();
        } else
        {
            // Counters reset before the UI-thread check, so a failed load or missing ad still
            // restarts the spacing.
            milisPubli = System.currentTimeMillis();
            cuentaPubli = 0;
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // After a failed load, or with no ad held, the game resumes at once.
                    if (!fallaPubli && interstitial != null)
                    {
                        // Limpio
                        if (adView != null)
                        {
                            // The game views are removed while the ad shows; onResume(), or a
                            // failed show, adds them back through inicia().
                            fragmento.removeView(adView);
                        }
                        if (vista != null)
                        {
                            fragmento.removeView(vista);
                        }
                        interstitial.show(MainActivity.this);
                    } else
                    {
                        controlador.vuelvePubli();
                    }
                }
            });
        }
        cuentaPubli++;
    }

    /**
     * Creación de un nuevo anuncio intersticial
     */
    private void nuevoAnuncio()
    {
        // A new attempt clears the earlier failure. Nothing loads unless the controller reports
        // that it is loaded and running.
        fallaPubli = false;
        if (controlador.isCargado() && controlador.getCorrePrincipal())
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The request is built and loaded on the UI thread.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(MainActivity.this, "ca-app-pub-0000000000000000/1111111111",
                            adRequest, new InterstitialAdLoadCallback()
                            {
                                // El listener
                                @Override
                                public void onAdLoaded(InterstitialAd interstitialAd)
                                {
                                    interstitial = interstitialAd;
                                    interstitial.setFullScreenContentCallback(new FullScreenContentCallback()
                                    {
                                        @Override
                                        public void onAdShowedFullScreenContent()
                                        {

                                        }

                                        @Override
                                        public void onAdDismissedFullScreenContent()
                                        {
                                            // Dismissal resumes the game and clears
                                            // anuncioCargado, so the next visit to scene 0 loads a
                                            // fresh ad.
                                            interstitial = null;
                                            controlador.vuelvePubli();
                                            // Habrá que cargar uno nuevo
                                            anuncioCargado = false;
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError)
                                        {
                                            interstitial = null;
                                            // The ad is spent, so scene 0 loads another.
                                            anuncioCargado = false;
                                            inicia();
                                            controlador.vuelvePubli();
                                        }
                                    });
                                    anuncioCargado = true;
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError)
                                {
                                    // anuncioCargado stays false, so the next scene 0 retries; the
                                    // game resumes now instead of waiting for an ad.
                                    interstitial = null;
                                    controlador.vuelvePubli();
                                    fallaPubli = true;
                                }
                            });
                }
            });
        }
    }
}
