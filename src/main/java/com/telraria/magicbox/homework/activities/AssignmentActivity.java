/*
 * Hosts an AssignmentFragment set up as an assessment and opened with the assessment and question
 * IDs from the intent. For Kea courses it shows a bottom bar whose arrows step to the previous or
 * next course item. All course navigation goes through the CourseTocActivity held in
 * CourseTocActivity.context: its product ID list positions the arrows, movePrev and moveNext say
 * whether a neighbour exists, and downloadNextOrPreviousContent fetches it.
 */
package com.telraria.magicbox.homework.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.library.activities.CourseTocActivity;

public class AssignmentActivity extends BaseActivity {

    ImageView mIvLeftNavigation;
    ImageView mIvRightNavigation;
    ConstraintLayout mClBottomLayout;
    boolean isKeaCourse = false;
    String indexHash;
    private FragmentManager fragmentManager;
    private Fragment fragment;
    private FragmentTransaction transaction;
    boolean isNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment);
        setupToolbar(getIntent().getStringExtra("title"), true);
        // A missing isKeaCourse extra defaults to true, so the course bottom bar appears unless
        // the caller passes false.
        this.isKeaCourse = getIntent().getBooleanExtra("isKeaCourse", true);
        this.indexHash = getIntent().getStringExtra("indexHash");
        // init must run before the transaction below because it assigns fragmentManager.
        init();
        fragment = new AssignmentFragment(this);
        // The fragment always gets these fixed assessment arguments; its isKeaCourse argument is
        // the string "true" whatever the intent flag says.
        Bundle bundle = new Bundle();
        bundle.putString("selectedAssignment", "");
        bundle.putBoolean("isAssessment", true);
        bundle.putString("bookID", "0");
        bundle.putString("title", "ASSESSMENT");
        bundle.putString("isKeaCourse", "true");
        fragment.setArguments(bundle);
        try {
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((AssignmentFragment)fragment).showAssessmentView(getIntent().getStringExtra("assessmentID"), getIntent().getStringExtra("questionID"));

    }

    public void init() {
        fragmentManager = getSupportFragmentManager();

        mClBottomLayout = findViewById(R.id.bottom_navigation_for_folder_hierarchy);
        mIvLeftNavigation = findViewById(R.id.left_navigation);
        mIvRightNavigation = findViewById(R.id.right_navigation);

        // Arrows hide at the ends of the product ID list. With three IDs, index 0 hides the left
        // arrow and index 2 the right, a one-item list hides both, and an indexHash not in the
        // list leaves both visible.
        if (isKeaCourse) {
            mClBottomLayout.setVisibility(View.VISIBLE);
            // These casts assume CourseTocActivity.context holds a CourseTocActivity; unlike the
            // click handlers, this block has no try/catch, so an exception here propagates out of
            // onCreate.
            if (((CourseTocActivity) CourseTocActivity.context).getProductIdList().contains(indexHash)) {
                int index = ((CourseTocActivity) CourseTocActivity.context).getProductIdList().indexOf(indexHash);
                if (index == 0) {
                    mIvLeftNavigation.setVisibility(View.INVISIBLE);
                }
                if (index == ((CourseTocActivity) CourseTocActivity.context).getProductIdList().size() - 1) {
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
                    // The direction is recorded before downloading so onConfigurationChanged can
                    // repeat it; with no previous item the activity closes after 500 ms.
                    boolean contentAvailable = ((CourseTocActivity) CourseTocActivity.context).movePrev(indexHash, AssignmentActivity.this);
                    if (contentAvailable) {
                        isNext = false;
                        ((CourseTocActivity) CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, AssignmentActivity.this, false);
                    } else {
                        new Handler().postDelayed(new Runnable() {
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
                    // Mirrors the left arrow: isNext becomes true and the next item is downloaded,
                    // or the activity closes after 500 ms when nothing follows.
                    boolean contentAvailable = ((CourseTocActivity) CourseTocActivity.context).moveNext(indexHash, AssignmentActivity.this);
                    if (contentAvailable) {
                        isNext = true;
                        ((CourseTocActivity) CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, AssignmentActivity.this, true);
                    } else {
                        new Handler().postDelayed(new Runnable() {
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("MagicBox", "onConfigurationChanged ");
        try {
            // Repeats the last direction's download only while CourseTocActivity is open and
            // showing its download dialog; before any arrow tap isNext is false, so the previous
            // item is requested.
            if (CourseTocActivity.activityOpen && ((CourseTocActivity) CourseTocActivity.context).isShowingDownloadDialog()) {
                ((CourseTocActivity) CourseTocActivity.context).downloadNextOrPreviousContent(indexHash, AssignmentActivity.this, isNext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
