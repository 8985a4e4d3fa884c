package com.telraria.magicbox.products.managers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.telraria.magicbox.R;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.common.util.UnZipper;
import com.telraria.magicbox.explore.fragments.ExploreFragment;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.fragments.LibraryFragment;
import com.telraria.magicbox.products.databeans.BookInfoDataBean;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;

public class ProductManager implements ResponseCodes, WebServiceListener {

    private Activity mActivity;
    private SqliteHandler dbHelper;
    private String decryptionKEY = "";

    /**
     * Both handlers receive a Bundle with "bookID" and "isKeaCourse". Messages are posted from a
     * worker thread, so the handler's looper decides where they are processed.
     */
    public Handler unzipAndOpenEbookHandler;
    public Handler unzipFailedHandler;

    /**
     * This method decides how to open a product. With no local path the product is downloaded. An
     * eBook or ePub without the "readerseparated" metadata prefix opens in the reader, possibly
     * after an update prompt. A zip file is unpacked first, and any other local product goes to
     * checkForUpdate. unusedValue is never read.
     */
    public void productAccessedFor(final BookData BD, final int object_id, String unusedValue, final boolean isKeaCourse, final String indexHash, String downloadOption) {
        mActivity = AppUtil.getTopActivity();
        PersistenceManager.setReaderConfigurationDetails();
        // decryptionKEY is a field shared by every call and every dialog callback. It is reset so
        // a key from a previously opened product is never passed with this one. An empty key means
        // the book is not encrypted.
        decryptionKEY = "";
        if (BD.productLocalPath != null && !BD.productLocalPath.equals("")) {
            String productType = null;
            try {
                // A null productType falls back to bookType.
                productType = BD.productType != null ? BD.productType : BD.bookType;
            } catch (Exception e) {
                e.printStackTrace();
                productType = BD.bookType;
            }

            // metaData must be non-null here.
            if ((productType.equalsIgnoreCase("eBook") || productType.equalsIgnoreCase("ePub")) && !BD.metaData.startsWith("readerseparated")) {

                // On Chromebook, books whose render type is "true" are refused with a toast. Any
                // exception while reading the render type is swallowed, and the book opens anyway.
                if (AppUtil.isChromebookEnvironment()) {
                    BookInfoDataBean bd1 = NativeReaderDatabaseHandler.getInstance(mActivity).getBookInfoData(BD.bookID);

                    try {
                        if (bd1.getRenderType().equalsIgnoreCase("true")) {
                            Toast.makeText(mActivity, R.string.no_reflowable_support, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The update prompt appears only when all three version fields are non-null and
                // newContentVersion is non-empty. Otherwise the book opens directly.
                if (BD.newContentVersion != null && BD.contentVersion != null && BD.forceUpdate != null && !BD.newContentVersion.equals("")) {
                    if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("true")) {
                        // When the description screen is open, the dialog is anchored to it. After
                        // the download starts, the screen's update and archive views are hidden.
                        if (ProductDescriptionActivity.activityOpen) {
                            UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.alert_force_update), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //handle the update
                                            if (AppUtil.isInternetAvailableOnDevice()) {
                                                // mActivity is read when the button is clicked, not
                                                // when the dialog is built, so a later call that
                                                // changes it affects this dialog.
                                                acrhiveAndDownloadContent(BD.bookID);
                                                ProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.mArchive.setVisibility(View.GONE);
                                                UIUtil.dismissDialog();
                                            } else {
                                                UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network), null, null, null, null, null,
                                                        mActivity.getString(R.string.text_ok), false);
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);

                        } else {
                            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.app_name),
                                    AppUtil.getStringResourceByName(R.string.alert_force_update), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //handle the update
                                            if (AppUtil.isInternetAvailableOnDevice()) {
                                                acrhiveAndDownloadContent(BD.bookID);
                                                UIUtil.dismissDialog();
                                            } else {
                                                UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network), null, null, null, null, null,
                                                        mActivity.getString(R.string.text_ok), false);
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                        }

                        // Returning here means the book is never opened while a forced update is
                        // pending. The dialog is asynchronous, and neither of its buttons launches
                        // the reader.
                        return;
                    } else if (!BD.contentVersion.equals(BD.newContentVersion) && BD.forceUpdate.equals("false")) {
                        if (ProductDescriptionActivity.activityOpen) {
                            UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, AppUtil.getStringResourceByName(R.string.text_update),
                                    AppUtil.getStringResourceByName(R.string.alert_optional_update), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //handle update
                                            if (AppUtil.isInternetAvailableOnDevice()) {
                                                acrhiveAndDownloadContent(BD.bookID);
                                                ProductDescriptionActivity.updateFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.updateIconFrameLayout.setVisibility(View.GONE);
                                                ProductDescriptionActivity.mArchive.setVisibility(View.GONE);
                                                UIUtil.dismissDialog();
                                            } else {
                                                UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network), null, null, null, null, null,
                                                        mActivity.getString(R.string.text_ok), false);
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The reader theme must exist locally before the
                                            // reader is started. This check is repeated in every
                                            // launch path.
                                            if (!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
                                                showThemeNotAvailableDialog();
                                                return;
                                            }

                                            // An empty stored AES key means no decryption is
                                            // needed. If decryption throws, a toast is shown and
                                            // the book is not opened.
                                            if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("")) {
                                                try {
                                                    decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                                                } catch (Exception e) {
                                                    Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();

                                                    return;
                                                }

                                            }

                                            Intent intent10 = new Intent(ProductDescriptionActivity.productDescriptionActivity, ReaderLaunchActivity.class);
                                            intent10.putExtra("BookPath", BD.productLocalPath);
                                            // mbProductID falls back to bookID when it is null,
                                            // empty, "0" or "null" (case-insensitive).
                                            if (BD.mbProductID != null) {
                                                if (!BD.mbProductID.equalsIgnoreCase("0") && !BD.mbProductID.equalsIgnoreCase("null") && !BD.mbProductID.equalsIgnoreCase("")) {
                                                    intent10.putExtra("mbProductID", BD.mbProductID);
                                                } else {
                                                    intent10.putExtra("mbProductID", BD.bookID);
                                                }
                                            } else {
                                                intent10.putExtra("mbProductID", BD.bookID);
                                            }
                                            intent10.putExtra("BookID", BD.bookID);
                                            intent10.putExtra("BookName", AppUtil.printAllCharacters(BD.bookName));
                                            intent10.putExtra("EncryptionKey", decryptionKEY);
                                            intent10.putExtra("Object_ID", object_id);
                                            intent10.putExtra("isKeaCourse", isKeaCourse);
                                            intent10.putExtra("productId", BD.bookID);
                                            intent10.putExtra("indexHash", indexHash);
                                            intent10.putExtra("ReaderThemeID", BD.readerThemeId + "");
                                            System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);
                                            // The launched book is stored in shared static state
                                            // before the reader starts.
                                            AppConstants.bookDataLaunched = BD;

                                            // The reader is started only through a LibraryFragment
                                            // or ExploreFragment host, so the result with request
                                            // code 102 returns to that fragment. With any other
                                            // fragment, or null, nothing is launched, but
                                            // updateDate still runs.
                                            if (fragment instanceof LibraryFragment) {
                                                fragment.startActivityForResult(intent10, 102);
                                            } else if (fragment instanceof ExploreFragment) {
                                                fragment.startActivityForResult(intent10, 102);
                                            }
                                            dbHelper.updateDate(BD);
                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);

                        } else {
                            // isProductLinking is cleared before the dialog is shown, so it is
                            // already false whichever button is chosen.
                            AppConstants.isProductLinking = false;
                            UIUtil.showAlertDialog(mActivity, -1, AppUtil.getStringResourceByName(R.string.text_update),
                                    AppUtil.getStringResourceByName(R.string.alert_optional_update), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (AppUtil.isInternetAvailableOnDevice()) {
                                                // The selection set is reduced to this single book,
                                                // so the archive action acts on it alone.
                                                AppConstants.selectionLinkedHashSet.clear();
                                                AppConstants.selectionLinkedHashSet.add(BD.bookID);
                                                getFragmentArchiveAction();
                                                UIUtil.dismissDialog();
                                            } else {
                                                UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                                        mActivity.getString(R.string.alert_check_network), null, null, null, null, null,
                                                        mActivity.getString(R.string.text_ok), false);
                                            }
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_update), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            if (!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
                                                showThemeNotAvailableDialog();
                                                return;
                                            }

                                            if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("")) {
                                                try {
                                                    decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                                                } catch (Exception e) {
                                                    Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();

                                                    return;
                                                }

                                            }
                                            Intent intent10 = new Intent(mActivity, ReaderLaunchActivity.class);
                                            intent10.putExtra("BookPath", BD.productLocalPath);
                                            if (BD.mbProductID != null) {
                                                if (!BD.mbProductID.equalsIgnoreCase("0") && !BD.mbProductID.equalsIgnoreCase("null") && !BD.mbProductID.equalsIgnoreCase("")) {
                                                    intent10.putExtra("mbProductID", BD.mbProductID);
                                                } else {
                                                    intent10.putExtra("mbProductID", BD.bookID);
                                                }
                                            } else {
                                                intent10.putExtra("mbProductID", BD.bookID);
                                            }
                                            intent10.putExtra("BookID", BD.bookID);
                                            intent10.putExtra("BookName", AppUtil.printAllCharacters(BD.bookName));
                                            intent10.putExtra("EncryptionKey", decryptionKEY);
                                            intent10.putExtra("Object_ID", object_id);
                                            intent10.putExtra("isKeaCourse", isKeaCourse);
                                            intent10.putExtra("productId", BD.bookID);
                                            intent10.putExtra("indexHash", indexHash);
                                            intent10.putExtra("ReaderThemeID", BD.readerThemeId + "");
                                            System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);
                                            AppConstants.bookDataLaunched = BD;

                                            if (fragment instanceof LibraryFragment) {
                                                fragment.startActivityForResult(intent10, 102);
                                            } else if (fragment instanceof ExploreFragment) {
                                                fragment.startActivityForResult(intent10, 102);
                                            }

                                            dbHelper.updateDate(BD);
                                            UIUtil.dismissDialog();
                                        }
                                    }, AppUtil.getStringResourceByName(R.string.text_not_now), null, null, true);
                        }

                        return;
                    }
                }

                if (!NativeReaderDatabaseHandler.getInstance(mActivity).checkForThemeExists(BD.readerThemeId)) {
                    showThemeNotAvailableDialog();
                    return;
                }
                if (!SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID).equals("")) {
                    try {
                        decryptionKEY = DecrData(SqliteHandler.getInstance(mActivity).getAESKey(BD.bookID));
                    } catch (Exception e) {
                        Toast.makeText(mActivity, R.string.decr_fail, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                Intent intent = new Intent(mActivity, ReaderLaunchActivity.class);
                intent.putExtra("BookPath", BD.productLocalPath);
                if (BD.mbProductID != null) {
                    if (!BD.mbProductID.equalsIgnoreCase("0") && !BD.mbProductID.equalsIgnoreCase("null") && !BD.mbProductID.equalsIgnoreCase("")) {
                        intent.putExtra("mbProductID", BD.mbProductID);
                    } else {
                        intent.putExtra("mbProductID", BD.bookID);
                    }
                } else {
                    intent.putExtra("mbProductID", BD.bookID);
                }
                intent.putExtra("BookID", BD.bookID);
                intent.putExtra("BookName", AppUtil.printAllCharacters(BD.bookName));
                intent.putExtra("EncryptionKey", decryptionKEY);
                intent.putExtra("Object_ID", object_id);
                intent.putExtra("isKeaCourse", isKeaCourse);
                intent.putExtra("productId", BD.bookID);
                intent.putExtra("indexHash", indexHash);
                intent.putExtra("ReaderThemeID", BD.readerThemeId + "");
                System.out.println("BD.readerThemeId >>>>>>>>>>  " + BD.readerThemeId);
                AppConstants.bookDataLaunched = BD;

                if (fragment instanceof LibraryFragment) {
                    fragment.startActivityForResult(intent, 102);
                } else if (fragment instanceof ExploreFragment) {
                    fragment.startActivityForResult(intent, 102);
                }
                dbHelper.updateDate(BD);
            } else {
                AppConstants.isProductLinking = false;
                if (BD.productLocalPath != null) {
                    // A zip product is unpacked on a worker thread, and the result is reported
                    // through the two public handlers. Both handlers must be assigned before a zip
                    // product is accessed.
                    if (BD.productLocalPath.endsWith("zip")) {
                        // unzip in the background, then notify the matching handler
                        new Thread() {
                            @Override
                            public void run() {
                                if (new UnZipper(BD.productLocalPath, AppConstants.ProductLocation).unzip()) {
                                    deleteZipFile(BD.productLocalPath);
                                    // After a successful unzip the archive is deleted and the path
                                    // now points at the extracted folder, for example
                                    // "/data/book.zip" becomes "/data/book/". String.replace
                                    // rewrites every ".zip" in the path, not only the suffix.
                                    BD.productLocalPath = BD.productLocalPath.replace(".zip", "/");
                                    // The database write runs on its own thread. The open message
                                    // below is sent without waiting for it to finish.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            if (isKeaCourse) {
                                                // KEA courses are also cached in tocDataDictionary,
                                                // keyed by bookID, with the rewritten path.
                                                AppConstants.tocDataDictionary.put(BD.bookID, BD);
                                            }
                                            DBConstants.dbHelper.updateProduct(BD, false);
                                        }
                                    }.start();
                                    Message openMessage = unzipAndOpenEbookHandler.obtainMessage();
                                    Bundle openBundle = new Bundle();
                                    openBundle.putString("bookID", BD.bookID);
                                    openBundle.putBoolean("isKeaCourse", isKeaCourse);
                                    openMessage.setData(openBundle);
                                    unzipAndOpenEbookHandler.sendMessage(openMessage);
                                } else {
                                    Message failMessage = unzipFailedHandler.obtainMessage();
                                    Bundle failBundle = new Bundle();
                                    failBundle.putString("bookID", BD.bookID);
                                    failBundle.putBoolean("isKeaCourse", isKeaCourse);
                                    failMessage.setData(failBundle);
                                    unzipFailedHandler.sendMessage(failMessage);
                                }
                            }
                        }.start();
                    } else {
                        // A local product that is not a zip goes to the update check, with an
                        // empty final argument.
                        checkForUpdate(mActivity, BD, isKeaCourse, indexHash, "");
                    }
                }
            }

        } else {
            // downloadOption is used only on this path.
            startDownloadForProduct(BD, isKeaCourse, downloadOption);
        }
    }

    /**
     * This refreshes mActivity and shows the dialog on the description screen when it is open,
     * otherwise on the top activity.
     */
    private void showThemeNotAvailableDialog() {
        mActivity = AppUtil.getTopActivity();
        if (ProductDescriptionActivity.activityOpen) {
            UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity, -1, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.app_name),
                    ProductDescriptionActivity.productDescriptionActivity.getString(R.string.Theme_not_available_message), null, null, null, null, null,
                    ProductDescriptionActivity.productDescriptionActivity.getString(R.string.text_ok), false);
        } else {
            UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                    mActivity.getString(R.string.Theme_not_available_message), null, null, null, null, null,
                    mActivity.getString(R.string.text_ok), false);
        }
    }

    /**
     * This is static and shared by all instances. It must hold the current host fragment before a
     * reader launch, or no reader starts.
     */
    public static Fragment fragment;
}
