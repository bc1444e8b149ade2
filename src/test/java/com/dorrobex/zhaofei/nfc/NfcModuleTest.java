/*
 * Drives the NFC module through ScriptHost lines and checks its answers, the static NFCContants it
 * configures, and the page that readText and writeText open. Each test gets a new host and fs
 * folder; setUp resets the shared contexts, sends an initPageConfig and clears the answers, so
 * each test's answer indices count from its own first call. Tags are held with "hold KIND text",
 * and a read or write waits on the open page for one. The error codes the tests expect are 1 for
 * NFC absent, 2 for NFC off, 3 for leaving the page, 4 to 7 for writes that can't happen, 8 and 9
 * for tags that can't be read as text, and -1 for an intent without a tag.
 */
package com.dorrobex.zhaofei.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NfcAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.ivu.R;
import com.ixlefen.ivu.device.NfcTag;
import com.ixlefen.ivu.example.ScriptHost;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The NFC module's calls and pages, run as the engine and the phone run them (ScriptHost). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NfcModuleTest {
	@Rule
	public TemporaryFolder fs = new TemporaryFolder();
	private ScriptHost host;

	@Before
	public void setUp() throws Exception {
		host = new ScriptHost(fs.getRoot(), new PrintStream(OutputStream.nullOutputStream()));
		// NFCContants outlives a test: back to its defaults, by the module's own defaults.
		NFCContants.readTextContext = NFCContants.eventListenerContext = NFCContants.writeTextContext = null;
		// The groups are given, though empty, because a group left out keeps its earlier value
		// (see the fall-back test).
		run("nfc.initPageConfig {\"title\":{},\"center\":{}}");
		// setUp's answer is dropped, so a test's first answer has index 0.
		host.answers.clear();
	}

	/** Runs the lines and gives the last answer. */
	private ScriptHost.Answer run(String... lines) throws Exception {
		for (String line : lines) {
			host.run(line);
		}
		// Null when no callback fired yet.
		return host.answers.isEmpty() ? null : host.answers.get(host.answers.size() - 1);
	}

	private static int code(ScriptHost.Answer answer) throws Exception {
		// An error answer carries its number in err as errorCode.
		return answer.err.getInt("errorCode");
	}

	@Test
	public void readingAvailableAnswersByAdapterState() throws Exception {
		assertTrue(run("nfc.readingAvailable").ret.getBoolean("status"));
		// Lines run in order and the host's NFC state lasts, so "nfc absent" follows "nfc off"
		// here.
		assertEquals("NFC not opened", run("nfc off", "nfc.readingAvailable").err.getString("msg"));
		assertEquals("Your device does not support NFC", run("nfc absent", "nfc.readingAvailable").err.getString("msg"));
	}

	@Test
	public void initPageConfigSetsThePage() throws Exception {
		try (FileOutputStream out = new FileOutputStream(fs.newFile("logo.png"))) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// readText only opens the page; it has not answered yet, so the answer checked is
		// initPageConfig's own.
		ScriptHost.Answer answer = run("nfc.initPageConfig {\"backgroundColor\":\"#112233\","
				+ "\"title\":{\"text\":\"Scan\",\"background\":\"#445566\",\"color\":\"#778899\",\"layoutHeight\":60},"
				+ "\"center\":{\"text\":\"Hold it\",\"color\":\"#AABBCC\",\"logo\":\"fs://logo.png\"}}", "nfc.readText");
		assertTrue(answer.ret.getBoolean("status"));
		Activity page = host.page();
		assertEquals(Color.parseColor("#112233"), ((ColorDrawable) page.findViewById(R.id.nfc_activity_main).getBackground()).getColor());
		assertEquals(Color.parseColor("#445566"), ((ColorDrawable) page.findViewById(R.id.nfc_title_layout).getBackground()).getColor());
		// layoutHeight is in dp, so the pixel height is 60 times the density, within 1 for
		// rounding; at density 1 that is 60.
		assertEquals(60 * page.getResources().getDisplayMetrics().density, page.findViewById(R.id.nfc_title_layout).getLayoutParams().height, 1);
		TextView title = page.findViewById(R.id.nfc_title);
		assertEquals("Scan", title.getText().toString());
		assertEquals(Color.parseColor("#778899"), title.getCurrentTextColor());
		TextView centre = page.findViewById(R.id.nfc_centertext);
		assertEquals("Hold it", centre.getText().toString());
		assertEquals(Color.parseColor("#AABBCC"), centre.getCurrentTextColor());
		assertEquals(4, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.nfc_centerlogo)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void initPageConfigFallsBackOnBadColoursAndKeepsAbsentGroups() throws Exception {
		run("nfc.initPageConfig {\"title\":{\"text\":\"Scan\",\"background\":\"#445566\"},\"center\":{\"text\":\"Hold it\"}}");
		// Bad colours fall back to the defaults, #f5f5f5 and black; title is left out, so "Scan"
		// and #445566 from the first call stay.
		run("nfc.initPageConfig {\"backgroundColor\":\"nope\",\"center\":{\"color\":\"bad\"}}");
		assertEquals(Color.parseColor("#f5f5f5"), NFCContants.pageBackground);
		assertEquals(Color.BLACK, NFCContants.pageCenterTextColor);
		assertEquals("Scan", NFCContants.title);
		assertEquals(Color.parseColor("#445566"), NFCContants.titleBackground);
	}

	@Test
	public void readTextAnswersTheHeldTagOnce() throws Exception {
		// The page readText opened took foreground dispatch, so the held tag goes to it; it
		// answers, then finishes, so no page is left.
		ScriptHost.Answer answer = run("nfc.readText", "hold text hello");
		assertEquals("hello", answer.ret.getString("result"));
		// Only the first three id bytes are fixed; NfcTag's fourth counts the tags made.
		assertTrue(answer.ret.getString("tagId").startsWith("04E10A"));
		assertNull(host.page());
		run("nfc.readText");
		// A text/plain MIME record is read as text too.
		assertEquals("plain text", run("hold mime plain text").ret.getString("result"));
	}

	@Test
	public void readTextReportsTagsItCannotRead() throws Exception {
		// A tag that holds only a URI record gives 9.
		assertEquals(9, code(run("nfc.readText", "hold uri https://example.com")));
		run("nfc.readText");
		((ReadTextActivity) host.page()).onNewIntent(new NfcTag(NfcTag.Kind.EMPTY, "").intent(NfcAdapter.ACTION_NDEF_DISCOVERED));
		// Index 1, after the 9 at index 0; the -1 below is at index 2, from an intent with no tag.
		assertEquals(8, code(host.answers.get(1)));
		run("nfc.readText");
		((ReadTextActivity) host.page()).onNewIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED));
		assertEquals(-1, code(host.answers.get(2)));
	}

	@Test
	public void eventListenerTakesScansWhileNoReadWaits() throws Exception {
		// While a readText waits, the scan goes to it alone: one answer, from readText.
		run("nfc.addEventListener", "nfc.readText", "hold text first");
		assertEquals("nfc.readText", host.answers.get(0).call);
		assertEquals(1, host.answers.size());
		// With no read waiting the listener takes the scan, and it keeps answering for later scans
		// too.
		ScriptHost.Answer answer = run("hold text second");
		assertEquals("nfc.addEventListener", answer.call);
		assertEquals("second", answer.ret.getString("result"));
		assertEquals("third", run("hold text third").ret.getString("result"));
		// After removeEventListener a scan gets no answer, so the count stays at 3.
		run("nfc.removeEventListener", "hold text fourth");
		assertEquals(3, host.answers.size());
	}

	@Test
	public void writeTextWritesTheTagThatIsHeld() throws Exception {
		// "hold text old" gives a writable tag; "hold same" then shows that tag again, now holding
		// the written message.
		ScriptHost.Answer answer = run("nfc.writeText {\"data\":\"hello\"}", "hold text old");
		assertTrue(answer.ret.getBoolean("status"));
		assertEquals("hello", run("nfc.readText", "hold same").ret.getString("result"));
		// A formatable tag without NDEF is formatted and then written.
		run("nfc.writeText {\"data\":\"fresh\"}", "hold formatable");
		assertEquals("fresh", run("nfc.readText", "hold same").ret.getString("result"));
	}

	@Test
	public void writeTextReportsWhatItCannotWrite() throws Exception {
		// Empty data gives 4 at once and opens no page.
		assertEquals(4, code(run("nfc.writeText {\"data\":\"\"}")));
		assertNull(host.page());
		// A read-only tag gives 5, a tag of 4 bytes too small for "hello" gives 6, and a tag
		// without NDEF gives 7.
		assertEquals(5, code(run("nfc.writeText {\"data\":\"x\"}", "hold read_only old")));
		assertEquals(6, code(run("nfc.writeText {\"data\":\"hello\"}", "hold small")));
		assertEquals(7, code(run("nfc.writeText {\"data\":\"hello\"}", "hold no_ndef")));
	}

	@Test
	public void leavingThePageCancels() throws Exception {
		// back and the page's quit button both cancel the waiting call with 3 and close the page.
		assertEquals(3, code(run("nfc.readText", "back")));
		assertEquals(3, code(run("nfc.writeText {\"data\":\"x\"}", "quit")));
		assertNull(host.page());
	}

	@Test
	public void openingThePageChecksNfcUnlessDebug() throws Exception {
		assertEquals(2, code(run("nfc off", "nfc.readText")));
		assertEquals(1, code(run("nfc absent", "nfc.readText")));
		int answers = host.answers.size();
		// With isDebug, readText opens the page with NFC absent and adds no error: the one new
		// answer is initPageConfig's.
		run("nfc.initPageConfig {\"isDebug\":true}", "nfc.readText");
		assertEquals(answers + 1, host.answers.size());
		assertNotNull(host.page());
	}

	@Test
	public void immersivePageColoursTheStatusBar() throws Exception {
		// "immersive on" empties the host's module cache, so the next call builds the module in an
		// immersive web view; the title colour kept in NFCContants then colours the status bar.
		run("immersive on", "nfc.initPageConfig {\"title\":{\"background\":\"#445566\"}}", "nfc.readText");
		assertEquals(Color.parseColor("#445566"), host.page().getWindow().getStatusBarColor());
		// back closes the page; with immersive off, the page opened next leaves the status bar
		// uncoloured.
		run("back", "immersive off", "nfc.readText");
		assertFalse(host.page().getWindow().getStatusBarColor() == Color.parseColor("#445566"));
	}
}
