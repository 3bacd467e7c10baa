/*
 * Builds the picker that MainActivity opens for a result. It lists the adapter's bonded devices,
 * one "name\naddress" line each, and on a tap hands back the address cut from that line.
 */
package com.belnovia.g_flechas;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the paired devices as "name\naddress". A tap returns the device's address to MainActivity
 * under DEVICE_ADDRESS; Back returns nothing.
 */
public class ListaDispositivosActivity extends Activity {

    public static String DEVICE_ADDRESS = "device_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_dispositivos);
        // Set first, so that leaving with Back before any tap reports RESULT_CANCELED with no
        // intent.
        setResult(Activity.RESULT_CANCELED);

        final ArrayAdapter<String> dispositivos = new ArrayAdapter<String>(this, R.layout.message);
        // Only bonded devices are listed and no discovery is started, so an unpaired device never
        // appears.
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            dispositivos.add(device.getName() + "\n" + device.getAddress());
        }

        ListView lista = (ListView) findViewById(R.id.lvDispositivos);
        lista.setAdapter(dispositivos);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The address is the last 17 characters of the line.
                String info = dispositivos.getItem(position);
                Intent intent = new Intent();
                // An address always has 17 characters, so cutting from the end stays right even if
                // the name holds a newline or getName() gave null, which concatenates as "null".
                intent.putExtra(DEVICE_ADDRESS, info.substring(info.length() - 17));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
