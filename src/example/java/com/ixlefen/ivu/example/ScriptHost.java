/*
 * Reads each script line as a command word and its rest: blank and # lines do nothing, a few words
 * change the phone (immersive mode, NFC state, holding a tag, back, quit, a screenshot), and any
 * other word is a module call "module.method" with a JSON object of params. Modules are built on
 * first use and kept in a map, so their state lasts from line to line until "immersive" empties
 * the map. After a hold, back, quit or call, the next activity the engine started becomes the NFC
 * page, and a page that is finishing is destroyed. Every callback answer is kept in order in
 * answers and printed.
 */
package com.ixlefen.ivu.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.nfc.NfcAdapter;
import android.view.View;

import com.ixlefen.ivu.R;
import com.ixlefen.ivu.device.NfcTag;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * Plays the script engine and the phone under Robolectric, one script line at a time (see README).
 * The engine finds modules through assets/module.json and calls jsmethod_NAME; the phone starts
 * the activities that modules ask for, and hands held tags to the open NFC page or, with none
 * open, to the activity that the manifest names for them.
 */
public class ScriptHost {
	/** One answer that reached a call's callback. */
	public static class Answer {
		/**
		 * The script word the answer belongs to, such as "nfc.readText".
		 */
		public final String call;
		/**
		 * As the module passed them: either may be null, and ret is null for an error alone.
		 */
		public final JSONObject ret, err;

		Answer(String call, JSONObject ret, JSONObject err) {
			this.call = call;
			this.ret = ret;
			this.err = err;
		}

		@Override
		public String toString() {
			return call + " ret=" + ret + " err=" + err;
		}
	}

	/**
	 * Answers from every line, in the order the callbacks fired; tests read them by index.
	 */
	public final List<Answer> answers = new ArrayList<>();
	private final PrintStream out;
	/**
	 * Every module's web view sits on this activity, so the activities that modules start are
	 * recorded on its shadow, where run picks them up.
	 */
	private final Activity engine = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Keyed by the word before the dot.
	 */
	private final Map<String, UZModule> modules = new HashMap<>();
	/**
	 * Read only when a module is built, which is why changing it also empties modules.
	 */
	private boolean immerse;
	/**
	 * Kept after a hold so "hold same" shows the same tag again, with whatever was written to it.
	 */
	private NfcTag tag;
	/**
	 * Null while no NFC page is open.
	 */
	private ActivityController<? extends Activity> page;

