/*
 * Robolectric tests that drive SmartBluetoothService and its broadcast receivers through simulated
 * boot, incoming calls, GPS speed, headset disconnects and fired alarms, then check the Bluetooth
 * adapter, the scheduled alarms and the foreground notification. Each test first writes its
 * settings through ApplicationHolder and only then starts the service. Each helper changes one
 * shadowed system state and idles the main looper, so callbacks queued by that change run before
 * the next assert. setUp leaves Bluetooth off and the alarm shadow ready for every test.
 */
package velsavan.smartBluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class SmartBluetoothServiceTest
{
	/**
	 * Fields are filled in setUp before each test and shared by the helpers.
	 */
	private Application app;
	private BluetoothAdapter adapter;
	private ShadowAlarmManager alarms;
	
	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		// ApplicationHolder must be initialised before any setConfigValue, getConfigValue or
		// startLocationUpdates call in the tests.
		ApplicationHolder.init(app);
		adapter = BluetoothAdapter.getDefaultAdapter();
		// Every test starts with Bluetooth off, so an enabled adapter after a step shows the code
		// under test turned it on.
		adapter.disable();
		alarms = shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
	}
	
	private ServiceController<SmartBluetoothService> startService()
	{
		// Runs onCreate and then onStartCommand with flags 0 and start id 1, like a first start.
		ServiceController<SmartBluetoothService> controller = Robolectric.buildService(SmartBluetoothService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}
	
	/**
	 * The scheduled alarm that sends the receiver's broadcast, or null.
	 */
	private ScheduledAlarm alarmFor(Class<?> receiver)
	{
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms())
		{
			// Matches on the class name of the component in the alarm's saved intent and returns
			// the first matching alarm in the shadow's list order.
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
			{
				return alarm;
			}
		}
		return null;
	}
	
	private void fire(ScheduledAlarm alarm)
	{
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	private void ring()
	{
		shadowOf((TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	private void simulateSpeed(float kmh)
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// Location speed is in metres per second, so 50 km/h becomes about 13.89 m/s and 10 km/h
		// about 2.78 m/s.
		location.setSpeed(kmh / 3.6f);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	private void loseConnection()
	{
		// The headset profile is marked disconnected before the broadcast, so any state read while
		// handling it already sees the lost connection.
		shadowOf(adapter).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_DISCONNECTED);
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothAdapter.STATE_DISCONNECTED));
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	@Test
	public void bootStartsTheServiceOnlyWhenTheAppIsOn()
	{
		new BroadcastReceiverAutoStart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// With CFG_APP_STATE not yet set to "1", boot must start no service.
		assertNull(shadowOf(app).getNextStartedService());
		
		ApplicationHolder.setConfigValue("CFG_APP_STATE", "1");
		new BroadcastReceiverAutoStart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(SmartBluetoothService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
	
	@Test
	public void startedServiceShowsTheStartDateAndStoppingRemovesIt()
	{
		ServiceController<SmartBluetoothService> controller = startService();
		
		Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		// The text must begin with today's date in dd/MM/yyyy form followed by " at ".
		assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Started on " + today + " at "));
		assertEquals("Smart Bluetooth", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(1, shadowOf(controller.get()).getLastForegroundNotificationId());
		
		controller.destroy();
		assertTrue(shadowOf(controller.get()).isForegroundStopped());
		assertTrue(shadowOf(controller.get()).getNotificationShouldRemoved());
	}
	
	@Test
	public void incomingCallTurnsBluetoothOnUntilTheWaitFindsNoDevice()
	{
		ApplicationHolder.setConfigValue("CFG_ENABLE_BY_INCOMING_CALL", "1");
		ApplicationHolder.setConfigValue("CFG_TIME_TO_WAIT_CONNECTION", "20");
		startService();
		
		ring();
		assertTrue(adapter.isEnabled());
		ScheduledAlarm alarm = alarmFor(BroadcastReceiverDelayedDisableBt.class);
		// The trigger time minus the current elapsed time gives the delay: 20 seconds times 1000
		// is 20000 ms, so the setting is read as seconds.
		assertEquals(20000, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
		
		fire(alarm);
		assertFalse(adapter.isEnabled());
	}
	
	@Test
	public void aConnectedDeviceKeepsBluetoothOn()
	{
		ApplicationHolder.setConfigValue("CFG_ENABLE_BY_INCOMING_CALL", "1");
		startService();
		ring();
		// An A2DP device is connected before the wait ends, so the disable alarm must find it and
		// leave Bluetooth on.
		shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
		
		fire(alarmFor(BroadcastReceiverDelayedDisableBt.class));
		assertTrue(adapter.isEnabled());
	}
	
	@Test
	public void bluetoothOnBeforeStaysOnUnlessOtherAppsBluetoothIsManaged()
	{
		ApplicationHolder.setConfigValue("CFG_ENABLE_BY_INCOMING_CALL", "1");
		adapter.enable();
		startService();
		ring();
		fire(alarmFor(BroadcastReceiverDelayedDisableBt.class));
		// Bluetooth that was on before the call belongs to another app and survives the wait
		// unless CFG_MANAGE_BT_ENABLED_BY_OTHER_APP is "1".
		assertTrue(adapter.isEnabled());
		
		ApplicationHolder.setConfigValue("CFG_MANAGE_BT_ENABLED_BY_OTHER_APP", "1");
		ring();
		fire(alarmFor(BroadcastReceiverDelayedDisableBt.class));
		assertFalse(adapter.isEnabled());
	}
	
	@Test
	public void lostConnectionTurnsBluetoothOffAndOnAgainAfterTheWait()
	{
		ApplicationHolder.setConfigValue("CFG_ENABLE_BY_INCOMING_CALL", "1");
		ApplicationHolder.setConfigValue("CFG_ENABLE_BT_AGAIN_WHEN_CONNECTION_LOST", "1");
		ApplicationHolder.setConfigValue("CFG_TIME_TO_WAIT_IF_CONNECTION_LOST", "15");
		startService();
		ring();
		
		loseConnection();
		assertFalse(adapter.isEnabled());
		ScheduledAlarm alarm = alarmFor(BroadcastReceiverDelayedEnableBt.class);
		// A 15 second setting gives a 15000 ms delay before Bluetooth is turned on again.
		assertEquals(15000, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());
		
		fire(alarm);
		assertTrue(adapter.isEnabled());
		// Turning Bluetooth on again also schedules a new disable wait.
		assertTrue(alarmFor(BroadcastReceiverDelayedDisableBt.class) != null);
	}
	
	@Test
	public void lostConnectionWithoutTheOptionOnlyTurnsBluetoothOff()
	{
		ApplicationHolder.setConfigValue("CFG_ENABLE_BY_INCOMING_CALL", "1");
		startService();
		ring();
		
		loseConnection();
		assertFalse(adapter.isEnabled());
		assertNull(alarmFor(BroadcastReceiverDelayedEnableBt.class));
	}
	
	@Test
	public void aWaitThatIsNotANumberLeavesBluetoothAsItWas()
	{
		// A non-numeric wait must neither enable Bluetooth nor schedule any alarm when the enable
		// receiver is called directly.
		ApplicationHolder.setConfigValue("CFG_TIME_TO_WAIT_CONNECTION", "soon");
		
		new BroadcastReceiverDelayedEnableBt().onReceive(app, new Intent());
		assertFalse(adapter.isEnabled());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
	
	@Test
	public void stoppingTheServiceUndoesTheMonitorAndTheAlarms()
	{
		ApplicationHolder.setConfigValue("CFG_ENABLE_BY_INCOMING_CALL", "1");
		ServiceController<SmartBluetoothService> controller = startService();
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE));
		// The running service listens only for call state changes.
		assertEquals(PhoneStateListener.LISTEN_CALL_STATE, telephony.getEventFlags());
		ring();
		
		// A second start of the running service, then one stop: no monitor may be left
		controller.startCommand(0, 2);
		controller.destroy();
		// After destroy the listener flags are LISTEN_NONE and no alarm is left.
		assertEquals(PhoneStateListener.LISTEN_NONE, telephony.getEventFlags());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		adapter.disable();
		// The call state goes back to idle so the next ring is a fresh change to ringing;
		// Bluetooth must stay off because nothing listens any more.
		telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
		ring();
		assertFalse(adapter.isEnabled());
	}
	
	@Test
	public void speedAtOrAboveTheThresholdTurnsBluetoothOn()
	{
		ApplicationHolder.setConfigValue("CFG_ENABLE_BY_SPEED", "1");
		ApplicationHolder.setConfigValue("CFG_MIN_FOR_LOCATION_UPDATE", "5");
		ApplicationHolder.setConfigValue("CFG_SPEED_FOR_ENABLE_BLUETOOTH", "30");
		ServiceController<SmartBluetoothService> controller = startService();
		
		// Five minutes times 60 times 1000 gives a repeat interval of 300000 ms.
		assertEquals(5 * 60 * 1000, alarmFor(BroadcastReceiverDelayedLocationUpdate.class).getIntervalMs());
		
		// Each location alarm must be fired before a speed is delivered.
		fire(alarmFor(BroadcastReceiverDelayedLocationUpdate.class));
		simulateSpeed(10);
		// 10 km/h is below the 30 km/h threshold, so Bluetooth stays off.
		assertFalse(adapter.isEnabled());
		
		fire(alarmFor(BroadcastReceiverDelayedLocationUpdate.class));
		simulateSpeed(50);
		// 50 km/h reaches the threshold, so Bluetooth comes on and a disable wait is scheduled.
		assertTrue(adapter.isEnabled());
		assertTrue(alarmFor(BroadcastReceiverDelayedDisableBt.class) != null);
		
		controller.destroy();
		// Destroying the service cancels the location and disable alarms.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
	
	@Test
	public void noGpsProviderOrABadIntervalStopsTheSpeedStart()
	{
		ApplicationHolder.setConfigValue("CFG_MIN_FOR_LOCATION_UPDATE", "five");
		// A non-numeric interval makes the start report false.
		assertFalse(ApplicationHolder.startLocationUpdates());
		
		ApplicationHolder.setConfigValue("CFG_MIN_FOR_LOCATION_UPDATE", "5");
		shadowOf((LocationManager)app.getSystemService(Context.LOCATION_SERVICE)).removeProvider(LocationManager.GPS_PROVIDER);
		// With no GPS provider the start also reports false and schedules no alarm.
		assertFalse(ApplicationHolder.startLocationUpdates());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
	
	@Test(expected = IllegalArgumentException.class)
	public void anUnknownSettingIsRefused()
	{
		// Reading a setting name the holder does not know throws IllegalArgumentException.
		ApplicationHolder.getConfigValue("CFG_UNKNOWN");
	}
}
