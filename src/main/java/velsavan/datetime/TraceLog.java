/*
 * Formats trace messages and routes them to Android Logcat, a capped in-memory list and on-screen
 * toasts. Each level is one bit, so callers can OR several into one mask. trace reads the emitter,
 * text and optional exception from its arguments and passes them to dispatchLevels, which calls
 * routeOutput once per level bit set. routeOutput checks each output's mask, builds the text and
 * writes it. Static state is shared by all callers: the memory list, and the context and UI thread
 * id set by setContext, which showToast needs. Internal failures are reported through showToast
 * instead of being thrown to the caller.
 */
package velsavan.datetime;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
*Class to perform output of text messages in views, user interface, memory, and/or on-screen notifications.
*
*/
public class TraceLog {
	
	// ============================================== BEGIN ATTRIBUTES
	

	// LABELS 	
	/**
	 *Identification label of Notification Level INFO.
	 *In this version it is equivalent to Log.i() of Android.
	 */
	public static int LEVEL_INFO = Integer.parseInt("10000000",2);
	/**
	 *Identification label of Notification Level EXCEPTION.
	 *In this version it is equivalent to Log.e() of Android.
	 */
	public static int LEVEL_EXCEPTION = Integer.parseInt("01000000",2);
	/**
	 *Identification label of Notification Level ERROR.
	 *In this version it is equivalent to Log.e() of Android.
	 */
	public static int LEVEL_ERROR = Integer.parseInt("00100000",2);
	/**
	 *Identification label of Notification Level SECURITY.
	 *In this version it is equivalent to Log.w() of Android.
	 */
	public static int LEVEL_SECURITY = Integer.parseInt("00010000",2);
	/**
	 *Identification label of Notification Level WARNING.
	 *In this version it is equivalent to Log.w() of Android.
	 */
	public static int LEVEL_WARNING = Integer.parseInt("00001000",2);
	/**
	 *Identification label of Notification Level DEBUG.
	 *In this version it is equivalent to Log.d() of Android.
	 */
	public static int LEVEL_DEBUG = Integer.parseInt("00000100",2);
	
	//Strings of the Notification Levels. 
	public static String LABEL_INFO = "INFO     ";
	/**
	 * Every label but this one is padded with spaces to nine characters, the length of
	 * "EXCEPTION", so level names line up in memory entries.
	 */
	public static String LABEL_EXCEPTION = "EXCEPTION";
	public static String LABEL_ERROR = "ERROR    ";
	public static String LABEL_SECURITY = "SECURITY ";
	public static String LABEL_WARNING = "WARNING  ";
	public static String LABEL_DEBUG = "DEBUG    ";

	
	//What is included in a LogCat message. 
	private static int LOGCAT_MASK = Integer.parseInt("01000000",2);
	/**
	 * routeOutput sends a level to an output only when (mask & level) == level. LOGCAT_MASK holds
	 * only the EXCEPTION bit (64), so only exceptions reach Logcat. TOAST_MASK is zero, so none of
	 * the six levels reaches a toast. MEMORY_MASK 11111100 covers all six levels.
	 */
	private static int TOAST_MASK = Integer.parseInt("00000000",2);
	
	//What is included in a Memory message. 
	private static int MEMORY_MASK = Integer.parseInt("11111100",2);	

	//Show level name
	private static int LOGCAT_SHOW_NAME = Integer.parseInt("11111100",2);
	/**
	 * The SHOW masks choose, per output, which levels get the label, date and emitter added; the
	 * toast ones are zero, so those parts would be left off a toast.
	 */
	private static int TOAST_SHOW_NAME = Integer.parseInt("00000000",2);
	private static int MEMORY_SHOW_NAME = Integer.parseInt("11111100",2);	
	
	//Show date 
	private static int LOGCAT_SHOW_DATE = Integer.parseInt("11111100",2);
	private static int TOAST_SHOW_DATE = Integer.parseInt("00000000",2);
	private static int MEMORY_SHOW_DATE = Integer.parseInt("11111100",2);	
	
