/*
 * Runs MainActivity once in a Robolectric host with Bluetooth on and one bonded device named
 * Lampara, whose Lampara thread answers on the shared socket. It prints the toolbar title and
 * subtitle and the two tab tags, then saves a PNG of the drawn window. Nothing is asserted, so it
 * fails only on an exception.
 */
package com.belnovia.g_flechas;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Starts the app: `mvn test -Dtest=MainActivityExample`. Robolectric plays the Android host, with
 * Bluetooth on and one paired lamp, "Lampara", answered by the Lampara stand-in. Prints what the
 * screen says and writes it to target/pantalla.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityExample {

    @Test
    public void start() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice lampara = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(lampara).setName("Lampara");
        shadowOf(adapter).setBondedDevices(Collections.singleton(lampara));
        // Started before the activity is built, so it is already reading when the app first
        // writes.
        new Lampara(lampara).start();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Handles what is queued on the main looper, so handler messages posted during setup are
        // applied before the toolbar is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Título: " + activity.getSupportActionBar().getTitle());
        System.out.println("Estado: " + activity.getSupportActionBar().getSubtitle());
        System.out.println("Pestañas: " + shadowOf(activity.tabs).getSpecByTag("tab1").getTag()
                + ", " + shadowOf(activity.tabs).getSpecByTag("tab2").getTag());

        View pantalla = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the @Config qualifiers:
        // 360x640 dp at xhdpi's factor of 2 is about 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream throws.
        try (FileOutputStream png = new FileOutputStream("target/pantalla.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Pantalla: target/pantalla.png");
    }
}
