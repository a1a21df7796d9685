package velsavan.smartBluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import velsavan.datetime.ServiceChecker;
import velsavan.datetime.TimeWindowChecker;
import velsavan.datetime.TraceLog;

public class MainActivity extends Activity
{
	/**
	 * Results of the save helpers. saveAllSettings and onPause compare against them with equals,
	 * so the three strings must stay distinct.
	 */
	public static String resultUnchanged = "SAVE_CONFIG_FILE_VALUES_OK_WITHOUT_CHANGES";
	public static String resultChanged = "SAVE_CONFIG_FILE_VALUES_OK_WITH_CHANGES";
	public static String resultError = "SAVE_CONFIG_FILE_VALUES_ERROR";
	
	private TimeWindowChecker timeChecker = null;
	
	/**
	 * Shows a "1"/"0" config flag in a checkbox and returns the stored value. Any value other than
	 * "1" unchecks the box. On failure it returns "-1", which callers treat as neither on nor off.
	 */
	private String loadCheckBox(String _idCfgElement, int _idControl)
	{
		String configElementValue = "-1";
		
		try
		{
			configElementValue = ApplicationHolder.getConfigValue(_idCfgElement);
			
			CheckBox controlVar = (CheckBox)findViewById(_idControl);
			
			if (configElementValue.equals("1"))
			{
				controlVar.setChecked(true);
			}
			else
			{
				controlVar.setChecked(false);
			}
		}
		catch(Exception e)
		{
			TraceLog.trace(TraceLog.LEVEL_EXCEPTION, this, "", e);
	    	return "-1";
		}
		return configElementValue;
	}
	
	/**
	 * Looks the service up by its class name; any failure is reported as not running.
	 */
	private boolean isServiceRunning()
	{
		boolean serviceRunning = false;
		try
		{
			ServiceChecker sc = new ServiceChecker();
			sc.setContext(getApplicationContext());
			serviceRunning = sc.isServiceRunning(SmartBluetoothService.class.getName());
		}
		catch(Exception e)
		{
			TraceLog.trace(TraceLog.LEVEL_EXCEPTION, this, "", e);
		}	
		return serviceRunning;
	}
	
	/**
	 * Enables or disables the speed threshold and location interval fields with their labels.
	 * Returns false if a lookup or call fails, possibly after some fields were already changed.
	 */
	private boolean setSpeedControlsEnabled(boolean _mode)
	{
		try
		{		
			// Elements to toggle 
	        EditText controlVarA = (EditText)findViewById(R.id.speed_for_enable_bluetooth_edittext_ctrl);
	        controlVarA.setEnabled(_mode);
	        
	        TextView controlVarB = (TextView)findViewById(R.id.speed_for_enable_bluetooth_label_ctrl);
	        controlVarB.setEnabled(_mode);
	        
	        TextView controlVarD = (TextView)findViewById(R.id.speed_for_enable_bluetooth_desc_label_ctrl);
	        controlVarD.setEnabled(_mode);
	        
	        EditText controlVarC = (EditText)findViewById(R.id.min_for_location_update_edittext_ctrl);
	        controlVarC.setEnabled(_mode);
	        
	        TextView controlVarE = (TextView)findViewById(R.id.min_for_location_update_label_ctrl);
	        controlVarE.setEnabled(_mode);
	        
	        TextView controlVarF = (TextView)findViewById(R.id.min_for_location_update_desc_label_ctrl);
	        controlVarF.setEnabled(_mode);
			return true;
		}
		catch(Exception e)
		{
			TraceLog.trace(TraceLog.LEVEL_EXCEPTION, this, "", e);
	    	return false;
		}
	}
	
