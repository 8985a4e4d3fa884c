package com.telraria.magicbox.products.managers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.database.AESCrypt;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.FileDecryptionManager;
import com.telraria.magicbox.common.database.SqliteEncryDecryHandler;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.explore.fragments.ExploreFragment;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.products.activities.ProductTemplateActivity;
import com.telraria.magicbox.products.databeans.SearchDATFileDataBean;
import com.telraria.magicbox.products.epubExtractor.ContentInfo;
import com.telraria.magicbox.products.epubExtractor.EPubExtractor;
import com.telraria.magicbox.products.epubExtractor.TOCDataBean;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;
import com.telraria.magicbox.reader.theme.NativeReaderTinCanHandler;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Product manager: handles ePub extraction, content decryption, and
 * launching activities or fragments for products.
 */
public class ProductManager implements ResponseCodes, WebServiceListener {

    private FileDecryptionManager decryptionManager;
    private EPubExtractor extractor;
    private File encryptedContentInput;
    private File decryptedContentInput;
    private Handler launchDecryptedProductHandler;
    public static Fragment fragment;
    private boolean isOPSFolder = false;
    private Activity mActivity;
    public NativeReaderTinCanHandler nativeReaderTinCanHandler;

	public void setePubExtractor(String bookFilePath,
			 String productPath, String id, BookData productData) throws Exception {
        mActivity = AppUtil.getTopActivity();
		extractor = new EPubExtractor(bookFilePath, productPath, id);
        // The extractor is told whether the unpacked book keeps its files under an OPS folder. The
        // path is built by plain concatenation, so productPath must end with a separator:
        // "/books/" and id "42" give "/books/42/OPS".
        isOPSFolder = new File(productPath + id + "/OPS").exists();
        // The result is read by position: 0 is the content map, 1 the spine list, 2 the
        // render-as-image flag, and 3 to 7 are view type, orientation, spread, image type and SMIL
        // highlight. These indexes must stay in step with the extractor.
        ArrayList<Object> objl = extractor.setContentStructuture(isOPSFolder,productData.contentAesKey);
        HashMap<String, ContentInfo> contentImageMap = (HashMap<String, ContentInfo>) objl.get(0);
        ArrayList spineDataList = (ArrayList) objl.get(1);
        boolean isRenderImage = (Boolean) objl.get(2);
        String viewtype = (String) objl.get(3);
        String docOrientation = (String) objl.get(4);
        String spreadProperty = (String) objl.get(5);
        String contentImageType = (String) objl.get(6);
        String smilHighlight = (String) objl.get(7);
        ArrayList<ContentInfo> contentData = new ArrayList<ContentInfo>();
        // A failure while filtering is only logged. The inserts below still run with whatever
        // contentData holds by then.
        try {
            Set<Map.Entry<String, ContentInfo>> set = contentImageMap.entrySet();
            for (Map.Entry<String, ContentInfo> contentMap : set) {
                ContentInfo cInfo = contentMap.getValue();
                // Every type but the last three is matched ignoring case. The three Office Open
                // XML types use equals, so they match only in exact case. A null type throws,
                // which ends the whole loop and keeps only the entries already added.
                if (cInfo.getType().equalsIgnoreCase("application/xhtml+xml")
                        || cInfo.getType().equalsIgnoreCase("application/smil+xml")
                        || cInfo.getType().equalsIgnoreCase("audio/mpeg")
                        || cInfo.getType().equalsIgnoreCase("video/mp4")
                        || cInfo.getType().equalsIgnoreCase("video/quicktime")
                        || cInfo.getType().equalsIgnoreCase("application/pdf")
                        || cInfo.getType().equalsIgnoreCase("application/doc")
                        || cInfo.getType().equalsIgnoreCase("image/png")
                        || cInfo.getType().equalsIgnoreCase("image/jpeg")
                        || cInfo.getType().equalsIgnoreCase("audio/mp3")
                        || cInfo.getType().equalsIgnoreCase("text/plain")
                        || cInfo.getType().equalsIgnoreCase("application/hta")
                        || cInfo.getType().equalsIgnoreCase("application/msword")
                        || cInfo.getType().equalsIgnoreCase("application/rtf")
                        || cInfo.getType().equalsIgnoreCase("application/vnd.ms-excel")
                        || cInfo.getType().equalsIgnoreCase("application/vnd.ms-powerpoint")
                        || cInfo.getType().equalsIgnoreCase("application/html")
                        || cInfo.getType().equalsIgnoreCase("text/contentnote")
                        || cInfo.getType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                        || cInfo.getType().equals("application/vnd.openxmlformats-officedocument")
                        || cInfo.getType().equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                    contentData.add(cInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<TOCDataBean> tocData = new ArrayList<TOCDataBean>();
        try {
            // Index 0 holds the top-level TOC array. Index 1, if present, maps each parent JSON
            // object to its children. Only these two levels are stored, which is why parent2 is
            // always null.
            ArrayList<Object> list = extractor.setTOCforePub(extractor.tocContentInfo);
            JSONArray mainTOCData = null;
            JSONObject jTocObj = null;
            HashMap<JSONObject, JSONArray> subTOCData = null;
            TOCDataBean tocDataBean = null;

            if (list.size() > 0) {
                mainTOCData = (JSONArray) list.get(0);
                for (int i = 0; i < mainTOCData.length(); i++) {
                    JSONObject mainTOCObj = (JSONObject) mainTOCData.get(i);
                    tocDataBean = new TOCDataBean();
                    tocDataBean.setProductID(id);
                    tocDataBean.setHref(mainTOCObj.get("HREF").toString());
                    tocDataBean.setTitle(mainTOCObj.get("TITLE").toString());
                    tocDataBean.setParent1(null);
                    tocDataBean.setParent2(null);
                    // Every TOC row, top level or child, carries the content ID of the single TOC
                    // document.
                    tocDataBean.setContentID(extractor.tocContentInfo.getContentID());
                    tocData.add(tocDataBean);
                }
            }
            if (list.size() > 1) {
                subTOCData = (HashMap<JSONObject, JSONArray>) list.get(1);
                Set<Map.Entry<JSONObject, JSONArray>> set = subTOCData.entrySet();
                for (Map.Entry<JSONObject, JSONArray> subTOC : set) {
                    JSONArray subTocList = subTOC.getValue();
                    jTocObj = subTOC.getKey();
                    for (int j = 0; j < subTocList.length(); j++) {
                        JSONObject objTOC = (JSONObject) subTocList.get(j);
                        tocDataBean = new TOCDataBean();
                        tocDataBean.setProductID(id);
                        tocDataBean.setHref(objTOC.get("HREF").toString());
                        tocDataBean.setTitle(objTOC.get("TITLE").toString());
                        // A child points to its parent by the parent's TITLE, not its HREF. Two
                        // parents with the same title cannot be told apart.
                        tocDataBean.setParent1(jTocObj.get("TITLE").toString());
                        tocDataBean.setParent2(null);
                        tocDataBean.setContentID(extractor.tocContentInfo.getContentID());
                        tocData.add(tocDataBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> bookInfoMap = new HashMap<String, String>();
        bookInfoMap.put("productID", id);
        bookInfoMap.put("rendertype", Boolean.toString(isRenderImage));
        bookInfoMap.put("title", productData.bookName);
        bookInfoMap.put("date", productData.SYSDate);
        bookInfoMap.put("author", productData.authorName);
        // Language, font style and font size are stored as empty strings, not omitted.
        bookInfoMap.put("language", "");

        // Books rendered as images are always stored as portrait, whatever orientation the
        // document declares.
        if (isRenderImage) {
            bookInfoMap.put("orientation", "portrait");
        } else {
            bookInfoMap.put("orientation", docOrientation);
        }

        bookInfoMap.put("contentImageType", contentImageType);
        bookInfoMap.put("viewtype", viewtype);
        bookInfoMap.put("fontstyle", "");
        bookInfoMap.put("fontsize", "");
        bookInfoMap.put("spreadProperty", spreadProperty);
        bookInfoMap.put("smilHighlight", smilHighlight);

        // This runs before any insert. If it or the extraction above throws, the exception leaves
        // the method and nothing is written to the reader database.
        ArrayList<SearchDATFileDataBean> aSearch = extractor.setContentStructureForSearch(isOPSFolder, id);

        // Rows are inserted in this order: content, spine, TOC, book info, search. A null spine
        // list or null search data is skipped, not inserted empty.
        NativeReaderDatabaseHandler.getInstance(mActivity).insertContent(contentData);
        if (spineDataList != null) {
            NativeReaderDatabaseHandler.getInstance(mActivity).insertSpineData(spineDataList, id);
        }
        NativeReaderDatabaseHandler.getInstance(mActivity).insertTOCData(tocData);
        NativeReaderDatabaseHandler.getInstance(mActivity).insertBookInfo(bookInfoMap);
        if (aSearch != null) {
            NativeReaderDatabaseHandler.getInstance(mActivity).insertProductSearchData(aSearch, id);
        }
    }
    /**
     * Returns the input unchanged when the key is null or the data is null or blank. From API 28
     * it decrypts with AESCrypt, and below that with SqliteEncryDecryHandler, using the same key.
     */
    public String DecrData(String data) throws Exception {
        if (AppConstants.AES_ENCRYPTION_DECRYPTION_KEY != null) {
            if (data != null && !data.trim().equals("")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    data = AESCrypt.decrypt(
                            AppConstants.AES_ENCRYPTION_DECRYPTION_KEY, data);
                } else {
                    data = SqliteEncryDecryHandler.decrypt(
                            AppConstants.AES_ENCRYPTION_DECRYPTION_KEY, data);
                }
            }
        }
        return data;
    }

    /**
     * Decrypts on a new background thread and reports through launchDecryptedProductHandler. That
     * handler must be set before the call, or sending the result throws inside the thread. The
     * bookID extra is empty on success and holds the id on failure.
     */
    private void decryptContent(final String input, final String output,
                               final String decryptionKey, final String id, final String ext) {

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    decryptedContentInput = null;
                    decryptionManager = new FileDecryptionManager();
                    encryptedContentInput = new File(input);
                    decryptedContentInput = new File(output);
                    // output is created as a directory. The decrypted file is a temp file inside
                    // it, named from id, random digits and ext: id "book42" with ".pdf" gives
                    // something like "book42123456.pdf". An id shorter than three characters makes
                    // createTempFile throw, which ends in the failure message.
                    decryptedContentInput.mkdirs();
                    decryptedContentInput = File.createTempFile(id, ext,
                            decryptedContentInput);
                    // The file is deleted only when the VM exits normally, not when reading ends.
                    decryptedContentInput.deleteOnExit();
                    decryptionManager.decrypt(encryptedContentInput,
                            decryptedContentInput, decryptionKey);
                    Message msg = launchDecryptedProductHandler.obtainMessage();
                    Bundle data = new Bundle();
                    // An empty bookID tells the handler the decryption succeeded.
                    data.putString("bookID", "");
                    msg.setData(data);
                    launchDecryptedProductHandler.sendMessage(msg);
                } catch (InvalidKeyException ex) {
                    ex.printStackTrace();
                    Message msg = launchDecryptedProductHandler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("bookID", id);
                    msg.setData(data);
                    launchDecryptedProductHandler.sendMessage(msg);
                    decryptedContentInput = null;
                } catch (GeneralSecurityException ex) {
                    ex.printStackTrace();
                    Message msg = launchDecryptedProductHandler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("bookID", id);
                    msg.setData(data);
                    launchDecryptedProductHandler.sendMessage(msg);
                    decryptedContentInput = null;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    Message msg = launchDecryptedProductHandler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("bookID", id);
                    msg.setData(data);
                    launchDecryptedProductHandler.sendMessage(msg);
                    decryptedContentInput = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Message msg = launchDecryptedProductHandler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putString("bookID", id);
                    msg.setData(data);
                    launchDecryptedProductHandler.sendMessage(msg);
                    decryptedContentInput = null;
                }
            }
        };
        thread.start();
    }
    /**
     * Archives one book without downloading it again. When the course screen is open, the id is
     * added once to the shared AppConstants.archiveBooks set, and the whole accumulated set is
     * passed on, not just this id. CourseTocActivity.context must then be a CourseTocActivity, or
     * the cast throws.
     */
    public void archiveCorruptedContent(String productid) {
        LinkedHashSet<String> selected = new LinkedHashSet<String>();
        selected.add(productid);
        if (fragment instanceof LibraryFragment) {
            ((LibraryFragment) fragment).archiveSelectedBooks(selected, false);
        }
        if (fragment instanceof ExploreFragment) {
            ((ExploreFragment) fragment).archiveSelectedBooks(selected, false);
        }
        if (CourseTocActivity.activityOpen) {
            if (!AppConstants.archiveBooks.contains(productid)) {
                AppConstants.archiveBooks.add(productid);
            }
            ((CourseTocActivity) CourseTocActivity.context).archiveSelectedBooks(AppConstants.archiveBooks, false);
        }
    }
    /**
     * Same as archiveCorruptedContent, but passes true so the book is downloaded again. The
     * library fragment is skipped while the course screen is open, so only the course screen
     * handles the id.
     */
    public void acrhiveAndDownloadContent(String productid) {
        LinkedHashSet<String> selected = new LinkedHashSet<String>();
        selected.add(productid);
        if (fragment instanceof LibraryFragment && !CourseTocActivity.activityOpen) {
            ((LibraryFragment) fragment).archiveSelectedBooks(selected, true);
        }
        if (fragment instanceof ExploreFragment) {
            ((ExploreFragment) fragment).archiveSelectedBooks(selected, true);
        }
        if (CourseTocActivity.activityOpen) {
            if (!AppConstants.archiveBooks.contains(productid)) {
                AppConstants.archiveBooks.add(productid);
            }
            ((CourseTocActivity) CourseTocActivity.context).archiveSelectedBooks(AppConstants.archiveBooks, true);

        }
    }
    /**
     * Archives the selected books in the current fragment or course screen.
     */
    public void getFragmentArchiveAction() {
        // The fragments archive the current selection set, while the course screen archives
        // AppConstants.archiveBooks.
        if (fragment instanceof LibraryFragment && !CourseTocActivity.activityOpen) {
            ((LibraryFragment) fragment).archiveSelectedBooks(AppConstants.selectionLinkedHashSet, true);
        }
        if (fragment instanceof ExploreFragment) {
            ((ExploreFragment) fragment).archiveSelectedBooks(AppConstants.selectionLinkedHashSet, true);
        }
        if (CourseTocActivity.activityOpen) {
            ((CourseTocActivity) CourseTocActivity.context).archiveSelectedBooks(AppConstants.archiveBooks, true);
        }
    }
    /**
     * Calls Activity with Intent From Fragment if Fragment is Initialized and
     * Calls Activity With Intent From Activity if Current Fragment Reference is
     * Not Initialized
     */
    private void loadActivityForResult(Intent launchActivityIntent,
                                       String animation_info) {
        mActivity = AppUtil.getTopActivity();

        if (fragment != null && !CourseTocActivity.activityOpen) {
            if (fragment instanceof LibraryFragment) {
                fragment.startActivityForResult(
                        launchActivityIntent,
                        101,
                        getBundleAnimation(mActivity,
                                animation_info));
            } else if (fragment instanceof ExploreFragment) {
                fragment.startActivityForResult(
                        launchActivityIntent,
                        101,
                        getBundleAnimation(mActivity,
                                animation_info));
            }
        } else if (CourseTocActivity.activityOpen) {
            ((CourseTocActivity) mActivity)
                    .startActivityForResult(
                            launchActivityIntent,
                            101,
                            getBundleAnimation(mActivity,
                                    animation_info));
        }
    }
    /**
     * If no installed app can handle the intent, only an alert is shown. No animation bundle is
     * used, and any exception is logged and swallowed.
     */
    private void loadActivityForResultForPPTDoc(Intent launchActivityIntent) {
        mActivity = AppUtil.getTopActivity();
        try {

            if (launchActivityIntent.resolveActivity(mActivity
                    .getPackageManager()) == null) {
                UIUtil.showAlertDialog(mActivity, -1,
                        mActivity.getString(R.string.app_name),
                        mActivity.getString(R.string.no_supported_program),
                        null, null, null, null, null,
                        mActivity.getString(R.string.text_ok), false);
            } else {
                if (fragment != null && !CourseTocActivity.activityOpen) {
                    if (fragment instanceof LibraryFragment) {
                        fragment.startActivityForResult(launchActivityIntent, 101);
                    } else if (fragment instanceof ExploreFragment) {
                        fragment.startActivityForResult(launchActivityIntent, 101);
                    }
                } else if (CourseTocActivity.activityOpen
                        && mActivity instanceof CourseTocActivity) {
                    ((CourseTocActivity) mActivity)
                            .startActivityForResult(launchActivityIntent, 101);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Calls Activity With Intent From Fragment if Fragment is Initialized and Calls Activity with Intent From Activity
     *If Curret Fragment Reference is not Initialized
     */
    private void loadActivity(Intent launchActivityIntent, String animation_info) {
        mActivity = AppUtil.getTopActivity();
        if (fragment != null && !CourseTocActivity.activityOpen) {
            if (fragment instanceof LibraryFragment) {
                fragment.startActivity(launchActivityIntent,
                        getBundleAnimation(mActivity, animation_info));
            } else if (fragment instanceof ExploreFragment) {
                ((ExploreFragment) fragment).startActivity(launchActivityIntent,
                        getBundleAnimation(mActivity, animation_info));
            }
        } else if (CourseTocActivity.activityOpen && mActivity instanceof CourseTocActivity) {
            ((CourseTocActivity) mActivity)
                    .startActivity(
                            launchActivityIntent,
                            getBundleAnimation(mActivity,
                                    animation_info));
        }
    }
    /**
     * When nothing resolves the intent, an alert is shown instead. The library fragment launches
     * without the animation bundle, while Explore and the course screen pass it.
     */
    private void loadActivityForPPtDoc(Intent launchActivityIntent,
                                       String animation_info) {
        mActivity = AppUtil.getTopActivity();
        try {
            if (launchActivityIntent.resolveActivity(mActivity
                    .getPackageManager()) == null) {
                UIUtil.showAlertDialog(mActivity, -1,
                        mActivity.getString(R.string.app_name),
                        mActivity.getString(R.string.no_supported_program),
                        null, null, null, null, null,
                        mActivity.getString(R.string.text_ok), false);
            } else {

                if (fragment != null && !CourseTocActivity.activityOpen) {
                    if (fragment instanceof LibraryFragment) {
                        fragment.startActivity(launchActivityIntent);
                    } else if (fragment instanceof ExploreFragment) {
                        ((ExploreFragment) fragment).startActivity(
                                launchActivityIntent,
                                getBundleAnimation(mActivity,
                                        animation_info));
                    }
                } else if (CourseTocActivity.activityOpen
                        && mActivity instanceof CourseTocActivity) {
                    ((CourseTocActivity) mActivity).startActivity(
                            launchActivityIntent,
                            getBundleAnimation(mActivity,
                                    animation_info));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Opens a link in the template screen, or in the default browser when requested.
     */
    public void openLink(String productID, String url, String name,
                         boolean isKeaCourse, String indexHash, String animation_info, boolean useDefaultBrowser) {
        // A null indexHash becomes an empty string, so the extra is never null.
        String idxHash = indexHash == null ? "" : indexHash;
        mActivity = AppUtil.getTopActivity();

        final boolean isKeaTerm = isKeaCourse;
        // The Tin Can attempt starts whenever isKeaCourse is true, before the network check, so it
        // also starts when offline or on the browser path. nativeReaderTinCanHandler must be set
        // in that case.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isKeaTerm) {
                    nativeReaderTinCanHandler.initializeAttempt();
                }
            }
        });
        AppLogs.e("Launch URL :" + url);
        if (AppUtil.isInternetAvailableOnDevice()) {
            Intent launchActivityIntent = new Intent(mActivity,
                    ProductTemplateActivity.class);
            String converUrl = url;
            if (!converUrl.startsWith("http://") && !converUrl.startsWith("https://")) {
                converUrl = "https://" + converUrl;
            }
            // Condition for loading link  into default browser as per requirement.
            if (useDefaultBrowser) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(converUrl));
                    // The browser is started directly from the activity, so no result comes back.
                    mActivity.startActivity(i);
                } catch (ActivityNotFoundException anfe) {
                    Toast toast =
                            Toast.makeText(
                                    mActivity,
                                    "No application can handle this request." +
                                            " Please install a webbrowser",
                                    Toast.LENGTH_LONG);
                    toast.show();
                    anfe.printStackTrace();
                }
            } else {
                // Start the new Activity Flow.....
                launchActivityIntent.putExtra("LoadUrl", converUrl);
                launchActivityIntent.putExtra("title", name);
                launchActivityIntent.putExtra("isKeaCourse", isKeaTerm);
                launchActivityIntent.putExtra("indexHash", idxHash);

                // Started from the activity, not the current fragment, so the activity gets result
                // 101.
                mActivity.startActivityForResult(launchActivityIntent, 101,
                        getBundleAnimation(mActivity, animation_info));
            }
        } else {
            // With no network, only an alert is shown and nothing is launched.
            UIUtil.showAlertDialog(
                    mActivity,
                    -1,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.alert_check_network),
                    null, null, null, null, null,
                    AppUtil.getStringResourceByName(R.string.text_ok), false);
        }
    }
    /**
     * Open Link in Player For Assessment.
     */
    public void openAssessmentLink(int spineID, int assessmentID, String assessmentTitle, String assessmentUrl ,String postData) {
        // Assumes the course screen is open: CourseTocActivity.context must be a
        // CourseTocActivity, or the cast throws.
        mActivity = (CourseTocActivity) CourseTocActivity.context;

        // On portrait-only builds, assessments are blocked unless one of the two tenant settings
        // allows them.
        if (MagicBoxApp.appContext.getResources().getBoolean(R.bool.portrait_only) && !TenantSettingsManager.getInstance().isAssessmentOnPhoneVisibilty() && !TenantSettingsManager.getInstance().isAssessmentVisible()) {
            UIUtil.showAlertDialog(
                    mActivity,
                    -1,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.Assessment_alert_for_smartphone),
                    null, null, null, null, null,
                    AppUtil.getStringResourceByName(R.string.text_ok), true);
            return;
        }

        if (AppUtil.isInternetAvailableOnDevice()) {
            // The assessment view opens only when a non-empty player version is stored.
            if (PersistenceManager.getAssessmentPlayerVersion() != null && !PersistenceManager.getAssessmentPlayerVersion().equals("")) {

                if (mActivity instanceof CourseTocActivity) {
                    ((CourseTocActivity) mActivity).showAssessmentView(spineID, assessmentID, assessmentTitle, assessmentUrl,postData);
                }
            } else {
                UIUtil.showAlertDialog(
                        mActivity,
                        -1,
                        AppUtil.getStringResourceByName(R.string.app_name),
                        AppUtil.getStringResourceByName(R.string.alert_assessment_player_not_available),
                        null, null, null, null, null,
                        AppUtil.getStringResourceByName(R.string.text_ok), true);
            }
        } else {
            UIUtil.showAlertDialog(
                    mActivity,
                    -1,
                    AppUtil.getStringResourceByName(R.string.app_name),
                    AppUtil.getStringResourceByName(R.string.alert_check_network),
                    null, null, null, null, null,
                    AppUtil.getStringResourceByName(R.string.text_ok), true);
        }
    }

    /**
     * Open Kea Course Template
     */
    public void openTemplate(final String productID, String url, String name,
                             String indexHash, String animation_info) {
        // Unlike openLink, there is no network check and no browser option. The Tin Can attempt is
        // started after the launch, on the UI thread.
        mActivity = (CourseTocActivity) CourseTocActivity.context;

        AppLogs.e("Launch URL :" + url);
        // Start the new Activity Flow.....
        Intent launchActivityIntent = new Intent(mActivity,
                ProductTemplateActivity.class);
        launchActivityIntent.putExtra("LoadUrl", url);
        launchActivityIntent.putExtra("title", name);
        launchActivityIntent.putExtra("isKeaCourse", true);
        launchActivityIntent.putExtra("indexHash", indexHash);
        mActivity.startActivityForResult(launchActivityIntent, 101,
                getBundleAnimation(mActivity, animation_info));

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // prepare Tin Can
                nativeReaderTinCanHandler.initializeAttempt();
            }
        });
    }
}
