/*
 * Sets up every Robolectric test. Before each one it starts the Stubs sample on three free ports
 * and points the stored addresses at them. After each one it stops them and resets the Conexion
 * singleton, which outlives a single test. The helpers open the sign-in screen, follow started
 * activities, fill in dialogs and poll conditions while running the main looper.
 */
package com.weltenex.preciadoresled;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import stubs.ServidorWeb;
import stubs.Stubs;
import stubs.Tablero;

/** The sample stand-ins on free ports, the address settings pointed at them, and the app's start. */
@RunWith(RobolectricTestRunner.class)
public abstract class Escenario {
    ServidorWeb servidor;
    Tablero centro;
    /**
     * The same object in every test, hence the reset in detenerStubs.
     */
    Conexion con = Conexion.getInstance();

    @Before
    public void iniciarStubs() throws Exception {
        int[] puertos = puertos();
        int http = puertos[0], ws = puertos[1], tablero = puertos[2];
        servidor = Stubs.muestra(http, ws, tablero);
        // The board with network ID "10001", registered with the server.
        centro = servidor.conectados.get("10001");
        // These keys are the ones Conexion.direccion reads, so the app connects to the local
        // ports.
        preferencias().edit().putString("servidorHTTP", "http://127.0.0.1:" + http)
                .putString("servidorWS", "ws://127.0.0.1:" + ws)
                .putString("tableroWS", "ws://127.0.0.1:" + tablero).commit();
    }

    @After
    public void detenerStubs() throws Exception {
        if (con.ws != null) con.ws.disconnect();
        con.ws = null;
        con.conectado = false;
        // Otherwise listeners from this test's screens would receive the next test's events.
        con.listeners.clear();
        con.webDevices.clear();
        servidor.detener();
        centro.local.stop();
    }

    /** Three free ports, held open together so that they differ. */
    static int[] puertos() throws Exception {
        // All three stay open until each port is read, so the system cannot hand out the same port
        // twice; they are then closed so that the servers can bind them.
        ServerSocket[] sockets = {new ServerSocket(0), new ServerSocket(0), new ServerSocket(0)};
        int[] puertos = new int[3];
        for (int i = 0; i < 3; i++) {
            puertos[i] = sockets[i].getLocalPort();
            sockets[i].close();
        }
        return puertos;
    }

    static android.content.SharedPreferences preferencias() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds, while the sockets' threads work. */
    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // Gives up after 500 rounds of about 20 ms, roughly ten seconds, by failing the assertion.
        for (int i = 0; !condicion.getAsBoolean(); i++) {
            assertTrue(i < 500);
            // Idling runs the work queued on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle lets work queued by the change that satisfied the condition finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean toast(String texto) {
        return texto.equals(ShadowToast.getTextOfLatestToast());
    }

    LogInActivity inicio() {
        return Robolectric.buildActivity(LogInActivity.class).setup().get();
    }

    /** The activity that the given one started, once it has, set up. */
    static <T extends android.app.Activity> T siguiente(android.app.Activity de, Class<T> clase) throws InterruptedException {
        Intent[] intent = new Intent[1];
        // The array cell lets the lambda keep the intent it found.
        esperar(() -> (intent[0] = shadowOf(de).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(clase, intent[0]).setup().get();
    }

    MainActivity entrar(boolean web) throws InterruptedException {
        LogInActivity login = inicio();
        if (web) {
            ((EditText) login.findViewById(R.id.etEmail)).setText(Stubs.EMAIL);
            ((EditText) login.findViewById(R.id.etPassword)).setText(Stubs.PASS);
        }
        login.findViewById(web ? R.id.btnIniciarSesion : R.id.btnLocal).performClick();
        MainActivity main = siguiente(login, MainActivity.class);
        // Returns only after the first "All" frame, so the pages already show the board.
        esperar(() -> con.conectado);
        return main;
    }

    /** The latest dialog, with the given texts typed into its fields by id. */
    static AlertDialog dialogo(Object... textos) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An odd count throws ArrayIndexOutOfBoundsException; when an ID appears twice, the later
        // text wins.
        for (int i = 0; i < textos.length; i += 2) ((TextView) dialog.findViewById((Integer) textos[i])).setText((String) textos[i + 1]);
        return dialog;
    }

    /** A swipe: the spinner shows and the listener runs, as SwipeRefreshLayout does. */
    static void deslizar(SwipeRefreshLayout layout) throws Exception {
        // setRefreshing(true) shows the spinner but never calls the listener, so the private field
        // is read and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    static <F extends Fragment> F fragmento(MainActivity main, Class<F> clase) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (clase.isInstance(f)) return clase.cast(f);
        }
        // Fails with the class name when no such fragment is attached.
        throw new AssertionError(clase.getSimpleName());
    }
}