	/**
	 * Copies a config value into a text field as is; returns the value, or "-1" if the key or view
	 * lookup fails.
	 */
	private String loadEditText(String _idCfgElement, int _idControl)
	{
		String configElementValue = "-1";
		
		try
		{
			configElementValue = ApplicationHolder.getConfigValue(_idCfgElement);				
			((EditText)findViewById(_idControl)).setText(configElementValue);   
		}
		catch(Exception e)
		{
			TraceLog.trace(TraceLog.LEVEL_EXCEPTION, this, "", e);
			return "-1";
		}
		return configElementValue;
	}
	
	/**
	 * Returns false only if startService throws; it does not report whether the service actually
	 * started.
	 */
	private boolean startBluetoothService()
	{
		try
		{
			Intent service = new Intent(getApplicationContext(), SmartBluetoothService.class);
			getApplicationContext().startService(service);
			return true;
		}
		catch(Exception e)
		{
			TraceLog.trace(TraceLog.LEVEL_EXCEPTION, this, "", e);
			return false;
		}
	}
		
	/**
	 * Toggles the connection-lost wait field and its labels; same failure rule as
	 * setSpeedControlsEnabled.
	 */
	private boolean setConnectionLostControlsEnabled(boolean _mode)
	{
		try
		{		
			// Elements to toggle 
	        EditText controlVarA = (EditText)findViewById(R.id.time_to_wait_if_connection_lost_edittext_ctrl);
	        controlVarA.setEnabled(_mode);
	        
	        TextView controlVarB = (TextView)findViewById(R.id.time_to_wait_if_connection_lost_label_ctrl);
	        controlVarB.setEnabled(_mode);
	        
	        TextView controlVarD = (TextView)findViewById(R.id.time_to_wait_if_connection_lost_desc_label_ctrl);
	        controlVarD.setEnabled(_mode);
			return true;
		}
		catch(Exception e)
		{
			TraceLog.trace(TraceLog.LEVEL_EXCEPTION, this, "", e);
	    	return false;
		}
	}
	
	/**
	 * Writes the checkbox state as "1" or "0" and reports whether it differs from the stored
	 * value. The value is written even when unchanged.
	 */
	private String saveCheckBox(String _idCfgElement, int _idControl)
	{
		String resultMode = resultUnchanged;
		
		try
		{
			String valueOld = ApplicationHolder.getConfigValue(_idCfgElement);
			String valueNew;
				
			CheckBox controlVar = (CheckBox)findViewById(_idControl);
			if (controlVar.isChecked())
			{
				valueNew = "1";
			}
			else
			{
				valueNew = "0";
			}
			
			ApplicationHolder.setConfigValue(_idCfgElement, valueNew);
			
			if (!valueOld.equals(valueNew))
			{
				resultMode = resultChanged;
			}				
		}
		catch(Exception e)
		{
			resultMode = resultError;
			TraceLog.trace(TraceLog.LEVEL_EXCEPTION, this, "", e);
		}
		return resultMode;
	}
	
	/**
	 * As with startBluetoothService, false means stopService threw, not that the service was
	 * running.
	 */
	private boolean stopBluetoothService()
	{
		try
		{
			Intent service = new Intent(getApplicationContext(), SmartBluetoothService.class);
			getApplicationContext().stopService(service);
			return true;
		}	
		catch(Exception e)
		{
			TraceLog.trace(TraceLog.LEVEL_EXCEPTION, this, "", e);
			return false;
		}
	}

	/**
	 * Always returns true and changes no controls, so calls to it have no effect on the screen.
	 */
	private boolean setReadNotificationsEnabled(boolean _mode)
	{
		return true;
	}
	
	/**
	 * Saves the field text exactly as typed, with no trimming or numeric check, so "030" and "30"
	 * count as different values.
	 */
	private String saveEditText(String _idCfgElement, int _idControl)
	{
		String resultMode = resultUnchanged;
		
		try
		{
			String valueOld = ApplicationHolder.getConfigValue(_idCfgElement);
			
			String valueNew = ((EditText)findViewById(_idControl)).getText().toString();
			
			ApplicationHolder.setConfigValue(_idCfgElement, valueNew);			
				
			if (!valueOld.equals(valueNew))
			{
				resultMode = resultChanged;
			}			
		}
		catch(Exception e)
		{
			resultMode = resultError;
			TraceLog.trace(TraceLog.LEVEL_EXCEPTION, this, "", e);
		}
		return resultMode;
	}

