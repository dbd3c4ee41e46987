/*
 * Acts as the launch screen. It loads a serialized Progressi object from the private file
 * "progressi" and uses its stored timestamp to choose between an in-app billing subscription check
 * and the normal profile and home flow. The billing path runs through ck(), which sets up
 * IabHelper asynchronously and then queries inventory through mGotInventoryListener; purchases
 * come back through onActivityResult and mPurchaseFinishedListener. A confirmed subscription
 * refreshes the timestamp and continues into checkSettings(). Every setContentView replaces the
 * view hierarchy, so each method that swaps layouts looks its views up again before using them.
 */
package com.solvifen;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvifen.util.IabHelper;
import com.solvifen.util.IabResult;
import com.solvifen.util.Inventory;
import com.solvifen.util.Purchase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.Locale;

public class MainActivity extends Activity
{

	// Debug tag, for logging
	static final String TAG = "DroidZone";

	// SKU for the yearly subscription
	static final String YS = "year_subscription";

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// The helper object
	IabHelper mHelper;

	/**
	 * Bound from the home_info_varie layout, both in onCreate and again in mostraInfoFallimento
	 * after that layout is set again.
	 */
	Button buttonEsci;
	TextView textViewInfoVarie;
	TextView infoLoading;
	ProgressBar progressBarCaricamento;

	/**
	 * Loaded once in onCreate; its last-check timestamp is rewritten and saved after each
	 * confirmed subscription.
	 */
	Progressi progressi;
	Locale locale;
	/**
	 * Assigned only in risolviAnomalie.
	 */
	SQLiteDatabase db;
	Configuration config;
	ImageView imageViewImmagineProfilo;
	/**
	 * Set by checkSettings and again after a profile is saved; gotoActivity and
	 * caricaDettagliProfilo read it.
	 */
	UserReferences ur;
	LinearLayout linearLayoutInfoProfilo;
	TextView textViewSaluto;

	/**
	 * The six collapsible panels of the home layout. Only visualizzaHome binds them, so showInfo
	 * needs the home layout to have been shown first.
	 */
	private LinearLayout linearLayoutInfoMenu;
	private LinearLayout linearLayoutInfoMenuAlimenti;
	private LinearLayout linearLayoutInfoPasti;
	private LinearLayout linearLayoutInfoMenuProfilo;
	private LinearLayout linearLayoutInfoListeSpesa;
	private LinearLayout linearLayoutInfoMenuInformati;

	/**
	 * Arrow icons paired one-to-one with the panels above: arrow_down_pic when a panel is
	 * collapsed, arrow_up_pic when it is expanded.
	 */
	private ImageView frecciaMenuAlimenti;
	private ImageView frecciaMenu;
	private ImageView frecciaPasti;
	private ImageView frecciaMenuProfilo;
	private ImageView frecciaMenuListeSpesa;
	private ImageView frecciaMenuInformati;

	View actualView;
	View nextView;

	Handler handler = new Handler();

	/**
	 * True once the inventory holds a YS purchase with a matching payload, or after a YS purchase
	 * succeeds.
	 */
	boolean mYSubscription = false;

