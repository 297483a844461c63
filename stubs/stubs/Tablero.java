package stubs;

import org.java_websocket.WebSocket;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for an LED price board: it keeps the state that All= carries and answers the app's
 * commands by changing it. Apps reach it straight on its own WebSocket (escuchar) or through the
 * web server stand-in's relay.
 */
public class Tablero {
    public String type = "Master", networkID, idString;
    public boolean wifiConectado = true, ipEstatica;
    public String ssidSTA = "Gasolinera", claveSTA = "", ip = "", gateway = "", subnet = "";
    public String ssidAP, claveAP = "";
    public final int[] colores = {0xFF0000, 0xFF0000, 0xFF0000};
    public int mostrarID;
    public final boolean[] conectado = new boolean[6];
    public final String[] precio = new String[6];
    public Servidor local;

    public Tablero(String networkID, String idString) {
        this.networkID = networkID;
        this.idString = idString;
        ssidAP = "Tablero" + networkID;
        Arrays.fill(conectado, true);
        Arrays.fill(precio, "0000");
    }

    public synchronized String all() {
        String all = "All=" + String.join(Servidor.SEP, type, networkID, idString, wifiConectado ? "1" : "0",
                ssidSTA, ipEstatica ? "1" : "0", ip, gateway, subnet, ssidAP);
        for (int d = 0; d < 6; d++) {
            all += Servidor.SEP + (conectado[d] ? "1" : "0") + Servidor.SEP + precio[d];
        }
        return all;
    }

    /** The frames the board sends back for one frame of an app. */
    public synchronized List<String> responder(String frame) {
        int igual = frame.indexOf('=');
        String key = frame.substring(0, igual + 1), value = frame.substring(igual + 1);
        String[] campos = value.split(Servidor.SEP, -1);
        String aviso;
        switch (key) {
            case "Request=":
                if (value.equals("All")) return List.of(all());
                if (!value.equals("show_id")) return List.of();
                mostrarID++;
                aviso = "ID mostrado en los displays";
                break;
            case "Precio=":
                // Row A is displays 0 and 3, B 1 and 4, C 2 and 5; a disconnected display keeps its price.
                for (int d = value.charAt(0) - 'A'; d < 6; d += 3) {
                    if (conectado[d]) precio[d] = value.substring(1);
                }
                aviso = "Precio actualizado";
                break;
            case "Color=":
                colores[value.charAt(0) - 'A'] = Integer.parseInt(value.substring(1));
                aviso = "Color actualizado";
                break;
            case "WiFiSTA=":
                ipEstatica = campos[0].equals("STATIC");
                if (ipEstatica) {
                    ip = campos[1];
                    gateway = campos[2];
                    subnet = campos[3];
                }
                ssidSTA = campos[campos.length - 2];
                claveSTA = campos[campos.length - 1];
                aviso = "WiFi Station configurado";
                break;
            case "WiFiAP=":
                ssidAP = campos[0];
                claveAP = campos[1];
                aviso = "WiFi Access Point configurado";
                break;
            case "IdString=":
                idString = value;
                aviso = "Nombre actualizado";
                break;
            default:
                return List.of();
        }
        return List.of(all(), "Notification=" + aviso);
    }

    /** Listens for apps straight on 127.0.0.1:port, as the board's own WebSocket (Local mode). */
    public Servidor escuchar(int port) throws InterruptedException {
        local = new Servidor(port) {
            @Override
            public void onMessage(WebSocket conn, String frame) {
                for (String respuesta : responder(frame)) {
                    for (WebSocket app : getConnections()) enviar(app, respuesta);
                }
            }
        };
        local.iniciar();
        return local;
    }
}
