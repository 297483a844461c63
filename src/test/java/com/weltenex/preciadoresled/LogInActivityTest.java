package com.weltenex.preciadoresled;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import stubs.Stubs;

public class LogInActivityTest extends Escenario {

    @Test
    public void signInOpensTheBoardOfTheAccount() throws Exception {
        MainActivity main = entrar(true);
        VistaFragment vista = fragmento(main, VistaFragment.class);
        esperar(() -> vista.tNombreEquipo.getText().toString().equals("Gasolinera Centro"));
        assertEquals("Web", vista.tConexion.getText().toString());
        assertEquals(Stubs.PASS, preferencias().getString("pass", ""));
    }
}