	//Show emitter
	private static int LOGCAT_SHOW_MESSAGE = Integer.parseInt("11111100",2);
	private static int TOAST_SHOW_MESSAGE = Integer.parseInt("00000000",2);
	private static int MEMORY_SHOW_MESSAGE = Integer.parseInt("11111100",2);	
	
	//Mask to identify if a exception must be launched when error in Trace method.
	private static int THROW_ON_ERROR_MASK = Integer.parseInt("01000000",2);	
	
	
	//Variable to hold context and be able to run a toast
	private static Context context = null;
	
	//Variable to hold the id of the thread of interface.
	private static long uiThreadId = -1;
	
    /**
     * Raw list of formatted strings shared by all callers. Whichever method first needs it creates
     * it, and routeOutput and showToast keep it to at most 300 entries.
     */
    private static ArrayList memoryLog = null;
	
	// ============================================== END ATTRIBUTES

	
	// ============================================ BEGIN METHODS

	private static String formatException(Exception e){
		
		// Prints the full stack trace into an in-memory writer so it can be joined onto the
		// message text.
		StringWriter stringWritter = new StringWriter();
	    PrintWriter printWriter = new PrintWriter(stringWritter);
	    e.printStackTrace(printWriter);  	        
	    
		return "\n"+" - Exception message: "+e.getMessage()+"\n"+" - StackTrace: "+stringWritter.toString();
    	
	}	
	
    /**
     *GetMemoryLog Method: Get the memory Log.
     *
     *Gets the text stored with the Trace method to a variable arraylist of strings.
     *
     *@return ArrayList The current memory Log.
     */
	public static synchronized ArrayList getMemoryLog(){
    	
    	// Stays null only if creating the list throws; in that case the caller gets null.
    	ArrayList memoryLogAux = null;
    	String exceptionText = "";	    	
    	
    	try{

			if (memoryLog==null){
			
				memoryLog = new ArrayList();
				
			}
			
			// Returns the shared list itself, so entries added later appear in it and any change a
			// caller makes alters the log.
			memoryLogAux = memoryLog;    				
    		
    	}catch(Exception e){
    		
    		exceptionText = TraceLog.formatException(e);
    		showToast(TraceLog.LABEL_EXCEPTION+exceptionText);
    		
    	}
    	
    	return memoryLogAux;
    	
    }
   
    /**
     *SetContext Method: Set the TraceEx's context.
     *
     *Allows you to set the top-level context from which perform operations like Toast.
     *
     *@param context Top-level context.
     */
    public static void setContext(Context context) {
    	
    	// Records the calling thread as the only one allowed to show toasts, so this belongs on
    	// the UI thread. Until it runs, uiThreadId stays -1, which matches no thread, and
    	// showToast shows nothing.
    	TraceLog.context = context;    	    	
    	TraceLog.uiThreadId = Thread.currentThread().getId();
    	
    }

	private static boolean logToLogcat(int level, String title, String text){
		
		try{
			
			// INFO maps to Log.i, EXCEPTION and ERROR to Log.e, SECURITY and WARNING to Log.w, and
			// DEBUG to Log.d. Any other value writes nothing but still returns true.
			if (level == LEVEL_INFO){
				
				Log.i(title, text);
				
			}else if (level == LEVEL_EXCEPTION){
				
				Log.e(title, text);
				
			}else if (level == LEVEL_ERROR){
				
				Log.e(title, text);
				
			}else if (level == LEVEL_SECURITY){
				
				Log.w(title, text);
				
			}else if (level == LEVEL_WARNING){
				
				Log.w(title, text);
				
			}else if (level == LEVEL_DEBUG){

				Log.d(title, text);
				
			}   			

			return true;
			
		}catch(Exception e){
			
			// The rethrow passes through routeOutput's catch and ends in dispatchLevels, which
			// then returns false.
			TraceLog.showToast(TraceLog.LABEL_EXCEPTION+e.getMessage());
			
			throw e;
			
		}    		
				
	}
	
