/*
 * Fills in the HTML content of a reader page off the UI thread, then shows that page if it is
 * still on screen. doInBackground takes the first fragment passed to execute and fills each of its
 * one or two content entries that lack HTML through readerAct.extractor.setHTMLPageContent,
 * checking isCancelled just before each call. Which entries it fills depends on the static
 * ReaderLaunchActivity.pageViewMode and, in mode 0, on reflowability and orientation.
 * onPostExecute loads the page only if stopLoad is still false and the pager still shows that
 * fragment's page.
 */
package com.telraria.magicbox.reader.managers;

import android.content.res.Configuration;
import android.os.AsyncTask;

import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;

/**
 * This class lazy load the pages in background.
 * 
 * 
 */
public class LazyLoadPages extends
		AsyncTask<ReaderFragment, Void, ReaderFragment> {

	/**
	 * Set from outside to suppress the final page load; it does not interrupt work already running
	 * in doInBackground.
	 */
	public boolean stopLoad;

	ReaderFragment readerFragment;
	ReaderLaunchActivity readerAct;

	/**
	 * Leaves readerAct null, and doInBackground dereferences it, so a task meant to run needs the
	 * other constructor.
	 */
	public LazyLoadPages() {

	}

	public LazyLoadPages(ReaderLaunchActivity readerAct) {
		stopLoad = false;
		this.readerAct = readerAct;
	}

	@Override
	protected ReaderFragment doInBackground(ReaderFragment... params) {

		readerFragment = params[0];
		System.out.println("------doInBackground------" + readerFragment.pageIndex);
		switch (ReaderLaunchActivity.pageViewMode) {

		case 0:

			// Reflowable mode 0 fills only contentInfo, which must be non-null. Extraction errors
			// are printed and the fragment is still returned, so onPostExecute finds the HTML
			// missing.
			if (readerAct.isReflowable) {
				try {
					if (readerFragment.contentInfo.getHtmlContent() == null) {
						if (isCancelled())
							return null;
						readerAct.extractor.setHTMLPageContent(
								readerFragment.contentInfo, false,
								ReaderLaunchActivity.isOPSFolder, readerAct.productID);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				// A landscape fixed layout shows two pages, so contentInfo and contentInfo2 are
				// each filled on their own, and a null entry is skipped.
				if (readerFragment.contentInfo != null
						&& readerFragment.contentInfo.getHtmlContent() == null) {
					if (isCancelled())
						return null;
					System.out.println(" ????? readerFragment.contentInfo.getHREF 1  "
							+ readerFragment.contentInfo.getHref());
					readerAct.extractor.setHTMLPageContent(readerFragment.contentInfo,
							false, ReaderLaunchActivity.isOPSFolder, readerAct.productID);
				}
				if (readerFragment.contentInfo2 != null
						&& readerFragment.contentInfo2.getHtmlContent() == null) {
					if (isCancelled())
						return null;
					System.out.println(" ????? readerFragment.contentInfo.getHREF 2  "
							+ readerFragment.contentInfo2.getHref());
					readerAct.extractor.setHTMLPageContent(
							readerFragment.contentInfo2, false,
							ReaderLaunchActivity.isOPSFolder, readerAct.productID);
				}
			} else {
				if (readerFragment.contentInfo.getHtmlContent() == null) {
					if (isCancelled())
						return null;
					readerAct.extractor.setHTMLPageContent(
							readerFragment.contentInfo, false,
							ReaderLaunchActivity.isOPSFolder, readerAct.productID);
				}
			}

			break;
		// Mode 1 fills one page and mode 2 fills up to two, as landscape mode 0 does. Any other
		// mode extracts nothing and returns the fragment unchanged.
		case 1:

			if (readerFragment.contentInfo != null
					&& readerFragment.contentInfo.getHtmlContent() == null) {
				if (isCancelled())
					return null;
				readerAct.extractor.setHTMLPageContent(readerFragment.contentInfo,
						false, ReaderLaunchActivity.isOPSFolder, readerAct.productID);
			}

			break;
		case 2:
			if (readerFragment.contentInfo != null
					&& readerFragment.contentInfo.getHtmlContent() == null) {
				if (isCancelled())
					return null;
				readerAct.extractor.setHTMLPageContent(readerFragment.contentInfo,
						false, ReaderLaunchActivity.isOPSFolder, readerAct.productID);
			}
			if (readerFragment.contentInfo2 != null
					&& readerFragment.contentInfo2.getHtmlContent() == null) {
				if (isCancelled())
					return null;
				readerAct.extractor.setHTMLPageContent(
						readerFragment.contentInfo2, false,
						ReaderLaunchActivity.isOPSFolder, readerAct.productID);
			}

			break;
		}
		return readerFragment;

	}

	@Override
	protected void onPostExecute(ReaderFragment frag) {

		// getCorrectedPageIndex maps the fragment's index to a pager position. If the user has
		// paged elsewhere, nothing loads and only the extracted HTML stays on the content entries.
		if (frag != null && !stopLoad
				&& readerAct.getCorrectedPageIndex(frag.pageIndex) == readerAct.pager
						.getCurrentItem()) {
			// Loads when the WebView has no page yet or a URL was opened over it. One page with
			// HTML is enough: in a spread where only contentInfo2 was extracted, loadCurrentPage
			// still runs. With neither entry filled, the corrupted-content alert is shown instead.
			if (!frag.readerWebView.isPageLoaded() || frag.readerAct.isURLOpened) {
				System.out.println("------doInBackground------ loadCurrentPage");
				if (((frag.contentInfo != null && frag.contentInfo.getHtmlContent() != null))
						|| (frag.contentInfo2 != null && frag.contentInfo2
								.getHtmlContent() != null))
					frag.loadCurrentPage();
				else {
					readerAct
							.showCorruptedContentAlert(". Not able to decrypt");
				}
			}
		}
	}

}
