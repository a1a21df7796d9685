/*
 * Turns Bluetooth off when this delayed broadcast fires and the shared controller reports no
 * connected device; if even one device is connected, Bluetooth stays on.
 */
package velsavan.smartBluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import velsavan.datetime.BluetoothController;
import velsavan.datetime.TraceLog;

public class BroadcastReceiverDelayedDisableBt extends BroadcastReceiver
{
	@Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {    	
        	BluetoothController btController = ApplicationHolder.getBluetoothController();
        	
        	// Disable Bluetooth if no device has connected meanwhile
        	if (btController.getConnectedDeviceCount() == 0)
        	{
        		TraceLog.trace(TraceLog.LEVEL_INFO, this, "After some seconds, there has not been detected " +
        		"any connection with other Bluetooth devices.");
        		
        		// Reached only with a count of exactly zero; any exception from the lookup, the
        		// count or the disable is caught and traced instead of escaping onReceive.
        		btController.disableBluetooth();
        	}
        }
        catch (Exception e)
        {
            TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, this, "", e);
        }
    }
}
