package com.brarador;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * This class is used for playing background music for the game.
 * 
 */

public class SoundServices extends Service
{

	public MediaPlayer player;			//Background music player
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	
	/**
	 * To set music in the background of the game.
	 */
	@Override
	public void onCreate()
	{
		
		super.onCreate();
		
		try 
		{
			// If the player cannot be created, the later calls on it throw, and those exceptions
			// are caught.
			player = MediaPlayer.create(this, R.raw.schnuffel);
			player.setLooping(false);
		} 
		
		catch (Exception e) 
		{
		}
		
		
	}

	/**
	 * This method is used to play background music.
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{
		try 
		{
			player.start();
			// Looping is turned on only once playback starts. onCreate leaves it off.
			player.setLooping(true);
			player.setVolume(1.0F, 1.0F);
		} 
		
		catch (Exception e) 
		{
		}
		
	}
	
	/**
	 * This method is used to pause and mute the background music.
	 */
	@Override
	public void onDestroy()
	{
		try
		{
			// The player is paused and muted, then released; the next service creates its own.
			player.pause();
			player.setLooping(false);
			player.setVolume(0.0F, 0.0F);
			player.release();
		}
		
		catch(Exception e)
		{
			
		}
	}

}
