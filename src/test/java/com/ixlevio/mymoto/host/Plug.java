package com.ixlevio.mymoto.host;

import com.ixlevio.mymoto.share.SupportSendHTTPMess;

import java.io.IOException;

import standin.AccountServer;

/**
 * Plugs the stand-ins of stubs/ into the app on Robolectric.
 */
public class Plug {

	/** Starts the account and upload server stand-in and points the app's base URLs at it. */
	public static AccountServer accounts(String... validDevices) throws IOException {
		AccountServer server = new AccountServer(validDevices).start();
		SupportSendHTTPMess.mymotoGeneralUrl = server.webserviceUrl();
		SupportSendHTTPMess.incardocGeneralUrl = server.uploadServiceUrl();
		return server;
	}
}
