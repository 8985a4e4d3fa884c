/*
 * Hosts a LibraryFolderFragment, handing it the "bookID" and "title" intent extras as arguments.
 * Static fields expose the current instance, an open flag and the hosted fragment so other code
 * can reach them, and refreshAdapter forwards a refresh to that fragment on the UI thread. The
 * lifecycle methods keep these static fields pointing at the live instance.
 */
package com.telraria.magicbox.library.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.library.fragments.LibraryFolderFragment;

import me.anwarshahriar.calligrapher.Calligrapher;

public class FolderActivity extends BaseActivity {
	/**
	 * Given to the frame built in onCreate, but the fragment is added to android.R.id.content, not
	 * to this frame.
	 */
	private static final int CONTENT_VIEW_ID = 10101010;
	public static boolean activityOpen = false;
	public static FolderActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityOpen = true;
		activity = this;

		final Bundle bundle = new Bundle();
		final String bookId = getIntent().getStringExtra("bookID");
		final String title = getIntent().getStringExtra("title");
		bundle.putString("bookID", bookId);
		bundle.putString("title", title);

		final FrameLayout frame = new FrameLayout(this);
		frame.setId(CONTENT_VIEW_ID);

		setContentView(frame, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		Calligrapher calligrapher = new Calligrapher(this);
		calligrapher.setFont(this, "fonts/Nunito-Regular.ttf", true);

		// A fragment is created only on first launch; on recreation the fragment manager restores
		// the earlier one with its arguments.
		if (savedInstanceState == null) {
			newFragment = new LibraryFolderFragment();

			fragmentManager = getSupportFragmentManager();
			transaction = fragmentManager.beginTransaction();

			transaction.add(android.R.id.content, newFragment).commit();
			newFragment.setArguments(bundle);
		} else {
			// Re-reads the restored fragment so the static newFragment does not keep pointing at
			// the instance from before recreation.
			newFragment = (LibraryFolderFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reclaims the static references in case another instance took them while this one was in
		// the background.
		activityOpen = true;
		activity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the fields only if they still refer to this instance, so a newer instance's
		// references survive an older one's destruction.
		if (activity == this) {
			activityOpen = false;
			activity = null;
		}
	}

	/**
	 * Sets the ActionBar title and the up navigation indicator.
	 */
	@SuppressWarnings("unused")
	private void setActionBarTitleColor() {

		ActionBar actionBar = getActionBar();

		actionBar.setTitle(getIntent().getStringExtra("title"));

		actionBar.setDisplayHomeAsUpEnabled(true);

		actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow in the action bar closes this activity.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public static LibraryFolderFragment newFragment;
	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;

	public void refreshAdapter() {

		// Posts to the UI thread so background callers can trigger the refresh; newFragment is set
		// on first creation and re-read from the fragment manager on recreation.
		FolderActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				AppLogs.e("called in folder");
				newFragment.refreshAdapter();

			}
		});

	}
}
