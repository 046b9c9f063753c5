/*
 * Manages the app-wide AllJoyn setup as a lazily created singleton. It builds a server bus handler
 * and a client bus handler that are given one shared background looper, two observable data
 * holders tied to the main looper, and the bus name made from the Wi-Fi name and the device id. It
 * connects or disconnects both handlers when the Wi-Fi name or the transfer preference changes,
 * and when the Wi-Fi radio reports enabled or disabled. createInstance must run before any
 * getInstance call.
 */
package com.mitavik.mobile.bcr.alljoyn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.bcr.alljoyn.observers.ObservableData;
import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.Base32;
import com.mitavik.mobile.bcr.utils.PreferenceUtils;

public class AllJoynContext implements OnSharedPreferenceChangeListener {
    public final Context applicationContext;
    public String allJoynName;
    public ServerBusHandler _serverBusHandler;
    public ClientBusHandler _clientBusHandler;
    public ObservableData _serverObservable;
    public ObservableData _clientObservable;
    private BroadcastReceiver _receiver;
    private static AllJoynContext _instance;

    public static AllJoynContext createInstance(Context applicationContext) {
        // The first call fixes the context. Later calls return the same instance and ignore their
        // argument.
        if (_instance == null) {
            _instance = new AllJoynContext(applicationContext);
        }

        return _instance;
    }

    public static AllJoynContext getInstance() {
        if (_instance == null) {
            // Thrown when createInstance has not run yet.
            throw new NullPointerException("AllJoynContext instance is null");
        }

        return _instance;
    }

    private AllJoynContext(Context applicationContext) {
        this.applicationContext = applicationContext;
        // The name is generated first, so it is set before the bus handlers are built and before
        // Wi-Fi broadcasts can trigger a connect.
        generateName();
        initializeAllJoyn();
        registerReceiver();
    }

    private void initializeAllJoyn() {
        // The native library is loaded before any AllJoyn object below is created.
        System.loadLibrary("alljoyn_java");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        preferences.registerOnSharedPreferenceChangeListener(this);
        //Start the BusHandler thread
        HandlerThread busThread = new HandlerThread("BusHandler");
        busThread.start();

        IncomingHandler incomingHandler = new IncomingHandler(applicationContext);
        // Both handlers are given the same HandlerThread looper.
        _serverBusHandler = new ServerBusHandler(applicationContext, busThread.getLooper(), new AllJoynServerInterfaceImpl(incomingHandler));

        OutcomingHandler outcomingHandler = new OutcomingHandler(applicationContext);
        _clientBusHandler = new ClientBusHandler(applicationContext, busThread.getLooper(), outcomingHandler);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        _clientObservable = new ObservableData(mainHandler);
        _serverObservable = new ObservableData(mainHandler);
    }

    private void registerReceiver() {
        _receiver = new AlljoynWifiReceiver();
        IntentFilter iFilter = new IntentFilter();
        // Broadcasts for this second action normally carry no EXTRA_WIFI_STATE, so onReceive reads
        // -1 for them and only logs.
        iFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        iFilter.addAction("android.net.wifi.STATE_CHANGE");
        applicationContext.registerReceiver(_receiver, iFilter);
    }

    public void generateName() {
        String wifiName = PreferenceUtils.getWifiName(applicationContext);
        wifiName = encodeBase32(wifiName);
        String androidId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidId = encodeBase32(androidId);
        // For example, an encoded id of "AB" and an encoded Wi-Fi name of "CD" give "_AB._CD".
        allJoynName = "_" + androidId + "._" + wifiName;
        Logger.v("AllJoynContext", "alljoyn server name: " + allJoynName);
    }

    private String encodeBase32(String str) {
        // getBytes uses the platform default charset, so the encoded text depends on that charset.
        byte[] inputBytes = str.getBytes();
        return new Base32("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567=", false, false).toString(inputBytes);
    }

    public void connect() {
        // The server is connected, or disconnected, before the client.
        _serverBusHandler.connect();
        _clientBusHandler.connect();
    }

    public void disconnect() {
        _serverBusHandler.disconnect();
        _clientBusHandler.disconnect();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        final String wifiNamePreferenceKey = applicationContext.getString(R.string.wifi_name_key);
        final String wifiTransferPreferenceKey = applicationContext.getString(R.string.wifi_transfer_key);

        // A rename disconnects both handlers, regenerates the name, and reconnects only when
        // transfer is enabled. getInstance returns this same singleton.
        if (key.equals(wifiNamePreferenceKey)) {
            disconnect();
            AllJoynContext.getInstance().generateName();
            if (PreferenceUtils.isFiWiTransferEnabled(applicationContext)) {
                connect();
            }
        } else if (key.equals(wifiTransferPreferenceKey)) {
            boolean isWifiTransferEnabled = PreferenceUtils.getBooleanValue(applicationContext, wifiTransferPreferenceKey);
            if (isWifiTransferEnabled) {
                connect();
            } else {
                disconnect();
            }
        }
    }


    private class AlljoynWifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String stateString;
            int extraWifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            // Only the settled states act: disabled disconnects both handlers and enabled connects
            // them, while transitional and unknown states only log.
            switch (extraWifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    stateString = "it is disabled";
                    _serverBusHandler.disconnect();
                    _clientBusHandler.disconnect();
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    stateString = "it is switching off";
                    break;
                case WifiManager.WIFI_STATE_ENABLED:
                    stateString = "it is enabled";
                    _serverBusHandler.connect();
                    _clientBusHandler.connect();
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    stateString = "wifi is getting enabled";
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                default:
                    stateString = "not working properly";
                    break;
            }

            Logger.v("AllJoynContext", "wifi state: " + stateString);
        }
    }
}
