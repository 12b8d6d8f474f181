/*
 * Shows this device's messages page in a WebView. The device ID goes in the imei query parameter,
 * or an empty value when the telephony service returns null. JavaScript is enabled, and
 * CustomWebViewClient keeps every followed link inside the same view.
 */
package com.torlavia.barcode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MessagesActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messages);

		WebView wb=(WebView)findViewById(R.id.messagesWb);
		// Use our own WebViewClient so we don't fire off an intent to load urls
		wb.setWebViewClient(new CustomWebViewClient());

		WebSettings settings = wb.getSettings();
		settings.setJavaScriptEnabled(true);
		
		TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String valor="";
		if(mngr.getDeviceId()!= null) 
			valor = mngr.getDeviceId();
		else
			valor = "";
		String url="https://server.example/apps/qronda/messages.php?imei="+valor;
		wb.loadUrl(url);



	}

	private class CustomWebViewClient extends WebViewClient {
		@Override
		  public boolean shouldOverrideUrlLoading(WebView wb, String url) {
		  // The URL is loaded in the same view, and returning true stops the WebView from also
		  // loading it itself.
		  wb.loadUrl(url);
		  return true;
		}
	}

}
