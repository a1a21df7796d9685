package velsavan.datetime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import velsavan.smartBluetooth.ApplicationHolder;
import velsavan.smartBluetooth.BroadcastReceiverDelayedDisableBt;
import velsavan.smartBluetooth.BroadcastReceiverDelayedEnableBt;

/**
 * Turns Bluetooth on for a while and off again, and turns it on again when a connection is lost.
 */
public class BluetoothController
{
	private boolean enabledByApp = false;
	
	private Context context = null;
	private PendingIntent disableIntent = null;
	private PendingIntent enableIntent = null;
	
	/**
	 * Watches for a device disconnecting while the controller is in use.
	 */
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
				
				if (state == BluetoothAdapter.STATE_DISCONNECTED && getConnectedDeviceCount() == 0)
				{
					TraceLog.trace(TraceLog.LEVEL_INFO, BluetoothController.this, "The Bluetooth connection has been lost.");
					
					disableBluetooth();
					
					if (ApplicationHolder.getConfigValue("CFG_ENABLE_BT_AGAIN_WHEN_CONNECTION_LOST").equals("1"))
					{
						int seconds = Integer.parseInt(ApplicationHolder.getConfigValue("CFG_TIME_TO_WAIT_IF_CONNECTION_LOST"));
						enableIntent = setAlarm(BroadcastReceiverDelayedEnableBt.class, seconds);
					}
				}
			}
			catch (Exception e)
			{
				TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, BluetoothController.this, "", e);
			}
		}
	};
	
	private BluetoothAdapter getAdapter()
	{
		return BluetoothAdapter.getDefaultAdapter();
	}
	
	/**
	 * A one-shot alarm that sends the receiver's broadcast the given seconds from now.
	 */
	private PendingIntent setAlarm(Class<?> receiver, int seconds)
	{
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, 
				new Intent(context, receiver), PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000L, pendingIntent);
		return pendingIntent;
	}
	
	public boolean isBluetoothAvailable()
	{
		return getAdapter() != null;
	}
	
	/**
	 * Turns Bluetooth on if it is off and lets BroadcastReceiverDelayedDisableBt check the
	 * connections the given seconds later.
	 */
	public void enableBluetooth(Context context, int seconds)
	{
		BluetoothAdapter adapter = getAdapter();
		
		if (this.context == null)
		{
			this.context = context.getApplicationContext();
			this.context.registerReceiver(connectionReceiver, 
					new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED));
		}
		
		if (!adapter.isEnabled())
		{
			TraceLog.trace(TraceLog.LEVEL_INFO, this, "Enabling Bluetooth.");
			
			adapter.enable();
			enabledByApp = true;
		}
		
		disableIntent = setAlarm(BroadcastReceiverDelayedDisableBt.class, seconds);
	}
	
	/**
	 * Devices connected through the headset or the A2DP profile.
	 */
	public int getConnectedDeviceCount()
	{
		BluetoothAdapter adapter = getAdapter();
		int count = 0;
		
		if (adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED)
		{
			count++;
		}
		if (adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED)
		{
			count++;
		}
		return count;
	}
	
	/**
	 * Turns Bluetooth off when this app turned it on, or when Bluetooth turned on by other apps
	 * may be managed too.
	 */
	public void disableBluetooth()
	{
		if (enabledByApp || ApplicationHolder.getConfigValue("CFG_MANAGE_BT_ENABLED_BY_OTHER_APP").equals("1"))
		{
			TraceLog.trace(TraceLog.LEVEL_INFO, this, "Disabling Bluetooth.");
			
			getAdapter().disable();
			enabledByApp = false;
		}
	}
	
	/**
	 * Cancels the pending alarms and stops watching the connections.
	 */
	public boolean release()
	{
		if (context != null)
		{
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			if (disableIntent != null)
			{
				alarmManager.cancel(disableIntent);
			}
			if (enableIntent != null)
			{
				alarmManager.cancel(enableIntent);
			}
			context.unregisterReceiver(connectionReceiver);
			context = null;
		}
		disableIntent = null;
		enableIntent = null;
		return true;
	}
}
