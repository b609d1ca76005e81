/*
 * Keeps one shared location listener whose latest fix is read through getLocation and
 * getLocationAsString. At creation it seeds that fix from the network provider's last known
 * location. Start registers for updates and Stop unregisters them. A SecurityException at creation
 * leaves the manager null, so Start and Stop then register nothing.
 */
package com.tools.StormWatcher;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class NETLocator implements LocationListener {
	private static NETLocator instance = null;
	Context ctx;
	
	// flag for GPS status
	Boolean isGPSEnabled;
 
	public Location location = null;
	LocationManager mgr;
	
	private NETLocator(Context context) {
		this.ctx = context;		
		try {
			mgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			// The flag records whether the network provider is enabled, not GPS. Only creation can
			// set it true, and Stop sets it to false.
			isGPSEnabled = mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);			
			location = mgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			mgr = null;
			isGPSEnabled = false;
		}
	}
	
    /**
     * Only the context from the first call is used. Later calls return the same instance and
     * ignore their argument.
     */
    public static NETLocator getInstance(Context ctx) {
        if (instance == null) {
            instance = new NETLocator(ctx);
        }
        return instance;
    }
    
    public void Start()
    {    	
    	if (mgr != null)
    	{
		  try {
	        // prefer the network provider, fall back to GPS
	        String providerName = null;
	        // The network provider is checked first, so on a device offering both providers, GPS
	        // is never chosen.
	        if ( mgr.getAllProviders().contains(LocationManager.NETWORK_PROVIDER) )
	        {
	        	providerName = LocationManager.NETWORK_PROVIDER;
	        }
	        else if ( mgr.getAllProviders().contains(LocationManager.GPS_PROVIDER) )
	        {
	        	providerName = LocationManager.GPS_PROVIDER;
	        }
        
            // Asks for updates at most every 5 ms and only after moving 30 m, when a provider was
            // found; a failure removes any registration.
            if (providerName != null)
                mgr.requestLocationUpdates(providerName, 5, 30, this); 	        
		  } catch (SecurityException e) {
			  Stop();
	      }
    	}
    }
    
    public void Stop()
    {
    	try {
	    	if (mgr != null)
	    	{
		    	   mgr.removeUpdates(this);
	    	}
	    	// Cleared even when there is no manager, so after any Stop, isGPSEnabled reports
	    	// false.
	    	isGPSEnabled = false;
    	} catch (SecurityException e) {
    		
    	}
    }
    
    
    public void ResetLocation()
    {
    	// getLocation returns null after this until the next fix arrives, which needs a prior
    	// Start.
    	location = null;
    }
    
    @Override
    public void onLocationChanged(Location location) 
    {
    	this.location = location;
    }
 
    @Override
    public void onProviderDisabled(String provider) {
 
    }
 
    @Override
    public void onProviderEnabled(String provider) {
 
    }
 
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
 
    }
    
    public Location getLocation()
    {
    	return location;
    }
    
    public String getLocationAsString()
    {
    	String result = "?";
    	if (location != null)
    	{
    		// For example, this gives "LAT:45.81,LON:15.97,ACC:20.0". Before any fix, the result
    		// is "?".
    		result = "LAT:" + location.getLatitude() + ",LON:" + location.getLongitude() + ",ACC:" + location.getAccuracy();
    	}
    	
    	return result;
    }
	
    /**
     * Function to check GPS/wifi enabled
     * 
     * @return Boolean
     * */
    public Boolean isGPSEnabled() {
        return isGPSEnabled;
    }
}
