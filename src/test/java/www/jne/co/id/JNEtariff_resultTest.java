/*
 * Checks the result screen against a local tariff HTTP server that is started once for the class
 * and stopped after all its tests. Each test rewrites the static TARIFF_URL through pointAt before
 * starting the screen. show builds the activity with the extras the form sends, then polls until a
 * list adapter or a toast appears. One test compares the three rows for a route, and the other
 * walks a server-reported error and an unreachable port.
 */
package www.jne.co.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.ServerSocket;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubs.TariffServer;

@RunWith(RobolectricTestRunner.class)
public class JNEtariff_resultTest {
    static HttpServer server;

    @BeforeClass
    public static void startStub() throws Exception {
        // Port 0 lets the system choose a free port, and getAddress().getPort() reads the real one
        // back.
        server = TariffServer.start(0);
    }

    @AfterClass
    public static void stopStub() {
        server.stop(0);
    }

    static void pointAt(int port) {
        // The field is static, so this value persists into later tests until it is changed; each
        // test sets it first.
        JNEtariff_result.TARIFF_URL = "http://localhost:" + port + "/tariff";
    }

    /** Starts the result screen with the extras that JNEtariff_new gives, and waits until it has loaded. */
    static JNEtariff_result show(String origin, String dest, String weight) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JNEtariff_result.class)
                .putExtra("Origin_val", origin).putExtra("Dest_val", dest).putExtra("Weight_val", weight);
        JNEtariff_result screen = Robolectric.buildActivity(JNEtariff_result.class, intent).setup().get();
        // Polls up to 250 times at 20 ms, about five seconds, and idles the main looper each round
        // so onPostExecute can run; it stops early once an adapter is set or a toast is shown.
        for (int i = 0; i < 250 && screen.getListAdapter() == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEachServiceWithItsPriceForTheRouteAndWeight() throws Exception {
        pointAt(server.getAddress().getPort());
        JNEtariff_result screen = show("JAKARTA", "BANDUNG", "3");
        assertEquals("JAKARTA", text(screen.getWindow().getDecorView(), R.id.OriginCity));
        assertEquals("BANDUNG", text(screen.getWindow().getDecorView(), R.id.DestCity));
        assertEquals("3 kg", text(screen.getWindow().getDecorView(), R.id.WeightTxt));
        // JAKARTA and BANDUNG share a region at 10000 per kg; times the factors of 80, 100 and 180
        // percent and times 3 kg, this gives 24000, 30000 and 54000.
        String[][] expected = {{"OKE", "Rp 24000", "3-5 days"}, {"REG", "Rp 30000", "2-3 days"}, {"YES", "Rp 54000", "1 days"}};
        ListAdapter rows = screen.getListAdapter();
        assertEquals(expected.length, rows.getCount());
        for (int i = 0; i < expected.length; i++) {
            // A null convertView makes the adapter inflate a fresh list_view_tariff row whose
            // TextViews can be read directly.
            View row = rows.getView(i, null, screen.getListView());
            assertEquals(expected[i][0], text(row, R.id.jnskirimanTxt));
            assertEquals(expected[i][1], text(row, R.id.tariffTxt));
            assertEquals(expected[i][2], text(row, R.id.etdTxt));
        }
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void errorsShowTheirMessageAndNoRows() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port number with nothing
        // listening on it, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        int[] ports = {server.getAddress().getPort(), closedPort};
        String[] messages = {"Unknown city: ATLANTIS", "Cannot reach the tariff server"};
        for (int c = 0; c < ports.length; c++) {
            pointAt(ports[c]);
            // The server upper-cases the unknown city in its message, while the closed port falls
            // through to the generic text.
            JNEtariff_result screen = show("JAKARTA", "atlantis", "1");
            assertEquals(messages[c], ShadowToast.getTextOfLatestToast());
            assertNull(screen.getListAdapter());
            // Without this, the wait loop in show would stop at once in the next round on the old
            // toast.
            ShadowToast.reset();
        }
    }
}
