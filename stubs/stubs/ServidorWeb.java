/*
 * Serves the three request_gas_system.php commands from in-memory accounts and relays WebSocket
 * frames between apps and boards; every HTTP reply is status 200, with errors carried in the JSON
 * "error" field.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the web server: request_gas_system.php over HTTP (Login, Register/Device,
 * Delete/Device) on accounts kept in memory, and the WebSocket relay between apps and the boards
 * connected to it.
 */
public class ServidorWeb extends Servidor {
    final Map<String, String> claves = new HashMap<>();
    final Map<String, Map<String, String>> equipos = new HashMap<>();
    public final Map<String, Tablero> conectados = new ConcurrentHashMap<>();
    final HttpServer http;

    public ServidorWeb(int wsPort, int httpPort) throws IOException {
        super(wsPort);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/gas_system/request_gas_system.php", this::atender);
    }

    @Override
    void iniciar() throws InterruptedException {
        http.start();
        super.iniciar();
    }

    public void detener() throws InterruptedException {
        http.stop(0);
        stop();
    }

    public synchronized void cuenta(String email, String pass) {
        claves.put(email, pass);
        equipos.put(email, new LinkedHashMap<>());
    }

    public synchronized void registrar(String email, String networkID, String idString) {
        equipos.get(email).put(networkID, idString);
    }

    public synchronized boolean registrado(String networkID) {
        return dueno(networkID) != null;
    }

    /** The board joins the relay, as a board that is on line. */
    public void conectar(Tablero tablero) {
        conectados.put(tablero.networkID, tablero);
    }

    private String dueno(String networkID) {
        for (Map.Entry<String, Map<String, String>> cuenta : equipos.entrySet()) {
            if (cuenta.getValue().containsKey(networkID)) return cuenta.getKey();
        }
        return null;
    }

    private void atender(HttpExchange exchange) throws IOException {
        String respuesta;
        try {
            respuesta = responder(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
        } catch (JSONException e) {
            respuesta = "{\"error\":\"Solicitud inválida\"}";
        }
        byte[] body = (respuesta + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    synchronized JSONObject responder(JSONObject pedido) throws JSONException {
        JSONObject respuesta = new JSONObject();
        String user = pedido.optString("user"), networkID = pedido.optString("network_id");
        switch (pedido.getString("cmd")) {
            case "Login":
                if (!pedido.getString("pass").equals(claves.get(user))) return respuesta.put("error", "Usuario o contraseña incorrectos.");
                JSONArray devices = new JSONArray();
                for (Map.Entry<String, String> equipo : equipos.get(user).entrySet()) {
                    devices.put(new JSONObject().put("network_id", equipo.getKey()).put("id_string", equipo.getValue()));
                }
                return respuesta.put("notification", "Bienvenido.").put("devices", devices);
            case "Register":
                // The ID is checked against every account before the user is checked, so a board
                // owned by another account gives "already registered".
                if (dueno(networkID) != null) return respuesta.put("error", "El equipo ya se encuentra registrado.");
                if (!equipos.containsKey(user)) return respuesta.put("error", "Usuario desconocido.");
                equipos.get(user).put(networkID, pedido.getString("id_string"));
                return respuesta.put("notification", "Equipo registrado.");
            case "Delete":
                String dueno = dueno(networkID);
                if (dueno == null) return respuesta.put("error", "El equipo no existe.");
                equipos.get(dueno).remove(networkID);
                return respuesta.put("notification", "Equipo eliminado.");
            default:
                return respuesta.put("error", "Comando desconocido.");
        }
    }

    /** Relay: every frame of an app is "<network ID>" 0x0F "<frame>". */
    @Override
    public void onMessage(WebSocket conn, String frame) {
        int sep = frame.indexOf(SEP);
        String id = frame.substring(0, sep), texto = frame.substring(sep + 1);
        if (texto.startsWith("Request=Connections")) {
            List<String> encontrados = new ArrayList<>();
            for (String pedido : texto.substring("Request=Connections".length()).split(SEP)) {
                if (conectados.containsKey(pedido)) encontrados.add(pedido);
            }
            enviar(conn, "Connections=" + String.join(SEP, encontrados));
        } else if (texto.startsWith("Request=SingleConnection")) {
            String pedido = texto.substring("Request=SingleConnection".length());
            Tablero tablero = conectados.get(pedido);
            enviar(conn, tablero == null ? "SingleConnection=No conected" + SEP + pedido
                    : "SingleConnection=Conected" + SEP + pedido + SEP + tablero.idString);
        } else if (texto.startsWith("Register=")) {
            // Tags the connection with its network ID; replies from that board go only to
            // connections carrying the same tag.
            conn.setAttachment(id);
        } else {
            Tablero tablero = conn.getAttachment() == null ? null : conectados.get((String) conn.getAttachment());
            if (tablero == null) return;
            for (String respuesta : tablero.responder(texto)) {
                for (WebSocket app : getConnections()) {
                    if (tablero.networkID.equals(app.getAttachment())) enviar(app, respuesta);
                }
            }
        }
    }
}
