/*
 * Keeps a book's annotations in step between the local offline database and the server, run by a
 * Timer or called directly. When the device is online, run reads the stored annotations. If there
 * are any, it posts them to the sync endpoint and, once the server accepts them, fetches the
 * server's set through service 23; if there are none, it fetches directly. The fetched set
 * replaces the user's local annotations for the product. A worker built from the reader screen
 * also reloads bookmarks, redraws the current page's highlights and notes, and jumps to the saved
 * page. syncToServerAfterBookClosing posts pending changes and passes the server's reply to the
 * database's dirty-status update.
 */
package com.telraria.magicbox.reader.utils;

import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.common.constants.AppConstants;
import com.telraria.magicbox.common.database.ReadOfflineDatabaseHandler;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.NetworkHandler;
import com.telraria.magicbox.common.network.WebConstant;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.common.persistance.PersistenceManager;
import com.telraria.magicbox.common.util.AppLogs;
import com.telraria.magicbox.common.util.AppUtil;
import com.telraria.magicbox.home.activities.HomeActivity;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.fragments.ReaderFragment;
import com.telraria.magicbox.reader.model.GetAnnotationsRequest;
import com.telraria.magicbox.reader.model.GetAnnotationsResponse;
import com.telraria.magicbox.reader.model.SyncAnnotationsRequest;