	private static boolean dispatchLevels(int levels,String emitterObject, String text, Exception e){
		
		boolean result = true;
		                       		
		try{
        	
            // One timestamp is taken per call and shared by every level written, so a multi-level
            // entry carries the same time in each output.
            String currentTimeStamp = currentTimestamp();
    		
            String auxStack = "";
            
            if (e!=null){
            	
    			auxStack  = formatException(e);        	            	
            	
            }
        	
			// Levels are written in this fixed order: exception, error, security, warning, debug,
			// info. For example, levels 36 (ERROR 32 | DEBUG 4) gives an error entry and then a
			// debug entry with the same text and stack.
			if ((levels & TraceLog.LEVEL_EXCEPTION) == TraceLog.LEVEL_EXCEPTION){
    			
    			routeOutput(TraceLog.LEVEL_EXCEPTION,TraceLog.LABEL_EXCEPTION,emitterObject,currentTimeStamp,text+auxStack);
    			
    		}

			if ((levels & TraceLog.LEVEL_ERROR) == TraceLog.LEVEL_ERROR){
    			
    			routeOutput(TraceLog.LEVEL_ERROR,TraceLog.LABEL_ERROR,emitterObject,currentTimeStamp,text+auxStack);
    			
    		}

			if ((levels & TraceLog.LEVEL_SECURITY) == TraceLog.LEVEL_SECURITY){
    			
    			routeOutput(TraceLog.LEVEL_SECURITY,TraceLog.LABEL_SECURITY,emitterObject,currentTimeStamp,text+auxStack);
    			
    		}

			if ((levels & TraceLog.LEVEL_WARNING) == TraceLog.LEVEL_WARNING){
    			
    			routeOutput(TraceLog.LEVEL_WARNING,TraceLog.LABEL_WARNING,emitterObject,currentTimeStamp,text+auxStack);
    			
    		}

			if ((levels & TraceLog.LEVEL_DEBUG) == TraceLog.LEVEL_DEBUG){
    			
    			routeOutput(TraceLog.LEVEL_DEBUG,TraceLog.LABEL_DEBUG,emitterObject,currentTimeStamp,text+auxStack);
    			
    		}

			if ((levels & TraceLog.LEVEL_INFO) == TraceLog.LEVEL_INFO){
				
    			routeOutput(TraceLog.LEVEL_INFO,TraceLog.LABEL_INFO,emitterObject,currentTimeStamp,text+auxStack);
    			
    		}    		
    		
    		// With the EXCEPTION bit (64) set and an exception given, the exception is thrown
    		// again. The catch below takes it, so the call returns false and shows a toast instead
    		// of throwing to the caller.
    		if ((levels & TraceLog.THROW_ON_ERROR_MASK)> 0){
    			
    			if (e!=null){
	    			
    				throw e;
    				
	    		}    		    			
    			
    		}            		

		}catch(Exception ex){
		
			// A failure part-way leaves the levels already written in place; only the return value
			// reports it.
			result = false;
			String exceptionText = TraceLog.formatException(ex);
			showToast(TraceLog.LABEL_EXCEPTION+exceptionText);

		}
		
		return result;
	}
		
