package com.tools.StormWatcher;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import radar.RadarServer;

/**
 * The start: the app on a Robolectric phone, with the radar stand-in from stubs/ behind the JVM's
 * HTTP proxy. It does the host's part only: one widget on the home screen, the launcher's start of
 * the app, one network fix after a few seconds, the UI thread run in real time so that the app's
 * own timer drives it, and a line for each change of what the screen and the widget show. At the
 * end the screen is written to target/screen.png.
 *
 * mvn -q test -Dtest=Phone -Dlat=45.815 -Dlon=15.982 [-Dseconds=20] [-Dradar=FOLDER]
 */
@RunWith(RobolectricTestRunner.class)
public class Phone
{
	static HttpServer server;

	/** Serves the radar images under folder and points the JVM's HTTP proxy at them. */
	static void radar(File folder) throws IOException
	{
		if (server != null) server.stop(0);
		server = RadarServer.start(folder);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	/** The user's grant of location in the settings, then a tap on the app's launcher icon. */
	static Activity launch() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** One fix from the network provider. */
	static void fix(double lat, double lon)
	{
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lon);
		loc.setAccuracy(100);
		loc.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
	}

	/** Runs the UI thread in real time until done holds or the seconds have passed; says whether it held. */
	static boolean run(double seconds, BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!done.getAsBoolean())
		{
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		return true;
	}

	static String text(TextView view)
	{
		return view.getText() + " (#" + Integer.toHexString(view.getCurrentTextColor()) + ")";
	}

	/** The bitmap that the view shows, or null. */
	static Bitmap bitmap(ImageView view)
	{
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	static String image(ImageView view)
	{
		Bitmap bmp = bitmap(view);
		if (view.getVisibility() != View.VISIBLE || bmp == null) return "none";
		return bmp.getWidth() + "x" + bmp.getHeight();
	}

	static String dialog()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing()) return "none";
		if (!(d instanceof AlertDialog)) return d.toString();
		AlertDialog a = (AlertDialog) d;
		String s = shadowOf(a).getTitle() + " / " + shadowOf(a).getMessage();
		for (int which = AlertDialog.BUTTON_NEGATIVE; which <= AlertDialog.BUTTON_POSITIVE; which++)
		{
			if (a.getButton(which) != null && a.getButton(which).getVisibility() == View.VISIBLE)
				s += " [" + a.getButton(which).getText() + "]";
		}
		return s;
	}

	long start;
	int toasts = 0;
	boolean fixed = false;
	final Map<String, String> shown = new HashMap<>();

	/** Gives the fix at four seconds, and prints what has changed on the screen and the widget. */
	boolean look(Activity activity, double lat, double lon, AppWidgetManager widgets, int widget)
	{
		String at = String.format("%5.1fs ", (System.currentTimeMillis() - start) / 1000.0);
		if (!fixed && System.currentTimeMillis() - start > 4000)
		{
			fix(lat, lon);
			fixed = true;
			System.out.println(at + "fix: " + lat + ", " + lon);
		}
		View w = shadowOf(widgets).getViewFor(widget);
		Map<String, String> now = new LinkedHashMap<>();
		now.put("action bar", activity.getTitle().toString());
		now.put("title", text((TextView) activity.findViewById(R.id.sw_title)));
		now.put("image", image((ImageView) activity.findViewById(R.id.radar_image)));
		now.put("dialog", dialog());
		now.put("widget", text((TextView) w.findViewById(R.id.textView)) + " at "
				+ ((TextView) w.findViewById(R.id.textView2)).getText() + ", image "
				+ image((ImageView) w.findViewById(R.id.imageView)));
		now.put("process", ShadowProcess.wasKilled(android.os.Process.myPid()) ? "killed" : "running");
		for (Map.Entry<String, String> e : now.entrySet())
		{
			if (!e.getValue().equals(shown.put(e.getKey(), e.getValue())))
				System.out.println(at + e.getKey() + ": " + e.getValue());
		}
		if (ShadowToast.shownToastCount() > toasts)
		{
			toasts = ShadowToast.shownToastCount();
			System.out.println(at + "toast: " + ShadowToast.getTextOfLatestToast());
		}
		return false;
	}

	@Test
	public void start() throws Exception
	{
		radar(new File(System.getProperty("radar", "stubs/images")));
		double lat = Double.parseDouble(System.getProperty("lat", "45.815"));
		double lon = Double.parseDouble(System.getProperty("lon", "15.982"));
		double seconds = Double.parseDouble(System.getProperty("seconds", "20"));

		Activity activity = launch();
		AppWidgetManager widgets = AppWidgetManager.getInstance(activity);
		int widget = shadowOf(widgets).createWidget(WidgetProvider.class, R.layout.widget);
		System.out.println("started " + activity.getLocalClassName() + ", radar images from " + server.getAddress());

		start = System.currentTimeMillis();
		run(seconds, () -> look(activity, lat, lon, widgets, widget));

		View screen = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}
}
