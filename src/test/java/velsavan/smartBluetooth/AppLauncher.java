package velsavan.smartBluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric, as a tap on its icon does, and prints what the
 * settings screen shows. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher
{
	@Test
	public void launch()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		
		System.out.println("== " + activity.getTitle());
		print(activity.findViewById(android.R.id.content));
		if (ShadowToast.getTextOfLatestToast() != null)
		{
			System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
		}
	}
	
	/**
	 * One line a control; the controls of a horizontal row share a line.
	 */
	private static void print(View view)
	{
		if (view instanceof LinearLayout && ((LinearLayout)view).getOrientation() == LinearLayout.HORIZONTAL)
		{
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				line.append(describe(((ViewGroup)view).getChildAt(i)));
			}
			System.out.println(line + enabled(((ViewGroup)view).getChildAt(0)));
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
			{
				print(((ViewGroup)view).getChildAt(i));
			}
		}
		else
		{
			System.out.println(describe(view) + enabled(view));
		}
	}
	
	private static String describe(View view)
	{
		String state = view instanceof CheckBox ? (((CheckBox)view).isChecked() ? "[x] " : "[ ] ") : "";
		String text = view instanceof TextView ? ((TextView)view).getText().toString() : "";
		return state + (view instanceof EditText ? "[" + text + "]" : text);
	}
	
	private static String enabled(View view)
	{
		return view.isEnabled() ? "" : "  (disabled)";
	}
}
