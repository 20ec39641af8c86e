/*
 * Shows a location's name, latitude and longitude for review, and stores them through
 * AppPreferences when the done item is chosen. onCreate builds the FakeLocation in one of two
 * ways. For a new location it uses the address, latitude and longitude extras. If the serialized
 * edited_loc extra is present, it uses that object and switches the screen into edit mode.
 * onOptionsItemSelected validates all three fields, writes them onto that same FakeLocation, and
 * calls saveLocation or updateLocation by mode. The activity finishes only when the store reports
 * success.
 */
package com.miderel.fakegpslite.ui.fixed;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.miderel.fakegpslite.R;
import com.miderel.fakegpslite.data.AppPreferences;
import com.miderel.fakegpslite.model.FakeLocation;
import com.miderel.fakegpslite.util.UiUtils;
import com.rengwuxian.materialedittext.MaterialEditText;

public class FixedLocationConfirmationActivity extends AppCompatActivity {
	private AppCompatActivity activity;

	private AppPreferences locationStore;

	private FakeLocation location;
	/**
	 * True when the intent carries edited_loc. It selects updateLocation instead of saveLocation
	 * on confirm.
	 */
	private boolean editMode;
	
	// activity widgets
	private MaterialEditText addressField;
	private MaterialEditText latitudeField;
	private MaterialEditText longitudeField;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fixed_confirmation);

		activity = this;
		locationStore = new AppPreferences(activity);
		Toolbar fixedConfirmationToolbar = (Toolbar) findViewById(R.id.fixedConfirmationToolbar);
		setSupportActionBar(fixedConfirmationToolbar);

		// enable up navigation
		UiUtils.enableActionBarUp(activity);

		// check if we are rendering in edit mode
		editMode = getIntent().getExtras().containsKey("edited_loc");
		
		// A new location needs the address extra, because trim is called on it directly. A missing
		// latitude or longitude extra becomes 0.
		if (!editMode){
			// get the coordinates and name
			String address = getIntent().getStringExtra("address").trim();
			double latitude = getIntent().getDoubleExtra("latitude", 0);
			double longitude = getIntent().getDoubleExtra("longitude", 0);
			location = new FakeLocation(address, latitude, longitude);
		}else{
			// The deserialized object is the one that later receives the edited values and is
			// passed to updateLocation.
			location = (FakeLocation) getIntent().getExtras().getSerializable("edited_loc");

			// change the action bar title
			getSupportActionBar().setTitle(R.string.edit_location);
		}

		addressField = (MaterialEditText) findViewById(R.id.fixedConfirmationAddress);
		latitudeField = (MaterialEditText) findViewById(R.id.fixedConfirmationLatitude);
		longitudeField = (MaterialEditText) findViewById(R.id.fixedConfirmationLongitude);
		
		addressField.setText(location.getName());
		latitudeField.setText(String.valueOf(location.getLatitude()));
		longitudeField.setText(String.valueOf(location.getLongitude()));
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.location_confirmatiuion, menu);
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Set true whenever this method handles the item, so that only unhandled items reach
		// super.
		boolean refactoredSuccessfully = false;

		if(item.getItemId() == R.id.confirmation_done){
			// Every field is checked even after an earlier one fails, so each invalid field shows
			// its own error at once.
			boolean errorOccurred = false;

			if (addressField.getText().toString().trim().equals("")){
				addressField.setError(getString(R.string.error_edit_text_empty));
				errorOccurred = true;
			}

			// validate latitude field
			if (latitudeField.getText().toString().trim().equals("")){
				latitudeField.setError(getString(R.string.error_edit_text_empty));
				errorOccurred = true;
			}
			else {
				try {
					// Text such as "abc" makes Double.valueOf throw NumberFormatException. An
					// in-format value out of range, such as 91, is sent to the same catch by
					// throwing explicitly.
					double lat = Double.valueOf(latitudeField.getText().toString().trim());
					if(lat < -90 || lat > 90)
						throw new NumberFormatException();
				}
				catch (NumberFormatException nfe){
					latitudeField.setError(getString(R.string.error_lat_number_range));
					errorOccurred = true;
				}
			}

			// validate longitude field
			if (longitudeField.getText().toString().trim().equals("")){
				longitudeField.setError(getString(R.string.error_edit_text_empty));
				errorOccurred = true;
			}
			else {
				try {
					double lat = Double.valueOf(longitudeField.getText().toString().trim());
					// Accepts -180 to 180 inclusive; for example, -180.5 is rejected.
					if(lat < -180 || lat > 180)
						throw new NumberFormatException();
				}
				catch (NumberFormatException nfe){
					longitudeField.setError(getString(R.string.error_lat_number_range));
					errorOccurred = true;
				}
			}


			if(!errorOccurred){
				location.setName(addressField.getText().toString().trim());
				// These parses reuse the same trimmed text that passed the checks above, so they
				// do not throw.
				location.setLatitude(Double.valueOf(latitudeField.getText().toString().trim()));
				location.setLongitude(Double.valueOf(longitudeField.getText().toString().trim()));

				if(!editMode){
					// save the new location
					if(locationStore.saveLocation(location)){
						// exit activity
						finish();
					}else{
						UiUtils.showSnackbar(activity, getString(R.string.error_unsuccessful_saving), R.id.fixedConfirmationCoordinator);
					}
				}else{
					// update the edited location
					if(locationStore.updateLocation(location)){
						finish();
					}else{
						UiUtils.showSnackbar(activity, getString(R.string.error_unsuccessful_saving), R.id.fixedConfirmationCoordinator);
					}
				}
			}

			// The done item counts as handled even when validation or saving fails. The activity
			// then stays open with the errors or the snackbar shown.
			refactoredSuccessfully = true;

		}

		else if (item.getItemId() == android.R.id.home){
			refactoredSuccessfully = true;
			// Up behaves like back and leaves without saving.
			onBackPressed();
		}

		if (!refactoredSuccessfully)
			refactoredSuccessfully = super.onOptionsItemSelected(item);

		return refactoredSuccessfully;
	}
}
