/*
 * Builds the settings screen for a device reached through the Conexion object. onCreateView
 * inflates the layout, looks up its views, fills them once through setParams and wires the click
 * handlers. Each handler either sends a plain request (refresh, show ID) or opens a dialog whose
 * input is checked and packed into a "Key=value" text, with fields joined by Conexion.SEPARADOR,
 * then passed to con.sendText. Updates come back through the connection listener, which posts
 * toastRunnable so that setParams redraws every field from con's state and any message is toasted.
 * The handlers and setParams both depend on con.conectado.
 */
package com.weltenex.preciadoresled;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Fragment whose views only mirror fields read from con; apart from messageToast, it keeps no copy
 * of the device settings.
 */
public class AjustesFragment extends Fragment {
    /**
     * Set from Conexion.getInstance() in onCreateView. Every handler and setParams reads the
     * connection flags and settings from it, and every request goes out through its sendText.
     */
    Conexion con;

    SeekBar sbBrillo;
    TextView tNivelBrillo;
    Button btnMostrarID;
    TextView tNombreEquipo;
    TextView tConexion;
    ImageView imgConectado;

    TextView tEstadoWifiSTA;
    TextView tNombreWiFiSTA;
    TextView tModoConfiguracionSTA;
    TextView tIPSTA;
    TextView tGatewaySTA;
    TextView tSubnetSTA;
    Button btnConfigurarWiFiSTA;

    TextView tNombreWiFiAP;
    Button btnConfigurarWiFiAP;

    TextView tNetworkID;
    TextView tNombreTablero;
    Button btnColorA;
    Button btnColorB;
    Button btnColorC;
    TextView tDisplayID;
    LinearLayout layoutID;
    LinearLayout layoutNombreSistema;

    Handler updateValues;
    Runnable runUpdateValues;

    /**
     * Created in onCreateView on the thread that runs it. Connection callbacks post to it, so
     * toastRunnable and setParams run on that thread instead of the callback's thread.
     */
    Handler toastHandler;
    Runnable toastRunnable;
    /**
     * Message for the next run of toastRunnable. The empty string means redraw only, with no
     * toast, which is why onConect and onDisconect reset it before posting.
     */
    String messageToast = "";

    LinearLayout view;
    /**
     * Taken from getContext() when the view is created. The toast and the disconnected branch of
     * setParams use it, so it must be set before setParams is first called.
     */
    Context context;
    SwipeRefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Not attached to the container here; the fragment returns this root itself. The cast
        // means the layout's root element must be a LinearLayout.
        view = (LinearLayout)inflater.inflate(R.layout.ajustes_layout, container,  false);
        con = Conexion.getInstance();

        context = getContext();

        tEstadoWifiSTA = view.findViewById(R.id.tEstadoWiFiSTA);
        tNombreWiFiSTA = view.findViewById(R.id.tNombreWiFiSTA);
        tModoConfiguracionSTA = view.findViewById(R.id.ModoIP);
        tIPSTA = view.findViewById(R.id.tIP);
        tGatewaySTA = view.findViewById(R.id.tGateway);
        tSubnetSTA = view.findViewById(R.id.tSubnet);
        btnConfigurarWiFiSTA = view.findViewById(R.id.btnConfigurarWiFiSTA);

        tNombreWiFiAP = view.findViewById(R.id.tNombreWiFiAP);
        btnConfigurarWiFiAP = view.findViewById(R.id.btnConfigurarWiFiAP);

        refreshLayout = view.findViewById(R.id.swipeRefresh);

        tNetworkID = view.findViewById(R.id.tNetworkID);
        tNombreTablero = view.findViewById(R.id.tNombreTablero);
        btnColorA = view.findViewById(R.id.btnColorA);
        btnColorB = view.findViewById(R.id.btnColorB);
        btnColorC = view.findViewById(R.id.btnColorC);
        btnMostrarID = view.findViewById(R.id.btnMostrarID);
        tNombreEquipo = view.findViewById(R.id.tNombreSistema);
        tConexion = view.findViewById(R.id.tModoConexion);
        imgConectado = view.findViewById(R.id.imgConectado);
        layoutNombreSistema = view.findViewById(R.id.layoutNombreSistema);
        
        // Runs only after every view above has been looked up and context is set, because
        // setParams writes to all of them. This first call shows the current state before any
        // listener event arrives.
        setParams();

