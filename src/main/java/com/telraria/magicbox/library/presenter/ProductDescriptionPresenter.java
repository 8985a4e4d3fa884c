/*
 * Fetches reading analytics for one book in a fixed chain. The book-completion request (code 15)
 * goes first and copies its bookID into an annotation request. Whether it succeeds or fails with a
 * service error, the annotation request (code 16) follows. Completion figures go to
 * showBookCompletionData, and annotation counts go to showAnnotationBar, which uses the reflowable
 * bookmark count when the locally stored book info marks the render type as reflowable.
 */
package com.telraria.magicbox.library.presenter;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.library.activities.ProductDescriptionActivity;
import com.telraria.magicbox.library.contract.ProductDescriptionContract;
import com.telraria.magicbox.library.model.AnalyseAnnotationRequest;
import com.telraria.magicbox.library.model.AnalyseAnnotationResponse;
import com.telraria.magicbox.library.model.AnalyseBookCompletionRequest;
import com.telraria.magicbox.library.model.AnalyseBookCompletionResponse;
import com.telraria.magicbox.products.databeans.BookInfoDataBean;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;

public class ProductDescriptionPresenter implements ProductDescriptionContract.Presenter, WebServiceListener {

    private ProductDescriptionContract.View view;
    /**
     * Built in callAnalyseBookCompletionWebService and reused by the code 15 callbacks to start
     * the follow-up request; only bookID is set.
     */
    private AnalyseAnnotationRequest analyseAnnotationRequest;

    /**
     * This is the constructor Overloaded 1. It assign the object to
     * the local view object this view object will be implemented by the Activity
     * @param view: ProductDescriptionContract.View
     */
   public ProductDescriptionPresenter(ProductDescriptionContract.View view) {
        this.view = view;
    }


    @Override
    public void callAnalyseBookCompletionWebService(AnalyseBookCompletionRequest analyseBookCompletionRequest) {
        // Only bookID is copied into the follow-up annotation request built below.
        WebManager.getService(15, this).getData(analyseBookCompletionRequest);

        analyseAnnotationRequest = new AnalyseAnnotationRequest();
        analyseAnnotationRequest.bookID = analyseBookCompletionRequest.bookID;
    }

    @Override
    public void callAnalyseAnnotationWebService(AnalyseAnnotationRequest analyseAnnotationRequest) {
        WebManager.getService(16, this).getData(analyseAnnotationRequest);
    }

    @Override
    public void onServiceBegin(int requestCode) {
        view.showProgress();
    }

    @Override
    public void onServiceSuccess(MasterResponse response, int requestCode) {
        view.hideProgress();
        // Progress is hidden for every code before the switch, even though a code 15 success
        // starts another request.
        switch (requestCode) {

            case 15:
                AnalyseBookCompletionResponse analyseBookCompletionResponse = (AnalyseBookCompletionResponse) response;
                parseAnalyseBookCompletionResponse(analyseBookCompletionResponse);
                // Chains the annotation request once completion data has been shown.
                callAnalyseAnnotationWebService(analyseAnnotationRequest);
                break;

            case 16:
                AnalyseAnnotationResponse analyseAnnotationResponse = (AnalyseAnnotationResponse) response;
                parseAnalyseAnnotationResponse(analyseAnnotationResponse);
                break;
        }
    }

    /**
     * Method to parse the coming response from analyse completion web service
     * and to pass the parse value in bookCompletion, toatlSpentTime
     * @param analyseBookCompletionResponse
     */
    public void parseAnalyseBookCompletionResponse(AnalyseBookCompletionResponse analyseBookCompletionResponse) {
        if (analyseBookCompletionResponse.statusClass.code == 200 && analyseBookCompletionResponse.dataClass.productInfo.size() > 0) {
            // Only the first productInfo entry is shown. A non-200 status or an empty productInfo
            // shows zero completion and zero time.
            view.showBookCompletionData(analyseBookCompletionResponse.dataClass.productInfo.get(0).percentCompletion,
                    analyseBookCompletionResponse.dataClass.productInfo.get(0).timeSpentOnPages);
        } else {
            view.showBookCompletionData(0.0, 0);
        }
    }

    /**
     * Method to parse the coming response from analyse annotation web service
     * and to pass the parse value in showAnnotationBar
     * @param analyseAnnotationResponse
     */
    public void parseAnalyseAnnotationResponse(AnalyseAnnotationResponse analyseAnnotationResponse) {

        // Stays false when there is no local book info or when reading the render type throws, for
        // example on a null value.
        boolean isReflowable = false;

        BookInfoDataBean bookInfoData = NativeReaderDatabaseHandler.getInstance(ProductDescriptionActivity.productDescriptionActivity).getBookInfoData(ProductDescriptionActivity.bd.bookID);
        if (bookInfoData != null) {
            try {
                // The render type text "true", in any case, marks the book as reflowable.
                isReflowable = bookInfoData.getRenderType().equalsIgnoreCase("true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A non-200 status or an empty dataClass makes no call to showAnnotationBar. The notes
        // figure is tabnote plus stickynote, so 2 and 3 give 5.
        if (analyseAnnotationResponse.statusClass.code == 200) {
            if (analyseAnnotationResponse.dataClass.size() > 0) {
                // Reflowable books report reflowableBookmarkcount, while fixed books report
                // bookmarkcount.
                if (isReflowable == true) {
                    view.showAnnotationBar(true, analyseAnnotationResponse.dataClass.get(0).productInfo.reflowableBookmarkcount,
                            analyseAnnotationResponse.dataClass.get(0).productInfo.highlightcount,
                            analyseAnnotationResponse.dataClass.get(0).productInfo.tabnotecount +
                                    analyseAnnotationResponse.dataClass.get(0).productInfo.stickynotecount);
                } else {
                    view.showAnnotationBar(true, analyseAnnotationResponse.dataClass.get(0).productInfo.bookmarkcount,
                            analyseAnnotationResponse.dataClass.get(0).productInfo.highlightcount,
                            analyseAnnotationResponse.dataClass.get(0).productInfo.tabnotecount +
                                    analyseAnnotationResponse.dataClass.get(0).productInfo.stickynotecount);
                }
            }
        }
    }

    @Override
    public void onServiceError(String error, int requestCode, int statusCode) {
        view.hideProgress();
        view.showError(error);
        // On error the bar shows zeros and no completion data is shown, but a failed code 15 still
        // starts the annotation request, so real counts can still arrive.
        switch (requestCode) {

            case 15:
                view.showAnnotationBar(true, 0, 0, 0);
                callAnalyseAnnotationWebService(analyseAnnotationRequest);
                break;

            case 16:
                view.showAnnotationBar(true, 0, 0, 0);
                break;
        }
    }

    @Override
    public void onValidationError(ValidationError[] errors, int requestCode) {
        // Only hides progress, so a validation error on code 15 ends the chain without the
        // annotation request.
        view.hideProgress();
    }
}
