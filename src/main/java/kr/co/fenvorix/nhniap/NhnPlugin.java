/*
 * Starts a purchase by launching NhnProxyActivity with the app code, IAP key, product code, price
 * and developer payload stored as extras under these key constants, which the proxy reads back;
 * the result reaches Unity from the proxy, not from here.
 */
package kr.co.fenvorix.nhniap;

import android.content.Intent;

public class NhnPlugin extends NhnPluginBase {

	public static final String APPCODE = "APPCODE";
	public static final String IAPKEY = "IAPKEY";
	public static final String PRODUCTCODE = "PRODUCTCODE";
	public static final String PRICE = "PRICE";
	public static final String DEVELOPERPAYLOAD = "DEVELOPERPAYLOAD";

	/** Starts NhnProxyActivity with the purchase parameters as intent extras. */
	public boolean NhnPurchaseProduct(String appCode, String IAP_KEY, 
			String productCode, int price, String developerPayload) {
		Intent proxyStarter = new Intent(getActivity(), NhnProxyActivity.class);
		
		proxyStarter.putExtra(APPCODE, appCode);
		proxyStarter.putExtra(IAPKEY, IAP_KEY);
		proxyStarter.putExtra(PRODUCTCODE, productCode);
		proxyStarter.putExtra(PRICE, price);
		proxyStarter.putExtra(DEVELOPERPAYLOAD, developerPayload);
		
		getActivity().startActivity(proxyStarter);
		
		// True as soon as the activity start has been requested; the purchase result is reported
		// later by the proxy activity.
		return true;
	}
	
}
