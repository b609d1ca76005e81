/*
 * Shows a downloaded weather radar image, marks the device's location on it with a crosshair, and
 * reports a storm level for the area around that point. A Timer fires every second and posts
 * Timer_Tick to the UI thread. The counter field drives a state machine: 0 clears the bitmaps and
 * picks a radar, 1 starts an asynchronous download and parks at -1, and 2 builds the crosshair
 * copy and a detail crop. Any other value only alternates the displayed image, until counter
 * passes 900 and the cycle restarts. The options menu can switch to an HTML animation in a
 * WebView, force a restart, or open help or about, and tapping the image toggles the enlarged
 * crop.
 */
package com.tools.StormWatcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class StormWatcher extends Activity implements View.OnClickListener {

	public static final int EXIT_MENU   	= 13;
	public static final int ABOUT_MENU     = 12;
	public static final int HELP_MENU     	= 11;
	public static final int ANIMATION_MENU = 14;
	public static final int UPDATE_MENU    = 15;


	/**
	 * Shares ABOUT_MENU's value, so the menu handler can pass the item id straight to showDialog
	 * and onCreateDialog matches the same number.
	 */
	public static final int ABOUT_DLG      = ABOUT_MENU;

	/**
	 * Kept from onCreateOptionsMenu so the update action can reset the animation item's title; it
	 * stays null until the menu has been created.
	 */
	private Menu menu = null;

	NETLocator gps = null;

	/**
	 * Full downloaded image, then a copy of it with the crosshair, then a 60x60 crop around the
	 * location scaled by 8. State 0 clears all three on every cycle.
	 */
	Bitmap radarska_slika = null;
	Bitmap radarska_slika_loc = null;
	Bitmap radarska_slika_details = null;
	/**
	 * While true the enlarged crop is on screen and the timer stops alternating the two full
	 * images.
	 */
	boolean detailed = false;
	int storm_level = -1;

	ImageView img = null;
	TextView  title = null;
	WebView   gifImg = null;
	
	/**
	 * Tick state: -1 waits, 0 resets, 1 downloads, 2 processes, and 3 to 900 are one-second
	 * display ticks. Above 900 the cycle restarts, so one cycle lasts about fifteen minutes; 895
	 * and 901 are set elsewhere to reach a restart sooner.
	 */
	int counter = 0;
	
	RadarHR radarHR = null;
	RadarSLO radarSLO = null;
	Radar radar = null;

	private Timer myTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// start locator:
		gps = NETLocator.getInstance(this);
		gps.Start();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// turn off orientation changes:
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// default: show the radar image, hide the animation:
		img   = (ImageView) findViewById(R.id.radar_image);
		title = (TextView) findViewById(R.id.sw_title);
		gifImg = (WebView) findViewById(R.id.gif_image);
		gifImg.setVisibility(View.GONE);
		img.setVisibility(View.VISIBLE);
		
		// Taps on the radar image go to onClick, which toggles between the detail crop and the
		// full image.
		findViewById(R.id.radar_image).setOnClickListener(this);		
		
		// setup timer:
		myTimer = new Timer();
		// The first run is immediate, then one run every 1000 ms on the Timer's own thread;
		// TimerMethod moves the work to the UI thread because each tick touches views.
		myTimer.schedule(new TimerTask() {
			@Override
			public void run() 
			{
				TimerMethod();
			}
		}, 0, 1000);		
	}

	@Override
	public void onBackPressed() {
		
		// Back kills the whole process instead of finishing the activity, which also ends the
		// Timer thread.
		int pid = android.os.Process.myPid(); 
		android.os.Process.killProcess(pid); 		
		
	}
	
	
	private void TimerMethod()
	{
		this.runOnUiThread(Timer_Tick);
	}	
	
	
	// this is the action code
	private Runnable Timer_Tick = new Runnable() {
		public void run() 
        {
			if(counter == -1) return; // waiting for a download or a user choice
			
			if(counter == 0) // reset state and choose the radar
			{
				radarska_slika = null;
				radarska_slika_loc = null;
				radarska_slika_details = null;
				
				// Fresh radar objects are made every cycle. HR is the default, and SLO is chosen
				// only when a known location lies outside HR coverage and inside SLO coverage.
				radarHR = new RadarHR();
				radarSLO = new RadarSLO();
				
				// try with the default first:
				radar = radarHR;
				detailed = false;
				
				if (gps != null)
				{
					if (gps.getLocation() != null)
					{
						// depending on the location, next/new radar could be decided to be more appropriate:
						loc = gps.getLocation();
						
						if (!radarHR.isInside(loc))
						{
							if (radarSLO.isInside(loc))
							{
								radar = radarSLO;								
							}
						}
					}
				}
			}
			else if(counter == 1) // fetch radar image:
			{
				// Collect data from a service:
				RadarImageDownloadTask downloadTask = new RadarImageDownloadTask(StormWatcher.this)
    			{
	    	        // Runs on the UI thread once the download ends; mProgressDialog is inherited
	    	        // from RadarImageDownloadTask. A bitmap moves the cycle on to state 2, and
	    	        // null shows a dialog offering retry or quitting.
	    	        protected void onPostExecute(Bitmap resultImage)
	    	        {
	    	            mProgressDialog.dismiss();
	    	            mProgressDialog = null;
	    	            radarska_slika = resultImage;
	    			    if (radarska_slika != null)
	    			    {
		    				img.setImageBitmap(resizeBmpByWidth(radarska_slika));
		    				counter = 2;
	    			    }
	    			    else
	    			    {
	     	        	   // AlertDialog.show() when an error occurs:
	     	        	   AlertDialog.Builder alert = new AlertDialog.Builder(StormWatcher.this);
	     	        	   alert.setTitle(R.string.app_name);
	     	        	   alert.setMessage(R.string.error_loading);
	     	        	   alert.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() 
	     	        	   {
	     	                    @Override
	     	                    public void onClick(DialogInterface dialog, int whichButton) {
	     	                    	// From 895 the display branch counts 896 up to 901, which
	     	                    	// resets to 0 and downloads again about six seconds later.
	     	                    	counter = 895;
	     	                    }
	     	                });
	     	        	   alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
	     	        	   {
	     	                    @Override
	     	                    public void onClick(DialogInterface dialog, int whichButton) 
	     	                    {
	     	            			int pid = android.os.Process.myPid(); 
	     	            			android.os.Process.killProcess(pid); 
	     	            			return;
	     	                    }
	     	                });
	     	        	   alert.show();	    			    	
		    			   counter = -1; // wait for the user's choice
	    			    }
	    	        }
	            };
				downloadTask.execute(radar);
				// Later ticks return at once until onPostExecute sets 2 or the error dialog sets
				// 895.
				counter = -1; // threaded download is started so continue after this point!
				return;
			}
			else if(counter ==  2) // process image
			{
				if (gps != null)
				{
					// Returning before counter++ keeps the state at 2, so processing is retried
					// every second until a fix arrives.
					if (gps.getLocation() == null)
					{
						setTitle(R.string.waiting_for_location);
						return;
					}
					else
					{
						loc = gps.getLocation();
					}
				}
				
				if (loc != null)
				{
					// Location converted to pixel coordinates on this radar's image; the crosshair
					// and crop are built only when both fall inside width by height.
					loc_x = radar.loc2xy(loc, true);
					loc_y = radar.loc2xy(loc, false);
					if (loc_x >= 0 && loc_x < radar.width
							&& loc_y >= 0 && loc_y < radar.height)
					{
						Runtime r = Runtime.getRuntime();
						r.gc();					 
						
						try
						{
							// draw crosshair:
							radarska_slika_loc = Bitmap.createBitmap(radarska_slika, 0, 0, radar.width, radar.height);
							for (int x = 0; x < radar.height; x++)
							{
								radarska_slika_loc.setPixel(loc_x, x, radar.crossColor());
							}
							for (int x = 0; x < radar.width; x++)
							{
								radarska_slika_loc.setPixel(x, loc_y, radar.crossColor());
							}
						}
						catch(Exception e)
						{
							Toast.makeText(StormWatcher.this, "Exception", Toast.LENGTH_LONG).show();
						}
						
						// 1. crop (adjust borders first):
						if (loc_x < 30) loc_x =  30;
						if (loc_y < 30) loc_y =  30;
						if (loc_x > radar.width -31) loc_x = radar.width -31;
						if (loc_y > radar.height-31) loc_y = radar.height-31;
						radarska_slika_details = Bitmap.createBitmap(radarska_slika, loc_x-30, loc_y-30, 60, 60);
						
						int new_storm_level = radar.calculateStormLevel(radarska_slika_details);
						if (new_storm_level > storm_level && storm_level != -1) 
						{
						}
						storm_level = new_storm_level;
						// Title reads "level/max", coloured by the radar's colour for that level.
						title.setText(storm_level+"/"+radar.maxStormLevel());
						title.setTextColor(radar.levelColor(storm_level));
						Matrix matrix = new Matrix();
						// Scaling by 8 turns the 60x60 crop into 480x480 for the detail view.
						matrix.postScale(8f, 8f);
						radarska_slika_details = Bitmap.createBitmap(radarska_slika_details, 
									0, 0, 60, 60, matrix, true);												
					}
					else
					{
						// convert location to one of supported radars:
						if (radar == radarHR && radarSLO.isInside(loc))
						{
							radar = radarSLO;
							counter = 1; // fetch new loop!
							return;
						}
						// No crosshair or crop is built here, so the loc and details bitmaps stay
						// null and tapping the image does nothing.
						Toast.makeText(StormWatcher.this, R.string.unsupported_location, Toast.LENGTH_LONG).show();
					}
					setTitle(R.string.app_name);
				}
			}
			// images shared display:
			counter++;
			// After the increment, odd ticks show the crosshair copy and even ticks the plain
			// image, so the crosshair blinks once a second unless the detail view is open.
			if (!detailed)
			{
				if (counter % 2 == 1)
				{
					if (radarska_slika_loc != null)
						img.setImageBitmap(resizeBmpByWidth(radarska_slika_loc));
				}
				else
				{
					if (radarska_slika != null)
						img.setImageBitmap(resizeBmpByWidth(radarska_slika));
				}
			}
			if (counter > 900)
			{
				counter = 0; // restart!
			}
        }
	};
	
	/**
	 * Shared between ticks; loc_x and loc_y are overwritten by the clamping in state 2.
	 */
	Location loc;
	int loc_x, loc_y;
	
	
	private int loc2xy(Location loc, boolean isX)
	{
		if (isX)
		{
			return (int) Math.round(111 + (loc.getLongitude() - 15.555344) * 246.0 / 3.120541);
		}
		else
		{
			return (int) Math.round(247 - (loc.getLatitude() - 45.814912) * 63.0 / 0.556198);
		}
	}

	private Bitmap resizeBmpByWidth(Bitmap bmp)
	{
		// Scales the bitmap to the ImageView's current width while keeping the aspect ratio. For
		// example, 480x480 into a 720-pixel-wide view gives a factor of 1.5 and a 720x720 result.
		int imageWidth = bmp.getWidth();
		int imageHeight = bmp.getHeight();
		int newWidth = img.getWidth();

        float scaleFactor = (float)newWidth / (float)imageWidth;

        int newHeight = (int)(imageHeight * scaleFactor);

        return Bitmap.createScaledBitmap(bmp,newWidth, newHeight,true);
	}	
	
	public void onClick(View v) 
	{
		ImageView img = (ImageView)findViewById(R.id.radar_image);
		
		switch (v.getId()) 
		{
			case R.id.radar_image:
					// The first tap shows the enlarged crop only once state 2 has produced it, and
					// a second tap restores the full image.
					if (!detailed && radarska_slika_details != null)
					{
						img.setImageBitmap(resizeBmpByWidth(radarska_slika_details));
						detailed = true;
					}
					else if(detailed)
					{
						img.setImageBitmap(resizeBmpByWidth(radarska_slika));
						detailed = false;
					}
			break;
				default:
			;		
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.menu = menu;
		
	    // Animation, update, help, about and exit menu:
	    menu.add(0, ANIMATION_MENU, 0, R.string.animation);		
		menu.add(0, UPDATE_MENU, 0, R.string.update);
	    menu.add(0, HELP_MENU, 0, R.string.help);
	    menu.add(0, ABOUT_MENU, 0, R.string.about);
	    menu.add(0, EXIT_MENU, 0, R.string.exit);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    switch (item.getItemId())
	    {
		        case ABOUT_MENU:
		        	showDialog(ABOUT_DLG);
		            return true;
		        case EXIT_MENU:
		            int pid = android.os.Process.myPid(); 
		            android.os.Process.killProcess(pid); 
		            return true;
		        case HELP_MENU:
		            Intent intent=new Intent();
		            intent.setClass(this, HelpView.class);
		            startActivity(intent);
		            break;
		        case ANIMATION_MENU:
				    // Toggles between the ImageView and the animation WebView; the item title
				    // names what choosing it again will show.
				    if(img.getVisibility() == View.VISIBLE)
				    {
				    	String html = getAssetTxt("gif3.html");
				        // A null template means the asset could not be read, and then the view
				        // stays unchanged.
				        if (html != null)
				        {
					    	img.setVisibility(View.GONE);
					    	gifImg.setVisibility(View.VISIBLE);
					    	
					    	DisplayMetrics metrics = new DisplayMetrics();
					    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
					    	// Delta is zero, so the screen size is used directly and the smaller
					    	// side sets a square. For example, 720x1280 gives val1 720 and val2
					    	// 480*720/480 = 720.
					    	int delta = 480 - 480;
					    	int w = metrics.widthPixels+delta;
					    	int h = metrics.heightPixels+delta;
					    	
					    	int orig_w = 480; // image dimensions
					    	int orig_h = 480; 
					    	
					    	if (w > h) w = h; // square!!!
					    	
					    	int val1 = w;
					    	int val2 = orig_h*val1/orig_w;
					    	
					    	html = html.replace("(*VAL1*)", Integer.toString(val1));
					    	html = html.replace("(*VAL2*)", Integer.toString(val2));
					    	
				            gifImg.getSettings().setJavaScriptEnabled(true);
				            // An asset base URL lets the template's relative references load from
				            // the assets folder, with JavaScript enabled.
				            gifImg.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8","");
	
				            gifImg.setInitialScale(100);							

							item.setTitle(R.string.current_situation);
				        }
				    }
				    else
				    {
				    	img.setVisibility(View.VISIBLE);
				    	gifImg.setVisibility(View.GONE);
				    	item.setTitle(R.string.animation);
				    }
				    break;
				case UPDATE_MENU:
					// The next tick raises 901 to 902, which resets to 0 and starts a fresh
					// download cycle.
					counter = 901; // restart
					
					// always update to radar image:
					img.setVisibility(View.VISIBLE);
			    	gifImg.setVisibility(View.GONE); 
			    	menu.findItem(ANIMATION_MENU).setTitle(R.string.animation);
					break;
		        default:
	    }
	    
	    // Only about and exit report the item as handled.
	    return false;
	}
	
	public void onDialogResponse(int dialogID, int idx, String retval) 
	{
	}	

	@Override
	protected Dialog onCreateDialog(int id) 
	{
	    // Unknown ids return null; a failure building the about dialog shows the exception message
	    // and also returns null.
	    Dialog retval = null;
	    switch (id)
	    {
	    	case ABOUT_DLG:
		        try
		        {
		          MessageDlg mdlg = new MessageDlg(this, getResources().getString(R.string.about), "StormWatcher\n\nby Sam Placeholder\nExampletown", "OK");
		          retval = mdlg.create(this, id);
		        }
		        catch (Exception e)
		        {
		          Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
		        }
		        break;
	    }

	    return retval;
	}
	
	public  String getAssetTxt(String MainFile)
	{
		// Reads the whole asset line by line, ending every line with '\n'. Any IOException, such
		// as a missing file, returns null.
		AssetManager assets = getAssets();
		String s = null;
		try 
	    {
		    InputStream ims = assets.open(MainFile);
		    BufferedReader r = new BufferedReader(new InputStreamReader(ims));
		    StringBuilder total = new StringBuilder();
		    String line;

		    while ((line = r.readLine()) != null) 
		    {
		       total.append(line).append('\n');
		    }
		    
		    ims.close();
		    return total.toString();
	     } 
	     catch (IOException e) 
	    {
	     }
	     return s;
	}	
	
	private class GifImageDownloadTask extends AsyncTask<String, Void, byte[]>
	{
	      
	   public File resultFile = null;
	   public String resultHTML = "";
	   public int bufferLength = 4096;
	   public String urlTxt = "";
	   public String errorTxt = "";
	   public Boolean isOK = false;
	   public Context context;
	   public GifImageDownloadTask self;
	   public ProgressDialog mProgressDialog;
	      
	   public GifImageDownloadTask(Context rcontext) 
	   {
		  context = rcontext;
		  self = this;
	      mProgressDialog = new ProgressDialog(rcontext);
	      mProgressDialog.setMessage(getResources().getString(R.string.loading));
	      mProgressDialog.setIndeterminate(true);
	      mProgressDialog.setCancelable(true);
	      mProgressDialog.setOnCancelListener(
	    		  new DialogInterface.OnCancelListener() 
	    		  {
	    		     public void onCancel(DialogInterface dialog) 
	    		     {
	    		        self.cancel(true);
	    		        onPostExecute(null);
	    		     }
	    		  });
	      
	      mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), 
	    		  new DialogInterface.OnClickListener() 
	    		  {
	    		    public void onClick(DialogInterface dialog, int which) 
	    		    {
	    		      self.cancel(true);
	    		      onPostExecute(null);
	    		    }
	    		  });  
	   }
	      
	   @Override
	   protected byte[] doInBackground(String... params) 
	   {
	      try 
	      {
	         byte[] retval = null;

	         String str = params[0];
	         URL url = new URL(str);
	         URLConnection conn = url.openConnection();
	         HttpURLConnection httpConn = (HttpURLConnection)conn;
	         httpConn.setAllowUserInteraction(false);
	         httpConn.setInstanceFollowRedirects(true);
	         httpConn.setRequestMethod("GET");
	         httpConn.connect();
	         if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) 
	         {
	            InputStream in = httpConn.getInputStream();
		        int imageLength = httpConn.getContentLength();
		
		        int bytesRead = 0;
		        byte[] tmp = new byte[imageLength];
		
		        while (bytesRead < imageLength) 
		        {
		          int n = in.read(tmp, bytesRead, imageLength - bytesRead);
		
		          if (n > 0) 
		            bytesRead += n;
		          else 
		            return null;
		        }
		        retval = tmp;
	         }
	         return retval;
	      } 
	      catch (Exception e) 
	      {
	         errorTxt = e.getMessage();
	      }
	      return null;
	   }
	 
	   @Override
	   protected void onPreExecute() 
	   {
	      super.onPreExecute();
	      mProgressDialog.show();
	   }
	   @Override
	   protected void onPostExecute(byte[] result) {
	      mProgressDialog.dismiss();
	   }
	}	
}