	/**
	 * Fills every control from config. Dependent controls are enabled only when a flag reads
	 * exactly "1" and disabled when it reads "0"; a "-1" from a failed load leaves them in their
	 * layout state.
	 */
	private boolean loadSettingsToUi()
	{
		try
		{
			boolean resultMode = true;
			
			// 1. load the app state switch
		    String  appState = loadCheckBox("CFG_APP_STATE", R.id.enable_app_switch_ctrl);
		    // setAppControlsEnabled reads the speed and connection-lost checkboxes before steps 3
		    // and 7 load them, so those steps enable their fields only when the app is on too.
		    if (appState.equals("1"))
		    {
		    	setAppControlsEnabled(true);
		    }
		    else if (appState.equals("0"))
		    {
		    	setAppControlsEnabled(false);
		    }
		    
		    // 2. load the enable bluetooth by incoming call switch
		    String enableByIncomingCall = loadCheckBox("CFG_ENABLE_BY_INCOMING_CALL", R.id.enable_by_incoming_call_switch_ctrl);
		    
		    // 3. load the enable bluetooth by speed switch
		    String enableBySpeed = loadCheckBox("CFG_ENABLE_BY_SPEED", R.id.enable_by_speed_switch_ctrl);
		    if (enableBySpeed.equals("1"))
		    {
		    	setSpeedControlsEnabled(appState.equals("1"));
		    }
		    else if (enableBySpeed.equals("0"))
		    {
		    	setSpeedControlsEnabled(false);
		    }
		    
		    // 4. load the enable bluetooth by speed text
		    String speedForEnableBluetooth = loadEditText("CFG_SPEED_FOR_ENABLE_BLUETOOTH", R.id.speed_for_enable_bluetooth_edittext_ctrl);
		    
		    // 5. load the location min for update text
		    String minForLocationUpdate = loadEditText("CFG_MIN_FOR_LOCATION_UPDATE", R.id.min_for_location_update_edittext_ctrl);
		    
		    // 6. load the time in second to wait for a connection
		    String timeToWaitConnection = loadEditText("CFG_TIME_TO_WAIT_CONNECTION", R.id.time_to_wait_connection_edittext_ctrl);
		    
		    // 7. load if the bluetooth must be enabled again when the connection has been lost
		    String enableBtAgainWhenConnectionLost = loadCheckBox("CFG_ENABLE_BT_AGAIN_WHEN_CONNECTION_LOST", R.id.enable_bt_again_when_connection_lost_switch_ctrl);
		    if (enableBtAgainWhenConnectionLost.equals("1"))
		    {
		    	setConnectionLostControlsEnabled(appState.equals("1"));
		    }
		    else if (enableBtAgainWhenConnectionLost.equals("0"))
		    {
		    	setConnectionLostControlsEnabled(false);
		    }
		    
		    // 8. load the time in second to wait when the connection has been lost
		    String timeToWaitIfConnectionLost = loadEditText("CFG_TIME_TO_WAIT_IF_CONNECTION_LOST", R.id.time_to_wait_if_connection_lost_edittext_ctrl);
		    
		    // 9. load if it is allowed to enable and disable bluetooth even it has been enabled
		    // by other app
		    String manageBtEnabledByOtherApp = loadCheckBox("CFG_MANAGE_BT_ENABLED_BY_OTHER_APP", R.id.other_app_bluetooth_switch_ctrl);
		    
		    // 10. load if it is allowed to read notifications
		    String readNotifications = loadCheckBox("CFG_READ_NOTIFICATIONS", R.id.read_notifications_switch_ctrl);
		    if (readNotifications.equals("1"))
		    {
		    	setReadNotificationsEnabled(true);
		    }
		    else if (readNotifications.equals("0"))
		    {
		    	setReadNotificationsEnabled(false);
		    }
		    
		    return resultMode;
		}
		catch (Exception e)
		{
			TraceLog.trace(TraceLog.LEVEL_EXCEPTION, this, "", e);
			return false;
		}
	}

