/*
 * Decides how the app reaches a board. The local button sets Local mode and opens the main screen
 * at once. Signing in posts the credentials to the web server off the main thread; on success it
 * stores them, fills the shared device list, picks the saved default device and opens the main
 * screen in Web mode. Stored credentials are filled in at start, and a stored password signs in by
 * itself.
 */
package com.weltenex.preciadoresled;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The start: signs in to the web server (Web mode) or takes the board straight (Local mode). */
public class LogInActivity extends AppCompatActivity {

    EditText etEmail, etPassword;
    Conexion con;
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_in_layout);

        con = Conexion.getInstance();
        // The application context outlives this activity, and it must be set before abrir because
        // createWebSocket reads its addresses through it.
        con.context = getApplicationContext();
        settings = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);

        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        Button btnIniciarSesion = findViewById(R.id.btnIniciarSesion);
        Button btnLocal = findViewById(R.id.btnLocal);

        btnIniciarSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = etEmail.getText().toString(), pass = etPassword.getText().toString();
                if(email.isEmpty() || pass.isEmpty()){
                    Toast.makeText(LogInActivity.this, "Ingrese su correo y su contraseña", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Arguments go in the order doInBackground reads them: email first, password
                // second.
                new LogIn().execute(email, pass);
            }
        });

        btnLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                con.conectionMode = "Local";
                abrir();
            }
        });

        // Kept credentials sign in again by themselves.
        etEmail.setText(settings.getString("email", ""));
        // Only a stored password triggers the automatic sign-in; a stored email alone is just
        // filled in.
        if(!settings.getString("pass", "").isEmpty()){
            etPassword.setText(settings.getString("pass", ""));
            // Runs the same empty-field check and LogIn task as a tap.
            btnIniciarSesion.performClick();
        }
    }

    void abrir(){
        // The socket is only started here; MainActivity opens while it is still connecting.
        con.createWebSocket();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private class LogIn extends AsyncTask<String, Void, String> {
        String email, pass;

        @Override
        protected String doInBackground(String... strings) {
            email = strings[0];
            pass = strings[1];
            try {
                HttpURLConnection urlConnection = (HttpURLConnection) new URL(con.servidorHTTP() + "/gas_system/request_gas_system.php").openConnection();
                // Asking for output makes HttpURLConnection send a POST.
                urlConnection.setDoOutput(true);
                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                // quote escapes both values as JSON strings, so a quote in a password stays inside
                // its string.
                out.write("{\"cmd\":\"Login\",\"user\":" + JSONObject.quote(email) + ",\"pass\":" + JSONObject.quote(pass) + "}");
                out.flush();
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                // Only the first line is read, so the server's answer must fit on one line.
                String response = in.readLine();
                urlConnection.disconnect();
                return response;
            } catch (IOException e) {
                Log.d("LogIn", e.toString());
                // null tells onPostExecute that the server could not be reached.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            if(response == null){
                Toast.makeText(LogInActivity.this, "No hay conexión con el servidor", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jResponse = new JSONObject(response);
                // isNull is also true when the key is absent, so any answer without a non-null
                // error counts as success.
                if(!jResponse.isNull("error")){
                    Toast.makeText(LogInActivity.this, jResponse.getString("error"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The stored password is what makes the next start sign in by itself.
                settings.edit().putString("email", email).putString("pass", pass).commit();
                con.email = email;
                con.conectionMode = "Web";
                con.webDevices.clear();
                con.defaultWebDevice = settings.getString("defaultWebDevice", "");
                // Reset to 0, then moved to the device whose network_id matches the saved default.
                // With ID "10003" at position 2 it ends as 2; with no match the first device stays
                // selected.
                con.selectedWebDevice = 0;
                JSONArray devices = jResponse.getJSONArray("devices");
                for(int i=0; i<devices.length(); i++){
                    JSONObject device = devices.getJSONObject(i);
                    // A missing field throws JSONException, which stops the loop before abrir; the
                    // fields already set keep their values.
                    con.webDevices.add(new WebDevices(false, device.getString("network_id"), device.getString("id_string")));
                    if(device.getString("network_id").equals(con.defaultWebDevice)){
                        con.selectedWebDevice = i;
                    }
                }
                abrir();
            } catch (JSONException e){
                Log.d("JsonException", e.toString());
            }
        }
    }
}
