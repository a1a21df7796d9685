/*
 * Checks whether a service with a given class name is running, using a Context kept in a static
 * field that setContext must fill before isServiceRunning is called.
 */
package velsavan.datetime;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

import java.util.List;

public class ServiceChecker{
	

	private static Context context = null;


	
	public boolean setContext(Context context) {
		
		try{
			
			// The field is static, so every ServiceChecker instance shares the last context set
			// here.
			this.context = context;
			
			
		}catch(Exception e){
			TraceLog.trace(TraceLog.LEVEL_EXCEPTION, this, "", e);
		}
		
		return true;
		
	}
	
	
	public boolean isServiceRunning(String serviceClassName) {
		
		try{

			// If no context was set, this call throws; the catch logs it and the method returns
			// false.
			final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			
	        // Integer.MAX_VALUE asks for the whole list of running services with no practical
	        // limit.
	        final List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
	        
	        for (RunningServiceInfo runningServiceInfo : services) {
	        	
	            // The match is on the full class name, so a simple name such as "MyService" never
	            // matches.
	            if (serviceClassName.equals(runningServiceInfo.service.getClassName())){
	                return true;
	            }
	        }
	        
		}catch(Exception e){
			TraceLog.trace(TraceLog.LEVEL_EXCEPTION, this, "", e);
		}
		
		return false;
	}
	
}
