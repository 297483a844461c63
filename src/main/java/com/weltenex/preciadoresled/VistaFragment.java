/*
 * Shows and sends three four-digit prices, labelled A, B and C, each tied to two entries of the
 * shared Conexion's displaysGas list: 0 and 3 for A, 1 and 4 for B, 2 and 5 for C. onCreateView
 * inflates the layout, sets up the pickers and buttons, restores saved button colours and
 * registers a connection listener. Each listener callback posts toastRunnable, which calls
 * setValues to repaint the indicators and pickers from the connection state and shows any event
 * text as a toast. Tapping a send button passes a "Precio=" message to sendText. Long-pressing one
 * opens a colour picker whose choice is saved.
 */
package com.weltenex.preciadoresled;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

/**
 * One screen whose whole state is read from the Conexion singleton, with the views kept in fields
 * so setValues can repaint them after creation.
 */
public class VistaFragment extends Fragment {
    /**
     * Shared connection, also used to read conectado, conectionMode, displaysGas and the board
     * name in setValues.
     */
    Conexion con;
    ScrollView view;
    ImageView imgA1,imgA2,imgB1,imgB2,imgC1,imgC2,imgConectado;
    Button btnEnviarA,btnEnviarB,btnEnviarC;
    NumberPicker npAPrecio1, npAPrecio2, npAPrecio3, npAPrecio4, npBPrecio1, npBPrecio2, npBPrecio3, npBPrecio4, npCPrecio1, npCPrecio2, npCPrecio3, npCPrecio4;
    TextView tNombreEquipo, tConexion;
    ImageButton btnLogOut, btnRefresh;
    /**
     * toastHandler is created on the thread running onCreateView, so toastRunnable runs there
     * whatever thread a listener callback arrives on.
     */
    Handler toastHandler;
    Runnable toastRunnable;
    /**
     * Written by each callback before posting. If two events arrive before the runnable runs, both
     * runs show the later text.
     */
    String messageToast = "";
    /**
     * Captured at creation and used later by the logout dialog and the toast.
     */
    Context context;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The cast requires the layout's root element to be a ScrollView. Any other root throws
        // ClassCastException here.
        view = (ScrollView) inflater.inflate(R.layout.vista_layout, container, false);

        // Every screen calling getInstance shares this object and its state.
        con=Conexion.getInstance();
        context= getContext();
        // The shared Conexion instance is given the application's context, which outlives this fragment.
        con.context = context.getApplicationContext();

        // Four pickers per price, one digit each, ordered from first to last character of the sent
        // and received price.
        npAPrecio1=view.findViewById(R.id.npAPrecio1);
        npAPrecio2=view.findViewById(R.id.npAPrecio2);
        npAPrecio3=view.findViewById(R.id.npAPrecio3);
        npAPrecio4=view.findViewById(R.id.npAPrecio4);

        npBPrecio1=view.findViewById(R.id.npBPrecio1);
        npBPrecio2=view.findViewById(R.id.npBPrecio2);
        npBPrecio3=view.findViewById(R.id.npBPrecio3);
        npBPrecio4=view.findViewById(R.id.npBPrecio4);

        npCPrecio1=view.findViewById(R.id.npCPrecio1);
        npCPrecio2=view.findViewById(R.id.npCPrecio2);
        npCPrecio3=view.findViewById(R.id.npCPrecio3);
        npCPrecio4=view.findViewById(R.id.npCPrecio4);

        // A maximum of 9 with the default minimum of 0 makes each picker a single decimal digit,
        // so a price spans 0000 to 9999.
        npAPrecio1.setMaxValue(9);
        npAPrecio2.setMaxValue(9);
        npAPrecio3.setMaxValue(9);
        npAPrecio4.setMaxValue(9);

        npBPrecio1.setMaxValue(9);
        npBPrecio2.setMaxValue(9);
        npBPrecio3.setMaxValue(9);
        npBPrecio4.setMaxValue(9);

