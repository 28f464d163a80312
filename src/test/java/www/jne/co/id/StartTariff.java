/*
 * Launches the app's launcher activity, can type system-property values into its three fields and
 * click the button, and prints every text view of the form. If the click started another activity,
 * it launches that activity too and prints it once its list or a toast has appeared. launch builds
 * whichever activity class the intent names, and print walks the view tree depth first.
 */
package www.jne.co.id;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the host's part under Robolectric, as a launcher would, and prints each screen.
 * Left out of the plain test run; the README gives its command. Takes -Dorigin, -Ddest and -Dweight;
 * with none given it only shows the form.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTariff {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity form = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // A property that is not given reads as null; if any one is given, the missing ones are
        // typed as empty strings so the form's own validation reports them.
        String[] typed = {System.getProperty("origin"), System.getProperty("dest"), System.getProperty("weight")};
        if (typed[0] != null || typed[1] != null || typed[2] != null) {
            int[] fields = {R.id.OriginText, R.id.DestText, R.id.WeightText};
            for (int i = 0; i < fields.length; i++)
                ((TextView) form.findViewById(fields[i])).setText(typed[i] == null ? "" : typed[i]);
            form.findViewById(R.id.TrackingButton).performClick();
        }
        print(form);
        // Null when validation or the network check refused the tap, and then nothing more is
        // printed.
        Intent next = shadowOf(form).getNextStartedActivity();
        if (next == null) return;
        // Clears the form's toast so that the wait below does not stop at once and the second
        // screen prints only its own toast.
        ShadowToast.reset();
        Activity screen = launch(next);
        ListView list = screen.findViewById(android.R.id.list);
        // Waits up to 500 rounds of 20 ms, about ten seconds, idling the main looper each round,
        // until the list has an adapter or a toast appears.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        print(screen);
    }

    static Activity launch(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void print(Activity screen) {
        // Drains pending main-looper work first, so the printed views reflect every posted update.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        if (ShadowToast.getLatestToast() != null) System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
    }

    static void print(View view) {
        // A ListView with an adapter prints one line per row, with the row's children joined by
        // three spaces; each row must be a ViewGroup whose direct children are all TextViews, or a
        // cast fails.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
                StringBuilder line = new StringBuilder();
                for (int c = 0; c < row.getChildCount(); c++) line.append(((TextView) row.getChildAt(c)).getText()).append("   ");
                System.out.println(line.toString().trim());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        } else if (view instanceof TextView) {
            TextView t = (TextView) view;
            // The hint, when set, serves as a label before the text, and any error is appended
            // after it.
            System.out.println((t.getHint() != null ? t.getHint() + ": " : "") + t.getText()
                    + (t.getError() != null ? "   [error] " + t.getError() : ""));
        }
    }
}