	private static synchronized boolean routeOutput(int levels, String levelLabel, String emitter, String timeStamp, String text){
		
		boolean result = true;
		
		try{
      
        	String typedTextAux;
        	
        	// The Logcat tag is built from the label and emitter, such as "EXCEPTION -
        	// velsavan.datetime.TtsManager". The date goes at the front of the message text, not
        	// the tag.
        	if ((TraceLog.LOGCAT_MASK & levels)== levels){
        		
        		typedTextAux = "";
        		
        		// The date goes in front of the text, level and emitter form the tag
        		String timeStampAux = "";
        		
        		if ((TraceLog.LOGCAT_SHOW_DATE & levels) == levels){

        			if (!"".equals(timeStampAux)){
        				
        				timeStampAux = timeStampAux + " - ";
        				
        			}
        			
        			timeStampAux = timeStampAux + timeStamp;
        			
        		}

        		if ((TraceLog.LOGCAT_SHOW_NAME & levels) == levels){

        			if (!"".equals(typedTextAux)){
        				
        				typedTextAux = typedTextAux + " - ";
        				
        			}
        			
        			typedTextAux = typedTextAux + levelLabel;
        			
        		}

        		if ((TraceLog.LOGCAT_SHOW_MESSAGE & levels) == levels){

        			if (!typedTextAux.equals("")){
        				
        				typedTextAux = typedTextAux + " - ";
        				
        			}
        			
        			typedTextAux = typedTextAux + emitter;
        			
        		}

        		// A " - " separator follows the date only when one was added, so the message reads
        		// "date - text" or just "text".
        		if (!timeStampAux.equals("")){
        			
        			timeStampAux = timeStampAux + " - ";
        			
        		}        		

        		result = logToLogcat(levels,typedTextAux,timeStampAux+text);
        		
        	}

        	// A memory entry joins the parts as "date - label - emitter - text", leaving out any
        	// part whose SHOW mask lacks this level.
        	if ((TraceLog.MEMORY_MASK & levels) == levels){
        		
        		typedTextAux = "";
        		
        		if ((TraceLog.MEMORY_SHOW_DATE & levels) == levels){

        			if (!"".equals(typedTextAux)){
        				
        				typedTextAux = typedTextAux + " - ";
        				
        			}
        			
        			typedTextAux = typedTextAux + timeStamp;
        			
        		}

        		if ((TraceLog.MEMORY_SHOW_NAME & levels) == levels){

        			if (!typedTextAux.equals("")){
        				
        				typedTextAux = typedTextAux + " - ";
        				
        			}
        			
        			typedTextAux = typedTextAux + levelLabel;
        			
        		}

        		if ((TraceLog.MEMORY_SHOW_MESSAGE & levels) == levels){

        			if (!typedTextAux.equals("")){
        				
        				typedTextAux = typedTextAux + " - ";
        				
        			}
        			
        			typedTextAux = typedTextAux + emitter;
        			
        		}
        		
        		if (!typedTextAux.equals("")){
        			
        			typedTextAux = typedTextAux + " - ";
        			
        		}        		
        		
        		typedTextAux = typedTextAux + text;
        		
        		if(memoryLog==null){
        			
        			memoryLog = new ArrayList();
        			
        		}    
        		
        		// Removing index 0 after each add once the size passes 300 keeps the newest 300
        		// entries; the 301st add drops the first entry.
        		memoryLog.add(typedTextAux);
        		
        		// Keep at most 300 entries in memory
        		if (memoryLog.size()>300){
        			
        			memoryLog.remove(0);
        			
        		}    			
        		
        	}
        	
        	// Toast text is built the same way as a memory entry and shown through showToast,
        	// which adds its own context and thread checks.
        	if ((TraceLog.TOAST_MASK & levels)== levels){  
        		
        		typedTextAux = "";
        		
        		if ((TraceLog.TOAST_SHOW_DATE & levels) == levels){

        			if (!"".equals(typedTextAux)){
        				
        				typedTextAux = typedTextAux + " - ";
        				
        			}
        			
        			typedTextAux = typedTextAux + timeStamp;
        			
        		}

        		if ((TraceLog.TOAST_SHOW_NAME & levels) == levels){

        			if (!typedTextAux.equals("")){
        				
        				typedTextAux = typedTextAux + " - ";
        				
        			}
        			
        			typedTextAux = typedTextAux + levelLabel;
        			
        		}

        		if ((TraceLog.TOAST_SHOW_MESSAGE & levels) == levels){

        			if (!typedTextAux.equals("")){
        				
        				typedTextAux = typedTextAux + " - ";
        				
        			}        			
        			
        			typedTextAux = typedTextAux + emitter;
        			
        		}
        		
        		if (!typedTextAux.equals("")){
        			
        			typedTextAux = typedTextAux + " - ";
        			
        		}        		
        		
        		typedTextAux = typedTextAux + text;
        		
	    		result = showToast(typedTextAux);
        		
        	}
        	
        	return result;
	    				

		}catch(Exception e){
		
			showToast(TraceLog.LABEL_EXCEPTION+e.getMessage());

			// The error is shown as a toast here and then passed up to dispatchLevels' catch,
			// which turns it into a false result.
			throw e;
			
		}
		
	}	

	
    /**
     *Trace Method: Perform a real-time trace or tracking.
     *
     *Allows send out a message to Logcat, Toast, and/or Memory Log.
     *
     *@param levels Bit mask of the notification levels.
     *@param list Emitter (String or Object), text and, if present, the Exception captured.
     *@return boolean a boolean value that indicates true or false successful execution.
     */
    public static boolean trace(int levels, Object... list){     			
    		
    	boolean result = false;

    	try{
    		
	    	String emitterObject = "";
	    	String text = "";
	    	Exception e = null;
	    	
	        // Only two argument shapes are accepted: (emitter, text) and (emitter, text,
	        // exception). Any other count or type mix records an ERROR entry about bad parameters
	        // and returns false.
	        if (list.length==3){
	            
	        	if ((list[0] instanceof String) && (list[1] instanceof String) && (list[2] instanceof Exception)){
	            	
	                emitterObject = (String)list[0];
	                text = (String)list[1];
	                e = (Exception)list[2];
	                
	            }else if((list[0] instanceof Object) && (list[1] instanceof String)  && (list[2] instanceof Exception)){
	            	
	                // This branch takes any non-null first element, because instanceof Object is
	                // false only for null. For example, trace(LEVEL_EXCEPTION, this, "", e) uses
	                // the class name of this as the emitter.
	                emitterObject= list[0].getClass().getName();
	                text = (String)list[1];
	                e = (Exception)list[2];
	                
	            }else {
	                
	            	// The bad-parameters report goes out at LEVEL_ERROR, which only the memory
	            	// mask includes, so it is not written to Logcat.
	            	dispatchLevels(TraceLog.LEVEL_ERROR,TraceLog.class.getName(),"The parameters sent to 'TracerEx.trace(...)' are not correct.",null); 
	
	            	return result;
	                
	            }
	            
	        }else if(list.length==2){
	            
	        	if ((list[0] instanceof String) && (list[1] instanceof String)){
	            	
	                emitterObject = (String)list[0];
	                text = (String)list[1];
	                
	            }else if((list[0] instanceof Object) && (list[1] instanceof String)){
	            	
	                emitterObject= list[0].getClass().getName();
	                text = (String)list[1];
	                
	            }else {
	                
	            	dispatchLevels(TraceLog.LEVEL_ERROR,TraceLog.class.getName(),"The parameters sent to 'TracerEx.trace(...)' are not correct.",null); 
	
	            	return result;
	                
	            }
	            
	        }else{
	        	
	        	dispatchLevels(TraceLog.LEVEL_ERROR,TraceLog.class.getName(),"The parameters sent to 'TracerEx.trace(...)' are not correct.",null); 
	
	        	return result;
	        	
	        }
	        
	    	// The result is false when any routing step failed, even though earlier levels may
	    	// already have been written.
	    	result = dispatchLevels(levels,emitterObject,text,e);
	    	
    	}catch(Exception ex){
    		
			// Reached only if the argument parsing itself throws; dispatchLevels catches its own
			// errors.
			String exceptionText = TraceLog.formatException(ex);
			showToast(TraceLog.LABEL_EXCEPTION+exceptionText);
			
			return false;
    		
    	}
    				
		return result;
    	
    }
    
