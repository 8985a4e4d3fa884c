package com.telraria.magicbox.products.managers;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.constants.DBConstants;
import com.telraria.magicbox.common.constants.ResponseCodes;
import com.telraria.magicbox.common.database.BookData;
import com.telraria.magicbox.common.database.SqliteHandler;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.common.util.UIUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.library.activities.CourseTocActivity;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.products.downloader.ProductDownloadThread;
import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives download results as string maps and updates tracking maps, the database and the visible
 * screen for each book.
 */
public class ProductManager implements ResponseCodes, WebServiceListener {
  /**
   * Redirected downloads run here via executeOnExecutor. At most ten run at once and further ones
   * queue.
   */
  private ExecutorService threadPoolExecutor = Executors.newFixedThreadPool(10);
  private Activity mActivity;
  private SqliteHandler dbHelper;

  /*
   * Product download completion listener
   */
  public void onProductDownloadCompleted(final HashMap<String, String> result) {
    // Results are handled in a fixed order: low memory (99999, returns early), a non-KEA redirect,
    // error 211, a KEA course, then everything else. Each branch reads "Status", "ResponseCode",
    // "BookID" and "isKeaCourse" from the map. A missing key throws NullPointerException, which
    // the outer catch swallows.
    final BookData BD;
    ProductDownloadThread executeThread;
    try {
      // The activity that is on top when each result arrives becomes the target of dialogs and
      // adapter refreshes. The field is overwritten on every callback.
      mActivity = AppUtil.getTopActivity();
      if (result.get("Status").equalsIgnoreCase("Error") && result.get("ResponseCode").equals("99999")) {// Limited memory alert
        if (ProductDescriptionActivity.activityOpen) {
          mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity,
                      -1, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.app_name), ProductDescriptionActivity.productDescriptionActivity.getString(R.string.alert_limited_memory),
                      null, null, null, null, null, ProductDescriptionActivity.productDescriptionActivity.getString(R.string.text_ok), false);
            }
          });
        } else {
          try {
            mActivity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                        mActivity.getString(R.string.alert_limited_memory), null, null, null, null, null,
                        mActivity.getString(R.string.text_ok), false);
              }
            });
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // After the low-memory alert the download is cancelled, untracked and its progress bar
        // hidden. The list is then refreshed on HomeActivity or CourseTocActivity.
        BookData data = AppConstants.bookDataDictionary.get(result.get("BookID"));
        // cancel(true) is skipped for a missing or already cancelled thread.
        executeThread = AppConstants.connectionPool.get(data.bookID);
        if (executeThread != null
                && !executeThread.isCancelled()) {
          executeThread.cancel(true);
        }
        AppConstants.productDownloads.remove(data.bookID);
        AppConstants.connectionPool.remove(data.bookID);
        hideProductDownloadProgressBar(data.bookID, false);
        if (mActivity instanceof HomeActivity) {
          ((HomeActivity) mActivity).refreshAdapter();
        } else if (mActivity instanceof CourseTocActivity) {
          ((CourseTocActivity) mActivity).refreshAdapter();
        }
        // Returns so no later branch also handles this low-memory result.
        return;
      }
      // The redirect applies only to non-KEA content. "isKeaCourse" is read only when
      // "redirectPath" is present, because && short-circuits. KEA results that carry a redirect
      // fall through to the branches below.
      if (result.containsKey("redirectPath") && result.get("isKeaCourse").equalsIgnoreCase("false")) {// Checking for amazon if it redirects
        try {
          System.out.println(">>>>>>>>>>>> <<<<<<<<<<<<<");
          BookData data = AppConstants.bookDataDictionary.get(result.get("BookID"));
          executeThread = AppConstants.connectionPool.get(data.bookID);
          if (executeThread != null
                  && !executeThread.isCancelled()) {
            // Both cancel(true) and cancelDownload() are called on the old thread before the
            // replacement starts on the same target file.
            executeThread.cancel(true);
            executeThread.cancelDownload();
          }
          AppConstants.connectionPool.remove(data.bookID);
          // The new thread reports back to this listener, so the redirected download's result
          // re-enters this method. It writes to ProductLocation + bookID + ".zip", so bookID "123"
          // gives ProductLocation + "123.zip".
          executeThread = new ProductDownloadThread(this);
          executeThread = (ProductDownloadThread) executeThread.executeOnExecutor(
                  threadPoolExecutor, result.get("redirectPath"), AppConstants.ProductLocation
                          + data.bookID + ".zip", data.bookID, "Book");
          // The pool entry is replaced so later cancel lookups find the redirected thread.
          // productDownloads is left unchanged, so the book still counts as downloading.
          AppConstants.connectionPool.put(data.bookID, executeThread);
          System.out.println("PUTTING AMAZON DOWNLOAD THREAD OBJECT  =====  " + executeThread);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (result.get("Status").equalsIgnoreCase("Error")
              && result.get("ResponseCode").equals("211")) {
        // Download error alert
        if (ProductDescriptionActivity.activityOpen) {
          mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              UIUtil.showAlertDialog(ProductDescriptionActivity.productDescriptionActivity,
                      -1, AppUtil.getStringResourceByName(R.string.app_name), AppUtil.getStringResourceByName(R.string.error_in_downloading),
                      new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                          UIUtil.dismissDialog();
                        }
                      }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null, null, false);
            }
          });
        } else {
          mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              UIUtil.showAlertDialog(
                      mActivity,
                      -1,
                      AppUtil.getStringResourceByName(R.string.app_name),
                      AppUtil.getStringResourceByName(R.string.error_in_downloading),
                      new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                          UIUtil.dismissDialog();
                        }
                      }, AppUtil.getStringResourceByName(R.string.text_ok), null, null, null,
                      null, false);
            }
          });
        }
        // Same cleanup as the low-memory case. The else-if chain already keeps the other branches
        // from running.
        BookData data = AppConstants.bookDataDictionary.get(result.get("BookID"));
        executeThread = AppConstants.connectionPool.get(data.bookID);
        if (executeThread != null
                && !executeThread.isCancelled()) {
          executeThread.cancel(true);
        }
        AppConstants.productDownloads.remove(data.bookID);
        AppConstants.connectionPool.remove(data.bookID);
        hideProductDownloadProgressBar(data.bookID, false);
        if (mActivity instanceof HomeActivity) {
          ((HomeActivity) mActivity).refreshAdapter();
        } else if (mActivity instanceof CourseTocActivity) {
          ((CourseTocActivity) mActivity).refreshAdapter();
        }
      } else if (result.get("isKeaCourse").equalsIgnoreCase("true")) {// For KEA
        // This only logs. The KEA branch continues either way, because it does not read the
        // dictionary.
        if (AppConstants.bookDataDictionary == null) {
          System.out.println("-----------AppConstants.bookDataDictionary is null");
        }
        // KEA records are read from the database rather than from bookDataDictionary.
        BookData BD3 = DBConstants.dbHelper.getBookData(result.get("BookID"));
        if (result.get("Status").equals("Error")) {
          // Response code 416 sets the TOC progress to progressNull and deletes the local content
          // for this course.
          if (result.get("ResponseCode").equals("416")) {
            if (result.get("isKeaCourse").equalsIgnoreCase("true")) {
              if (mActivity instanceof CourseTocActivity) {
                ((CourseTocActivity) mActivity).updateProgressInModel(
                        AppConstants.tocLevelDictionary.get(BD3.bookID), AppConstants.progressNull, result.get("Path"),
                        BD3.forceUpdate, BD3.newContentVersion);
              }
            }
            // The local path from the result is stored before deletion, so
            // deleteContentOnDownloadFailError sees the path that was written.
            BD3.productLocalPath = result.get("Path");
            deleteContentOnDownloadFailError(BD3, true);
          } else if (result.get("SERVER_ERROR_CODE")
                  .equalsIgnoreCase("404")) {
            // if course not found
            try {
              final BookData bookData = AppConstants.tocDataDictionary.get(result.get("BookID"));
              mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  String courseTitle = result.get("courseTitle") != null ? result.get("courseTitle") : "";
                  UIUtil.showAlertDialog(
                          AppUtil.getTopActivity(),
                          -1, AppUtil.getStringResourceByName(R.string.app_name),
                          AppUtil
                                  .getStringResourceByName(R.string.ID_ERROR_CODE_404).replace(
                                  "***", courseTitle), null, null, null,
                          null, null, AppUtil
                                  .getStringResourceByName(R.string.text_ok), false);
                  // The Handler is created inside a runOnUiThread task, so it posts to the main
                  // looper. The TOC update runs 500 ms after the dialog is shown.
                  new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      try {
                        // In this 404 path the id leaves productDownloads only inside the delayed
                        // task.
                        AppConstants.productDownloads.remove(BD3.bookID);
                        CourseTocActivity.courseTocAdapter.showPauseDownloadIconForMenuAndArtifact(
                                AppConstants.tocLevelDictionary.get(bookData.bookID), false);
                        ((CourseTocActivity) CourseTocActivity.context)
                                .updateTextForDownloadButton();
                      } catch (Exception e) {
                        e.printStackTrace();
                      }
                    }
                  }, 500);
                }
              });
            } catch (Exception e) {
              e.printStackTrace();
            }
          } else if (!result.get("ResponseCode").equals("Offline")
                  && !result.get("ResponseCode").equals(String.valueOf(206))
                  && !result.get("ResponseCode").equals(String.valueOf(200))
                  && !result.get("ResponseCode").equals("-1")) {
            if (result.get("isKeaCourse").equalsIgnoreCase("true")) {
              if (mActivity instanceof CourseTocActivity) {
                ((CourseTocActivity) mActivity).updateProgressInModel(
                        AppConstants.tocLevelDictionary.get(BD3.bookID), 0, AppConstants.stringNull,
                        BD3.forceUpdate, BD3.newContentVersion);
              }
            }
            BD3.progress = 0;
            // The database write runs off the UI thread. BD3.progress is set to 0 first, so the
            // write records the reset.
            new Thread() {
              public void run() {
                if (result.get("isKeaCourse").equalsIgnoreCase("true")) {
                  AppConstants.tocDataDictionary.put(BD3.bookID, BD3);
                  ((CourseTocActivity) mActivity).courseTocAdapter
                          .refreshPositionForArtifact(
                                  AppConstants.tocLevelDictionary
                                          .get(BD3.bookID), true);
                  ((CourseTocActivity) mActivity).courseTocAdapter
                          .refreshPositionForMenuPage(
                                  AppConstants.tocLevelDictionary
                                          .get(BD3.bookID), true);
                }
                DBConstants.dbHelper.updateProduct(
                        BD3, false);
              }
            }.start();
            // The alert and cleanup run only while the id is still tracked in productDownloads. An
            // untracked id just gets its progress reset and saved.
            if (AppConstants.productDownloads
                    .contains(BD3.bookID)) {
              if (result.get("ResponseCode") != null) {
                archiveCorruptedContent(BD3.bookID);
              }
              // Login type 2 uses the student wording, and every other type uses the teacher
              // wording.
              if (MagicBoxApp.loginDetails.getLoginType() == 2) {
                mActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    try {
                      String alertMessage;
                      if (mActivity instanceof CourseTocActivity) {
                        // "***" in the message is replaced by the book name only when the top
                        // activity is CourseTocActivity.
                        alertMessage = mActivity.getString(R.string.alert_content_not_found_student_with_content_name).replace("***", BD3.bookName);
                      } else {
                        alertMessage = mActivity.getString(R.string.alert_content_not_found_student);
                      }
                      UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                              alertMessage, null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                    } catch (Exception e1) {
                      e1.printStackTrace();
                    }
                  }
                });
              } else {
                try {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      try {
                        String alertMessage;
                        if (mActivity instanceof CourseTocActivity) {
                          alertMessage = mActivity.getString(R.string.alert_content_not_found_teacher_with_content_name).replace("***", BD3.bookName);
                        } else {
                          alertMessage = mActivity.getString(R.string.alert_content_not_found_teacher);
                        }
                        UIUtil.showAlertDialog(mActivity, -1, mActivity.getString(R.string.app_name),
                                alertMessage, null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                      } catch (Exception e1) {
                        e1.printStackTrace();
                      }
                    }
                  });
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }

              AppConstants.productDownloads.remove(BD3.bookID);
              AppConstants.connectionPool.remove(BD3.bookID);
            }
          } else if (AppConstants.productDownloads.contains(BD3.bookID)) {//Checking for internet and host errors
            // The network alert appears only when this is the last tracked download and the user
            // is not exiting. Each failing download removes itself after this check. With three
            // concurrent failures the sizes seen are 3, 2, then 1, so only the last one raises an
            // alert.
            if (AppConstants.productDownloads.size() == 1 && !AppConstants.isUserExit) {
              final String serverErrorCode = result.get("SERVER_ERROR_CODE");
              if (serverErrorCode != null) {
                mActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    UIUtil.showAlertDialog(
                            mActivity,
                            -1,
                            mActivity.getString(R.string.app_name),
                            AppUtil.getErrorMessage(Integer.parseInt(serverErrorCode)), null,
                            null, null, null, null, mActivity.getString(R.string.text_ok), false);
                  }
                });
              } else {
                mActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    UIUtil.showAlertDialog(
                            mActivity,
                            -1,
                            mActivity.getString(R.string.app_name),
                            mActivity.getString(R.string.alert_check_network), null, null,
                            null, null, null, mActivity.getString(R.string.text_ok), false);
                  }
                });
              }
            }
            AppConstants.productDownloads.remove(BD3.bookID);
            AppConstants.connectionPool.remove(BD3.bookID);
          }
          // Every KEA error path, including ones that showed no alert, hides the progress bar with
          // false.
          hideProductDownloadProgressBar(BD3.bookID, false);
        } else {
          if (result.get("isKeaCourse").equalsIgnoreCase("false")) {
            serviceAfterBookDownload(BD3.bookID);
          }
          if (result.get("isKeaCourse").equalsIgnoreCase("true")) {
            if (mActivity instanceof CourseTocActivity) {
              ((CourseTocActivity) mActivity).updateProgressInModel(
                      AppConstants.tocLevelDictionary.get(BD3.bookID), 100,
                      result.get("Path"), BD3.forceUpdate,
                      BD3.newContentVersion);
            }
          }
          BD3.productLocalPath = result.get("Path");
          BD3.progress = 100;
          // Content with isAvlToTeachers == 2 is marked extracted and its path becomes a
          // directory, ProductLocation + "123" + File.separator for id "123". It skips unzip and
          // assessment loading.
          if (BD3.isAvlToTeachers == 2) {
            BD3.setProductExtracted("TRUE");
            BD3.newContentVersion = "";
            BD3.productLocalPath = AppConstants.ProductLocation + BD3.bookID + File.separator;
          }
          // Tracking entries are cleared before the progress bar is hidden as complete, so the id
          // no longer counts as downloading.
          AppConstants.productDownloads.remove(BD3.bookID);
          AppConstants.connectionPool.remove(BD3.bookID);
          hideProductDownloadProgressBar(BD3.bookID, true);
          // The database update runs concurrently with the extract or assessment step that
          // follows. Their order is not fixed.
          new Thread() {
            public void run() {
              if (result.get("isKeaCourse").equalsIgnoreCase(
                      "true")) {
                AppConstants.tocDataDictionary.put(
                        BD3.bookID, BD3);
              }
              DBConstants.dbHelper.updateProduct(BD3, false);
            }
          }.start();
          // This cast requires the top activity to be HomeActivity. Otherwise the
          // ClassCastException goes to the outer catch, after the database thread has already
          // started.
          if (BD3.isAvlToTeachers == 2) {
            ((HomeActivity) mActivity).refreshAdapter();
          } else {
            try {
              hideProductExtractProgressor(BD3);
            } catch (Exception e) {
              e.printStackTrace();
            }
            // Non-KEA content loads assessment JSON, and KEA courses are unzipped instead.
            if (result.get("isKeaCourse").equalsIgnoreCase("false")) {// Non-KEA content
              getAssessmentJsonData(BD3);
            } else {//For KEA course
              startUnzip(BD3, true);
            }
          }
        }
      } else {
        if (AppConstants.bookDataDictionary == null) {
          System.out.println("-----------AppConstants.bookDataDictionary is null");
        }
        // If bookDataDictionary is null this lookup throws, and the outer catch ends the callback.
        BD = AppConstants.bookDataDictionary.get(result.get("BookID"));
        if (result.get("Status").equals("Error")) {
          if (result.get("ResponseCode").equals("416")) {
            // For 416 the path is stored, then content is deleted with the KEA flag matching
            // "isKeaCourse".
            BD.productLocalPath = result.get("Path");
            if (result.get("isKeaCourse").equalsIgnoreCase("false")) {
              deleteContentOnDownloadFailError(BD, false);
            }
            if (result.get("isKeaCourse").equalsIgnoreCase("true")) {
              deleteContentOnDownloadFailError(BD, true);
            }

          } else if (!result.get("ResponseCode").equals("Offline")
                  && !result.get("ResponseCode").equals(String.valueOf(206))
                  && !result.get("ResponseCode").equals(String.valueOf(200))
                  && !result.get("ResponseCode").equals("-1")) {
            BD.progress = 0;
            new Thread() {
              public void run() {
                if (result.get("isKeaCourse").equalsIgnoreCase("true")) {
                  AppConstants.tocDataDictionary.put(BD.bookID, BD);
                  ((CourseTocActivity) mActivity).courseTocAdapter
                          .refreshPositionForArtifact(
                                  AppConstants.tocLevelDictionary
                                          .get(BD.bookID), true);
                  ((CourseTocActivity) mActivity).courseTocAdapter
                          .refreshPositionForMenuPage(
                                  AppConstants.tocLevelDictionary
                                          .get(BD.bookID), true);
                }
                DBConstants.dbHelper.updateProduct(BD, false);
              }
            }.start();

            if (AppConstants.productDownloads
                    .contains(BD.bookID)) {
              if (result.get("ResponseCode") != null) {
                archiveCorruptedContent(BD.bookID);
              }
              if (MagicBoxApp.loginDetails
                      .getLoginType() == 2) {
                // The alert goes to ProductDescriptionActivity when it is open. The message text
                // is still chosen from the type of the top activity.
                if (ProductDescriptionActivity.activityOpen) {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      try {
                        String alertMessage;
                        if (mActivity instanceof CourseTocActivity) {
                          alertMessage = mActivity.getString(R.string.alert_content_not_found_student_with_content_name).replace("***", BD.bookName);
                        } else {
                          alertMessage = mActivity.getString(R.string.alert_content_not_found_student);
                        }
                        UIUtil.showAlertDialog(
                                ProductDescriptionActivity.productDescriptionActivity,
                                -1,
                                ProductDescriptionActivity.productDescriptionActivity.getString(R.string.app_name),
                                alertMessage,
                                null, null, null, null, null, ProductDescriptionActivity.productDescriptionActivity
                                        .getString(R.string.text_ok), false);
                      } catch (Exception e1) {
                        e1.printStackTrace();
                      }
                    }
                  });
                } else {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      try {
                        String alertMessage;
                        if (mActivity instanceof CourseTocActivity) {
                          alertMessage = mActivity.getString(R.string.alert_content_not_found_teacher_with_content_name).replace("***", BD.bookName);
                        } else {
                          alertMessage = mActivity.getString(R.string.alert_content_not_found_teacher);
                        }
                        UIUtil.showAlertDialog(
                                mActivity,
                                -1,
                                mActivity.getString(R.string.app_name),
                                alertMessage,
                                null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                      } catch (Exception e1) {
                        e1.printStackTrace();
                      }
                    }
                  });
                }
              } else {
                if (ProductDescriptionActivity.activityOpen) {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      UIUtil.showAlertDialog(
                              ProductDescriptionActivity.productDescriptionActivity,
                              -1,
                              ProductDescriptionActivity.productDescriptionActivity.getString(R.string.app_name),
                              ProductDescriptionActivity.productDescriptionActivity
                                      .getString(R.string.alert_content_not_found_teacher),
                              null, null, null, null, null, ProductDescriptionActivity.productDescriptionActivity
                                      .getString(R.string.text_ok), false);
                    }
                  });
                } else {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      UIUtil.showAlertDialog(
                              mActivity,
                              -1,
                              mActivity.getString(R.string.app_name),
                              mActivity.getString(R.string.alert_content_not_found_teacher),
                              null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                    }
                  });
                }
              }
              AppConstants.productDownloads.remove(BD.bookID);
              AppConstants.connectionPool.remove(BD.bookID);
            }
          } else if (AppConstants.productDownloads.contains(BD.bookID)) {
            if (AppConstants.productDownloads.size() == 1 && !AppConstants.isUserExit) {
              final String serverErrorCode = result.get("SERVER_ERROR_CODE");
              if (serverErrorCode != null) {
                // ProductDescriptionActivity takes the alert when open, otherwise the top activity
                // shows it. The same rule applies to the alerts below.
                if (ProductDescriptionActivity.activityOpen) {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      UIUtil
                              .showAlertDialog(
                                      ProductDescriptionActivity.productDescriptionActivity,
                                      -1,
                                      ProductDescriptionActivity.productDescriptionActivity
                                              .getString(R.string.app_name),
                                      AppUtil
                                              .getErrorMessage(Integer.parseInt(serverErrorCode)),
                                      null, null, null, null, null, ProductDescriptionActivity.productDescriptionActivity
                                              .getString(R.string.text_ok), false);
                    }
                  });
                } else {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      UIUtil
                              .showAlertDialog(
                                      mActivity,
                                      -1,
                                      mActivity
                                              .getString(R.string.app_name),
                                      AppUtil
                                              .getErrorMessage(Integer.parseInt(serverErrorCode)),
                                      null, null, null, null, null, mActivity.getString(R.string.text_ok), false);
                    }
                  });
                }
              } else {
                if (ProductDescriptionActivity.activityOpen) {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      UIUtil.showAlertDialog(
                              ProductDescriptionActivity.productDescriptionActivity,
                              -1,
                              ProductDescriptionActivity.productDescriptionActivity
                                      .getString(R.string.app_name),
                              ProductDescriptionActivity.productDescriptionActivity
                                      .getString(R.string.alert_check_network), null,
                              null, null, null, null,
                              ProductDescriptionActivity.productDescriptionActivity
                                      .getString(R.string.text_ok), false);
                    }
                  });
                } else {
                  mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      UIUtil.showAlertDialog(
                              mActivity,
                              -1,
                              mActivity.getString(R.string.app_name),
                              mActivity
                                      .getString(R.string.alert_check_network),
                              null, null, null, null, null,
                              mActivity.getString(R.string.text_ok), false);
                    }
                  });
                }
              }
            }
            AppConstants.productDownloads.remove(BD.bookID);
            AppConstants.connectionPool.remove(BD.bookID);
          }
          hideProductDownloadProgressBar(BD.bookID, false);
        } else {
          // serviceAfterBookDownload runs before the book's path and progress are updated.
          serviceAfterBookDownload(BD.bookID);
          BD.productLocalPath = result.get("Path");
          BD.progress = 100;
          if (BD.isAvlToTeachers == 2) {
            BD.setProductExtracted("TRUE");
            BD.newContentVersion = "";
            BD.productLocalPath = AppConstants.ProductLocation + BD.bookID + File.separator;
          }
          AppConstants.productDownloads.remove(BD.bookID);
          AppConstants.connectionPool.remove(BD.bookID);
          hideProductDownloadProgressBar(BD.bookID, true);
          new Thread() {

            public void run() {
              if (result.get("isKeaCourse").equalsIgnoreCase("true")) {
                AppConstants.tocDataDictionary.put(BD.bookID, BD);
              }
              DBConstants.dbHelper.updateProduct(BD, false);
            }
          }.start();
          if (BD.isAvlToTeachers == 2)
            ((HomeActivity) mActivity).refreshAdapter();
          else {
            // Unlike the KEA path, this call has no local try. If it throws, the outer catch skips
            // assessment loading and unzip.
            hideProductExtractProgressor(BD);
            if (result.get("isKeaCourse").equalsIgnoreCase("false")) {
              getAssessmentJsonData(BD);
            } else
              startUnzip(BD,true);
          }
        }
      }
    } catch (Exception e) {
      // Any exception ends the callback here. State changed before the throw, such as removed
      // tracking entries or started threads, is kept.
      e.printStackTrace();
    }
  }
}
