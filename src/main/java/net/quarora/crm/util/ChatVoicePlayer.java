/*
 * Plays chat voice messages from a local voice folder, downloading a file first when it is missing
 * there. One shared instance tracks which file is playing and which is downloading. Each change to
 * that state sends a broadcast so views can ask getStatus and redraw. Playback events from the
 * base player are mirrored into these fields and forwarded to one optional outside listener.
 */
package net.quarora.crm.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.service.ChatMessageService;
import net.quarora.crm.task.SimpleTask;
import net.quarora.crm.util.voice.VoicePlayer;

public class ChatVoicePlayer extends VoicePlayer {
    public enum Status {
    	Downloading, Playing, Normal
    }
    
    SimpleTask downloadTask;
    
    private String downloadUrl;
    /**
     * Holds the full path given to onPlaying, while downloadUrl holds the bare file name;
     * getStatus compares each one accordingly.
     */
    private String playingUrl;
    
    VoicePlayer.OnStatusChangeListener listener;
    
    public static ChatVoicePlayer instance;
    public static synchronized ChatVoicePlayer getInstance() {
    	if(instance == null)
    		instance = new ChatVoicePlayer();
    	return instance;
    }

    public ChatVoicePlayer() {
    	super();
    	// State is cleared or set before forwarding, so a listener that calls getStatus sees the
    	// new state.
    	setListener(new OnStatusChangeListener() {
			
			@Override
			public void onStop() {
				playingUrl = null;
				downloadUrl = null;
				
				if(listener != null)
					listener.onStop();
				refresh();
			}
			
			@Override
			public void onPlaying(String filePath) {
				playingUrl = filePath;
				
				if(listener != null)
					listener.onPlaying(filePath);
				refresh();
			}
			
			@Override
			public void onCompletion() {
				playingUrl = null;
				downloadUrl = null;
				
				if(listener != null)
					listener.onCompletion();
				
				refresh();
			}
		});
    }
    
    public void play(String url) {
    	// Only one voice plays at a time; a playing one is stopped before the new request is
    	// handled.
    	if(!TextUtils.isEmpty(playingUrl)) {
    		stop();
    	}
    	
    	if(TextUtils.isEmpty(url)) {
    		Toast.makeText(CrmAppContext.getContext(), "语音文件路径为空，无法播放", Toast.LENGTH_SHORT).show();
    	} else {
	    	if(!checkFileExsit(url)) {
	    		downloadVoice(url);
	    	} else {
	    		playByPath(CrmAppContext.VOICEPATH+"/"+url);
	    	}
    	}
    }
    
    private void downloadVoice(final String url) {
    	// A running download is cancelled so that only the latest request downloads and then
    	// plays.
    	if(downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
    		downloadTask.cancel(true);
    		downloadUrl = null;
    	}
    	downloadTask = new SimpleTask() {
    		
    		@Override
    		protected void onPreExecute() {
    			downloadUrl = url;
    			refresh();
    		}
    		
			@Override
			protected Object doInBackground(String... params) {
				return new ChatMessageService().downloadVoide(url);
			}
			
			@Override
			protected void onPostExecute(Object result) {
				downloadUrl = null;
				refresh();
				
				// Playback starts only when the service returns "200"; any other result just
				// clears the downloading state.
				if("200".equals((String)result)) {
		    		playByPath(CrmAppContext.VOICEPATH+"/"+url);
		    	}
			}
    	};
    	downloadTask.execute();
    }
    
    public Status getStatus(String url) {
    	if(TextUtils.isEmpty(url)) return Status.Normal;
    	
    	// For example, name "a.amr" counts as Playing only while playingUrl equals VOICEPATH +
    	// "/a.amr".
    	if(!TextUtils.isEmpty(playingUrl) && (CrmAppContext.VOICEPATH+"/"+url).equals(playingUrl)) {
    		return Status.Playing;
    	} else if(!TextUtils.isEmpty(downloadUrl) && url.equals(downloadUrl)) {
    		return Status.Downloading;
    	}
    	
    	return Status.Normal;
    }
    
    public boolean checkFileExsit(String filename) {
    	File file=new File(CrmAppContext.VOICEPATH+"/"+filename);
    	return file.exists();
    }
    
    private void refresh() {
    	Context context = CrmAppContext.getContext();
    	context.sendBroadcast(new Intent("broadcast_refresh_chatmessage_voice"));
    }
    
    public synchronized void stopAndDestory() {
    	try {
    		if(downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
        		downloadTask.cancel(true);
        	}
    		if(!TextUtils.isEmpty(playingUrl)) {
        		stop();
        	}
    		
    		// Clearing the static instance makes the next getInstance build a new player.
    		instance = null;
    	} catch (Exception e) {
    		e.printStackTrace();
		}
    }
    
    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
    	this.listener = listener;
    }
    
}
