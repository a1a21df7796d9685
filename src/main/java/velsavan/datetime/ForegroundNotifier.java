/*
 * Moves a service-like context into and out of foreground state. It calls startForeground and
 * stopForeground on that context by reflection, or, when those are absent, setForeground together
 * with posting and cancelling the notification itself. startForegroundNotification must run first:
 * it stores the context, resolves the Method fields and the NotificationManager, and builds the
 * notification. stopForegroundNotification then relies on that cached state. Failures anywhere are
 * traced and swallowed, so neither public method reports success.
 */
package velsavan.datetime;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import velsavan.smartBluetooth.MainActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Puts a service into the foreground and takes it out again.
 * <p/>
 * The methods 'startForeground'/'stopForeground' are looked up and invoked through
 * reflection; when they are not found, 'setForeground' is used together with the
 * NotificationManager.
 */
public class ForegroundNotifier
{
    /**
     * Parameter types for getMethod; they must match the target signatures exactly, or the lookup
     * fails with NoSuchMethodException.
     */
    private static final Class[]	SET_FOREGROUND_SIGNATURE		= new Class[] { boolean.class };
    private static final Class[]	START_FOREGROUND_SIGNATURE		= new Class[] { int.class, Notification.class };
    private static final Class[]	STOP_FOREGROUND_SIGNATURE		= new Class[] { boolean.class };

    /**
     * Fetched by initForegroundMethods and used only on the setForeground path, to post and cancel
     * the notification.
     */
    private NotificationManager		notificationManager;

    /**
     * Null until initForegroundMethods runs. startForegroundMethod and stopForegroundMethod are
     * either both set or both null, and that choice selects the path in both public methods.
     */
    private Method					setForegroundMethod;
    private Method					startForegroundMethod;
    private Method					stopForegroundMethod;
    /**
     * Replaced on each startForegroundNotification call. It supplies the application context and
     * is also the object the reflected methods are invoked on.
     */
    private Context				context							= null;
    /**
     * The argument arrays are reused between calls; each caller fills the slots just before
     * invoking.
     */
    private Object[] setForegroundArgs = new Object[1];
    private Object[] startForegroundArgs = new Object[2];
    private Object[] stopForegroundArgs = new Object[1];

    /**
     * Returns null if building fails, and the caller still passes that null on.
     */
    private Notification buildForegroundNotification(int iconId, CharSequence message, CharSequence title, CharSequence subText)
    {
        Notification notification = null;
        try
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());

            builder.setSmallIcon(iconId);
            builder.setTicker(message);
            builder.setContentTitle(title);
            builder.setContentText(subText);