        npCPrecio1.setMaxValue(9);
        npCPrecio2.setMaxValue(9);
        npCPrecio3.setMaxValue(9);
        npCPrecio4.setMaxValue(9);

        btnRefresh = view.findViewById(R.id.btnRefresh);
        tNombreEquipo = view.findViewById(R.id.tNombreTablero);
        tConexion = view.findViewById(R.id.tModoConexion);
        imgConectado = view.findViewById(R.id.imgConectado);

        imgA1=view.findViewById(R.id.imgA1);
        imgA2=view.findViewById(R.id.imgA2);
        btnEnviarA = view.findViewById(R.id.btnEnviarA);

        imgB1=view.findViewById(R.id.imgB1);
        imgB2=view.findViewById(R.id.imgB2);
        btnEnviarB = view.findViewById(R.id.btnEnviarB);

        imgC1=view.findViewById(R.id.imgC1);
        imgC2=view.findViewById(R.id.imgC2);
        btnEnviarC = view.findViewById(R.id.btnEnviarC);

        btnLogOut = view.findViewById(R.id.btnLogOut);
        // Logout only makes sense for the Web connection mode. setValues repeats this check when
        // the state changes.
        if(con.conectionMode.equals("Web")){
            btnLogOut.setVisibility(View.VISIBLE);
        }else{
            btnLogOut.setVisibility(View.GONE);
        }

        // The "Preferencias" file holds colorBtnA, colorBtnB and colorBtnC. When none is saved,
        // the buttons default to blue, green and red.
        SharedPreferences prefs = getContext().getSharedPreferences("Preferencias", Context.MODE_PRIVATE);

        btnEnviarA.setBackgroundColor(prefs.getInt("colorBtnA", Color.BLUE));
        btnEnviarB.setBackgroundColor(prefs.getInt("colorBtnB", Color.GREEN));
        btnEnviarC.setBackgroundColor(prefs.getInt("colorBtnC", Color.RED));

