/*
 * Holds the app's one WebSocket, opened either to the board itself or to the web server, and
 * copies each state frame the board sends into plain fields that the screens read. Once the socket
 * opens, it registers and asks for everything. The "All" reply fills the fields and fires onConect
 * the first time, then onChangeDataEvent after that. Callbacks from a socket that createWebSocket
 * has since replaced are ignored by comparing that socket with ws. context must be set first,
 * because every address is read through it.
 */
package com.weltenex.preciadoresled;

import android.content.Context;
import android.util.Log;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one connection to the board, straight ("Local") or through the web server ("Web"), and the
 * board's last known state. Frames are "Key=value" texts whose fields are separated by 0x0F.
 */
public class Conexion {

    /**
     * Called on the socket library's threads, not on the main thread, so implementations must post
     * any view work themselves.
     */
    public interface ConnectionListener {
        void onConect();
        void onDisconect();
        void onChangeDataEvent(String eventString);
    }

    private static final Conexion instance = new Conexion();
    static final String SEPARADOR = String.valueOf((char)0xF);

    /**
     * Set by LogInActivity to the application context; direccion throws a NullPointerException
     * while it is null.
     */
    Context context;
    /**
     * Volatile because createWebSocket replaces it on the main thread while the socket threads
     * compare against it.
     */
    volatile WebSocket ws;
    String conectionMode = "Local";
    /**
     * Turns true only on the first "All" frame after a socket is created, not when the socket
     * opens.
     */
    volatile boolean conectado = false;
    String email = "";
    ArrayList<WebDevices> webDevices = new ArrayList<>();
    String defaultWebDevice = "";
    int selectedWebDevice = 0;
    // The socket's thread walks this list while the screens add and remove on the main thread.
    List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    String type_of_device = "", networkID = "", idString = "";
    boolean wifi_isConnected, ipMode;
    String nombreWiFiSTA = "", ipSTA = "", gatewaySTA = "", subnetSTA = "", nombreWiFiAP = "";
    ArrayList<DisplaysGas> displaysGas = new ArrayList<>();

    /**
     * Six displays start off with price "0000", so recibir and the screens can index 0 to 5 before
     * any frame arrives.
     */
    private Conexion(){
        for(int i=0; i<6; i++){
            displaysGas.add(new DisplaysGas(false, "0000"));
        }
    }

    public static Conexion getInstance(){
        return instance;
    }

    /** An address kept in "Preferencias", or the real one when none is kept. */
    String direccion(String key, String defecto){
        return context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).getString(key, defecto);
    }

    String servidorHTTP(){
        return direccion("servidorHTTP", "http://203.0.113.10");
    }

    void setConnectionListener(ConnectionListener listener){
        listeners.add(listener);
    }

    /** Opens a new socket to the board or to the web server; the old one's events are dropped. */
    void createWebSocket(){
        // Cleared first so that the next "All" frame counts as a new connection and fires
        // onConect.
        conectado = false;
        String uri = conectionMode.equals("Web")
                ? direccion("servidorWS", "ws://203.0.113.10:8080")
                : direccion("tableroWS", "ws://192.168.4.1:81");
        try {
            // On failure ws keeps its previous socket and no listener is told.
            ws = new WebSocketFactory().createSocket(uri);
        } catch (IOException e) {
            Log.d("Conexion", e.toString());
            return;
        }
        ws.addListener(new WebSocketAdapter() {
            @Override
            public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
                // A callback from a socket that createWebSocket has since replaced changes
                // nothing.
                if(websocket != ws) return;
                sendText("Register=App,App");
                sendText("Request=All");
            }

            @Override
            public void onTextMessage(WebSocket websocket, String text) {
                if(websocket == ws) recibir(text);
            }

            @Override
            public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame,
                                       WebSocketFrame clientCloseFrame, boolean closedByServer) {
                if(websocket != ws) return;
                conectado = false;
                for(ConnectionListener l : listeners) l.onDisconect();
            }
        });
        ws.connectAsynchronously();
    }

    /** Sends while the socket is open; in Web mode the selected board's network ID goes first. */
    void sendText(String text){
        // Read once so that the open check and the send use the same socket even if ws is replaced
        // meanwhile.
        WebSocket socket = ws;
        if(socket == null || !socket.isOpen()) return;
        if(conectionMode.equals("Web")){
            // For network ID "10001", "Request=All" goes out as "10001" + SEPARADOR +
            // "Request=All"; with no devices the frame starts with the separator.
            String id = webDevices.isEmpty() ? "" : webDevices.get(selectedWebDevice).networkID;
            text = id + SEPARADOR + text;
        }
        socket.sendText(text);
    }

    private void recibir(String text){
        int igual = text.indexOf('=');
        if(igual < 0) return;
        String key = text.substring(0, igual), value = text.substring(igual + 1);
        // The -1 limit keeps trailing empty fields, so an empty last value still has its index.
        String[] campos = value.split(SEPARADOR, -1);
        switch (key){
            // Needs at least 22 fields. Display i takes its on flag from field 10+2i and its price
            // from 11+2i, so display 5 uses fields 20 and 21; fewer fields throw on the socket
            // thread.
            case "All":
                type_of_device = campos[0];
                networkID = campos[1];
                idString = campos[2];
                wifi_isConnected = campos[3].equals("1");
                nombreWiFiSTA = campos[4];
                ipMode = campos[5].equals("1");
                ipSTA = campos[6];
                gatewaySTA = campos[7];
                subnetSTA = campos[8];
                nombreWiFiAP = campos[9];
                for(int i=0; i<6; i++){
                    displaysGas.get(i).conectado = campos[10 + 2*i].equals("1");
                    displaysGas.get(i).precio = campos[11 + 2*i];
                }
                // An empty event text tells listeners that the data changed without a message.
                if(!conectado){
                    conectado = true;
                    for(ConnectionListener l : listeners) l.onConect();
                } else {
                    evento("");
                }
                break;
            case "Connections":
                // The fields are the network IDs reported as connected; each known device is
                // marked by whether its ID is among them.
                List<String> conectados = Arrays.asList(campos);
                boolean alguno = false;
                for(WebDevices device : webDevices){
                    device.conectado = conectados.contains(device.networkID);
                    alguno |= device.conectado;
                }
                evento(alguno ? "Verificación terminada." : "No hay ningún equipo conectado.");
                break;
            case "Notification":
            case "SingleConnection":
                // The whole value, separators included, goes to the listeners unparsed; unknown
                // keys are ignored.
                evento(value);
                break;
        }
    }

    private void evento(String text){
        for(ConnectionListener l : listeners) l.onChangeDataEvent(text);
    }
}
