package com.dorrobex.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ixlefen.ivu.example.ScriptHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterMarkTest {
	@Rule
	public TemporaryFolder fs = new TemporaryFolder();

	@Test
	public void addWatermarkDrawsTheTextIntoAPngInTheCache() throws Exception {
		Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(fs.newFile("photo.png"))) {
			source.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Printed answers are thrown away; the test reads host.answers instead.
		ScriptHost host = new ScriptHost(fs.getRoot(), new PrintStream(OutputStream.nullOutputStream()));
		host.run("watermark.addWatermark {\"content\":\"hello\",\"imagePath\":\"fs://photo.png\"}");
		// Index 0 is the first call's answer, since this host has answered nothing before.
		String path = host.answers.get(0).ret.getString("data");
		assertEquals(new File(fs.getRoot(), "pictureCache").getAbsolutePath(), new File(path).getParent());
		Bitmap marked = BitmapFactory.decodeFile(path);
		assertEquals(200, marked.getWidth());
		assertFalse(marked.sameAs(source));

		host.run("watermark.addWatermark {\"content\":\"hello\",\"imagePath\":\"fs://missing.png\"}");
		assertEquals("error", host.answers.get(1).err.getString("code"));
		// A failed call must not remove what an earlier call wrote.
		assertTrue(new File(path).exists());
	}
}
