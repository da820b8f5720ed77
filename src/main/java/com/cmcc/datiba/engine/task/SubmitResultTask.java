/*
 * Uploads one answer sheet and reports the integer the server sends back. The constructor only
 * stores fifteen strings. For index 0, prepareRequest hands them in a fixed order to
 * NetworkJsonHelper, which builds the form for submitResult.action. On result code 0,
 * handleResponse treats the reply body as Base64 text, decodes it to JSON and completes with the
 * parsed "result" field. Codes 2 and 4 map to error 3, and every other reply, or a body that
 * cannot be parsed, gives error 2.
 */
package com.cmcc.datiba.engine.task;

import com.cmcc.datiba.engine.DTBHttpRequest;
import com.cmcc.datiba.engine.DTBHttpResponse;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.utils.encrypt.Base64;
import com.cmcc.framework.log.LogTracer;
import com.cmcc.framework.task.BaseRequest;
import com.cmcc.framework.task.BaseResponse;
import com.cmcc.framework.task.BaseTask;
import com.example.datiba.utils.SerUrlS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <问卷结果上传>
 */
public class SubmitResultTask extends BaseTask {

    /**
     * 返回的json字段
     */
    private static final String JSON_KEY_RESULT = "result";

    /**
     * 提交成功
     */
    private static final String SUBMIT_RESULT_SUCCESS = "1";
    /**
     * 用户id
     */
    private String mUserId;

    /**
     * 标记标识
     */
    private String mIsTag;

    /**
     * 问卷代号
     */
    private String mPrCode;

    /**
     * 问卷编号
     */
    private String mScode;

    /**
     * 样本状态
     */
    private String mSampleState;

    /**
     * ip地址
     */
    private String mIpAddress;

    /**
     * 开始答题时间
     */
    private String mBeginTime;

    /**
     * 结束答题时间
     */
    private String mEndTime;

    /**
     * 答题字段
     */
    private String mResultField;

    /**
     * 答题结果值
     */
    private String mResultValue;

    /**
     * 样本编号
     */
    private String mSampleId;

    /**
     * 起始位置信息
     */
    private String mSLocation;

    /**
     * 终止位置信息
     */
    private String mELocation;

    /**
     * 每页答题时间
     */
    private String mPerPageTime;

    /**
     * 断点页码
     */
    private String mInterruptPageId;

    /**
     * Stores the values unchanged; userId is passed fourteenth, after perPageTime, which is not
     * the order the fields are declared in.
     */
    public SubmitResultTask(String prCode, String isTag, String sCode, String sampleState, String ipAddress,
            String beginTime, String endTime, String resultField, String resultValue, String sampleId,
            String sLocation, String eLoaction, String perPageTime, String userId, String interruptPageId) {
        super(DTBTaskType.SUBMIT_RESULT_TASK);
        this.mPrCode = prCode;
        this.mIsTag = isTag;
        this.mScode = sCode;
        this.mSampleState = sampleState;
        this.mIpAddress = ipAddress;
        this.mBeginTime = beginTime;
        this.mEndTime = endTime;
        this.mResultField = resultField;
        this.mResultValue = resultValue;
        this.mSampleId = sampleId;
        this.mSLocation = sLocation;
        this.mELocation = eLoaction;
        this.mPerPageTime = perPageTime;
        this.mUserId = userId;
        this.mInterruptPageId = interruptPageId;
    }

    /**
     * 初始化Request参数(网络请求参数设置)
     * 
     * @see com.cmcc.framework.task.BaseTask#prepareRequest(int)
     */
    @Override
    protected void prepareRequest(int index) {
        super.prepareRequest(index);
        if (index == 0) {
            DTBHttpRequest request = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "submitResult.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            request.setUrl(url);
            // All arguments are Strings, so the compiler cannot catch a swapped pair; this order
            // must match the parameter order of generateSubmitResultJson.
            request.setFormParam(NetworkJsonHelper.generateSubmitResultJson(this.mPrCode, this.mIsTag, this.mScode,
                    this.mSampleState, this.mIpAddress, this.mBeginTime, this.mEndTime, this.mResultField,
                    this.mResultValue, this.mSampleId, this.mSLocation, this.mELocation, mPerPageTime, this.mUserId,
                    mInterruptPageId));
            addRequest(request);
        }
    }

    /**
     * 网络返回信息的处理
     * 
     * @see com.cmcc.framework.task.BaseTask#handleResponse(com.cmcc.framework
     *      .task.BaseRequest, com.cmcc.framework.task.BaseResponse)
     */
    @Override
    public void handleResponse(BaseRequest req, BaseResponse resp) {
        super.handleResponse(req, resp);
        String errorInfo = null;
        if (resp != null && resp instanceof DTBHttpResponse) {
            DTBHttpResponse httpResponse = (DTBHttpResponse) resp;
            errorInfo = httpResponse.getDTBErrorInfo();
            if (httpResponse.getResult() == 0) {
                String result = httpResponse.getJsonStr();
                // 返回内容为Base64编码的json
                byte[] encryText = result.getBytes();
                // getBytes and new String both use the platform default charset, and the decoded
                // bytes are read as JSON text in that charset.
                String jsonStr = new String(Base64.decode(encryText));

                JSONObject json = null;
                try {
                    json = new JSONObject(jsonStr);
                    // optString gives an empty string when the key is missing, and parseInt then
                    // throws. A reply such as {"result":"1"} completes with the integer 1, and the
                    // listener decides what the number means.
                    String sampleCodeStr = json.optString("result");
                    notifyTaskCompleted(0, Integer.parseInt(sampleCodeStr));
                    return;
                } catch (JSONException | NumberFormatException e) {
                    // Malformed JSON or a non-integer result ends with error 2, the same code as a
                    // failed request, rather than the 101 the tag list task uses.
                    e.printStackTrace();
                    notifyTaskError(2, errorInfo);
                    return;
                }

            } else if (httpResponse.getResult() == 2
                    || httpResponse.getResult() == 4) {
                // 未登录或需要重新登录
                notifyTaskError(3, null);
                return;
            }
        }
        // Reached for a null or non-DTBHttpResponse reply and for codes other than 0, 2 and 4;
        // errorInfo is null when the reply is null or not a DTBHttpResponse.
        notifyTaskError(2, errorInfo);
    }
}