    private static synchronized boolean showToast(String text){
    	
    	boolean result = true;
    	
    	try{
    			

        	// A toast is shown only when a context is set and the caller is on the thread that
        	// called setContext. In every other case nothing is shown and the method still returns
        	// true.
        	long currentThreadId = Thread.currentThread().getId();
        	if (context!=null){
        		
        		if (TraceLog.uiThreadId == currentThreadId){
        			
        			Toast toast = Toast.makeText(context,text,Toast.LENGTH_SHORT);
        			toast.show();

        		}
        		
        	}
        	    		
        	
    	}catch(Exception e){

			// A failed toast is reported by trying a second toast and by adding a memory entry
			// with the same 300 cap. It is also written to Log.d, because Logcat output here does
			// not pass through the masks.
			String exceptionText = TraceLog.formatException(e);
			String text2 = LABEL_EXCEPTION+" - "+TraceLog.class.getName()+" - "+"It ha happened an exception in the method 'traceOutputToast(...)'"+exceptionText;
			
        	long currentThreadId = Thread.currentThread().getId();
        	if (context!=null){
        		
        		if (TraceLog.uiThreadId == currentThreadId){
        			
        			Toast toast = Toast.makeText(context,text2,Toast.LENGTH_SHORT);
        			toast.show();

        		}
        		
        	}   		    		
        	
    		if(memoryLog==null){
    			
    			memoryLog = new ArrayList();
    			
    		}    
    		
    		memoryLog.add(text2);
    		
    		// Keep at most 300 entries in memory
    		if (memoryLog.size()>300){
    			
    			memoryLog.remove(0);
    			
    		}     		

    		Log.d(LABEL_EXCEPTION+" - "+TraceLog.class.getName() , "It ha happened an exception in the method 'traceOutputToast(...)'"+exceptionText);
    		
    		result = false;
    		
    	}
    	
    	return result;
    	
    }

