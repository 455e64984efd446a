/*
 * Answers ContentProvider.call by method name. A setting method stores the sent value under the
 * key its reading method answers with, and a read returns a copy of that reply Bundle. Scanner
 * parameters share one Bundle, and four write-only methods are recorded in kept. A setting never
 * sent reads as an empty Bundle. isScanImgSaveSupported always answers true, and an unknown method
 * gives null. Both OTG setters write one stored value. The query, insert, update, delete and
 * getType methods return null or 0 and keep nothing.
 */
package cn.rq.pda.sdk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import cn.rq.pda.sdk.RqScanner;

/**
 * A plain stand-in for the PDA's scan service, which runs on the device and is not here. It keeps
 * what the SDK sets and answers it back; it drives no scanner. Install it for the authority
 * cn.rq.pda.sdk.provider.ScanApiProvider, for instance with Robolectric.setupContentProvider.
 */
public class ScanApiProvider extends ContentProvider {

    /** Each setting: the method that sets it, the key it sends, the method that reads it, the key it reads. */
    private static final String[][] SETTINGS = {
            {"enableSystemScan", "system_scan", "getSystemScanState", "system_scan_state"},
            {"setReceiveMode", "receive_mode", "getReceiveMode", "receive_mode"},
            {"enableScanKeyTrigger", "key_trigger", "isScanKeyTriggerEnabled", "key_trigger"},
            {"enableContinueScan", "continue_scan", "isContinueScanEnabled", "continue_scan"},
            {"setContinueScanInterval", "scan_interval", "getContinueScanInterval", "scan_interval"},
            {"enableSound", "scan_sound", "isSoundEnabled", "scan_sound"},
            {"enableVibrator", "scan_vibrator", "isVibratorEnabled", "scan_vibrator"},
            {"setScannerTimeout", "scan_timeout", "getScannerTimeout", "scan_timeout"},
            {"continueScanningNoTimeout", "open_continue_scan_notimeout", "getContinueScanningNoTimeout", "enable"},
            {"turnOnOffOverWriteOutPut", "open", "getOverWriteOutPut", "enable"},
            {"setScanResultPrefix", "scan_prefix", "getScanResultPrefix", "scan_prefix"},
            {"setScanResultSuffix", "scan_suffix", "getScanResultSuffix", "scan_suffix"},
            {"setAdditionalKeyCode", "keycode", "getAdditionalKeyCode", "keycode"},
            {"setOTGChr", "enable", "getOTGChargerState", "otg_charger_state"},
            {"setOTGMode", "enable", "getOTGChargerState", "otg_charger_state"},
            {"enableDownScanUntilTimeout", "enable", "isDownScanUntilTimeout", "enable"},
            {"enableScanImgSave", "save_enabled", "isScanImgSaveEnabled", "save_enabled"},
            {"setScanImgMode", "img_mode", "getScanImgMode", "img_mode"},
            {"setScanImgPath", "img_path", "getScanImgPath", "img_path"},
            {"setScanImgCompressLevel", "img_level", "getScanImgCompressLevel", "img_level"},
            {"setScanImgDays", "img_days", "getScanImgDays", "img_days"},
    };

    /** What each reading method answers; a setting never sent is left out. */
    private final Map<String, Bundle> replies = new HashMap<>();
    /** The scanner parameters, shared by setParameter(s) and getParameter(s). */
    private final Bundle parameters = new Bundle();
    /** What the methods that nothing reads back were last sent, by method. */
    public final Map<String, Bundle> kept = new HashMap<>();

    @Override
    public boolean onCreate() {
        for (String[] setting : SETTINGS) {
            replies.put(setting[2], new Bundle());
        }
        replies.put("isScanning", new Bundle());
        replies.put("getScannerState", new Bundle());
        replies.put("getScannerModel", new Bundle());
        Bundle supported = new Bundle();
        supported.putBoolean("supported", true);
        replies.put("isScanImgSaveSupported", supported);
        return true;
    }

    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (replies.containsKey(method)) {
            return new Bundle(replies.get(method));
        }
        for (String[] setting : SETTINGS) {
            if (setting[0].equals(method)) {
                put(replies.get(setting[2]), setting[3], extras.get(setting[1]));
                return new Bundle();
            }
        }
        switch (method) {
            case "startScan":
            case "stopScan":
                boolean scanning = method.equals("startScan");
                replies.get("isScanning").putBoolean("is_scanning", scanning);
                replies.get("getScannerState").putInt("scanner_state",
                        scanning ? RqScanner.STATE_BUSY : RqScanner.STATE_IDLE);
                return new Bundle();
            case "setParameter":
                parameters.putString(extras.getString("scanner_parameter_key"),
                        extras.getString("scanner_parameter_value"));
                return new Bundle();
            case "getParameter":
                Bundle value = new Bundle();
                value.putString("scanner_parameter_value",
                        parameters.getString(extras.getString("scanner_parameter_key")));
                return value;
            case "setParameters":
                parameters.putAll(extras.getBundle("scanner_parameter"));
                return new Bundle();
            case "getParameters":
                Bundle found = new Bundle();
                for (String key : extras.getStringArrayList("scanner_parameter_keys")) {
                    if (parameters.containsKey(key)) {
                        found.putString(key, parameters.getString(key));
                    }
                }
                Bundle reply = new Bundle();
                reply.putBundle("scanner_parameter", found);
                return reply;
            case "enableOTG5V":
            case "setScanImgBroadcastAction":
            case "setScanImgRemove":
            case "setScanCenterEnable":
                kept.put(method, new Bundle(extras));
                return new Bundle();
            default:
                return null;
        }
    }

    private static void put(Bundle bundle, String key, Object value) {
        if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else {
            bundle.putString(key, (String) value);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
