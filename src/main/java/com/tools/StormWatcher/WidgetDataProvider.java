/*
 * Feeds home-screen app widgets from a singleton LocationListener. Start registers for location
 * updates and shows a loading state. The first non-null location picks a radar covering it,
 * downloads that radar image without a progress dialog, and stops listening. updateWidget pushes a
 * 60x60 crop with "level/max" text and the current time into every widget id, and wires the action
 * button to a broadcast asking WidgetProvider to update again.
 */
package com.tools.StormWatcher;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.Calendar;

public class WidgetDataProvider implements LocationListener 
{

	/**
	 * getInstance keeps the context, manager and widget ids from its first call; arguments passed
	 * later are ignored.
	 */
	private static WidgetDataProvider instance = null;

	Context ctx = null;
	AppWidgetManager appWidgetManager;
	int[] appWidgetIds;
	
	LocationManager mgr = null;
	
	/**
	 * Despite its name, this holds the network provider's state; Stop clears it.
	 */
	Boolean isGPSEnabled = false;
	Boolean isStarted = false;

	public Location location = null;
	
	private WidgetDataProvider(Context c, AppWidgetManager awm, int[] awids)
	{
		ctx = c;
		appWidgetManager = awm;
		appWidgetIds = awids;
		
		// Setup simple vars:
		try
		{
			mgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			isGPSEnabled = mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		catch (java.lang.SecurityException ex)
		{
			// Without location permission mgr stays null, and Start then returns without doing
			// anything.
			mgr = null;
			isGPSEnabled = false;
		}
	}
	
	public static WidgetDataProvider getInstance(Context ctx, AppWidgetManager awm, int[] awids)
	{
		if (instance == null) 
		{
			instance = new WidgetDataProvider(ctx, awm, awids);
		}
		return instance;	  
	}
	
	public void Start()
	{
		// Prevents a second registration. The flag is set before requesting updates, so any
		// failure path calls Stop, which clears it again.
		if (isStarted) return;
		if (mgr == null) return;
		
		try
		{
			isStarted = true;
	
			String providerName = null;
			// The network provider is preferred and GPS is used only if it is absent.
			if (mgr.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
			{
				providerName = LocationManager.NETWORK_PROVIDER;
			}
			else 
			if (mgr.getAllProviders().contains(LocationManager.GPS_PROVIDER))
			{
				providerName = LocationManager.GPS_PROVIDER;
			}
			
			// With neither provider there is nothing to request; Stop clears the flag for a later Start.
			if (providerName == null)
			{
				Stop();
				return;
			}
			
			// Asks for updates at least 5 ms and 30 metres apart.
			mgr.requestLocationUpdates(providerName, 5L, 30.0f, this);
			
			updateWidget(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.refreshw), 
					ctx.getResources().getString(R.string.loading), 
					Color.WHITE);
		}
		catch (java.lang.SecurityException ex)
		{
			Stop();
		}
	}
	
	public void Stop()
	{
		try
		{
			// Clearing the flag first lets a later Start register again, even if removeUpdates
			// throws.
			isStarted = false;
			if (mgr != null)
				mgr.removeUpdates(this);
			isGPSEnabled = false;
		}
		catch (java.lang.SecurityException ex)
		{

		}
	}

	@Override
	public void onLocationChanged(Location loc)
	{
		if (loc != null)
		{
			try
			{
				// gets its location here:
				location = loc;								
				
				final Radar radarHR = new RadarHR();
				final Radar radarSLO = new RadarSLO();
				final Radar radar;
				
				// Same choice as the activity: HR if inside, otherwise SLO if inside, otherwise no
				// radar and an unsupported-location view.
				if (!radarHR.isInside(loc))
				{
					if (radarSLO.isInside(loc))
					{
						radar = radarSLO;
					}
					else
					{
						radar = null;
					}
				}
				else
				{
					radar = radarHR;
				}
				
				if (radar != null)
				{
					// Collect data from a service:
					RadarImageDownloadTask downloadTask = new RadarImageDownloadTask(ctx)
	    			{
		    	        // called after data is downloaded:
		    	        protected void onPostExecute(Bitmap resultImage)
		    	        {
		    	            if (resultImage != null)
		    			    {
		    	            	try
		    	            	{
			    					// crop (adjust borders first):
			    					int loc_x = radar.loc2xy(location, true);
			    					int loc_y = radar.loc2xy(location, false);
			    					if (loc_x < 30) loc_x =  30;
			    					if (loc_y < 30) loc_y =  30;
			    					if (loc_x > radar.width -31) loc_x = radar.width -31;
			    					if (loc_y > radar.height-31) loc_y = radar.height-31;
			    					Bitmap radarska_slika_details = Bitmap.createBitmap(resultImage, loc_x-30, loc_y-30, 60, 60);
			    											
			    					int new_storm_level = radar.calculateStormLevel(radarska_slika_details);
			    					// Produces text such as "2/max" for level 2, coloured by the
			    					// radar's colour for that level.
			    					String text = String.format("%d/%s", new_storm_level, radar.maxStormLevel());
			    					
			    					// set color by storm level:
			    					int Clr = radar.levelColor(new_storm_level);
			    					
			    					updateWidget(radarska_slika_details, text, Clr);
		    	            	}
		    	            	catch(Exception e)
		    	            	{
		    	  				    // default view:
		    	  		    	    updateWidget(
		    	  		    			  BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon),
		    	  		    			  ctx.getResources().getString(R.string.error),
		    	  		    			  Color.RED);		    					
		    	            	}
		    			    }
		    			    else
		    			    {
			   				    // default view:
			   		    	    updateWidget(
			   		    			  BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon),
			   		    			  ctx.getResources().getString(R.string.no_data_returned),
			   		    			  Color.RED);
		    			    }
		    	        }
		            };
					// No dialogs are shown while the widget download runs.
					downloadTask.showProgress = false; // no progress dialogs!					
					downloadTask.execute(radar);				
				}
				else
				{
					// default view:
			    	updateWidget(
			    			  BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon),
			    			  ctx.getResources().getString(R.string.unsupported_location_short),
			    			  Color.RED);
				}												
			}
			catch(Exception e)
			{
				updateWidget(
		    			  BitmapFactory.decodeResource(ctx.getResources(), R.drawable.icon),
		    			  ctx.getResources().getString(R.string.error),
		    			  Color.RED);
			}
			
