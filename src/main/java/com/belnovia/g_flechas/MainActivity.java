/*
 * Runs one screen that sends short, checksummed byte frames over a Bluetooth link and shows the
 * replies as four level sliders, a time in seconds and a voltage. onCreate finds the views and
 * wires their listeners; onStart and onActivityResult get Bluetooth enabled and build
 * BluetoothConnectionService in setupBt; onResume starts it; the options menu opens a device
 * picker whose result leads to connectDevice. Each send button sets the shared field modo before
 * calling sendMessage, and the Handler uses that value to decide how to read the next reply. Every
 * frame builder sums its bytes with calculoCheckSum and splits the sum through the shared fields
 * chkHigh and chkLow via divCheckSum.
 */
package com.belnovia.g_flechas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    // Message types sent from the BluetoothConnectionService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * Values of msg.what that the Handler switches on; BluetoothConnectionService posts them
     * through the handler passed to it in setupBt.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    // Key names received from the BluetoothConnectionService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult; the options
     * menu launches the device picker with REQUEST_CONNECT_DEVICE_INSECURE.
     */
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    private static final int REQUEST_ENABLE_BT = 3;
    /**
     * Set from a MESSAGE_DEVICE_NAME bundle; the status subtitle is built from device.getName()
     * instead.
     */
    private String connectedDeviceName = null;
    /**
     * Backs lvMain and holds one line per frame written; it stays null until setupBt runs, so the
     * Handler can only use it once Bluetooth is enabled.
     */
    private ArrayAdapter<String> btArrayAdapter;
    private ListView lvMain;
    private EditText etMain;
    private Button btnSend;
    public Button btnONTest;
    public Button btnOFFTest;
    private ImageButton btnSetIntensidad;
    private ImageButton btnGetIntensidad;
    private ImageButton btnVoltaje;
    private SeekBar seekbarIntensidad1;
    private SeekBar seekbarIntensidad2;
    private SeekBar seekbarIntensidad3;
    private SeekBar seekbarIntensidad4;
    private SeekBar seekbarVelocidad;
    private String nameDispositivo;
    private TextView lvlVoltaje;
    private TextView lbl_intensidad1;
    private TextView lbl_intensidad2;
    private TextView lbl_intensidad3;
    private TextView lbl_intensidad4;
    private TextView lbl_velocidad_parpadeo;
    private ImageButton btnGetVelocidad;
    private ImageButton btnSetVelocidad;

    public TabHost tabs;
    private ImageButton btnTrama1;
    private ImageButton btnTrama2;
    private ImageButton btnTrama3;
    private ImageButton btnTrama4;
    private ImageButton btnTrama5;
    private ImageButton btnTrama6;
    private ImageButton btnTrama7;
    private ImageButton btnTrama8;
    private ImageButton btnTrama9;
    private ImageButton btnTrama10;
    private ImageButton btnTrama11;
    private ImageButton btnTrama12;
    private ImageButton btnTrama13;
    private ImageButton btnTrama14;

    private DrawerLayout drawer;

    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Null until setupBt; onResume and onDestroy test for null, while sendMessage calls getState
     * on it directly.
     */
    private BluetoothConnectionService btService = null;
    /**
     * Emptied after every successful write and then set as the text of etMain, which clears the
     * input field.
     */
    private StringBuffer outStringBuffer;

    /**
     * Remembered by connectDevice so the Handler can read its name and address when the state
     * becomes connected.
     */
    private BluetoothDevice device = null;
    private boolean xOn = false;

    private NavigationView navigationView;

    public TextView lblNombreLampara;
    public Button btnHoraON;
    public Button btnHoraOFF;
    public Button btnActualizarPlanHorario;
    private ToggleButton btnON_OFF;
    public Switch swIO;
    public Button btnIgualarHora;
    public TextView lblVoltage1;
    public TextView lblVoltage2;
    public TextView lblVoltageTotal;
    public TextView lblHoraActual;
    public TextView lblHoraAIgualar;
    public TextView lblEncendido;
    public TextView lblApagado;
    public TextView lblHoraOnTest;
    public TextView lblHoraOffTest;

    public boolean click = false;
    public boolean tickHora = false;
    public boolean igHora = false;
    public boolean pHoraIgualar = false;
    /**
     * Output slots of divCheckSum: high and low byte of the last checksum. They are overwritten on
     * every frame build, so each builder reads them right after its own divCheckSum call.
     */
    public int chkHigh = 0;
    public int chkLow = 0;
    public int chk = 0;
    int i1,i2,i3,i4;
    /**
     * Kind of request most recently sent: 1 preset frame, 2 read levels, 3 write levels, 4 read
     * voltage, 5 write time, 6 read time. The Handler parses each incoming reply according to this
     * value, so a reply is read as whatever was sent last.
     */
    public int modo = 0;

    String volt;

    ProgressDialog mPD;
    /**
     * One builder shared by all fourteen preset buttons; each click sets its message and both
     * buttons again before create, so the dialog always carries the listener for the button that
     * was pressed.
     */
    AlertDialog.Builder builder = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before getWidgetReferences, because every findViewById there
        // looks in it.
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Views are looked up first because bindEventHandler attaches listeners to these same
        // fields.
        getWidgetReferences();
        bindEventHandler();

        // Get local Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (bluetoothAdapter == null) {
            // Without an adapter the activity closes; the return skips creating builder, and the
            // lifecycle methods that follow are not reached for a finishing activity.
            Toast.makeText(this, "Bluetooth no disponible", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        builder = new AlertDialog.Builder(this);
    }

    /*Voltaje*/
    private void MostrarVoltaje(){
        if (volt != "")
        {
            String voltaje = "Voltaje: " + volt + "V";
            lvlVoltaje.setText(voltaje);
        }
    }

    /**
     * Shows a received time byte on the time slider and label. The byte is widened to 0..255
     * first, and the label is progress divided by 4, so a byte of 10 becomes 2.5s and 120 becomes
     * 30.0s. setProgress clamps to the slider maximum of 120.
     */
    private void CalcularTiempo (int tiempo){
        /*El envío de datos llega como signed, y por ende de -128 a 128, necesito leerlo de 0 a 256*/
        if (tiempo < 0 ){
            tiempo = tiempo + 256;
        }

        seekbarVelocidad.setProgress(tiempo);
        String sProgress = Double.toString((double)tiempo/4);
        lbl_velocidad_parpadeo.setText(sProgress + "s");
    }

    /**
     * Puts four received level bytes on the four sliders and labels. Each negative byte gets 256
     * added so -56 reads as 200, and the label is an integer percentage of 255: 200 * 100 / 255 =
     * 78%, and 255 gives 100%.
     */
    private void CalcularIntensidad(int primerIntensidad,int segundoIntensidad, int tercerIntensidad, int cuartaIntensidad){

        if (primerIntensidad < 0 ){
            primerIntensidad = primerIntensidad + 256;    /*El envío de datos llega como signed, y por ende de -128 a 128, necesito leerlo de 0 a 256*/
        }

        if (segundoIntensidad < 0 ){
            segundoIntensidad = segundoIntensidad + 256;
        }

        if (tercerIntensidad < 0 ){
            tercerIntensidad = tercerIntensidad + 256;
        }

        if (cuartaIntensidad < 0 ){
            cuartaIntensidad = cuartaIntensidad + 256;
        }

        // Setting progress also fires the slider's change listener, which writes the same
        // percentage again.
        seekbarIntensidad1.setProgress(primerIntensidad);
        lbl_intensidad1.setText(Integer.toString(primerIntensidad*100/255)+"%");

        seekbarIntensidad2.setProgress(segundoIntensidad);
        lbl_intensidad2.setText(Integer.toString(segundoIntensidad*100/255)+"%");

        seekbarIntensidad3.setProgress(tercerIntensidad);
        lbl_intensidad3.setText(Integer.toString(tercerIntensidad*100/255)+"%");

        seekbarIntensidad4.setProgress(cuartaIntensidad);
        lbl_intensidad4.setText(Integer.toString(cuartaIntensidad*100/255)+"%");
    }

    /**
     * Looks up every view and sets slider limits: the four level sliders go up to 255 so a value
     * fits in one unsigned byte, the time slider up to 120 so it shows at most 30 seconds. It also
     * builds the two tabs and shows the first one.
     */
    private void getWidgetReferences() {
        lvMain = (ListView) findViewById(R.id.lvMainChat);
        etMain = (EditText) findViewById(R.id.etMain);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnONTest = (Button) findViewById(R.id.btnONTest);
        btnOFFTest = (Button) findViewById(R.id.btnOFFTest);
        btnSetIntensidad = (ImageButton) findViewById(R.id.btnSetIntensidad);
        btnGetIntensidad = (ImageButton) findViewById(R.id.btnGetIntensidad);
        seekbarIntensidad1 = (SeekBar) findViewById(R.id.seekbar_intensidad1);
        seekbarIntensidad1.setMax(255);
        seekbarIntensidad2 = (SeekBar) findViewById(R.id.seekbar_intensidad2);
        seekbarIntensidad2.setMax(255);
        seekbarIntensidad3 = (SeekBar) findViewById(R.id.seekbar_intensidad3);
        seekbarIntensidad3.setMax(255);
        seekbarIntensidad4 = (SeekBar) findViewById(R.id.seekbar_intensidad4);
        seekbarIntensidad4.setMax(255);

        btnVoltaje = (ImageButton) findViewById(R.id.btnGetVoltaje);

        lvlVoltaje = (TextView) findViewById(R.id.lbl_Voltaje1);
        lbl_intensidad1 = (TextView) findViewById(R.id.lbl_intensidad1);
        lbl_intensidad2 = (TextView) findViewById(R.id.lbl_intensidad2);
        lbl_intensidad3 = (TextView) findViewById(R.id.lbl_intensidad3);
        lbl_intensidad4 = (TextView) findViewById(R.id.lbl_intensidad4);
        lbl_velocidad_parpadeo = (TextView) findViewById(R.id.lbl_velocidad_parpadeo);

        btnGetVelocidad = (ImageButton) findViewById(R.id.btnGetVelocidad);
        btnSetVelocidad = (ImageButton) findViewById(R.id.btnSetVelocidad);
        seekbarVelocidad = (SeekBar) findViewById(R.id.seekbar_velocidad);
        seekbarVelocidad.setMax(120);

        tabs = (TabHost) findViewById(R.id.tabHost);
        // TabHost.setup must run before any addTab when the host is found by id rather than hosted
        // by a TabActivity.
        tabs.setup();

        TabHost.TabSpec spec=tabs.newTabSpec("tab1");
        spec.setContent(R.id.tab_modo_test);
        spec.setIndicator("Programar");
        tabs.addTab(spec);

        TabHost.TabSpec spec3=tabs.newTabSpec("tab2");
        spec3.setContent(R.id.tab_modo_configuracion);
        spec3.setIndicator("Configurar");
        tabs.addTab(spec3);

        // Opens on the first tab, which holds the preset buttons.
        tabs.setCurrentTab(0);

        /*Tab Tramas predefinidas*/
        btnTrama1 = (ImageButton) findViewById(R.id.trama1);
        btnTrama2 = (ImageButton) findViewById(R.id.trama2);
        btnTrama3 = (ImageButton) findViewById(R.id.trama3);
        btnTrama4 = (ImageButton) findViewById(R.id.trama4);
        btnTrama5 = (ImageButton) findViewById(R.id.trama5);
        btnTrama6 = (ImageButton) findViewById(R.id.trama6);
        btnTrama7 = (ImageButton) findViewById(R.id.trama7);
        btnTrama8 = (ImageButton) findViewById(R.id.trama8);
        btnTrama9 = (ImageButton) findViewById(R.id.trama9);
        btnTrama10 = (ImageButton) findViewById(R.id.trama10);
        btnTrama11 = (ImageButton) findViewById(R.id.trama11);
        btnTrama12 = (ImageButton) findViewById(R.id.trama12);
        btnTrama13 = (ImageButton) findViewById(R.id.trama13);
        btnTrama14 = (ImageButton) findViewById(R.id.trama14);
    }

    /**
     * Attaches every listener. Each preset button asks for confirmation and then sends its frame;
     * the get and set buttons send at once after setting modo; the slider listeners only refresh
     * their labels, because the slider values are read later when a set frame is built.
     */
    private void bindEventHandler() {
        etMain.setOnEditorActionListener(mWriteListener);

        btnONTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btnOFFTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etMain.getText().toString();
            }
        });

        /*Tramas Predefinidas*/

        btnTrama1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same builder is reused for every preset, so the message and both buttons are
                // set again each time before create.
                builder.setMessage("Desea enviar ésta configuración?");
                builder.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        modo = 1;
                        sendMessage(trama1());
                        Log.i("Envía trama 1: ",trama1().toString());
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel closes the dialog without sending anything.
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Same flow as the first preset button, with the second preset frame.
        btnTrama2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage("Desea enviar ésta configuración?");
                builder.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        modo = 1;
                        sendMessage(trama2());
                        Log.i("Envía trama 2: ",trama2().toString());
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Same confirmation flow; every preset button differs only in which trama method it calls.
        btnTrama3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage("Desea enviar ésta configuración?");
                builder.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        modo = 1;
                        sendMessage(trama3());
                        Log.i("Envía trama 3: ",trama3().toString());
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        btnTrama4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage("Desea enviar ésta configuración?");
                builder.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        modo = 1;
                        sendMessage(trama4());
                        Log.i("Envía trama 4: ",trama4().toString());
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        btnTrama5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage("Desea enviar ésta configuración?");
                builder.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        modo = 1;
                        sendMessage(trama5());
                        Log.i("Envía trama 5: ",trama5().toString());
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        btnTrama6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage("Desea enviar ésta configuración?");
                builder.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        modo = 1;
                        sendMessage(trama6());
                        Log.i("Envía trama 6: ",trama6().toString());
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        btnTrama7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage("Desea enviar ésta configuración?");
                builder.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        modo = 1;
                        sendMessage(trama7());
                        Log.i("Envía trama 7: ",trama7().toString());
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        btnTrama8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage("Desea enviar ésta configuración?");
                builder.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        modo = 1;
                        sendMessage(trama8());
                        Log.i("Envía trama 8: ",trama8().toString());
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        btnTrama9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage("Desea enviar ésta configuración?");
                builder.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        modo = 1;
                        sendMessage(trama9());
                        Log.i("Envía trama 9: ",trama9().toString());
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        btnTrama10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage("Desea enviar ésta configuración?");
                builder.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        modo = 1;
                        sendMessage(trama10());
                        Log.i("Envía trama 10: ",trama10().toString());
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        btnTrama11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage("Desea enviar ésta configuración?");
                builder.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        modo = 1;
                        sendMessage(trama11());
                        Log.i("Envía trama 11: ",trama11().toString());
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        btnTrama12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage("Desea enviar ésta configuración?");
                builder.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        modo = 1;
                        sendMessage(trama12());
                        Log.i("Envía trama 12: ",trama12().toString());
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }

        });

        btnTrama13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage("Desea enviar ésta configuración?");
                builder.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        modo = 1;
                        sendMessage(trama13());
                        Log.i("Envía trama 13: ",trama13().toString());
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        btnTrama14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.setMessage("Desea enviar ésta configuración?");
                builder.setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        modo = 1;
                        sendMessage(trama14());
                        Log.i("Envía trama 14: ",trama14().toString());
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Asks the device for its four levels; with modo 2 the reply is applied to the sliders by
        // CalcularIntensidad.
        btnGetIntensidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modo = 2;
                sendMessage(tramaGetIntensidad());
                Log.i("Envía get intensidad: ",tramaGetIntensidad().toString());
            }
        });

        // Sends the current positions of the four level sliders; with modo 3 any reply only raises
        // a success toast.
        btnSetIntensidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modo = 3;
                sendMessage(tramaSetIntensidad());
                Log.i("Envía set intensidad: ",tramaSetIntensidad().toString());
            }
        });

        // Asks for the voltage; with modo 4 the reply's bytes 8 and 9 are turned into volts.
        btnVoltaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modo = 4;
                sendMessage(tramaGetVoltaje());
                Log.i("Envía set intensidad: ", tramaGetVoltaje().toString());
            }
        });

        // Sends the time slider position as one byte; with modo 5 any reply raises a toast.
        btnSetVelocidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modo = 5;
                sendMessage(tramaSetVelocidad());
                Log.i("Envía set velocidad: ", tramaSetVelocidad().toString());
            }
        });

        // Asks for the time value; with modo 6 reply byte 11 goes to CalcularTiempo.
        btnGetVelocidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modo = 6;
                sendMessage(tramaGetVelocidad());
                Log.i("Envía set velocidad: ", tramaGetVelocidad().toString());
            }
        });

        // Keeps the label in step with the slider. progreso lives in this listener only, so the
        // touch callbacks repeat the last value seen in onProgressChanged; it starts at 0 until
        // the first change.
        seekbarIntensidad1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progreso = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progreso = progress;
                // Integer percentage of the 0..255 range: progress 128 gives 12800 / 255 = 50.
                String sProgress = Integer.toString((progreso * 100/255));
                lbl_intensidad1.setText(sProgress+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                String sProgress = Integer.toString((progreso * 100/255));
                lbl_intensidad1.setText(sProgress+"%");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                String sProgress = Integer.toString((progreso * 100/255));
                lbl_intensidad1.setText(sProgress+"%");
            }
        });

        // Same label logic as the first level slider, for the second.
        seekbarIntensidad2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progreso = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progreso = progress;
                String sProgress = Integer.toString((progreso * 100/255));
                lbl_intensidad2.setText(sProgress+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                String sProgress = Integer.toString((progreso * 100/255));
                lbl_intensidad2.setText(sProgress+"%");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                String sProgress = Integer.toString((progreso * 100/255));
                lbl_intensidad2.setText(sProgress+"%");
            }
        });

        // Same label logic, for the third slider.
        seekbarIntensidad3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progreso = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progreso = progress;
                String sProgress = Integer.toString((progreso * 100/255));
                lbl_intensidad3.setText(sProgress+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                String sProgress = Integer.toString((progreso * 100/255));
                lbl_intensidad3.setText(sProgress+"%");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                String sProgress = Integer.toString((progreso * 100/255));
                lbl_intensidad3.setText(sProgress+"%");
            }
        });

        // Same label logic, for the fourth slider.
        seekbarIntensidad4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progreso = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progreso = progress;
                String sProgress = Integer.toString((progreso * 100/255));
                lbl_intensidad4.setText(sProgress+"%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                String sProgress = Integer.toString((progreso * 100/255));
                lbl_intensidad4.setText(sProgress+"%");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                String sProgress = Integer.toString((progreso * 100/255));
                lbl_intensidad4.setText(sProgress+"%");
            }
        });

        // Shows the time slider position in seconds, a quarter of the progress: 6 gives 1.5s, the
        // maximum 120 gives 30.0s.
        seekbarVelocidad.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progreso = 0;
            double velocidad = 0.00;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progreso = progress;
                // The cast to double keeps the fraction; integer division would turn 5 / 4 into 1.
                velocidad = (double)progreso/4;
                String sProgress = Double.toString(velocidad);
                lbl_velocidad_parpadeo.setText(sProgress+"s");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                velocidad = (double)progreso/4;
                String sProgress = Double.toString(velocidad);
                lbl_velocidad_parpadeo.setText(sProgress+"s");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                velocidad = (double)progreso/4;
                String sProgress = Double.toString(velocidad);
                lbl_velocidad_parpadeo.setText(sProgress+"s");
            }
        });

    }


    /**
     * Handles the three results started from this activity. Both picker codes go to connectDevice
     * in the same way when the picker returns RESULT_OK; the enable request either builds the
     * session in setupBt or closes the screen when refused.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE_SECURE:
                if (resultCode == Activity.RESULT_OK) {
                    connectDevice(data, true);
                    Log.i("Request code", "True");
                }
                break;
            case REQUEST_CONNECT_DEVICE_INSECURE:
                if (resultCode == Activity.RESULT_OK) {
                    connectDevice(data, true);
                    Log.i("Request code", "False");
                }
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    // setupBt is deferred to here when Bluetooth was off in onStart; onResume runs
                    // after this result and starts the service.
                    setupBt();
                    Log.i("Blue", "Acepto");
                } else {
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    finish();
                }
        }
    }

    /**
     * Shows a string resource as the action bar subtitle; getSupportActionBar is non-null here
     * because onCreate installs the toolbar as the action bar.
     */
    private final void setStatus(int resId) {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setSubtitle(resId);
    }

    /**
     * Same as the resource overload but for text already formatted, such as the connected device
     * name.
     */
    private final void setStatus(CharSequence subTitle) {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setSubtitle(subTitle);
    }

    /**
     * Creates the message list adapter, the connection service bound to this Handler, and the
     * emptied output buffer. onStart runs it only while btService is null, so a session is built
     * once per activity instance.
     */
    private void setupBt() {
        btArrayAdapter = new ArrayAdapter<String>(this, R.layout.message);
        lvMain.setAdapter(btArrayAdapter);

        btService = new BluetoothConnectionService(this,handler);

        outStringBuffer = new StringBuffer("");

    }

    /**
     * Reads the address that ListaDispositivosActivity returned under its DEVICE_ADDRESS key,
     * resolves it with the adapter and asks the service to connect. The device is kept in the
     * field so the Handler can name it once the state reaches connected.
     */
    private void connectDevice(Intent data, boolean secure) {
        // Get the device MAC address
        String address = data.getExtras()
                .getString(ListaDispositivosActivity.DEVICE_ADDRESS);

        // Get the BluetoothDevice object
        device = bluetoothAdapter.getRemoteDevice(address);
        // Attempt to connect to the device
        btService.connect(device, true);

    }

    /**
     * Asks the system to make this phone discoverable for 300 seconds unless it is already
     * connectable and discoverable.
     */
    private void ensureDiscoverable() {
        if (bluetoothAdapter.getScanMode() !=
                BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            startActivity(discoverableIntent);
        }
    }

    /**
     * Writes one frame when the service is connected. State 3 is the same value the Handler treats
     * as connected; in any other state only a toast is shown and nothing is sent. An empty array
     * is skipped without writing.
     */
    private void sendMessage(byte[] message) {
        // Check that we're actually connected before trying anything
        if (btService.getState() != 3) {
            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }

        // Check that there's actually something to send
        if (message.length > 0) {
            // Tell the BluetoothConnectionService to write the bytes
            btService.write(message);
            // Reset out string buffer to zero and clear the edit text field
            outStringBuffer.setLength(0);
            etMain.setText(outStringBuffer);
        }
    }

    /**
     * The action listener for the EditText widget, to listen for the return key
     */
    private TextView.OnEditorActionListener mWriteListener
            = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // On a key-up event on the return key, only the text is read
            if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP) {
                view.getText().toString();
            }
            return true;
        }
    };


    //en esta zona se comprobará la recepción de datos
    private Handler handler = new Handler(new Handler.Callback() {
        // Runs on the main thread for every message the service posts, so it may touch views
        // directly. Returning false lets the Handler fall through to its own handleMessage, which
        // does nothing by default.
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what) {
                case MESSAGE_STATE_CHANGE:
                    // arg1 holds the service state: 3 connected, 2 connecting, 1 and 0 both shown
                    // as not connected.
                    switch (msg.arg1) {
                        case 3:
                            // device was set in connectDevice before connecting, so it names the
                            // device that just connected.
                            nameDispositivo = device.getName();
                            setStatus(getString(R.string.title_connected_to, nameDispositivo));
                            Toast.makeText(getApplicationContext(),"Conectado a: "+ device.getName(), Toast.LENGTH_LONG).show();
                            Log.i("Dispositivo conectado", device.getAddress());
                            // A new connection starts with an empty message list.
                            btArrayAdapter.clear();
                            break;
                        case 2:
                            setStatus(R.string.title_connecting);
                            break;
                        case 1:
                        case 0:
                            setStatus(R.string.title_not_connected);
                            break;
                    }
                    break;

                case MESSAGE_WRITE:
                    // The service hands back the bytes it wrote; they are shown as text in the
                    // list with a fixed prefix.
                    byte[] writeBuf = (byte[]) msg.obj;
                    String writeMessage = new String(writeBuf);
                    btArrayAdapter.add("ControLL:  " + writeMessage);

                    break;
                case MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj; //buffer en donde se almacena los datos recibidos en bytes
                    // The buffer may be longer than the reply, so only the first arg1 bytes are
                    // turned into text.
                    String datos = new String(readBuf, 0 , msg.arg1); //el arg1 nos indica el tamaño de la cantidad de datos recibida
                    Log.i("Mensaje entra", datos);
                    Log.i("trama entra", datos.split("").toString());
                    try {
                        // The reply is read according to the last request sent. An exception, such
                        // as an index past the end of a short buffer, is caught and dropped,
                        // leaving the views as they were.
                        switch(modo){
                            case 1:
                                // Takes bytes 6 and 7 as the device's checksum, zeroes them, and
                                // compares with the sum of the whole buffer. Zeroing first matches
                                // how outgoing frames are summed while their checksum slots are
                                // still 0. A match raises a success toast; a mismatch shows
                                // nothing.
                                int checkSumRecibido = SumaByteRecibe(readBuf[6],readBuf[7]);
                                readBuf[6] = 0;
                                readBuf[7] = 0;
                                if (checkSumRecibido == calculoCheckSum(readBuf)){
                                    Toast.makeText(getApplicationContext(),"Configuración enviada con éxito!", Toast.LENGTH_SHORT).show();
                                }
                                break;

                            case 2:
                                // The levels are applied only when byte 17 equals 35, the same
                                // value that ends every outgoing frame; bytes 11 to 14 hold the
                                // four levels.
                                if(readBuf[17]==35){
                                    CalcularIntensidad(readBuf[11],readBuf[12],readBuf[13],readBuf[14]);
                                }
                                break;

                            case 3:
                                Toast.makeText(getApplicationContext(),"Intensidad enviada con éxito!", Toast.LENGTH_SHORT).show();
                                break;
                            case 4:
                                // bytes 8 y 9 llegan como signed, se leen de 0 a 255
                                double VoltajeLeido = ((readBuf[8] < 0 ? readBuf[8] + 256 : readBuf[8]) * 256.0)
                                        + (readBuf[9] < 0 ? readBuf[9] + 256 : readBuf[9]);
                                // Bytes 8 and 9 form a 16-bit count in hundredths of a volt: 4 and
                                // -30 give 4 * 256 + 226 = 1250, shown as 12.5V.
                                String voltaje = "Voltaje: " +Double.toString(VoltajeLeido/100)+ "V";
                                lvlVoltaje.setText(voltaje);
                                break;

                            case 5:
                                Toast.makeText(getApplicationContext(),"Velocidad enviada con éxito!", Toast.LENGTH_SHORT).show();
                                break;

                            case 6:
                                // A zero byte 11 is ignored, so a reported time of 0 never reaches
                                // the slider.
                                if (readBuf[11]!= 0){
                                    int tiempo = readBuf[11];
                                    CalcularTiempo(tiempo);
                                }
                                break;
                        }

                    }catch (Exception ex){

                    }

                    break;
                case MESSAGE_DEVICE_NAME:
                    // Stored only; the status subtitle uses device.getName() instead.
                    connectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    break;
            }
            return false;
        }
    });



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            // Opens ListaDispositivosActivity; its chosen address comes back through
            // onActivityResult under REQUEST_CONNECT_DEVICE_INSECURE.
            case R.id.action_settings:
                {
                // Launch the ListaDispositivosActivity to pick a device
                Intent serverIntent = new Intent(getApplicationContext(), ListaDispositivosActivity.class);
                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_INSECURE);
                return true;
                }
        }

        return super.onOptionsItemSelected(item);
    }

    /*Calculo CHKSUM*/


    private int calculoCheckSum(byte[] fx){
        int r=0,h=0;

        for (int i1=0;i1<fx.length;i1++){

            if (fx[i1]<0){
                h=(fx[i1])+256;
            }else{
                h=(fx[i1]);
            }
            r=(r+h);
        }
        return r;
    }

    /**
     * Splits a sum into a high byte, x / 256, and a low byte, the remainder, and stores them in
     * chkHigh and chkLow: 544 gives 2 and 32. Sums stay below 65536, so the high part fits one
     * byte.
     */
    private void divCheckSum(int x){

        int e1,c=0;
        c=x/256;
        e1=x-(c*256);
        e1=Math.round(e1);

        chkHigh=c;
        chkLow=e1;
    }

    /*CALCULO DE SUMA PARA TRAMAS RECIBIDAS*/
    private int SumaByteRecibe(byte x,byte y){
        // Joins a received checksum pair with the high byte first, in the same order divCheckSum
        // splits it. Both bytes are read from 0 to 255, as calculoCheckSum reads them. Example: 3
        // and 10 give 3 * 256 + 10 = 778, and 0 and -26 give 230.
        return (y & 0xFF) + ((x & 0xFF) * 256);
    }

    /*TRAMA PREDEFINIDAS*/

    private byte[] trama1(){
        // Preset frame: fixed bytes, a preset number at index 9, two checksum slots at 10 and 11,
        // and a last byte of 35. The bytes sum to 544, so the slots become 2 and 32.
        byte r[] = {36,0,0,83,69,84,69,83,84,1,0,0,35};

        // The sum is taken while slots 10 and 11 are still 0; filling them first would count the
        // checksum inside itself.
        int sum = calculoCheckSum(r);
        divCheckSum(sum);

        // The casts keep the low eight bits; a low part above 127 is stored as a negative byte,
        // which calculoCheckSum reads back as the same 0..255 value.
        r[10] = (byte)chkHigh;
        r[11] = (byte)chkLow;

        return r;
    }

    /**
     * Same layout as trama1 with 2 at index 9: the sum is 545, so the slots become 2 and 33.
     */
    private byte[] trama2(){
        byte r[] = {36,0,0,83,69,84,69,83,84,2,0,0,35};

        int sum = calculoCheckSum(r);
        divCheckSum(sum);

        r[10] = (byte)chkHigh;
        r[11] = (byte)chkLow;

        return r;
    }

    /**
     * Preset 3 in the same layout; each later preset adds one to the sum, here 546, giving 2 and
     * 34.
     */
    private byte[] trama3(){
        byte r[] = {36,0,0,83,69,84,69,83,84,3,0,0,35};

        int sum = calculoCheckSum(r);
        divCheckSum(sum);

        r[10] = (byte) chkHigh;
        r[11] = (byte) chkLow;

        return r;
    }

    /**
     * Preset 4: sum 547, slots 2 and 35.
     */
    private byte[] trama4(){
        byte r[] = {36,0,0,83,69,84,69,83,84,4,0,0,35};

        int sum = calculoCheckSum(r);
        divCheckSum(sum);

        r[10] = (byte)chkHigh;
        r[11] = (byte)chkLow;

        return r;
    }

    /**
     * Preset 5: sum 548, slots 2 and 36.
     */
    private byte[] trama5(){
        byte r[] = {36,0,0,83,69,84,69,83,84,5,0,0,35};

        int sum = calculoCheckSum(r);
        divCheckSum(sum);

        r[10] = (byte)chkHigh;
        r[11] = (byte)chkLow;

        return r;
    }

    /**
     * Preset 6: sum 549, slots 2 and 37.
     */
    private byte[] trama6(){
        byte r[] = {36,0,0,83,69,84,69,83,84,6,0,0,35};

        int sum = calculoCheckSum(r);
        divCheckSum(sum);

        r[10] = (byte)chkHigh;
        r[11] = (byte)chkLow;

        return r;
    }

    /**
     * Preset 7: sum 550, slots 2 and 38.
     */
    private byte[] trama7(){
        byte r[] = {36,0,0,83,69,84,69,83,84,7,0,0,35};

        int sum = calculoCheckSum(r);
        divCheckSum(sum);

        r[10] = (byte)chkHigh;
        r[11] = (byte)chkLow;

        return r;
    }

    /**
     * Preset 8: sum 551, slots 2 and 39.
     */
    private byte[] trama8(){
        byte r[] = {36,0,0,83,69,84,69,83,84,8,0,0,35};

        int sum = calculoCheckSum(r);
        divCheckSum(sum);

        r[10] = (byte)chkHigh;
        r[11] = (byte)chkLow;

        return r;
    }

    /**
     * Preset 9: sum 552, slots 2 and 40.
     */
    private byte[] trama9(){
        byte r[] = {36,0,0,83,69,84,69,83,84,9,0,0,35};

        int sum = calculoCheckSum(r);
        divCheckSum(sum);

        r[10] = (byte)chkHigh;
        r[11] = (byte)chkLow;

        return r;
    }

    /**
     * Preset 10: sum 553, slots 2 and 41.
     */
    private byte[] trama10(){
        byte r[] = {36,0,0,83,69,84,69,83,84,10,0,0,35};

        int sum = calculoCheckSum(r);
        divCheckSum(sum);

        r[10] = (byte)chkHigh;
        r[11] = (byte)chkLow;

        return r;
    }

    /**
     * Preset 11: sum 554, slots 2 and 42.
     */
    private byte[] trama11(){
        byte r[] = {36,0,0,83,69,84,69,83,84,11,0,0,35};

        int sum = calculoCheckSum(r);
        divCheckSum(sum);

        r[10] = (byte)chkHigh;
        r[11] = (byte)chkLow;

        return r;
    }

    /**
     * Preset 12: sum 555, slots 2 and 43.
     */
    private byte[] trama12(){
        byte r[] = {36,0,0,83,69,84,69,83,84,12,0,0,35};

        int sum = calculoCheckSum(r);
        divCheckSum(sum);


        r[10] = (byte) chkHigh;
        r[11] = (byte) chkLow;

        return r;
    }

    /**
     * Preset 13: sum 556, slots 2 and 44.
     */
    private byte[] trama13(){
        byte r[] = {36,0,0,83,69,84,69,83,84,13,0,0,35};

        int sum = calculoCheckSum(r);
        divCheckSum(sum);

        r[10] = (byte)chkHigh;
        r[11] = (byte)chkLow;

        return r;
    }

    /**
     * Preset 14, the last: sum 557, slots 2 and 45.
     */
    private byte[] trama14(){
        byte r[] = {36,0,0,83,69,84,69,83,84,14,0,0,35};

        int sum = calculoCheckSum(r);
        divCheckSum(sum);

        r[10] = (byte)chkHigh;
        r[11] = (byte)chkLow;

        return r;
    }

    /**
     * Request for the four levels; the checksum sits at indexes 9 and 10 because this frame has no
     * preset byte. Its bytes sum to 530, giving 2 and 18.
     */
    private byte[] tramaGetIntensidad(){
        byte r[] = {36,0,0,71,69,84,73,78,84,0,0,35};  //length = 12

        int sum = calculoCheckSum(r);
        divCheckSum(sum);

        r[9] = (byte) chkHigh;
        r[10] = (byte) chkLow;

        return r;
    }

    /**
     * Carries the four slider values at indexes 9 to 12 and the checksum at 13 and 14. Each 0..255
     * value is cast to byte, so 200 travels as -56 and is summed back as 200. The fixed bytes sum
     * to 542; with all sliders at 255 the total is 1562, giving slots 6 and 26.
     */
    private byte[] tramaSetIntensidad() {
        byte r[] = {36, 0, 0, 83, 69, 84, 73, 78, 84,(byte)seekbarIntensidad1.getProgress(),(byte)seekbarIntensidad2.getProgress(),(byte)seekbarIntensidad3.getProgress(),(byte)seekbarIntensidad4.getProgress(), 0, 0, 35}; //length =16

        int sum = calculoCheckSum(r);
        divCheckSum(sum);

        r[13] = (byte)chkHigh;
        r[14] = (byte)chkLow;

        return r;
    }

    /**
     * Request for the voltage, checksum at indexes 10 and 11; its bytes sum to 594, giving 2 and
     * 82.
     */
    private byte[] tramaGetVoltaje(){
        byte r[] = {36,0,0,71,69,84,66,65,84,84,0,0,35};  //length = 13

        int sum = calculoCheckSum(r);
        divCheckSum(sum);

        r[10] = (byte) chkHigh;
        r[11] = (byte) chkLow;

        return r;
    }

    /**
     * Sends the time slider value at index 8; its maximum of 120 fits a byte without going
     * negative. The fixed bytes sum to 442, so a value of 10 gives 452 and slots 1 and 196, the
     * 196 travelling as -60.
     */
    private byte[] tramaSetVelocidad() {
        byte r[] = {36, 0, 0, 84, 73, 77, 69, 68,(byte)seekbarVelocidad.getProgress(), 0, 0, 35}; //length =12

        int sum = calculoCheckSum(r);
        divCheckSum(sum);

        r[9] = (byte)chkHigh;
        r[10] = (byte)chkLow;

        return r;
    }

    /**
     * Request for the time value, checksum at indexes 11 and 12. Its bytes sum to 666, giving 2
     * and 154; 154 is stored as the byte -102.
     */
    private byte[] tramaGetVelocidad(){
        byte r[] = {36,0,0,71,69,84,84,73,77,69,68,0,0,35};  //length = 14

        int sum = calculoCheckSum(r);
        divCheckSum(sum);

        r[11] = (byte) chkHigh;
        r[12] = (byte) chkLow;

        return r;
    }


    @Override
    protected void onStart() {
        super.onStart();

        // If BT is not on, request that it be enabled.
        // setupBt() will then be called during onActivityResult
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            // Otherwise, setup the session
        } else {
            // An already built session is kept, so returning to the screen does not replace the
            // service or the message list.
            if (btService == null) setupBt();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the service's connection work when the activity goes away; btService stays null if
        // Bluetooth was never enabled.
        if (btService != null) btService.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs after onStart and again after the enable dialog returns, so the service is started
        // once setupBt has built it; a state other than 0 means it has already been started.
        super.onResume();

        // Performing this check in onResume() covers the case in which BT was
        // not enabled during onStart(), so we were paused to enable it...
        // onResume() will be called when ACTION_REQUEST_ENABLE activity returns.
        if (btService != null) {
            // Only if the state is 0 (none), do we know that we haven't started already
            if (btService.getState() == 0) {
                // Start the Bluetooth connection service
                btService.start();
            }
        }

    }



}
