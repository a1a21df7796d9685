package velsavan.smartBluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;

import velsavan.datetime.DateUtils;
import velsavan.datetime.ForegroundNotifier;
import velsavan.datetime.TraceLog;

public class SmartBluetoothService extends Service
{	
	/**
	 * Static, so it spans service instances. It is raised when onStart first passes every check on
	 * an instance and lowered only when release() succeeds in onDestroy.
	 */
	private static int runningCount = 0;
	
	private boolean counted = false;
	
	private BluetoothMonitor monitor = null;
	
    private ForegroundNotifier notifier = null;
    
    /**
     * "-1" matches no enabled flag, so nothing is enabled if loadConfig fails.
     */
    private String manageBtByOtherApp = "-1";
    private String enableByIncomingCall = "-1";
    private String enableBySpeed = "-1";
    
    private boolean loadConfig()
	{
		try
		{
			this.manageBtByOtherApp = 
					ApplicationHolder.getConfigValue("CFG_MANAGE_BT_ENABLED_BY_OTHER_APP");
			this.enableByIncomingCall = 
					ApplicationHolder.getConfigValue("CFG_ENABLE_BY_INCOMING_CALL");
			this.enableBySpeed = 
					ApplicationHolder.getConfigValue("CFG_ENABLE_BY_SPEED");
			return true;
		}
		catch (Exception e)
		{
            TraceLog.trace(TraceLog.LEVEL_EXCEPTION, this, 
            		"Exception in the 'init' method of Smart Bluetooth service", e);
			return false;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// No binding; the service is used only through start and stop.
		return null;   
	}

    @Override
    public void onCreate()
    {
    	try
		{
			notifier = new ForegroundNotifier();
		}
		catch (Exception e)
		{
        	TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, this, "", e);
		}
    }

    @Override
    public void onDestroy()
    {	
    	try
    	{
			TraceLog.trace(TraceLog.LEVEL_DEBUG, this, 
					"Stopping Smart Bluetooth service. There will be='" + (runningCount - 1) +
					"'");
			
			ApplicationHolder.shutdown();
			
			/// 1. The monitor is unregistered
			if (this.monitor != null)
			{
        		// Unregisters only if registration succeeded in onStart; the field is then cleared
        		// so the monitor is not unregistered twice.
        		BluetoothMonitor.unregister(this.monitor);
			}
        	this.monitor = null;
        	
        	// 2. Now the service is available to be run again if conditions are ok
    		if (ApplicationHolder.getBluetoothController().release())
        	{
        		runningCount--;
        	}
        	
        	// As it was started as a foreground service, it must be stoped
        	notifier.stopForegroundNotification(1);
    	}
    	catch (Exception e)
		{
        	TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, this, 
        			"Exception destroying Smart Bluetooth service", e);
		}
    }
    
    @Override
    public void onStart(Intent intent, int startid)
    {
    	try
		{
    		// Initialize traceability automatic filter
    		TraceLog.setContext(getApplicationContext());
            ApplicationHolder.init(getApplicationContext());
    		
			TraceLog.trace(TraceLog.LEVEL_DEBUG, this, 
					"Starting Smart Bluetooth service. There will be='" + (runningCount + 1) +
					"'");

			// Run as a foreground service with a notification icon
			String appModuleTitle = getString(R.string.starting_app_name);
			
			String appName = getString(R.string.app_name);
			
			// Compose the start message from the current date and time elements
			DateUtils dateUtils = new DateUtils();
			String appNowSpanishStr = dateUtils.getNow("DTL_LOCAL", "DTF_NORMAL_STR_DATE_TIME");
			
			String dayStr = dateUtils.getPaddedDateElement(appNowSpanishStr, "DTF_NORMAL_STR_DATE_TIME", Calendar.DAY_OF_MONTH);
			String monStr = dateUtils.getPaddedDateElement(appNowSpanishStr, "DTF_NORMAL_STR_DATE_TIME", Calendar.MONTH);
			String yeaStr = dateUtils.getPaddedDateElement(appNowSpanishStr, "DTF_NORMAL_STR_DATE_TIME", Calendar.YEAR);
			
			String houStr = dateUtils.getPaddedDateElement(appNowSpanishStr, "DTF_NORMAL_STR_DATE_TIME", Calendar.HOUR_OF_DAY);
			String mntStr = dateUtils.getPaddedDateElement(appNowSpanishStr, "DTF_NORMAL_STR_DATE_TIME", Calendar.MINUTE);
			String secStr = dateUtils.getPaddedDateElement(appNowSpanishStr, "DTF_NORMAL_STR_DATE_TIME", Calendar.SECOND);
			
			String appStartedMsg = String.format(getString(R.string.foreground_service_started), 
					dayStr, 
					monStr, 
					yeaStr, 
					houStr, 
					mntStr, 
					secStr);				  
			
			// The notification is shown before any check, so the early returns below still leave
			// it up; onDestroy removes it by the same id 1.
			notifier.startForegroundNotification(this, 1, R.drawable.ic_launcher, 
					appModuleTitle, 
					appName,
					appStartedMsg);
    		   	
    		// Config is read once per start, so setting changes take effect only after the service
    		// is restarted.
    		boolean statusRc = loadConfig();
    		if (statusRc)
	        {
    			/// 1. If Bluetooth enabled by other app is managed, the Bluetooth state must allow it
    			if (this.manageBtByOtherApp.equals("1"))
    			{
    				// If the controller reports Bluetooth unavailable, startup stops here and
    				// runningCount is not raised.
    				if (!ApplicationHolder.getBluetoothController().isBluetoothAvailable())
    				{
    					return;
    				}
    			}
	    		
	    		// A start on a running service replaces its monitor, so the earlier one is
	    		// unregistered first.
	    		if (this.monitor != null)
	    		{
	    			BluetoothMonitor.unregister(this.monitor);
	    			this.monitor = null;
	    		}
	    		
	    		if (this.enableByIncomingCall.equals("1"))
				{
					this.monitor = BluetoothMonitor.register();
					if (this.monitor == null)
		        	{
						return;
		        	}
				}
				
				if (this.enableBySpeed.equals("1"))
				{
					// Right now it is active by speed, run some location methods
					if (!ApplicationHolder.startLocationUpdates())
					{
						// A failure here leaves any monitor registered above in place; onDestroy
						// unregisters it.
						return;
					}
				}
				
				if (!counted)
				{
					runningCount++;
					counted = true;
				}
		    }	
		}
		catch (Exception e)
		{
        	TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, this, 
        			"Exception starting Smart Bluetooth service", e);
		}
    }
}
