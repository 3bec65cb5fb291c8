/*
 * Reads and writes settings in two Android preference stores: a private named file (PREFS_NAME)
 * through the getSharedPrefs and putSharedPref overloads, and the app's default preferences
 * through the read-only getPreferences methods. The constructor registers the new object as the
 * static instance, so getInstance returns null until one has been built. Each call fetches the
 * preference store again from the saved context rather than caching it.
 */
package com.zalrizo.filesmaster;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppSettings {
	public static final String PREFS_NAME = "Filesmaster_GeneralPreferences";

	private Context context;
	
	private static AppSettings instance = null;
	
	public static AppSettings getInstance() {
		return instance;
	}
	
	/**
	 * Each construction replaces the static instance, so getInstance returns the most recently
	 * built object.
	 */
	AppSettings(Context context){ 
		this.context = context;
		AppSettings.instance = this;
	}
	
	public String getSharedPrefs(String key, String defaultValue){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(key, defaultValue);
	}
	
	public int getSharedPrefs(String key, int defaultValue){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(key, defaultValue);
	}
	
	public boolean getSharedPrefs(String key, boolean defaultValue){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defaultValue);
	}
	
	public boolean putSharedPref(String key, String value){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if ( editor != null ){
			editor.putString(key,value); 
			// commit writes the change synchronously before returning. Its boolean result is not
			// checked, so the method's true only means an editor was obtained.
			editor.commit();
			return true;
		}	
		return false;
	}
	
	public boolean putSharedPref(String key, int value){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if ( editor != null ){
			editor.putInt(key,value); 
			editor.commit();
			return true;
		}		
		return false;
	}
	
	public boolean putSharedPref(String key, boolean value){
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if ( editor != null ){
			editor.putBoolean(key,value); 
			editor.commit();
			return true;
		}		
		return false;
	}	

	public String getPreferencesString(String prefName, String defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(prefName, defaultValue);
    }
	
	public boolean getPreferencesBoolean(String prefName, boolean defaultValue){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(prefName,defaultValue);
	}
	
	public int getPreferencesInteger(String prefName, int defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        try{
        	// The value is expected to be stored as text and is parsed here. The default is turned
        	// into a string so that a missing key parses back to it. For example, "42" gives 42,
        	// while "abc" throws NumberFormatException, which is swallowed so the default is kept.
        	defaultValue = Integer.parseInt(prefs.getString(prefName, Integer.toString(defaultValue)));
        }catch (Exception e) {
        }
       
        return defaultValue;
    }
	   
    public long getPreferencesLong(String prefName, long defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
       
        // Unlike getPreferencesInteger, this reads a stored long directly, and no exception is
        // caught here.
        return prefs.getLong(prefName, defaultValue);
    }  
}
