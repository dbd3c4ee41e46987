// Stand-in for the in-app billing client: no billing service is reached. It always answers unpaid:
// setup succeeds, the inventory owns nothing and every purchase flow ends in a failure result.
// Results reach the listeners on the UI thread, posted through a Handler on the main Looper.
package com.solvifen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper
{
	private static final int RISPOSTA_OK = 0;
	private static final int RISPOSTA_NON_DISPONIBILE = 3;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey)
	{
	}

	public void enableDebugLogging(boolean enable)
	{
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				listener.onIabSetupFinished(new IabResult(RISPOSTA_OK, "Setup successful."));
			}
		});
	}

	public boolean subscriptionsSupported()
	{
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				listener.onQueryInventoryFinished(new IabResult(RISPOSTA_OK, "Inventory refresh successful."),
						new Inventory());
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData)
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				listener.onIabPurchaseFinished(new IabResult(RISPOSTA_NON_DISPONIBILE,
						"Billing service unavailable."), null);
			}
		});
	}

	/** No purchase flow ever waits for an activity result here, so nothing is handled. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		return false;
	}
}