	/**
	 * Enables or disables every option below the app switch. Speed and connection-lost fields are
	 * touched only when their checkbox is ticked, so an unticked option keeps its fields as they
	 * were. Returns false on the first helper failure.
	 */
	private boolean setAppControlsEnabled(boolean _mode)
	{
		try
		{
			// 1. toggle state of any controls linked to 'activate by incoming
			// call' option
			CheckBox controlVar = (CheckBox)findViewById(R.id.enable_by_incoming_call_switch_ctrl);
			controlVar.setEnabled(_mode);
			TextView controlVarSamples = (TextView)findViewById(R.id.enable_by_incoming_call_label_ctrl);
			controlVarSamples.setEnabled(_mode);
	        controlVarSamples = (TextView)findViewById(R.id.enable_by_incoming_call_desc_label_ctrl);
	        controlVarSamples.setEnabled(_mode);
	        
	        // 2. toggle state of any controls linked to 'activate by speed' option
	        CheckBox controlVarSpeed = (CheckBox)findViewById(R.id.enable_by_speed_switch_ctrl);
	        controlVarSpeed.setEnabled(_mode);
	        controlVarSamples = (TextView)findViewById(R.id.enable_by_speed_label_ctrl);
	        controlVarSamples.setEnabled(_mode);
	        controlVarSamples = (TextView)findViewById(R.id.enable_by_speed_desc_label_ctrl);
	        controlVarSamples.setEnabled(_mode);
	        
	        boolean resultMode;
	        
	        if (controlVarSpeed.isChecked())
	        {
	        	resultMode = setSpeedControlsEnabled(_mode);
	        	if (!resultMode)
	        	{
	        		return resultMode;
	        	}
	        }
	        else
	        {
	        	// Starts true so an unticked speed option does not count as a failure.
	        	resultMode = true;
	        }
	        
		    // 3. toggle state of any controls linked to 'time to wait connection' option
	        EditText controlVarCall = (EditText)findViewById(R.id.time_to_wait_connection_edittext_ctrl);
	        controlVarCall.setEnabled(_mode);
	        
	        TextView controlVarTimeToWaitConnection = (TextView)findViewById(R.id.time_to_wait_connection_label_ctrl);
	        controlVarTimeToWaitConnection.setEnabled(_mode);
	        
	        controlVarTimeToWaitConnection = (TextView)findViewById(R.id.time_to_wait_connection_desc_label_ctrl);
	        controlVarTimeToWaitConnection.setEnabled(_mode);
	        
	        // 4. toggle state of any controls linked to 'activate bluetooth when connection lost' option
	        CheckBox controlVarConnectionLost = (CheckBox)findViewById(R.id.enable_bt_again_when_connection_lost_switch_ctrl);
	        controlVarConnectionLost.setEnabled(_mode);
	        
	        controlVarSamples = (TextView)findViewById(R.id.enable_bt_again_when_connection_lost_label_ctrl);
	        controlVarSamples.setEnabled(_mode);
	        
	        controlVarSamples = (TextView)findViewById(R.id.enable_bt_again_when_connection_lost_desc_label_ctrl);
	        controlVarSamples.setEnabled(_mode);
	        
	        if (controlVarConnectionLost.isChecked())
	        {
	        	resultMode = setConnectionLostControlsEnabled(_mode);
	        	if (!resultMode)
	        	{
	        		return resultMode;
	        	}
	        }
	        
	        // 5. toggle state of any controls linked to 'activate bluetooth after being enabled by other app' option
	        CheckBox controlVarOtherAppInProgress = (CheckBox)findViewById(R.id.other_app_bluetooth_switch_ctrl);
	        controlVarOtherAppInProgress.setEnabled(_mode);
	        
	        controlVarSamples = (TextView)findViewById(R.id.other_app_bluetooth_label_ctrl);
	        controlVarSamples.setEnabled(_mode);
	        
	        controlVarSamples = (TextView)findViewById(R.id.other_app_bluetooth_desc_label_ctrl);
	        controlVarSamples.setEnabled(_mode);
	        
	        if (controlVarOtherAppInProgress.isChecked())
	        {
	        	resultMode = setReadNotificationsEnabled(_mode);
	        }
	        
	        return resultMode;
		}
		catch(Exception e)
		{
			TraceLog.trace(TraceLog.LEVEL_EXCEPTION, this, "", e);
	    	return false;
		}
	}

