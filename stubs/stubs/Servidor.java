package stubs;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Stand-in part: a WebSocket server on 127.0.0.1 that the board and the web server stand-ins share. */
public abstract class Servidor extends WebSocketServer {
    static final String SEP = String.valueOf((char) 0xF);
    private static final Timer REPETIR = new Timer("Servidor", true);
    private final CountDownLatch listo = new CountDownLatch(1);

    Servidor(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts listening and returns once the port is open. */
    void iniciar() throws InterruptedException {
        start();
        listo.await(10, TimeUnit.SECONDS);
    }

    /**
     * Sends a frame. Java-WebSocket's selector can lose a write asked for while it ends another
     * write, leaving the frame queued, so the write is asked for once more shortly after.
     */
    void enviar(WebSocket conn, String frame) {
        conn.send(frame);
        REPETIR.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (conn.isOpen()) onWriteDemand(conn);
                } catch (RuntimeException closedMeanwhile) {
                    // The connection or the server closed; there is nothing left to write.
                }
            }
        }, 50);
    }

    @Override
    public void onStart() {
        listo.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