        // Turns the refresh icon about its own centre, one full turn per second, until setValues
        // calls clearAnimation. Both branches of setValues do this, so the next state callback
        // stops it.
        final Animation animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1000);

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection nothing is requested and the icon does not spin.
                if(!con.conectado)
                    return;
                btnRefresh.startAnimation(animation);
                // Asks the board for its full state. The reply is expected to come back through
                // the listener, which ends in setValues.
                con.sendText("Request=All");
            }
        });

        // Paints the current state once before the listener is registered, so the screen is
        // correct even if no event arrives.
        setValues();

        btnLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the mode check because the button can still be tapped if it was visible
                // when the mode changed.
                if(!con.conectionMode.equals("Web"))
                    return;

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Alerta");
                builder.setMessage("¿Está seguro que desea cerrar sesión?");
                builder.setPositiveButton("Cerrar Sesión", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // An empty password is stored, and commit writes it synchronously before
                        // the activity is replaced.
                        SharedPreferences.Editor editor = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit();
                        editor.putString("pass", "");
                        editor.commit();

                        // Drops the device list held by the shared connection, so the next login
                        // does not see this session's devices.
                        con.webDevices.clear();

                        Intent i = new Intent(getActivity(),LogInActivity.class);
                        // NEW_TASK together with CLEAR_TASK removes the existing back stack, so
                        // Back cannot return to this screen after logout.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getActivity().startActivity(i);
                        getActivity().finish();
                    }
                });
                builder.setNegativeButton("Cancelar", null);
                AlertDialog alert = builder.create();

                alert.show();

            }
        });

        btnEnviarA.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The cast holds because setBackgroundColor at creation installs a ColorDrawable.
                // A background set any other way would throw here.
                final ColorDrawable background = (ColorDrawable) btnEnviarA.getBackground();

                ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
                builder.setColor(background.getColor());
                // With the alpha slider the chosen colour may be translucent, and the full ARGB
                // int is stored.
                builder.setShowAlphaSlider(true);

                final ColorPickerDialog dialog = builder.create();

                dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                    @Override
                    public void onColorSelected(int dialogId, int color) {
                        // Saved under colorBtnA, which onCreateView reads the next time this
                        // screen is created.
                        SharedPreferences.Editor editor = getContext().getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit();
                        editor.putInt("colorBtnA", color);
                        editor.commit();
                        btnEnviarA.setBackgroundColor(color);
                    }
                    @Override
                    public void onDialogDismissed(int dialogId) {

                    }
                });
                dialog.show(getFragmentManager(), "");
                // Returning true consumes the long press, so the send click does not also fire.
                return true;
            }
        });

        btnEnviarA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!con.conectado)
                    return;

                // Sends only if at least one of the two displays for price A (entries 0 and 3) is
                // connected.
                if(!con.displaysGas.get(0).conectado && !con.displaysGas.get(3).conectado)
                    return;

                // The int digits are appended as text. For example, pickers 1, 2, 3, 4 give
                // "Precio=A1234".
                String msg = "Precio=A";
                msg += npAPrecio1.getValue();
                msg += npAPrecio2.getValue();
                msg += npAPrecio3.getValue();
                msg += npAPrecio4.getValue();

                con.sendText(msg);
            }
        });

        // Same colour picking as button A, saved under colorBtnB.
        btnEnviarB.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final ColorDrawable background = (ColorDrawable) btnEnviarB.getBackground();

                ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
                builder.setColor(background.getColor());
                builder.setShowAlphaSlider(true);

                final ColorPickerDialog dialog = builder.create();

                dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                    @Override
                    public void onColorSelected(int dialogId, int color) {
                        SharedPreferences.Editor editor = getContext().getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit();
                        editor.putInt("colorBtnB", color);
                        editor.commit();
                        btnEnviarB.setBackgroundColor(color);
                    }
                    @Override
                    public void onDialogDismissed(int dialogId) {

                    }
                });
                dialog.show(getFragmentManager(), "");
                return true;
            }
        });

        btnEnviarB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!con.conectado)
                    return;

                // Price B is sent when entry 1 or entry 4 is connected.
                if(!con.displaysGas.get(1).conectado && !con.displaysGas.get(4).conectado)
                    return;

                // For example, pickers 0, 9, 5, 0 give "Precio=B0950".
                String msg = "Precio=B";
                msg += npBPrecio1.getValue();
                msg += npBPrecio2.getValue();
                msg += npBPrecio3.getValue();
                msg += npBPrecio4.getValue();

                con.sendText(msg);
            }
        });

        // Same colour picking as button A, saved under colorBtnC.
        btnEnviarC.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final ColorDrawable background = (ColorDrawable) btnEnviarC.getBackground();

                ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
                builder.setColor(background.getColor());
                builder.setShowAlphaSlider(true);

                final ColorPickerDialog dialog = builder.create();

                dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                    @Override
                    public void onColorSelected(int dialogId, int color) {
                        SharedPreferences.Editor editor = getContext().getSharedPreferences("Preferencias", Context.MODE_PRIVATE).edit();
                        editor.putInt("colorBtnC", color);
                        editor.commit();
                        btnEnviarC.setBackgroundColor(color);
                    }
                    @Override
                    public void onDialogDismissed(int dialogId) {

                    }
                });
                dialog.show(getFragmentManager(), "");
                return true;
            }
        });

        btnEnviarC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!con.conectado)
                    return;

                // Price C is sent when entry 2 or entry 5 is connected.
                if(!con.displaysGas.get(2).conectado && !con.displaysGas.get(5).conectado)
                    return;

                // For example, pickers 2, 0, 0, 1 give "Precio=C2001".
                String msg = "Precio=C";
                msg += npCPrecio1.getValue();
                msg += npCPrecio2.getValue();
                msg += npCPrecio3.getValue();
                msg += npCPrecio4.getValue();

                con.sendText(msg);
            }
        });

        toastHandler = new Handler();
        toastRunnable = new Runnable() {
            @Override
            public void run() {
                // Repaints on every callback. A toast appears only for data events with non-empty
                // text, so connect and disconnect repaint silently.
                setValues();
                if(!messageToast.equals(""))
                    Toast.makeText(context, messageToast, Toast.LENGTH_SHORT).show();
            }
        };

        // All three callbacks go through the same Handler and runnable, so the screen is only ever
        // updated on the Handler's thread.
        con.setConnectionListener(new Conexion.ConnectionListener() {
            @Override
            public void onChangeDataEvent(String eventString) {
                // The event text is kept in a field, because the runnable takes no arguments.
                messageToast = eventString;
                toastHandler.post(toastRunnable);
            }

            @Override
            public void onConect() {
                // An empty message suppresses the toast while still repainting for the new
                // connection state.
                messageToast = "";
                toastHandler.post(toastRunnable);
            }

            @Override
            public void onDisconect() {
                messageToast = "";
                toastHandler.post(toastRunnable);
            }
        });

        return view;
    }

    /**
     * Repaints everything from the connection. It runs once at creation and after each connection
     * callback. It must run on the thread that owns the views.
     */
    void setValues(){
        // While disconnected, the labels and indicators turn red, the refresh stops, and the pickers
        // keep their last values.
        if(!con.conectado){
            btnRefresh.clearAnimation();
            tNombreEquipo.setText("Sin conexión");
            tConexion.setText("Desconectado");
            imgConectado.setColorFilter(Color.RED);
            imgA1.setColorFilter(Color.RED);
            imgA2.setColorFilter(Color.RED);
            imgB1.setColorFilter(Color.RED);
            imgB2.setColorFilter(Color.RED);
            imgC1.setColorFilter(Color.RED);
            imgC2.setColorFilter(Color.RED);
            return;
        }
        // A board of type "Slave" switches to SlaveActivity and finishes this task's activities.
        // There is no return, so the lines below still run on the current views.
        if(con.type_of_device.equals("Slave")){
            con.listeners.clear();
            Intent i = new Intent(getActivity(),SlaveActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            getActivity().finishAffinity();
        }
        btnRefresh.clearAnimation();
        // An unregistered board is shown by its network ID instead of its name.
        if(con.idString.equals("Tablero no registrado"))
            tNombreEquipo.setText(con.networkID);
        else
            tNombreEquipo.setText(con.idString);
        tConexion.setText(con.conectionMode);
        imgConectado.setColorFilter(Color.GREEN);
        if(con.conectionMode.equals("Web")){
            btnLogOut.setVisibility(View.VISIBLE);
        }else{
            btnLogOut.setVisibility(View.GONE);
        }
        // Display 0 takes priority for price A. Its precio must hold at least four digit
        // characters. charAt(i) - '0' turns each character into its digit, so "1234" sets the
        // pickers to 1, 2, 3, 4. A shorter string throws StringIndexOutOfBoundsException.
        if(con.displaysGas.get(0).conectado){
            imgA1.setColorFilter(Color.GREEN);
            npAPrecio1.setValue(con.displaysGas.get(0).precio.charAt(0) - '0');
            npAPrecio2.setValue(con.displaysGas.get(0).precio.charAt(1) - '0');
            npAPrecio3.setValue(con.displaysGas.get(0).precio.charAt(2) - '0');
            npAPrecio4.setValue(con.displaysGas.get(0).precio.charAt(3) - '0');
        }else{
            imgA1.setColorFilter(Color.RED);
        }
        // Display 3 only lights its indicator, unless display 0 is down, in which case its price
        // fills the pickers instead.
        if(con.displaysGas.get(3).conectado){
            imgA2.setColorFilter(Color.GREEN);
            if(!con.displaysGas.get(0).conectado){
                npAPrecio1.setValue(con.displaysGas.get(3).precio.charAt(0) - '0');
                npAPrecio2.setValue(con.displaysGas.get(3).precio.charAt(1) - '0');
                npAPrecio3.setValue(con.displaysGas.get(3).precio.charAt(2) - '0');
                npAPrecio4.setValue(con.displaysGas.get(3).precio.charAt(3) - '0');
            }
        }else {
            imgA2.setColorFilter(Color.RED);
        }
        // With both A displays down, the pickers show 0000 rather than a stale price.
        if(!con.displaysGas.get(0).conectado && !con.displaysGas.get(3).conectado){
            npAPrecio1.setValue(0);
            npAPrecio2.setValue(0);
            npAPrecio3.setValue(0);
            npAPrecio4.setValue(0);
        }
        // Display 1 takes priority for price B, read digit by digit as for display 0.
        if(con.displaysGas.get(1).conectado){
            imgB1.setColorFilter(Color.GREEN);
            npBPrecio1.setValue(con.displaysGas.get(1).precio.charAt(0) - '0');
            npBPrecio2.setValue(con.displaysGas.get(1).precio.charAt(1) - '0');
            npBPrecio3.setValue(con.displaysGas.get(1).precio.charAt(2) - '0');
            npBPrecio4.setValue(con.displaysGas.get(1).precio.charAt(3) - '0');
        }else {
            imgB1.setColorFilter(Color.RED);
        }
        // Display 4 supplies price B only while display 1 is disconnected.
        if(con.displaysGas.get(4).conectado){
            imgB2.setColorFilter(Color.GREEN);
            if(!con.displaysGas.get(1).conectado){
                npBPrecio1.setValue(con.displaysGas.get(4).precio.charAt(0) - '0');
                npBPrecio2.setValue(con.displaysGas.get(4).precio.charAt(1) - '0');
                npBPrecio3.setValue(con.displaysGas.get(4).precio.charAt(2) - '0');
                npBPrecio4.setValue(con.displaysGas.get(4).precio.charAt(3) - '0');
            }
        }else {
            imgB2.setColorFilter(Color.RED);
        }
        // With both B displays down, price B reads 0000.
        if(!con.displaysGas.get(1).conectado && !con.displaysGas.get(4).conectado){
            npBPrecio1.setValue(0);
            npBPrecio2.setValue(0);
            npBPrecio3.setValue(0);
            npBPrecio4.setValue(0);
        }
        // Display 2 takes priority for price C, read digit by digit as for display 0.
        if(con.displaysGas.get(2).conectado){
            imgC1.setColorFilter(Color.GREEN);
            npCPrecio1.setValue(con.displaysGas.get(2).precio.charAt(0) - '0');
            npCPrecio2.setValue(con.displaysGas.get(2).precio.charAt(1) - '0');
            npCPrecio3.setValue(con.displaysGas.get(2).precio.charAt(2) - '0');
            npCPrecio4.setValue(con.displaysGas.get(2).precio.charAt(3) - '0');
        }else {
            imgC1.setColorFilter(Color.RED);
        }
        // Display 5 supplies price C only while display 2 is disconnected.
        if(con.displaysGas.get(5).conectado){
            imgC2.setColorFilter(Color.GREEN);
            if(!con.displaysGas.get(2).conectado){
                npCPrecio1.setValue(con.displaysGas.get(5).precio.charAt(0) - '0');
                npCPrecio2.setValue(con.displaysGas.get(5).precio.charAt(1) - '0');
                npCPrecio3.setValue(con.displaysGas.get(5).precio.charAt(2) - '0');
                npCPrecio4.setValue(con.displaysGas.get(5).precio.charAt(3) - '0');
            }
        }else {
            imgC2.setColorFilter(Color.RED);
        }
        // With both C displays down, price C reads 0000.
        if(!con.displaysGas.get(2).conectado && !con.displaysGas.get(5).conectado){
            npCPrecio1.setValue(0);
            npCPrecio2.setValue(0);
            npCPrecio3.setValue(0);
            npCPrecio4.setValue(0);
        }
    }
}
