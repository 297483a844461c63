package stubs;

/**
 * Starts the stand-ins with a sample: the web server (HTTP and WebSocket relay) and the boards.
 * Arguments: HTTP port, relay WebSocket port, the board's own WebSocket port (Local mode).
 */
public class Stubs {
    public static final String EMAIL = "demo@preciadores.mx", PASS = "demo1234";

    /** One account with boards 10001 (also straight, Local) and 10002 (off line); 10003 is on line but not registered. */
    public static ServidorWeb muestra(int httpPort, int wsPort, int tableroPort) throws Exception {
        ServidorWeb servidor = new ServidorWeb(wsPort, httpPort);
        servidor.cuenta(EMAIL, PASS);
        Tablero centro = new Tablero("10001", "Gasolinera Centro");
        for (int d = 0; d < 6; d++) centro.precio[d] = new String[]{"2199", "2349", "2459"}[d % 3];
        servidor.registrar(EMAIL, centro.networkID, centro.idString);
        servidor.registrar(EMAIL, "10002", "Gasolinera Norte");
        servidor.conectar(centro);
        servidor.conectar(new Tablero("10003", "Tablero no registrado"));
        servidor.iniciar();
        centro.escuchar(tableroPort);
        return servidor;
    }

    public static void main(String[] args) throws Exception {
        muestra(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        System.out.println("Stand-ins on 127.0.0.1: HTTP " + args[0] + ", relay " + args[1] + ", board " + args[2]
                + "; account " + EMAIL + " / " + PASS);
    }
}
