package velsavan.datetime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import velsavan.smartBluetooth.ApplicationHolder;

/**
 * Receives TtsManager's check and starts its speech engine, which speaks once it is ready.
 */
public class CheckTtsReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			ApplicationHolder.getSpeechEngine().startTtsEngine(context.getApplicationContext());
		}
		catch (Exception e)
		{
			TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, this, "", e);
		}
	}
}
