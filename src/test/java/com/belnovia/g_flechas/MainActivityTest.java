/*
 * Drives MainActivity end to end under Robolectric. Each test makes a bonded device named Lampara.
 * It then either starts the Lampara thread that answers frames or, after conectar(false), feeds
 * replies by hand through recibir. Next it clicks views and checks the toolbar, toasts, sliders
 * and labels. The app's connection threads really run, so checks after a send go through esperar
 * rather than one idle. setUp must come before iniciar, since the Lampara and the shared socket
 * are made there.
 */
package com.belnovia.g_flechas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The address conectar returns as the picker's result; setUp makes the bonded device with the
     * same one.
     */
    private static final String DIRECCION = "00:11:22:33:44:55";

    private BluetoothAdapter adapter;
    private Lampara lampara;
    private BluetoothSocket enlace;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice dispositivo = adapter.getRemoteDevice(DIRECCION);
        shadowOf(dispositivo).setName("Lampara");
        shadowOf(adapter).setBondedDevices(Collections.singleton(dispositivo));
        lampara = new Lampara(dispositivo);
        // Robolectric hands the app this same socket.
        enlace = dispositivo.createRfcommSocketToServiceRecord(BluetoothConnectionService.SERIAL_UUID);
    }

    private void iniciar() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // setup() runs create, start and resume; idling then handles the messages queued during
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    private void esperar(Callable<Boolean> condicion) throws Exception {
        // Each round sleeps so the app's threads can run, then idles so what they posted reaches
        // the handler; the bound is 500 rounds of 10 ms.
        for (int i = 0; i < 500 && !condicion.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a condition still false at the bound fails the test
        // instead of passing quietly.
        assertTrue(condicion.call());
    }

    /** The status as the toolbar shows it. */
    private String subtitulo() {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle());
    }

    private void conectar(boolean conLampara) throws Exception {
        if (conLampara) lampara.start();
        iniciar();
        ShadowActivity shadow = shadowOf(activity);
        // The settings item opens the device picker for a result; the test answers that request
        // itself instead of running the picker.
        shadow.clickMenuItem(R.id.action_settings);
        Intent pedido = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ListaDispositivosActivity.class.getName(), pedido.getComponent().getClassName());
        shadow.receiveResult(pedido, Activity.RESULT_OK,
                new Intent().putExtra(ListaDispositivosActivity.DEVICE_ADDRESS, DIRECCION));
        // Returns only once the subtitle shows the connected title with the device name, so
        // callers start with the link up.
        esperar(() -> subtitulo().equals(activity.getString(R.string.title_connected_to, "Lampara")));
    }

    private void clic(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a button of the latest dialog, given as a DialogInterface.BUTTON_* constant, and
     * idles so its click handler runs.
     */
    private void responderDialogo(int boton) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SeekBar deslizador(int id) {
        return (SeekBar) activity.findViewById(id);
    }

    private String texto(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sends raw bytes to the app as the lamp's reply, and lets them reach its handler. */
    private void recibir(byte[] respuesta) throws Exception {
        // The feeder is the input of the app's socket, so these bytes are what the app's read loop
        // gets.
        shadowOf(enlace).getInputStreamFeeder().write(respuesta);
        shadowOf(enlace).getInputStreamFeeder().flush();
        // An empty stream shows the read loop took the bytes, but not that its message was
        // handled, hence the pause and idle below.
        esperar(() -> enlace.getInputStream().available() == 0);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void arrancaCuandoSeAceptaActivarBluetooth() throws Exception {
        shadowOf(adapter).setEnabled(false);
        iniciar();
        Intent pedido = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, pedido.getAction());
        // Pausing before the result and resuming after it follows the lifecycle of a real return
        // from the enable-Bluetooth prompt.
        controller.pause();
        shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, null);
        controller.resume();
        esperar(() -> subtitulo().equals(activity.getString(R.string.title_not_connected)));

        assertEquals(activity.getString(R.string.app_name),
                ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Programar", shadowOf(shadowOf(activity.tabs).getSpecByTag("tab1")).getText());
        assertEquals("Configurar", shadowOf(shadowOf(activity.tabs).getSpecByTag("tab2")).getText());
        assertEquals("tab1", activity.tabs.getCurrentTabTag());
    }

    @Test
    public void rechazarBluetoothCierraLaApp() {
        shadowOf(adapter).setEnabled(false);
        iniciar();
        Intent pedido = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pedido, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void conectaConLaLamparaElegida() throws Exception {
        conectar(true);
        assertTrue(ShadowToast.showedToast("Conectado a: Lampara"));
        assertTrue(enlace.isConnected());
    }

    @Test
    public void tramaPredefinidaSeEnviaSoloConSi() throws Exception {
        conectar(true);
        ListView lista = activity.findViewById(R.id.lvMainChat);

        clic(R.id.trama5);
        // Answering No must send nothing, so the message list stays empty.
        responderDialogo(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, lista.getAdapter().getCount());

        clic(R.id.trama5);
        responderDialogo(DialogInterface.BUTTON_POSITIVE);
        // The lamp's reply $ 0 0 O K 5 _ _ # sums to 230, so its low checksum byte is above 127.
        esperar(() -> ShadowToast.showedToast("Configuración enviada con éxito!"));
        // recibida is set only after the lamp writes its reply, so once the toast shows it holds
        // the 13-byte frame the app sent.
        byte[] trama = lampara.recibida;
        assertEquals(13, trama.length);
        assertEquals(5, trama[9]);
        int suma = 0;
        // The checksum is the byte sum of the frame with its own two slots, indexes 10 and 11,
        // left out, stored high byte first; a sum of 300 is stored as 1 and 44.
        for (int i = 0; i < 13; i++) if (i != 10 && i != 11) suma += trama[i] & 0xFF;
        assertEquals(suma, (trama[10] & 0xFF) * 256 + (trama[11] & 0xFF));
        assertTrue(((String) lista.getAdapter().getItem(0)).startsWith("ControLL:  $"));
    }

    @Test
    public void intensidadesSeEnvianYSeLeen() throws Exception {
        conectar(true);
        int[] ids = {R.id.seekbar_intensidad1, R.id.seekbar_intensidad2, R.id.seekbar_intensidad3, R.id.seekbar_intensidad4};
        int[] niveles = {200, 128, 35, 255};
        for (int i = 0; i < 4; i++) deslizador(ids[i]).setProgress(niveles[i]);
        clic(R.id.btnSetIntensidad);
        esperar(() -> ShadowToast.showedToast("Intensidad enviada con éxito!"));

        // Zeroing the sliders shows the values below come from the lamp's reply, not from the
        // earlier set.
        for (int id : ids) deslizador(id).setProgress(0);
        clic(R.id.btnGetIntensidad);
        // The fourth slider is the wait target because its 255 differs from the 0 it was reset to;
        // the loop below then checks all four.
        esperar(() -> deslizador(R.id.seekbar_intensidad4).getProgress() == 255);
        for (int i = 0; i < 4; i++) assertEquals(niveles[i], deslizador(ids[i]).getProgress());
        // 200 of 255 is 78.4%, shown as 78%; 128 of 255 is 50.2%, shown as 50%.
        assertEquals("78%", texto(R.id.lbl_intensidad1));
        assertEquals("50%", texto(R.id.lbl_intensidad2));
    }

    @Test
    public void voltajeSeLee() throws Exception {
        // Voltage is in hundredths of a volt, so 1234 must show as 12.34V.
        lampara.voltaje = 1234;
        conectar(true);
        clic(R.id.btnGetVoltaje);
        esperar(() -> texto(R.id.lbl_Voltaje1).equals("Voltaje: 12.34V"));
    }

    @Test
    public void velocidadSeEnviaYSeLee() throws Exception {
        conectar(true);
        deslizador(R.id.seekbar_velocidad).setProgress(10);
        clic(R.id.btnSetVelocidad);
        esperar(() -> ShadowToast.showedToast("Velocidad enviada con éxito!"));

        // Set to 1 first, so a return to 10 can only come from the lamp's reply.
        deslizador(R.id.seekbar_velocidad).setProgress(1);
        clic(R.id.btnGetVelocidad);
        esperar(() -> deslizador(R.id.seekbar_velocidad).getProgress() == 10);
        // Each step is a quarter second, so a progress of 10 reads 2.5s and 6 reads 1.5s.
        assertEquals("2.5s", texto(R.id.lbl_velocidad_parpadeo));
    }

    @Test
    public void deslizadoresMuestranPorcentajeYSegundos() {
        iniciar();
        // No link is needed here, since the labels follow the sliders directly.
        deslizador(R.id.seekbar_intensidad3).setProgress(128);
        assertEquals("50%", texto(R.id.lbl_intensidad3));
        deslizador(R.id.seekbar_velocidad).setProgress(6);
        assertEquals("1.5s", texto(R.id.lbl_velocidad_parpadeo));
    }

    @Test
    public void cerrarLaAppCierraElEnlace() throws Exception {
        conectar(true);
        // Running the lifecycle through destroy must close the socket the service holds.
        controller.pause().stop().destroy();
        assertFalse(enlace.isConnected());
    }

    @Test
    public void sinConexionNoSeEnviaNada() {
        iniciar();
        clic(R.id.btnGetVoltaje);
        assertEquals(activity.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) activity.findViewById(R.id.lvMainChat)).getAdapter().getCount());
    }

    @Test
    public void enlacePerdidoVuelveANoConectado() throws Exception {
        // No Lampara thread is started, so nothing answers and the test controls the link itself.
        conectar(false);
        // Closing the feeder ends the app's input stream, so its read loop stops and the service
        // goes back to the not-connected status.
        shadowOf(enlace).getInputStreamFeeder().close();
        esperar(() -> subtitulo().equals(activity.getString(R.string.title_not_connected)));
    }

    @Test
    public void respuestaConChecksumErroneoNoAvisa() throws Exception {
        conectar(false);
        clic(R.id.trama1);
        responderDialogo(DialogInterface.BUTTON_POSITIVE);
        // The checksum of $ 0 0 O K 1 _ _ # is 226, sent here as 227.
        recibir(new byte[] {36, 0, 0, 79, 75, 1, 0, (byte) 227, 35});
        assertFalse(ShadowToast.showedToast("Configuración enviada con éxito!"));
    }

    @Test
    public void respuestaDeIntensidadSin35NoCambiaNada() throws Exception {
        conectar(false);
        clic(R.id.btnGetIntensidad);
        byte[] respuesta = new byte[18];
        // Index 11 gets a level of 100, so the first slider would move if the reply were accepted.
        respuesta[11] = 100;
        recibir(respuesta);
        assertEquals(0, deslizador(R.id.seekbar_intensidad1).getProgress());
        assertEquals("0%", texto(R.id.lbl_intensidad1));
    }

    @Test
    public void parpadeoCeroDejaElDeslizador() throws Exception {
        conectar(false);
        deslizador(R.id.seekbar_velocidad).setProgress(8);
        clic(R.id.btnGetVelocidad);
        // This reply carries a blink value of 0, so the slider keeps 8 and its label stays 2.0s,
        // eight quarter seconds.
        recibir(new byte[] {36, 0, 0, 84, 73, 77, 69, 68, 0, 0, 0, 0, 1, (byte) 186, 35});
        assertEquals(8, deslizador(R.id.seekbar_velocidad).getProgress());
        assertEquals("2.0s", texto(R.id.lbl_velocidad_parpadeo));
    }
}
