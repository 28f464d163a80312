/*
 * Drives the JNEtariff_new form under Robolectric and checks what typing and a tap on its tariff
 * button do: city suggestions, the intent started with the three typed values, the error on the
 * first empty field, and the toast when no network is connected. fill builds a fresh activity and
 * types into its fields. tap clicks, drains the main looper so posted work runs, and returns the
 * next started intent, or null when nothing started. offered and startingWith give the actual and
 * the expected suggestions for the same prefix.
 */
package www.jne.co.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JNEtariff_newTest {

    static JNEtariff_new fill(String origin, String dest, String weight) {
        // setup() runs the activity through create, start, resume and visible, so the fields exist
        // before text is set on them.
        JNEtariff_new form = Robolectric.buildActivity(JNEtariff_new.class).setup().get();
        form.txtOrigin.setText(origin);
        form.txtDest.setText(dest);
        form.WeightTxt.setText(weight);
        return form;
    }

    static Intent tap(JNEtariff_new form) {
        form.TariffBtn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each call sees only the starts
        // after the previous one.
        return shadowOf(form).getNextStartedActivity();
    }

    static List<String> offered(AutoCompleteTextView field, String typed) throws InterruptedException {
        // The unfiltered count is the baseline, and the wait below ends as soon as the count
        // differs from it.
        int all = field.getAdapter().getCount();
        field.setText(typed);
        // The adapter filters on a thread of its own and publishes on the main looper.
        for (int i = 0; i < 100 && field.getAdapter().getCount() == all; i++) {
            // Gives up after 100 rounds of 20 ms, about two seconds; if the filtered list has the
            // same size as the full one, the loop always runs to that limit.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> cities = new ArrayList<>();
        for (int i = 0; i < field.getAdapter().getCount(); i++) cities.add((String) field.getAdapter().getItem(i));
        return cities;
    }

    static List<String> startingWith(String[] cities, String prefix) {
        List<String> matching = new ArrayList<>();
        for (String city : cities) if (city.startsWith(prefix)) matching.add(city);
        return matching;
    }

    @Test
    public void typingOffersTheMatchingCities() throws InterruptedException {
        JNEtariff_new form = fill("", "", "");
        // List.equals also compares order, so "ban" must yield exactly the cities starting with
        // BAN in array order; typing in lower case checks that matching ignores case.
        assertEquals(startingWith(JNEtariff_new.ORIGIN, "BAN"), offered(form.txtOrigin, "ban"));
        assertEquals(startingWith(JNEtariff_new.DESTINATION, "BAN"), offered(form.txtDest, "ban"));
    }

    @Test
    public void filledFormStartsTheResultWithTheTypedValues() {
        Intent next = tap(fill("JAKARTA", "BANDUNG", "2.5"));
        assertEquals(JNEtariff_result.class.getName(), next.getComponent().getClassName());
        assertEquals("JAKARTA", next.getStringExtra("Origin_val"));
        assertEquals("BANDUNG", next.getStringExtra("Dest_val"));
        assertEquals("2.5", next.getStringExtra("Weight_val"));
    }

    @Test
    public void firstEmptyFieldGetsItsErrorAndNothingStarts() {
        // Each case makes a different field the first empty one, and later fields may also be
        // empty (case 0 leaves the destination blank too), so only the first gap may carry an
        // error.
        String[][] cases = {{"", "", "1"}, {"JAKARTA", "", ""}, {"JAKARTA", "BANDUNG", ""}};
        String[] errors = {"Origin is Required", "Destination is Required", "Weight is Required"};
        for (int c = 0; c < cases.length; c++) {
            JNEtariff_new form = fill(cases[c][0], cases[c][1], cases[c][2]);
            assertNull(tap(form));
            TextView[] fields = {form.txtOrigin, form.txtDest, form.WeightTxt};
            // Field f must hold the case's message when f equals c and no error otherwise;
            // getError returns a CharSequence, so it is turned into a String for the comparison.
            for (int f = 0; f < fields.length; f++)
                assertEquals(f == c ? errors[c] : null, fields[f].getError() == null ? null : fields[f].getError().toString());
        }
    }

    @Test
    public void noConnectedNetworkShowsToastAndNothingStarts() {
        // A network that exists but is disconnected is tried alongside null, meaning no active
        // network at all; both must be refused in the same way.
        NetworkInfo disconnected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        for (NetworkInfo network : new NetworkInfo[] {null, disconnected}) {
            JNEtariff_new form = fill("JAKARTA", "BANDUNG", "1");
            // Set after setup, so the form sees this network when it checks on the tap.
            shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
            assertNull(tap(form));
            assertEquals("No Connection Available", ShadowToast.getTextOfLatestToast());
            // Cleared so that the second round cannot pass on the toast left by the first.
            ShadowToast.reset();
        }
    }
}
