/*
 * Performs one blocking HTTP GET or JSON POST with Apache HttpClient and reduces the outcome to a
 * single string. getWebServiceResponseFor builds a fresh client with 15-second connect and read
 * timeouts. It asks getHttpUriRequest for the request described by the varargs (URL first, POST
 * body second) and maps failures to marker strings. The isPost and isFileUpload flags given at
 * construction choose which request is built.
 */
package com.telraria.magicbox.async;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class WebServiceRequestUtil {

    private Boolean isPost;
    private Boolean isFileUpload = false;

    public WebServiceRequestUtil() {

    }

    public WebServiceRequestUtil(Boolean isPost, Boolean isFileUpload) {
        super();
        this.isPost = isPost;
        this.isFileUpload = isFileUpload;
    }


    /**
     * Returns the UTF-8 body on status 200 and "CONNECTIVITY_ERROR" on a protocol or I/O failure.
     * Any other status gives "NOT_OK" followed by the code, so 404 yields "NOT_OK404". Any other
     * caught exception gives null.
     */
    public String getWebServiceResponseFor(String... data) {

        String strResponse = null;
        HttpClient httpClient = null;
        HttpUriRequest httpUriRequest;

        // Both values are milliseconds: 15000 means 15 seconds to connect and 15 seconds of
        // silence allowed while reading.
        int timeoutConnection = 15000;
        int timeoutSocket = 15000;
        HttpParams httpParameters = new BasicHttpParams();

        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.

        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        // Each call creates its own client, and the finally block shuts down its connection
        // manager, so no connection outlives the call.
        httpClient = new DefaultHttpClient(httpParameters);

        HttpResponse response = null;
        try {
            httpUriRequest = getHttpUriRequest(data);

            response = httpClient.execute(httpUriRequest);
            System.out.println("-------@@@@@@@ HTTP RESPONSE CODE  " + data + "   " + response.getStatusLine().getStatusCode());
            if (response != null) {
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    // Thrown inside the try so that the matching catch can build the NOT_OK string
                    // from the same response.
                    throw new NotOkException("Invalid status code "
                            + response.getStatusLine().getStatusCode());
                }
                // The body is read only after the status check, so a non-200 response never
                // reaches this line.
                strResponse = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return "CONNECTIVITY_ERROR";
        } catch (IOException e) {
            e.printStackTrace();
            return "CONNECTIVITY_ERROR";
        } catch (NotOkException notokException) {
            notokException.printStackTrace();
            return "NOT_OK" + response.getStatusLine().getStatusCode();
        } catch (Exception genericException) {
            genericException.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return strResponse;
    }

    /**
     * Expects data[0] to be the URL. For a plain POST it also expects data[1] to be the body, and
     * data[1] is read without a length check.
     */
    private HttpUriRequest getHttpUriRequest(String... data) {
        HttpUriRequest httpUriRequest = null;

        // Writes back into the caller's array, so "a b" becomes "a%20b" there as well. Only spaces
        // are escaped.
        data[0] = data[0].replace(" ", "%20");

        if (isPost && isFileUpload) {
            // file upload requests are not built here
            httpUriRequest = null;
        } else if (isPost) {
            HttpPost httpPost;
            httpPost = new HttpPost(data[0]);
            try {
                // build entity

                if (data[1].isEmpty() == false) {
                    StringEntity entity = new StringEntity(data[1], HTTP.UTF_8);
                    httpPost.setEntity(entity);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            httpUriRequest =httpPost;
        } else {
            httpUriRequest =new HttpGet(data[0]);
        }
        return httpUriRequest;
    }

    /**
     * Signals a non-200 status from inside the try block; its message carries the code for the
     * stack trace.
     */
    class NotOkException extends Exception {
        private static final long serialVersionUID = 3747558622868105711L;

        public NotOkException(String message) {
            super(message);
        }
    }


}
