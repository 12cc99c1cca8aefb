package com.brarador;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageButton;

/**
 * This class is used to set different sound effects and music for the game
 * based on the values stored in the database.
 * 
 *
 */


public class SoundEffects
{
	private SQLiteDatabase db;
	private String DB_NAME = "fruit_matching";	//To connect to the database.   
	private String MUSIC_NAME = "music";		//To fetch music from the database table.
	private String checkSound = "";				//To store the value of enabling of sound effect.(0 for disable and 1 for enable)
	private String checkMusic = "";			
	
	private Cursor cursor;

	/**
	 *  Default constructor for SoundEffects class
	 */
	public SoundEffects() 
	{
		
	}
	
	
	/**
	 *  Constructor for SoundEffects class
	 *  This constructor is used to fetch data from the database and then assign the fetched values 
	 *  to checkSound and checkMusic and then enable or disable the sound effects of the given buttons.
	 *   
	 */
	public SoundEffects(Context ctx, ImageButton[] imgBtn)
	{
		// Any failure opening or reading the database is ignored, so both settings keep their
		// empty defaults and every button ends up with sound effects enabled.
		try
		{
			db = ctx.openOrCreateDatabase(DB_NAME,Context.MODE_PRIVATE,null);
			cursor = db.rawQuery("SELECT * FROM "+MUSIC_NAME,null);
			
			// Only the first row is read. An empty table leaves both settings as empty strings.
			if(cursor != null && cursor.moveToFirst())
			{
				checkSound = cursor.getString(cursor.getColumnIndex("Current_Sound"));
				checkMusic = cursor.getString(cursor.getColumnIndex("Current_Music"));
			}
			cursor.close();
			db.close();
		}
		
		catch(Exception e){}
		
		
		//To disable or enable the sound effects of the buttons.
		for(ImageButton btn : imgBtn)
		{
			// Only the exact value "0" turns sound effects off. Any other value, including an
			// empty one, turns them on.
			if(checkSound.equals("0"))
			{
				btn.setSoundEffectsEnabled(false);
			}
			
			else
			{
				btn.setSoundEffectsEnabled(true);
			}
		}
	}
	
	public void setMusic()
	{
		
		
	}
	
	//To get the music setting read from the database.
	public String getMusic()
	{
		// This is empty when nothing was read from the database.
		return checkMusic;
	}
	
}
