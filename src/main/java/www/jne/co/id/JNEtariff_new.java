/*
 * Collects an origin city, a destination city and a weight from a form, offering fixed city lists
 * as typing suggestions. When the button is pressed it checks the three fields in order, then
 * network connectivity, and only then starts JNEtariff_result with the three values as string
 * extras.
 */
package www.jne.co.id;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class JNEtariff_new extends Activity {
	TextView titleText;
	EditText WeightTxt;
	AutoCompleteTextView txtOrigin;
	AutoCompleteTextView txtDest;
	Button TariffBtn;
	
	// Cities offered by the origin and destination fields; the tariff server knows each of them.
	static final String[] ORIGIN = new String[] {
		"JAKARTA", "BANDUNG", "SEMARANG", "YOGYAKARTA", "SURABAYA", "MEDAN",
		"PALEMBANG", "BALIKPAPAN", "MAKASSAR", "DENPASAR"
	};
	/**
	 * Sixteen destinations against ten origins; both lists only feed suggestions, so typed text
	 * outside them is still accepted and passed on.
	 */
	static final String[] DESTINATION = new String[] {
		"JAKARTA", "BANDUNG", "SEMARANG", "YOGYAKARTA", "SURABAYA", "MALANG",
		"MEDAN", "PALEMBANG", "PADANG", "BANDAR LAMPUNG", "BALIKPAPAN", "PONTIANAK",
		"BANJARMASIN", "MAKASSAR", "MANADO", "DENPASAR"
	};
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.jne_tariff);
        
        titleText = (TextView) findViewById(R.id.textView1); 
        WeightTxt = (EditText) findViewById(R.id.WeightText);
        txtOrigin = (AutoCompleteTextView) findViewById(R.id.OriginText);
        txtDest = (AutoCompleteTextView) findViewById(R.id.DestText);
        TariffBtn = (Button) findViewById(R.id.TrackingButton);
        
        String fontPath = "fonts/Roboto-Medium.ttf";
        // One typeface is loaded from the app assets and shared by all five views.
        Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
        
        titleText.setTypeface(tf);
        txtOrigin.setTypeface(tf);
        txtDest.setTypeface(tf);
        TariffBtn.setTypeface(tf);
        WeightTxt.setTypeface(tf);
        
        //Origin Data Process
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_dropdown_item_1line, ORIGIN);
			txtOrigin.setAdapter(adapter);
        
		//Dest Data Process
        ArrayAdapter<String> adapterdest = new ArrayAdapter<String>(
				this, android.R.layout.simple_dropdown_item_1line, DESTINATION);

		txtDest.setAdapter(adapterdest);
		
		TariffBtn.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	ConnectivityManager connMgr = (ConnectivityManager)
						getSystemService(Context.CONNECTIVITY_SERVICE);
				// getActiveNetworkInfo can return null when no network is active, which is why the
				// check further down tests for null before isConnected.
				NetworkInfo inetKoneksi = connMgr.getActiveNetworkInfo();
		    	// Fields are checked in order origin, destination, weight, and only the first
		    	// empty one gets an error. For example, origin "JAKARTA" with an empty destination
		    	// shows only the destination error. A field holding only spaces has nonzero length
		    	// and passes.
		    	if(txtOrigin.getText().toString().length() == 0)
		    		txtOrigin.setError("Origin is Required");
		    	else{
		    		if(txtDest.getText().toString().length() == 0)
		    	        txtDest.setError("Destination is Required");
		    		else{
		    			if(WeightTxt.getText().toString().length() == 0)
		    	        	WeightTxt.setError("Weight is Required");
		    			else{
		    				if(inetKoneksi != null && inetKoneksi.isConnected()){
		    					
		    					Intent GoToTariffResult = new Intent(getApplicationContext(), JNEtariff_result.class);		    					
			    		    	GoToTariffResult.putExtra("Origin_val", txtOrigin.getText().toString());
			    		    	GoToTariffResult.putExtra("Dest_val", txtDest.getText().toString());
			    		    	// Weight is sent as raw text; nothing here checks that it is
			    		    	// numeric.
			    		    	GoToTariffResult.putExtra("Weight_val", WeightTxt.getText().toString());
			    		    	startActivityForResult(GoToTariffResult, 0);
		    				}
		    				else
		    					Toast.makeText(JNEtariff_new.this, "No Connection Available", Toast.LENGTH_LONG).show();
		    			}
		    		}
		    	}
		    }
		});
    }
}
