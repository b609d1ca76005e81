package com.tools.StormWatcher;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A radar site: its image frame in pixels, how a place maps into it and how its colours read as
 * storm levels.
 */
public abstract class Radar
{
	public int width;
	public int height;

	public abstract Bitmap DownloadImage();

	/**
	 * Fetches the URL and decodes it. A failure is thrown on, so that it ends in the download
	 * task's error path.
	 */
	public Bitmap DownloadImage(String url)
	{
		try
		{
			InputStream in = new URL(url).openStream();
			try
			{
				return BitmapFactory.decodeStream(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException(e.toString(), e);
		}
	}

	public abstract int loc2xy(Location loc, boolean X);

	public abstract int crossColor();

	public abstract String maxStormLevel();

	public abstract int calculateStormLevel(Bitmap image);

	public abstract int levelColor(int level);

	public String getAnimatedURL()
	{
		return null;
	}

	/**
	 * True when the place's pixel lies in the frame, with the bounds that the activity checks.
	 */
	public boolean isInside(Location loc)
	{
		int x = loc2xy(loc, true);
		int y = loc2xy(loc, false);
		return x >= 0 && x < width && y >= 0 && y < height;
	}
}