			// Stops listening as soon as the download has started; the running task still calls
			// updateWidget when it finishes.
			Stop(); // stop processing location updates
		}
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
	
	public void updateWidget(Bitmap bitmap, String text, int color)
	{	
		// Each widget id gets its own RemoteViews built from the same bitmap, text and colour.
		final int appWidgetIdsLength = appWidgetIds.length;
		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int i = 0; i < appWidgetIdsLength; i++)
		{
			// Get the layout for the App Widget and attach an on-click listener
			// to the button
			int appWidgetId = appWidgetIds[i];
			RemoteViews updateViews = new RemoteViews(ctx.getPackageName(),
					R.layout.widget);
			updateViews.setTextViewText(R.id.textView, text);
			updateViews.setTextColor(R.id.textView, color); // colour changes!
			updateViews.setImageViewBitmap(R.id.imageView, bitmap);
			
			Calendar cal = Calendar.getInstance();
			int min = cal.get(Calendar.MINUTE);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			
			// Update time in 24-hour form, for example 9:05 gives "09:05".
			updateViews.setTextViewText(R.id.textView2, String.format("%02d:%02d", hour, min)); 

			// To update the app button
			Intent i1 = new Intent(ctx, WidgetProvider.class);
			i1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			i1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			// Request code 0 with FLAG_UPDATE_CURRENT gives every widget the same PendingIntent,
			// whose extras are refreshed with the current ids.
			PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, i1,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// Attach an on-click listener to the button
			updateViews.setOnClickPendingIntent(R.id.actionButton, pi);

			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetId, updateViews);
		}
	}	
	
}
