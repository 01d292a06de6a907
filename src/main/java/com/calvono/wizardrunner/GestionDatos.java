/*
 * Keeps scores, records, the voted flag, a run counter and sound options in memory and persists
 * them as one line of JSON in the private file datos.dat. leeArchivo replaces the in-memory Datos
 * with the parsed file, and each setter here updates Datos and immediately calls guardaArchivo,
 * which rewrites the whole file. Scores and records are held encoded inside Datos, so only its
 * getters and setters give the real numbers.
 */
package com.calvono.wizardrunner;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class GestionDatos {

    // clase que contiene una clase interna que guarda los datos serializables (con ofuscación)
    private Datos datos;
    private Controlador controlador;

    public GestionDatos(Controlador controlador) {

        // Starts with defaults so getDatos is usable even when leeArchivo finds no file or fails.
        this.datos = new Datos();
        this.controlador = controlador;
    }

    public class Datos {
        @SerializedName("b")
        private int version; // marca la versión de la serialización, en principio la 1
        @SerializedName("u")
        private int ultimosPuntos;
        @SerializedName("r")
        private int record;
        @SerializedName("uf")
        private int ultimosPuntosFacil;
        @SerializedName("rf")
        private int recordFacil;
        @SerializedName("ud")
        private int ultimosPuntosDificil;
        @SerializedName("rd")
        private int recordDificil;
        @SerializedName("v")
        private boolean votado;
        @SerializedName("p")
        private long primeraEjecucion;
        @SerializedName("e")
        private int ejecuciones;
        @SerializedName("m")
        private boolean musicaActiva;
        @SerializedName("f")
        private boolean efectosActivos;

        public Datos() {
            // marcamos la versión
            this.version = 1;
            // primera vez, no hay puntos
            this.ultimosPuntos = 0;
            this.record = 0;
            this.ultimosPuntosFacil = 0;
            this.recordFacil = 0;
            this.ultimosPuntosDificil = 0;
            this.recordDificil = 0;
            // por defecto no está votado, primera ejecución
            this.votado = false;
            this.ejecuciones = 0;
            // las opciones se ponen a true
            musicaActiva = true;
            efectosActivos = true;
            // primera ejecución
            this.primeraEjecucion = System.currentTimeMillis();
        }

        /**
         * Points are stored as puntos * 13 + 5 and read as (stored - 5) / 13; 10 points store 135
         * and read back 10, and a default stored 0 reads 0 because integer division truncates
         * -5/13 to 0.
         */
        public int getUltimosPuntos(){ return (this.ultimosPuntos - 9 + 4) / 13; }
        public void setUltimosPuntos(int puntos) { this.ultimosPuntos = puntos * 13 - 4 + 9; }
        public int getUltimosPuntosFacil(){ return (this.ultimosPuntosFacil - 9 + 4) / 13; }
        public void setUltimosPuntosFacil(int puntos) { this.ultimosPuntosFacil = puntos * 13 - 4 + 9; }
        public int getUltimosPuntosDificil(){ return (this.ultimosPuntosDificil - 9 + 4) / 13; }
        public void setUltimosPuntosDificil(int puntos) { this.ultimosPuntosDificil = puntos * 13 - 4 + 9; }

        /**
         * Records use stored = puntos * 11 - 6 and read (stored + 6) / 11; a record of 10 stores
         * 104, and a default 0 reads 6/11 = 0.
         */
        public int getRecord() { return (this.record - 2 + 8) / 11; }
        public void setRecord(int puntos) { this.record = puntos * 11 - 8 + 2; }
        public int getRecordFacil() { return (this.recordFacil - 2 + 8) / 11; }
        public void setRecordFacil(int puntos) { this.recordFacil = puntos * 11 - 8 + 2; }
        public int getRecordDificil() { return (this.recordDificil - 2 + 8) / 11; }
        public void setRecordDificil(int puntos) { this.recordDificil = puntos * 11 - 8 + 2; }

        public boolean isVotado() {
            return this.votado;
        }

        public void setVotado(boolean votado) {
            this.votado = votado;
        }

        public long getPrimeraEjecucion() {
            return this.primeraEjecucion;
        }

        public void setPrimeraEjecucion(long primeraEjecucion) {
            this.primeraEjecucion = primeraEjecucion;
        }

        public int getEjecuciones() {
            return this.ejecuciones;
        }

        public void setEjecuciones(int ejecuciones) {
            this.ejecuciones = ejecuciones;
        }

        public boolean isMusicaActiva() {
            return musicaActiva;
        }

        public void setMusicaActiva(boolean musicaActiva) {
            this.musicaActiva = musicaActiva;
        }

        public boolean isEfectosActivos() {
            return efectosActivos;
        }

        public void setEfectosActivos(boolean efectosActivos) {
            this.efectosActivos = efectosActivos;
        }
    }

    public void setPuntos (int puntosNuevos){
        this.datos.setUltimosPuntos(puntosNuevos);

        // Compares against the decoded record; only a strictly higher score replaces it, and the
        // file is saved either way.
        if (puntosNuevos > this.datos.getRecord()){
            this.datos.setRecord(puntosNuevos);
        }

        this.guardaArchivo();
    }

    public void setPuntosFacil (int puntosNuevos){
        this.datos.setUltimosPuntosFacil(puntosNuevos);

        if (puntosNuevos > this.datos.getRecordFacil()){
            this.datos.setRecordFacil(puntosNuevos);
        }

        this.guardaArchivo();
    }

    public void setPuntosDificil (int puntosNuevos){
        this.datos.setUltimosPuntosDificil(puntosNuevos);

        if (puntosNuevos > this.datos.getRecordDificil()){
            this.datos.setRecordDificil(puntosNuevos);
        }

        this.guardaArchivo();
    }

    public void setVotado (boolean vot){
        this.datos.setVotado(vot);
        this.guardaArchivo();
    }

    public void setMusicaActiva(boolean musicaActiva) {
        this.datos.setMusicaActiva(musicaActiva);
        this.guardaArchivo();
    }

    public void setEfectosActivos(boolean efectosActivos) {
        this.datos.setEfectosActivos(efectosActivos);
        this.guardaArchivo();
    }

    public void leeArchivo (){
        if (this.controlador.getContexto().getFileStreamPath("datos.dat").exists()){
            try{
                InputStreamReader archivo = new InputStreamReader(this.controlador.getContexto().openFileInput("datos.dat"));
                BufferedReader br = new BufferedReader(archivo);
                // Only the first line is read, matching guardaArchivo writing the JSON with no
                // line breaks.
                String linea = br.readLine();
                br.close();
                // deserializo
                if (linea != null){
                    // If parsing throws, the assignment never happens and the previous Datos
                    // stays.
                    this.datos = new GsonBuilder().serializeNulls().create().fromJson(linea, Datos.class);
                }

                // si no hemos votado, cuento la ejecución (hasta llegar a 4)
                if (!this.datos.isVotado()) {
                    // The counter stops at 4, but the file is still rewritten on every start while
                    // not voted.
                    if (this.datos.getEjecuciones() < 4) {
                        this.datos.setEjecuciones(this.datos.getEjecuciones() + 1);
                    }
                    // guardo los datos para dejar ese valor escrito
                    this.guardaArchivo();
                }
            } catch (Exception e) {
                // si hay algún error se usarán los datos predeterminados (el archivo se creará nuevo al cambiar esos valores)
            }
        } // si no existe el archivo no haremos nada porque el valor de datos quedará por defecto (se crea con el constructor de Datos)
    }

    /**
     * synchronized so two saves on the same instance don't interleave their writes.
     */
    synchronized public void guardaArchivo() {
        try {
            // serializo / ofusco para no poder leer el valor
            String result = new GsonBuilder().serializeNulls().create().toJson(this.datos);
            // MODE_PRIVATE replaces the previous contents rather than appending.
            FileOutputStream fos = this.controlador.getContexto().openFileOutput("datos.dat", Context.MODE_PRIVATE);
            try {
                fos.write(result.getBytes());
            } finally {
                // Closed in finally so a failed write still releases the stream; the outer catch
                // then drops the error and the data stays only in memory.
                fos.close();
            }
        } catch (Exception e) {
            // si hay error, los datos no se guardan
        }
    }

    /**
     * Returns the live object, so changes made through it stay in memory until some setter here
     * calls guardaArchivo.
     */
    public Datos getDatos(){
        return this.datos;
    }
}
