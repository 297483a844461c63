/*
 * Drives the settings page over a Local connection to the sample board centro. Each test either
 * changes the board before entering or fills in a dialog, then waits until the board's reply shows
 * on screen or in centro. Dialog fields are typed by view ID through dialogo, and toasts are
 * checked by their latest text.
 */
package com.weltenex.preciadoresled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AjustesFragmentTest extends Escenario {

    /**
     * Local entry waits for the first "All" frame, so the page already shows the board.
     */
    AjustesFragment ajustes() throws Exception {
        return fragmento(entrar(false), AjustesFragment.class);
    }

    static String texto(android.widget.TextView view) {
        return view.getText().toString();
    }

    @Test
    public void showsTheWifiTheAccessPointAndTheName() throws Exception {
        // Set before entering so that the first "All" frame carries a static IP.
        centro.ipEstatica = true;
        centro.ip = "192.168.1.20";
        AjustesFragment ajustes = ajustes();
        assertEquals("Estado: Conectado", texto(ajustes.tEstadoWifiSTA));
        assertEquals("SSID: Gasolinera", texto(ajustes.tNombreWiFiSTA));
        assertEquals("Modo de configuración de IP: Estática", texto(ajustes.tModoConfiguracionSTA));
        assertEquals("IP: 192.168.1.20", texto(ajustes.tIPSTA));
        assertEquals("SSID: Tablero10001", texto(ajustes.tNombreWiFiAP));
        assertEquals("10001", texto(ajustes.tNetworkID));
        assertEquals("Gasolinera Centro", texto(ajustes.tNombreTablero));
    }

    @Test
    public void configuresTheWifiStationStaticAndDhcp() throws Exception {
        AjustesFragment ajustes = ajustes();
        ajustes.btnConfigurarWiFiSTA.performClick();
        // Arguments are pairs of view ID and text, applied in order.
        AlertDialog dialog = dialogo(R.id.etSSID, "Oficina", R.id.etPassword, "clave", R.id.etIP, "192.168.1.30",
                R.id.etSubnet, "255.255.255.0", R.id.etGateway, "192.168.1.1");
        dialog.findViewById(R.id.rbStatic).performClick();
        dialog.findViewById(R.id.btnAceptar).performClick();
        // The new IP on screen means the board has answered, so centro can be checked next.
        esperar(() -> texto(ajustes.tIPSTA).equals("IP: 192.168.1.30"));
        assertEquals("255.255.255.0", centro.subnet);
        assertEquals("Oficina", centro.ssidSTA);
        assertEquals("Modo de configuración de IP: Estática", texto(ajustes.tModoConfiguracionSTA));

        ajustes.btnConfigurarWiFiSTA.performClick();
        // Only the SSID is retyped before switching to DHCP.
        dialog = dialogo(R.id.etSSID, "Casa");
        dialog.findViewById(R.id.rbDHCP).performClick();
        // Choosing DHCP disables the IP field.
        assertFalse(dialog.findViewById(R.id.etIP).isEnabled());
        dialog.findViewById(R.id.btnAceptar).performClick();
        esperar(() -> texto(ajustes.tModoConfiguracionSTA).equals("Modo de configuración de IP: DHCP"));
        assertEquals("Casa", centro.ssidSTA);
    }

    @Test
    public void wifiStationChecksAreToldAndSendNothing() throws Exception {
        AjustesFragment ajustes = ajustes();
        ajustes.btnConfigurarWiFiSTA.performClick();
        AlertDialog dialog = dialogo(R.id.etSSID, "");
        ((RadioButton) dialog.findViewById(R.id.rbStatic)).setChecked(true);
        // Each case blanks one field. Its pair comes last in the call below, so it overrides the
        // valid text typed first; etIP, for example, is typed valid and then emptied.
        Object[][] casos = {{R.id.etSSID, "", "SSID inválido"}, {R.id.etIP, "", "IP inválida"},
                {R.id.etSubnet, "", "Subnet inválido"}, {R.id.etGateway, "", "Gateway inválido"}};
        for (Object[] caso : casos) {
            dialogo(R.id.etSSID, "Oficina", R.id.etIP, "10.0.0.2", R.id.etSubnet, "255.0.0.0", R.id.etGateway, "10.0.0.1", caso[0], caso[1]);
            dialog.findViewById(R.id.btnAceptar).performClick();
            assertTrue(toast((String) caso[2]));
            // A failed check keeps the dialog open for correction.
            assertTrue(dialog.isShowing());
        }
        // The station SSID is still the sample's, so no invalid case reached the board.
        assertEquals("Gasolinera", centro.ssidSTA);
    }

    @Test
    public void configuresTheAccessPointWithItsChecks() throws Exception {
        AjustesFragment ajustes = ajustes();
        ajustes.btnConfigurarWiFiAP.performClick();
        // "Corto" has 5 characters, short of the 8 required.
        AlertDialog dialog = dialogo(R.id.etSSID, "Corto", R.id.etPassword, "clave12345");
        dialog.findViewById(R.id.btnAceptar).performClick();
        assertTrue(toast("El SSID debe contener de 8 a 30 caracteres"));
        // A 12-character SSID passes, but a 4-character password does not.
        dialogo(R.id.etSSID, "TableroNuevo", R.id.etPassword, "1234");
        dialog.findViewById(R.id.btnAceptar).performClick();
        assertTrue(toast("La contraseña debe contener de 8 a 30 caracteres"));
        // Only the password is retyped; the SSID field keeps "TableroNuevo".
        dialogo(R.id.etPassword, "clave12345");
        dialog.findViewById(R.id.btnAceptar).performClick();
        esperar(() -> texto(ajustes.tNombreWiFiAP).equals("SSID: TableroNuevo"));
        assertEquals("clave12345", centro.claveAP);
    }

    @Test
    public void renamesTheSystem() throws Exception {
        AjustesFragment ajustes = ajustes();
        ajustes.layoutNombreSistema.performClick();
        // The rename dialog opens with the current name filled in.
        assertEquals("Gasolinera Centro", texto(dialogo().findViewById(R.id.tNombreSistema)));
        dialogo(R.id.tNombreSistema, "Gasolinera Sur").findViewById(R.id.btnAceptar).performClick();
        esperar(() -> texto(ajustes.tNombreTablero).equals("Gasolinera Sur"));
        assertTrue(toast("Nombre actualizado"));
    }

    @Test
    public void showsTheIdOnTheDisplays() throws Exception {
        ajustes().btnMostrarID.performClick();
        esperar(() -> toast("ID mostrado en los displays"));
        // centro.mostrarID must be exactly 1 after one tap.
        assertEquals(1, centro.mostrarID);
    }

    @Test
    public void picksTheDigitsColourOfEachRow() throws Exception {
        // Displays 0 and 3 form row A, so with both off its colour button opens no dialog.
        centro.conectado[0] = centro.conectado[3] = false;
        AjustesFragment ajustes = ajustes();
        ajustes.btnColorA.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ajustes.btnColorB.performClick();
        // Colour swatches are found by their tag text; colores[1] is row B and colores[2] is row
        // C.
        dialogo().getWindow().getDecorView().findViewWithTag("0x00FF00").performClick();
        esperar(() -> centro.colores[1] == 0x00FF00);
        ajustes.btnColorC.performClick();
        dialogo().getWindow().getDecorView().findViewWithTag("0xFF2400").performClick();
        esperar(() -> centro.colores[2] == 0xFF2400);
        // Picking a swatch closes the dialog.
        assertFalse(dialogo().isShowing());
    }

    @Test
    public void pullingRefreshesTheScreen() throws Exception {
        AjustesFragment ajustes = ajustes();
        // Changed after the page loaded, so only the pull-to-refresh request can bring it.
        centro.ssidAP = "OtroPunto";
        deslizar(ajustes.refreshLayout);
        esperar(() -> texto(ajustes.tNombreWiFiAP).equals("SSID: OtroPunto"));
        // The spinner stops once the answer arrives.
        assertFalse(ajustes.refreshLayout.isRefreshing());
    }
}
