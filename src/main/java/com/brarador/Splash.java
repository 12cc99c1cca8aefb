package com.brarador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * 
 * This class is used for showing the splash screen of Fruit Matching Application
 * 
 *
 */

public class Splash extends Activity 
{
	
	
 
	
	@Override
	/**
	 * Override onCreate() and setContent view to the splash_screen layout
	 */
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash_screen);	
		ImageView image = findViewById(R.id.imageViewSplash);	//Display splash_screen image
		
		//Create animation object for fade in effect
		Animation fadeIn = AnimationUtils.loadAnimation(getBaseContext(),R.anim.splash_fade_in);	
		
		//Create AnimationListener object, so we can catch when animation finishes 
		fadeIn.setAnimationListener(new Animation.AnimationListener() 
		{
		    // This runs once, when the fade-in ends. It is the only way the splash screen moves on
		    // to Home.
		    @Override
		    public void onAnimationEnd(Animation animation) 
		    {	
		    	//Start the next activity
		    	Intent i = new Intent(Splash.this, Home.class);
		        startActivity(i);
		        
		        //Destroy activity
		        Splash.this.finish();
		        
		        // This is called right after startActivity and finish so the fade applies to this
		        // switch to Home.
		        Splash.this.overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
		       
		    }

		    @Override
		    public void onAnimationRepeat(Animation animation) 
		    {
		         
		    }
		    @Override
		    public void onAnimationStart(Animation animation)
		    {
		    
		    }
		});
		// The move to Home depends on this animation being started.
		image.startAnimation(fadeIn) ;
	}
	
	
	 
	
}
