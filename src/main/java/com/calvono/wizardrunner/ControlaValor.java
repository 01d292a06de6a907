package com.calvono.wizardrunner;

// clase que controla un valor a través de una interfaz implementable por muchas clases
public class ControlaValor {

    /**
     * Only one listener; setListener replaces it and null disables notification.
     */
    private ControlaValorListener mListener;
    private int valor;

    // interfaz que actuará como un listener
    public interface ControlaValorListener {
        void onCambiaValor(int x);
    }

    public ControlaValor(int valor){
        this.valor = valor;
    }

    public void setListener(ControlaValorListener listener){
        this.mListener = listener;
    }

    /**
     * Notifies synchronously on every call, even when the value is unchanged. The constructor
     * never notifies.
     */
    public void setValor (int valor){
        this.valor = valor;
        if (mListener != null){
            mListener.onCambiaValor(valor);
        }
    }

    public int getValor(){
        return this.valor;
    }
}