	/**
	 * Saves every control and returns one status. A step that is unchanged takes the status of the
	 * step before, so the final value is the last changed or error result. Example: step 3
	 * changed, step 6 error, the rest unchanged gives resultError; add step 9 changed and it gives
	 * resultChanged.
	 */
	private String saveAllSettings()
	{
		String resultMode = resultUnchanged;
		
		try
		{
			String resultTmp = resultUnchanged;
						
			String valueOld = ApplicationHolder.getConfigValue("CFG_APP_VERSION");
			String CfgAppVersion = getApplicationContext().getPackageManager().
        			getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
			
			// The installed version is stored on every save and does not affect the returned
			// status; onCreate compares against it to detect an update.
			ApplicationHolder.setConfigValue("CFG_APP_VERSION", CfgAppVersion);
			
		    // 1. save the app-on-off switch
		    resultTmp = saveCheckBox("CFG_APP_STATE", R.id.enable_app_switch_ctrl);
		    // Step 1 falls back to resultMode, which is still resultUnchanged here.
		    if (resultTmp.equals(resultUnchanged))
		    {
		    	resultTmp = resultMode;
		    }
		    
		    // 2. save the enable bluetooth by incoming call call switch
		    String enableByIncomingCall = saveCheckBox("CFG_ENABLE_BY_INCOMING_CALL", R.id.enable_by_incoming_call_switch_ctrl);
		    if (enableByIncomingCall.equals(resultUnchanged))
		    {
		    	enableByIncomingCall = resultTmp;
		    }
		    
		    // 3. save the enable bluetooth by speed switch
		    String enableBySpeed = saveCheckBox("CFG_ENABLE_BY_SPEED", R.id.enable_by_speed_switch_ctrl);
		    if (enableBySpeed.equals(resultUnchanged))
		    {
		    	enableBySpeed = enableByIncomingCall;
		    }
		    
		    // 4. save the enable bluetooth by speed text
		    String speedForEnableBluetooth = saveEditText("CFG_SPEED_FOR_ENABLE_BLUETOOTH", R.id.speed_for_enable_bluetooth_edittext_ctrl);
		    if (speedForEnableBluetooth.equals(resultUnchanged))
		    {
		    	speedForEnableBluetooth = enableBySpeed;
		    }
		    
		    // 5. save the location min for update text
		    String minForLocationUpdate = saveEditText("CFG_MIN_FOR_LOCATION_UPDATE", R.id.min_for_location_update_edittext_ctrl);
		    if (minForLocationUpdate.equals(resultUnchanged))
		    {
		    	minForLocationUpdate = speedForEnableBluetooth;
		    }
		    
		    // 6. save the time in second to wait for a connection
		    String timeToWaitConnection = saveEditText("CFG_TIME_TO_WAIT_CONNECTION", R.id.time_to_wait_connection_edittext_ctrl);
		    if (timeToWaitConnection.equals(resultUnchanged))
		    {
		    	timeToWaitConnection = minForLocationUpdate;
		    }
		    
		    // 7. save if the bluetooth must be enabled again when the connection has been lost
		    String enableBtAgainWhenConnectionLost = saveCheckBox("CFG_ENABLE_BT_AGAIN_WHEN_CONNECTION_LOST", R.id.enable_bt_again_when_connection_lost_switch_ctrl);
		    if (enableBtAgainWhenConnectionLost.equals(resultUnchanged))
		    {
		    	enableBtAgainWhenConnectionLost = timeToWaitConnection;
		    }
		    
		    // 8. save the time in second to wait when the connection has been lost
		    String timeToWaitIfConnectionLost = saveEditText("CFG_TIME_TO_WAIT_IF_CONNECTION_LOST", R.id.time_to_wait_if_connection_lost_edittext_ctrl);
		    if (timeToWaitIfConnectionLost.equals(resultUnchanged))
		    {
		    	timeToWaitIfConnectionLost = enableBtAgainWhenConnectionLost;
		    }
		    
		    // 9. save if it is allowed to enable and disable bluetooth even it has been enabled
		    // by other app
		    String manageBtEnabledByOtherApp = saveCheckBox("CFG_MANAGE_BT_ENABLED_BY_OTHER_APP", R.id.other_app_bluetooth_switch_ctrl);
		    if (manageBtEnabledByOtherApp.equals(resultUnchanged))
		    {
		    	manageBtEnabledByOtherApp = timeToWaitIfConnectionLost;
		    }
		    
		    // 10. save if it is allowed to read notifications
		    String readNotifications = saveCheckBox("CFG_READ_NOTIFICATIONS", R.id.read_notifications_switch_ctrl);
		    if (readNotifications.equals(resultUnchanged))
		    {
		    	readNotifications = manageBtEnabledByOtherApp;
		    }
		    
		    // The last result which is not 'unchanged' defines the whole status
		    // of the configuration file
		    resultMode = readNotifications;
		}
		catch(Exception e)
		{
			resultMode = resultError;
			TraceLog.trace(TraceLog.LEVEL_EXCEPTION, this, "", e);
		}		
		return resultMode;
	}

