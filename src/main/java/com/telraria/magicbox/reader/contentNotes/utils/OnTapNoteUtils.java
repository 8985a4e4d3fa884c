/*
 * Places, moves, shows and hides the image views of tap notes on fixed-layout reader pages, and
 * turns notes into page-side spans on reflowable pages. Each note is a JSONObject held in one of
 * two arrays on the fragment: onTapNotesArray for the single or left page and onTapNotes2Array for
 * the right page of a two-page view. Each view is tagged with its note object, and findViewWithTag
 * finds it again by that tag. Stored coordinates are scaled by simple proportion from the screen
 * size they were recorded at to the current page size. Zoom handling then applies the web view
 * scale and the fragment's currScaleFactor, and a moved note is scaled back and written to the
 * offline database.
 */
package com.telraria.magicbox.reader.contentNotes.utils;

import android.content.res.Configuration;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;
import com.telraria.magicbox.reader.managers.HTMLPageCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class OnTapNoteUtils {
	/**
	 * Every piece of state this class reads or changes lives on these two objects. That includes
	 * the note arrays, the web view, the page sizes, the reflowable flag and the database handler.
	 */
	ReaderFragment readerFrag;
	ReaderLaunchActivity readerAct;

	public OnTapNoteUtils(ReaderFragment readerFragment,
			ReaderLaunchActivity readerLaunchActivity) {
		readerAct = readerLaunchActivity;
		readerFrag = readerFragment;
	}

	// function to make all the OnTap note hide
	public void hideAllOnTapNotes() {
		// Reflowable pages show notes as spans made by script, not as native views, so there is
		// nothing to toggle here.
		if (readerAct.isReflowable)
			return;
		if (readerFrag.onTapNotesArray != null) {
			final int len = readerFrag.onTapNotesArray.length();
			// Visibility is changed on the UI thread. The count is read before posting, so the
			// runnable loops over as many notes as the array held when this method was called.
			readerAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < len; i++) {
						try {
							// The lookup works because each note view was tagged with this very
							// array element when it was added.
							View noteView = readerFrag.readerWebView
									.findViewWithTag(readerFrag.onTapNotesArray
											.get(i));
							if (noteView == null)
								return;
							noteView.setVisibility(View.INVISIBLE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		// Right-page notes of a two-page view get the same treatment from the second array.
		if (readerFrag.onTapNotes2Array != null) {
			final int len = readerFrag.onTapNotes2Array.length();
			readerAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < len; i++) {
						try {
							View noteView = readerFrag.readerWebView
									.findViewWithTag(readerFrag.onTapNotes2Array
											.get(i));
							if (noteView == null)
								return;
							noteView.setVisibility(View.INVISIBLE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	// function to make all the OnTap note visible
	public void showAllOnTapNotes() {
		// As in hideAllOnTapNotes, reflowable pages are left alone and each array's views are
		// updated in a separate posted runnable.
		if (readerAct.isReflowable)
			return;
		if (readerFrag.onTapNotesArray != null) {
			final int len = readerFrag.onTapNotesArray.length();
			readerAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < len; i++) {
						try {
							View noteView = readerFrag.readerWebView
									.findViewWithTag(readerFrag.onTapNotesArray
											.get(i));
							if (noteView == null)
								return;
							noteView.setVisibility(View.VISIBLE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		if (readerFrag.onTapNotes2Array != null) {
			final int len = readerFrag.onTapNotes2Array.length();
			readerAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < len; i++) {
						try {
							View noteView = readerFrag.readerWebView
									.findViewWithTag(readerFrag.onTapNotes2Array
											.get(i));
							if (noteView == null)
								return;
							noteView.setVisibility(View.VISIBLE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	// <comment>
	// In case the user zoomes the screen, the pixel positions of the content
	// notes needs to correct appropriately.
	// </comment>
	public void resetAllOnTapNotesOnZoom() {
		// The web view's current zoom factor multiplies every scaled position below.
		float zoomScale = readerFrag.readerWebView.getScale();
		boolean isTwoPageView = HTMLPageCreator.isTwoPageView(readerAct);
		// Element 0 is the page width and element 1 the page height, both in current screen
		// pixels.
		double pageWidthHeight[] = readerFrag.setPageHeightWidth();
		int pageWidth = (int) pageWidthHeight[0];
		// In two-page view each page gets half the width, for example 1600 becomes 800.
		if (isTwoPageView)
			pageWidth = pageWidth >> 1;
		System.out.println("----------NotesOnZoom-------readerFrag.readerWebView.getScale()"
						+ zoomScale);
		if (readerFrag.onTapNotesArray != null) {
			int len = readerFrag.onTapNotesArray.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject noteObj = (JSONObject) readerFrag.onTapNotesArray
							.get(i);
					// optDouble gives NaN for a missing key, and (int) NaN is 0. So a missing,
					// zero or below-one value falls back to the fragment's reference page width.
					double screenWidth = noteObj.optDouble("screenWidth");
					if ((int) screenWidth == 0)
						screenWidth = readerFrag.pageWidth;
					double screenHeight = noteObj.optDouble("screenHeight");
					if ((int) screenHeight == 0)
						screenHeight = readerFrag.pageHeight;
					// Coordinates may be stored with a "px" suffix, for example "300px", which is
					// removed before parsing.
					String coordX = noteObj.optString("coord_x", "").replace(
							"px", "");
					String coordY = noteObj.optString("coord_y", "").replace(
							"px", "");

					View v = readerFrag.readerWebView.findViewWithTag(noteObj);
					if (v == null)
						continue; // continue if the view is not present in the
									// view tree

					AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) v
							.getLayoutParams();

					// Example: coord_x 300 recorded on width 1200 with a page width of 800 gives
					// 200. A zoom of 1.5 makes that 300, and a currScaleFactor of 2 gives x = 150.
					double coordXDecimal = recorrectOnTapCoordX(
							Double.parseDouble(coordX), screenWidth, pageWidth);
					params.x = (int) ((int) (coordXDecimal * zoomScale) / readerFrag.currScaleFactor);

					// The y coordinate is always scaled against the full page height, since pages
					// sit side by side and not stacked.
					double coordYDecimal = recorrectOnTapCoordY(
							Double.parseDouble(coordY), screenHeight,
							pageWidthHeight[1]);

					params.y = (int) ((int) (coordYDecimal * zoomScale) / readerFrag.currScaleFactor);

					v.setLayoutParams(params);
					// While the static video flag is set, repositioned notes stay hidden so they
					// do not cover the playing video.
					if (!ReaderWebInterface.isVideoPlayFlag)
						v.setVisibility(View.VISIBLE);
					else
						v.setVisibility(View.INVISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (readerFrag.onTapNotes2Array != null) {
			int len = readerFrag.onTapNotes2Array.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject noteObj = (JSONObject) readerFrag.onTapNotes2Array
							.get(i);
					double screenWidth = noteObj.optDouble("screenWidth");
					if ((int) screenWidth == 0)
						screenWidth = readerFrag.pageWidth;
					double screenHeight = noteObj.optDouble("screenHeight");
					if ((int) screenHeight == 0)
						screenHeight = readerFrag.pageHeight;
					String coordX = noteObj.optString("coord_x", "").replace(
							"px", "");
					String coordY = noteObj.optString("coord_y", "").replace(
							"px", "");

					View v = readerFrag.readerWebView.findViewWithTag(noteObj);
					if (v == null)
						continue; // continue if the view is not present in the
									// view tree

					AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) v
							.getLayoutParams();
					// A right-page note starts after the left page. Its offset is the half-page
					// width scaled the same way, for example 800 × 1.5 / 2 = 600, added to the
					// scaled x.
					float rightPageOffset = (pageWidth * zoomScale)
							/ readerFrag.currScaleFactor;
					double coordXDecimal = recorrectOnTapCoordX(
							Double.parseDouble(coordX), screenWidth, pageWidth);
					params.x = (int) (rightPageOffset
							+ (int) ((int) (coordXDecimal * zoomScale) / readerFrag.currScaleFactor));

					double coordYDecimal = recorrectOnTapCoordY(
							Double.parseDouble(coordY), screenHeight,
							pageWidthHeight[1]);

					params.y = (int) ((int) (coordYDecimal * zoomScale) / readerFrag.currScaleFactor);

					v.setLayoutParams(params);
					if (!ReaderWebInterface.isVideoPlayFlag)
						v.setVisibility(View.VISIBLE);
					else
						v.setVisibility(View.GONE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// create span tag for the onTap note in a reflowable page
	public void createSpanTagForOnTapNote(String contentInfoNoteId,
			String coordX, String coordY) {
		if(readerAct.isReflowable){
			// The note id and its raw coordinates are passed to a page-side script function, which
			// places the note inside the reflowable text.
			String str ="javascript:createSpanTapNoteReflowable('"+contentInfoNoteId+"','"+coordX+"','"+coordY+"')";
			readerFrag.readerWebView.loadUrl(str);
		}
	}
	
	// function for adding the note to the array of the given page
	public void addOnTapNote(int pageOffset, JSONObject noteObj) {
		// An offset of 1 means the single or left page, and its array must already exist. Any
		// other offset goes to the right-page array, but only when that array exists.
		if (pageOffset == 1)
			readerFrag.onTapNotesArray.put(noteObj);
		else if (readerFrag.onTapNotes2Array != null)
			readerFrag.onTapNotes2Array.put(noteObj);
	}

	// function to remove all the On Tap Note views from the web view.
	public void deleteAllOnTapNotes() {
		// Only the views are removed. Both arrays keep their notes, so populateOntapNotes can
		// rebuild the views later.
		if (readerFrag.onTapNotesArray != null) {
			int len = readerFrag.onTapNotesArray.length();
			for (int i = 0; i < len; i++) {
				try {
					System.out.println("-------deleteAllOnTapNotes at index----" + i);
					View noteView = readerFrag.readerWebView
							.findViewWithTag(readerFrag.onTapNotesArray
									.getJSONObject(i));
					readerFrag.readerWebView.removeView(noteView);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		if (readerFrag.onTapNotes2Array != null) {
			int len = readerFrag.onTapNotes2Array.length();
			for (int i = 0; i < len; i++) {
				try {
					System.out.println("-------deleteAllOnTapNotes at index----" + i);
					View noteView = readerFrag.readerWebView
							.findViewWithTag(readerFrag.onTapNotes2Array
									.getJSONObject(i));
					readerFrag.readerWebView.removeView(noteView);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// <comment>
	// Stores the new location of a moved on tap note in the database.
	// </comment>
	public void updateOnTapNoteLocation(JSONObject noteObj, float x, float y,
			float width, float height) {
		try {
			double pageWidthHeight[] = readerFrag.setPageHeightWidth();

			// View mode 2, or mode 0 in landscape, lays out two pages, so the position is measured
			// against half the page width.
			if (ReaderLaunchActivity.pageViewMode == 2
					|| (ReaderLaunchActivity.pageViewMode == 0 && readerAct.deviceOrientation == Configuration.ORIENTATION_LANDSCAPE)) {
				// This runs the populate scaling in reverse, from current pixels back to the
				// reference page size. Example: x 200 on a half width of 800, with a reference
				// width of 1200, is stored as 300.
				noteObj.put("coord_x", String.valueOf(recorrectOnTapCoordX(x,
						(int) pageWidthHeight[0] / 2, (int) readerFrag.pageWidth)));

				noteObj.put("coord_y", String.valueOf(recorrectOnTapCoordY(y,
						(int) pageWidthHeight[1], (int) readerFrag.pageHeight)));
			} else {

				noteObj.put("coord_x", String.valueOf(recorrectOnTapCoordX(x,
						(int) pageWidthHeight[0], (int) readerFrag.pageWidth)));

				noteObj.put("coord_y", String.valueOf(recorrectOnTapCoordY(y,
						(int) pageWidthHeight[1], (int) readerFrag.pageHeight)));
			}
			// noteObj is changed in place before it is stored, so the object tagging the view
			// carries the new coordinates too.
			readerAct.mreadOfflineDBHandler.updateNoteForProductAndUser(noteObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// remove the onTap image view having the given tag
	public void removeOnTapImageView(Object tag) {
		// Nothing happens when no child carries the tag.
		View noteView = readerFrag.readerWebView.findViewWithTag(tag);

		if (noteView != null) {
			readerFrag.readerWebView.removeView(noteView);

		}
	}

	/**
	 * currImageViewHighLighted is the note view last drawn highlighted, and it gets its normal
	 * image back here.
	 */
	public void unhighlighImageView() {
		// un highlight the current onTapNoteImageView if it is highlighted.
		if (readerFrag.currImageViewHighLighted != null) {
			setTapNoteImageFor(readerFrag.currImageViewHighLighted, false);
		}
	}

	/**
	 * true loads the transition item's image and false loads the tap-note item's normal image,
	 * both from the theme images folder. Nothing loads while tapNoteItem is null, and any failure
	 * is caught and printed.
	 */
	public void setTapNoteImageFor(ImageView onTapNoteImageView,
			boolean highlightFlag) {
		if (readerFrag.tapNoteItem != null) {
			try {
				String imageName = "";
				if (highlightFlag) {
					imageName = readerFrag.tapNoteTransitionItem
							.getElementImage().getNormalImage();
					AppUtil.loadBitmapAsynchronously(onTapNoteImageView, null,
							readerAct.readerThemeParser.imagesPath + imageName);
				} else {
					imageName = readerFrag.tapNoteItem.getElementImage()
							.getNormalImage();
					AppUtil.loadBitmapAsynchronously(onTapNoteImageView, null,
							readerAct.readerThemeParser.imagesPath + imageName);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void setNoteCompletedImage(JSONObject bookpageContent) {
		// This expects the view that addOnTapNoteImageView tagged with the placeholder
		// "imageview", meaning a view added before its note object existed.
		final ImageView imgview = (ImageView) readerFrag.readerWebView
				.findViewWithTag("imageview");
		imgview.requestFocus();
		imgview.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		setTapNoteImageFor(imgview, false);
		// Once the saved note object replaces the placeholder tag, later lookups by that note find
		// this view, and a new placeholder view can be found again.
		imgview.setTag(bookpageContent);
		
		imgview.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_NOTES_CREATED_IMAGE_BTN_LABEL));
		
		// to give focus to image after it is created
		final Runnable refreshTask = new Runnable() {
			@Override
			public void run() {
				imgview.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
			}
		};
		// Each call posts the focus event on the main thread after one second.
		imgview.postDelayed(refreshTask, 1000);
	}

	// <comment> Below functions are created for re correcting the pixel
	// locations of Content Notes for the current screen resolution.
	// Formula used: coordinatesRecorrected =
	// (coordinatesExisting X resolutionRequired) / resolutionAvailable.
	// The same is done to the y coordinate also.
	// </comment>

	// function for recorrecting the x coordinate
	public double recorrectOnTapCoordX(double coordX, double resolutionOld,
			double resolutionNew) {

		double correctedX;
		System.out.println("----origPos X---" + coordX);
		System.out.println("----resolutionOld---" + resolutionOld);
		System.out.println("----resolutionNew---" + resolutionNew);
		// Example: 300 recorded at 1200 and shown at 800 gives 300 × 800 / 1200 = 200. With double
		// arithmetic an old resolution of 0 gives Infinity or NaN, not an exception.
		correctedX = ((coordX * resolutionNew) / resolutionOld);
		System.out.println("----correctedX---" + correctedX);
		return correctedX;
	}

	// function for recorrecting the y coordinate
	public double recorrectOnTapCoordY(double coordY, double resolutionOld,
			double resolutionNew) {
		double correctedY;
		System.out.println("----origPos Y---" + coordY);
		System.out.println("----resolutionOld---" + resolutionOld);
		System.out.println("----resolutionNew---" + resolutionNew);
		// Example: 450 recorded at height 900 and shown at 1200 gives 450 × 1200 / 900 = 600.
		correctedY = ((coordY * resolutionNew) / resolutionOld);
		System.out.println("----correctedY---" + correctedY);
		return correctedY;
	}

	// <comment> populates all the notes for the current content. The stored
	// coordinates are recorrected for the current page size. </comment>
	public void populateOntapNotes() {
		// Left-page notes are built only when the fragment has content info for that page.
		if (readerFrag.contentInfo != null) {
			int len = readerFrag.onTapNotesArray.length();
			for (int index = 0; index < len; index++) {
				try {
					JSONObject noteObj = readerFrag.onTapNotesArray
							.getJSONObject(index);
					View noteView = readerFrag.readerWebView.findViewWithTag(noteObj);
					// Skipping notes that already have a view makes repeated calls add only the
					// new notes, without duplicates.
					if (noteView != null)
						continue; // cant add an already present on tap note
					ImageView imgview = new ImageView(
							readerAct.getApplicationContext());
					// The normal image is set and the note object is used as the tag before the
					// view is added, so addOnTapNoteImageView keeps this tag and does not set the
					// placeholder.
					setTapNoteImageFor(imgview, false);
					imgview.setTag(noteObj);
					double pageWidthHeight[] = readerFrag.setPageHeightWidth();
					System.out.println(
							"---------populateOntapNotes------------"
									+ noteObj);
					double screenWidth = noteObj.optDouble("screenWidth");
					if ((int) screenWidth == 0)
						screenWidth = readerFrag.pageWidth;
					double screenHeight = noteObj.optDouble("screenHeight");
					if ((int) screenHeight == 0)
						screenHeight = readerFrag.pageHeight;
					String coordX = noteObj.optString("coord_x", "");
					String coordY = noteObj.optString("coord_y", "");
					float default_notes_xpos;
					float default_notes_ypos;
					float defaultPadding;
					float defaultWidthPadding;
					// In two-page view a left-page note is scaled to half the page width.
					if (HTMLPageCreator.isTwoPageView(readerAct)) {
						// in two page view the note belongs to the left half
						default_notes_xpos = (float) recorrectOnTapCoordX(
								Double.parseDouble(coordX.replace("px", "")),
								screenWidth, (pageWidthHeight[0] / 2));
						default_notes_ypos = (float) recorrectOnTapCoordY(
								Double.parseDouble(coordY.replace("px", "")),
								screenHeight, pageWidthHeight[1]);
						// The margins are kept as pixels, 75dp from the bottom and 50dp from the
						// right edge, so the icon stays on the page.
						defaultPadding = AppUtil.convertDpToPixel(75,
								readerAct.getApplicationContext());
						defaultWidthPadding = AppUtil.convertDpToPixel(50,
								readerAct.getApplicationContext());

						// some checks for onTap note maximum position
						if ((int) default_notes_ypos >= (int) pageWidthHeight[1] - defaultPadding)
							default_notes_ypos = (float) (pageWidthHeight[1] - defaultPadding);
						if ((int) default_notes_xpos >= (int) pageWidthHeight[0] / 2 - defaultWidthPadding)
							default_notes_xpos = (float) (pageWidthHeight[0] / 2 - defaultWidthPadding);
					} else {
						// In single-page view the note is scaled to the full page width, and the
						// same margins cap its position.
						default_notes_xpos = (float) recorrectOnTapCoordX(
								Double.parseDouble(coordX.replace("px", "")),
								screenWidth, pageWidthHeight[0]);
						default_notes_ypos = (float) recorrectOnTapCoordY(
								Double.parseDouble(coordY.replace("px", "")),
								screenHeight, pageWidthHeight[1]);
						defaultPadding = AppUtil.convertDpToPixel(75,
								readerAct.getApplicationContext());
						defaultWidthPadding = AppUtil.convertDpToPixel(50,
								readerAct.getApplicationContext());

						// some checks for onTap note maximum position
						if ((int) default_notes_ypos >= (int) (pageWidthHeight[1] - defaultPadding))
							default_notes_ypos = (float) (pageWidthHeight[1] - defaultPadding);
						if ((int) default_notes_xpos >= (int) pageWidthHeight[0] - defaultWidthPadding)
							default_notes_xpos = (float) (pageWidthHeight[0] - defaultWidthPadding);
					}
					// An array id of pageIndex + 1 marks the left page, so addOnTapNoteImageView
					// does not shift it.
					addOnTapNoteImageView(imgview, default_notes_xpos,
							default_notes_ypos,
							(readerFrag.pageIndex + 1), false);
					// A reflowable page is a single page, so its notes are all here.
					createSpanTagForOnTapNote(noteObj.optString("transactionId"),noteObj.optString("coord_x"),noteObj.optString("coord_y"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Right-page notes are built only when the second page has content info. They are scaled
		// to the half width but not capped by the margins.
		if (readerFrag.contentInfo2 != null) {
			int len = readerFrag.onTapNotes2Array.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject noteObj = readerFrag.onTapNotes2Array
							.getJSONObject(i);
					View noteView = readerFrag.readerWebView.findViewWithTag(noteObj);
					if (noteView != null)
						continue; // cant add an already present on tap note

					ImageView imgview = new ImageView(
							readerAct.getApplicationContext());
					setTapNoteImageFor(imgview, false);
					imgview.setTag(noteObj);

					double pageWidthHeight[] = readerFrag.setPageHeightWidth();
					double screenWidth = noteObj.optDouble("screenWidth");
					if ((int) screenWidth == 0)
						screenWidth = readerFrag.pageWidth;
					double screenHeight = noteObj.optDouble("screenHeight");
					if ((int) screenHeight == 0)
						screenHeight = readerFrag.pageHeight;
					String coordX = noteObj.optString("coord_x", "");
					String coordY = noteObj.optString("coord_y", "");

					// An array id of pageIndex + 2 makes addOnTapNoteImageView add the half-page
					// offset to x.
					addOnTapNoteImageView(imgview,
							(float) recorrectOnTapCoordX(
									Double.parseDouble(coordX.replace("px", "")),
									screenWidth, (pageWidthHeight[0] / 2)),
							(float) recorrectOnTapCoordY(
									Double.parseDouble(coordY.replace("px", "")),
									screenHeight, pageWidthHeight[1]),
							(readerFrag.pageIndex + 2), false);

					createSpanTagForOnTapNote(noteObj.optString("transactionId"),noteObj.optString("coord_x"),noteObj.optString("coord_y"));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// add onTap note image view function.
	// In two page view notes of the right page are shifted by half the page width
	public void addOnTapNoteImageView(final ImageView imgview, float coordx,
			float coordy, int arrayid, boolean leftPageAdded) {
		double pageWidthHeight[] = readerFrag.setPageHeightWidth();
		boolean isTwoPageView = HTMLPageCreator.isTwoPageView(readerAct);
		if (isTwoPageView) {
			// The right-page shift applies only in two-page view, for a note not flagged as
			// left-page and with array id pageIndex + 2. Example: half width 800 moves x 100 to
			// 900.
			if (!leftPageAdded && arrayid == (readerFrag.pageIndex + 2))
				coordx = coordx + (int) (pageWidthHeight[0] / 2);
		}
		imgview.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		imgview.setContentDescription(AppUtil.getStringResourceByName(R.string.ACCESSIBILITY_READER_NOTES_CREATED_IMAGE_BTN_LABEL));
		// to give focus to image after it is created
		final Runnable refreshTask = new Runnable() {
			@Override
			public void run() {
				imgview.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
			}
		};
		imgview.postDelayed(refreshTask, 1000);
		
		// Positions are cut to whole pixels, and the icon keeps its natural size at that spot in
		// the web view's absolute layout.
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, (int) coordx,
				(int) coordy);
		readerFrag.readerWebView.addView(imgview, params);
		// Touch, long-click and drag events on the icon go to the fragment, which owns note
		// interaction.
		imgview.setOnTouchListener(readerFrag);
		imgview.setOnLongClickListener(readerFrag);
		imgview.setOnDragListener(readerFrag);
		imgview.setLongClickable(true);
		// A view added without a note tag gets the placeholder tag, which setNoteCompletedImage
		// looks up once the note is saved.
		if (imgview.getTag() == null)
			imgview.setTag("imageview");
	}

}
