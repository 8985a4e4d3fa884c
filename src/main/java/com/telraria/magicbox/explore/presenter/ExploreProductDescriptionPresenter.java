/*
 * Chains two web calls for a product page, the book completion call with service code 15 and then
 * the annotation call with code 16. callAnalyseBookCompletionWebService starts call 15 and stores
 * the book ID in a follow-up annotation request. When call 15 succeeds or fails, the stored
 * request starts call 16. Each response is turned into view calls. A failure of either call shows
 * an annotation bar with all zero counts.
 */
package com.telraria.magicbox.explore.presenter;

import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.network.WebManager;
import com.telraria.magicbox.common.network.WebServiceListener;
import com.telraria.magicbox.explore.activities.ExploreProductDescriptionActivity;
import com.telraria.magicbox.library.contract.ProductDescriptionContract;
import com.telraria.magicbox.library.model.AnalyseAnnotationRequest;
import com.telraria.magicbox.library.model.AnalyseAnnotationResponse;
import com.telraria.magicbox.library.model.AnalyseBookCompletionRequest;
import com.telraria.magicbox.library.model.AnalyseBookCompletionResponse;
import com.telraria.magicbox.products.databeans.BookInfoDataBean;
import com.telraria.magicbox.reader.database.NativeReaderDatabaseHandler;

public class ExploreProductDescriptionPresenter implements ProductDescriptionContract.Presenter, WebServiceListener {
    /**
     * Every callback in this class reports to this view.
     */
    private ProductDescriptionContract.View view;
    /**
     * Built by callAnalyseBookCompletionWebService and null before that call. Both the success
     * branch and the error branch for code 15 reuse it to start the annotation call.
     */
    private AnalyseAnnotationRequest analyseAnnotationRequest;

    public ExploreProductDescriptionPresenter(ProductDescriptionContract.View view) {
        this.view = view;
    }

    @Override
    public void onServiceBegin(int serviceCode) {
        // Runs at the start of each call. In this class only the error and validation paths call
        // hideProgress.
        view.showProgress();
    }

    @Override
    public void onServiceSuccess(MasterResponse masterResponse, int serviceCode) {
        // The codes match those passed to WebManager.getService below: 15 is book completion and
        // 16 is annotation.
        if (serviceCode == 15) {
            parseAnalyseBookCompletionResponse((AnalyseBookCompletionResponse) masterResponse);
            callAnalyseAnnotationWebService(analyseAnnotationRequest);
        } else if (serviceCode == 16) {
            parseAnalyseAnnotationResponse((AnalyseAnnotationResponse) masterResponse);
        }
    }

    public void parseAnalyseBookCompletionResponse(AnalyseBookCompletionResponse analyseBookCompletionResponse) {
        // Only the first productInfo entry is used. A status other than 200, or an empty list,
        // shows 0.0 and 0. For example, status 200 with one entry of 42.5 percent and 300 gives
        // showBookCompletionData(42.5, 300).
        if (analyseBookCompletionResponse.statusClass.code == 200 && analyseBookCompletionResponse.dataClass.productInfo.size() > 0) {
            view.showBookCompletionData(analyseBookCompletionResponse.dataClass.productInfo.get(0).percentCompletion, analyseBookCompletionResponse.dataClass.productInfo.get(0).timeSpentOnPages);
        } else {
            view.showBookCompletionData(0.0, 0);
        }
    }


    public void parseAnalyseAnnotationResponse(AnalyseAnnotationResponse
                                                       analyseAnnotationResponse) {

        // Looks up local reader data through the static productDescriptionActivity and bd fields
        // of ExploreProductDescriptionActivity, so both must be set before this response arrives.
        BookInfoDataBean bookInfoDataBean = NativeReaderDatabaseHandler.getInstance(ExploreProductDescriptionActivity.productDescriptionActivity).getBookInfoData(ExploreProductDescriptionActivity.bd.bookID);

        boolean isReflowable = false;

        // A render type equal to "true", ignoring case, marks the book as reflowable. A null bean,
        // or any exception while reading the type, leaves it false.
        if (bookInfoDataBean != null) {
            try {
                isReflowable = bookInfoDataBean.getRenderType().equalsIgnoreCase("true");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Nothing is sent to the view when the status is not 200 or the list is empty, so the
        // annotation bar keeps its previous state.
        if (analyseAnnotationResponse.statusClass.code == 200 && analyseAnnotationResponse.dataClass.size() > 0) {
            // Reflowable books use reflowableBookmarkcount and other books use bookmarkcount. The
            // note count adds tab notes and sticky notes, so 2 tab notes and 3 sticky notes show
            // as 5.
            if (isReflowable) {
                view.showAnnotationBar(true, analyseAnnotationResponse.dataClass.get(0).productInfo.reflowableBookmarkcount, analyseAnnotationResponse.dataClass.get(0).productInfo.highlightcount, analyseAnnotationResponse.dataClass.get(0).productInfo.tabnotecount + analyseAnnotationResponse.dataClass.get(0).productInfo.stickynotecount);
            } else {
                view.showAnnotationBar(true, analyseAnnotationResponse.dataClass.get(0).productInfo.bookmarkcount, analyseAnnotationResponse.dataClass.get(0).productInfo.highlightcount, analyseAnnotationResponse.dataClass.get(0).productInfo.tabnotecount + analyseAnnotationResponse.dataClass.get(0).productInfo.stickynotecount);
            }
        }
    }


    @Override
    public void onServiceError(String error, int serviceCode, int statusCode) {
        view.hideProgress();
        view.showError(error);

        // A failed completion call still shows a zeroed bar and then starts the annotation call,
        // so the chain goes on.
        if (serviceCode == 15) {
            view.showAnnotationBar(true, 0, 0, 0);
            callAnalyseAnnotationWebService(analyseAnnotationRequest);
        } else if (serviceCode == 16)
            view.showAnnotationBar(true, 0, 0, 0);

    }

    @Override
    public void onValidationError(ValidationError[] error, int serviceCode) {
        // A validation error only hides progress and starts no follow-up call.
        view.hideProgress();
    }


    @Override
    public void callAnalyseBookCompletionWebService(AnalyseBookCompletionRequest request) {
        // The call is started first, and the annotation request is then built from the same book
        // ID.
        WebManager.getService(15, this).getData(request);
        analyseAnnotationRequest = new AnalyseAnnotationRequest();
        analyseAnnotationRequest.bookID = request.bookID;
    }

    @Override
    public void callAnalyseAnnotationWebService(AnalyseAnnotationRequest request) {
        // The result comes back through onServiceSuccess or onServiceError with code 16.
        WebManager.getService(16, this).getData(request);
    }
}
