/*
 * Shows the route and weight passed in from the form, then fetches their tariff over HTTP in a
 * background task and fills the list with one row per service, or shows a toast when the fetch
 * fails. onCreate reads the three string extras, echoes them into the header views and hands them
 * to LoadTariff. doInBackground builds the query from TARIFF_URL and parses the JSON reply.
 * onPostExecute runs on the main thread and either sets a SimpleAdapter or toasts the message left
 * in the task's error field.
 */
package www.jne.co.id;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

public class JNEtariff_result extends ListActivity {
	// The tariff server, by default on this machine; a test points it at the stub it starts.
	static String TARIFF_URL = "http://localhost:8080/tariff";
	
	TextView OriginTxt;
	TextView DestTxt;
	TextView WeightTxt;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jne_tariff_result);
        
        OriginTxt = (TextView) findViewById(R.id.OriginCity);
        DestTxt = (TextView) findViewById(R.id.DestCity);
        WeightTxt = (TextView) findViewById(R.id.WeightTxt);
        
        // The values come from JNEtariff_new as raw text.
        Intent in = getIntent();
        String origin = in.getStringExtra("Origin_val");
        String dest = in.getStringExtra("Dest_val");
        String weight = in.getStringExtra("Weight_val");
        
        OriginTxt.setText(origin);
        DestTxt.setText(dest);
        WeightTxt.setText(weight + " kg");
        
        // The arguments are positional: doInBackground reads args[0] as the origin, args[1] as the
        // destination and args[2] as the weight, so this order must match.
        new LoadTariff().execute(origin, dest, weight);
    }
    
    // Asks the tariff server off the main thread, then lists one row a service.
    class LoadTariff extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
    	/**
    	 * Set just before doInBackground returns null, and read only by onPostExecute, which takes
    	 * a null result as the signal to toast it.
    	 */
    	String error;
    	
    	@Override
    	protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
    		try {
    			// appendQueryParameter percent-encodes each value, so a city with a space such as
    			// BANDAR LAMPUNG arrives intact; JAKARTA, BANDUNG, 3 becomes
    			// TARIFF_URL?origin=JAKARTA&destination=BANDUNG&weight=3.
    			String url = Uri.parse(TARIFF_URL).buildUpon()
    					.appendQueryParameter("origin", args[0])
    					.appendQueryParameter("destination", args[1])
    					.appendQueryParameter("weight", args[2]).build().toString();
    			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    			try {
    				// An error answer comes with its message on the error stream.
    				InputStream body = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
    				// The \A delimiter matches only at the start of input, so next() returns the
    				// whole body as one token; an empty body makes next() throw, which the outer
    				// catch turns into the generic message.
    				JSONObject json = new JSONObject(new Scanner(body, "UTF-8").useDelimiter("\\A").next());
    				// An error key takes precedence over any tariff array, and its text is shown
    				// as sent, e.g. "Unknown city: ATLANTIS".
    				if (json.has("error")) {
    					error = json.getString("error");
    					return null;
    				}
    				JSONArray tariff = json.getJSONArray("tariff");
    				ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
    				for (int i = 0; i < tariff.length(); i++) {
    					JSONObject t = tariff.getJSONObject(i);
    					HashMap<String, String> row = new HashMap<String, String>();
    					row.put("service", t.getString("service"));
    					// The price is read as a whole number with no grouping, so 24000 shows as
    					// "Rp 24000"; a missing or non-numeric price throws and ends in the
    					// generic error.
    					row.put("price", "Rp " + t.getLong("price"));
    					// The suffix is appended unconditionally, so "3-5" becomes "3-5 days" and
    					// "1" becomes "1 days".
    					row.put("etd", t.getString("etd") + " days");
    					rows.add(row);
    				}
    				return rows;
    			} finally {
    				// Runs on every exit from the inner block, including the early return for an
    				// error key, so the connection is released before the outer catch sees any
    				// failure.
    				conn.disconnect();
    			}
    		} catch (Exception e) {
    			// Any failure, from a refused connection to a malformed body or a missing field,
    			// ends here with this one text.
    			error = "Cannot reach the tariff server";
    			return null;
    		}
    	}
    	
    	@Override
    	protected void onPostExecute(ArrayList<HashMap<String, String>> rows) {
    		// Both failure paths return null, while an empty tariff array gives an empty list and
    		// no toast.
    		if (rows == null) {
    			Toast.makeText(JNEtariff_result.this, error, Toast.LENGTH_LONG).show();
    			return;
    		}
    		// The key and id arrays pair by position: service goes to jnskirimanTxt, price to
    		// tariffTxt and etd to etdTxt.
    		setListAdapter(new SimpleAdapter(JNEtariff_result.this, rows, R.layout.list_view_tariff,
    				new String[] { "service", "price", "etd" },
    				new int[] { R.id.jnskirimanTxt, R.id.tariffTxt, R.id.etdTxt }));
    	}
    }
}
