/*
 * Checks the prices page: how the board's state is drawn, how row prices are sent and when nothing
 * is sent, the refresh spinner, and button colours that persist. Row A pairs displays 0 and 3, row
 * B pairs 1 and 4, and row C pairs 2 and 5, as the sends and the "0000" row show.
 */
package com.weltenex.preciadoresled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFrame;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VistaFragmentTest extends Escenario {

    /**
     * Joins the digits of the pickers; values 0, 9, 5, 0 give "0950".
     */
    static String precio(NumberPicker... pickers) {
        String precio = "";
        for (NumberPicker picker : pickers) precio += picker.getValue();
        return precio;
    }

    static PorterDuffColorFilter filtro(int color) {
        // ImageView.setColorFilter(int) uses SRC_ATOP, and equality needs both colour and mode to
        // match.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Test
    public void showsTheBoardState() throws Exception {
        // With this unregistered name, the page shows the network ID "10001" instead.
        centro.idString = "Tablero no registrado";
        centro.conectado[0] = false;
        centro.conectado[2] = centro.conectado[5] = false;
        centro.precio[3] = "1875";
        VistaFragment vista = fragmento(entrar(false), VistaFragment.class);
        assertEquals("10001", vista.tNombreEquipo.getText().toString());
        // Row A shows display 3's price because display 0 is off; row C, with both of its displays
        // off, shows "0000".
        assertEquals("1875", precio(vista.npAPrecio1, vista.npAPrecio2, vista.npAPrecio3, vista.npAPrecio4));
        assertEquals("2349", precio(vista.npBPrecio1, vista.npBPrecio2, vista.npBPrecio3, vista.npBPrecio4));
        assertEquals("0000", precio(vista.npCPrecio1, vista.npCPrecio2, vista.npCPrecio3, vista.npCPrecio4));
        // Display 0 is off, hence red.
        assertEquals(filtro(Color.RED), vista.imgA1.getColorFilter());
        assertEquals(filtro(Color.GREEN), vista.imgA2.getColorFilter());
        assertEquals(filtro(Color.GREEN), vista.imgConectado.getColorFilter());
    }

    @Test
    public void withoutABoardItSaysSinConexion() throws Exception {
        // With the board stopped before sign-in, the socket never opens.
        centro.local.stop();
        LogInActivity login = inicio();
        login.findViewById(R.id.btnLocal).performClick();
        VistaFragment vista = fragmento(siguiente(login, MainActivity.class), VistaFragment.class);
        assertEquals("Sin conexión", vista.tNombreEquipo.getText().toString());
        assertEquals("Desconectado", vista.tConexion.getText().toString());
    }

    @Test
    public void sendsTheRowPriceThroughTheRelay() throws Exception {
        // Web mode, so the frame goes through the server's relay to the board.
        VistaFragment vista = fragmento(entrar(true), VistaFragment.class);
        vista.npAPrecio1.setValue(0);
        vista.npAPrecio2.setValue(9);
        vista.npAPrecio3.setValue(5);
        vista.npAPrecio4.setValue(0);
        vista.btnEnviarA.performClick();
        esperar(() -> toast("Precio actualizado"));
        assertEquals("0950", centro.precio[0]);
        // Both displays of row A take the price, while row B keeps its own.
        assertEquals("0950", centro.precio[3]);
        assertEquals("2349", centro.precio[1]);
    }

    @Test
    public void sendsNothingWhileBothDisplaysOfTheRowAreOff() throws Exception {
        centro.conectado[1] = centro.conectado[4] = false;
        VistaFragment vista = fragmento(entrar(false), VistaFragment.class);
        List<String> enviados = new CopyOnWriteArrayList<>();
        // Registered after connecting, so only frames sent by the buttons are recorded.
        con.ws.addListener(new WebSocketAdapter() {
            @Override
            public void onFrameSent(WebSocket websocket, WebSocketFrame frame) {
                enviados.add(frame.getPayloadText());
            }
        });
        vista.btnEnviarB.performClick();
        vista.btnEnviarC.performClick();
        esperar(() -> toast("Precio actualizado"));
        // Row B sends nothing, and row C's frame carries no network ID in Local mode.
        assertEquals(List.of("Precio=C2459"), enviados);
    }

    @Test
    public void refreshSpinsUntilTheBoardAnswers() throws Exception {
        VistaFragment vista = fragmento(entrar(false), VistaFragment.class);
        centro.idString = "Gasolinera Sur";
        vista.btnRefresh.performClick();
        // The refresh button spins from the tap until the board's reply.
        assertNotNull(vista.btnRefresh.getAnimation());
        esperar(() -> vista.tNombreEquipo.getText().toString().equals("Gasolinera Sur"));
        assertNull(vista.btnRefresh.getAnimation());
    }

    @Test
    public void aLongPressPicksTheButtonColourForGood() throws Exception {
        MainActivity main = entrar(false);
        assertTrue(fragmento(main, VistaFragment.class).btnEnviarC.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The colour picker was shown with an empty tag.
        ColorPickerDialog picker = (ColorPickerDialog) main.getSupportFragmentManager().findFragmentByTag("");
        picker.onColorChanged(0xFF123456);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh MainActivity still shows the chosen colour, so it was kept beyond the first
        // screen; row A keeps its default blue.
        VistaFragment otra = fragmento(Robolectric.buildActivity(MainActivity.class).setup().get(), VistaFragment.class);
        assertEquals(0xFF123456, ((ColorDrawable) otra.btnEnviarC.getBackground()).getColor());
        assertEquals(Color.BLUE, ((ColorDrawable) otra.btnEnviarA.getBackground()).getColor());
    }
}
