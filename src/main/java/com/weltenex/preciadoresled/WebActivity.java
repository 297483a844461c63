/*
 * Lists the devices registered for web access, which are kept in the shared Conexion instance, and
 * lets the user check, add, delete or pick a default one. On open, and on each swipe refresh, it
 * sends the list of network IDs over the socket, and the connection listener's reply decides when
 * the list is redrawn. Adding runs two stages in one dialog: a socket search that confirms the
 * device and reads its system name, then an HTTP registration through RequestDevice. Deleting uses
 * the same task. Results come back through the shared fields notification and response, and are
 * applied by Runnables posted to Handlers made on the main thread, so views are only touched
 * there.
 */
package com.weltenex.preciadoresled;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.NetworkOnMainThreadException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends AppCompatActivity {

    ListView listDevices;
    Button btnAgregar, btnEliminar, btnEstablecerPredeterminado;
    LinearLayout linearProgressBar;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Both Handlers are built with no Looper argument on the main thread, so every Runnable posted
     * to them runs there, whatever thread posts it.
     */
    Handler requestHandler, registerHandle;
    Runnable requestRunnable, runRegisterHandle;

    Context context;
    Conexion con;
    ListDevicesAdapter listDevicesAdapter;
    TextView tDispRegistrados;

    /**
     * The device being added: created when a search starts, filled in with the system name when
     * the search reply says it is connected, and appended to con.webDevices once the server
     * accepts the registration.
     */
    WebDevices web_device_temp;
    int id_device_temp;

    /**
     * Last data string given to a connection listener; the posted Runnables read it when they run,
     * not when they were posted.
     */
    String notification = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);

        listDevices = findViewById(R.id.listDevices);
        btnAgregar = findViewById(R.id.btnAgregar);
        btnEliminar = findViewById(R.id.btnEliminar);
        btnEstablecerPredeterminado = findViewById(R.id.btnEstablecerPredeterminado);

        tDispRegistrados = findViewById(R.id.tDispRegistrados);

        btnEliminar.setVisibility(View.INVISIBLE);
        btnEliminar.setEnabled(false);
        btnEstablecerPredeterminado.setVisibility(View.INVISIBLE);

        linearProgressBar = findViewById(R.id.linearProgressBar);

        swipeRefreshLayout = findViewById(R.id.swipeRefresh);

        // Kept so that the anonymous listeners below can build toasts and dialogs without naming
        // the activity.
        context = this;
        con = Conexion.getInstance();

        // Set only here, so it shows the device count as it was when the screen opened.
        tDispRegistrados.setText("" + con.webDevices.size());

        listDevicesAdapter = new ListDevicesAdapter(this);
        listDevices.setAdapter(listDevicesAdapter);

        // Turns listener events into UI changes on the main thread: only the two exact strings
        // below change the list or the progress bar, and any event ends a swipe refresh.
        requestHandler = new Handler();
        requestRunnable = new Runnable() {
            @Override
            public void run() {
                if(notification.equals("Verificación terminada.")){
                    listDevicesAdapter.notifyDataSetChanged();
                    linearProgressBar.setVisibility(View.GONE);
                }
                if(notification.equals("No hay ningún equipo conectado.")){
                    linearProgressBar.setVisibility(View.GONE);
                    Toast.makeText(context, notification, Toast.LENGTH_SHORT).show();
                }
                if(swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        };

        // onConect and onDisconect do nothing here; only data events update the screen.
        con.setConnectionListener(new Conexion.ConnectionListener() {
            @Override
            public void onConect() {

            }

            @Override
            public void onDisconect() {

            }

            @Override
            public void onChangeDataEvent(String data) {
                notification = data;
                requestHandler.post(requestRunnable);
            }
        });

        // These three checks exclude each other: no socket, socket in "Local" mode, or socket in
        // "Web" mode. Only the last one starts the connection query.
        if(!con.ws.isOpen()){
            Toast.makeText(context, "No hay conexión con el servidor, no se puede verificar la conexión de los equipos", Toast.LENGTH_LONG).show();
        }

        if(con.ws.isOpen() && con.conectionMode.equals("Local")){
            Toast.makeText(context, "La conexión es local, no se podrá verificar la conexión de los equipos", Toast.LENGTH_LONG).show();
        }

        if(con.ws.isOpen() && con.conectionMode.equals("Web")){
            if(con.webDevices.size()>0){
                linearProgressBar.setVisibility(View.VISIBLE);

                // Network IDs are separated by the 0x0F control character
                String request="Request=Connections";
                // Builds the prefix followed by the IDs, with no separator after the prefix. For
                // IDs "A1" and "B2" it gives "Request=Connections" + "A1" + SEPARADOR + "B2".
                for(int i=0; i<con.webDevices.size(); i++){
                    if(i>0){request=request+Conexion.SEPARADOR;}
                    request=request+con.webDevices.get(i).networkID;
                }
                con.sendText(request);
            }
        }

        // Sends the same query as at startup, but without the socket or mode checks. With an empty
        // list the request is just the prefix.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                linearProgressBar.setVisibility(View.VISIBLE);
                String request="Request=Connections";
                for(int i=0; i<con.webDevices.size(); i++){
                    if(i>0){request=request+Conexion.SEPARADOR;}
                    request=request+con.webDevices.get(i).networkID;
                }
                con.sendText(request);
            }
        });

        listDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The adapter's selectedItem is the index that the default and delete buttons act
                // on later.
                listDevicesAdapter.selectedItem = i;
                listDevicesAdapter.notifyDataSetChanged();

                btnEliminar.setEnabled(true);
                btnEliminar.setVisibility(View.VISIBLE);

                // Setting a device as default is offered only when the last connection check
                // marked it as connected.
                if(con.webDevices.get(i).conectado){
                    btnEstablecerPredeterminado.setVisibility(View.VISIBLE);
                } else {
                    btnEstablecerPredeterminado.setVisibility(View.INVISIBLE);
                }

            }
        });

        btnAgregar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Adding needs an open socket in "Web" mode, because the search stage asks the
                // socket server.
                if(!con.ws.isOpen()){
                    Toast.makeText(context, "No hay conexión con el servidor, no se puede verificar la conexión de los equipos", Toast.LENGTH_LONG).show();
                    return;
                }

                if(con.ws.isOpen() && con.conectionMode.equals("Local")){
                    Toast.makeText(context, "La conexión es local, no se podrá verificar la conexión de los equipos", Toast.LENGTH_LONG).show();
                    return;
                }

                AlertDialog.Builder dialogAddDevice = new AlertDialog.Builder(context);
                dialogAddDevice.setTitle("Agregar un equipo");
                LayoutInflater inflater = LayoutInflater.from(view.getContext());
                View dialogRequest = inflater.inflate(R.layout.new_web_device, null);
                final EditText etNetworkID = dialogRequest.findViewById(R.id.etNetworkID);
                final ProgressBar progressBar = dialogRequest.findViewById(R.id.progressBar);
                final ImageView imgCheck = dialogRequest.findViewById(R.id.imgCheck);
                final ImageView imgFail = dialogRequest.findViewById(R.id.imgFail);
                final TextView tIDConcentrador = dialogRequest.findViewById(R.id.tIDConcentrador);
                final TextView tNombreSistema = dialogRequest.findViewById(R.id.tNombreSistema);
                final CheckBox cbEstablecerPredeterminado = dialogRequest.findViewById(R.id.cbEstablecerPredeterminado);
                final Button btnAceptar = dialogRequest.findViewById(R.id.btnAceptar);
                final Button btnCancelar = dialogRequest.findViewById(R.id.btnCancelar);

                // The default checkbox stays disabled until a search confirms the device is
                // connected.
                cbEstablecerPredeterminado.setEnabled(false);
                btnAceptar.setBackgroundColor(Color.TRANSPARENT);
                btnCancelar.setBackgroundColor(Color.TRANSPARENT);

                dialogAddDevice.setView(dialogRequest);
                // Kept final so the button handlers and the register Runnable can close the
                // dialog.
                final AlertDialog dialog = dialogAddDevice.create();

                notification = "";
                final Handler searchHandler = new Handler();
                final Runnable searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Expects answer, hub ID and an optional system name. "Conected" +
                        // SEPARADOR + "X" + SEPARADOR + "Name" gives length 3, and the name is
                        // "Name". Fewer than two parts is ignored.
                        String confirmation[] = notification.split(Conexion.SEPARADOR);

                        int length = confirmation.length;
                        if(length<2) return;

                        String answer = confirmation[0];
                        String id_concentrador = confirmation[1];
                        String nombre_sistema = "";
                        if(length>2){
                            nombre_sistema = confirmation[2];
                        }

                        // A successful search locks the ID field and switches the main button to
                        // "Agregar", so the next click registers the device instead of searching
                        // again.
                        if(answer.equals("Conected")){
                            web_device_temp.conectado = true;
                            web_device_temp.idString = nombre_sistema;
                            tIDConcentrador.setText(id_concentrador);
                            tNombreSistema.setText(web_device_temp.idString);
                            progressBar.setVisibility(View.GONE);
                            imgFail.setVisibility(View.GONE);
                            imgCheck.setVisibility(View.VISIBLE);
                            btnAceptar.setText("Agregar");
                            btnAceptar.setEnabled(true);
                            etNetworkID.setEnabled(false);
                            cbEstablecerPredeterminado.setEnabled(true);
                        }

                        // A failed search sets the button back to "Buscar" so the user can edit
                        // the ID and try again.
                        if(answer.equals("No conected")){
                            progressBar.setVisibility(View.GONE);
                            imgCheck.setVisibility(View.GONE);
                            imgFail.setVisibility(View.VISIBLE);
                            btnAceptar.setText("Buscar");
                            btnAceptar.setEnabled(true);
                        }

                    }
                };
                // Replaces the screen's listener while the dialog is open, so socket data now goes
                // to searchRunnable instead of requestRunnable.
                con.setConnectionListener(new Conexion.ConnectionListener() {
                    @Override
                    public void onConect() {

                    }

                    @Override
                    public void onDisconect() {

                    }

                    @Override
                    public void onChangeDataEvent(String data) {
                        notification = data;
                        searchHandler.post(searchRunnable);
                    }
                });

                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both stages need an ID of at least five characters that is not already
                        // in con.webDevices. The duplicate test is an exact string match.
                        if(etNetworkID.length() < 5){
                            Toast.makeText(context, "ID Concentrador inválido", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        for(int i=0; i<con.webDevices.size(); i++){
                            if(etNetworkID.getText().toString().equals(con.webDevices.get(i).networkID)){
                                Toast.makeText(context, "Este equipo ya se encuentra registrado.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // The button text chooses the stage. Searching stores a new unconnected
                        // device and disables the button until a reply comes.
                        if(btnAceptar.getText().equals("Buscar")){
                            web_device_temp = new WebDevices(false, etNetworkID.getText().toString(), "");
                            // The ID is appended directly: ID "12345" sends
                            // "Request=SingleConnection12345".
                            String request = "Request=SingleConnection"+web_device_temp.networkID;
                            con.sendText(request);
                            progressBar.setVisibility(View.VISIBLE);
                            imgCheck.setVisibility(View.GONE);
                            imgFail.setVisibility(View.GONE);
                            btnAceptar.setEnabled(false);
                        }
                        // Builds the callback first and then starts the HTTP registration with the
                        // user's email, the ID and the name found by the search.
                        if(btnAceptar.getText().equals("Agregar")){
                            registerHandle = new Handler();
                            runRegisterHandle = new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject jResponse = null;
                                    try {
                                        // response holds one line written by RequestDevice, or the
                                        // error JSON it puts in place when I/O fails. A reply with
                                        // neither key does nothing.
                                        jResponse = new JSONObject(response);
                                        if(!jResponse.isNull("error")){
                                            String error = jResponse.getString("error");
                                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                        }
                                        if(!jResponse.isNull("notification")){
                                            // The device joins the shared list only after the
                                            // server reports a notification, so a refused
                                            // registration leaves the list unchanged.
                                            con.webDevices.add(web_device_temp);
                                            if(con.listeners.size()>3){
                                                con.listeners.remove(3);
                                            }
                                            // When checked, the new device becomes the default:
                                            // its ID is saved under "defaultWebDevice" in
                                            // "Preferencias" and its index, the last one, becomes
                                            // selectedWebDevice. Then the app registers and asks
                                            // for all data again.
                                            if(cbEstablecerPredeterminado.isChecked()){
                                                con.defaultWebDevice = web_device_temp.networkID;
                                                SharedPreferences settings = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor saveData = settings.edit();
                                                saveData.putString("defaultWebDevice", con.defaultWebDevice);
                                                saveData.commit();
                                                if(con.selectedWebDevice != (con.webDevices.size()-1)){
                                                    con.selectedWebDevice = con.webDevices.size()-1;
                                                }
                                                con.sendText("Register=App,App");
                                                con.sendText("Request=All");
                                            } else {
                                                // When unchecked and this is the first device, only
                                                // con.defaultWebDevice changes in memory.
                                                // Preferences and selectedWebDevice are left as they
                                                // are.
                                                if(con.webDevices.size() == 1){
                                                    con.defaultWebDevice = web_device_temp.networkID;
                                                    con.sendText("Register=App,App");
                                                    con.sendText("Request=All");
                                                }
                                            }
                                            listDevicesAdapter.notifyDataSetChanged();
                                            // This local variable hides the notification field; it
                                            // holds the server's message, not socket data.
                                            String notification = jResponse.getString("notification");
                                            Toast.makeText(context, notification, Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        }
                                    } catch (JSONException e){
                                        Log.d("JsonException", e.toString());
                                    }
                                }
                            };
                            // The task posts runRegisterHandle, so it starts once both are set.
                            new RequestDevice().execute(con.email, web_device_temp.networkID, web_device_temp.idString);

                        }
                    }
                });

                // Whenever the dialog closes, the entry at index 3 of con.listeners is removed if
                // there is one.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if(con.listeners.size()>3){
                            con.listeners.remove(3);
                        }
                    }
                });

                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(con.listeners.size()>3){
                            con.listeners.remove(3);
                        }
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        btnEstablecerPredeterminado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int item_selected = listDevicesAdapter.selectedItem;
                // Choosing the current default again only shows a toast; nothing is saved.
                if(item_selected == con.selectedWebDevice){
                    Toast.makeText(context, "Este equipo es el predeterminado actual.", Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences settings = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
                    SharedPreferences.Editor saveData = settings.edit();
                    con.defaultWebDevice = con.webDevices.get(item_selected).networkID;
                    saveData.putString("defaultWebDevice", con.defaultWebDevice);
                    saveData.commit();
                    con.selectedWebDevice = item_selected;
                    // The new default is stored in Conexion and preferences before the socket is
                    // dropped and createWebSocket is called, so that call sees the new selection.
                    con.ws.disconnect();
                    con.createWebSocket();
                }
            }
        });

        btnEliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int item_selected = listDevicesAdapter.selectedItem;

                // The current default cannot be deleted, so the removal below never takes out the
                // index that selectedWebDevice points to.
                if(item_selected == con.selectedWebDevice){
                    Toast.makeText(context, "No se puede eliminar el equipo predeterminado.", Toast.LENGTH_SHORT).show();
                } else {

                    AlertDialog.Builder dialogEliminar = new AlertDialog.Builder(context);
                    dialogEliminar.setTitle("Eliminar un equipo");
                    // Shows the network ID and system name of the selected device so the user can
                    // confirm which one is deleted.
                    dialogEliminar.setMessage("Está seguro que desea eliminar el equipo:\n\nID Concentrador: "+con.webDevices.get(item_selected).networkID+"\n\nNombre del sistema: "+con.webDevices.get(item_selected).idString);
                    dialogEliminar.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // Same callback-then-task pattern as adding. item_selected is captured
                            // when the click happens.
                            registerHandle = new Handler();
                            runRegisterHandle = new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject jResponse = null;
                                    try {
                                        jResponse = new JSONObject(response);
                                        if(!jResponse.isNull("error")){
                                            String error = jResponse.getString("error");
                                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                                        }
                                        if(!jResponse.isNull("notification")){
                                            // item_selected is an int, so this removes by
                                            // position.
                                            con.webDevices.remove(item_selected);
                                            // Removing a device before the default shifts the
                                            // default down, so its index is looked up again by
                                            // network ID. For list [X,Y,Z] with default Z at 2,
                                            // deleting 0 gives [Y,Z], and the scan sets index 1.
                                            // Removing a device after it needs no change.
                                            if(item_selected<con.selectedWebDevice){
                                                for(int i=0; i<con.webDevices.size(); i++){
                                                    if(con.webDevices.get(i).networkID.equals(con.defaultWebDevice)){
                                                        con.selectedWebDevice = i;
                                                        break;
                                                    }
                                                }
                                            }
                                            // Clears the selection and hides both action buttons,
                                            // because the chosen device no longer exists.
                                            listDevicesAdapter.selectedItem = -1;
                                            btnEliminar.setEnabled(false);
                                            btnEliminar.setVisibility(View.INVISIBLE);
                                            btnEstablecerPredeterminado.setVisibility(View.INVISIBLE);
                                            listDevicesAdapter.notifyDataSetChanged();
                                            String notification = jResponse.getString("notification");
                                            Toast.makeText(context, notification, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e){
                                        Log.d("JsonException", e.toString());
                                    }
                                }
                            };
                            // The task posts runRegisterHandle, so it starts once both are set.
                            new RequestDevice().execute("Delete", con.webDevices.get(item_selected).networkID);

                        }
                    });
                    // A null listener just closes the dialog without deleting anything.
                    dialogEliminar.setNegativeButton("Cancelar", null);
                    dialogEliminar.create().show();

                }
            }
        });

    }

    /**
     * Written by RequestDevice on its worker thread and read by runRegisterHandle after it is
     * posted to the main thread.
     */
    String response = "";
    /**
     * Posts one JSON command to the server. Arguments are (email, networkID, idString) to
     * register, or ("Delete", networkID) to delete. The reply goes to the outer response field and
     * then to runRegisterHandle, which the caller must assign before execute.
     */
    private class RequestDevice extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // id_string stays empty for the two-argument delete call.
            String user = strings[0], network_id = strings[1], id_string = "";
            if(strings.length>2){id_string= strings[2];}
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(con.servidorHTTP() + "/gas_system/request_gas_system.php");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setDoOutput(true);
                // Chunked mode with size 0 uses the default chunk length, so the body is streamed
                // without a known Content-Length.
                urlConnection.setChunkedStreamingMode(0);

                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                String register_obj;
                // A first argument of "Delete" chooses the delete command. Values are escaped with
                // JSONObject.quote: ID "AB12" gives
                // {"cmd":"Delete","subcmd":"Device","network_id":"AB12"}.
                if(strings[0].equals("Delete")){
                    register_obj = ("{\"cmd\":\"Delete\",\"subcmd\":\"Device\",\"network_id\":"+JSONObject.quote(strings[1])+"}");
                } else {
                    register_obj = ("{\"cmd\":\"Register\",\"subcmd\":\"Device\",\"user\":"+JSONObject.quote(user)+",\"network_id\":"+JSONObject.quote(network_id)+",\"id_string\":"+JSONObject.quote(id_string)+"}");
                }
                out.write(register_obj);
                out.flush();

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                // Only the first line of the reply is read. An empty body counts as an I/O
                // failure.
                response = in.readLine();
                if(response == null) throw new IOException("Respuesta vacía");
                Log.d("Server response", response);

                // The callback runs only after response is set, so it never sees the earlier
                // value.
                registerHandle.post(runRegisterHandle);

            } catch (NetworkOnMainThreadException e){
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // I/O failures are reported as an "error" JSON, so the callback still runs and
                // shows a toast. NetworkOnMainThreadException posts nothing.
                response = "{\"error\":\"No hay conexión con el servidor\"}";
                registerHandle.post(runRegisterHandle);
            } finally {
                urlConnection.disconnect();
            }
            // The result is not used: no onPostExecute exists, and all output goes through
            // response and the posted Runnable.
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When leaving, removes the entry at index 2 of con.listeners if the list has more than
        // two.
        if(con.listeners.size()>2){
            con.listeners.remove(2);
        }
    }

    boolean aux = false;
    int counter_request = 0;
    boolean check_request = false;

}
