/*
 * Application subclass that saves the application context and one AppSettings object in static
 * fields during onCreate, so the static getters work from anywhere once the app has started.
 * getResText depends on that saved context. It also offers helpers for the package version name
 * and the WebView user-agent string.
 */
package com.zalrizo.filesmaster;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.webkit.WebView;

import com.zalrizo.filesmaster.utils.Logger;

public class MyApplication extends Application {
	private static AppSettings appSettings;
	private static Context ctx;
	
	@Override
	public void onCreate() {
        super.onCreate();
        ctx = getApplicationContext();
        appSettings = new AppSettings(ctx);
    }

	public static AppSettings getAppSettings() {
		return appSettings;
	}

	public static Context getMyApplicationContext() {
        return ctx;
    }
      
    @Override
    public void onLowMemory(){
    	super.onLowMemory();
    }

    @Override
    public void onTerminate(){
    	super.onTerminate();
		// After this, getMyApplicationContext returns null and getResText throws
		// NullPointerException.
		ctx = null;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public String getSoftwareVersion() {
		try {
	        return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch ( PackageManager.NameNotFoundException e ) {
			Logger.e("MyApplication", "Package name not found!");
			// A text placeholder is returned instead of throwing, so callers always receive a
			// string.
			return "version not found";
		}
	}

    public String getUserAgent(){
        WebView tempWebView = new WebView(this); // Create temporary webview to obtain user agent string.
        String userAgent = tempWebView.getSettings().getUserAgentString();
        // The user-agent string has already been read, so the temporary view can be freed at once.
        tempWebView.destroy();
        return userAgent;
    }

    public static String getResText(int resId){ //get particular string from string.xml
        return ctx.getString(resId);
    }
}
