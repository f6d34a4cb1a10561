// Stand-in for the Play Billing library (not served here): no store behind it, it answers unpaid.
package com.android.billingclient.api;

public class SkuDetails
{
	private final String sku;

	public SkuDetails(String sku)
	{
		this.sku = sku;
	}

	public String getSku()
	{
		return sku;
	}
}
