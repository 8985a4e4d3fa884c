/*
 * Supplies the pages of the reader's ViewPager, turning each pager position into a ReaderFragment
 * that holds one or two entries looked up by spine id in the activity's contentDict. getCount and
 * getItem read the same state on readerAct (isReflowable, the static pageViewMode,
 * deviceOrientation, spineArrayList), so their position-to-spine mapping must stay in step.
 * Created fragments are kept in pageReferenceMap by position for getFragment, and destroyItem
 * drops that entry and releases the page's content and WebView. clearCacheData is a separate
 * static helper that prunes old files from a directory tree.
 */
package com.telraria.magicbox.reader.adapters;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

public class ReaderFragmentAdapter extends FragmentStatePagerAdapter {

	ReaderLaunchActivity readerAct;
	/**
	 * Keyed by the position as a decimal string ("3" for position 3); holds only pages between
	 * getItem and destroyItem.
	 */
	public HashMap<String, ReaderFragment> pageReferenceMap;

	public ReaderFragmentAdapter(FragmentManager fragmentManager, ReaderLaunchActivity readerAct) {
		super(fragmentManager);
		this.readerAct = readerAct;
		pageReferenceMap = new HashMap<String, ReaderFragment>();
	}

	/**
	 * Returns how many deletions succeeded, nested ones included; with numDays 7 the cutoff is now
	 * minus 604,800,000 ms. A null dir or a plain file returns 0, and an exception ends the walk,
	 * is logged, and the count so far is returned.
	 */
	static int clearCacheData(final File dir, final int numDays) {

		int deletedFilesCount = 0;

		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {

					// first delete subdirectories recursively
					if (child.isDirectory()) {
						// Recursing first empties a directory so the delete below can succeed when
						// it is old too; failed deletes are not counted.
						deletedFilesCount += clearCacheData(child, numDays);
					}

					// then delete the files and subdirectories in this dir
					// only empty directories can be deleted, so subdirs have
					// been done first
					if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {
						if (child.delete()) {
							deletedFilesCount++;
						}
					}
				}
				Log.e("Clear cache > ", "Cache clean complete");
			} catch (Exception e) {
				Log.e("Clear cache", String.format("Failed to clean the cache, error %s", e.getMessage()));
			}
		}

		return deletedFilesCount;
	}

	/**
	 * The inherited result keeps existing pages, so notifyDataSetChanged alone does not rebuild
	 * pages already created.
	 */
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		// An exception from committing the pending fragment transaction is printed rather than
		// reaching the ViewPager.
		try {
			super.finishUpdate(container);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Fragment getItem(int position) {

		ReaderFragment fragment = null;
		if (readerAct.isReflowable) {
			String iDref = "";
			iDref = readerAct.spineArrayList.get(position);
			fragment = new ReaderFragment();
			fragment.contentInfo = readerAct.contentDict.get(iDref);
			fragment.contentInfo2 = null;
			fragment.pageIndex = position;
			fragment.readerAct = readerAct;
		} else {
			int pos = position;
			switch (ReaderLaunchActivity.pageViewMode) {

			case 0:
				if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) { // landscape
					// Landscape spread: position p shows spine items 2p−1 and 2p, so position 0
					// gives pos −1 and only the first item, placed in contentInfo2; position 2
					// gives items 3 and 4.
					pos = position * 2 - 1;
					fragment = new ReaderFragment();
					if (pos < 0) {
						String iDref = "";
						iDref = readerAct.spineArrayList.get(0);
						fragment.contentInfo = null;
						fragment.contentInfo2 = readerAct.contentDict.get(iDref);
						// pageIndex holds the left item's spine index, so it is −1 here, not the
						// pager position.
						fragment.pageIndex = pos;
						fragment.readerAct = readerAct;
					} else {
						String iDref = "";
						iDref = readerAct.spineArrayList.get(pos);
						fragment.contentInfo = readerAct.contentDict.get(iDref);
						int pos1 = pos + 1;
						// With an even spine the last spread has one item: with 4 items, position
						// 2 gives pos 3 and contentInfo2 stays unset.
						if (pos1 < readerAct.spineArrayList.size()) {
							iDref = readerAct.spineArrayList.get(pos1);
							fragment.contentInfo2 = readerAct.contentDict.get(iDref);
						}
						fragment.pageIndex = pos;
						fragment.readerAct = readerAct;
					}

				} else {
					String iDref = "";
					iDref = readerAct.spineArrayList.get(pos);
					fragment = new ReaderFragment();
					fragment.contentInfo = readerAct.contentDict.get(iDref);
					fragment.contentInfo2 = null;
					fragment.pageIndex = pos;
					fragment.readerAct = readerAct;
				}
				break;
			case 1:
				String iDref = null;
				// For "rtl" books position p reads spine index size−1−p, so with 10 items position
				// 0 shows the last one; with no direction type, null is the key passed to
				// contentDict.
				if (readerAct.bookNavigationDirectionType != null) {
					if (readerAct.bookNavigationDirectionType.equals("rtl")) {
						int total = readerAct.spineArrayList.size() - 1;
						iDref = readerAct.spineArrayList.get(total - pos);
					} else {
						iDref = readerAct.spineArrayList.get(pos);
					}
				}
				fragment = new ReaderFragment();
				fragment.contentInfo = readerAct.contentDict.get(iDref);
				fragment.contentInfo2 = null;
				fragment.pageIndex = pos;
				fragment.readerAct = readerAct;
				break;
			case 2:
				// Same 2p−1 pairing as the landscape case above, whatever the orientation.
				pos = position * 2 - 1;
				fragment = new ReaderFragment();
				if (pos < 0) {
					iDref = readerAct.spineArrayList.get(0);
					fragment.contentInfo = null;
					fragment.contentInfo2 = readerAct.contentDict.get(iDref);
					fragment.pageIndex = pos;
					fragment.readerAct = readerAct;
				} else {
					iDref = readerAct.spineArrayList.get(pos);
					fragment.contentInfo = readerAct.contentDict.get(iDref);
					int pos1 = pos + 1;
					if (pos1 < readerAct.spineArrayList.size()) {
						iDref = readerAct.spineArrayList.get(pos1);
						fragment.contentInfo2 = readerAct.contentDict.get(iDref);
					}
					fragment.pageIndex = pos;
					fragment.readerAct = readerAct;
				}
				break;
			}
		}

		pageReferenceMap.put("" + position, fragment);

		// While the book is launching, each newly built page is reported to the activity.
		if (readerAct.isBookLaunch) {
			System.out.println("<<<<------------pageLoadedSuccessfully------------>>>> tocActivity.isBookLaunch");
			readerAct.pageLoadedAfterFragment(fragment);
		}

		Bundle args = new Bundle();
		args.putString("id", readerAct.productID);
		fragment.setArguments(args);

		return fragment;

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object fragment) {
		// Any failure in this cleanup is printed and super.destroyItem still removes the page.
		try {
			System.err.println("----------destroyItem---------" + position);

			pageReferenceMap.remove("" + position);

			ReaderFragment frag = (ReaderFragment) fragment;

			if (frag.lazyLoadTask != null) {
				frag.lazyLoadTask.stopLoad = true;
				frag.lazyLoadTask.cancel(true);
			}

			if (frag.contentInfo != null) {
				frag.contentInfo.setHtmlContent(null);
				frag.contentInfo.setBodyText(null);
			}

			if (frag.contentInfo2 != null) {
				frag.contentInfo2.setHtmlContent(null);
				frag.contentInfo2.setBodyText(null);
			}

			// Blanks the WebView and clears its cache, disk files included.
			frag.readerWebView.loadUrl("about:blank");
			frag.readerWebView.clearCache(true);

			frag.setMapContentNotesData(null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.destroyItem(container, position, fragment);
	}
	/**
	 * Null before getItem has built that position or after destroyItem has run for it.
	 */
	public ReaderFragment getFragment(int itemPosition) {
		return pageReferenceMap.get("" + itemPosition);
	}

	@Override
	public int getCount() {
		// Must match getItem: spreads give size/2+1 pages, so 5 items give 3 (0, 1–2, 3–4) and 4
		// items give 3 (0, 1–2, 3); unknown modes give 0.
		if (readerAct.isReflowable) {
			return readerAct.spineArrayList.size();
		} else {
			switch (ReaderLaunchActivity.pageViewMode) {

			case 0:
				if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) { // landscape
					return ((readerAct.spineArrayList.size() / 2) + 1);
				} else {
					return readerAct.spineArrayList.size();
				}
			case 1:
				return readerAct.spineArrayList.size();
			case 2:
			{
				return ((readerAct.spineArrayList.size() / 2) + 1);
			}
			default:
				return 0;
			}
		}

	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);

	}

}
