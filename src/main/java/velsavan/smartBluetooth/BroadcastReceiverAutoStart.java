/*
 * Starts SmartBluetoothService when a broadcast arrives, but only if the stored CFG_APP_STATE is
 * exactly "1"; any other value leaves the service stopped.
 */
package velsavan.smartBluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import velsavan.datetime.TraceLog;

public class BroadcastReceiverAutoStart extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			// Initialize traceability automatic filter
			TraceLog.setContext(context.getApplicationContext());
			// Init runs before the CFG_APP_STATE read; a null or failing read lands in the catch
			// below, so the service is not started.
			ApplicationHolder.init(context.getApplicationContext());	
			
			TraceLog.trace(TraceLog.LEVEL_DEBUG, this, "AutoStart called.");

			// If App state is ACTIVATED, start the service
			String appState = ApplicationHolder.getConfigValue("CFG_APP_STATE");
	
			// Only the APP is activated
			if (appState.equals("1"))				
			{
				Intent service = new Intent(context, SmartBluetoothService.class);
				context.startService(service);			 
			}
		}
		catch (Exception e)
		{
			TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, this, "", e);
		}
	}
}
