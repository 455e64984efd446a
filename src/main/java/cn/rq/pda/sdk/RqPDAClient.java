package cn.rq.pda.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every scanner feature delegates to the RqScanner. Scan results reach observers on the main
 * thread.
 */
public final class RqPDAClient {
  private final List<ScanObserver> observers = new LinkedList<>();
  private final RqScanner         scanner;
  /**
   * Bound to the main looper so posted results are delivered on the UI thread.
   */
  private final Handler           uiHandler = new Handler(Looper.getMainLooper());

  RqPDAClient(Context context) {
    scanner = new RqRemoteScanner(context);
  }

  /**
   * Each call builds a new client with its own RqRemoteScanner. Nothing is shared between
   * instances.
   */
  public static RqPDAClient newClient(Context context) {
    return new RqPDAClient(context);
  }

  public static String getSDKVersion() {
    return "1.0";
  }

  /**
   * Give the SDK of API-Provider create life cycle
   * each app only once call
   */
  public void create() {
    PDALog.i("PDAClient create!");
    // The scanner is initialised before the result callback is attached.
    scanner.init();
    scanner.setScanCallback(new RqScanner.Callback() {
      @Override
      public void onScanResult(final String data, final Symbology symbology) {
        // Already on the main thread, so observers are notified synchronously without a post.
        if (isRunOnMainThread()) {
          notifyScanResultChanged(data, symbology);
        } else {
          // Results from other threads are queued to the main thread. Observers therefore see them
          // in arrival order.
          uiHandler.post(new Runnable() {
            @Override
            public void run() {
              notifyScanResultChanged(data, symbology);
            }
          });
        }
      }
    });
  }

  /**
   * Release Resources held by the SDK used
   * in time application closing
   */
  public void destroy() {
    // Only releases the scanner. Registered observers stay in the list.
    scanner.release();
  }

  /**
   * turn on or off system scan
   *
   * @param enabled state
   */
  public void enableSystemScan(boolean enabled) {
    scanner.enableSystemScan(enabled);
  }

  /**
   * get current system scan state
   *
   * @return if system scan is on return true else is off return false.
   */
  public boolean getSystemScanState() {
    return scanner.getSystemScanState();
  }

  public int getScannerState() {
    return scanner.getScannerState();
  }

  public void startScan()                       {scanner.startScan();}

  public void stopScan()                        {scanner.stopScan();}

  /**
   * @param enable turn on or off otg charger mode.
   * @see #enableOTGCharger(boolean)
   * @deprecated A historical function call, please see {@link #enableOTGCharger(boolean)}
   */
  @Deprecated
  public void setOTGChr(boolean enable)         {scanner.setOTGChr(enable);}

  /**
   * @param enable turn on or off otg charger mode.
   */
  public void enableOTGCharger(boolean enable)  {scanner.setOTGMode(enable);}

  /**
   * @return get current otg charger state.
   */
  public boolean getOTGChargerState()           {return scanner.getOTGChargerState();}

  /**
   * turn on or off otg 5V output.
   * @param enable true is on others is off
   */
  public void enableOTG5V(boolean enable)       {scanner.enableOTG5V(enable);}

  /**
   * Holds the observer lock while every callback runs. A slow observer blocks registration from
   * other threads. Registering or unregistering from inside onScanResult changes the list during
   * iteration, so that must not happen.
   */
  private void notifyScanResultChanged(String result, Symbology symbology) {
    synchronized (observers) {
      for (ScanObserver observer : observers) {
        observer.onScanResult(result, symbology);
      }
    }
  }

  public void enableDownScanUntilTimeout(boolean enable)  {scanner.enableDownScanUntilTimeout(enable);}

  public boolean isDownScanUntilTimeout()                 {return scanner.isDownScanUntilTimeout();}

  /**
   * Duplicates are ignored by equals(), so each observer is notified once per result.
   */
  public void registerScanObserver(ScanObserver observer) {
    synchronized (observers) {
      if (!observers.contains(observer))
        observers.add(observer);
    }
  }

  public void unregisterScanObserver(ScanObserver observer) {
    synchronized (observers) {
      // Removing an observer that was never registered does nothing.
      observers.remove(observer);
    }
  }

  /**
   * @param mode set scanner receive scan message mode. {@link ScanReceiveMode}
   * @see ScanReceiveMode
   */
  public void setScanReceiveMode(ScanReceiveMode mode) {scanner.setReceiveMode(mode);}

  /**
   * @return get current scanner's scan message received mode.
   */
  public ScanReceiveMode getReceiveMode() {return scanner.getReceiveMode();}

