// Stand-in for the in-app billing client's purchase record: the SKU bought and the developer
// payload sent with the purchase. The billing stand-in never creates one.
package com.solvifen.util;

public class Purchase
{
	private final String sku;
	private final String developerPayload;

	Purchase(String sku, String developerPayload)
	{
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku()
	{
		return sku;
	}

	public String getDeveloperPayload()
	{
		return developerPayload;
	}

	public String toString()
	{
		return "Purchase: " + sku;
	}
}
