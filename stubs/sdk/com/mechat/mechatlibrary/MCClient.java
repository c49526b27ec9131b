// Stand-in for the MeChat customer-service SDK's client (com.mechat.mechatlibrary.MCClient).
// The chat service cannot be reached, so no conversation screen opens; the request is logged.
package com.mechat.mechatlibrary;

import android.util.Log;

public class MCClient {

	private static final MCClient INSTANCE = new MCClient();

	public static MCClient getInstance() {
		return INSTANCE;
	}

	public void startMCConversationActivity(MCOnlineConfig config) {
		Log.i("MCClient", "customer-service chat is not available");
	}
}
