// Stand-in for the Play Billing library (not served here): no store behind it, it answers unpaid.
package com.android.billingclient.api;

import java.util.List;

public class Purchase
{
	private final String sku;

	public Purchase(String sku)
	{
		this.sku = sku;
	}

	public String getSku()
	{
		return sku;
	}

	public static class PurchasesResult
	{
		private final List<Purchase> purchasesList;

		public PurchasesResult(List<Purchase> purchasesList)
		{
			this.purchasesList = purchasesList;
		}

		public List<Purchase> getPurchasesList()
		{
			return purchasesList;
		}
	}
}
