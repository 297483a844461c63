package com.weltenex.preciadoresled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import stubs.Stubs;
import stubs.Tablero;

public class WebActivityTest extends Escenario {
    MainActivity main;

    /**
     * Opens the screen the way a user does, by building main's options menu into a RoboMenu,
     * selecting its first item and taking the activity that starts; main must already be set by
     * entrar.
     */
    WebActivity abrir() throws Exception {
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.getItem(0));
        return siguiente(main, WebActivity.class);
    }

    /** Signed in, WebActivity from the main screen's menu, once it has checked the connections. */
    WebActivity web() throws Exception {
        main = entrar(true);
        WebActivity web = abrir();
        esperar(() -> web.notification.equals("Verificación terminada."));
        return web;
    }

    /**
     * Renders row i through the adapter, as the list would, and joins its network ID and name with
     * a space, for example "10002 Gasolinera Norte".
     */
    static String fila(WebActivity web, int i) {
        View fila = web.listDevicesAdapter.getView(i, null, web.listDevices);
        return ((TextView) fila.findViewById(R.id.tIDConcentrador)).getText() + " " + ((TextView) fila.findViewById(R.id.tNombreSistema)).getText();
    }

    /**
     * The account holds two boards: 10001 is on line and 10002 is not. Connecting 10002 to the
     * relay changes nothing by itself; only the pull to refresh asks again, and it must mark the
     * board connected and stop the refresh indicator.
     */
    @Test
    public void listsTheBoardsWithTheirConnection() throws Exception {
        WebActivity web = web();
        assertEquals("2", web.tDispRegistrados.getText().toString());
        assertEquals("10002 Gasolinera Norte", fila(web, 1));
        assertTrue(con.webDevices.get(0).conectado);
        assertFalse(con.webDevices.get(1).conectado);
        assertEquals(View.GONE, web.linearProgressBar.getVisibility());
        servidor.conectar(new Tablero("10002", "Gasolinera Norte"));
        deslizar(web.swipeRefreshLayout);
        esperar(() -> con.webDevices.get(1).conectado && !web.swipeRefreshLayout.isRefreshing());
    }

    /**
     * Three cases in which the check cannot run, each reported by its own toast: no board of the
     * account is on line, the sign-in is local after the stored password is blanked, and the
     * WebSocket to the server is closed because the board's own socket was stopped.
     */
    @Test
    public void toldWhenItCannotCheckTheBoards() throws Exception {
        main = entrar(true);
        servidor.conectados.remove("10001");
        abrir();
        esperar(() -> toast("No hay ningún equipo conectado."));
        con.ws.disconnect();
        preferencias().edit().putString("pass", "").commit();
        main = entrar(false);
        abrir();
        assertTrue(toast("La conexión es local, no se podrá verificar la conexión de los equipos"));
        centro.local.stop();
        esperar(() -> !con.ws.isOpen());
        abrir();
        assertTrue(toast("No hay conexión con el servidor, no se puede verificar la conexión de los equipos"));
    }

    /**
     * Adds 10003, which is on line but unregistered, at row index 2 after the two existing rows.
     * The first Aceptar only looks the ID up and shows the check mark and the board's name. The
     * second registers it, and because the default box is checked, the board also becomes
     * con.networkID, the stored default and the name on the main screen.
     */
    @Test
    public void addsAConnectedBoardAsTheDefault() throws Exception {
        WebActivity web = web();
        web.btnAgregar.performClick();
        AlertDialog dialog = dialogo(R.id.etNetworkID, "10003");
        Button aceptar = dialog.findViewById(R.id.btnAceptar);
        aceptar.performClick();
        esperar(() -> dialog.findViewById(R.id.imgCheck).getVisibility() == View.VISIBLE);
        assertEquals("Tablero no registrado", ((TextView) dialog.findViewById(R.id.tNombreSistema)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.cbEstablecerPredeterminado)).setChecked(true);
        aceptar.performClick();
        esperar(() -> con.networkID.equals("10003") && !dialog.isShowing());
        assertTrue(servidor.registrado("10003"));
        assertEquals("10003 Tablero no registrado", fila(web, 2));
        assertEquals("10003", preferencias().getString("defaultWebDevice", ""));
        assertEquals("10003", fragmento(main, VistaFragment.class).tNombreEquipo.getText().toString());
    }

    /**
     * With 10002 stored as default and on line, a refresh started while the dialog is open must
     * not stop the lookup, whose success turns Aceptar into "Agregar". After 10001 is deleted, the
     * selection must fall on 10002, the default.
     */
    @Test
    public void addsABoardThatIsNotTheDefault() throws Exception {
        preferencias().edit().putString("defaultWebDevice", "10002").commit();
        servidor.conectar(new Tablero("10002", "Gasolinera Norte"));
        WebActivity web = web();
        web.btnAgregar.performClick();
        AlertDialog dialog = dialogo(R.id.etNetworkID, "10003");
        deslizar(web.swipeRefreshLayout);
        esperar(() -> !web.swipeRefreshLayout.isRefreshing());
        Button aceptar = dialog.findViewById(R.id.btnAceptar);
        aceptar.performClick();
        esperar(() -> aceptar.getText().toString().equals("Agregar"));
        aceptar.performClick();
        esperar(() -> !dialog.isShowing());
        web.listDevices.performItemClick(null, 0, 0);
        web.btnEliminar.performClick();
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> toast("Equipo eliminado."));
        assertEquals("10002", con.webDevices.get(con.selectedWebDevice).networkID);
    }

    /**
     * IDs are tried in order: "123" is rejected locally as invalid, "10001" is rejected because it
     * is already listed, and the unknown "10009" shows the fail mark and enables Aceptar again.
     * "10004" passes the lookup, but another account owns it, so Register returns the server's
     * error and the list keeps two boards.
     */
    @Test
    public void addingChecksTheIdAndShowsTheServerError() throws Exception {
        servidor.cuenta("otro@preciadores.mx", "otra");
        servidor.registrar("otro@preciadores.mx", "10004", "Ajena");
        servidor.conectar(new Tablero("10004", "Ajena"));
        WebActivity web = web();
        web.btnAgregar.performClick();
        AlertDialog dialog = dialogo(R.id.etNetworkID, "123");
        Button aceptar = dialog.findViewById(R.id.btnAceptar);
        aceptar.performClick();
        assertTrue(toast("ID Concentrador inválido"));
        dialogo(R.id.etNetworkID, "10001");
        aceptar.performClick();
        assertTrue(toast("Este equipo ya se encuentra registrado."));
        dialogo(R.id.etNetworkID, "10009");
        aceptar.performClick();
        esperar(() -> dialog.findViewById(R.id.imgFail).getVisibility() == View.VISIBLE && aceptar.isEnabled());
        dialogo(R.id.etNetworkID, "10004");
        aceptar.performClick();
        esperar(() -> aceptar.getText().toString().equals("Agregar"));
        aceptar.performClick();
        esperar(() -> toast("El equipo ya se encuentra registrado."));
        assertEquals(2, con.webDevices.size());
    }

    /**
     * 10003 is registered to the demo account and its on-line board is given the same name, so it
     * appears as row 2. Row 0 is already the default and only gets a toast; choosing row 2 shows
     * the button, and clicking it updates the main screen and the stored default.
     */
    @Test
    public void makesAnotherBoardTheDefault() throws Exception {
        servidor.registrar(Stubs.EMAIL, "10003", "Gasolinera Sur");
        servidor.conectados.get("10003").idString = "Gasolinera Sur";
        WebActivity web = web();
        web.listDevices.performItemClick(null, 0, 0);
        web.btnEstablecerPredeterminado.performClick();
        assertTrue(toast("Este equipo es el predeterminado actual."));
        web.listDevices.performItemClick(null, 2, 2);
        assertEquals(View.VISIBLE, web.btnEstablecerPredeterminado.getVisibility());
        web.btnEstablecerPredeterminado.performClick();
        VistaFragment vista = fragmento(main, VistaFragment.class);
        esperar(() -> vista.tNombreEquipo.getText().toString().equals("Gasolinera Sur"));
        assertEquals("10003", preferencias().getString("defaultWebDevice", ""));
    }

    /**
     * Row 0 is the default and is refused. Row 1, 10002, is removed from the server after
     * confirmation, which leaves one row, and the delete button is disabled afterwards.
     */
    @Test
    public void deletesABoardButNotTheDefault() throws Exception {
        WebActivity web = web();
        web.listDevices.performItemClick(null, 0, 0);
        web.btnEliminar.performClick();
        assertTrue(toast("No se puede eliminar el equipo predeterminado."));
        web.listDevices.performItemClick(null, 1, 1);
        web.btnEliminar.performClick();
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> toast("Equipo eliminado."));
        assertFalse(servidor.registrado("10002"));
        assertEquals(1, web.listDevicesAdapter.getCount());
        assertFalse(web.btnEliminar.isEnabled());
    }
}
