/*
 * Checks the device picker under Robolectric. Two bonded devices are set on the shadow adapter and
 * the activity is built. The list must show both, and a click on the second row must return
 * RESULT_OK with that row's address and finish the activity.
 */
package com.belnovia.g_flechas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ListaDispositivosActivityTest {

    @Test
    public void listaLosVinculadosYDevuelveElElegido() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> vinculados = new LinkedHashSet<>();
        vinculados.add(adapter.getRemoteDevice("00:11:22:33:44:55"));
        vinculados.add(adapter.getRemoteDevice("66:77:88:99:AA:BB"));
        shadowOf(adapter).setBondedDevices(vinculados);

        Activity activity = Robolectric.buildActivity(ListaDispositivosActivity.class).setup().get();
        ListView lista = activity.findViewById(R.id.lvDispositivos);
        // One row per bonded device, so two devices give a count of 2.
        assertEquals(2, lista.getAdapter().getCount());
        shadowOf(lista).performItemClick(1);

        ShadowActivity shadow = shadowOf(activity);
        // The expected address is read from row 1's own text, after the newline, so the check
        // holds whatever order the adapter lists the devices in.
        String elegida = ((String) lista.getAdapter().getItem(1)).split("\n")[1];
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(elegida, shadow.getResultIntent().getStringExtra(ListaDispositivosActivity.DEVICE_ADDRESS));
        assertTrue(activity.isFinishing());
    }
}
