/*
 * Handles status codes posted by background work on the UI side. Code 1, as VoiceProcessTask posts
 * it with the processed file path, closes the progress dialog and opens sharing. Codes 2 to 4
 * report storage trouble, and code 5 a missing voice file; PcmPlaybackThread posts 4 and 5.
 */
package com.pelroro.voicechanger;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pelroro.voicechanger.utils.Logger;

class MainHandler extends Handler {
	final MainActivity activity;
	MainHandler(MainActivity activity){
		this.activity = activity;
	}
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch(msg.what){
		// voice processing finished
		case 1:
			// The dialog is dismissed and cleared so a later run can show a new one; the null
			// check covers a message arriving when no dialog is shown.
			if(activity.progressDialog != null){
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
			Logger.debug(MainActivity.class,"msg.obj = "+msg.obj);
			// msg.obj is the output path VoiceProcessTask built in the effect directory, handed to
			// shareAudio with the share title.
			activity.shareAudio(activity.getString(R.string.share_to_folks), (String)msg.obj);
			break;

		case 2:
			// Codes 2, 3 and 4 pick the toast the same way: a mounted card means it lacks space,
			// otherwise the card is missing.
			if(activity.isSdCardMounted())
    			Toast.makeText(activity, activity.getString(R.string.sdcard_not_space), Toast.LENGTH_SHORT).show();
    		else{
    			Toast.makeText(activity, activity.getString(R.string.sdcard_not_found), Toast.LENGTH_SHORT).show();
    		}
			break;
		case 3:
			if(activity.isSdCardMounted())
        		Toast.makeText(activity, activity.getString(R.string.sdcard_not_space), Toast.LENGTH_SHORT).show();
        	else{
        		Toast.makeText(activity, activity.getString(R.string.sdcard_not_found), Toast.LENGTH_SHORT).show();
        	}
			break;
		// playback failed
		case 4:
			if(activity.isSdCardMounted())
        		Toast.makeText(activity, activity.getString(R.string.sdcard_not_space), Toast.LENGTH_SHORT).show();
        	else{
        		Toast.makeText(activity, activity.getString(R.string.sdcard_not_found), Toast.LENGTH_SHORT).show();
        	}
			break;
		// voice file does not exist
		case 5:
			Toast.makeText(activity, activity.getString(R.string.file_removed), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
}