            // Tapping the notification opens MainActivity. FLAG_ACTIVITY_SINGLE_TOP reuses an
            // instance already at the top of the task instead of stacking a new one.
            Intent notificationIntent = new Intent(context.getApplicationContext(), MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            builder.setContentIntent(PendingIntent.getActivity(context.getApplicationContext(), 0, notificationIntent, 0));
            notification = builder.build();
        }
        catch (Exception e)
        {
            TraceLog.trace(TraceLog.LEVEL_EXCEPTION,
                    this, "Exception preparing " + "'startForeground'.", e);
        }
        return notification;
    }

    /**
     * Exceptions thrown by the invoked method arrive wrapped in InvocationTargetException. Every
     * failure is logged and swallowed, so callers cannot tell whether the call took effect.
     */
    private void invokeReflective(Method method, Object[] args)
    {
        try
        {
            // The context is the receiver, so it must be an instance of the class the Method was
            // looked up on.
            method.invoke(context, args);
        }
        catch (InvocationTargetException e)
        {
            Log.w("ApiDemos", "Unable to invoke method", e);
            TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, this,
                    "Unable to invoke method related " + "to 'startForeground'.", e);
        }
        catch (IllegalAccessException e)
        {
            Log.w("ApiDemos", "Unable to invoke method", e);
            TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, this,
                    "Unable to invoke method related " + "to 'startForeground'.", e);
        }
        catch (Exception e)
        {
            TraceLog.traceSafe(TraceLog.LEVEL_EXCEPTION, this,
                    "Unable to invoke method related " + "to 'startForeground'.", e);
        }
    }

    /**
     * Returns true when either path is usable. startForeground and stopForeground must both be
     * found; if one is missing, both are cleared so the fallback is taken consistently.
     */
    private boolean initForegroundMethods()
    {
        boolean result = false;

        try
        {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            boolean useStartForeground = false;
            try
            {
                startForegroundMethod = context.getClass().getMethod(
                        "startForeground", START_FOREGROUND_SIGNATURE);
                stopForegroundMethod = context.getClass().getMethod(
                        "stopForeground", STOP_FOREGROUND_SIGNATURE);

                useStartForeground = true;
            }
            catch (NoSuchMethodException e)
            {
                // 'startForeground'/'stopForeground' are not available.
                startForegroundMethod = stopForegroundMethod = null;
                useStartForeground = false;
            }
            if (!useStartForeground)
            {
                try
                {
                    setForegroundMethod = context.getClass().getMethod(
                            "setForeground", SET_FOREGROUND_SIGNATURE);
                    result = true;
                }
                catch (NoSuchMethodException e)
                {
                    // Thrown inside the outer try, so it ends up as a traced exception and a false
                    // result rather than reaching the caller.
                    throw new IllegalStateException(
                            "OS doesn't have Service.startForeground OR " + "Service.setForeground!");
                }
            }
            else
                result = true;
        }
        catch (Exception e)
        {
            TraceLog.trace(TraceLog.LEVEL_EXCEPTION, this,
                    "Exception preparing 'startForeground'.", e);
            result = false;
        }
        return result;
    }

    /**
     * Depends on the state left by startForegroundNotification. Before any start,
     * stopForegroundMethod and notificationManager are null, so the fallback throws
     * NullPointerException, which is traced. Passing TRUE asks stopForeground to remove the
     * notification as well.
     */
    public void stopForegroundNotification(int NOTIFICATION_ID)
    {
        try
        {
            if (stopForegroundMethod != null)
            {
                stopForegroundArgs[0] = Boolean.TRUE;
                invokeReflective(stopForegroundMethod, stopForegroundArgs);
            }
            else
            {
                notificationManager.cancel(NOTIFICATION_ID);
                setForegroundArgs[0] = Boolean.FALSE;
                invokeReflective(setForegroundMethod, setForegroundArgs);
            }
        }
        catch (Exception e)
        {
            TraceLog.trace(TraceLog.LEVEL_EXCEPTION, this, "", e);
        }
    }

    /**
     * Re-resolves the methods on every call because the context may differ; nothing is posted if
     * resolution fails.
     */
    public void startForegroundNotification(Context context, int NOTIFICATION_ID, int iconId, CharSequence message,
                                            CharSequence title, CharSequence subText)
    {

        try
        {
            this.context = context;
            if (initForegroundMethods())
            {
                Notification notification = buildForegroundNotification(iconId, message, title, subText);
                if (startForegroundMethod != null)
                {
                    // The int id is autoboxed into the Object array as the first argument of
                    // startForeground(int, Notification).
                    startForegroundArgs[0] = NOTIFICATION_ID;
                    startForegroundArgs[1] = notification;
                    invokeReflective(startForegroundMethod, startForegroundArgs);
                }
                else
                {
                    // On the fallback path the service is marked foreground first. The
                    // notification is then posted separately, with the same id that
                    // stopForegroundNotification cancels.
                    setForegroundArgs[0] = Boolean.TRUE;
                    invokeReflective(setForegroundMethod, setForegroundArgs);
                    notificationManager.notify(NOTIFICATION_ID, notification);
                }
            }
        }
        catch (Exception e)
        {
            TraceLog.trace(TraceLog.LEVEL_EXCEPTION, this, "", e);
        }
    }
}
