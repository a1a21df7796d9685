/*
 * Starts the platform text-to-speech engine in two steps. checkTtsEngineInstallation sends a
 * broadcast to CheckTtsReceiver. startTtsEngine then creates the TextToSpeech instance with this
 * object as its listener. onInit speaks a fixed phrase once the engine reports back, using the tts
 * field set in startTtsEngine.
 */
package velsavan.datetime;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import velsavan.smartBluetooth.ApplicationHolder;

public class TtsManager implements TextToSpeech.OnInitListener {

	private static int REQUEST_CODE = 0x000002FB;
	private static int REQUEST_CODE_ALT = REQUEST_CODE + 1;			
	
	private TextToSpeech tts = null;
	
	
	public TtsManager(){
	
	}
	
	
	public void checkTtsEngineInstallation(){
		
		try{

			TraceLog.traceSafe(TraceLog.LEVEL_DEBUG,this,"Called method 'TtsEx.checkTtsEngineInstallation()'.");				
			
			Context context = ApplicationHolder.getAppContext();
			
			Intent intent = new Intent(context, CheckTtsReceiver.class);      
			intent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
                
			// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code and
			// intent before a new one is made, so each check sends fresh extras.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,REQUEST_CODE,intent,PendingIntent.FLAG_CANCEL_CURRENT);      
			pendingIntent.send();
			
		}catch(Exception e){
			
			TraceLog.trace(TraceLog.LEVEL_EXCEPTION,this,"",e);		
			
		}
		
	}


	/**
	 * Called by CheckTtsReceiver; the engine calls onInit once it is ready.
	 */
	public void startTtsEngine(Context context){
		
		// The engine starts asynchronously; onInit later runs on this instance and reads the field
		// set here.
		tts = new TextToSpeech(context, this);
		
	}


	@Override
	public void onInit(int status) {

		TraceLog.traceSafe(TraceLog.LEVEL_DEBUG,this,"Called method 'TtsEx.onInit()'.");			
		
		// The phrase is spoken whatever status value is passed in. QUEUE_FLUSH drops anything
		// still waiting to be spoken.
		tts.speak("Text To Speech est\u00e1 inicializado.", TextToSpeech.QUEUE_FLUSH, null);
		
	}	
	

}
