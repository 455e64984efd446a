/*
 * Shows how an app uses RqPDAClient under Robolectric. It installs ScanApiProvider for the scan
 * service's authority, creates a client and registers an observer that prints each result. It then
 * writes a few settings and prints them read back, broadcasts two scans, idles the main looper so
 * the observer prints both, and destroys the client.
 */
package cn.rq.pda.sdk.example;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.rq.pda.sdk.RqPDAClient;
import cn.rq.pda.sdk.ScanReceiveMode;
import cn.rq.pda.sdk.Symbology;
import cn.rq.pda.sdk.provider.ScanApiProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * How an app uses the SDK, run under Robolectric with the stand-in scan service from stubs/:
 * mvn -q test -Dtest=ScanExample
 */
@RunWith(RobolectricTestRunner.class)
public class ScanExample {

    @Test
    public void run() {
        // The host's part: the device's scan service answers for its authority.
        Robolectric.setupContentProvider(ScanApiProvider.class,
                "cn.rq.pda.sdk.provider.ScanApiProvider");
        Context context = RuntimeEnvironment.getApplication();

        // The app's part.
        RqPDAClient client = RqPDAClient.newClient(context);
        client.create();
        client.registerScanObserver(new RqPDAClient.ScanObserver() {
            @Override
            public void onScanResult(String result, Symbology symbology) {
                System.out.println("Scanned " + result + " (" + symbology.getTypeName() + ")");
            }
        });

        client.setScanReceiveMode(ScanReceiveMode.BROADCAST);
        client.setScannerTimeout(5000);
        client.setScanResultSuffix("\n");
        client.enableSymbology(Symbology.QR, true);
        System.out.println("Receive mode: " + client.getReceiveMode());
        System.out.println("Scanner timeout: " + client.getScannerTimeout() + " ms");
        // The suffix is a newline, so it is printed as the two characters \n to stay visible.
        System.out.println("Suffix: " + client.getScanResultSuffix().replace("\n", "\\n"));
        System.out.println("QR enabled: " + client.isSymbologyEnabled(Symbology.QR));
        // The interval is never set here, so this prints the client's default, which
        // RqPDAClientTest expects to be 200.
        System.out.println("Continue scan interval (default): "
                + client.getContinueScanInterval() + " ms");

        // The device's part: it broadcasts each scan.
        context.sendBroadcast(new Intent("cn.rq.pda.action.receivescan")
                .putExtra("barcode", "4006381333931").putExtra("symbology", "EAN13"));
        context.sendBroadcast(new Intent("cn.rq.pda.action.receivescan")
                .putExtra("barcode", "036000291452").putExtra("symbology", "UPC-A"));
        // Robolectric queues both broadcasts on the main looper; without idle() neither scan would
        // reach the observer before destroy.
        shadowOf(Looper.getMainLooper()).idle();

        client.destroy();
    }
}
