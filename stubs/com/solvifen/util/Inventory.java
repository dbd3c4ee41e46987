// Stand-in for the in-app billing client's inventory: the purchases owned, by SKU. The billing
// stand-in never adds one, so it owns nothing.
package com.solvifen.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	private final Map<String, Purchase> acquisti = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku)
	{
		return acquisti.get(sku);
	}
}
