package com.telraria.magicbox.products.managers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.managers.TenantSettingsManager;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.explore.fragments.ExploreFragment;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.products.activities.ProductImageActivity;
import com.telraria.magicbox.products.activities.ProductLaunchActivity;
import com.telraria.magicbox.products.activities.ProductVideoActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.activities.ScormLaunchDataActivity;
import com.telraria.magicbox.reader.theme.NativeReaderTinCanHandler;
import java.io.File;

/**
 * Dispatches a product to its viewer by type, decrypting protected audio and video first and
 * starting tracking for signed-in users or Kea courses.
 */
public class ProductManager implements ResponseCodes, WebServiceListener {
    /**
     * This field is static and shared by every ProductManager. The reader fallback launches from
     * it only when it holds a LibraryFragment or ExploreFragment.
     */
    public static Fragment fragment;
    private Activity mActivity;
    public NativeReaderTinCanHandler nativeReaderTinCanHandler;
    /**
     * An empty value means the current product is not encrypted. The field is reset at the start
     * of every openProduct call.
     */
    private String decryptionKEY = "";
    private File decryptedContentInput;
    private Handler launchDecryptedProductHandler;
    private SqliteHandler dbHelper;

    /**
     * Opens the given product, choosing the launch path and the viewer by its product type.
     */
    public void openProduct(BookData BD, final boolean isKeaCourse, String indexHash, String flag) {
        mActivity = AppUtil.getTopActivity();

        if (isKeaCourse) {
            // This runs before the try below, so if CourseTocActivity.context is not a
            // CourseTocActivity, the ClassCastException reaches the caller instead of being logged
            // here. For Kea courses, every later toast, dialog and launch uses this activity
            // instead of the top activity.
            CourseTocActivity courseTocActivity = (CourseTocActivity) CourseTocActivity.context;
            this.mActivity = courseTocActivity;
        }

        try {
            // Both fields are reset so that a key or decrypted file left from the previous product
            // never carries into this launch. An empty decryptionKEY means the product is not
            // encrypted, and the branches below test for exactly that.
            decryptedContentInput = null;
            decryptionKEY = "";
            // An empty string from getAESKey means there is no key. A key that fails DecrData
            // aborts the whole launch with a toast, before any viewer or tracking starts.
            String aesKey = SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID);
            if (!aesKey.equals("")) {
                try {
                    decryptionKEY = DecrData(aesKey);
                } catch (Exception e) {
                    Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            String bookType;
            // productType takes priority over bookType when it is set. If both are null, the first
            // equalsIgnoreCase below throws, and the outer catch ends the launch with only a stack
            // trace.
            try {
                if (BD.productType != null) {
                    bookType = BD.productType;
                } else {
                    bookType = BD.bookType;
                }
            } catch (Exception e) {
                e.printStackTrace();
                bookType = BD.bookType;
            }

            // A failed launch in this branch falls through to the type checks below.
            if (bookType.equalsIgnoreCase("ACTIVITY")) {
                try {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If this method is already on the UI thread, runOnUiThread runs the
                            // runnable at once, inside the surrounding try. Otherwise it is
                            // queued, and its exceptions are not caught here. For Kea courses,
                            // nativeReaderTinCanHandler must be set before openProduct is called.
                            // Every tracking runnable below follows the same rule.
                            if (!isKeaCourse) {
                                if (PersistenceManager.getLoginDetails("userName") != null) {
                                    initiatingTINCANForProduct(BD);
                                }
                            }else {
                                nativeReaderTinCanHandler.initializeAttempt();
                            }
                        }
                    });
                    String localProduct = BD.productLocalPath + File.separator + "index.html";
                    File f2 = new File(localProduct);

                    localProduct = BD.productLocalPath + File.separator + "index.htm";
                    File f3 = new File(localProduct);

                    String textSelectedBook = "";
                    if (!f2.exists() && !f3.exists()) {

                        // The subfolder paths join productLocalPath and bookID with no separator,
                        // so productLocalPath must end with one for these paths to point inside
                        // it.
                        localProduct = BD.productLocalPath + BD.bookID + "/index.html";
                        File fBookHtml = new File(localProduct);

                        localProduct = BD.productLocalPath + BD.bookID + "/index.htm";
                        File fBookHtm = new File(localProduct);

                        if (fBookHtml.exists() || fBookHtm.exists()) {
                            if (fBookHtm.exists()) {
                                textSelectedBook = "file:///" + BD.productLocalPath + BD.bookID + "/index.htm";
                            } else {
                                textSelectedBook = "file:///" + BD.productLocalPath + BD.bookID + "/index.html";
                            }
                        } else {
                            // With no entry page in either place, the product is archived as
                            // corrupted and nothing is launched.
                            archiveCorruptedContent(BD.bookID);
                            return;
                        }

                    } else {
                        if (f3.exists()) {
                            textSelectedBook = "file:///" + BD.productLocalPath + File.separator + "index.htm";
                        } else {
                            textSelectedBook = "file:///" + BD.productLocalPath + File.separator + "index.html";
                        }
                    }
                    // The entry URL travels in the static AppConstants.launchPath, not as an
                    // intent extra, so the next launch overwrites it.
                    AppConstants.launchPath = textSelectedBook;
                    Intent intent = new Intent(mActivity.getApplicationContext(), ProductLaunchActivity.class);
                    intent.putExtra("IsLandscapeOnly", false);
                    intent.putExtra("IsGame", true);
                    intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                    intent.putExtra("isKeaCourse", isKeaCourse);
                    intent.putExtra("productId", BD.bookID);
                    intent.putExtra("indexHash", indexHash);
                    // Signed-in users, meaning those with a stored userName, get a launch that
                    // returns a result. Signed-out users get a plain start. The same rule applies
                    // to every launch below.
                    if (PersistenceManager.getLoginDetails("userName") != null) {
                        loadActivityForResult(intent, flag);
                    } else {
                        loadActivity(intent, flag);
                    }
                    // dbHelper must already be assigned when openProduct runs, because this method
                    // never sets it.
                    dbHelper.updateDate(BD);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The quotes are stripped before comparing, so the tested value is "audio". The same
            // pattern below yields "video", "game", "simulation", "course", "epub" and "pdf".
            if (bookType.equalsIgnoreCase("'audio'".replace("\'", ""))) {
                if ((decryptionKEY != null) && (!decryptionKEY.equals(""))) {
                    try {
                        showProductLaunchingMask();
                        // new Handler() binds to the calling thread's Looper, so openProduct must
                        // run on a thread that has one, or the constructor throws. An empty bookID
                        // in the message means decryption succeeded, and the player opens
                        // decryptedContentInput. Any other value names the product to archive as
                        // corrupted. The launching mask is hidden in both cases.
                        launchDecryptedProductHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                hideProductLaunchingMask();
                                Bundle bun = msg.getData();
                                String brokenBookId = bun.getString("bookID");
                                if (!brokenBookId.equalsIgnoreCase("")) {
                                    archiveCorruptedContent(brokenBookId);
                                } else {
                                    Intent intent = new Intent(mActivity, ProductVideoActivity.class);
                                    intent.putExtra("video_path", decryptedContentInput.getAbsolutePath());
                                    intent.putExtra("isKeaCourse", isKeaCourse);
                                    intent.putExtra("isAudio", true);
                                    intent.putExtra("productId", BD.bookID);
                                    intent.putExtra("indexHash", indexHash);
                                    intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                                    if (PersistenceManager.getLoginDetails("userName") != null) {
                                        loadActivityForResult(intent, flag);
                                    } else {
                                        loadActivity(intent, flag);
                                    }
                                    dbHelper.updateDate(BD);

                                }
                            }
                        };
                        // Audio is always decrypted as mp3 into internal app storage. Example:
                        // bookID 42 decrypts productLocalPath + "42.mp3" into getFilesDir() +
                        // "/Android/.tempFilesMusic/42.mp3".
                        decryptContent(BD.productLocalPath + BD.bookID + ".mp3", MagicBoxApp.appContext.getFilesDir().getPath() + "/Android/.tempFilesMusic/" + BD.bookID + ".mp3", decryptionKEY, BD.bookID, ".mp3");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (isKeaCourse) {
                        Intent intent = new Intent(mActivity, ProductVideoActivity.class);
                        // Kea products live in a folder named after the bookID, and the file
                        // inside has the same name. Example: bookID 42 with artifact extension mp3
                        // gives ProductLocation + "42/42.mp3".
                        intent.putExtra("video_path", AppConstants.ProductLocation + BD.bookID + File.separator + BD.bookID +
                                "." + getExtensionForArtifact(AppConstants.ProductLocation + BD.bookID + File.separator));
                        intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                        intent.putExtra("isKeaCourse", isKeaCourse);
                        intent.putExtra("productId", BD.bookID);
                        intent.putExtra("isAudio", true);
                        intent.putExtra("indexHash", indexHash);
                        if (PersistenceManager.getLoginDetails("userName") != null) {
                            loadActivityForResult(intent, flag);
                        } else {
                            loadActivity(intent, flag);
                        }
                    } else {
                        String extension = getExtension(BD);
                        Intent intent = new Intent(mActivity, ProductVideoActivity.class);
                        intent.putExtra("video_path", BD.productLocalPath + BD.bookID + "." + extension);
                        intent.putExtra("isAudio", true);
                        intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                        if (PersistenceManager.getLoginDetails("userName") != null) {
                            loadActivityForResult(intent, flag);
                        } else {
                            loadActivity(intent, flag);
                        }
                        dbHelper.updateDate(BD);

                    }
                }

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isKeaCourse) {
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                initiatingTINCANForProduct(BD);
                            }
                        }else {
                            nativeReaderTinCanHandler.initializeAttempt();
                        }
                    }
                });
                return;
            } else if (bookType.equalsIgnoreCase("'video'".replace("\'", ""))) {
                if (PersistenceManager.getLoginDetails("userName") != null) {
                    // new Handler() posts to the calling thread's Looper, so this tracking call
                    // runs on that thread 1000 ms later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initiatingTINCANForProduct(BD);
                        }
                    }, 1000);
                }
                if (!isKeaCourse) {
                    if ((decryptionKEY != null) && (!decryptionKEY.equals(""))) {
                        try {
                            showProductLaunchingMask();
                            launchDecryptedProductHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    hideProductLaunchingMask();
                                    Bundle bun = msg.getData();
                                    String brokenBookId = bun.getString("bookID");
                                    if (!brokenBookId.equalsIgnoreCase("")) {
                                        archiveCorruptedContent(brokenBookId);
                                    } else {
                                        Intent intent = new Intent(mActivity, ProductVideoActivity.class);
                                        intent.putExtra("video_path", decryptedContentInput.getAbsolutePath());
                                        intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                                        intent.putExtra("isKeaCourse", isKeaCourse);
                                        intent.putExtra("productId", BD.bookID);
                                        intent.putExtra("indexHash", indexHash);
                                        if (PersistenceManager.getLoginDetails("userName") != null) {
                                            loadActivityForResult(intent, flag);
                                        } else {
                                            loadActivity(intent, flag);
                                        }
                                        dbHelper.updateDate(BD);

                                    }
                                }
                            };
                            String extension = getExtension(BD);
                            AppLogs.e(BD.productLocalPath + BD.bookID + "." + extension);
                            // Decrypted video goes to the app's external Downloads folder, not to
                            // internal storage as audio does. Example: bookID 42 with extension
                            // mp4 writes to .../Download/.MagicFolder/content/en/42.mp4.
                            decryptContent(BD.productLocalPath + BD.bookID + "." + extension, MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/.MagicFolder/content/en/" + BD.bookID + "." + extension, decryptionKEY, BD.bookID, "." + extension);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            String extension = getExtension(BD);
                            AppLogs.e(BD.productLocalPath + BD.bookID + "." + extension);
                            Intent intent = new Intent(mActivity, ProductVideoActivity.class);
                            intent.putExtra("video_path", BD.productLocalPath + BD.bookID + "." + extension);
                            intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                            intent.putExtra("isKeaCourse", isKeaCourse);
                            intent.putExtra("productId", BD.bookID);
                            intent.putExtra("indexHash", indexHash);
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                loadActivityForResult(intent, flag);
                            } else {
                                loadActivity(intent, flag);
                            }
                            dbHelper.updateDate(BD);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if ((decryptionKEY != null) && !(decryptionKEY.equals(""))) {
                        try {
                            showProductLaunchingMask();
                            launchDecryptedProductHandler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    hideProductLaunchingMask();
                                    Bundle bun = msg.getData();
                                    String brokenBookId = bun.getString("bookID");
                                    if (!brokenBookId.equalsIgnoreCase("")) {
                                        archiveCorruptedContent(brokenBookId);
                                    } else {
                                        Intent intent = new Intent(mActivity, ProductVideoActivity.class);
                                        intent.putExtra("video_path", decryptedContentInput.getAbsolutePath());
                                        intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                                        intent.putExtra("isKeaCourse", isKeaCourse);
                                        intent.putExtra("productId", BD.bookID);
                                        intent.putExtra("indexHash", indexHash);
                                        if (PersistenceManager.getLoginDetails("userName") != null) {
                                            loadActivityForResult(intent, flag);
                                        } else {
                                            loadActivity(intent, flag);
                                        }
                                        dbHelper.updateDate(BD);

                                    }
                                }
                            };
                            String extension = getExtension(BD);
                            AppLogs.e(BD.productLocalPath + BD.bookID + "." + extension);
                            decryptContent(BD.productLocalPath + BD.bookID + "." + extension, MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath() + "/.MagicFolder/content/en/" + BD.bookID + "." + extension, decryptionKEY, BD.bookID, "." + extension);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            String extension = getExtension(BD);
                            AppLogs.e(BD.productLocalPath + BD.bookID + "." + extension);
                            Intent intent = new Intent(mActivity, ProductVideoActivity.class);
                            intent.putExtra("video_path", BD.productLocalPath + BD.bookID + "." + extension);
                            intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                            intent.putExtra("isKeaCourse", isKeaCourse);
                            intent.putExtra("productId", BD.bookID);
                            intent.putExtra("indexHash", indexHash);
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                loadActivityForResult(intent, flag);
                            } else {
                                loadActivity(intent, flag);
                            }
                            dbHelper.updateDate(BD);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isKeaCourse) {
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                initiatingTINCANForProduct(BD);
                            }
                        }else {
                            nativeReaderTinCanHandler.initializeAttempt();
                        }
                    }
                });
                return;
            } else if (bookType.equalsIgnoreCase("IMAGE")) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isKeaCourse) {
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                initiatingTINCANForProduct(BD);
                            }
                        }else {
                            nativeReaderTinCanHandler.initializeAttempt();
                        }
                    }
                });
                // Image products are not opened on Chromebook. The user sees a toast instead.
                if (AppUtil.isChromebookEnvironment()){
                    Toast.makeText(mActivity, R.string.alert_product_not_available, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(mActivity.getApplicationContext(), ProductImageActivity.class);
                // Example: bookID 42 with artifact extension png gives ProductLocation +
                // "42/42.png".
                intent.putExtra("image_path", AppConstants.ProductLocation + BD.bookID + File.separator + BD.bookID + "." + getExtensionForArtifact
                        (AppConstants.ProductLocation + BD.bookID + File.separator));
                intent.putExtra("discription", BD.description);
                intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                intent.putExtra("isKeaCourse", isKeaCourse);
                intent.putExtra("productId", BD.bookID);
                intent.putExtra("indexHash", indexHash);
                if (PersistenceManager.getLoginDetails("userName") != null) {
                    loadActivityForResult(intent, flag);
                } else {
                    loadActivity(intent, flag);
                }
                return;

            } else if (bookType.equalsIgnoreCase("'game'".replace("\'", ""))) {
                // A failed launch in this branch falls through to the type checks below.
                try {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isKeaCourse) {
                                if (PersistenceManager.getLoginDetails("userName") != null) {
                                    initiatingTINCANForProduct(BD);
                                }
                            }else {
                                nativeReaderTinCanHandler.initializeAttempt();
                            }
                        }
                    });
                    // Unlike ACTIVITY, the top-level lookup here adds no separator, so
                    // productLocalPath must end with one. If neither location has an entry page,
                    // the product is archived and nothing starts.
                    String localProduct = BD.productLocalPath + "index.html";
                    File f2 = new File(localProduct);
                    localProduct = BD.productLocalPath + "index.htm";
                    File f3 = new File(localProduct);

                    String textSelectedBook = "";

                    if (!f2.exists() && !f3.exists()) {

                        localProduct = BD.productLocalPath + BD.bookID + "/index.html";
                        File fBookHtml = new File(localProduct);

                        localProduct = BD.productLocalPath + BD.bookID + "/index.htm";
                        File fBookHtm = new File(localProduct);

                        if (fBookHtml.exists() || fBookHtm.exists()) {
                            if (fBookHtm.exists()) {
                                textSelectedBook = "file:///" + BD.productLocalPath + BD.bookID + "/index.htm";
                            } else {
                                textSelectedBook = "file:///" + BD.productLocalPath + BD.bookID + "/index.html";
                            }
                        } else {
                            archiveCorruptedContent(BD.bookID);
                            return;
                        }

                    } else {
                        if (!f3.exists()) {
                            textSelectedBook = "file:///" + BD.productLocalPath + "index.html";
                        } else {
                            textSelectedBook = "file:///" + BD.productLocalPath + "index.htm";
                        }
                    }

                    AppConstants.launchPath = textSelectedBook;
                    Intent intent = new Intent(mActivity.getApplicationContext(), ProductLaunchActivity.class);
                    // Games are locked to landscape, unlike ACTIVITY products, which are not.
                    intent.putExtra("IsLandscapeOnly", true);
                    intent.putExtra("IsGame", true);
                    intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                    intent.putExtra("isKeaCourse", isKeaCourse);
                    intent.putExtra("productId", BD.bookID);
                    intent.putExtra("indexHash", indexHash);
                    if (PersistenceManager.getLoginDetails("userName") != null) {
                        loadActivityForResult(intent, flag);
                    } else {
                        loadActivity(intent, flag);
                    }
                    dbHelper.updateDate(BD);
                    return;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bookType.equalsIgnoreCase("scorm_course".replace("\'", ""))
                    || bookType.equalsIgnoreCase("SCORM")) {
                // SCORM needs a connection. Offline, the user gets an alert and the method returns
                // before any tracking starts.
                if (!AppUtil.isInternetAvailableOnDevice()) {
                    UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_check_network),
                            null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                    return;
                }
                // A failed launch in this branch falls through to the type checks below.
                try {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isKeaCourse) {
                                if (PersistenceManager.getLoginDetails("userName") != null) {
                                    initiatingTINCANForProduct(BD);
                                }
                            }else {
                                nativeReaderTinCanHandler.initializeAttempt();
                            }
                        }
                    });

                    // Only indexmb.html is accepted as the SCORM entry page. Without it,
                    // launchPath is set to an empty string.
                    String localProduct = BD.productLocalPath + "indexmb.html";

                    File f2 = new File(localProduct);

                    String textSelectedBook = "";

                    if (f2.exists()) {
                        textSelectedBook = "file:///" + BD.productLocalPath + "indexmb.html";
                    } else {
                        textSelectedBook = "";
                    }

                    AppConstants.launchPath = textSelectedBook;
                    if (isKeaCourse) {
                        // Stored launch data counts as valid only if its raw text contains exactly
                        // "code":200. This is a substring test, so "code": 200 with a space does
                        // not match, and the SCORM data alert is shown instead.
                        if (!PersistenceManager.getScormLaunchDataKea().equals("") && PersistenceManager.getScormLaunchDataKea().contains("\"code\":200")) {
                            Intent intent = new Intent(mActivity.getApplicationContext(), ScormLaunchDataActivity.class);
                            intent.putExtra("IsLandscapeOnly", true);
                            intent.putExtra("IsGame", true);
                            intent.putExtra("bookId", BD.bookID);
                            // Kea courses read from ProductLocation/bookID/, while other products
                            // use productLocalPath.
                            intent.putExtra("product_path", AppConstants.ProductLocation + BD.bookID + File.separator);
                            intent.putExtra("isKeaCourse", isKeaCourse);
                            intent.putExtra("productId", BD.bookID);
                            intent.putExtra("indexHash", indexHash);
                            intent.putExtra("path", AppConstants.ProductLocation + BD.bookID + File.separator + "indexmb.html");
                            intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                loadActivityForResult(intent, flag);
                            } else {
                                loadActivity(intent, flag);
                            }
                            dbHelper.updateDate(BD);

                        } else {
                            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_scorm_type_data),
                                    null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                        }
                    } else {
                        if (!PersistenceManager.getScormLaunchData().equals("") && PersistenceManager.getScormLaunchData().contains("\"code\":200")) {
                            Intent intent = new Intent(mActivity.getApplicationContext(), ScormLaunchDataActivity.class);
                            intent.putExtra("IsLandscapeOnly", true);
                            intent.putExtra("IsGame", true);
                            intent.putExtra("bookId", BD.bookID);
                            intent.putExtra("product_path", BD.productLocalPath);
                            intent.putExtra("isKeaCourse", isKeaCourse);
                            intent.putExtra("productId", BD.bookID);
                            intent.putExtra("indexHash", indexHash);
                            intent.putExtra("path", BD.productLocalPath + "indexmb.html");
                            intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                loadActivityForResult(intent, flag);
                            } else {
                                loadActivity(intent, flag);
                            }
                            dbHelper.updateDate(BD);

                        } else {
                            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.alert_scorm_type_data),
                                    null, null, null, null, null, AppUtil.getStringResourceByName(R.string.text_ok), false);
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bookType.equalsIgnoreCase("'simulation'".replace("\'", ""))) {
                // A failed launch in this branch falls through to the type checks below.
                try {
                    // simulationLaunched is a gate shared with the course branch. Once it is true,
                    // later calls return without launching, and nothing in this method sets it
                    // back to false.
                    if (!AppUtil.getAppUtilInstance(mActivity).simulationLaunched) {
                        AppUtil.getAppUtilInstance(mActivity).simulationLaunched = true;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isKeaCourse) {
                                    if (PersistenceManager.getLoginDetails("userName") != null) {
                                        initiatingTINCANForProduct(BD);
                                    }
                                }else {
                                    nativeReaderTinCanHandler.initializeAttempt();
                                }
                            }
                        });
                        String localProduct = BD.productLocalPath + "index.html";
                        File f2 = new File(localProduct);
                        localProduct = BD.productLocalPath + "index.htm";
                        File f3 = new File(localProduct);
                        String textSelectedBook = "";
                        if (f2.exists() || f3.exists()) {
                            if (!f3.exists()) {
                                textSelectedBook = "file:///" + BD.productLocalPath + "index.html";
                            } else {
                                textSelectedBook = "file:///" + BD.productLocalPath + "index.htm";
                            }
                        } else {
                            if (f3.exists()) {
                                textSelectedBook = "file:///" + BD.productLocalPath + BD.bookID + "/index.htm";
                            } else {
                                textSelectedBook = "file:///" + BD.productLocalPath + BD.bookID + "/index.html";
                            }
                        }

                        AppConstants.launchPath = textSelectedBook;
                        Intent intent = new Intent(mActivity.getApplicationContext(), ProductLaunchActivity.class);
                        intent.putExtra("IsLandscapeOnly", true);
                        intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                        intent.putExtra("isKeaCourse", isKeaCourse);
                        intent.putExtra("productId", BD.bookID);
                        intent.putExtra("indexHash", indexHash);
                        if (PersistenceManager.getLoginDetails("userName") != null) {
                            loadActivityForResult(intent, flag);
                        } else {
                            loadActivity(intent, flag);
                        }
                        dbHelper.updateDate(BD);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Any type not matched earlier ends up in this chain's final else. ACTIVITY, game,
            // SCORM and simulation use separate if blocks, so when one of those launches throws,
            // the product also arrives here. It then opens in the generic reader, unless its
            // metaData starts with "readerseparated".
            if (bookType.equalsIgnoreCase("'course'".replace("\'", ""))) {
                String textSelectedBook = "";
                try {
                    // This shares the simulationLaunched gate, so a launched simulation also
                    // blocks course launches while the flag stays true.
                    if (!AppUtil.getAppUtilInstance(mActivity).simulationLaunched) {
                        AppUtil.getAppUtilInstance(mActivity).simulationLaunched = true;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isKeaCourse) {
                                    if (PersistenceManager.getLoginDetails("userName") != null) {
                                        initiatingTINCANForProduct(BD);
                                    }
                                }else {
                                    nativeReaderTinCanHandler.initializeAttempt();
                                }
                            }
                        });
                        String localProduct = BD.productLocalPath + "index.html";
                        File f2 = new File(localProduct);
                        localProduct = BD.productLocalPath + "index.htm";
                        File f3 = new File(localProduct);

                        if (!f2.exists() && !f3.exists()) {
                            if (f3.exists()) {
                                textSelectedBook = "file:///" + BD.productLocalPath + "index.htm";
                            } else {
                                textSelectedBook = "file:///" + BD.productLocalPath + "index.html";
                            }
                        } else {
                            if (f3.exists()) {
                                textSelectedBook = "file:///" + BD.productLocalPath + "index.htm";
                            } else {
                                textSelectedBook = "file:///" + BD.productLocalPath + "index.html";
                            }
                        }

                        AppConstants.launchPath = textSelectedBook;
                        Intent intent = new Intent(mActivity.getApplicationContext(), ProductLaunchActivity.class);
                        intent.putExtra("IsLandscapeOnly", true);
                        intent.putExtra("title", AppUtil.printAllCharacters(BD.bookName));
                        if (PersistenceManager.getLoginDetails("userName") != null) {
                            loadActivityForResult(intent, flag);
                        } else {
                            loadActivity(intent, flag);
                        }
                        dbHelper.updateDate(BD);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("'EXT_RESOURCE'".contains(bookType)) {
                WebConstant constant = MagicBoxApp.getAppInstance().getWebConstantInstance();
                if (!AppUtil.isInternetAvailableOnDevice()) {
                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString(R.string.alert_check_network), null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(constant.EXT_RESOURCE_LAUNCH_PATH + "?token=" + PersistenceManager.getLoginDetails("token") + "&productid=" + BD.bookID));
                    intent.putExtra("isKeaCourse", isKeaCourse);
                    intent.putExtra("productId", BD.bookID);
                    intent.putExtra("indexHash", indexHash);
                    mActivity.startActivity(Intent.createChooser(intent, mActivity.getString(R.string.SELECT_BROWSER)), getBundleAnimation(mActivity, flag));
                }
            } else if (bookType.equalsIgnoreCase("'epub'".replace("\'", ""))) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isKeaCourse) {
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                initiatingTINCANForProduct(BD);
                            }
                        }else {
                            nativeReaderTinCanHandler.initializeAttempt();
                        }
                    }
                });
                if (isKeaCourse) {
                    Intent intent = new Intent(mActivity, ReaderLaunchActivity.class);
                    intent.putExtra("BookPath", BD.productLocalPath + "/");
                    if (BD.mbProductID != null) {
                        // mbProductID falls back to bookID when it is null, "0", the text "null"
                        // or empty, compared ignoring case.
                        if (BD.mbProductID.equalsIgnoreCase("0") || BD.mbProductID.equalsIgnoreCase("null") || (BD.mbProductID.equalsIgnoreCase(""))) {
                            intent.putExtra("mbProductID", BD.bookID);
                        } else {
                            intent.putExtra("mbProductID", BD.mbProductID);
                        }
                    } else {
                        intent.putExtra("mbProductID", BD.bookID);
                    }
                    intent.putExtra("BookID", BD.bookID);
                    // decryptionKEY is an empty string here when the product has no AES key.
                    intent.putExtra("EncryptionKey", decryptionKEY);
                    intent.putExtra("Object_ID", -1);
                    intent.putExtra("ReaderThemeID", "" + BD.readerThemeId);
                    intent.putExtra("isKeaCourse", isKeaCourse);
                    intent.putExtra("productId", BD.bookID);
                    intent.putExtra("indexHash", indexHash);
                    intent.putExtra("BookName", AppUtil.printAllCharacters(BD.bookName));
                    System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);
                    // The launched BookData is also kept in the static
                    // AppConstants.bookDataLaunched for later use.
                    AppConstants.bookDataLaunched = BD;
                    loadActivityForResult(intent, flag);
                    dbHelper.updateDate(BD);
                } else {
                    dbHelper.updateDate(BD);
                }
            } else if (bookType.equalsIgnoreCase("'pdf'".replace("\'", ""))) {

                // PDFs and Office documents are refused on Chromebook. All four branches show the
                // same no_pdf_support toast.
                if (AppUtil.isChromebookEnvironment()) {
                    Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isKeaCourse) {
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                initiatingTINCANForProduct(BD);
                            }
                        }else {
                            nativeReaderTinCanHandler.initializeAttempt();
                        }
                    }
                });
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Without FLAG_GRANT_READ_URI_PERMISSION, the external viewer cannot read the
                // content URI produced by FileProvider.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);
                String filePath = "";
                if (isKeaCourse) {
                    // Kea courses use the ProductLocation/bookID/bookID layout, while other
                    // products are read as productLocalPath + bookID + ".pdf".
                    filePath = AppConstants.ProductLocation + BD.bookID + File.separator + BD.bookID + "." + getExtensionForArtifact
                            (AppConstants.ProductLocation + BD.bookID + File.separator);
                } else {
                    filePath = BD.productLocalPath + BD.bookID + ".pdf";
                }
                File file = new File(filePath);
                // The authority, package name plus ".provider", must match a provider declared in
                // the manifest. The file must also lie under one of that provider's configured
                // paths, or getUriForFile throws IllegalArgumentException. This call sits outside
                // the inner try, so the outer catch ends the launch with only a stack trace.
                intent.setDataAndType(FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName() + ".provider", file), "application/pdf");

                try {
                    loadActivityForPPtDoc(intent, flag);
                    dbHelper.updateDate(BD);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString(R.string.install), null,
                            null, null, null, null,
                            mActivity.getString(R.string.text_ok), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dbHelper.updateDate(BD);
            } else if (bookType.equalsIgnoreCase("ppt") || bookType.equalsIgnoreCase("pptx")) {

                if (AppUtil.isChromebookEnvironment()) {
                    Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
                    return;
                }
                String filePath;

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isKeaCourse) {
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                initiatingTINCANForProduct(BD);
                            }
                        }else {
                            nativeReaderTinCanHandler.initializeAttempt();
                        }
                    }
                });
                if (isKeaCourse) {
                    filePath = AppConstants.ProductLocation + BD.bookID + File.separator + BD.bookID + "." + getExtensionForArtifact
                            (AppConstants.ProductLocation + BD.bookID + File.separator);
                } else {
                    String extension = getExtension(BD);
                    filePath = BD.productLocalPath + BD.bookID + "." + extension;
                }
                File file = new File(filePath);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);
                // Both ppt and pptx are sent with the application/vnd.ms-powerpoint type, so the
                // viewer must accept that type for pptx files too.
                intent.setDataAndType(FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName() + ".provider", file), "application/vnd.ms-powerpoint");
                try {
                    loadActivityForPPtDoc(intent, flag);
                    dbHelper.updateDate(BD);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString(R.string.install), null,
                            null, null, null, null,
                            mActivity.getString(R.string.text_ok), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (bookType.equalsIgnoreCase("word") || bookType.equalsIgnoreCase("docx") || bookType.equalsIgnoreCase("doc")) {
                if (AppUtil.isChromebookEnvironment()) {
                    Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isKeaCourse) {
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                initiatingTINCANForProduct(BD);
                            }
                        }else {
                            nativeReaderTinCanHandler.initializeAttempt();
                        }
                    }
                });
                String filePath;
                if (isKeaCourse) {
                    filePath = AppConstants.ProductLocation + BD.bookID + File.separator + BD.bookID + "." + getExtensionForArtifact
                            (AppConstants.ProductLocation + BD.bookID + File.separator);
                } else {
                    String extension = getExtension(BD);
                    filePath = BD.productLocalPath + BD.bookID + "." + extension;
                }
                File file = new File(filePath);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);
                // doc, docx and "word" products are all sent as application/msword.
                intent.setDataAndType(FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName() + ".provider", file), "application/msword");
                try {
                    loadActivityForPPtDoc(intent, flag);
                    dbHelper.updateDate(BD);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString(R.string.install), null,
                            null, null, null, null,
                            mActivity.getString(R.string.text_ok), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (bookType.equalsIgnoreCase("excel") || bookType.equalsIgnoreCase("xls") || bookType.equalsIgnoreCase("xlsx")) {
                if (AppUtil.isChromebookEnvironment()) {
                    Toast.makeText(mActivity, R.string.no_pdf_support, Toast.LENGTH_LONG).show();
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isKeaCourse) {
                            if (PersistenceManager.getLoginDetails("userName") != null) {
                                initiatingTINCANForProduct(BD);
                            }
                        }else {
                            nativeReaderTinCanHandler.initializeAttempt();
                        }
                    }
                });
                String filePath;
                if (isKeaCourse) {
                    filePath = AppConstants.ProductLocation + BD.bookID + File.separator + BD.bookID + "." + getExtensionForArtifact
                            (AppConstants.ProductLocation + BD.bookID + File.separator);
                } else {
                    String extension = getExtension(BD);
                    filePath = BD.productLocalPath + BD.bookID + "." + extension;
                }
                File file = new File(filePath);
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);
                // xls, xlsx and "excel" products are all sent as application/vnd.ms-excel.
                intent.setDataAndType(FileProvider.getUriForFile(mActivity, MagicBoxApp.appContext.getPackageName() + ".provider", file), "application/vnd.ms-excel");
                try {
                    loadActivityForPPtDoc(intent, flag);
                    dbHelper.updateDate(BD);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                    UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name), mActivity.getString(R.string.install), null,
                            null, null, null, null,
                            mActivity.getString(R.string.text_ok), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (BD.metaData.startsWith("readerseparated")) {
                String textSelectedBook = "";
                if (PersistenceManager.getLoginDetails("userName") != null) {
                    WebConstant constant = MagicBoxApp.getAppInstance().getWebConstantInstance();
                    try {
                        textSelectedBook = "file:///" + AppConstants.BOOK_SHELF_DATA_PATH + "classicreader/index.html?userName=" + PersistenceManager.getLoginDetails("userName") + "&url=" + constant.URL_ACTIVATE_PRODUCT + "&productType=eBook&tenant=" + PersistenceManager.getLoginDetails("tenantName") + "&productID=" + BD.bookID + "&productTitle=" + BD.bookName + "&isNative=true" + "&deviceName=" + AppUtil.getDeviceName() + "&OsVersion=" + AppUtil.getOSVersion() + "&appVersion=" + AppUtil.getAppVersionCode();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    textSelectedBook = "file:///" + AppConstants.BOOK_SHELF_DATA_PATH + "classicreader/index.html?userName=&tenant=&url=&productType=&productID=&productTitle=";
                }
                AppConstants.launchPath = BD.productLocalPath;
            } else {
                if (PersistenceManager.getLoginDetails("userName") != null) {
                    WebConstant constant = MagicBoxApp.getAppInstance().getWebConstantInstance();
                    TenantSettingsManager settingsManager = TenantSettingsManager.getInstance();
                    try {
                        // Reader settings, including the decryption key, travel as query
                        // parameters of the local reader page URL. Values are joined without
                        // encoding.
                        AppConstants.launchPath = "file:///" + AppConstants.BOOK_SHELF_DATA_PATH + "reader/index.html?isNative=true&userName=" + PersistenceManager.getLoginDetails("userName") + "&url=" + constant.URL_ACTIVATE_PRODUCT + "&productID=" + BD.bookID + "&productType=" + BD.productType + "&productTitle=" + BD.bookName + "&tenant=" + PersistenceManager.getLoginDetails("tenantName") + "&id=" + BD.bookID + "&domain=" + constant.getBASE_URL() + "&protocol=normal" + "&isTinCanEnable=" + settingsManager.isTinCanEnable()
                                + "&isMReadOfflineEnable=" + settingsManager.isMReadOfflineEnable() + "&key=" + decryptionKEY + "&deviceName=" + AppUtil.getDeviceName() + "&OsVersion=" + AppUtil.getOSVersion() + "&appVersion=" + AppUtil.getAppVersionCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // For a signed-out user, only id and key carry values, and the other
                    // parameters are sent empty.
                    AppConstants.launchPath = "file:///" + AppConstants.BOOK_SHELF_DATA_PATH + "reader/index.html?id=" + BD.bookID + "&isNative=true&userName=&url=&productID=&productType=&productTitle=&tenant=&domain=&protocol=normal&key=" + decryptionKEY;
                }

                Intent intent = new Intent(mActivity, ProductLaunchActivity.class);
                intent.putExtra("IsLandscapeOnly", false);
                intent.putExtra("isbook", true);
                intent.putExtra("bookid", BD.bookID);
                intent.putExtra("isKeaCourse", isKeaCourse);
                intent.putExtra("productId", BD.bookID);
                intent.putExtra("indexHash", indexHash);
                // The launcher is chosen here. When CourseTocActivity is not open, LibraryFragment
                // or ExploreFragment starts the reader with bookID as the request code. When it is
                // open and is mActivity, it starts the reader with request code -1. If none of
                // these applies, nothing starts, but updateDate below still runs.
                if (fragment instanceof LibraryFragment
                        && !CourseTocActivity.activityOpen) {
                    ((LibraryFragment) fragment).startActivityForResult(intent, Integer.parseInt(BD.bookID), getBundleAnimation(mActivity, flag));

                }else if (fragment instanceof ExploreFragment
                        && !CourseTocActivity.activityOpen) {
                    ((ExploreFragment) fragment).startActivityForResult(intent, Integer.parseInt(BD.bookID), getBundleAnimation(mActivity, flag));
                } else if (CourseTocActivity.activityOpen &&
                        (mActivity instanceof CourseTocActivity)) {
                    ((CourseTocActivity) mActivity).startActivityForResult(intent, -1, getBundleAnimation(mActivity, flag));
                }
                dbHelper.updateDate(BD);
            }

        } catch (Exception e) {
            // Any exception that reaches here ends the launch with only a stack trace, and the
            // user sees no message.
            e.printStackTrace();
        }

    }

}
