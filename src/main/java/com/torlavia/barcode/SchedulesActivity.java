/*
 * Shows a server-hosted schedules page in a WebView with JavaScript enabled, passing the device ID
 * as the imei query parameter. Links followed inside the page load in the same WebView.
 */
package com.torlavia.barcode;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SchedulesActivity extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedules);
        	
        WebView myWebView = (WebView) findViewById(R.id.schedulesWb);
        myWebView.setWebViewClient(new CustomWebViewClient());
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        // getDeviceId can return null; blanking it makes the URL end in "imei=" instead of
        // "imei=null".
        if(deviceId==null){ deviceId=""; }
        
        myWebView.loadUrl("https://app-server.example/apps/qronda/schedules.php?imei="+deviceId);
        
       
	}
	private class CustomWebViewClient extends WebViewClient {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // Loading the URL here and returning true keeps navigation inside this WebView.
	        view.loadUrl(url);
	        return true;
	    }
	}
}
