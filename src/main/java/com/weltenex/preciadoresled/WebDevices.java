/*
 * Plain record for one device: its connected flag, network ID and system name.
 */
package com.weltenex.preciadoresled;

public class WebDevices {

    boolean conectado;
    String networkID, idString;

    public WebDevices(boolean c, String nID, String iString){
        conectado = c;
        networkID = nID;
        idString = iString;
    }

}
