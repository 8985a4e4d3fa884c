package com.telraria.magicbox.reader.utils;

import android.os.Bundle;

import com.telraria.magicbox.reader.activities.WebLinksActivity;

/**
 * Opens a web address that a reader page asks for (ReaderWebInterface.launchWebview, extra "URL")
 * in the reader's in-app browser. The browser screen reads its address from "LoadUrl", so the
 * address is copied there before the screen is built.
 */
public class ReaderLaunchWebViewActivity extends WebLinksActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("LoadUrl", getIntent().getStringExtra("URL"));
		super.onCreate(savedInstanceState);
	}
}
