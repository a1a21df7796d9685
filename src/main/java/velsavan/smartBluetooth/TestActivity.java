/*
 * Shows TraceLog's memory text as read once at creation; entries traced later appear only when the
 * screen is opened again.
 */
package velsavan.smartBluetooth;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import velsavan.datetime.TraceLog;

/**
 * Hidden screen that shows the in-memory trace log.
 */
public class TestActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		((TextView)findViewById(R.id.memory_log)).setText(TraceLog.getMemoryLogText());
	}
}
