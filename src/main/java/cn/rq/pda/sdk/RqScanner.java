/*
 * Declares the scanner contract that RqRemoteScanner fulfils: lifecycle calls, scan start and
 * stop, paired setters and getters for trigger, continuous-scan, feedback, output-format, OTG and
 * scan-image settings, raw key-value parameters, and a callback for decoded results. In that
 * implementation results reach the callback only between init and release.
 */
package cn.rq.pda.sdk;

import java.util.Map;
import java.util.Set;

public interface RqScanner {

    void init();

    void release();

    /**
     * enable or disable the system scanner
     */
    void enableSystemScan(boolean enable);

    boolean getSystemScanState();

    void startScan();

    void stopScan();

    int getScannerState();

    /**
     * Switch the OTG default charging circuit
     *
     * @param enable enable
     */
    @Deprecated
    void setOTGChr(boolean enable);

    void setOTGMode(boolean enable);

    boolean getOTGChargerState();

    /**
     * enable OTG default 5V power output
     */
    void enableOTG5V(boolean enable);

    void setScanCallback(Callback callback);

    void setReceiveMode(ScanReceiveMode mode);

    ScanReceiveMode getReceiveMode();

    void enableScanKeyTrigger(boolean enable);

    boolean isScanKeyTriggerEnabled();

    void enableContinueScan(boolean enable);

    boolean isContinueScanEnabled();

    void setContinueScanInterval(int millis);

    int getContinueScanInterval();

    void enableSound(boolean enable);

    boolean isSoundEnabled();

    void enableVibrator(boolean enable);

    boolean isVibratorEnabled();

    void setScannerTimeout(int mills);

    /**
     * Keep scanning after a key press until the scanner timeout
     *
     * @param enable enable
     */
    void enableDownScanUntilTimeout(boolean enable);

    boolean isDownScanUntilTimeout();

    int getScannerTimeout();

    void enableContinueScanNoTimeout(boolean enable);

    boolean isContinueScanNoTimeoutEnabled();

    /**
     * 每次加的结果和上次一样，会被覆盖
     */
    void enableOverWriteOutput(boolean enable);

    boolean isOverWriteOutputEnabled();

    void setScanResultPrefix(String prefix);

    String getScanResultPrefix();

    void setScanResultSuffix(String suffix);

    String getScanResultSuffix();

    void setAdditionalKeyCode(int keyCode);

    int getAdditionalKeyCode();

    /**
     * In RqRemoteScanner the single-pair and map forms go to different remote methods,
     * setParameter and setParameters.
     */
    void setParameter(String key, String value);

    String getParameter(String key);

    void setParameter(Map<String, String> parameters);

    /**
     * Though named key, the argument is a set of keys; in RqRemoteScanner the map follows the keys
     * the answer holds and is null when the answer has no parameter bundle.
     */
    Map<String, String> getParameter(Set<String> key);

    String getScannerModel();

    boolean isScanning();

    boolean isScanImgSaveSupported();

    void enableScanImgSave(boolean enable);

    boolean isScanImgSaveEnabled();

    void setScanImgMode(String mode);

    String getScanImgMode();

    void setScanImgBroadcastAction(String action);

    void setScanImgPath(String path);

    String getScanImgPath();

    void setScanImgCompressLevel(int level);

    int getScanImgCompressLevel();

    void setScanImgDays(int days);

    int getScanImgDays();

    void setScanImgRemove(boolean enable);

    void setScanCenterEnable(boolean enable);

    /**
     * Interface fields are implicitly public static final, so these are compile-time int constants
     * beside getScannerState, which returns a plain int.
     */
    int STATE_OFF = 0;
    int STATE_ON = 1;
    int STATE_IDLE = 2;
    int STATE_BUSY = 3;

    /**
     * In RqRemoteScanner this runs from the broadcast receiver while the scanner's lock is held;
     * barcode may be null, but symbology never is, because missing or unknown names become
     * UNKNOWN.
     */
    interface Callback {
        void onScanResult(String barcode, Symbology symbology);
    }
}
