package com.tools.StormWatcher;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The app on the phone of Phone, with radar sites that serve the images a test makes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase
{
	static final String HR = "vrijeme.hr/bilogora-stat.png";
	static final String SLO = "www.arso.si/vreme/napovedi in podatki/radar.gif";
	// Zagreb is at pixel (145, 247) of the Croatian image, Nova Gorica at (234, 322) of the Slovenian crop.
	static final double[] ZAGREB = {45.815, 15.982}, NOVA_GORICA = {45.956, 13.648}, PARIS = {48.85, 2.35};

	@Rule
	public TemporaryFolder sites = new TemporaryFolder();
	StormWatcher app;

	@Before
	public void radarSites() throws Exception
	{
		Phone.radar(sites.getRoot());
	}

	/** What the end of the process does: the app's timer stops and its singletons go. */
	@After
	public void endProcess() throws Exception
	{
		if (app != null) ((Timer) field(StormWatcher.class, "myTimer").get(app)).cancel();
		field(NETLocator.class, "instance").set(null, null);
		field(WidgetDataProvider.class, "instance").set(null, null);
	}

	static Field field(Class<?> c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** A black radar image with a 20x20 patch of colour centred at x, y. */
	void image(String path, int w, int h, int x, int y, int color) throws Exception
	{
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int i = x - 10; i < x + 10; i++)
			for (int j = y - 10; j < y + 10; j++)
				img.setRGB(i, j, color);
		File file = new File(sites.getRoot(), path);
		file.getParentFile().mkdirs();
		ImageIO.write(img, "png", file);
	}

	void start(double[] place) throws Exception
	{
		if (place != null) Phone.fix(place[0], place[1]);
		app = (StormWatcher) Phone.launch();
	}

	static void waitFor(double seconds, BooleanSupplier done) throws Exception
	{
		assertTrue(Phone.run(seconds, done));
	}

	String title()
	{
		return ((TextView) app.findViewById(R.id.sw_title)).getText().toString();
	}

	Bitmap shown()
	{
		return Phone.bitmap((ImageView) app.findViewById(R.id.radar_image));
	}

	/** The loading dialogs shown so far, one a download. */
	static List<Dialog> downloads()
	{
		List<Dialog> list = new ArrayList<>(ShadowDialog.getShownDialogs());
		list.removeIf(d -> !(d instanceof ProgressDialog));
		return list;
	}

	/** The latest dialog while it shows, else null. */
	static AlertDialog dialog()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? (AlertDialog) d : null;
	}
}