        // Opens the station Wi-Fi dialog, prefilled from con. It sends one "WiFiSTA=" request only
        // after validation passes; a failed check leaves the dialog open with a toast.
        btnConfigurarWiFiSTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AjustesFragment.this.getActivity());
                builder.setTitle("WiFi Station");
                View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.wifi_sta_config, null);

                final TextView tSSID = dialogView.findViewById(R.id.etSSID);
                final TextView tContrasena = dialogView.findViewById(R.id.etPassword);
                final RadioButton rbStatic = dialogView.findViewById(R.id.rbStatic);
                final RadioButton rbDHCP = dialogView.findViewById(R.id.rbDHCP);
                final TextView tIP = dialogView.findViewById(R.id.etIP);
                final TextView tSubnet = dialogView.findViewById(R.id.etSubnet);
                final TextView tGateway = dialogView.findViewById(R.id.etGateway);
                Button btnAceptar = dialogView.findViewById(R.id.btnAceptar);
                Button btnCancelar = dialogView.findViewById(R.id.btnCancelar);
                btnAceptar.setBackgroundColor(Color.TRANSPARENT);
                btnCancelar.setBackgroundColor(Color.TRANSPARENT);

                builder.setView(dialogView);
                final AlertDialog dialog= builder.create();
                // Both radio listeners are registered before the setChecked calls below, so the
                // initial mode selection already enables or disables the three address fields.
                // Each listener acts only when its own button is the checked one, so the event
                // from the button being unchecked changes nothing.
                rbStatic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(rbStatic.isChecked()){
                            tIP.setEnabled(true);
                            tGateway.setEnabled(true);
                            tSubnet.setEnabled(true);
                        }
                    }
                });

                rbDHCP.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if(rbDHCP.isChecked()){
                            tIP.setEnabled(false);
                            tGateway.setEnabled(false);
                            tSubnet.setEnabled(false);
                        }
                    }
                });

                // Prefills the dialog from the last values held in con. ipMode true selects static
                // addressing, false selects DHCP.
                tSSID.setText(con.nombreWiFiSTA);

                if(con.ipMode){
                    rbStatic.setChecked(true);
                }
                else{
                    rbDHCP.setChecked(true);
                }

                tIP.setText(con.ipSTA);
                tSubnet.setText(con.subnetSTA);
                tGateway.setText(con.gatewaySTA);

                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks run in this order and stop at the first failure. The SSID must
                        // always be non-empty, while IP, subnet and gateway are required only in
                        // static mode. The password is never checked and may be empty.
                        if(tSSID.getText().toString().isEmpty()){
                            Toast.makeText(view.getContext(), "SSID inválido", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(tIP.getText().toString().isEmpty() && rbStatic.isChecked()){
                            Toast.makeText(view.getContext(), "IP inválida", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(tSubnet.getText().toString().isEmpty() && rbStatic.isChecked()){
                            Toast.makeText(view.getContext(), "Subnet inválido", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(tGateway.getText().toString().isEmpty() && rbStatic.isChecked()){
                            Toast.makeText(view.getContext(), "Gateway inválido", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String request;

                        // Fields are separated by the 0x0F control character
                        if(rbStatic.isChecked()){
                            // The static request carries IP, gateway, subnet, SSID and password in
                            // that order. Note that gateway comes before subnet, unlike the order
                            // in which the fields are read above. The password is last, with no
                            // trailing separator.
                            request="WiFiSTA=STATIC" + Conexion.SEPARADOR;
                            request+=tIP.getText().toString() + Conexion.SEPARADOR;
                            request+=tGateway.getText().toString() + Conexion.SEPARADOR;
                            request+=tSubnet.getText().toString() + Conexion.SEPARADOR;
                            request+=tSSID.getText().toString() + Conexion.SEPARADOR;
                            request+=tContrasena.getText();
                        }
                        else{
                            // DHCP sends only SSID and password. For example, SSID "casa" with an
                            // empty password gives "WiFiSTA=DHCP", a separator, "casa", another
                            // separator and nothing after it.
                            request="WiFiSTA=DHCP" + Conexion.SEPARADOR;
                            request+=tSSID.getText().toString() + Conexion.SEPARADOR;
                            request+=tContrasena.getText();
                        }

                        // The dialog is dismissed only after the request has been handed to
                        // sendText. Any new values reach the screen later, through the connection
                        // listener.
                        con.sendText(request);
                        dialog.dismiss();
                    }
                });

                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Opens the access-point dialog, prefilled with the current AP SSID. It sends "WiFiAP="
        // plus the SSID and password joined by one separator.
        btnConfigurarWiFiAP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AjustesFragment.this.getActivity());
                builder.setTitle("WiFi Acces Point");
                View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.wifi_ap_config, null);
                final TextView tSSID = dialogView.findViewById(R.id.etSSID);
                final TextView tContrasena = dialogView.findViewById(R.id.etPassword);
                Button btnAceptar = dialogView.findViewById(R.id.btnAceptar);
                Button btnCancelar = dialogView.findViewById(R.id.btnCancelar);
                tSSID.setText(con.nombreWiFiAP);
                btnAceptar.setBackgroundColor(Color.TRANSPARENT);
                btnCancelar.setBackgroundColor(Color.TRANSPARENT);

                builder.setView(dialogView);
                final AlertDialog dialog= builder.create();

                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(tSSID.getText().toString().isEmpty()){
                            Toast.makeText(view.getContext(), "SSID inválido", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The empty checks come first so that an empty field gets its own message.
                        // The length checks below then reject any SSID or password shorter than 8
                        // characters.
                        if(tContrasena.getText().toString().isEmpty()){
                            Toast.makeText(view.getContext(), "Contraseña inválida", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(tSSID.getText().length()<8){
                            Toast.makeText(view.getContext(),
                                    "El SSID debe contener de 8 a 30 caracteres", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(tContrasena.getText().length()<8){
                            Toast.makeText(view.getContext(),
                                    "La contraseña debe contener de 8 a 30 caracteres", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // For example, SSID "PreciosAP" and password "12345678" give
                        // "WiFiAP=PreciosAP", the separator, then "12345678".
                        String request = "WiFiAP=" + tSSID.getText() + Conexion.SEPARADOR;
                        request+=tContrasena.getText();
                        con.sendText(request);
                        dialog.dismiss();
                    }
                });

                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // When disconnected, the spinner is stopped at once because no answer can arrive.
        // Otherwise "Request=All" is sent and the spinner keeps running until a listener event
        // makes setParams see it refreshing and clear it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(!con.conectado){
                    refreshLayout.setRefreshing(false);
                    return;
                }
                con.sendText("Request=All");
            }
        });

        btnMostrarID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing when disconnected; otherwise it sends a fixed request with no
                // dialog.
                if(!con.conectado) return;
                con.sendText("Request=show_id");

            }
        });

        // The name row has no disabled state in setParams, so this early return on con.conectado
        // is what blocks the dialog while disconnected.
        layoutNombreSistema.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!con.conectado) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(AjustesFragment.this.getActivity());
                builder.setTitle("Nombre del sistema");
                View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.nombre_sistema, null);
                final TextView tNombreSistema = dialogView.findViewById(R.id.tNombreSistema);
                Button btnAceptar = dialogView.findViewById(R.id.btnAceptar);
                Button btnCancelar = dialogView.findViewById(R.id.btnCancelar);
                // A board reporting the literal text "Tablero no registrado" as its name gets
                // networkID prefilled instead, so the user edits a real identifier rather than
                // that placeholder.
                if(con.idString.equals("Tablero no registrado"))
                    tNombreSistema.setText(con.networkID);
                else tNombreSistema.setText(con.idString);
                btnAceptar.setBackgroundColor(Color.TRANSPARENT);
                btnCancelar.setBackgroundColor(Color.TRANSPARENT);

                builder.setView(dialogView);
                final AlertDialog dialog= builder.create();

                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The text is sent as typed, with no validation. An empty field sends just
                        // "IdString=".
                        String request = "IdString=" + tNombreSistema.getText().toString();
                        con.sendText(request);
                        dialog.dismiss();
                    }
                });

                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        toastHandler = new Handler();
        // Always redraws through setParams first, then shows a toast only if messageToast is
        // non-empty. Because this reads the shared field when it runs, it uses whatever message
        // was stored last.
        toastRunnable = new Runnable() {
            @Override
            public void run() {
                setParams();
                if(!messageToast.equals("")){
                    Toast.makeText(context, messageToast, Toast.LENGTH_SHORT).show();
                }
            }
        };
        // All three callbacks only store a message and post toastRunnable. Data changes pass their
        // text on to be toasted, while connect and disconnect redraw silently.
        con.setConnectionListener(new Conexion.ConnectionListener() {
            @Override
            public void onChangeDataEvent(String mensaje) {
                messageToast=mensaje;
                toastHandler.post(toastRunnable);
            }

            @Override
            public void onConect() {
                messageToast="";
                toastHandler.post(toastRunnable);
            }

            @Override
            public void onDisconect() {
                messageToast="";
                toastHandler.post(toastRunnable);
            }
        });

        // Colour A applies to displays 0 and 3 of con.displaysGas. The picker opens only when
        // connected and at least one of those two displays reports conectado; with &&
        // short-circuiting, index 3 is read only when display 0 is not connected.
        btnColorA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!con.conectado) return;
                if(!con.displaysGas.get(0).conectado && !con.displaysGas.get(3).conectado) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(AjustesFragment.this.getActivity());
                builder.setTitle("Seleccione un nuevo color");
                View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.select_color_btn, null);
                ViewGroup linearLayout = (ViewGroup) dialogView;

                builder.setView(dialogView);
                final AlertDialog dialog= builder.create();
                // The dialog is shown before the swatch listeners are attached. This is harmless
                // because clicks are only handled after this method returns on the same thread.
                dialog.show();

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each swatch's tag holds its colour as text, and Integer.decode accepts
                        // decimal, "0x" or "#" forms. For example, a tag "0x10" gives 16 and the
                        // request "Color=A16". A tag that cannot be decoded makes decode throw
                        // NumberFormatException.
                        int color = Integer.decode(view.getTag().toString());
                        String request = "Color=A"+color;
                        con.sendText(request);
                        dialog.dismiss();
                    }
                };

                // Assumes the picker layout's root has at least three LinearLayout rows, each with
                // at least four Buttons, giving 12 swatches that share one listener. Any other
                // shape fails on the casts or child lookups.
                for(int i=0;i<3;i++){
                    LinearLayout rows = (LinearLayout)linearLayout.getChildAt(i);
                    for(int j=0;j<4;j++){
                        Button btn = (Button)rows.getChildAt(j);
                        btn.setOnClickListener(listener);
                    }
                }
            }
        });

        // Same flow as colour A, for row B: displays 1 and 4, and "Color=B".
        btnColorB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!con.conectado) return;
                if(!con.displaysGas.get(1).conectado && !con.displaysGas.get(4).conectado) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(AjustesFragment.this.getActivity());
                builder.setTitle("Seleccione un nuevo color");
                View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.select_color_btn, null);
                ViewGroup linearLayout = (ViewGroup) dialogView;

                builder.setView(dialogView);
                final AlertDialog dialog= builder.create();
                dialog.show();

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int color = Integer.decode(view.getTag().toString());
                        String request = "Color=B"+color;
                        con.sendText(request);
                        dialog.dismiss();
                    }
                };

                for(int i=0;i<3;i++){
                    LinearLayout rows = (LinearLayout)linearLayout.getChildAt(i);
                    for(int j=0;j<4;j++){
                        Button btn = (Button)rows.getChildAt(j);
                        btn.setOnClickListener(listener);
                    }
                }
            }
        });

        // Same flow as colour A, for row C: displays 2 and 5, and "Color=C".
        btnColorC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!con.conectado) return;
                if(!con.displaysGas.get(2).conectado && !con.displaysGas.get(5).conectado) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(AjustesFragment.this.getActivity());
                builder.setTitle("Seleccione un nuevo color");
                View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.select_color_btn, null);
                ViewGroup linearLayout = (ViewGroup) dialogView;

                builder.setView(dialogView);
                final AlertDialog dialog= builder.create();
                dialog.show();

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int color = Integer.decode(view.getTag().toString());
                        String request = "Color=C"+color;
                        con.sendText(request);
                        dialog.dismiss();
                    }
                };

                for(int i=0;i<3;i++){
                    LinearLayout rows = (LinearLayout)linearLayout.getChildAt(i);
                    for(int j=0;j<4;j++){
                        Button btn = (Button)rows.getChildAt(j);
                        btn.setOnClickListener(listener);
                    }
                }
            }
        });

        return view;
    }

    /**
     * Copies con's state into every view, and is called from onCreateView and from each
     * toastRunnable run. Both branches set the same text views, so the screen never mixes values
     * from a previous connection with the placeholders.
     */
    void setParams(){
        if(con.conectado){
            // Stops a spinner started by the refresh gesture, since any connected redraw counts as
            // the reply.
            if(refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);
            }
            tNombreEquipo.setText(con.idString);
            tConexion.setText(con.conectionMode);
            imgConectado.setColorFilter(Color.GREEN);

            if(con.wifi_isConnected){
                tEstadoWifiSTA.setText("Estado: Conectado");
            }
            else{
                tEstadoWifiSTA.setText("Estado: Desconectado");
            }
            tNombreWiFiSTA.setText("SSID: " + con.nombreWiFiSTA);
            tIPSTA.setText("IP: " + con.ipSTA);
            tSubnetSTA.setText("Subnet: " + con.subnetSTA);
            tGatewaySTA.setText("Gateway: " + con.gatewaySTA);
            btnConfigurarWiFiSTA.setEnabled(true);

            tNombreWiFiAP.setText("SSID: " + con.nombreWiFiAP);
            btnConfigurarWiFiAP.setEnabled(true);

            tNetworkID.setText(con.networkID);
            tNombreTablero.setText(con.idString);
            tModoConfiguracionSTA.setText("Modo de configuración de IP: " +
                    ((con.ipMode)?"Estática":"DHCP"));

            btnMostrarID.setEnabled(true);
        }
        else{
            // Without a connection, every value shows "-" and the configure and show-ID buttons
            // are disabled. The name row and colour buttons stay enabled but return early in their
            // handlers.
            tNombreEquipo.setText("Sin conexión");
            tConexion.setText("Desconectado");
            imgConectado.setColorFilter(Color.RED);
            tEstadoWifiSTA.setText("Estado: -");
            tNombreWiFiSTA.setText("SSID: -");
            tModoConfiguracionSTA.setText("Modo de configuración de IP: -");
            tIPSTA.setText("IP: -");
            tSubnetSTA.setText("Subnet: -");
            tGatewaySTA.setText("Gateway: -");
            btnConfigurarWiFiSTA.setEnabled(false);

            tNombreWiFiAP.setText("SSID: -");
            btnConfigurarWiFiAP.setEnabled(false);

            tNetworkID.setText("-");
            tNombreTablero.setText("-");

            btnMostrarID.setEnabled(false);
            // Only this branch resets the three colour buttons, to the black circle drawable. The
            // connected branch leaves their background unchanged.
            btnColorA.setBackground(context.getResources().getDrawable(R.drawable.black_btn_circle));
            btnColorB.setBackground(context.getResources().getDrawable(R.drawable.black_btn_circle));
            btnColorC.setBackground(context.getResources().getDrawable(R.drawable.black_btn_circle));
        }
    }

    /**
     * Maps an exact integer colour value to one of the circle drawables through the switch. There
     * are twelve cases, and the match must be exact, so no nearby value is rounded to a case.
     */
    Drawable selecDrawableOnBtnsColors(int color){
        Drawable drawable = null;
        switch (color){
            case 0x0000FF:
                drawable = context.getResources().getDrawable(R.drawable.azul_btn_circle);
                break;
            case 0x00FF00:
                drawable = context.getResources().getDrawable(R.drawable.verde_btn_circle);
                break;
            case 0x00FF01:
                drawable = context.getResources().getDrawable(R.drawable.aqua_btn_circle);
                break;
            case 0x00FFFF:
                drawable = context.getResources().getDrawable(R.drawable.cyan_btn_circle);
                break;
            case 0xFF0000:
                drawable = context.getResources().getDrawable(R.drawable.red_btn_circle);
                break;
            case 0xFF0001:
                drawable = context.getResources().getDrawable(R.drawable.magenta_btn_circle);
                break;
            case 0xFF0005:
                drawable = context.getResources().getDrawable(R.drawable.rosa_btn_circle);
                break;
            case 0xFF00FF:
                drawable = context.getResources().getDrawable(R.drawable.morado_btn_circle);
                break;
            case 0xFF0100:
                drawable = context.getResources().getDrawable(R.drawable.naranja_btn_circle);
                break;
            case 0xFF2400:
                drawable = context.getResources().getDrawable(R.drawable.amarillo_btn_circle);
                break;
            case 0xFFFF00:
                drawable = context.getResources().getDrawable(R.drawable.lima_btn_circle);
                break;
            case 0xFFFFFF:
                drawable = context.getResources().getDrawable(R.drawable.white_btn_circle);
                break;

        }
        // Stays null for any value not listed in the switch, so callers must handle a null
        // drawable.
        return drawable;
    }
}
