/*
 * Fetches the tagged records for one user id and turns the server's JSON array into
 * RecordProjectInfo objects. For index 0, prepareRequest adds a single form request that
 * NetworkJsonHelper builds from the id. handleResponse reports exactly one outcome per reply. It
 * completes with the parsed list on result code 0 and gives error 3 on codes 2 or 4. It gives
 * error 101 for any other reply, or when the body is not a JSON array.
 */
package com.cmcc.datiba.engine.task;

import com.cmcc.datiba.bean.RecordProjectInfo;
import com.cmcc.datiba.engine.DTBHttpRequest;
import com.cmcc.datiba.engine.DTBHttpResponse;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.framework.log.LogTracer;
import com.cmcc.framework.task.BaseRequest;
import com.cmcc.framework.task.BaseResponse;
import com.cmcc.framework.task.BaseTask;
import com.example.datiba.utils.SerUrlS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets all tagged tasks of a user.
 */
public class GetAllTaskTaggedTask extends BaseTask {

    private String mUId;

    public GetAllTaskTaggedTask(String uid) {
        super(DTBTaskType.GET_ALL_TASK_TAGEED_TASK);
        mUId = uid;
    }

    @Override
    protected void prepareRequest(int index) {
        super.prepareRequest(index);
        // Only the first request slot is filled; other indexes add nothing.
        if (index == 0) {
            DTBHttpRequest request = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "getAllTaskTagged.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            request.setUrl(url);
            request.setFormParam(NetworkJsonHelper.generateGetAllTaskTagged(mUId));
            addRequest(request);
        }
    }

    @Override
    public void handleResponse(BaseRequest req, BaseResponse resp) {
        super.handleResponse(req, resp);
        String errorInfo = null;
        if (resp != null && resp instanceof DTBHttpResponse) {
            DTBHttpResponse httpResponse = (DTBHttpResponse) resp;
            errorInfo = httpResponse.getDTBErrorInfo();
            if (httpResponse.getResult() == 0) {
                List<RecordProjectInfo> participationProjects = new ArrayList<RecordProjectInfo>();
                String result = httpResponse.getJsonStr();
                JSONArray array;
                try {
                    // A body that is not a JSON array ends the task with error 101 and no list.
                    array = new JSONArray(result);
                } catch (JSONException e) {
                    notifyTaskError(101, errorInfo);
                    LogTracer.printException(e);
                    return;
                }
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // Each element is parsed on its own, so a bad element is logged and
                        // skipped: an array of three with one malformed object completes with two
                        // records.
                        try {
                            JSONObject json = array.getJSONObject(i);
                            RecordProjectInfo pp = new RecordProjectInfo();
                            pp.parseJson(json);
                            participationProjects.add(pp);
                        } catch (JSONException e) {
                            LogTracer.printException(e);
                        }
                    }
                }
                // An empty array still completes, with an empty list.
                notifyTaskCompleted(0, participationProjects);
                return;
            } else if (httpResponse.getResult() == 2
                    || httpResponse.getResult() == 4) {
                // 未登录或需要重新登录
                notifyTaskError(3, null);
                return;
            }
        }
        // Reached for a null or non-DTBHttpResponse reply, where errorInfo stays null, and for
        // result codes other than 0, 2 and 4.
        notifyTaskError(101, errorInfo);
    }
}
