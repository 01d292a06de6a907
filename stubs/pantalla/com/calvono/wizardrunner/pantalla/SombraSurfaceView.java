// Stand-in for the device's display under Robolectric (the host here): a SurfaceView's holder
// draws into a bitmap the size of the view and keeps the last posted frame; its callbacks hear of
// the surface when the view is attached to a window and detached from it, as on Android.
package com.calvono.wizardrunner.pantalla;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class SombraSurfaceView extends ShadowSurfaceView {
    private Superficie superficie;

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        if (superficie == null) {
            superficie = new Superficie(realView);
        }
        return superficie;
    }

    public static class Superficie extends FakeSurfaceHolder implements View.OnAttachStateChangeListener {
        private final View vista;
        private Bitmap enCurso;
        private volatile Bitmap marco;

        Superficie(View vista) {
            this.vista = vista;
            vista.addOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            for (Callback callback : getCallbacks()) {
                callback.surfaceCreated(this);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            for (Callback callback : getCallbacks()) {
                callback.surfaceDestroyed(this);
            }
        }

        @Override
        public Canvas lockCanvas() {
            if (vista.getWidth() <= 0 || vista.getHeight() <= 0) {
                return null;
            }
            enCurso = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
            return new Canvas(enCurso);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            marco = enCurso;
        }

        /** The last frame posted, or null. */
        public Bitmap getMarco() {
            return marco;
        }
    }
}
