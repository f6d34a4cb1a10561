// Stand-in for the Play Billing library (not served here): no store behind it, it answers unpaid.
package com.android.billingclient.api;

public interface BillingClientStateListener
{
	void onBillingSetupFinished(int resultCode);

	void onBillingServiceDisconnected();
}
