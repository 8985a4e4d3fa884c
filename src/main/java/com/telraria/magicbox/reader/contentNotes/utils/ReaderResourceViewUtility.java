/*
 * Opens one resource chosen from the reader's resource lists. The resource is a document, video,
 * audio, image, web link, animation or another kind. getInstance returns a lazily created
 * singleton and replaces the static activity reference on every call. loadResourceDrawerView
 * resolves the list entry and looks up its page number. It moves the reader to that page and then
 * either fires the content-note handler of the current fragment, usually after a delay, or starts
 * a viewer activity. Most branches also record the attempt through the activity's
 * nativeReaderTinCanHandler.
 */
package com.telraria.magicbox.reader.contentNotes.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.telraria.magicbox.R;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.WebViewPopUp;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.contentNotes.model.ContentNoteDataBean;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.interfaces.ReaderWebInterface;

import java.io.File;

public class ReaderResourceViewUtility {

    private static ReaderResourceViewUtility readerResourceViewUtility = null;
    /**
     * Static and overwritten on every getInstance call, so later calls use the activity most
     * recently passed in.
     */
    public static ReaderLaunchActivity mActivity;
    public static ContentNoteDataBean contentNoteDataBean;
    private MediaPlayer mpAudio;
    /**
     * Overwritten on each loadResourceDrawerView call; the delayed runnables use a final copy
     * instead.
     */
    String contentId;

    private ReaderResourceViewUtility() {

    }

    public static ReaderResourceViewUtility getInstance(ReaderLaunchActivity activity) {
        mActivity = activity;
        if (readerResourceViewUtility == null) {
            readerResourceViewUtility = new ReaderResourceViewUtility();
        }
        return readerResourceViewUtility;
    }