    public static synchronized String getMemoryLogText(){
    	
    	String memoryLogText = "";
    	
    	try{
    		
        	ArrayList<String> memoryLogAux = TraceLog.getMemoryLog();
        	
        	// Each entry is followed by "\n", so an empty log gives "" and two entries give
        	// "a\nb\n".
        	for(String item : memoryLogAux){

        		memoryLogText = memoryLogText + item + "\n";
        		
        	}     		

        	
    		
    	}catch (Exception e){
    		
    		memoryLogText = "";
    		
			String exceptionText = TraceLog.formatException(e);
			showToast(TraceLog.LABEL_EXCEPTION+exceptionText);
    		
    	}
    	
    	return memoryLogText;
    	
    }
    

    public static boolean traceSafe(int levels, Object... list){

		boolean result = false;
		
    	try{
    		
    		// Returns trace's result, or false if trace throws.
    		result = trace(levels,list);
    		
    	}catch(Exception e){
    		
			String exceptionText = TraceLog.formatException(e);
			showToast(TraceLog.LABEL_EXCEPTION+exceptionText);    		
    		
    	}
    	
    	return result;
    	
    }
   
    /**
     *ClearMemoryLog Method: Clear the memory Log.
     *
     *Clean the text stored to a variable arraylist of strings.
     *
     */
    public static synchronized boolean clearMemoryLog(){
    	
    	boolean result = true;
    	
    	try{
    		
			if (memoryLog==null){
				
				memoryLog = new ArrayList();
				
			}    
			
			// The list object is emptied in place rather than replaced, so references already
			// returned by getMemoryLog see it become empty.
			memoryLog.clear();
    		
    	}catch(Exception e){
    		
    		result = false;
    		
			String exceptionText = TraceLog.formatException(e);
			showToast(TraceLog.LABEL_EXCEPTION+exceptionText);    		
    		
    	}
    	
    	return result;
    	
    }
    
    
    private static String currentTimestamp(){
    	
		String text = ""; 
    	
    	try{
    		
            long timeMillis = System.currentTimeMillis();
            Date date = new Date(timeMillis);
            // The pattern gives year-month-day and 24-hour time with milliseconds, in the device's
            // default time zone.
            text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(date);
    		
    	}catch(Exception e){
    		
    		text = "";
    		showToast(TraceLog.LABEL_EXCEPTION+e.getMessage());
    		
    	}
    	
    	return text;
    	
    }    
    
	
}
