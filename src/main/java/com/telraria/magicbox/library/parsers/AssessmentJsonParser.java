/*
 * Turns a JSON response string into lists of value objects: the array under the "object" member's
 * "assessments" or "assessmentDownloadPaths" key yields one object per element. Each method
 * appends to a list held in a field of the instance, so repeated calls on one parser keep adding
 * to the same list and return that same list object. Each method prints the response's "code"
 * value and does not check it.
 */
package com.telraria.magicbox.library.parsers;

import com.telraria.magicbox.assessment.utils.AssessmentDownloadPathsVO;
import com.telraria.magicbox.assessment.utils.AssessmentVO;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentJsonParser {

    /**
     * Shared by every call to parseServerResponse on this instance and never cleared, so a second
     * call returns earlier results plus new ones.
     */
    ArrayList<AssessmentVO> assessmentVOArrayList = new ArrayList<AssessmentVO>();

    ArrayList<AssessmentDownloadPathsVO> assessmentDownloadPathsArrayList = new ArrayList<>();


    public ArrayList<AssessmentVO> parseServerResponse(String json_response) {


        try {
            JSONObject responseJson = new JSONObject(json_response);
            JSONObject jsonObject = responseJson.getJSONObject("object");

            String code = jsonObject.optString("code");
            System.out.println("assessments response code : " + code);

            JSONArray jsonArray = jsonObject.getJSONArray("assessments");

            // Any key missing from an element is stored as an empty string rather than null; an
            // element that is not a JSON object raises ClassCastException, which the catch below
            // does not handle.
            for (int i = 0; i < jsonArray.length(); i++) {
                AssessmentVO assessmentVO = new AssessmentVO();

                JSONObject jsonObjectAssessment = (JSONObject) jsonArray.get(i);
                assessmentVO.setAssessmentId(jsonObjectAssessment.optString("assessmentId", ""));

                assessmentVO.setAssignmentId(jsonObjectAssessment.optString("assignmentId", ""));
                assessmentVO.setContentId(jsonObjectAssessment.optString("contentId", ""));
                assessmentVO.setCoord_x(jsonObjectAssessment.optString("coord_x", ""));
                assessmentVO.setCoord_y(jsonObjectAssessment.optString("coord_y", ""));
                assessmentVO.setDescription(jsonObjectAssessment.optString("description", ""));
                assessmentVO.setModifiedOn(jsonObjectAssessment.optString("modifiedOn", ""));

                assessmentVO.setObject_id(jsonObjectAssessment.optString("object_id", ""));
                assessmentVO.setStatus(jsonObjectAssessment.optString("status", ""));
                assessmentVO.setTenant(jsonObjectAssessment.optString("tenant", ""));
                assessmentVO.setTitle(jsonObjectAssessment.optString("title", ""));
                assessmentVO.setTransactionId(jsonObjectAssessment.optString("transactionId", ""));

                assessmentVO.setQuestionId(jsonObjectAssessment.optString("questionId", ""));
                // Keeps the whole element as text, so fields not copied into setters above can
                // still be read later.
                assessmentVO.setObjectJSON(jsonObjectAssessment.toString());
                assessmentVOArrayList.add(assessmentVO);
            }

        } catch (JSONException e) {
            // The error is only printed and the list is returned as it stands, so a malformed
            // response looks like one with no new assessments.
            e.printStackTrace();
        }

        return assessmentVOArrayList;
    }

    public ArrayList<AssessmentDownloadPathsVO> parseDownloadURL(String json_response) {

        try {
            JSONObject responseJson = new JSONObject(json_response);
            JSONObject jsonObject = responseJson.getJSONObject("object");

            String code = jsonObject.optString("code");
            System.out.println("assessments response code : " + code);

            JSONArray jsonArray = jsonObject.getJSONArray("assessmentDownloadPaths");

            for (int i = 0; i < jsonArray.length(); i++) {
                AssessmentDownloadPathsVO downloadPathsVO = new AssessmentDownloadPathsVO();

                JSONObject jsonObjectAssessment = (JSONObject) jsonArray.get(i);
                // The id comes from the element's "assignmentId" key, and the date key is read
                // with a capital M.
                downloadPathsVO.setAssessmentID(jsonObjectAssessment.optString("assignmentId", ""));
                downloadPathsVO.setZipURL(jsonObjectAssessment.optString("zipURL", ""));
                downloadPathsVO.setModifiedDate(jsonObjectAssessment.optString("ModifiedDate", ""));
                // Every parsed path starts out marked as not downloaded, as the string "false".
                downloadPathsVO.setIsDownloaded("false");
                assessmentDownloadPathsArrayList.add(downloadPathsVO);
            }
        } catch (JSONException e) {
            // A malformed response here stops the caller with an unchecked exception that wraps
            // the parse error.
            throw new IllegalStateException("Could not parse download paths response", e);
        }

        return assessmentDownloadPathsArrayList;
    }
}