	/**
	 * Click handler wired from the layout; v.getId() picks the control. Failures are only logged.
	 */
	public void onClick(View v)
	{
		try
		{
			// Implement the listeners configured in layout
	    	switch(v.getId())
	    	{
		    	case R.id.enable_app_switch_ctrl:
		    		
		    		CheckBox controlVarA = (CheckBox)findViewById(R.id.enable_app_switch_ctrl);
		    		
		    		setAppControlsEnabled(controlVarA.isChecked());
		    		break;	
	    		case R.id.enable_by_speed_switch_ctrl:
	    			
	    			CheckBox controlVarES = (CheckBox)findViewById(R.id.enable_by_speed_switch_ctrl);
	    			
	    			setSpeedControlsEnabled(controlVarES.isChecked());
	    			break;	
	    		case R.id.enable_bt_again_when_connection_lost_switch_ctrl:
	    			
	    			CheckBox controlVarCL = (CheckBox)findViewById(R.id.enable_bt_again_when_connection_lost_switch_ctrl);
		    		
		    		setConnectionLostControlsEnabled(controlVarCL.isChecked());
		    		break;
	    		case R.id.other_app_bluetooth_label_ctrl:
	    			// TestActivity opens only when timeChecker.isSequenceComplete(6, 3) returns
	    			// true on this click; otherwise clicking the label does nothing.
	    			if (timeChecker.isSequenceComplete(6, 3))
	    			{
	    				// Launch the test activity
			    		Intent intent = new Intent(getApplicationContext(), TestActivity.class);
		  		        
		  		        // Reuse the activity if it is already on top
		  		        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		  		        startActivity(intent); 
	    			}
	    			break;
	    		case R.id.read_notifications_switch_ctrl:
	    			
	    			CheckBox controlVarRN = (CheckBox)findViewById(R.id.read_notifications_switch_ctrl);
		    		
		    		setReadNotificationsEnabled(controlVarRN.isChecked());
		    		break;
	    		case R.id.check_tts_installation_button:
	    			
	    			// No result from checkTtsEngineInstallation is read here.
	    			ApplicationHolder.getSpeechEngine().checkTtsEngineInstallation();
	    			break;
	    		default:
	    			break;
	    	}
		}
		catch(Exception e)
		{
			TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, this, "", e);
		}
	}
  
	/**
	 * Everything, including super.onCreate, runs inside the try, so a failure is logged and leaves
	 * a partly set up screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    try
	    {
	    	super.onCreate(savedInstanceState);
		    setContentView(R.layout.activity_main);
		    
		    // Initialize traceability automatic filter
	        TraceLog.setContext(getApplicationContext());
	        ApplicationHolder.init(getApplicationContext());
	        
	        // Must exist before any click, because onClick uses it without a null check.
	        timeChecker = new TimeWindowChecker();
	        
	        String cfgAppVersion = ApplicationHolder.getConfigValue("CFG_APP_VERSION");
			String appVersion = getApplicationContext().getPackageManager().
        			getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
			
		    // Show configuration settings
		    loadSettingsToUi();
		    
		    // Compare the stored version with the installed one
		    if (!cfgAppVersion.equals(appVersion))
			{
		    	// Run the version change task after a short delay
		    	Handler handler = new Handler();
		    	// Runs 500 ms later on this thread's looper, after the settings are on screen.
		    	// onPause rewrites the stored version on each save, so this fires only until the
		    	// first save after an update.
		    	handler.postDelayed(new VersionChangeTask(this), 500);		    	
			}		    
	    }
	    catch(Exception e)
	    {
    		TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, this, "", e);
	    }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{		
		boolean processed;
		
		switch(item.getItemId())
		{
			// use string id defined into '/res/menu/main.xml'
			// ['from_gen_config_to_about' menu item]
			case R.id.from_gen_config_to_about:
				  
				Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
		        
		        // Reuse the activity if it is already on top
		        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        startActivity(intent);  
		    	  
		        processed = true;
		    	break;
	    	default:
	    		processed = super.onOptionsItemSelected(item);
	    		break;
		}
		return processed;
	}

	@Override
	public void onPause()
	{
	    try
	    {
	    	TraceLog.traceSafe(TraceLog.LEVEL_DEBUG, this, "MainActivity - onPause()");
	    	
	    	// Checked before saving, so a stop is only sent to a service that was running.
	    	boolean serviceRunning = isServiceRunning();
	    	
			// When activity is paused, first save all the settings
			String resultSH = saveAllSettings();
			
			String appState = ApplicationHolder.getConfigValue("CFG_APP_STATE");
			
			// If the save has been ok, restart 'SmartBluetooth' service to load new settings
			if (!resultSH.equals(resultError))
			{
				// Any change restarts the service, since it reads config only when it starts.
				// Example: service running and app on gives stop then start; app off gives stop
				// only.
				if (resultSH.equals(resultChanged))
				{
					TraceLog.traceSafe(TraceLog.LEVEL_DEBUG, this, "Any configuration parameter has changes.");

					if (serviceRunning)
					{
						stopBluetoothService();
					}

					// Check if application is activated
					if (appState.equals("1"))
					{				
						startBluetoothService();							    			 
					}
				}
				else
				{
					// With no change, the service is only brought in line with the app switch. A
					// resultError skips all of this.
					if (appState.equals("1"))
					{
						if (!serviceRunning)
						{
							TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, this, "Service must be running, but it is stoped. So, it will be started.");
							
							startBluetoothService();	
						}  
					}
					else
					{
						if (serviceRunning)
						{
							stopBluetoothService();
						}
					}
				}
			}
	    }
	    catch(Exception e)
	    {
	    	TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, this, "", e);
	    }
		// Outside the try, so the framework's onPause always runs, even after a failure.
		super.onPause();
	}
}
