package velsavan.smartBluetooth;

import android.app.Activity;
import android.widget.Toast;

import velsavan.datetime.TraceLog;

/**
 * Tells the user the version the app now runs, after an install or an update.
 */
public class VersionChangeTask implements Runnable
{
	private Activity activity;
	
	public VersionChangeTask(Activity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		try
		{
			String appVersion = activity.getPackageManager().
					getPackageInfo(activity.getPackageName(), 0).versionName;
			
			Toast.makeText(activity, activity.getString(R.string.version_changed, appVersion), Toast.LENGTH_LONG).show();
		}
		catch (Exception e)
		{
			TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, this, "", e);
		}
	}
}