	private Handler mHandler = new Handler();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);

		config = getBaseContext().getResources().getConfiguration();

		// Verifica file progressi
		progressi = verificaFileProgressi();

		// The startup message layout; the exit button stays hidden until a failure reveals it.
		setContentView(R.layout.home_info_varie);

		// Componenti grafici
		buttonEsci = (Button) findViewById(R.id.buttonEsciApplicazione);
		progressBarCaricamento = (ProgressBar) findViewById(R.id.progressBarCaricamento);
		textViewInfoVarie = (TextView) findViewById(R.id.textViewInfoVarie);

		buttonEsci.setVisibility(View.INVISIBLE);
		textViewInfoVarie.setText(getBaseContext().getString(
				R.string.avvioInCorso));

		// Set to true when the subscription check is due.
		boolean fascia = true;

		// Se è passata 1 settimana dall'ultimo controllo verifica la licenza
		String progr = progressi.getLast();
		// The timestamp is milliseconds since the epoch stored as a string, so it must parse as a
		// long. 604800000 is 7 × 24 × 3600 × 1000, one week. A check stored 3 days ago gives
		// 259200000, which is below the limit, so billing is skipped; 8 days ago gives 691200000
		// and billing runs.
		if (progr != null)
			if (System.currentTimeMillis() - Long.parseLong(progr) < 604800000L)
				fascia = false;
			else
				fascia = true;
		else
		// Prima installazione
		{
			// With no stored timestamp, now is saved as the last check, which grants a week before
			// billing runs. The "jzonedb" database is deleted so the install starts without old
			// data.
			progressi.setLast("" + System.currentTimeMillis());
			salvaFileProgressi(progressi);
			fascia = false;
			getBaseContext().deleteDatabase("jzonedb");
		}

		// When the check is due, a blank layout is shown while ck() works asynchronously. It ends
		// on the licence screen, the failure screen or checkSettings().
		if (fascia)
		{
			setContentView(R.layout.home_black);
			ck();
		}
		else
			checkSettings();

		// Runs on both branches, straight after the check starts, without waiting for billing to
		// finish.
		risolviAnomalie();
	}

	/**
	 * Serializes progr into the private file "progressi", replacing its contents. Returns false if
	 * opening or writing throws, true otherwise; no shown caller reads the result.
	 */
	private boolean salvaFileProgressi(Progressi progr)
	{
		boolean ritorno = true;

		// Controllo per la creazione del file
		FileOutputStream fos = null;
		try
		{
			fos = getBaseContext().openFileOutput("progressi",
					MODE_PRIVATE);
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
			ritorno = false;
		}
		ObjectOutputStream os;
		try
		{
			os = new ObjectOutputStream(fos);
			os.writeObject(progr);
			os.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			ritorno = false;
		}
		return ritorno;
	}

	/**
	 * Reads the serialized object back. A missing file, a corrupt stream or an unknown class all
	 * leave the result null. In that case a new Progressi is written to the file and returned, and
	 * onCreate then inspects that new object.
	 */
	private Progressi verificaFileProgressi()
	{
		Progressi progressiSalvati = null;

		// Lettura
		FileInputStream fis = null;
		try
		{
			fis = getBaseContext().openFileInput("progressi");
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}

		ObjectInputStream is;
		if (fis != null)
		{
			try
			{
				is = new ObjectInputStream(fis);
				progressiSalvati = (Progressi) is.readObject();
				is.close();
			}
			catch (StreamCorruptedException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
		}

		if (progressiSalvati == null)
		{
			// Controllo per la creazione del file
			FileOutputStream fos = null;
			try
			{
				fos = getBaseContext().openFileOutput("progressi",
						MODE_PRIVATE);
			}
			catch (FileNotFoundException e1)
			{
				e1.printStackTrace();
			}
			ObjectOutputStream os;
			try
			{
				os = new ObjectOutputStream(fos);
				progressiSalvati = new Progressi();
				os.writeObject(progressiSalvati);
				os.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return progressiSalvati;
	}

	/**
	 * Click handler that starts the subscription purchase. mHelper exists only after ck(), which
	 * runs only on the billing path. The result comes back through onActivityResult, which hands
	 * it to mHelper, which then calls mPurchaseFinishedListener.
	 */
	public void acquistaSottoscrizione(View view)
	{
		if (!mHelper.subscriptionsSupported())
		{
			mostraInfoFallimento("Subscriptions not supported on your device yet. Sorry!");
			return;
		}

		// Must stay identical to the string compared in verifyDeveloperPayload, or bought
		// subscriptions will not be recognised.
		String payload = "@!@";

		// launch the subscription purchase UI flow.
		// We will be notified of completion via
		// mPurchaseFinishedListener
		Log.d(TAG, "Launching purchase flow for 1year subscription.");
		mHelper.launchPurchaseFlow(this, YS, "subs",
				RC_REQUEST, mPurchaseFinishedListener, payload);
	}

	/**
	 * Sets home_info_varie again and rebinds its views, because the old references belong to a
	 * replaced layout. The given text is only logged; the user sees the fixed acquistoNonRiuscito
	 * message and the exit button.
	 */
	void mostraInfoFallimento(String testo)
	{
		setContentView(R.layout.home_info_varie);

		// Componenti grafici
		buttonEsci = (Button) findViewById(R.id.buttonEsciApplicazione);
		progressBarCaricamento = (ProgressBar) findViewById(R.id.progressBarCaricamento);
		textViewInfoVarie = (TextView) findViewById(R.id.textViewInfoVarie);

		Log.e("", testo);

		progressBarCaricamento.setVisibility(View.GONE);
		textViewInfoVarie.setText(getResources().getString(
				R.string.acquistoNonRiuscito));
		buttonEsci.setVisibility(View.VISIBLE);
	}

	/**
	 * Restarts the one-week window by storing the current time, then moves on to the normal
	 * profile check.
	 */
	void mostraInfoSuccesso(String testo)
	{
		Log.d("", testo);

		progressi.setLast("" + System.currentTimeMillis());
		salvaFileProgressi(progressi);

		checkSettings();
	}

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p)
	{
		String payload = p.getDeveloperPayload();

		// Exact, case-sensitive comparison against the tag sent in acquistaSottoscrizione.
		return payload.equals("@!@");
	}

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		// Called by mHelper after queryInventoryAsync in ck(). A failed query goes to the failure
		// screen; otherwise the result decides between the licence screen and continuing.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory)
		{
			Log.d(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure())
			{
				mostraInfoFallimento("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */

			Purchase sub = inventory.getPurchase(YS);
			// getPurchase gives null when YS is not owned. Ownership needs both a purchase and a
			// matching payload, and the null test comes first so the payload is never read from a
			// null purchase.
			mYSubscription = (sub != null && verifyDeveloperPayload(sub));

			if (mYSubscription == false)
			{
				Log.d("", "Non ho la sottoscrizione");
				setContentView(R.layout.home_verifica_licenza);
			}
			else
				mostraInfoSuccesso("Ho la sottoscrizione");

			Log.d(TAG,
					"User "
							+ (mYSubscription ? "HAS" : "DOES NOT HAVE")
							+ " infinite gas subscription.");
			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	// Listener that's called when we finish a purchase
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		// Receives the outcome of launchPurchaseFlow. A failure or a payload mismatch shows the
		// failure screen and stops there.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			if (result.isFailure())
			{
				mostraInfoFallimento("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase))
			{
				mostraInfoFallimento("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// Only the YS SKU changes state; a successful purchase of any other SKU passes through
			// silently.
			if (purchase.getSku().equals(YS))
			{
				// The timestamp is saved here and again inside mostraInfoSuccesso, so the file is
				// written twice with almost the same time.
				progressi.setLast("" + System.currentTimeMillis());
				salvaFileProgressi(progressi);
				mostraInfoSuccesso("1year subscription purchased.");
				mYSubscription = true;
			}
		}
	};

	/**
	 * Creates the billing helper and starts its asynchronous setup. The inventory query is issued
	 * only inside the setup callback, because it must not run before setup completes. A setup
	 * failure stops at the failure screen.
	 */
	private void ck()
	{
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(MainActivity.this, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess())
				{
					// Oh noes, there was a problem.
					mostraInfoFallimento("Problem setting up in-app billing: "
							+ result);
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Loads the active user through UserReferences. With an active user it shows the home layout
	 * and fills in the profile area; otherwise it shows the no-profile layout. visualizzaHome
	 * already calls caricaDettagliProfilo, so the profile details are filled twice on this path.
	 */
	private void checkSettings()
	{
		ur = UserReferences.getUserReferences(this);
		ur.caricaDatiUtenteAttivo();

		if (ur.isActive())
		{
			visualizzaHome(null);
			caricaDettagliProfilo();
		}
		else
			setContentView(R.layout.home_no_profile);
	}

	/**
	 * Accordion behaviour for the six sections. Tapping a header whose panel is open collapses it.
	 * Otherwise that panel opens and the other five close. For example, tapping linearLayoutPasti
	 * while the Menu panel is open shows Pasti with an up arrow and hides Menu with a down arrow.
	 * An id that matches no header does nothing.
	 */
	public void showInfo(View view)
	{
		if (view.getId() == R.id.linearLayoutMenuAlimenti)
		{
			if (linearLayoutInfoMenuAlimenti.getVisibility() == View.VISIBLE)
			{
				linearLayoutInfoMenuAlimenti.setVisibility(View.GONE);
				frecciaMenuAlimenti.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
			}
			else
			{
				linearLayoutInfoMenuAlimenti.setVisibility(View.VISIBLE);
				frecciaMenuAlimenti.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_up_pic));
				linearLayoutInfoMenu.setVisibility(View.GONE);
				frecciaMenu.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoPasti.setVisibility(View.GONE);
				frecciaPasti.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoMenuProfilo.setVisibility(View.GONE);
				frecciaMenuProfilo.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoListeSpesa.setVisibility(View.GONE);
				frecciaMenuListeSpesa.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoMenuInformati.setVisibility(View.GONE);
				frecciaMenuInformati.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
			}
		}
		else if (view.getId() == R.id.linearLayoutMenu)
		{
			if (linearLayoutInfoMenu.getVisibility() == View.VISIBLE)
				{
				linearLayoutInfoMenu.setVisibility(View.GONE);
				frecciaMenu.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				}
			else
			{
				linearLayoutInfoMenu.setVisibility(View.VISIBLE);
				frecciaMenu.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_up_pic));
				linearLayoutInfoMenuAlimenti.setVisibility(View.GONE);
				linearLayoutInfoPasti.setVisibility(View.GONE);
				frecciaPasti.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				frecciaMenuAlimenti.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoMenuProfilo.setVisibility(View.GONE);
				frecciaMenuProfilo.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoListeSpesa.setVisibility(View.GONE);
				frecciaMenuListeSpesa.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoMenuInformati.setVisibility(View.GONE);
				frecciaMenuInformati.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
			}
		}
		else if (view.getId() == R.id.linearLayoutPasti)
		{
			if (linearLayoutInfoPasti.getVisibility() == View.VISIBLE)
			{
				linearLayoutInfoPasti.setVisibility(View.GONE);
				frecciaPasti.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
			}
			else
			{
				linearLayoutInfoPasti.setVisibility(View.VISIBLE);
				frecciaPasti.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_up_pic));
				linearLayoutInfoMenuAlimenti.setVisibility(View.GONE);
				linearLayoutInfoMenu.setVisibility(View.GONE);
				frecciaMenu.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				frecciaMenuAlimenti.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoMenuProfilo.setVisibility(View.GONE);
				frecciaMenuProfilo.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoListeSpesa.setVisibility(View.GONE);
				frecciaMenuListeSpesa.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoMenuInformati.setVisibility(View.GONE);
				frecciaMenuInformati.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
			}
		}
		else if (view.getId() == R.id.linearLayoutMenuProfilo)
		{
			if (linearLayoutInfoMenuProfilo.getVisibility() == View.VISIBLE)
			{
				linearLayoutInfoMenuProfilo.setVisibility(View.GONE);
				frecciaMenuProfilo.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
			}
			else
			{
				linearLayoutInfoMenuProfilo.setVisibility(View.VISIBLE);
				frecciaMenuProfilo.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_up_pic));
				linearLayoutInfoMenuAlimenti.setVisibility(View.GONE);
				frecciaMenuAlimenti.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoPasti.setVisibility(View.GONE);
				frecciaPasti.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoMenu.setVisibility(View.GONE);
				frecciaMenu.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoListeSpesa.setVisibility(View.GONE);
				frecciaMenuListeSpesa.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoMenuInformati.setVisibility(View.GONE);
				frecciaMenuInformati.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
			}
		}
		else if (view.getId() == R.id.linearLayoutListeSpesa)
		{
			if (linearLayoutInfoListeSpesa.getVisibility() == View.VISIBLE)
			{
				linearLayoutInfoListeSpesa.setVisibility(View.GONE);
				frecciaMenuListeSpesa.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
			}
			else
			{
				linearLayoutInfoListeSpesa.setVisibility(View.VISIBLE);
				frecciaMenuListeSpesa.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_up_pic));
				linearLayoutInfoMenuAlimenti.setVisibility(View.GONE);
				frecciaMenuAlimenti.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoPasti.setVisibility(View.GONE);
				frecciaPasti.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoMenu.setVisibility(View.GONE);
				frecciaMenu.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoMenuProfilo.setVisibility(View.GONE);
				frecciaMenuProfilo.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoMenuInformati.setVisibility(View.GONE);
				frecciaMenuInformati.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
			}
		}
		else if (view.getId() == R.id.linearLayoutMenuInformati)
		{
			if (linearLayoutInfoMenuInformati.getVisibility() == View.VISIBLE)
			{
				linearLayoutInfoMenuInformati.setVisibility(View.GONE);
				frecciaMenuInformati.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
			}
			else
			{
				linearLayoutInfoMenuInformati.setVisibility(View.VISIBLE);
				frecciaMenuInformati.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_up_pic));
				linearLayoutInfoMenuAlimenti.setVisibility(View.GONE);
				frecciaMenuAlimenti.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoMenu.setVisibility(View.GONE);
				frecciaMenu.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoPasti.setVisibility(View.GONE);
				frecciaPasti.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoListeSpesa.setVisibility(View.GONE);
				frecciaMenuListeSpesa.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
				linearLayoutInfoMenuProfilo.setVisibility(View.GONE);
				frecciaMenuProfilo.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down_pic));
			}
		}

	}

	/**
	 * Maps each home button id to the activity it starts. Only the profile button uses
	 * startActivityForResult, with request code 0, so its result reaches onActivityResult.
	 */
	public void gotoActivity(View view)
	{
		Intent intent;

		if (view.getId() == R.id.pulsanteAlimenti)
		{
			intent = new Intent(this, com.solvifen.Alimenti_vista.class);
			startActivity(intent);
		}
		else if (view.getId() == R.id.pulsanteInformati)
		{
			intent = new Intent(this, com.solvifen.Informati.class);
			startActivity(intent);
		}
		else if (view.getId() == R.id.pulsanteMenu)
		{
			intent = new Intent(this, com.solvifen.Menu.class);
			startActivity(intent);
		}
		else if (view.getId() == R.id.pulsantePasti)
		{
			intent = new Intent(this, com.solvifen.Pasti.class);
			startActivity(intent);
		}
		else if (view.getId() == R.id.pulsanteListeSpesa)
		{
			intent = new Intent(this, com.solvifen.Liste_Spesa.class);
			startActivity(intent);
		}
		else if (view.getId() == R.id.pulsanteProfilo)
		{
			// An active user opens the edit screen for that profile id; with no active user the
			// creation wizard opens instead.
			if (ur.isActive())
			{
				intent = new Intent(this,
						Profilo_aggiungi_modifica.class);
				intent.putExtra("PROFILO_ID", ur.getProfilo_id());
			}
			else
				intent = new Intent(this, Profilo_wizard.class);
			startActivityForResult(intent, 0);
		}
	}

	public void chiudiApplicazione(View view)
	{
		finish();
	}

	/**
	 * Deletes both the database and the progress file, then finishes. The next start therefore
	 * finds no saved progress file.
	 */
	public void noAltraSettimana(View view)
	{
		getBaseContext().deleteDatabase("jzonedb");
		getBaseContext().deleteFile("progressi");
		chiudiApplicazione(null);
	}

	/**
	 * Starts the wizard with request code 10 and passes the same code as the REQUEST_CODE extra.
	 */
	public void creaProfilo(View view)
	{
		Intent intent = new Intent(getBaseContext(), Profilo_wizard.class);
		intent.putExtra("REQUEST_CODE", 10);
		startActivityForResult(intent, 10);
	}

	/**
	 * Hides the profile area when there is no active user. The view can be missing from the
	 * current layout, hence the null check there. With an active user it shows the photo and
	 * greeting.
	 */
	private void caricaDettagliProfilo()
	{
		if (ur == null || ur.isActive == false)
		{
			linearLayoutInfoProfilo = (LinearLayout) findViewById(R.id.linearLayoutInfoProfilo);
			if (linearLayoutInfoProfilo != null)
				linearLayoutInfoProfilo.setVisibility(View.GONE);
		}
		else
		{
			linearLayoutInfoProfilo = (LinearLayout) findViewById(R.id.linearLayoutInfoProfilo);
			linearLayoutInfoProfilo.setVisibility(View.VISIBLE);

			imageViewImmagineProfilo = (ImageView) findViewById(R.id.imageViewImmagineProfilo);
			textViewSaluto = (TextView) findViewById(R.id.textViewSaluto);

			String imageFullPath = ur.getProfilo_path_img();
			File f = imageFullPath != null ? new File(imageFullPath) : null;
			// Short-circuit evaluation means f is dereferenced only when the path is non-null. A
			// null, empty or missing path falls back to a placeholder: the male one for sex value
			// 1 and the female one for any other value.
			if (imageFullPath == null || imageFullPath.equals("")
					|| f.exists() == false)
				if (ur.getProfilo_sesso() == 1)
					imageViewImmagineProfilo.setImageDrawable(getResources()
							.getDrawable(R.drawable.photo_ph_male));
				else
					imageViewImmagineProfilo.setImageDrawable(getResources()
							.getDrawable(R.drawable.photo_ph_female));
			else
				imageViewImmagineProfilo.setImageDrawable(Drawable
						.createFromPath(ur.getProfilo_path_img()));

			// The greeting is the testoCiao string, a space, then the profile name.
			textViewSaluto.setText(getResources().getString(R.string.testoCiao)
					+ " " + ur.getProfilo_nome());
		}
	}

	/**
	 * Inflates the home layout, binds all six panel and arrow pairs, and starts with every panel
	 * collapsed, then fills in the profile area. Also usable as a click handler, since the view
	 * argument is ignored.
	 */
	public void visualizzaHome(View view)
	{
		this.setContentView(R.layout.home);

		frecciaMenuAlimenti = (ImageView) findViewById(R.id.frecciaMenuAlimenti);
		linearLayoutInfoMenuAlimenti = (LinearLayout) findViewById(R.id.linearLayoutInfoMenuAlimenti);
		linearLayoutInfoMenuAlimenti.setVisibility(View.GONE);

		frecciaMenu = (ImageView) findViewById(R.id.frecciaMenu);
		linearLayoutInfoMenu = (LinearLayout) findViewById(R.id.linearLayoutInfoMenu);
		linearLayoutInfoMenu.setVisibility(View.GONE);

		frecciaPasti = (ImageView) findViewById(R.id.frecciaPasti);
		linearLayoutInfoPasti = (LinearLayout) findViewById(R.id.linearLayoutInfoPasti);
		linearLayoutInfoPasti.setVisibility(View.GONE);

		frecciaMenuProfilo = (ImageView) findViewById(R.id.frecciaMenuProfilo);
		linearLayoutInfoMenuProfilo = (LinearLayout) findViewById(R.id.linearLayoutInfoMenuProfilo);
		linearLayoutInfoMenuProfilo.setVisibility(View.GONE);

		frecciaMenuListeSpesa = (ImageView) findViewById(R.id.frecciaMenuListeSpesa);
		linearLayoutInfoListeSpesa = (LinearLayout) findViewById(R.id.linearLayoutInfoListeSpesa);
		linearLayoutInfoListeSpesa.setVisibility(View.GONE);
		
		frecciaMenuInformati = (ImageView) findViewById(R.id.frecciaMenuInformati);
		linearLayoutInfoMenuInformati = (LinearLayout) findViewById(R.id.linearLayoutInfoMenuInformati);
		linearLayoutInfoMenuInformati.setVisibility(View.GONE);

		caricaDettagliProfilo();
	}

	/**
	 * A RC_REQUEST result goes to mHelper, which calls mPurchaseFinishedListener when it handles
	 * it. The later checks test resultCode, not requestCode, so any started activity returning 10
	 * or 3 triggers them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_REQUEST)
		{
			if (!mHelper.handleActivityResult(requestCode, resultCode, data))
				super.onActivityResult(requestCode, resultCode, data);
			else
				Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
		// Profilo salvato
		if (resultCode == 10)
		{
			Toast toast = Toast.makeText(this,
					getString(R.string.testoProfiloSalvato), Toast.LENGTH_SHORT);
			toast.show();
			ur = UserReferences.getUserReferences(this);
			ur.caricaDatiUtenteAttivo();
			// After the saved profile is reloaded it is marked active, so the home and profile
			// views that follow treat it as the current user.
			ur.setActive(true);
			visualizzaHome(null);
		}
		// Profilo cancellato
		if (resultCode == 3)
		{
			Toast toast = Toast.makeText(this,
					getString(R.string.testoProfiloCancellato),
					Toast.LENGTH_SHORT);
			toast.show();
			this.setContentView(R.layout.home_no_profile);
		}
	}

	/**
	 * Opens the writable database through DbInteraction and deletes each row of table menu whose
	 * menu_elenco_pasti column holds an empty text. This runs on every start.
	 */
	private void risolviAnomalie()
	{
		DbInteraction databaseInteraction = DbInteraction.getDbInteraction(this);
		db = databaseInteraction.getWritableDatabase();

		db.execSQL("delete from menu where menu_elenco_pasti=''");
	}
}
