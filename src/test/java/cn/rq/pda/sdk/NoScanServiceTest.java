/*
 * With no provider installed for the scan service's authority, a client call such as
 * getScannerTimeout is expected to fail with PDAException rather than return a default.
 */
package cn.rq.pda.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class NoScanServiceTest {

    @Test
    public void callWithoutScanServiceThrowsPDAException() {
        RqPDAClient client = RqPDAClient.newClient(RuntimeEnvironment.getApplication());
        assertThrows(PDAException.class, client::getScannerTimeout);
    }
}
