/*
 * Subscribes to call-state changes and, while the phone rings, asks the shared BluetoothController
 * to turn Bluetooth on for CFG_TIME_TO_WAIT_CONNECTION seconds. register and unregister must be
 * given the same instance, and both look up the telephony service through ApplicationHolder, so
 * init has to run first.
 */
package velsavan.smartBluetooth;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import velsavan.datetime.TraceLog;

/**
 * Listens to the phone's call state and turns Bluetooth on when a call comes in.
 */
public class BluetoothMonitor extends PhoneStateListener
{
	/**
	 * Starts listening on the application context; null when the phone's state can't be read.
	 */
	public static BluetoothMonitor register()
	{
		try
		{
			BluetoothMonitor monitor = new BluetoothMonitor();
			getTelephonyManager().listen(monitor, PhoneStateListener.LISTEN_CALL_STATE);
			return monitor;
		}
		catch (Exception e)
		{
			TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, BluetoothMonitor.class.getName(), "", e);
			// Callers get null here and must check it before passing it to unregister.
			return null;
		}
	}
	
	public static void unregister(BluetoothMonitor monitor)
	{
		getTelephonyManager().listen(monitor, PhoneStateListener.LISTEN_NONE);
	}
	
	private static TelephonyManager getTelephonyManager()
	{
		return (TelephonyManager)ApplicationHolder.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber)
	{
		try
		{
			// Only ringing counts; answering or hanging up is ignored.
			if (state == TelephonyManager.CALL_STATE_RINGING)
			{
				TraceLog.trace(TraceLog.LEVEL_INFO, this, "Incoming call.");
				
				// A non-numeric setting throws here and is logged below, leaving Bluetooth
				// untouched.
				ApplicationHolder.getBluetoothController().enableBluetooth(ApplicationHolder.getAppContext(), 
						Integer.parseInt(ApplicationHolder.getConfigValue("CFG_TIME_TO_WAIT_CONNECTION")));
			}
		}
		catch (Exception e)
		{
			TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, this, "", e);
		}
	}
}
