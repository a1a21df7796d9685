package velsavan.datetime;

import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Tells when a number of calls has come within a time window, as for a hidden sequence of clicks.
 */
public class TimeWindowChecker
{
	private ArrayList<Long> callTimes = new ArrayList<Long>();
	
	/**
	 * Notes this call; true when it completes 'count' calls within 'seconds' seconds. After a
	 * true the next call starts a new sequence.
	 */
	public boolean isSequenceComplete(int count, int seconds)
	{
		long now = SystemClock.elapsedRealtime();
		
		callTimes.add(now);
		while (callTimes.size() > count)
		{
			callTimes.remove(0);
		}
		
		if (callTimes.size() == count && now - callTimes.get(0) <= seconds * 1000L)
		{
			callTimes.clear();
			return true;
		}
		return false;
	}
}
