/*
 * Tests the scan screen against three servers: the SortServer started by serverUp, a closed port,
 * and a socket that accepts but never answers. Set-up stores bay 3 out of 400 bays. Each test
 * chooses the server before opening the screen. Setting the scan field's text sends the scan, and
 * scanInProgress drops to 0 once the reply or the failure is shown, which is what waitFor polls. A
 * reply is bag;destination;message;flag, and each part is expected in its own view.
 */
package com.example.yashdeep_singh.sorit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest extends AppTest {

    private ScanActivity screen;

    @Before
    public void setUp() throws Exception {
        write("BayId.txt", "3");
        write("Bays.txt", "400");
        SplashScreen.setBayid();
        SplashScreen.setBays();
    }

    /**
     * Kept out of set-up so each test can point URL.txt at its server before the screen exists.
     */
    private void open() {
        screen = Robolectric.setupActivity(ScanActivity.class);
    }

    /** The scanner types the code into the scan field; the test waits for the server's reply. */
    private void scan(String code) throws InterruptedException {
        screen.ScannedBarcode.setText(code);
        waitFor(() -> screen.scanInProgress == 0);
    }

    private String shown(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void aListedShipmentShowsItsBagDestinationAndFlag() throws Exception {
        serverUp();
        open();
        // SortServer replies 1;DEL;Put AWB1001 in bag 1;true here. Bag 1 is its default for a bay
        // with no new bag yet, DEL comes from the routes file, and the true flag makes the flag
        // view visible.
        scan("AWB1001");
        assertEquals("1", shown(screen.textView_D1));
        assertEquals(View.VISIBLE, screen.relativeLayoutD1.getVisibility());
        assertEquals("DEL", shown(screen.textView_D2));
        assertEquals("Put AWB1001 in bag 1", shown(screen.textViewResponseFromServer));
        assertEquals(View.VISIBLE, screen.textViewTrueFalse.getVisibility());

        // ERR is what SortServer puts in the bag field for a code with no route, and its false
        // flag hides the flag view again.
        scan("AWB4040");
        assertEquals("ERR", shown(screen.textView_D1));
        assertEquals(View.INVISIBLE, screen.textViewTrueFalse.getVisibility());
    }

    @Test
    public void anOperatorCardAndABagSealAreShown() throws Exception {
        serverUp();
        open();
        // A code starting EMP gets an empty bag and destination, and the bay, 3, appears in the
        // message.
        scan("EMP042");
        assertEquals("EMP042", shown(screen.empID));
        assertEquals("Operator EMP042 at bay 3", shown(screen.textViewResponseFromServer));

        scan("BAG-SEAL-77");
        assertEquals(View.VISIBLE, screen.textViewBarcodeScannedBagSeal.getVisibility());
        assertEquals("BAG-SEAL-77", shown(screen.textViewBarcodeScannedBagSeal));
        assertEquals("Bag seal BAG-SEAL-77 recorded", shown(screen.textViewResponseFromServer));
    }

    @Test
    public void aScanWhileAReplyIsAwaitedIsTurnedAway() throws Exception {
        serverUp();
        open();
        // The second text arrives while the first reply is still pending, so it is turned away
        // with a toast and only AWB1001 ends up shown.
        screen.ScannedBarcode.setText("AWB1001");
        screen.ScannedBarcode.setText("AWB1002");
        assertEquals("Waiting for Server Response", ShadowToast.getTextOfLatestToast());
        waitFor(() -> screen.scanInProgress == 0);
        assertEquals("AWB1001", shown(screen.textViewBarcodeScanned));
    }

    @Test
    public void newBagSendsThePutToLightNumberAndShowsTheNextBag() throws Exception {
        serverUp();
        open();
        // Bay 3's bag counter in SortServer starts at 1 and NEWBAG- raises it to 2, so the reply
        // reads 2;;New bag 2 opened;false.
        screen.newbag.performClick();
        waitFor(() -> screen.scanInProgress == 0);
        assertEquals("NEWBAG-9003", shown(screen.textViewBarcodeScanned));
        assertEquals("2", shown(screen.textView_D1));
        assertEquals("New bag 2 opened", shown(screen.textViewResponseFromServer));
    }

    @Test
    public void noServerShowsNoResponse() throws Exception {
        serverDown();
        open();
        // Nothing listens on the port, so the connection fails and the screen is expected to show
        // ERR and No response.
        scan("AWB1001");
        assertEquals("ERR", shown(screen.textView_D1));
        assertEquals("No response", shown(screen.textViewResponseFromServer));
    }

    @Test
    public void aServerThatNeverRepliesShowsNoResponse() throws Exception {
        // The socket has a backlog of 1 and never accepts, so the connect can succeed while no
        // bytes ever come back. The screen therefore has to give up on its own timeout within
        // waitFor's 500 rounds.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            pointAt(stalled.getLocalPort());
            open();
            scan("AWB1001");
            assertEquals("No response", shown(screen.textViewResponseFromServer));
        }
    }

    @Test
    public void aBayScanChangesTheBayWhenValid() throws Exception {
        // A bay scan is expected to work with no server at all, and BAY-5 is both shown and
        // written to BayId.txt.
        serverDown();
        open();
        scan("BAY-5");
        assertEquals("Bay updated", shown(screen.textViewResponseFromServer));
        assertEquals("5", shown(screen.textView_Baynumber));
        SplashScreen.Bayid = null;
        SplashScreen.setBayid();
        assertEquals("5", SplashScreen.Bayid);

        // 999 exceeds the 400 bays in Bays.txt, so the bay stays 5 and the screen shows its error
        // layout with the bag row hidden.
        scan("BAY-999");
        assertEquals("ERR", shown(screen.textView_D1));
        assertEquals("Bay not updated", shown(screen.textViewResponseFromServer));
        assertEquals(View.VISIBLE, screen.relativeLayoutD1.getVisibility());
        assertEquals(View.INVISIBLE, screen.linearLayoutBag.getVisibility());
    }
}
