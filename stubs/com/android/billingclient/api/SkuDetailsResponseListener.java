// Stand-in for the Play Billing library (not served here): no store behind it, it answers unpaid.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener
{
	void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
