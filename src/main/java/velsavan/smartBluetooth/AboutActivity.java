package velsavan.smartBluetooth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import velsavan.datetime.TraceLog;

public class AboutActivity extends Activity
{
	/**
	 * getActionBar exists only from API 11, so the call is guarded at runtime and TargetApi keeps
	 * lint from flagging it.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void enableHomeAsUp() 
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// enable ActionBar app icon to behave as action to take
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		// enable ActionBar app icon to behave as action to take
		this.enableHomeAsUp();
		
		// 1. Initialize traceability automatic filter
		TraceLog.setContext(getApplicationContext());
        ApplicationHolder.init(getApplicationContext());
        
        // 2. Load the app version and contact data
        try
        {
        	// Flags 0 asks for no extra package data; only versionName is read.
        	PackageInfo packageInfo = getApplicationContext().getPackageManager().
        			getPackageInfo(getApplicationContext().getPackageName(), 0);
        	
        	String version = packageInfo.versionName;
        	
        	TextView versionLabel = (TextView)findViewById(R.id.app_version);
            versionLabel.setText(version);
            
            TextView contactLabel = (TextView)findViewById(R.id.contact);
            contactLabel.setText("contact@mail.example");
        }
        catch(Exception e)
        {
        	// Any failure in this block skips the remaining label updates, but the activity still
        	// opens.
        	TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, this, "", e);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about, menu);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{		
		boolean processed;
		switch(item.getItemId())
		{
			// respond to the action bar's Up/Home button
			case android.R.id.home:
				
				// The Up icon and the back menu item both return to the parent activity and report
				// the event as handled.
				processed = true;

				NavUtils.navigateUpFromSameTask(this);
				break;
			// use string id defined into '/res/menu/about.xml'
			case R.id.from_about_to_back:
				processed = true;
				android.support.v4.app.NavUtils.navigateUpFromSameTask(this);
				break;
			default:
				processed = super.onOptionsItemSelected(item);
				break;
		}
		return processed;
	}
}
