/*
 * Runs one HTTP call off the UI thread through AsyncTask. doInBackground passes its string
 * arguments to WebServiceRequestUtil together with the stored POST and upload flags. onPostExecute
 * then hands the resulting string to the AfterPostExecute callback on the UI thread.
 */
package com.telraria.magicbox.async;

import android.os.AsyncTask;

public class MreadOfflineHTTPRequestHandler extends AsyncTask<String, Void, String> {

    private boolean isPost;
    private AfterPostExecute afterPostExecute;
    private boolean isFileUpload;

    public MreadOfflineHTTPRequestHandler(boolean isPost, AfterPostExecute afterPostExecute, boolean isFileUpload) {

        this.isPost = isPost;
        this.isFileUpload = isFileUpload;
        this.afterPostExecute = afterPostExecute;
    }

    @Override
    protected String doInBackground(String... data) {
        System.out.println("==== MreadOfflineHTTPRequestHandler ====== doInBackground ==== ");

        return new WebServiceRequestUtil(isPost, isFileUpload)
                .getWebServiceResponseFor(data);
    }

    @Override
    protected void onPostExecute(String result) {
        // The result can be a body, null, "CONNECTIVITY_ERROR" or "NOT_OK" plus a status code.
        // With no callback the result is dropped and only an error line is printed.
        if (afterPostExecute != null ) {
            afterPostExecute.takeActionAfterPostExecute(result);
        } else {
            System.out.println("============= MreadOfflineHTTPRequestHandler ================ onPostExecute ==== error =====");
        }
    }
}
