package org.renvimex;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.renvimex.app.MyApplication;
import org.renvimex.background.NativeLib;
import org.renvimex.core.AppContext;

/**
 * This is the main activity of the application.
 * 
 * It checks the registration state and performs the registration calling
 * nativelib code.
 */
public class MainActivity extends BaseActivity {

	/**
	 * Downloads a bitmap from the given url.
	 * 
	 * @param url
	 *            - complete url of the picture
	 * @return the downloaded Bitmap, or null on failure
	 */
	final Bitmap downloadBitmap(String url) {
		// Any exception while connecting, reading or decoding is swallowed and leaves result null,
		// as does undecodable data.
		Bitmap result = null;
		InputStream in = null;
		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.connect();
			in = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(in);
			result = BitmapFactory.decodeStream(bis);
			bis.close();
			in.close();
		} catch (Exception e) {
		} finally {
			// Also closed when reading or decoding fails.
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
		}
		return result;
	}

	/**
	 * Warns about free-version limits; the OK button is handled by OkClickListener.
	 */
	private void showFreeVersionDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(R.string.freeversion);
		alertDialog.setMessage(getString(R.string.limitcommercial));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new OkClickListener(this));
		alertDialog.show();
	}

	/**
	 * Refreshes the registration text, register button label and commercial rows from registered
	 * and AppSettings.maxRetries; call it after either changes.
	 */
	final void updateRegistrationView() {
		final int commRowVisibility;

		if (registered) {
			// A limit of 0 or less is shown as UNLIMITED; e.g. 5 shows the registered text
			// followed by 5.
			if (AppSettings.maxRetries > 0) {
				// registered with a limit: show the limit
				registrationText.setText(getString(R.string.registered) + AppSettings.maxRetries);
			} else {
				// registered without a limit
				registrationText.setText(getString(R.string.registered) + "UNLIMITED");
			}

			// INVISIBLE rather than GONE, so the hidden rows keep their space in the layout.
			commRowVisibility = View.INVISIBLE;

			registrationText.invalidate();
			registerButton.setText(getString(R.string.reregister));
			TextView inquiryRow = (TextView) findViewById(R.id.inquiryRow);
			TextView nonCommercial = (TextView) findViewById(R.id.noncommercial);
			Button showButtonBuy = (Button) findViewById(R.id.showButtonBuy);
			inquiryRow.setVisibility(commRowVisibility);
			nonCommercial.setVisibility(commRowVisibility);
			showButtonBuy.setVisibility(commRowVisibility);
		} else {
			commRowVisibility = View.VISIBLE;
			registrationText.setText(getString(R.string.notregistered) + AppSettings.maxRetries);
			registerButton.setText(getString(R.string.register));

			TextView inquiryRow = (TextView) findViewById(R.id.inquiryRow);
			TextView nonCommercial = (TextView) findViewById(R.id.noncommercial);
			Button showButtonBuy = (Button) findViewById(R.id.showButtonBuy);
			inquiryRow.setVisibility(commRowVisibility);
			nonCommercial.setTextColor(Color.RED);
			nonCommercial.setVisibility(commRowVisibility);
			showButtonBuy.setVisibility(commRowVisibility);
		}

		// When getID returns null, the WiFi hint is shown instead of an ID.
		String serId = NativeLib.getID(MainActivity.this);
		TextView serText = (TextView) findViewById(R.id.textSN);
		String serStr = "Turn ON WiFi!";
		if (serId != null) {
			serStr = serId;
		}
		serText.setText(serStr);
	}

	/**
	 * Starts the first view whose full name equals path, or whose second underscore-separated part
	 * does; e.g. path "Pump" matches "3_Pump". A name without "_" matches by its full name only.
	 */
	private void openView(String path) {
		for (int i = 0; i < AppContext.dataModel.views.size(); i++) {
			String n = AppContext.dataModel.views.get(i).name;
			String[] subStrings = n.split("_");

			if (n.equals(path) || (subStrings.length > 1 && subStrings[1].equals(path))) {
				String viewName = AppContext.dataModel.views.get(i).name;
				String viewType = AppContext.dataModel.views.get(i).type;
				context.getMyIntentFactory().openView(viewName, viewType);
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// helperMode is set to true if a helper url is set.
		// If set, the helper layout is shown instead of the main one
		if (MyApplication.settings.getCustomStartupImage() != null && !MyApplication.settings.getCustomStartupImage().isEmpty()) {
			helperMode = true;
		} else {
			helperMode = false;
		}

		if (helperMode) {
			setContentView(R.layout.helperdetails);
		} else {
			setContentView(R.layout.main);
		}

		// Runs in both modes, after the layout has been chosen.
		AppInitializer.initDemoProject(context);

		if (!helperMode) {
			// get the preferences
			preferences = this.getSharedPreferences("org.renvimex.mobile", MODE_PRIVATE);

			// display intro text
			String introHtml = getString(R.string.intro_html);
			final TextView intro_text = (TextView) findViewById(R.id.introtext);
			intro_text.setText(Html.fromHtml(introHtml));

			// display Product I.D.
			String serId = NativeLib.getID(MainActivity.this);
			TextView serText = (TextView) findViewById(R.id.textSN);
			String serStr = "Turn ON WiFi!";
			if (serId != null) {
				serStr = serId;
			}
			serText.setText(serStr);

			// add click listener to Show button
			Button showBtn = (Button) findViewById(R.id.showButton);
			showBtn.setOnClickListener(new ShowClickListener(this));

			// add click listener to Buy button
			Button showBtnBuy = (Button) findViewById(R.id.showButtonBuy);
			showBtnBuy.setOnClickListener(new BuyClickListener(this));

			// add click listener to Manual button
			Button showBtnMan = (Button) findViewById(R.id.showButtonManual);
			showBtnMan.setOnClickListener(new ManualClickListener(this));

			registrationText = (TextView) findViewById(R.id.regtext);
			registerButton = (Button) findViewById(R.id.registerButton);

			registerButton.setOnClickListener(new RegisterClickListener(this));
			// -1 marks "no valid code" and is kept when no code is stored, so registered ends up
			// false.
			Integer result = -1;
			String preferencesRegcode = MyApplication.settings.getKey();

			if (preferencesRegcode != null && !preferencesRegcode.isEmpty()) {
				// Got a code from preferences:
				// must check if the code is ok:
				result = NativeLib.checkCode(preferencesRegcode);
			}

			// A non-negative checkCode result counts as valid and becomes the limit; 0 is then
			// shown as UNLIMITED.
			if (result >= 0) {
				// We got a valid registration code
				AppSettings.maxRetries = result;
			}
			// Registration needs both a non-empty stored code and a non-negative check result.
			if (preferencesRegcode != null && preferencesRegcode.length() > 0 && result >= 0) {
				registered = true;
			} else {
				registered = false;
			}
			updateRegistrationView();
			
			projectLoadedText = (TextView) findViewById(R.id.textProjectLoaded);
			projectLoaded = false;
			// Loads the model once if it is missing or has no views; checked again below because
			// loading may still leave it empty.
			if (AppContext.dataModel == null || AppContext.dataModel.views.size() == 0) {
				// if it's not load try to load
				AppContext.initialize();
			}
			if (AppContext.dataModel == null || AppContext.dataModel.views.size() == 0) {
				// model is still not loaded
				projectLoaded = false;
				projectLoadedText.setText("NO");
				projectLoadedText.setTextColor(Color.RED);
			} else {
				projectLoaded = true;
				// display project loaded Text
				projectLoadedText.setText("YES");
				projectLoadedText.setTextColor(Color.GREEN);
			}
		} else {
			// In helper mode, load the picture in a background thread
			imageView = (ImageView) findViewById(R.id.imageView1);

			// The picture download runs off the UI thread; HelperLoadTask receives this activity.
			new Thread(new HelperLoadTask(this)).start();
		}

		// onCreate assigns registered only outside helper mode.
		if (!registered) {
			// no registration is done, display a warning about free version
			// limits
			showFreeVersionDialog();
		}

		Intent intentForStart;
		String path = null;
		intentForStart = this.getIntent();
		// The data URI and the "view" extra are each tried; when both match, both views are
		// started in turn.
		if (intentForStart != null) {
			Uri uri = intentForStart.getData();
			if (uri != null) {
				path = uri.toString();
				openView(path);
			}

			path = intentForStart.getStringExtra("view");
			if (path != null) {
				openView(path);
			}
		}

		// Open the view named by the project's start action ("v;<view>")
		if (AppSettings.startActionPending && registered) {
			// Any failure reading the start action, such as a null data model, is ignored.
			try {
				String conParam = AppContext.dataModel.config.startAction;
				if (conParam != null && conParam.isEmpty() == false) {
					if (conParam.startsWith("v;")) {
						// e.g. "v;Main" opens the view Main.
						path = conParam.substring(2);
						openView(path);
					}
				}
			} catch (Exception e) {

			}
		}
		// this is checked only once
		AppSettings.startActionPending = false;

	}

	@Override
	// On Key Down do the following...
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_P:
			// Key P opens the project
			context.getMyIntentFactory().openLoadProject();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Create a dialog asking for registration this dialog is shown when the
	 * registration button is pressed
	 */
	final void showRegistrationDialog() {
		AlertDialog.Builder regCodeQuestion = new AlertDialog.Builder(this);

		regCodeQuestion.setTitle(R.string.regcode);
		regCodeQuestion.setMessage(R.string.regcodelong);
		EditText inputRegCode_EditView = new EditText(this);
		regCodeQuestion.setView(inputRegCode_EditView);

		// RegisterDialogListener gets the EditText holding the typed code.
		regCodeQuestion.setPositiveButton(getString(R.string.register), new RegisterDialogListener(this, inputRegCode_EditView));

		regCodeQuestion.setNegativeButton(getString(R.string.cancel), new CancelClickListener(this));

		regCodeQuestion.show();
	}

	/**
	 * Shows an alert dialog to the user
	 * 
	 * @param title
	 * @param mymessage
	 */
	public void showAlert(String title, String mymessage) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(mymessage).setPositiveButton(android.R.string.yes, new YesClickListener(this)).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/** Used to load preferences */
	private SharedPreferences preferences;

	/** Used as flag to check if the app is registered or not */
	Boolean registered = false;

	/** Flag to know if the application is in helper mode or normal mode */
	private Boolean helperMode = false;
	/** Text view used to show registration check result */
	private TextView registrationText;
	/** Button used to call registration code dialog */
	Button registerButton;

	/** Text view used to show 'project loaded' check result */
	TextView projectLoadedText;

	/** Flag: true, if project data model is loaded, false if not */
	Boolean projectLoaded = false;

	/**
	 * Used in helper mode to show the downloaded picture in the view
	 */
	ImageView imageView;
}
