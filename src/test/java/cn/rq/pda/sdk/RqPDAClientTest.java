/*
 * Drives RqPDAClient against a fresh ScanApiProvider installed before each test. Most setters are
 * checked by reading the value back through the client, and values with no reading method are
 * checked in the provider's kept map. Scans are simulated by broadcasting the receivescan intent
 * and idling the main looper, which hands them to observers that collect into seen. Tests that
 * change static state (Build.VERSION.SDK_INT, PDALog's debug flag) restore it in finally blocks.
 */
package cn.rq.pda.sdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import cn.rq.pda.sdk.provider.ScanApiProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RqPDAClientTest {
    /**
     * The authority the provider is installed under in setUp; without a provider there,
     * NoScanServiceTest expects calls to fail.
     */
    private static final String AUTHORITY = "cn.rq.pda.sdk.provider.ScanApiProvider";

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> seen = new ArrayList<>();
    /**
     * Records each delivery as the result, a space and the symbology's string form, such as "42
     * QR", so the count and order of calls compare as one list.
     */
    private final RqPDAClient.ScanObserver observer = (result, symbology) -> seen.add(result + " " + symbology);
    private ScanApiProvider service;
    private RqPDAClient client;

    @Before
    public void setUp() {
        // A fresh provider for every test starts with empty replies, so no stored setting leaks
        // between tests.
        service = Robolectric.setupContentProvider(ScanApiProvider.class, AUTHORITY);
        client = RqPDAClient.newClient(context);
    }

    private void scan(String barcode, String symbology) {
        context.sendBroadcast(new Intent("cn.rq.pda.action.receivescan")
                .putExtra("barcode", barcode).putExtra("symbology", symbology));
        // Robolectric queues the broadcast on the main looper; idle() runs it, and anything the
        // receiver posts, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createListensForScansUntilDestroy() {
        client.registerScanObserver(observer);
        // Sent before create, so nothing is listening yet and the observer gets nothing.
        scan("1", "EAN13");
        assertEquals(List.of(), seen);
        client.create();
        scan("2", "EAN13");
        client.destroy();
        // Sent after destroy, so only scan 2 is expected to have arrived.
        scan("3", "EAN13");
        assertEquals(List.of("2 EAN13"), seen);
    }

    @Test
    public void destroyReleasesTheServiceConnectionBeforeApi24() {
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to run on API 23 so destroy is exercised as on a device below API 24; SDK_INT
        // is static, so finally restores it for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            client.getSystemScanState();
            // Reaches through the private fields scanner and caller to the ContentProviderClient
            // the earlier call used, so its release can be checked after destroy.
            Object caller = ReflectionHelpers.getField(ReflectionHelpers.getField(client, "scanner"), "caller");
            ContentProviderClient connection = ReflectionHelpers.getField(caller, "contentProviderClient");
            client.destroy();
            assertTrue(shadowOf(connection).isReleased());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void scanResultReachesEachObserverWithItsSymbology() {
        List<String> other = new ArrayList<>();
        client.create();
        client.registerScanObserver(observer);
        client.registerScanObserver((result, symbology) -> other.add(result + " " + symbology));
        scan("036000291452", "UPC-A");
        // The broadcast name "UPC-A" is expected to arrive as CM60_UPCA, the same mapping
        // Symbology.obtain gives.
        assertEquals(List.of("036000291452 CM60_UPCA"), seen);
        assertEquals(seen, other);
    }

    @Test
    public void scanControl() {
        client.enableSystemScan(true);
        assertTrue(client.getSystemScanState());
        client.enableSystemScan(false);
        assertFalse(client.getSystemScanState());
        // The provider's startScan sets is_scanning true and scanner_state to STATE_BUSY; stopScan
        // sets false and STATE_IDLE, which the reads below reflect.
        client.startScan();
        assertTrue(client.isScanning());
        assertEquals(RqScanner.STATE_BUSY, client.getScannerState());
        client.stopScan();
        assertFalse(client.isScanning());
        assertEquals(RqScanner.STATE_IDLE, client.getScannerState());
    }

    @Test
    public void otg() {
        client.enableOTGCharger(true);
        assertTrue(client.getOTGChargerState());
        // In the provider setOTGChr and setOTGMode both write the one charger state that
        // getOTGChargerState answers, so this read sees the later false.
        client.setOTGChr(false);
        assertFalse(client.getOTGChargerState());
        client.enableOTG5V(true);
        // The provider has no reading method for OTG 5V, so the test checks the extras it last
        // received in kept.
        assertTrue(service.kept.get("enableOTG5V").getBoolean("enable"));
    }

    @Test
    public void scanBehaviourSettings() {
        // Each of the two modes is set and read back, so both ordinals round-trip through the
        // service.
        for (ScanReceiveMode mode : ScanReceiveMode.values()) {
            client.setScanReceiveMode(mode);
            assertEquals(mode, client.getReceiveMode());
        }
        client.enableScanKeyTrigger(false);
        client.enableContinueScan(false);
        client.setContinueScanInterval(500);
        client.enableScanSound(false);
        client.enableScanVibrator(false);
        client.setScannerTimeout(3000);
        client.enableDownScanUntilTimeout(true);
        client.enableContinueScanNoTimeout(true);
        assertFalse(client.isScanKeyTriggerEnabled());
        assertFalse(client.isContinueScanEnabled());
        assertEquals(500, client.getContinueScanInterval());
        assertFalse(client.isScanSoundEnabled());
        assertFalse(client.isVibratorEnabled());
        assertEquals(3000, client.getScannerTimeout());
        assertTrue(client.isDownScanUntilTimeout());
        assertTrue(client.isContinueScanNoTimeoutEnabled());
    }

    @Test
    public void outputSettings() {
        client.enableOverWriteOutput(true);
        client.setScanResultPrefix("<");
        client.setScanResultSuffix(">");
        client.setAdditionalKeyCode(66);
        assertTrue(client.isOverWriteOutputEnabled());
        assertEquals("<", client.getScanResultPrefix());
        assertEquals(">", client.getScanResultSuffix());
        assertEquals(66, client.getAdditionalKeyCode());
    }

    @Test
    public void symbologySettings() {
        client.enableSymbology(Symbology.QR, true);
        client.enableSymbologyCheck(Symbology.QR, true);
        client.enableSymbologyCheckTransmit(Symbology.QR, true);
        client.enableSymbologyStartStopTransmit(Symbology.QR, true);
        client.setSymbologyMaxLength(Symbology.QR, 20);
        client.setSymbologyMinLength(Symbology.QR, 4);
        assertTrue(client.isSymbologyEnabled(Symbology.QR));
        assertTrue(client.isSymbologyCheckEnabled(Symbology.QR));
        assertTrue(client.isSymbologyCheckTransmitEnabled(Symbology.QR));
        assertTrue(client.isSymbologyStartStopTransmitEnabled(Symbology.QR));
        assertEquals(20, client.getSymbologyMaxLength(Symbology.QR));
        assertEquals(4, client.getSymbologyMinLength(Symbology.QR));
    }

    @Test
    public void scannerParameters() {
        // The single-key setter and the batch setter share one parameter store in the provider.
        client.setScannerParameter("illumination", "on");
        assertEquals("on", client.getScannerParameter("illumination"));
        Map<String, String> batch = new HashMap<>();
        batch.put("aim", "off");
        batch.put("gain", "3");
        client.setParameter(batch);
        // illumination joins the expected map only after the batch was sent; the read asks for all
        // three keys and expects the union of both writes.
        batch.put("illumination", "on");
        assertEquals(batch, client.getParameter(new HashSet<>(batch.keySet())));
    }

    @Test
    public void scanImageAndScanCenter() {
        // The provider seeds isScanImgSaveSupported as true in onCreate and nothing alters it, so
        // this holds before any setting.
        assertTrue(client.isScanImgSaveSupported());
        client.enableScanImgSave(true);
        client.setScanImgMode("saveAll");
        client.setScanImgPath("/sdcard/scans");
        client.setScanImgCompressLevel(5);
        client.setScanImgDays(3);
        client.setScanImgBroadcastAction("app.SCAN_IMG");
        client.setScanImgRemove(true);
        client.setScanCenterEnable(true);
        assertTrue(client.isScanImgSaveEnabled());
        assertEquals("saveAll", client.getScanImgMode());
        assertEquals("/sdcard/scans", client.getScanImgPath());
        assertEquals(5, client.getScanImgCompressLevel());
        assertEquals(3, client.getScanImgDays());
        // Broadcast action, remove and center have no reading method in the provider, so their
        // last extras are checked in kept.
        assertEquals("app.SCAN_IMG", service.kept.get("setScanImgBroadcastAction").getString("action"));
        assertTrue(service.kept.get("setScanImgRemove").getBoolean("remove_enabled"));
        assertTrue(service.kept.get("setScanCenterEnable").getBoolean("center_enabled"));
    }

    @Test
    public void debugLogOnlyWhenEnabled() {
        try {
            // The debug flag is static, so finally turns it off again whatever happens, keeping
            // other tests' logs quiet.
            PDALog.enableDebug(true);
            PDALog.d("shown");
            PDALog.enableDebug(false);
            PDALog.d("hidden");
        } finally {
            PDALog.enableDebug(false);
        }
        // ShadowLog collects each Log call; under the tag "--PDALog" the enabled d call is
        // expected first, at DEBUG level, and the one made after disabling to be absent.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("--PDALog");
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals("shown", logs.get(0).msg);
        assertTrue(logs.stream().noneMatch(item -> item.msg.equals("hidden")));
    }

    // ---- the rules the jobs rest on

    @Test
    public void symbologyObtainAndTypeName() {
        // obtain maps a broadcast name to a Symbology: EAN13 by its own name, "UPC-A" to
        // CM60_UPCA, and both an unknown name and null to UNKNOWN.
        assertEquals(Symbology.EAN13, Symbology.obtain("EAN13"));
        assertEquals(Symbology.CM60_UPCA, Symbology.obtain("UPC-A"));
        assertEquals(Symbology.UNKNOWN, Symbology.obtain("no such code"));
        assertEquals(Symbology.UNKNOWN, Symbology.obtain(null));
        // getTypeName gives readable names that differ from the constant names, such as "GS1 128"
        // for CM60_GS1128.
        assertEquals("GS1 128", Symbology.CM60_GS1128.getTypeName());
        assertEquals("Hanxin", Symbology.CM60_HANXIN.getTypeName());
        assertEquals("INT25", Symbology.CM60_INT25.getTypeName());
        assertEquals("UPC-A", Symbology.CM60_UPCA.getTypeName());
    }

    @Test
    public void symbologyFlagsAndLengthsAsStored() {
        // Symbology flags are stored as scanner parameters, "1" for true and "0" for false, under
        // keys such as sym_gs1_128_enable and sym_gs1_128_check_enable.
        client.enableSymbology(Symbology.GS1128, true);
        client.enableSymbologyCheck(Symbology.GS1128, false);
        assertEquals("1", client.getScannerParameter("sym_gs1_128_enable"));
        assertEquals("0", client.getScannerParameter("sym_gs1_128_check_enable"));
        assertFalse(client.isSymbologyCheckEnabled(Symbology.GS1128));
        // No check-transmit parameter was ever set, so the flag reads as false.
        assertFalse(client.isSymbologyCheckTransmitEnabled(Symbology.GS1128));
        client.setScannerParameter("sym_gs1_128_max", "abc");
        // A length that is not a number ("abc"), never set (min) or empty ("") reads as -1.
        assertEquals(-1, client.getSymbologyMaxLength(Symbology.GS1128));
        assertEquals(-1, client.getSymbologyMinLength(Symbology.GS1128));
        client.setScannerParameter("sym_gs1_128_min", "");
        assertEquals(-1, client.getSymbologyMinLength(Symbology.GS1128));
    }

    @Test
    public void continueScanIntervalOfAMinuteOrMoreIsIgnored() {
        // The provider stores whatever it receives, so reading back 59999 shows the client did not
        // send 60000.
        client.setContinueScanInterval(59999);
        client.setContinueScanInterval(60000);
        assertEquals(59999, client.getContinueScanInterval());
    }

    @Test
    public void defaultsWhenTheServiceHoldsNoValue() {
        // Each reading method in a fresh provider answers an empty Bundle, so these are the values
        // the client falls back to when a key is absent.
        assertEquals(ScanReceiveMode.BROADCAST, client.getReceiveMode());
        assertTrue(client.isScanKeyTriggerEnabled());
        assertTrue(client.isContinueScanEnabled());
        assertEquals(200, client.getContinueScanInterval());
        assertTrue(client.isScanSoundEnabled());
        assertTrue(client.isVibratorEnabled());
        assertEquals(10000, client.getScannerTimeout());
        assertFalse(client.isContinueScanNoTimeoutEnabled());
        assertFalse(client.isOverWriteOutputEnabled());
        assertEquals("", client.getScanResultPrefix());
        assertEquals("", client.getScanResultSuffix());
        assertEquals(-1, client.getAdditionalKeyCode());
        assertFalse(client.isScanImgSaveEnabled());
        assertEquals("saveImg", client.getScanImgMode());
        assertEquals("", client.getScanImgPath());
        assertEquals(2, client.getScanImgCompressLevel());
        assertEquals(10, client.getScanImgDays());
        // The provider answers getParameter with a null value for a key never set, which the
        // client passes on as null.
        assertNull(client.getScannerParameter("unset"));
    }

    @Test
    public void observersAreToldOnceAndOnlyWhileRegistered() {
        List<String> removed = new ArrayList<>();
        RqPDAClient.ScanObserver unregistered = (result, symbology) -> removed.add(result);
        client.create();
        client.registerScanObserver(observer);
        // Registering the same observer twice must still give one delivery, and the observer
        // removed before the scan gets none.
        client.registerScanObserver(observer);
        client.registerScanObserver(unregistered);
        client.unregisterScanObserver(unregistered);
        scan("42", "QR");
        assertEquals(List.of("42 QR"), seen);
        assertEquals(List.of(), removed);
    }

    @Test
    public void resultFromAnotherThreadReachesObserversOnTheMainThread() throws InterruptedException {
        List<Thread> threads = new ArrayList<>();
        client.create();
        client.registerScanObserver((result, symbology) -> threads.add(Thread.currentThread()));
        // Takes the receiver that create registered with the context, so onReceive can be run on a
        // thread other than the main one.
        BroadcastReceiver receiver = shadowOf(context).getRegisteredReceivers().get(0).getBroadcastReceiver();
        Intent intent = new Intent("cn.rq.pda.action.receivescan").putExtra("barcode", "7");
        Thread worker = new Thread(() -> receiver.onReceive(context, intent));
        worker.start();
        worker.join();
        // After the worker finishes nothing has been delivered, so the client posts the result to
        // the main looper instead of calling observers on the receiving thread.
        assertEquals(List.of(), threads);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), threads);
    }

    @Test
    public void receiveModeOfUnknownTypeIsBroadcast() {
        // Only ordinals 0 and 1 exist, so 7 matches no mode and falls back to BROADCAST.
        assertEquals(ScanReceiveMode.BROADCAST, ScanReceiveMode.ofType(7));
    }
}
