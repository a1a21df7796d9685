/*
 * Turns Bluetooth on when this delayed broadcast fires, passing the CFG_TIME_TO_WAIT_CONNECTION
 * setting as the time to wait for a connection.
 */
package velsavan.smartBluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import velsavan.datetime.TraceLog;

public class BroadcastReceiverDelayedEnableBt extends BroadcastReceiver
{
	@Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing or non-numeric wait value makes the Integer parse throw, so Bluetooth is not
        // enabled and the error is traced.
        try
        {    	
        	// Enable Bluetooth, waiting the configured time for a connection
        	ApplicationHolder.getBluetoothController().enableBluetooth(context, new Integer(ApplicationHolder.getConfigValue("CFG_TIME_TO_WAIT_CONNECTION")).intValue());
        }
        catch (Exception e)
        {
            TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, this, "", e);
        }
    }
}
