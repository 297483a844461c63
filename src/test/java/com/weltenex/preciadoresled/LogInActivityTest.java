/*
 * Covers both ways in, Web sign-in with the Stubs account and Local, plus wrong credentials,
 * automatic sign-in, signing out and a slave board.
 */
package com.weltenex.preciadoresled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import stubs.Stubs;

public class LogInActivityTest extends Escenario {

    @Test
    public void signInOpensTheBoardOfTheAccount() throws Exception {
        VistaFragment vista = fragmento(entrar(true), VistaFragment.class);
        assertEquals("Gasolinera Centro", vista.tNombreEquipo.getText().toString());
        assertEquals("Web", vista.tConexion.getText().toString());
        assertEquals(View.VISIBLE, vista.btnLogOut.getVisibility());
        // The sample account holds two devices.
        assertEquals(2, con.webDevices.size());
        // A successful sign-in keeps the password for the next start.
        assertEquals(Stubs.PASS, preferencias().getString("pass", ""));
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordIsTold() throws Exception {
        LogInActivity login = inicio();
        // Empty fields are caught before any request.
        login.findViewById(R.id.btnIniciarSesion).performClick();
        assertTrue(toast("Ingrese su correo y su contraseña"));
        ((EditText) login.findViewById(R.id.etEmail)).setText(Stubs.EMAIL);
        ((EditText) login.findViewById(R.id.etPassword)).setText("otra");
        login.findViewById(R.id.btnIniciarSesion).performClick();
        esperar(() -> toast("Usuario o contraseña incorrectos."));
        // The server's error is shown, nothing is started and the password is not kept.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", preferencias().getString("pass", ""));
    }

    @Test
    public void aKeptPasswordSignsInByItself() throws Exception {
        // Adds a third device for the account, which becomes position 2 in the list.
        servidor.registrar(Stubs.EMAIL, "10003", "Gasolinera Sur");
        preferencias().edit().putString("email", Stubs.EMAIL).putString("pass", Stubs.PASS)
                .putString("defaultWebDevice", "10003").commit();
        // inicio alone signs in, because onCreate finds the stored password and taps the button.
        siguiente(inicio(), MainActivity.class);
        esperar(() -> con.conectado);
        assertEquals("10003", con.networkID);
        // The saved default "10003" selects index 2, and that board is the one that answers.
        assertEquals(2, con.selectedWebDevice);
    }

    @Test
    public void localConnectionShowsBothScreensAndTheMenu() throws Exception {
        MainActivity main = entrar(false);
        VistaFragment vista = fragmento(main, VistaFragment.class);
        assertEquals("Local", vista.tConexion.getText().toString());
        assertEquals(View.GONE, vista.btnLogOut.getVisibility());
        // The prices page is the first fragment.
        assertEquals(vista, vista.getParentFragmentManager().getFragments().get(0));
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        // With the settings page current, only it is resumed.
        esperar(() -> fragmento(main, AjustesFragment.class).isResumed() && !vista.isResumed());
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        // The menu's only item opens WebActivity.
        main.onOptionsItemSelected(menu.getItem(0));
        assertEquals(WebActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signingOutForgetsThePassword() throws Exception {
        MainActivity main = entrar(true);
        fragmento(main, VistaFragment.class).btnLogOut.performClick();
        // Confirming the sign-out dialog forgets the password and the devices and goes back to
        // sign-in.
        dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> preferencias().getString("pass", "x").isEmpty());
        assertTrue(con.webDevices.isEmpty());
        assertEquals(LogInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSlaveBoardOpensSlaveActivity() throws Exception {
        // A board that reports type "Slave" makes MainActivity start SlaveActivity.
        centro.type = "Slave";
        SlaveActivity slave = siguiente(entrar(false), SlaveActivity.class);
        assertTrue(((TextView) slave.findViewById(R.id.tEsclavo)).getText().toString().contains("10001"));
    }
}
