package com.ixlefen.ivu.example;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the script file given as -Dscript, with fs:// in the folder given as -Dfs (see
 * README). Robolectric stands in for the phone's Android.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunScript {
	@Test
	public void run() throws Exception {
		ScriptHost host = new ScriptHost(new File(System.getProperty("fs", "fs")), System.out);
		for (String line : Files.readAllLines(new File(System.getProperty("script")).toPath())) {
			System.out.println("> " + line);
			host.run(line);
		}
	}
}