import java.io.UnsupportedEncodingException;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReaderWorkerTimer extends TimerTask implements WebServiceListener
{
    /**
     * Set only by the reader-screen constructor, so it is null for a home-screen worker; the
     * callbacks test it for null before showing or hiding progress.
     */
    private ReaderLaunchActivity readerActivity;
    private HomeActivity homeActivity;
    private ReadOfflineDatabaseHandler mreadOfflineDBHandler;
    /**
     * False when built from the reader screen and true when built from the home screen.
     * parseGetAnnotationsResponse and the after-closing sync read it to decide whether to touch
     * the reader UI and whether to run the pre-opening sync again.
     */
    public Boolean isBookClosed;
    /**
     * Kept so parseGetAnnotationsResponse knows which content_id to clear locally; getAnnotations
     * sets it before the response can arrive.
     */
    private GetAnnotationsRequest getAnnotationsRequest;
    private SyncAnnotationsRequest syncAnnotationsRequest;
    /**
     * Latest snapshot of the locally stored annotations, re-read by each sync method just before
     * it becomes the POST body.
     */
    public JSONArray productDataArray;
    String productID;


    /**
     * Reader-screen worker: after a fetch it updates the open reader as well as the database.
     */
    public ReaderWorkerTimer(ReaderLaunchActivity readerActivity, String productID)
    {
        this.readerActivity = readerActivity;
        this.mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(readerActivity);
        this.productID = productID;
        this.isBookClosed = false;
    }

    /**
     * Home-screen worker: fetched annotations are stored in the database without touching a reader
     * page.
     */
    public ReaderWorkerTimer(HomeActivity homeActivity, String productID)
    {
        this.homeActivity = homeActivity;
        this.mreadOfflineDBHandler = ReadOfflineDatabaseHandler.getInstance(homeActivity);
        this.productID = productID;
        this.isBookClosed = true;
    }

    /**
     * Timer entry point; each tick performs the same pre-opening sync.
     */
    @Override
    public void run()
    {
        System.out.println("============== ==============");
        syncToServerBeforeOpeningBook();
    }

    /**
     * Chooses between sync-then-fetch and a plain fetch. When annotations are stored and product
     * linking is active, it does nothing this round and the local data stays unsent.
     */
    public void syncToServerBeforeOpeningBook()
    {
        // for internet not available case
        if(!AppUtil.isInternetAvailableOnDevice())
            return;
        JSONArray annotationsArray =  this.mreadOfflineDBHandler.getAnnotationsData();
        if(annotationsArray.length()>0)
        {
            if(!AppConstants.isProductLinking){
            syncAndGet(productID);
            }
        }
        else
        {
            getAnnotations(productID);
        }
    }

    /**
     * Starts service 23. Begin, success and error come back through this object's
     * WebServiceListener callbacks, and the success callback writes the result into the database.
     */
    private void getAnnotations(String content_id)
    {
        getAnnotationsRequest = new GetAnnotationsRequest();
        getAnnotationsRequest.content_id = content_id;

        (WebManager.getService(23, this)).getData(getAnnotationsRequest);
    }

    /**
     * Posts the whole local annotation array and fetches the server's copy only after the server
     * accepts the post, so local edits are uploaded before the fetch replaces the local table.
     */
    private void syncAndGet(String productID)
    {


        try
        {
            // for internet not available case
            if (!AppUtil.isInternetAvailableOnDevice())
                return;
            productDataArray = this.mreadOfflineDBHandler.getAnnotationsData();
            AppLogs.e(">>>>>>", productDataArray.toString());
            if (productDataArray.length() > 0) {
                syncAnnotationsRequest = new SyncAnnotationsRequest();
                syncAnnotationsRequest.content_id = productID;

                WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();

                AppLogs.e("url : ", webConstant.URL_SYNC_ANNOTATIONS + "?content_id=" + syncAnnotationsRequest.content_id +
                        "&userName=" + PersistenceManager.getLoginDetails().get("userName") + "&tenant=" + PersistenceManager.getLoginDetails().get("tenantName"));

                // Final so the anonymous request can return it from getBody. The JsonObjectRequest
                // is given null as its JSON, so getBody supplies the array instead.
                final String requestBody = productDataArray.toString();

                // content_id is appended as is, while user name, tenant and token are
                // percent-encoded with Uri.encode.
                JsonObjectRequest jsonObjectRequest =
                        new JsonObjectRequest(
                                Request.Method.POST,
                                webConstant.URL_SYNC_ANNOTATIONS + "?content_id=" + syncAnnotationsRequest.content_id +
                                        "&userName=" + Uri.encode((String) PersistenceManager.getLoginDetails().get("userName")) + "&tenant=" + Uri.encode((String) PersistenceManager.getLoginDetails().get("tenantName")) +
                                        "&token=" + Uri.encode(PersistenceManager.getLoginDetails("token")),
                                null,
                                new Response.Listener<JSONObject>() {

                                    @Override
                                    public void onResponse(JSONObject response) {

                                        AppLogs.d("ReaderWorker", response.toString());

                                        getAnnotations(productID);

                                    }
                                },
                                new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        try {
                                            AppLogs.e(error.toString());
                                            // Wrapped in try because readerActivity is null for a
                                            // home-screen worker; that exception is caught and
                                            // printed.
                                            readerActivity.hideProgress();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                        ) {
                            // Sends the array text as UTF-8 bytes; if UTF-8 is refused, it logs
                            // and returns null for the body.
                            @Override
                            public byte[] getBody() {
                                try {
                                    return requestBody.getBytes("utf-8");
                                } catch (UnsupportedEncodingException uee) {
                                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                                    return null;
                                }
                            }
                        };

                // Each attempt gets a 20000 ms timeout, with Volley's default retry count and
                // backoff multiplier.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                        20000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Volley sends the request asynchronously. An exception while building or queuing
                // it is only printed, and no fetch follows.
                NetworkHandler.getInstance(MagicBoxApp.appContext).addToRequestQueue(jsonObjectRequest);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns the text of an empty JSON object, "{}".
     */
    private String getNucleiRefreshObject()
    {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    /**
     * Posts pending local annotations the same way syncAndGet does. On success it passes the
     * server's reply to updateDirtyStatus. For a reader-screen worker it then runs the pre-opening
     * sync, which re-reads the table and again chooses between posting and fetching.
     */
    public void syncToServerAfterBookClosing()
    {
        // for internet not available case
        if(!AppUtil.isInternetAvailableOnDevice())
            return;
        productDataArray = this.mreadOfflineDBHandler.getAnnotationsData();
        AppLogs.e(">>>>>>", productDataArray.toString());
        if(productDataArray.length()>0) {
            syncAnnotationsRequest = new SyncAnnotationsRequest();
            syncAnnotationsRequest.content_id = productID;

            WebConstant webConstant = MagicBoxApp.getAppInstance().getWebConstantInstance();

            final String requestBody = productDataArray.toString();

            JsonObjectRequest jsonObjectRequest = null;
            try {
                jsonObjectRequest =
                        new JsonObjectRequest(
                                Request.Method.POST,
                                webConstant.URL_SYNC_ANNOTATIONS + "?content_id=" + syncAnnotationsRequest.content_id +
                                        "&userName=" + Uri.encode((String) PersistenceManager.getLoginDetails().get("userName")) + "&tenant=" + Uri.encode((String) PersistenceManager.getLoginDetails().get("tenantName")) +
                                        "&token=" + Uri.encode(PersistenceManager.getLoginDetails("token")),
                                null,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        AppLogs.d("ReaderWorker", response.toString());
                                        mreadOfflineDBHandler.updateDirtyStatus(response.toString());

                                    if(!isBookClosed)
                                        syncToServerBeforeOpeningBook();
                                    }

                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A failure is only logged. This request keeps Volley's
                                        // default retry policy rather than the 20000 ms one used
                                        // in syncAndGet.
                                        AppLogs.e(error.toString());
                                    }
                                }
                        ) {
                            @Override
                            public byte[] getBody() {
                                try {
                                    return requestBody.getBytes("utf-8");
                                } catch (UnsupportedEncodingException uee) {
                                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                                    return null;
                                }
                            }
                        };


            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                NetworkHandler.getInstance(MagicBoxApp.appContext).addToRequestQueue(jsonObjectRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Progress is shown only for reader-screen workers.
     */
    @Override
    public void onServiceBegin(int serviceId) {
        if(readerActivity != null)
            readerActivity.showProgress();
    }

    /**
     * Only service 23 is handled. A parse failure is printed, and any database changes the parser
     * already made stay in place.
     */
    @Override
    public void onServiceSuccess(MasterResponse response, int serviceId) {
        if(serviceId == 23){
            if(readerActivity != null)
                readerActivity.hideProgress();
            try
            {
                parseGetAnnotationsResponse((GetAnnotationsResponse) response);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Hides the progress shown in onServiceBegin; nothing is retried.
     */
    @Override
    public void onServiceError(String error, int serviceId, int errorCode)
    {
        if(serviceId == 23)
        {
            if(readerActivity != null)
                readerActivity.hideProgress();
        }
    }
    @Override
    public void onValidationError(ValidationError[] errors, int serviceId) {

    }

    /**
     * Replaces rather than merges: every stored annotation of the logged-in user for the requested
     * content is deleted first, then the server's array is inserted. A null array leaves that
     * content with no local annotations.
     */
    public void parseGetAnnotationsResponse(GetAnnotationsResponse masterResponse)
    {
        mreadOfflineDBHandler.deleteAnnotations(MagicBoxApp.loginDetails.getUserName(),
                getAnnotationsRequest.content_id);
        if( masterResponse.annotations != null)
            mreadOfflineDBHandler.insertAnnotations(masterResponse.annotations.toString());

        if(!isBookClosed)
        {
            // Bookmarks and the automatic bookmark are re-read from the refreshed table, so the
            // reader shows server data.
            readerActivity.bookmarksDict  = this.mreadOfflineDBHandler.getBookMarksDataForProduct(
                    productID, MagicBoxApp.loginDetails.getUserName(), 0);
            readerActivity.rootPageAnno = this.mreadOfflineDBHandler.getAutoBookMarkForProductAndUser(productID, MagicBoxApp.loginDetails.getUserName());

            int pageIndex = 0;
            // The automatic bookmark's object_id holds a 1-based page number, so "12" gives
            // pageIndex 11. A missing, empty or non-numeric value leaves pageIndex at 0 and
            // autoBookmarkIndex unchanged.
            if(readerActivity.rootPageAnno != null && !readerActivity.rootPageAnno.optString("object_id", "").equals("")){
                try{
                    pageIndex = Integer.parseInt(readerActivity.rootPageAnno.optString("object_id")) - 1;
                    readerActivity.autoBookmarkIndex = pageIndex;
                }catch (Exception e){}

            }
            // The page on screen was built before the fetch: it gets the fetched annotations too.
            updateCurrentPage();
            // Skipped for collaboration launches and product linking, so in those cases the reader
            // stays on its current page.
            if(!readerActivity.isCollaborationLaunch&&!AppConstants.isProductLinking)
                readerActivity.moveToRecentPage(pageIndex);
        }
    }

    private void syncAndGet(String productID, String userName)
    {
    }

    public void refreshNucleiDatabase()
    {
    }

    /**
     * Reconciles what the current page has drawn with the refreshed database, matching entries by
     * transactionId. Example: database highlights A (action delete, drawn), B (drawn) and C (not
     * drawn) give A removed, B removed and queued, and C queued, so loadAnnotations receives [B,
     * C]. Any exception, such as no current fragment after the book closes, is swallowed with a
     * "Book Closed" print.
     */
    public void updateCurrentPage()
    {
        try
        {
            ReaderFragment readerFragment = readerActivity.getCurrentFragment();
            JSONArray highlightArray;
            JSONArray annotationsToLoad;
            JSONObject highlightObject;
            JSONObject drawnHighlight;

            highlightArray = mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(productID, MagicBoxApp.loginDetails.getUserName(),
                    readerFragment.pageIndex, true);

            // get HIghlights
            annotationsToLoad = new JSONArray();
            for (int i = 0; i< highlightArray.length(); i++)
            {
                highlightObject = highlightArray.getJSONObject(i);
                boolean drawn = false;

                for (int j = 0; j< readerFragment.highlightsArray.length(); j++)
                {
                    drawnHighlight = readerFragment.highlightsArray.getJSONObject(j);

                    // A drawn highlight that is not deleted is removed and queued again, so the
                    // page redraws it from the database copy.
                    if(highlightObject.getString("transactionId").equals(drawnHighlight.getString("transactionId")))
                    {
                        drawn = true;
                        if(highlightObject.optString("action").equals("delete"))
                        {
                            // remove highlight from webview
                            readerFragment.readerWebView.removeHighlightFor(drawnHighlight);
                        }
                        else
                        {
                            // remove and add highlight to webview
                            readerFragment.readerWebView.removeHighlightFor(drawnHighlight);
                            annotationsToLoad.put(highlightObject);
                        }
                    }
                }
                // A highlight the page has not drawn yet is added once.
                if(!drawn && !highlightObject.optString("action").equals("delete"))
                {
                    annotationsToLoad.put(highlightObject);
                }
            }

            // All queued items go to the page's JavaScript loadAnnotations as one JSON array
            // literal, in a single call.
            if(annotationsToLoad.length()>0)
                readerFragment.readerWebView.loadUrl("javascript:loadAnnotations(" + annotationsToLoad + ");");

            JSONArray notesArray;
            // get Notes
            notesArray = mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(productID, MagicBoxApp.loginDetails.getUserName(),
                    readerFragment.pageIndex, true);

            annotationsToLoad = new JSONArray();
            for (int i = 0; i< notesArray.length(); i++)
            {
                JSONObject notesObject = notesArray.getJSONObject(i);
                boolean drawn = false;

                for (int j = 0; j< readerFragment.notesArray.length(); j++)
                {
                    JSONObject drawnNote = readerFragment.notesArray.getJSONObject(j);
                    // Unlike highlights, a drawn note that is not deleted stays as drawn and is
                    // not redrawn.
                    if (notesObject.getString("transactionId").equals(drawnNote.getString("transactionId"))) {
                        drawn = true;
                        if (notesObject.optString("action").equals("delete")) {
                            // remove highlight from webview
                            readerFragment.readerWebView.removeHighlightFor(drawnNote);
                        }
                    }
                }
                // A note the page has not drawn yet is added once.
                if(!drawn && !notesObject.optString("action").equals("delete"))
                    annotationsToLoad.put(notesObject);
            }

            if(annotationsToLoad.length()>0)
                readerFragment.readerWebView.loadUrl("javascript:loadAnnotations(" + annotationsToLoad + ");");

            // The fragment's arrays are reset to the database state, so the next reconciliation
            // compares against what is now drawn.
            readerFragment.highlightsArray = mreadOfflineDBHandler.getHighlightsDataForProductAndPageIndex(productID, MagicBoxApp.loginDetails.getUserName(),
                    readerFragment.pageIndex, false);

            // Set notes data
            readerFragment.notesArray = mreadOfflineDBHandler.getNotesDataForProductAndPageIndex(productID, MagicBoxApp.loginDetails.getUserName(),
                    readerFragment.pageIndex, false);

            //Set bookmarks data
            readerFragment.setBookMarkStatusForPage();


        } catch (Exception e) {
            System.out.print("Book Closed");
        }
    }

}
