/*
 * Implements RqScanner by forwarding the scanner settings and queries as named remote calls,
 * carrying arguments in a Bundle and reading answers from the returned Bundle, while decoded scans
 * arrive separately as broadcasts. init registers a receiver for the scan action on the
 * application context, and each matching broadcast becomes a barcode plus Symbology handed to the
 * callback set with setScanCallback; without init no result reaches that callback. release
 * unregisters the receiver, closes the remote caller and drops the callback. The lock guards the
 * callback and the receiver field, which broadcast delivery and the public methods share.
 */
package cn.rq.pda.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class RqRemoteScanner implements RqScanner {

    /**
     * The receiver's filter uses this action and onReceive checks it again, so scan broadcasts are
     * picked up only when sent with exactly this action string.
     */
    private static final String ACTION_SCAN_BROADCAST = "cn.rq.pda.action.receivescan";

    private final Context context;
    private final RemoteApiCaller caller;
    /**
     * Monitor for callback and scannerReceiver; Java monitors are reentrant, which lets
     * registerScannerReceiver call unregisterScannerReceiver while already holding it.
     */
    private final Object lock = new Object();
    private Callback callback;
    private RqScannerReceiver scannerReceiver;

    RqRemoteScanner(Context context) {
        // The receiver is registered and unregistered on this application context, so it is not
        // tied to the lifetime of a shorter-lived context passed in; the caller is built from the
        // context as given.
        this.context = context.getApplicationContext();
        this.caller = new RemoteApiCaller(context);
    }

    @Override
    public void init() {
        // Calling init again replaces the existing receiver instead of adding a second one, so
        // each broadcast is delivered to the callback once.
        registerScannerReceiver();
        PDALog.i("Remote Scanner initialize!");
    }

    @Override
    public void release() {
        // After release no result reaches any callback until init registers a new receiver, and
        // the callback must be set again because it is cleared here.
        unregisterScannerReceiver();
        caller.close();
        callback = null;
        PDALog.i("RemoteScanner released!");
    }

    @Override
    public void enableSystemScan(boolean enable) {
        Bundle args = new Bundle();
        args.putBoolean("system_scan", enable);
        call("enableSystemScan", args);
    }

    @Override
    public boolean getSystemScanState() {
        Bundle result = call("getSystemScanState");
        // Read without a default, so an answer lacking the key yields false; the getters below
        // that pass a second argument return that value instead when the key is missing, for
        // example isScanKeyTriggerEnabled returns true.
        return result.getBoolean("system_scan_state");
    }

    @Override
    public void startScan() {
        call("startScan");
    }

    @Override
    public void stopScan() {
        call("stopScan");
    }

    @Override
    public int getScannerState() {
        Bundle result = call("getScannerState");
        return result.getInt("scanner_state");
    }

    @Override
    public void setScanCallback(Callback callback) {
        synchronized (lock) {
            this.callback = callback;
        }
    }

    @Override
    public void setReceiveMode(ScanReceiveMode mode) {
        Bundle args = new Bundle();
        // The mode travels as its enum ordinal and getReceiveMode turns the int back through
        // ScanReceiveMode.ofType, so reordering the ScanReceiveMode constants changes what is sent
        // for a given mode.
        args.putInt("receive_mode", mode.ordinal());
        call("setReceiveMode", args);
    }

    @Override
    public ScanReceiveMode getReceiveMode() {
        Bundle result = call("getReceiveMode");
        int type = result.getInt("receive_mode");
        return ScanReceiveMode.ofType(type);
    }

    @Override
    public void enableScanKeyTrigger(boolean enable) {
        Bundle args = new Bundle();
        args.putBoolean("key_trigger", enable);
        call("enableScanKeyTrigger", args);
    }

    @Override
    public boolean isScanKeyTriggerEnabled() {
        Bundle result = call("isScanKeyTriggerEnabled");
        return result.getBoolean("key_trigger", true);
    }

    @Override
    public void enableContinueScan(boolean enable) {
        Bundle args = new Bundle();
        args.putBoolean("continue_scan", enable);
        call("enableContinueScan", args);
    }

    @Override
    public boolean isContinueScanEnabled() {
        Bundle result = call("isContinueScanEnabled");
        return result.getBoolean("continue_scan", true);
    }

    @Override
    public void setContinueScanInterval(int millis) {
        // Intervals of 60000 ms or more are dropped with no call and no error, so 59999 is sent
        // while 60000 leaves the current value unchanged; zero and negative values are passed
        // through.
        if (millis < 60000) {
            Bundle args = new Bundle();
            args.putInt("scan_interval", millis);
            call("setContinueScanInterval", args);
        }
    }

    @Override
    public int getContinueScanInterval() {
        Bundle result = call("getContinueScanInterval");
        // 200 ms is returned when the answer carries no interval.
        return result.getInt("scan_interval", 200);
    }

    @Override
    public void enableSound(boolean enable) {
        Bundle args = new Bundle();
        args.putBoolean("scan_sound", enable);
        call("enableSound", args);
    }

    @Override
    public boolean isSoundEnabled() {
        Bundle result = call("isSoundEnabled");
        return result.getBoolean("scan_sound", true);
    }

    @Override
    public void enableVibrator(boolean enable) {
        Bundle args = new Bundle();
        args.putBoolean("scan_vibrator", enable);
        call("enableVibrator", args);
    }

    @Override
    public boolean isVibratorEnabled() {
        Bundle result = call("isVibratorEnabled");
        return result.getBoolean("scan_vibrator", true);
    }

    @Override
    public void setScannerTimeout(int mills) {
        Bundle args = new Bundle();
        args.putInt("scan_timeout", mills);
        call("setScannerTimeout", args);
    }

    @Override
    public int getScannerTimeout() {
        Bundle result = call("getScannerTimeout");
        // Falls back to 10 * 1000 = 10000 ms when the answer has no timeout.
        return result.getInt("scan_timeout", 10 * 1000);
    }

    @Override
    public void enableContinueScanNoTimeout(boolean enable) {
        Bundle args = new Bundle();
        args.putBoolean("open_continue_scan_notimeout", enable);
        // The remote method and key differ from this method's name, and the getter below reads a
        // different key from the one written here, so code touching this setting must use the
        // remote names exactly as shown.
        call("continueScanningNoTimeout", args);
    }

    @Override
    public boolean isContinueScanNoTimeoutEnabled() {
        Bundle result = call("getContinueScanningNoTimeout");
        // A missing key means disabled here, unlike the sound, vibrator, key-trigger and
        // continue-scan getters, which default to true.
        return result.getBoolean("enable", false);
    }

    @Override
    public void enableOverWriteOutput(boolean enable) {
        Bundle args = new Bundle();
        args.putBoolean("open", enable);
        call("turnOnOffOverWriteOutPut", args);
    }

    @Override
    public boolean isOverWriteOutputEnabled() {
        Bundle result = call("getOverWriteOutPut");
        return result.getBoolean("enable", false);
    }

    @Override
    public void setScanResultPrefix(String prefix) {
        Bundle args = new Bundle();
        args.putString("scan_prefix", prefix);
        call("setScanResultPrefix", args);
    }

    @Override
    public String getScanResultPrefix() {
        Bundle result = call("getScanResultPrefix");
        return result.getString("scan_prefix", "");
    }

    @Override
    public void setScanResultSuffix(String suffix) {
        Bundle args = new Bundle();
        args.putString("scan_suffix", suffix);
        call("setScanResultSuffix", args);
    }

    @Override
    public String getScanResultSuffix() {
        Bundle result = call("getScanResultSuffix");
        return result.getString("scan_suffix", "");
    }

    @Override
    public void setAdditionalKeyCode(int keyCode) {
        Bundle args = new Bundle();
        args.putInt("keycode", keyCode);
        call("setAdditionalKeyCode", args);
    }

    @Override
    public int getAdditionalKeyCode() {
        Bundle result = call("getAdditionalKeyCode");
        return result.getInt("keycode", -1);
    }

    @Override
    public void setOTGChr(boolean enable) {
        Bundle args = new Bundle();
        // setOTGChr, setOTGMode, enableOTG5V and enableDownScanUntilTimeout all send their flag
        // under the same generic key; only the remote method name tells them apart.
        args.putBoolean("enable", enable);
        call("setOTGChr", args);
    }

    @Override
    public void setOTGMode(boolean enable) {
        Bundle args = new Bundle();
        args.putBoolean("enable", enable);
        call("setOTGMode", args);
    }

    @Override
    public boolean getOTGChargerState() {
        Bundle result = call("getOTGChargerState");
        return result.getBoolean("otg_charger_state");
    }

    @Override
    public void enableOTG5V(boolean enable) {
        Bundle args = new Bundle();
        args.putBoolean("enable", enable);
        call("enableOTG5V", args);
    }

    @Override
    public void enableDownScanUntilTimeout(boolean enable) {
        Bundle args = new Bundle();
        args.putBoolean("enable", enable);
        call("enableDownScanUntilTimeout", args);
    }

    @Override
    public boolean isDownScanUntilTimeout() {
        Bundle result = call("isDownScanUntilTimeout");
        return result.getBoolean("enable");
    }

    @Override
    public boolean isScanImgSaveSupported() {
        Bundle result = call("isScanImgSaveSupported");
        return result.getBoolean("supported");
    }

    @Override
    public void enableScanImgSave(boolean enable) {
        Bundle args = new Bundle();
        args.putBoolean("save_enabled", enable);
        call("enableScanImgSave", args);
    }

    @Override
    public boolean isScanImgSaveEnabled() {
        Bundle result = call("isScanImgSaveEnabled");
        return result.getBoolean("save_enabled", false);
    }

    @Override
    public void setScanImgMode(String mode) {
        Bundle args = new Bundle();
        args.putString("img_mode", mode);
        call("setScanImgMode", args);
    }

    @Override
    public String getScanImgMode() {
        Bundle result = call("getScanImgMode");
        return result.getString("img_mode", "saveImg");
    }

    @Override
    public void setScanImgBroadcastAction(String action) {
        Bundle args = new Bundle();
        args.putString("action", action);
        call("setScanImgBroadcastAction", args);
    }

    @Override
    public void setScanImgPath(String path) {
        Bundle args = new Bundle();
        args.putString("img_path", path);
        call("setScanImgPath", args);
    }

    @Override
    public String getScanImgPath() {
        Bundle result = call("getScanImgPath");
        return result.getString("img_path", "");
    }

    @Override
    public void setScanImgCompressLevel(int level) {
        Bundle args = new Bundle();
        args.putInt("img_level", level);
        call("setScanImgCompressLevel", args);
    }

    @Override
    public int getScanImgCompressLevel() {
        Bundle result = call("getScanImgCompressLevel");
        // Defaults used when the answer lacks the key: compression level 2 here, 10 days for
        // getScanImgDays and saveImg for getScanImgMode.
        return result.getInt("img_level", 2);
    }

    @Override
    public void setScanImgDays(int days) {
        Bundle args = new Bundle();
        args.putInt("img_days", days);
        call("setScanImgDays", args);
    }

    @Override
    public int getScanImgDays() {
        Bundle result = call("getScanImgDays");
        return result.getInt("img_days", 10);
    }

    @Override
    public void setScanImgRemove(boolean enable) {
        Bundle args = new Bundle();
        args.putBoolean("remove_enabled", enable);
        call("setScanImgRemove", args);
    }

    @Override
    public void setScanCenterEnable(boolean enable) {
        Bundle args = new Bundle();
        args.putBoolean("center_enabled", enable);
        call("setScanCenterEnable", args);
    }

    /**
     * Delivers while holding the lock, so setScanCallback from another thread waits until
     * onScanResult returns and cannot swap the callback mid-delivery; a result arriving with no
     * callback is logged and discarded, not queued.
     */
    private void callScanResult(String barcode, Symbology symbology) {
        synchronized (lock) {
            if (callback != null) {
                callback.onScanResult(barcode, symbology);
            } else {
                PDALog.i("RemoteScanner not set callback");
            }
        }
    }

    private void registerScannerReceiver() {
        synchronized (lock) {
            if (scannerReceiver != null) {
                unregisterScannerReceiver();
            }
            scannerReceiver = new RqScannerReceiver();
            // The receiver is tied to this context, which unregisterScannerReceiver uses as well,
            // so both calls refer to the same registration.
            context.registerReceiver(scannerReceiver,
                    new IntentFilter(ACTION_SCAN_BROADCAST));
        }
    }

    private void unregisterScannerReceiver() {
        synchronized (lock) {
            if (scannerReceiver != null) {
                context.unregisterReceiver(scannerReceiver);
                // Clearing the field makes a repeated unregister, such as release after release,
                // do nothing instead of unregistering twice.
                scannerReceiver = null;
            }
        }
    }

    /**
     * A non-static inner class so onReceive can reach callScanResult and, through it, the shared
     * lock of its enclosing scanner.
     */
    private class RqScannerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SCAN_BROADCAST.equals(action)) {
                // Missing extras give null strings: barcode is passed on as null, and
                // Symbology.obtain maps a null or unrecognised symbology to UNKNOWN, so the
                // callback's symbology is never null.
                String barcode = intent.getStringExtra("barcode");
                String symbology = intent.getStringExtra("symbology");
                callScanResult(barcode, Symbology.obtain(symbology));
            }
        }
    }

    @Override
    public void setParameter(String key, String value) {
        Bundle args = new Bundle();
        args.putString("scanner_parameter_key", key);
        args.putString("scanner_parameter_value", value);
        call("setParameter", args);
    }

    @Override
    public String getParameter(String key) {
        Bundle args = new Bundle();
        args.putString("scanner_parameter_key", key);
        // No default is given, so an unknown key or an answer without a value yields null.
        return call("getParameter", args).getString("scanner_parameter_value");
    }

    @Override
    public void setParameter(Map<String, String> parameters) {
        Bundle args = new Bundle();
        Bundle scannerParameter = new Bundle();
        // Each entry is copied into a nested Bundle sent under one key, and the remote method is
        // the plural setParameters, not setParameter.
        for (String key : parameters.keySet()) {
            scannerParameter.putString(key, parameters.get(key));
        }
        args.putBundle("scanner_parameter", scannerParameter);
        call("setParameters", args);
    }

    @Override
    public Map<String, String> getParameter(Set<String> keys) {
        Bundle args = new Bundle();
        args.putStringArrayList("scanner_parameter_keys",
                new ArrayList<>(keys));
        // The answer's nested Bundle, not the requested set, decides the map's keys, so keys the
        // remote side omits are absent and extra ones are included; a missing nested Bundle gives
        // null rather than an empty map.
        Bundle result = call("getParameters", args)
                .getBundle("scanner_parameter");
        if (result != null) {
            Map<String, String> map = new HashMap<>();
            for (String key : result.keySet()) {
                map.put(key, result.getString(key));
            }
            return map;
        }
        return null;
    }

    @Override
    public String getScannerModel() {
        Bundle result = call("getScannerModel");
        // "rq" is returned when the answer names no model.
        return result.getString("scanner_model", "rq");
    }

    @Override
    public boolean isScanning() {
        Bundle result = call("isScanning");
        return result.getBoolean("is_scanning");
    }

    /**
     * Both overloads send every remote request through the same caller with the same fixed second
     * argument; the form without arguments sends an empty Bundle rather than null.
     */
    private Bundle call(String method, Bundle args) {
        return caller.call(method, "callApiServerScanner", args);
    }

    private Bundle call(String method) {
        return caller.call(method, "callApiServerScanner", new Bundle());
    }
}
