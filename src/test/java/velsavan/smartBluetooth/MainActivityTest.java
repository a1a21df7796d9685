/*
 * Robolectric tests that drive MainActivity through its lifecycle and check what it reads from and
 * writes to ApplicationHolder's settings: which controls each option enables, saving on pause,
 * starting, stopping or restarting SmartBluetoothService, the version toast, the About and log
 * screens and the speech button. setUp initialises the holder with Robolectric's Application, so a
 * test can store values first and see them when the screen is created. setServiceRunning makes the
 * ActivityManager shadow list the service, which sends pause down its already-running branches.
 */
package velsavan.smartBluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NavUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import velsavan.datetime.TraceLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private Application app;
	
	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		// Robolectric gives each test a new Application, so init's identity check lets it build a
		// fresh controller and speech engine every time.
		ApplicationHolder.init(app);
	}
	
	private ActivityController<MainActivity> open()
	{
		// setup runs create, start, postCreate, resume and visible, so the controls are already
		// filled from the settings.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}
	
	private static boolean enabled(MainActivity activity, int id)
	{
		return activity.findViewById(id).isEnabled();
	}
	
	private void setServiceRunning()
	{
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, SmartBluetoothService.class);
		shadowOf((ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
	}
	
	@Test
	public void opensWithDefaultsAndAppSwitchTogglesTheOptions()
	{
		MainActivity activity = open().get();
		
		assertFalse(((CheckBox)activity.findViewById(R.id.enable_app_switch_ctrl)).isChecked());
		// 30 is the holder's default speed, shown while nothing is stored.
		assertEquals("30", ((EditText)activity.findViewById(R.id.speed_for_enable_bluetooth_edittext_ctrl)).getText().toString());
		assertFalse(enabled(activity, R.id.enable_by_incoming_call_switch_ctrl));
		assertFalse(enabled(activity, R.id.time_to_wait_connection_edittext_ctrl));
		
		activity.findViewById(R.id.enable_app_switch_ctrl).performClick();
		// Switching the app on enables the general options at once.
		assertTrue(enabled(activity, R.id.enable_by_incoming_call_switch_ctrl));
		assertTrue(enabled(activity, R.id.time_to_wait_connection_edittext_ctrl));
		assertTrue(enabled(activity, R.id.other_app_bluetooth_label_ctrl));
		// the speed fields follow their own option, which is still off
		assertFalse(enabled(activity, R.id.speed_for_enable_bluetooth_edittext_ctrl));
		
		activity.findViewById(R.id.enable_by_speed_switch_ctrl).performClick();
		assertTrue(enabled(activity, R.id.speed_for_enable_bluetooth_edittext_ctrl));
		assertTrue(enabled(activity, R.id.min_for_location_update_label_ctrl));
		
		activity.findViewById(R.id.enable_bt_again_when_connection_lost_switch_ctrl).performClick();
		assertTrue(enabled(activity, R.id.time_to_wait_if_connection_lost_edittext_ctrl));
		
		// Turning the app off disables every dependent control, even those whose own option is
		// still checked.
		activity.findViewById(R.id.enable_app_switch_ctrl).performClick();
		assertFalse(enabled(activity, R.id.enable_by_speed_switch_ctrl));
		assertFalse(enabled(activity, R.id.speed_for_enable_bluetooth_edittext_ctrl));
		assertFalse(enabled(activity, R.id.time_to_wait_if_connection_lost_edittext_ctrl));
	}
	
	@Test
	public void storedFlagsEnableTheirFieldsOnOpen()
	{
		ApplicationHolder.setConfigValue("CFG_APP_STATE", "1");
		ApplicationHolder.setConfigValue("CFG_ENABLE_BY_SPEED", "1");
		ApplicationHolder.setConfigValue("CFG_TIME_TO_WAIT_IF_CONNECTION_LOST", "90");
		
		MainActivity activity = open().get();
		
		assertTrue(((CheckBox)activity.findViewById(R.id.enable_by_speed_switch_ctrl)).isChecked());
		assertTrue(enabled(activity, R.id.speed_for_enable_bluetooth_edittext_ctrl));
		assertTrue(enabled(activity, R.id.enable_by_incoming_call_switch_ctrl));
		// The lost-connection field stays disabled because its own option is unset, yet it still
		// shows the stored 90.
		assertFalse(enabled(activity, R.id.time_to_wait_if_connection_lost_edittext_ctrl));
		assertEquals("90", ((EditText)activity.findViewById(R.id.time_to_wait_if_connection_lost_edittext_ctrl)).getText().toString());
	}
	
	@Test
	public void leavingStoresTheControlsAndStartsTheService()
	{
		ActivityController<MainActivity> controller = open();
		MainActivity activity = controller.get();
		((EditText)activity.findViewById(R.id.speed_for_enable_bluetooth_edittext_ctrl)).setText("45");
		activity.findViewById(R.id.enable_app_switch_ctrl).performClick();
		
		// Pausing is what saves the controls and starts the service; the stored version becomes
		// 1.0, the version the About screen shows.
		controller.pause();
		
		assertEquals("45", ApplicationHolder.getConfigValue("CFG_SPEED_FOR_ENABLE_BLUETOOTH"));
		assertEquals("1", ApplicationHolder.getConfigValue("CFG_APP_STATE"));
		assertEquals("1.0", ApplicationHolder.getConfigValue("CFG_APP_VERSION"));
		// getNextStartedService consumes the recorded intent, so a later call sees only newer
		// starts.
		assertEquals(SmartBluetoothService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		
		// A second screen reads the values back from the stored settings.
		MainActivity reopened = open().get();
		assertEquals("45", ((EditText)reopened.findViewById(R.id.speed_for_enable_bluetooth_edittext_ctrl)).getText().toString());
		assertTrue(((CheckBox)reopened.findViewById(R.id.enable_app_switch_ctrl)).isChecked());
	}
	
	@Test
	public void turningTheAppOffStopsTheRunningService()
	{
		ApplicationHolder.setConfigValue("CFG_APP_STATE", "1");
		setServiceRunning();
		ActivityController<MainActivity> controller = open();
		
		controller.get().findViewById(R.id.enable_app_switch_ctrl).performClick();
		controller.pause();
		
		assertEquals("0", ApplicationHolder.getConfigValue("CFG_APP_STATE"));
		// Switching the app off while the service is listed stops it and starts nothing.
		assertEquals(SmartBluetoothService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
	}
	
	@Test
	public void aChangeRestartsTheRunningServiceAndNoChangeLeavesIt()
	{
		ApplicationHolder.setConfigValue("CFG_APP_STATE", "1");
		ApplicationHolder.setConfigValue("CFG_APP_VERSION", "1.0");
		setServiceRunning();
		
		// Unchanged settings with the service already running cause neither a stop nor a start.
		open().pause();
		assertNull(shadowOf(app).getNextStoppedService());
		assertNull(shadowOf(app).getNextStartedService());
		
		ActivityController<MainActivity> controller = open();
		((EditText)controller.get().findViewById(R.id.time_to_wait_connection_edittext_ctrl)).setText("20");
		// Changing one field restarts the running service: one stop, then one start.
		controller.pause();
		assertTrue(shadowOf(app).getNextStoppedService() != null);
		assertTrue(shadowOf(app).getNextStartedService() != null);
	}
	
	@Test
	public void unchangedSettingsStartTheServiceThatShouldRun()
	{
		ApplicationHolder.setConfigValue("CFG_APP_STATE", "1");
		ApplicationHolder.setConfigValue("CFG_APP_VERSION", "1.0");
		
		// The service is not listed as running here, so even unchanged settings start it.
		open().pause();
		
		assertTrue(shadowOf(app).getNextStartedService() != null);
	}
	
	@Test
	public void aChangedVersionIsToldOnce()
	{
		ApplicationHolder.setConfigValue("CFG_APP_VERSION", "0.9");
		open();
		// The version toast comes from delayed work, so the main looper is advanced before reading
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("Smart Bluetooth now runs version 1.0", ShadowToast.getTextOfLatestToast());
		
		ShadowToast.reset();
		ApplicationHolder.setConfigValue("CFG_APP_VERSION", "1.0");
		open();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// With the stored version equal to the running one, no toast appears even after a full
		// second.
		assertEquals(0, ShadowToast.shownToastCount());
	}
	
	@Test
	public void menuOpensAboutWhichShowsVersionAndContactAndGoesUp()
	{
		MainActivity activity = open().get();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.from_gen_config_to_about));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals("1.0", ((TextView)about.findViewById(R.id.app_version)).getText().toString());
		assertEquals("contact@mail.example", ((TextView)about.findViewById(R.id.contact)).getText().toString());
		
		assertTrue(shadowOf(about).clickMenuItem(R.id.from_about_to_back));
		assertTrue(shadowOf(about).clickMenuItem(android.R.id.home));
		// NavUtils reads the declared parent activity, which must be MainActivity for Up to return
		// to the settings screen.
		assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(about).getComponent().getClassName());
	}
	
	@Test
	public void sixQuickClicksOnTheLabelOpenTheLogScreen()
	{
		MainActivity activity = open().get();
		TextView label = activity.findViewById(R.id.other_app_bluetooth_label_ctrl);
		
		for (int i = 0; i < 5; i++)
		{
			label.performClick();
			// SystemClock.sleep advances Robolectric's clock, so clicks land at 0, 0.5, 1, 1.5 and
			// 2 s and the clock ends at 2.5 s.
			SystemClock.sleep(500);
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
		
		SystemClock.sleep(600);
		label.performClick();
		// the first of these six came 3.1 s ago
		assertNull(shadowOf(activity).getNextStartedActivity());
		
		// The seventh click, also at 3.1 s, makes the last six span 0.5 to 3.1 s, that is 2.6 s,
		// so the window accepts 2.6 s but not 3.1 s.
		label.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
		
		TraceLog.clearMemoryLog();
		TraceLog.trace(TraceLog.LEVEL_INFO, "Emitter", "a line of the log");
		// The log screen reads the memory log when created, so the entry traced just before
		// appears at its end.
		TestActivity log = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
		assertTrue(((TextView)log.findViewById(R.id.memory_log)).getText().toString().endsWith("INFO      - Emitter - a line of the log\n"));
	}
	
	@Test
	public void ttsButtonStartsTheEngineWhichSpeaksItsConfirmation()
	{
		MainActivity activity = open().get();
		
		activity.findViewById(R.id.check_tts_installation_button).performClick();
		// Idling the main looper lets the work queued by the button run, so a TextToSpeech
		// instance exists.
		shadowOf(Looper.getMainLooper()).idle();
		
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The test signals a successful engine start by calling onInit itself, and expects the
		// confirmation to be spoken in response.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Text To Speech est\u00e1 inicializado.", shadowOf(tts).getLastSpokenText());
	}
}
