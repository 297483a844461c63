/*
 * Checks how Conexion reacts when its socket closes or is replaced.
 */
package com.weltenex.preciadoresled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketState;

import org.junit.Test;

public class ConexionTest extends Escenario {

    @Test
    public void aClosedSocketLeavesTheScreensDisconnected() throws Exception {
        MainActivity main = entrar(false);
        // Stopping the board's local server closes the app's socket, which must reach both pages
        // as a disconnection.
        centro.local.stop();
        VistaFragment vista = fragmento(main, VistaFragment.class);
        esperar(() -> vista.tNombreEquipo.getText().toString().equals("Sin conexión"));
        assertEquals("SSID: -", fragmento(main, AjustesFragment.class).tNombreWiFiAP.getText().toString());
    }

    @Test
    public void eventsOfAnOldSocketAreDropped() throws Exception {
        MainActivity main = entrar(false);
        WebSocket viejo = con.ws;
        con.createWebSocket();
        esperar(() -> con.conectado);
        // The replaced socket's close must not clear conectado or reach the pages.
        viejo.disconnect();
        esperar(() -> viejo.getState() == WebSocketState.CLOSED);
        // Gives a late callback from the old socket time to arrive before the checks.
        Thread.sleep(200);
        esperar(() -> con.conectado);
        assertTrue(con.ws.isOpen());
        assertEquals("Gasolinera Centro", fragmento(main, VistaFragment.class).tNombreEquipo.getText().toString());
    }
}