    /**
     * On entry groupPosition is a type code (1 Text, 2 Image, 3 Audio, 4 Video, 5 Document, 6
     * Animation, 7 Web Link), and the loops turn it into an index in the title list.
     * isFromExpandable selects the teacher lists instead of the general ones.
     */
    public void loadResourceDrawerView(int groupPosition, int childPosition, boolean isFromExpandable) {
        String filePath;
        String name;
        String titleType;
        String mediaPageNum;
        String mimeType;
        String spineId;
        if (isFromExpandable) {
            // Map the resource type code to its group index in the title list
            for (int i = 0; i < mActivity.teacherListDataChild.size(); i++) {
                // If no title matches, groupPosition keeps the raw code and is used as an index.
                // For example, code 3 with titles ["Text", "Audio"] matches at i = 1, so
                // groupPosition becomes 1. The loop runs once per entry of the child map.
                if (mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Audio") && groupPosition == 3 ||
                        mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Video") && groupPosition == 4 ||
                        mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Text") && groupPosition == 1 ||
                        mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Image") && groupPosition == 2 ||
                        mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Document") && groupPosition == 5 ||
                        mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Animation") && groupPosition == 6 ||
                        mActivity.teacherListTitleData.get(i).equalsIgnoreCase("Web Link") &&
                                groupPosition == 7) {
                    groupPosition = i;
                    break;
                }
            }
            // Each field is read from the child list stored under the title string at the resolved
            // index, at childPosition.
            name = mActivity.teacherListDataChild.get(mActivity.teacherListTitleData.get(groupPosition)).get(childPosition).getTitle();
            filePath = mActivity.teacherListDataChild.get(mActivity.teacherListTitleData.get(groupPosition)).get(childPosition).getHrefPath();
            contentId = mActivity.teacherListDataChild.get(mActivity.teacherListTitleData.get(groupPosition)).get(childPosition).getContentId();
            spineId = mActivity.teacherListDataChild.get(mActivity.teacherListTitleData.get(groupPosition)).get(childPosition).getSpineId();
            // The page number comes back as a string; "-1" means no page, which skips the page
            // move and every delayed or in-page branch below.
            mediaPageNum = NativeReaderDatabaseHandler.getInstance(mActivity).
                    getPageNumberForResources(mActivity.productID, spineId);
            mimeType = mActivity.teacherListDataChild.get(mActivity.teacherListTitleData.get(groupPosition)).get(childPosition).getMimeType();
            // A negative index is replaced by 0 before reading the type title; other indexes are
            // used as they are.
            titleType = mActivity.teacherListTitleData.get(groupPosition > 0 ? groupPosition : 0);
        } else {
            // Map the resource type code to its group index in the title list
            for (int i = 0; i < mActivity.listDataChild.size(); i++) {
                if (mActivity.listTitleData.get(i).equalsIgnoreCase("Audio") && groupPosition == 3 ||
                        mActivity.listTitleData.get(i).equalsIgnoreCase("Video") && groupPosition == 4 ||
                        mActivity.listTitleData.get(i).equalsIgnoreCase("Text") && groupPosition == 1 ||
                        mActivity.listTitleData.get(i).equalsIgnoreCase("Image") && groupPosition == 2 ||
                        mActivity.listTitleData.get(i).equalsIgnoreCase("Document") && groupPosition == 5 ||
                        mActivity.listTitleData.get(i).equalsIgnoreCase("Animation") && groupPosition == 6 ||
                        mActivity.listTitleData.get(i).equalsIgnoreCase("Web Link") &&
                                groupPosition == 7) {
                    groupPosition = i;
                    break;
                }
            }
            name = mActivity.listDataChild.get(mActivity.listTitleData.get(groupPosition)).get(childPosition).getTitle();
            filePath = mActivity.listDataChild.get(mActivity.listTitleData.get(groupPosition)).get(childPosition).getHrefPath();
            contentId = mActivity.listDataChild.get(mActivity.listTitleData.get(groupPosition)).get(childPosition).getContentId();
            spineId = mActivity.listDataChild.get(mActivity.listTitleData.get(groupPosition)).get(childPosition).getSpineId();
            mediaPageNum = NativeReaderDatabaseHandler.getInstance(mActivity).
                    getPageNumberForResources(mActivity.productID, spineId);
            mimeType = mActivity.listDataChild.get(mActivity.listTitleData.get(groupPosition)).get(childPosition).getMimeType();
            titleType = mActivity.listTitleData.get(groupPosition <= 0 ? 0 : groupPosition);
        }
        // The anonymous Runnables below need this effectively final value.
        final String eventContentId = contentId;
        // In a Chromebook environment only the toast is shown, and the method returns before any
        // page move or launch.
        if (AppUtil.isChromebookEnvironment()) {
            Toast toast = Toast.makeText(mActivity, mActivity.getResources().getString(R.string.resource_feature_not_available), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        // The string is passed to Integer.parseInt, so a non-numeric value throws
        // NumberFormatException here.
        if (!mediaPageNum.equalsIgnoreCase("-1")) {
            mActivity.moveToPage(Integer.parseInt(mediaPageNum));
        }
        if (titleType.equalsIgnoreCase("Document")) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setAction(Intent.ACTION_VIEW);
            // The full path is prefix + productID + resource folder + href. replaceAll("\\\\", "")
            // removes every single backslash, so "a\b" becomes "ab".
            File file = new File(((mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + filePath).replaceAll("\\\\", "")));
            try {
                // The URI is built with the authority packageName + ".provider". Only
                // ActivityNotFoundException is caught, which startActivity throws when no app
                // handles the mime type; it leads to the download prompt.
                Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getApplicationContext().getPackageName() + ".provider", file);
                intent.setDataAndType(uri, mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The attempt is recorded before startActivity, so it is logged even when no
                // viewer app exists.
                mActivity.nativeReaderTinCanHandler.setProductResourceAttempt("document", filePath);
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                AppUtil.getAppUtilInstance(mActivity).askToDownloadApp(mActivity, false);
            }
        } else if (titleType.equalsIgnoreCase("Video")) {
            // For video, page values "-1" and "0" both open the player activity. Any other page
            // fires the content-note handler 3000 ms after the moveToPage call above.
            if (!mediaPageNum.equalsIgnoreCase("-1") && !mediaPageNum.equalsIgnoreCase("0")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable uses the id captured when it is posted, so a second call
                        // within the delay does not change it.
                        new ReaderWebInterface(mActivity.getCurrentFragment()).contentNoteEventHandler(eventContentId);
                    }
                }, 3000);
            } else {
                Intent intent = new Intent(mActivity, ProductVideoActivity.class);
                intent.putExtra("video_path", mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + filePath);
                intent.putExtra("title", name);
                // In this branch and the audio branch, the tracking call is skipped when the
                // handler is null.
                if (mActivity.nativeReaderTinCanHandler != null)
                    mActivity.nativeReaderTinCanHandler.setProductResourceAttempt("video", mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + filePath);
                mActivity.startActivityForResult(intent, ReaderLaunchActivity.REQUEST_LINK_VIDEO);
            }
        } else if (titleType.equalsIgnoreCase("Audio")) {
            if (!mediaPageNum.equalsIgnoreCase("-1") && !mediaPageNum.equalsIgnoreCase("0")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new ReaderWebInterface(mActivity.getCurrentFragment()).contentNoteEventHandler(eventContentId);
                    }
                }, 3000);
            } else {
                // Audio reuses the video activity, marked by the isAudio extra.
                Intent intent = new Intent(mActivity, ProductVideoActivity.class);
                intent.putExtra("isAudio", true);
                intent.putExtra("video_path", mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + filePath);
                try {
                    // The title is added after formatName inside the same try, so if formatName
                    // throws, both audio_name and title are missing.
                    intent.putExtra("audio_name", mActivity.formatName(filePath));
                    intent.putExtra("title", name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mActivity.nativeReaderTinCanHandler != null)
                    mActivity.nativeReaderTinCanHandler.setProductResourceAttempt("audio", mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + filePath);
                mActivity.startActivityForResult(intent, ReaderLaunchActivity.REQUEST_LINK_AUDIO);
            }
        } else if (titleType.equalsIgnoreCase("Image")) {
            // Unlike video and audio, a page of "0" counts as a page here and takes the delayed
            // handler path.
            if (!mediaPageNum.equalsIgnoreCase("-1")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new ReaderWebInterface(mActivity.getCurrentFragment()).contentNoteEventHandler(eventContentId);
                    }
                }, 3000);
            } else {
                Intent intent = new Intent(mActivity, WebViewPopUp.class);
                intent.putExtra("LoadURL", "file://" + mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + filePath);
                intent.putExtra("resourceTitle", name);
                mActivity.nativeReaderTinCanHandler.setProductResourceAttempt("image", "file://" + mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + filePath);
                mActivity.startActivity(intent);
            }
        } else if (titleType.equalsIgnoreCase("Web Link")) {
            if (!mediaPageNum.equalsIgnoreCase("-1")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new ReaderWebInterface(mActivity.getCurrentFragment()).contentNoteEventHandler(eventContentId);
                    }
                }, 3000);
            } else if (filePath.startsWith("http") || filePath.startsWith("www")) {
                Intent intent = new Intent(mActivity, WebViewPopUp.class);
                intent.putExtra("LoadURL", filePath);
                intent.putExtra("resourceTitle", name);
                mActivity.startActivity(intent);
                mActivity.nativeReaderTinCanHandler.setProductResourceAttempt("link", filePath);
            }
        } else if (titleType.equalsIgnoreCase("Animation")) {
            Intent intent = new Intent(mActivity, WebViewPopUp.class);
            intent.putExtra("LoadURL", "file:///" + mActivity.resourceFilePathPrefix + mActivity.productID + mActivity.resourceFolder + filePath);
            intent.putExtra("resourceTitle", name);
            mActivity.startActivity(intent);
        } else if (mActivity.getCurrentFragment().isTransactionPresent(contentId)) {
            if (!mediaPageNum.equalsIgnoreCase("-1")) {
                new ReaderWebInterface(mActivity.getCurrentFragment()).contentNoteEventHandler(contentId);
                mActivity.nativeReaderTinCanHandler.setProductResourceAttempt("animation", filePath);
            }
        } else if (!mediaPageNum.equalsIgnoreCase("-1")) {
            // The final case fires the handler after 5000 ms when there is a page; with no page
            // nothing happens.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new ReaderWebInterface(mActivity.getCurrentFragment()).contentNoteEventHandler(eventContentId);
                }
            }, 5000);
        }
    }
}
