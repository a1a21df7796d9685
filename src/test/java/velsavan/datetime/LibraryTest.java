/*
 * Robolectric tests for DateUtils formatting, parsing and arithmetic, TraceLog's memory log,
 * ServiceChecker and ForegroundNotifier. The memory log outlives each test, so setUp empties it
 * and lastLogEntry then reads only the current test's entries. Robolectric supplies the
 * Application and the shadow system services whose state the tests set and read.
 */
package velsavan.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest
{
	private DateUtils dates = new DateUtils();
	
	@Before
	public void setUp()
	{
		TraceLog.clearMemoryLog();
	}
	
	private static String lastLogEntry()
	{
		// Throws when the log is empty, so call it only after a trace.
		ArrayList log = TraceLog.getMemoryLog();
		return (String)log.get(log.size() - 1);
	}
	
	@Test
	public void nowIsPaddedAndOnlyKnownEnvironmentsAnswer()
	{
		assertTrue(dates.getNow(DateUtils.DTL_LOCAL, DateUtils.DTF_NORMAL_STR_DATE_TIME)
				.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
		// Seventeen digits: four for the year, two each for month, day, hour, minute and second,
		// three for milliseconds.
		assertTrue(dates.getNow(DateUtils.DTL_GMT, DateUtils.DTF_DEC).matches("\\d{17}"));
		// An unknown zone or layout yields an empty string, not an exception.
		assertEquals("", dates.getNow("DTL_MARS", DateUtils.DTF_DEC));
		assertEquals("", dates.getNow(DateUtils.DTL_LOCAL, "DTF_UNKNOWN"));
	}
	
	@Test
	public void everyReadableLayoutReadsBackWhatItWrote()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(2024, Calendar.MARCH, 5, 7, 8, 9);
		// Calendar.set with six fields keeps the current millisecond, so it is fixed here to make
		// the expected texts stable.
		calendar.set(Calendar.MILLISECOND, 7);
		
		assertEquals("05/03/2024 07:08:09.007", dates.formatCalendar(calendar, DateUtils.DTF_NORMAL_STR_DATE_TIME));
		assertEquals("20240305070809007", dates.formatCalendar(calendar, DateUtils.DTF_DEC));
		assertEquals("2024-03-05 T 07:08 UTC", dates.formatCalendar(calendar, DateUtils.DTF_UTC));
		assertEquals("2024-03-05T070809", dates.formatCalendar(calendar, DateUtils.DTF_ONTOINSTANCE_STR_DATE_TIME));
		assertEquals("07:08:09", dates.formatCalendar(calendar, DateUtils.DTF_NORMAL_STR_TIME));
		
		String[] layouts = { DateUtils.DTF_NORMAL_STR_DATE_TIME, DateUtils.DTF_NORMAL_STR_DATE, DateUtils.DTF_MILLIS,
				DateUtils.DTF_DEC, DateUtils.DTF_DEC_IN_MINUTES, DateUtils.DTF_FILE, DateUtils.DTF_DB_STR_DATE,
				DateUtils.DTF_DB_STR_DATE_TIME, DateUtils.DTF_UTC, DateUtils.DTF_DB_POSTGRESQL_STR_DATE_TIME,
				DateUtils.DTF_ONTOINSTANCE_STR_DATE_TIME };
		for (String layout : layouts)
		{
			String text = dates.formatCalendar(calendar, layout);
			// Compares formatted texts rather than calendars, so layouts that drop fields, such as
			// DTF_UTC without seconds, still round-trip.
			assertEquals(layout, text, dates.formatCalendar(dates.parseDateTime(text, layout), layout));
			// Calendar.MARCH is 2, yet every layout must report 3, so getDateElement counts months
			// from one.
			assertEquals(layout, 3, dates.getDateElement(text, layout, Calendar.MONTH));
		}
		assertNull(dates.parseDateTime("07:08:09", DateUtils.DTF_NORMAL_STR_TIME));
		// Parsing needs the whole layout: text that lacks its time part gives null.
		assertNull(dates.parseDateTime("05/03/2024", DateUtils.DTF_NORMAL_STR_DATE_TIME));
		assertEquals("", dates.formatCalendar(null, DateUtils.DTF_DEC));
	}
	
	@Test
	public void elementsArePaddedAndErrorsGiveTheirFallbacks()
	{
		String text = "05/03/2024 07:08:09.007";
		String layout = DateUtils.DTF_NORMAL_STR_DATE_TIME;
		
		// Padded elements keep the layout's width: two digits for day and month, three for
		// milliseconds.
		assertEquals("05", dates.getPaddedDateElement(text, layout, Calendar.DAY_OF_MONTH));
		assertEquals("03", dates.getPaddedDateElement(text, layout, Calendar.MONTH));
		assertEquals("2024", dates.getPaddedDateElement(text, layout, Calendar.YEAR));
		assertEquals("09", dates.getPaddedDateElement(text, layout, Calendar.SECOND));
		assertEquals("007", dates.getPaddedDateElement(text, layout, Calendar.MILLISECOND));
		// Unparsable text gives -1 for a numeric element and an empty string from the
		// text-returning methods.
		assertEquals(-1, dates.getDateElement("garbage", layout, Calendar.DAY_OF_MONTH));
		assertEquals("", dates.getPaddedDateElement("garbage", layout, Calendar.DAY_OF_MONTH));
		assertEquals("", dates.addToDate("garbage", layout, Calendar.DAY_OF_MONTH, 1));
	}
	
	@Test
	public void addingKeepsTheDayInRangeAndAfterIsStrict()
	{
		// Adding a month to a 31st clamps to the last day of a leap February instead of spilling
		// into March.
		assertEquals("29/02/2024", dates.addToDate("31/01/2024", DateUtils.DTF_NORMAL_STR_DATE, Calendar.MONTH, 1));
		assertEquals("31/12/2023", dates.addToDate("01/01/2024", DateUtils.DTF_NORMAL_STR_DATE, Calendar.DAY_OF_MONTH, -1));
		
		assertTrue(dates.isAfter("2024-03-05", DateUtils.DTF_DB_STR_DATE, "04/03/2024", DateUtils.DTF_NORMAL_STR_DATE));
		// Equal moments are not after each other, and the two sides may use different layouts.
		assertFalse(dates.isAfter("2024-03-05", DateUtils.DTF_DB_STR_DATE, "05/03/2024", DateUtils.DTF_NORMAL_STR_DATE));
		assertFalse(dates.isAfter("garbage", DateUtils.DTF_DB_STR_DATE, "05/03/2024", DateUtils.DTF_NORMAL_STR_DATE));
	}
	
	@Test
	public void traceWritesEachLevelToMemoryInOrder()
	{
		assertTrue(TraceLog.trace(TraceLog.LEVEL_DEBUG, this, "debug text"));
		// Expected entry: timestamp to the millisecond, level name padded to nine characters, the
		// emitter's class name, then the text, joined by ' - '.
		assertTrue(lastLogEntry().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} - DEBUG     - "
				+ LibraryTest.class.getName() + " - debug text"));
		
		TraceLog.clearMemoryLog();
		// Levels are bit flags; a combined mask writes one entry per flag, EXCEPTION before ERROR.
		TraceLog.trace(TraceLog.LEVEL_EXCEPTION | TraceLog.LEVEL_ERROR, "Emitter", "both");
		assertEquals(2, TraceLog.getMemoryLog().size());
		assertTrue(((String)TraceLog.getMemoryLog().get(0)).contains(" - EXCEPTION - Emitter - both"));
		assertTrue(lastLogEntry().contains(" - ERROR     - Emitter - both"));
		// The joined text ends every entry with a newline, and an empty log joins to an empty
		// string.
		assertTrue(TraceLog.getMemoryLogText().endsWith("both\n"));
		
		TraceLog.clearMemoryLog();
		assertEquals("", TraceLog.getMemoryLogText());
	}
	
	@Test
	public void anExceptionIsLoggedWithItsStackAndReportedAsFalse()
	{
		// Tracing with an exception returns false and appends the exception message and stack
		// trace to the entry.
		assertFalse(TraceLog.trace(TraceLog.LEVEL_EXCEPTION, this, "failed", new IllegalStateException("boom")));
		assertTrue(lastLogEntry().contains(" - EXCEPTION - " + LibraryTest.class.getName() + " - failed\n - Exception message: boom\n - StackTrace: "));
		
		// A call with too few arguments also returns false and logs an error under TraceLog's own
		// class name.
		assertFalse(TraceLog.trace(TraceLog.LEVEL_INFO, "only one"));
		assertTrue(lastLogEntry().endsWith(" - ERROR     - " + TraceLog.class.getName() + " - The parameters sent to 'TracerEx.trace(...)' are not correct."));
	}
	
	@Test
	public void theMemoryLogKeepsTheLast300Entries()
	{
		for (int i = 0; i < 301; i++)
		{
			TraceLog.trace(TraceLog.LEVEL_INFO, "Emitter", "entry " + i);
		}
		// 301 entries leave 300: the oldest, entry 0, is dropped first.
		assertEquals(300, TraceLog.getMemoryLog().size());
		assertTrue(((String)TraceLog.getMemoryLog().get(0)).endsWith("entry 1"));
	}
	
	@Test
	public void serviceCheckerMatchesTheWholeClassName()
	{
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, "velsavan.smartBluetooth.SmartBluetoothService");
		shadowOf((ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		
		ServiceChecker checker = new ServiceChecker();
		assertTrue(checker.setContext(app));
		assertTrue(checker.isServiceRunning("velsavan.smartBluetooth.SmartBluetoothService"));
		// Only the fully qualified class name matches; the simple name does not.
		assertFalse(checker.isServiceRunning("SmartBluetoothService"));
	}
	
	@Test
	public void aContextThatIsNoServiceGetsNoNotification()
	{
		Application app = RuntimeEnvironment.getApplication();
		ForegroundNotifier notifier = new ForegroundNotifier();
		
		notifier.startForegroundNotification(app, 1, android.R.drawable.ic_dialog_info, "message", "title", "text");
		
		// The Application context is not a Service, so nothing is posted and the notifier logs an
		// error instead.
		assertTrue(shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
		assertTrue(lastLogEntry().contains("OS doesn't have Service.startForeground OR Service.setForeground!"));
	}
}
