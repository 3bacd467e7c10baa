package com.belnovia.g_flechas;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Stand-in for the lamp controller, the device on the far end of the Bluetooth link; not the
 * device's firmware. It plays the lamp on Robolectric's socket for a paired device: it reads each
 * frame the app writes ($, two zeros, the order's letters, data, checksum high and low, #), keeps
 * the four levels and the blink value sent to it, and answers in the layout MainActivity parses.
 */
public class Lampara {

    private static final String[] ORDENES = {"SETEST", "GETINT", "SETINT", "GETBATT", "TIMED", "GETTIMED"};
    private static final int[] LARGOS = {13, 12, 16, 13, 12, 14};

    /** Battery voltage in hundredths of a volt, answered to GETBATT. */
    public volatile int voltaje = 1234;
    /** The last whole frame the lamp read, set once its reply is written. */
    public volatile byte[] recibida;
    private final int[] niveles = new int[4];
    private int parpadeo = 0;

    private final InputStream entrada;
    private final OutputStream salida;

    /** Takes Robolectric's socket for device, the same one the app connects through. */
    public Lampara(BluetoothDevice device) throws IOException {
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(
                BluetoothConnectionService.SERIAL_UUID));
        entrada = socket.getOutputStreamSink();
        salida = socket.getInputStreamFeeder();
    }

    /** Answers on a thread of its own until the link breaks. */
    public void start() {
        Thread hilo = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] trama = new byte[32];
                    int largo = 0;
                    int b;
                    while ((b = entrada.read()) >= 0) {
                        trama[largo++] = (byte) b;
                        int orden = orden(trama, largo);
                        if (orden >= 0) {
                            byte[] copia = Arrays.copyOf(trama, largo);
                            responder(orden, copia.clone());
                            recibida = copia;
                            largo = 0;
                        } else if (largo == trama.length) {
                            largo = 0;
                        }
                    }
                } catch (IOException e) {
                    // The app closed the link.
                }
            }
        });
        hilo.setDaemon(true);
        hilo.start();
    }

    /** The index of the order that the first largo bytes of trama make up, or -1. */
    private static int orden(byte[] trama, int largo) {
        for (int i = 0; i < ORDENES.length; i++) {
            if (largo == LARGOS[i] && trama[largo - 1] == 35
                    && new String(trama, 3, ORDENES[i].length()).equals(ORDENES[i])) {
                return i;
            }
        }
        return -1;
    }

    private void responder(int orden, byte[] trama) throws IOException {
        int n = trama.length;
        int recibido = (trama[n - 3] & 0xFF) * 256 + (trama[n - 2] & 0xFF);
        trama[n - 3] = 0;
        trama[n - 2] = 0;
        if (recibido != suma(trama)) return;   // a frame with a wrong checksum is ignored

        switch (ORDENES[orden]) {
            case "SETEST":
                enviar(9, "OK", 5, trama[9]);
                break;
            case "GETINT":
                enviar(18, "GETINT", 11, niveles);
                break;
            case "SETINT":
                for (int i = 0; i < 4; i++) niveles[i] = trama[9 + i] & 0xFF;
                enviar(9, "OK", 5, 0);
                break;
            case "GETBATT":
                enviar(13, "BATT", 8, voltaje / 256, voltaje % 256);
                break;
            case "TIMED":
                parpadeo = trama[8] & 0xFF;
                enviar(9, "OK", 5, 0);
                break;
            case "GETTIMED":
                enviar(15, "TIMED", 11, parpadeo);
                break;
        }
    }

    /** Writes a reply of largo bytes: $, 0, 0, texto, datos from index inicio, checksum, #. */
    private void enviar(int largo, String texto, int inicio, int... datos) throws IOException {
        byte[] r = new byte[largo];
        r[0] = 36;
        r[largo - 1] = 35;
        System.arraycopy(texto.getBytes(), 0, r, 3, texto.length());
        for (int i = 0; i < datos.length; i++) r[inicio + i] = (byte) datos[i];
        int sum = suma(r);
        r[largo - 3] = (byte) (sum / 256);
        r[largo - 2] = (byte) sum;
        salida.write(r);
        salida.flush();
    }

    private static int suma(byte[] r) {
        int s = 0;
        for (byte b : r) s += b & 0xFF;
        return s;
    }
}
