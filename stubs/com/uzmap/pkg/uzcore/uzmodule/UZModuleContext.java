// Stand-in for the script engine's call context: it holds one script call's JSON params and hands
// each answer to the callback that whoever made the call gave. An answer with delete true is the
// last: the callback is dropped and later answers go nowhere.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {
	/** The script's callback: err is null on success, ret is null for an error alone. */
	public interface Callback {
		void answer(JSONObject ret, JSONObject err);
	}

	private final JSONObject params;
	private Callback callback;

	public UZModuleContext(JSONObject params, Callback callback) {
		this.params = params;
		this.callback = callback;
	}

	public String optString(String name) {
		return params.optString(name);
	}

	public String optString(String name, String fallback) {
		return params.optString(name, fallback);
	}

	public boolean optBoolean(String name, boolean fallback) {
		return params.optBoolean(name, fallback);
	}

	public JSONObject optJSONObject(String name) {
		return params.optJSONObject(name);
	}

	public void success(JSONObject ret, boolean delete) {
		answer(ret, null, delete);
	}

	public void error(JSONObject ret, JSONObject err, boolean delete) {
		answer(ret, err, delete);
	}

	public void error(JSONObject err, boolean delete) {
		answer(null, err, delete);
	}

	private void answer(JSONObject ret, JSONObject err, boolean delete) {
		if (callback != null) {
			callback.answer(ret, err);
		}
		if (delete) {
			callback = null;
		}
	}
}
