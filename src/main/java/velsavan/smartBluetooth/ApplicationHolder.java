package velsavan.smartBluetooth;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import velsavan.datetime.BluetoothController;
import velsavan.datetime.TraceLog;
import velsavan.datetime.TtsManager;

/**
 * Holds what the screens, the service and the receivers share: the application context, the
 * stored settings, the Bluetooth controller, the speech engine and the location updates.
 */
public class ApplicationHolder
{
	private static final String PREFERENCES_NAME = "smartBluetooth";
	
	/**
	 * The eleven settings with their defaults; any other key is refused.
	 */
	private static final Map<String, String> DEFAULTS = new HashMap<String, String>();
	static
	{
		DEFAULTS.put("CFG_APP_VERSION", "");
		DEFAULTS.put("CFG_APP_STATE", "0");
		DEFAULTS.put("CFG_ENABLE_BY_INCOMING_CALL", "0");
		DEFAULTS.put("CFG_ENABLE_BY_SPEED", "0");
		DEFAULTS.put("CFG_SPEED_FOR_ENABLE_BLUETOOTH", "30");
		DEFAULTS.put("CFG_MIN_FOR_LOCATION_UPDATE", "5");
		DEFAULTS.put("CFG_TIME_TO_WAIT_CONNECTION", "60");
		DEFAULTS.put("CFG_ENABLE_BT_AGAIN_WHEN_CONNECTION_LOST", "0");
		DEFAULTS.put("CFG_TIME_TO_WAIT_IF_CONNECTION_LOST", "30");
		DEFAULTS.put("CFG_MANAGE_BT_ENABLED_BY_OTHER_APP", "0");
		DEFAULTS.put("CFG_READ_NOTIFICATIONS", "0");
	}
	
	private static Context appContext = null;
	private static BluetoothController btController = null;
	private static TtsManager speechEngine = null;
	
	private static PendingIntent locationUpdateIntent = null;
	
	/**
	 * Passes the speed of each requested location on to the Bluetooth controller.
	 */
	private static LocationListener locationListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			try
			{
				// The location gives metres per second; the setting is in km/h
				float speedKmh = location.getSpeed() * 3.6f;
				
				TraceLog.trace(TraceLog.LEVEL_DEBUG, ApplicationHolder.class.getName(), "Speed: " + speedKmh + " km/h");
				
				if (speedKmh >= Integer.parseInt(getConfigValue("CFG_SPEED_FOR_ENABLE_BLUETOOTH")))
				{
					getBluetoothController().enableBluetooth(appContext, 
							Integer.parseInt(getConfigValue("CFG_TIME_TO_WAIT_CONNECTION")));
				}
			}
			catch (Exception e)
			{
				TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, ApplicationHolder.class.getName(), "", e);
			}
		}
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
		@Override
		public void onProviderEnabled(String provider) {}
		
		@Override
		public void onProviderDisabled(String provider) {}
	};
	
	/**
	 * Keeps the application context and creates what the holder hands out. Android has one
	 * application context a process, so calling it again with that context changes nothing.
	 */
	public static void init(Context context)
	{
		if (appContext == context)
		{
			return;
		}
		appContext = context;
		btController = new BluetoothController();
		speechEngine = new TtsManager();
	}
	
	public static Context getAppContext()
	{
		return appContext;
	}
	
	public static BluetoothController getBluetoothController()
	{
		return btController;
	}
	
	public static TtsManager getSpeechEngine()
	{
		return speechEngine;
	}
	
	private static SharedPreferences getPreferences()
	{
		return appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns the stored value, or the key's default; throws for a key that is not a setting.
	 */
	public static String getConfigValue(String key)
	{
		if (!DEFAULTS.containsKey(key))
		{
			throw new IllegalArgumentException("Unknown configuration key '" + key + "'.");
		}
		return getPreferences().getString(key, DEFAULTS.get(key));
	}
	
	public static void setConfigValue(String key, String value)
	{
		if (!DEFAULTS.containsKey(key))
		{
			throw new IllegalArgumentException("Unknown configuration key '" + key + "'.");
		}
		getPreferences().edit().putString(key, value).commit();
	}
	
	/**
	 * Sends BroadcastReceiverDelayedLocationUpdate every CFG_MIN_FOR_LOCATION_UPDATE minutes.
	 * Returns false when there is no GPS provider or the interval is not a number.
	 */
	public static boolean startLocationUpdates()
	{
		try
		{
			LocationManager locationManager = (LocationManager)appContext.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager == null || !locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER))
			{
				TraceLog.trace(TraceLog.LEVEL_ERROR, ApplicationHolder.class.getName(), "There is no GPS provider.");
				return false;
			}
			
			long intervalMillis = Integer.parseInt(getConfigValue("CFG_MIN_FOR_LOCATION_UPDATE")) * 60 * 1000L;
			
			Intent intent = new Intent(appContext, BroadcastReceiverDelayedLocationUpdate.class);
			locationUpdateIntent = PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			AlarmManager alarmManager = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
					SystemClock.elapsedRealtime() + intervalMillis, intervalMillis, locationUpdateIntent);
			return true;
		}
		catch (Exception e)
		{
			TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, ApplicationHolder.class.getName(), "", e);
			return false;
		}
	}
	
	/**
	 * Asks the GPS provider for one fresh location; locationListener takes it.
	 */
	public static void updateLocation()
	{
		LocationManager locationManager = (LocationManager)appContext.getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, Looper.getMainLooper());
	}
	
	/**
	 * Cancels the location updates alarm and any location request still pending.
	 */
	public static void shutdown()
	{
		if (locationUpdateIntent != null)
		{
			((AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE)).cancel(locationUpdateIntent);
			locationUpdateIntent = null;
		}
		((LocationManager)appContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
	}
}
