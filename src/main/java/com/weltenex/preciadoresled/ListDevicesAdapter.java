/*
 * Feeds a list view with the web devices kept in the shared Conexion, one row per entry, showing
 * network ID, system name and a green or red connected mark.
 */
package com.weltenex.preciadoresled;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/** Rows of con.webDevices: network ID, name and a connected sign; the picked row is highlighted. */
public class ListDevicesAdapter extends BaseAdapter {

    Context context;
    Conexion con = Conexion.getInstance();
    /**
     * -1 highlights no row.
     */
    int selectedItem = -1;

    public ListDevicesAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        // Reads the shared list live, so after it changes the list view needs notifyDataSetChanged
        // to match.
        return con.webDevices.size();
    }

    @Override
    public Object getItem(int i) {
        return con.webDevices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflates only when the list view has no recycled row to reuse.
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.device_item, viewGroup, false);
        }
        WebDevices device = con.webDevices.get(i);
        ((TextView) view.findViewById(R.id.tIDConcentrador)).setText(device.networkID);
        ((TextView) view.findViewById(R.id.tNombreSistema)).setText(device.idString);
        ((ImageView) view.findViewById(R.id.imgConectado)).setColorFilter(device.conectado ? Color.GREEN : Color.RED);
        // Both branches set the background so that a reused row does not keep an old highlight.
        view.setBackgroundColor(i == selectedItem ? Color.LTGRAY : Color.TRANSPARENT);
        return view;
    }
}
