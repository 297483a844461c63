package com.weltenex.preciadoresled;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/** Shown instead of the prices when the board works as a slave of another one. */
public class SlaveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slave_layout);
        Conexion con = Conexion.getInstance();
        TextView tEsclavo = findViewById(R.id.tEsclavo);
        tEsclavo.setText("Este tablero funciona como esclavo.\n\nNombre del sistema: " + con.idString
                + "\nID Concentrador: " + con.networkID);
    }
}
