/*
 * Shows one image file, named by an intent extra, in a zoomable PhotoView under a toolbar carrying
 * the title extra. When opened for a course, it shows arrows that ask the open CourseTocActivity
 * to fetch the previous or next item. If no neighbour exists, the screen closes after 500 ms.
 * isNext records the last accepted direction so that a download can be restarted after a
 * configuration change.
 */
package com.telraria.magicbox.products.activities;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.library.activities.CourseTocActivity;

import java.io.File;

public class ProductImageActivity extends BaseActivity {

	String indexHash, productId;
	ImageView mIvLeftNavigation, mIvRightNavigation;
	ConstraintLayout mClBottomLayout;
	/**
	 * isNext is set only when moveNext or movePrev accepts a move; it stays false until then.
	 */
	boolean isKeaCourse, isNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_image);
		String title = getIntent().getStringExtra("title");
		setupToolbar(title, true);
		mClBottomLayout = (ConstraintLayout) findViewById(R.id.bottom_navigation_for_folder_hierarchy);
		mIvLeftNavigation = (ImageView) findViewById(R.id.left_navigation);
		mIvRightNavigation = (ImageView) findViewById(R.id.right_navigation);

		isKeaCourse = getIntent().getBooleanExtra("isKeaCourse", false);
		productId = getIntent().getStringExtra("productId");
		indexHash = getIntent().getStringExtra("indexHash");

		PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);
		// If the file is missing, the view is left empty and no error is shown.
		File imageFile = new File(getIntent().getStringExtra("image_path"));
		if (imageFile.exists()) {
			Bitmap myBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
			photoView.setImageBitmap(myBitmap);
		}

		if (isKeaCourse) {
			mClBottomLayout.setVisibility(View.VISIBLE);
			// Hides the left arrow at the first position and the right arrow at the last. An id
			// that is not in the list leaves both arrows visible.
			if (((CourseTocActivity) CourseTocActivity.context).getProductIdList().contains(indexHash)) {
				int pos = ((CourseTocActivity) CourseTocActivity.context).getProductIdList().indexOf(indexHash);
				if (pos == 0) {
					mIvLeftNavigation.setVisibility(View.INVISIBLE);
				}
				if (pos == ((CourseTocActivity) CourseTocActivity.context).getProductIdList().size() - 1) {
					mIvRightNavigation.setVisibility(View.INVISIBLE);
				}
			}

		} else {
			mClBottomLayout.setVisibility(View.GONE);
		}

		mIvLeftNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// When movePrev refuses, the time spent on the product is updated before the
					// delayed close. The right arrow's refusal path skips this update.
					if (((CourseTocActivity) CourseTocActivity.context).movePrev(indexHash, ProductImageActivity.this)) {
						isNext = false;
						((CourseTocActivity) CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, ProductImageActivity.this, false);

					} else {
						((CourseTocActivity) CourseTocActivity.context).prodAccess.updateTimeTakenOnProduct(true);
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mIvRightNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// When moveNext accepts, the next item is fetched with direction true. Any
					// exception is printed and the screen stays open.
					if (((CourseTocActivity) CourseTocActivity.context).moveNext(indexHash, ProductImageActivity.this)) {
						isNext = true;
						((CourseTocActivity) CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, ProductImageActivity.this, true);
					} else {
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("MagicBox", "onConfigurationChanged ");

		try {
			// If the course screen is open and its download dialog is showing, the download is
			// restarted in the last recorded direction. This keeps the dialog's download going
			// after the change.
			if ((CourseTocActivity.activityOpen) && ((CourseTocActivity) CourseTocActivity.context).isShowingDownloadDialog()) {
				((CourseTocActivity) CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, ProductImageActivity.this, isNext);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
