/*
 * Passes launch data held in the static MainApplication.launchData to JavaScript through the
 * openWithScheme action, once per value. initialize picks a Context from the web view, falling
 * back to the application and then the Cordova context.
 */
package org.apache.cordova.Scheme;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.yisun.app.MainApplication;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class Scheme extends CordovaPlugin{
	private Context mContext;
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		mContext = webView.getContext();
		if (mContext == null) {
			mContext = cordova.getActivity().getApplication();
			if (mContext == null) mContext = cordova.getContext();
		}
	}
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		if(action.equals("openWithScheme")){
			cordova.getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Log.e("XJ=","Scheme->run:" + MainApplication.launchData);
					// Null or empty data replies with an empty string; otherwise data "abc"
					// replies "notification,abc".
					if(TextUtils.isEmpty(MainApplication.launchData)){
						callbackContext.success("");
					}else{
						callbackContext.success("notification," + MainApplication.launchData);
					}
					// Clearing after the reply makes the data one-shot: later calls get an empty
					// string until launchData is set again.
					MainApplication.launchData = "";
				}
			});
			// Returns at once; the reply is sent later on the UI thread.
			return true;
		}
		return false;
	}
}
