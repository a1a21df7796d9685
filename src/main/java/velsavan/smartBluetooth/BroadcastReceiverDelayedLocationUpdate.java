/*
 * Forwards this delayed broadcast to ApplicationHolder.updateLocation(), tracing any exception it
 * throws instead of letting it escape onReceive.
 */
package velsavan.smartBluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import velsavan.datetime.TraceLog;

public class BroadcastReceiverDelayedLocationUpdate extends BroadcastReceiver
{
	@Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {	
        	ApplicationHolder.updateLocation();
        }
        catch (Exception e)
        {
            TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, this, "", e);
        }
    }
}