  /**
   *  turn off/on scan key trigger received scan message.
   * @param enable specify if a trigger key is pressed to receive scan messages
   */
  public void enableScanKeyTrigger(boolean enable) {scanner.enableScanKeyTrigger(enable);}

  /**
   * @return get scan key trigger received scan message state
   */
  public boolean isScanKeyTriggerEnabled() {return scanner.isScanKeyTriggerEnabled();}

  /**
   * turn off/on scanner continue scan if true every scan action will trigger scan continue.
   * @param enable true is enable continue scan
   */
  public void enableContinueScan(boolean enable) {scanner.enableContinueScan(enable);}

  /**
   * @return scanner continue scan function state
   */
  public boolean isContinueScanEnabled() {return scanner.isContinueScanEnabled();}

  /**
   * set continue scan interval millisecond.
   * @param inteval interval value
   */
  public void setContinueScanInterval(int inteval) {scanner.setContinueScanInterval(inteval);}

  /**
   * @return get current continue scan interval value millisecond
   */
  public int getContinueScanInterval() {return scanner.getContinueScanInterval();}

  /**
   * turn off/on scan sound function state
   * @param enable true turn on, false turn off
   */
  public void enableScanSound(boolean enable) {scanner.enableSound(enable);}

  /**
   * @return scan sound function state
   */
  public boolean isScanSoundEnabled() {return scanner.isSoundEnabled();}

  /**
   * turn off/on scan action Vibrator
   * @param enable true turn on, false turn off scan action Vibrator
   */
  public void enableScanVibrator(boolean enable) {scanner.enableVibrator(enable);}

  /**
   * @return is scan action Vibrator enabled
   */
  public boolean isVibratorEnabled() {return scanner.isVibratorEnabled();}

  /**
   * set scan timeout millisecond
   * @param mills timeout
   */
  public void setScannerTimeout(int mills) {scanner.setScannerTimeout(mills);}

  /**
   * @return current scan timeout millisecond
   */
  public int getScannerTimeout() {return scanner.getScannerTimeout();}
  /**
   * turn off/on trigger press Continue scan and no timeout
  */
  public void enableContinueScanNoTimeout(boolean enable){
    scanner.enableContinueScanNoTimeout(enable);
  }
  /**
   * @return continue scan no timeout state
   */
  public boolean isContinueScanNoTimeoutEnabled(){
    return scanner.isContinueScanNoTimeoutEnabled();
  }
  /**
   * turn off/on scan data overwrite scan result broadcast enable
   * @param enable output data overwrite enable
   */
  public void enableOverWriteOutput(boolean enable){
    scanner.enableOverWriteOutput(enable);
  }

  /**
   * @return is overwrite output enable
   */
  public boolean isOverWriteOutputEnabled(){
    return scanner.isOverWriteOutputEnabled();
  }

  /**
   * set scan data prefix collocate overwrite output enable
   * @param prefix prefix String
   */
  public void setScanResultPrefix(String prefix){
    scanner.setScanResultPrefix(prefix);
  }

  /**
   * @return current prefix String
   */
  public String getScanResultPrefix(){
    return scanner.getScanResultPrefix();
  }

  /**
   * set scan data suffix collocate overwrite output enable
   * @param suffix suffix String
   */
  public void setScanResultSuffix(String suffix){
    scanner.setScanResultSuffix(suffix);
  }

  /**
   * @return current suffix String
   */
  public String getScanResultSuffix(){
    return scanner.getScanResultSuffix();
  }

  /**
   * set scan data suffix additional key code, use to input the end of identifying a scan.
   * @param keyCode android keyevent keycode
   */
  public void setAdditionalKeyCode(int keyCode){
    scanner.setAdditionalKeyCode(keyCode);
  }

  public int getAdditionalKeyCode(){
    return scanner.getAdditionalKeyCode();
  }

  /**
   * enable/disable {@link Symbology} support
   * @param symbology {@link Symbology}
   * @param enable is enable
   * @see Symbology
   */
  public void enableSymbology(Symbology symbology, boolean enable) {
    // Symbology flags are stored as the strings "1" and "0".
    scanner.setParameter(symbology.getEnableCommand(), enable ? "1" : "0");
  }

  public boolean isSymbologyEnabled(Symbology symbology) {
    // Any stored value other than "1", including null, reads as disabled.
    return "1".equals(scanner.getParameter(symbology.getEnableCommand()));
  }

  public void enableSymbologyCheck(Symbology symbology, boolean enable) {
    scanner.setParameter(symbology.getCheckEnableCommand(), enable ? "1" : "0");
  }

  public boolean isSymbologyCheckEnabled(Symbology symbology) {
    return "1".equals(scanner.getParameter(symbology.getCheckEnableCommand()));
  }

