/*
 * Fills a list or grid of reader help entries, one row per ReaderHelpModel, each with a title, a
 * description and an image. getView inflates reader_help_item only for new rows and caches its
 * three views in a HelpGridItem tag, then loads the row's image from the assets under
 * readerHelp/images, falling back to a default drawable when it cannot be decoded. It then hands
 * the image view to the reader's theme parser, taken from the static ReaderLaunchActivity
 * instance, which must exist before rows are drawn.
 */
package com.telraria.magicbox.reader.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.model.ReaderHelpModel;
import com.telraria.magicbox.reader.theme.ReaderThemeParser;
import com.telraria.magicbox.reader.theme.ThemeItem;

import java.io.InputStream;
import java.util.ArrayList;

public class ReaderHelpAdapter extends BaseAdapter {
	private static LayoutInflater inflater = null;
	private Activity mActivity;
	private ArrayList<ReaderHelpModel> items;
	private AssetManager assetManager;
	public ReaderThemeParser readerThemeParser;
	private ReaderLaunchActivity readerAct;

	private ThemeItem bookmarksItem;
	private ThemeItem notesItem;
	private ThemeItem highlightsItem;
	private ThemeItem googleItem;
	private ThemeItem wikipediaItem;
	private ThemeItem defineItem;
	private ThemeItem readItem;
	private Bitmap bmp;

	public ReaderHelpAdapter(Activity mActivity, ArrayList<ReaderHelpModel> items) {
		super();

		this.mActivity = mActivity;
		this.items = items;
		inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		assetManager = this.mActivity.getAssets();
		readerAct = ReaderLaunchActivity.readerLaunchActivity;
	}

	/**
	 * View holder kept as the row's tag so recycled rows skip findViewById.
	 */
	public class HelpGridItem {
		TextView mHelpTitle;
		TextView mHelpDescription;
		ImageView mHelpImageView;
	}

	/**
	 * Copies three drawer image entries from the static theme map into fields; a failure is
	 * printed and leaves them as they were.
	 */
	private void getImageNameFromThemeMapping() {
		try {

			bookmarksItem = ReaderThemeParser.themeDict.get("Drawer_Bookmarks_Cell_Image");
			notesItem = ReaderThemeParser.themeDict.get("Drawer_Notes_Cell_Image");
			highlightsItem = ReaderThemeParser.themeDict.get("Drawer_Highlights_Cell_Image");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids are positions, so they do not stay with an entry when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		HelpGridItem item;
		if (view == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) this.mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mLayoutInflater.inflate(R.layout.reader_help_item, null);

			item = new HelpGridItem();

			item.mHelpTitle = (TextView) view.findViewById(R.id.help_title);
			item.mHelpDescription = (TextView) view.findViewById(R.id.help_description);
			item.mHelpImageView = (ImageView) view.findViewById(R.id.help_image);

			view.setTag(item);
		} else {
			item = (HelpGridItem) view.getTag();
		}
		item.mHelpTitle.setText(items.get(position).getHelpTitle());
		item.mHelpDescription.setText(items.get(position).getHelpDescription());
		// The reader's own parser: a new one would empty the theme map the whole reader shares.
		this.readerThemeParser = ReaderLaunchActivity.readerLaunchActivity.readerThemeParser;

		Bitmap bitmap = null;

		try {
			InputStream helpStream = assetManager.open("readerHelp/images/"
					+ items.get(position).getImagePath());
			try {
				bitmap = BitmapFactory.decodeStream(helpStream);
			} finally {
				// Closing in finally frees the asset stream even when decoding throws.
				helpStream.close();
			}
			if (bitmap != null) {
				item.mHelpImageView.setImageBitmap(bitmap);
			} else {
				Bitmap defaultBitmap = BitmapFactory
						.decodeResource(MagicBoxApp.getAppInstance().getResources(), R.drawable.ic_book_default);
				item.mHelpImageView.setImageBitmap(defaultBitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Kept in its own try so a theme failure leaves the asset image in place; it runs last, so
		// any image it sets replaces that one.
		try {
			this.readerThemeParser.setHelpImageForImageView(item.mHelpImageView, items.get(position).getImagePath());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}
}
