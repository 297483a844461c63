/*
 * One display's on flag and price text, as filled from the board's "All" frame.
 */
package com.weltenex.preciadoresled;

public class DisplaysGas {

    boolean conectado;
    String precio;

    public DisplaysGas(boolean c, String p){
        conectado = c;
        precio = p;
    }

}