  public void enableSymbologyCheckTransmit(Symbology symbology, boolean enable) {
    scanner.setParameter(symbology.getCheckTransmitEnableCommand(), enable ? "1" : "0");
  }

  public boolean isSymbologyCheckTransmitEnabled(Symbology symbology) {
    return "1".equals(scanner.getParameter(symbology.getCheckTransmitEnableCommand()));
  }

  public void setSymbologyMaxLength(Symbology symbology, int maxLength) {
    // Passed as a decimal string, for example 20 becomes "20". No range check is made here.
    scanner.setParameter(symbology.getMaxLengthCommand(), String.valueOf(maxLength));
  }

  public int getSymbologyMaxLength(Symbology symbology) {
    // Returns -1 when the value is missing or not an integer. For example "12" gives 12, while ""
    // or "abc" gives -1.
    String sLen = scanner.getParameter(symbology.getMaxLengthCommand());
    if (sLen == null) return -1;
    try {
      return Integer.parseInt(sLen);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return -1;
    }
  }

  public void setSymbologyMinLength(Symbology symbology, int minLength) {
    scanner.setParameter(symbology.getMinLengthCommand(), String.valueOf(minLength));
  }

  public int getSymbologyMinLength(Symbology symbology) {
    // Same rule as the maximum: a missing or non-numeric value gives -1.
    String sLen = scanner.getParameter(symbology.getMinLengthCommand());
    if (sLen == null) return -1;
    try {
      return Integer.parseInt(sLen);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      return -1;
    }
  }

  public void enableSymbologyStartStopTransmit(Symbology symbology, boolean enable) {
    // Uses the same "1"/"0" encoding as the other symbology flags.
    scanner.setParameter(symbology.getStartStopTransmitEnableCommand(), enable ? "1" : "0");
  }

  public boolean isSymbologyStartStopTransmitEnabled(Symbology symbology) {
    return "1".equals(scanner.getParameter(symbology.getStartStopTransmitEnableCommand()));
  }

  /**
   * set a parameter to the special key
   * @param key   property
   * @param value set to value
   */
  public void setScannerParameter(String key, String value) {
    // Key and value go to the scanner unchanged. No validation happens here.
    scanner.setParameter(key, value);
  }

  public String getScannerParameter(String key) {
    return scanner.getParameter(key);
  }

  /**
   * batch set parameter
   * @param settings Map set
   */
  public void setParameter(Map<String, String> settings) {
    // Sends the whole map to the scanner in a single call.
    scanner.setParameter(settings);
  }

  /**
   * @return scanner scanning return true else return false
   */
  public boolean isScanning() {return scanner.isScanning();}

  private static boolean isRunOnMainThread() {
    // A thread without a looper gets null here, so it counts as off the main thread.
    return Looper.myLooper() == Looper.getMainLooper();
  }

  public boolean isScanImgSaveSupported() {
    return scanner.isScanImgSaveSupported();
  }

  public void enableScanImgSave(boolean enable) {
    scanner.enableScanImgSave(enable);
  }

  public boolean isScanImgSaveEnabled() {
    return scanner.isScanImgSaveEnabled();
  }

  public void setScanImgMode(String mode) {
    scanner.setScanImgMode(mode);
  }

  public String getScanImgMode() {
    return scanner.getScanImgMode();
  }

  public void setScanImgBroadcastAction(String action) {
    scanner.setScanImgBroadcastAction(action);
  }

  public void setScanImgPath(String path) {
    scanner.setScanImgPath(path);
  }

  public String getScanImgPath() {
    return scanner.getScanImgPath();
  }

  public void setScanImgCompressLevel(int level) {
    scanner.setScanImgCompressLevel(level);
  }

  public int getScanImgCompressLevel() {
    return scanner.getScanImgCompressLevel();
  }

  public void setScanImgDays(int days) {
    scanner.setScanImgDays(days);
  }

  public int getScanImgDays() {
    return scanner.getScanImgDays();
  }

  public void setScanImgRemove(boolean isRemove) {
    scanner.setScanImgRemove(isRemove);
  }

  public void setScanCenterEnable(boolean enable){
    scanner.setScanCenterEnable(enable);
  }

  public Map<String,String> getParameter(Set<String> keys){
    // Asks for the given keys in one request and returns the scanner's map as is.
    return scanner.getParameter(keys);
  }

  /**
   * Observer scan status changed
   */
  public interface ScanObserver {
    /**
     * Always called on the main thread, either directly or through the posted runnable.
     */
    void onScanResult(String result, Symbology symbology);
  }

}