	/** fsFolder is the folder fs:// stands for; answers are printed to out. */
	public ScriptHost(File fsFolder, PrintStream out) {
		this.out = out;
		fsFolder.mkdirs();
		UZUtility.fsRoot = fsFolder.getAbsolutePath() + "/";
		// NFC starts present and on: the system feature, the hardware, then the enabled adapter.
		shadowOf(engine.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(NfcAdapter.getDefaultAdapter(engine)).setEnabled(true);
	}

	/** The NFC page that is open, or null. */
	public Activity page() {
		return page == null ? null : page.get();
	}

	public void run(String line) throws Exception {
		line = line.trim();
		if (line.isEmpty() || line.startsWith("#")) {
			return;
		}
		// The limit of 2 keeps JSON with spaces whole: "nfc.writeText {\"data\":\"x\"}" gives
		// words[0] "nfc.writeText" and rest the JSON.
		String[] words = line.split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		// These three act on the page, so without one the line fails before anything runs.
		if (page == null && (words[0].equals("back") || words[0].equals("quit") || words[0].equals("save"))) {
			throw new IllegalStateException("no NFC page is open for: " + line);
		}
		switch (words[0]) {
			case "immersive":
				// Any word but "on", including none, turns it off.
				immerse = rest.equals("on");
				modules.clear();
				return;
			case "nfc":
				// "absent" removes the hardware, so getDefaultAdapter may give null below; any
				// other word makes it present again.
				ShadowNfcAdapter.setNfcHardwareExists(!rest.equals("absent"));
				NfcAdapter adapter = NfcAdapter.getDefaultAdapter(engine);
				// "present" leaves the enabled state as it was; "on" enables and any other word,
				// such as "off", disables.
				if (adapter != null && !rest.equals("present")) {
					shadowOf(adapter).setEnabled(rest.equals("on"));
				}
				return;
			case "hold":
				String[] kind = rest.split("\\s+", 2);
				if (!kind[0].equals("same")) {
					// The kind is upper-cased and the rest is the tag's text: "hold mime plain
					// text" gives MIME with "plain text", and "hold read_only old" gives
					// READ_ONLY.
					tag = new NfcTag(NfcTag.Kind.valueOf(kind[0].toUpperCase(Locale.ROOT)), kind.length > 1 ? kind[1] : "");
				}
				hold();
				// break, not return, so the started activity and the finishing page are handled
				// below.
				break;
			case "back":
				page.get().onBackPressed();
				break;
			case "quit":
				page.get().findViewById(R.id.nfc_quit).performClick();
				break;
			case "save":
				View view = page.get().getWindow().getDecorView();
				Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(bitmap));
				try (FileOutputStream file = new FileOutputStream(UZUtility.makeRealPath(rest, null))) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
				}
				return;
			default:
				// With no JSON after the call the params are an empty object.
				call(words[0], new JSONObject(rest.isEmpty() ? "{}" : rest));
		}
		// Only one started intent is taken per line.
		Intent started = shadowOf(engine).getNextStartedActivity();
		if (started != null) {
			open(started);
		}
		// A page that finished (answered, back or quit) is taken through its last lifecycle steps
		// and dropped, so page() gives null.
		if (page != null && page.get().isFinishing()) {
			page.pause().stop().destroy();
			page = null;
		}
	}

	private void call(String name, JSONObject params) throws Exception {
		String[] parts = name.split("\\.");
		UZModule module = modules.get(parts[0]);
		if (module == null) {
			// The module is made through its UZWebView constructor, with the current immerse.
			module = Class.forName(moduleClass(parts[0])).asSubclass(UZModule.class)
					.getConstructor(UZWebView.class).newInstance(new UZWebView(engine, immerse));
			modules.put(parts[0], module);
		}
		// Each call gets its own context, so an answer names the call it came from.
		UZModuleContext context = new UZModuleContext(params, (ret, err) -> {
			Answer answer = new Answer(name, ret, err);
			answers.add(answer);
			out.println(answer);
		});
		// The method is found by reflection as public jsmethod_ plus the word after the dot,
		// taking one UZModuleContext.
		module.getClass().getMethod("jsmethod_" + parts[1], UZModuleContext.class).invoke(module, context);
	}

	private String moduleClass(String name) throws Exception {
		// module.json is read at every lookup, which only happens the first time a module is used;
		// the first entry with the name wins.
		try (InputStream in = engine.getAssets().open("module.json")) {
			JSONArray list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (int i = 0; i < list.length(); i++) {
				if (list.getJSONObject(i).getString("name").equals(name)) {
					return list.getJSONObject(i).getString("class");
				}
			}
		}
		throw new IllegalArgumentException("no module " + name + " in module.json");
	}

	/**
	 * As the phone's NFC service: nothing with NFC absent or off; to the open page that asked for
	 * foreground dispatch; else the first of the NDEF, tech and tag intents that the manifest
	 * takes.
	 */
	private void hold() throws Exception {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(engine);
		if (adapter == null || !adapter.isEnabled()) {
			return;
		}
		boolean ndef = tag.message() != null;
		// A page that enabled foreground dispatch gets the tag as a new intent: NDEF_DISCOVERED if
		// the tag holds a message, else TAG_DISCOVERED.
		if (page != null && shadowOf(adapter).getEnabledActivity() == page.get()) {
			page.newIntent(tag.intent(ndef ? NfcAdapter.ACTION_NDEF_DISCOVERED : NfcAdapter.ACTION_TAG_DISCOVERED));
			return;
		}
		String[] actions = {NfcAdapter.ACTION_NDEF_DISCOVERED, NfcAdapter.ACTION_TECH_DISCOVERED, NfcAdapter.ACTION_TAG_DISCOVERED};
		// Starting at 1 without a message skips NDEF_DISCOVERED; the first action that some
		// manifest filter takes wins, and its first activity is opened by explicit class.
		for (int i = ndef ? 0 : 1; i < actions.length; i++) {
			Intent intent = tag.intent(actions[i]);
			List<ResolveInfo> found = engine.getPackageManager().queryIntentActivities(intent, 0);
			if (!found.isEmpty()) {
				open(intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
				return;
			}
		}
	}

	private void open(Intent intent) throws Exception {
		// The intent must name a component; its class is loaded by name and built with the full
		// setup lifecycle.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		page = Robolectric.buildActivity(type, intent).setup();
	}
}
