package com.cmcc.datiba.utils.analysis;

import android.content.Context;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.stonesun.mandroid.Track;

/**
 * Static wrappers around the Track SDK. Every Track call sits behind a check of
 * DaTiBaApplication.IS_DEBUG, so when that flag is true nothing is initialized, counted, timed or
 * crash-logged. Most public methods fix both tag and name from EventConstant. Only
 * onEventSubmitResultSuccess, onEventSubmitResultFailed and onRewardExchangeFailed take or build
 * the name from caller input.
 */
public class MATrackHelper {
    //--------------------------MATrackHelper自定义Event----------------------

    //用户 Event 注册成功
    public static final String MATRACK_EVENT_NAME_REGISTER_SUCCESS = "register_success";

    //用户 Event 登录成功
    public static final String MATRACK_EVENT_NAME_LOGIN_SUCCESS = "login_success";
    //用户 Event 登录失败
    public static final String MATRACK_EVENT_NAME_LOGIN_FAILED = "login_failed";
    //用户 Event 退出应用程序用时
    public static final String MATRACK_EVENT_NAME_LOGOUT_TIME = "logout_time";

    //问题答案 Event 提交答案成功
    public static final String MATRACK_EVENT_NAME_SUBMIT_ANSWER_SUCCESS = "submit_answer_success";

    //自定义 Event 每次点击暂存
    public static final String MATRACK_EVENT_NAME_TEMP_SAVE_CLICK_TIME = "temp_save_click_time";

    /**
     * MATrack特有的事件事件入口方法
     *
     * @param context   上下文
     * @param eventName 事件名称
     */
    public static void onEvent(Context context, String eventName) {
        // With the flag set, this call does nothing, so events raised while debugging never reach
        // Track.
        if (!DaTiBaApplication.IS_DEBUG) {
            // The single string goes in the slot that the tagged overload fills with the tag, and
            // the next slot is left empty. Both overloads pass eight string arguments in total.
            Track.onEvent(context, eventName, "", "", "", "", "", "", "");
        }
    }

    /**
     * MATrack特有的事件事件入口方法
     *
     * @param context    上下文
     * @param eventTag   事件tag
     * @param eventName  事件名称
     */
    private static void onEvent(Context context, String eventTag, String eventName) {
        if (!DaTiBaApplication.IS_DEBUG) {
            // The tag and name fill the first two string slots, and the remaining six are padded
            // with empty strings.
            Track.onEvent(context, eventTag, eventName, "", "", "", "", "", "");
        }
    }

    /**
     * MATrack特有的时间事件开始监测
     *
     * @param context    上下文
     * @param eventTag   事件tag
     * @param eventName  事件名称
     */
    private static void onEventStart(Context context, String eventTag, String eventName) {
        if (!DaTiBaApplication.IS_DEBUG) {
            // Same eight-string layout as the tagged onEvent, with the tag first and the name
            // second.
            Track.onEventStart(context, eventTag, eventName, "", "", "", "", "", "");
        }
    }

    /**
     * MATrack特有的时间事件结束监测
     *
     * @param context    上下文
     * @param eventTag   事件tag
     * @param eventName  事件名称
     */
    private static void onEventEnd(Context context, String eventTag, String eventName) {
        if (!DaTiBaApplication.IS_DEBUG) {
            // The end call takes only the tag and name, with no padding. Every *End method in this
            // class passes the same tag as its *Start partner, with NAME_END in place of
            // NAME_START.
            Track.onEventEnd(context, eventTag, eventName);
        }
    }

    /**
     * MATrack 初始化方法
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // Initialization is skipped under the same flag as every other wrapper. As a result, no
        // other method here calls into Track on a path where init was skipped.
        if (!DaTiBaApplication.IS_DEBUG) {
            Track.init(context);
        }
    }

    /**
     * MATrack onresume页面统计
     *
     * @param context 上下文
     */
    public static void onResume(Context context) {
        if (!DaTiBaApplication.IS_DEBUG) {
            Track.onResume(context);
        }
    }

    /**
     * MATrack onpause页面统计
     *
     * @param context 上下文
     */
    public static void onPause(Context context) {
        if (!DaTiBaApplication.IS_DEBUG) {
            Track.onPause(context);
        }
    }

    /**
     * MATrack SDK 开启捕获崩溃日志
     *
     * @param context 上下文
     */
    public static void startCatchCrashLog(Context context) {
        // Crash capture is registered through Track.onError. It is skipped in debug builds, so
        // crashes there are not captured by Track.
        if (!DaTiBaApplication.IS_DEBUG) {
            Track.onError(context);
        }
    }

    /***********************统计启动App耗时********************************/

    /**
     * 获取启动App开始耗时时间
     * @param context 上下文
     */
    public static void onLaunchStart(Context context){
        // onLaunchEnd must keep passing TAG_LAUNCH_APP, or the start and end halves no longer
        // share a tag.
        onEventStart(context, EventConstant.TAG_LAUNCH_APP, EventConstant.NAME_START);
    }

    /**
     * 获取启动App结束耗时时间
     * @param context 上下文
     */
    public static void onLaunchEnd(Context context){
        onEventEnd(context, EventConstant.TAG_LAUNCH_APP, EventConstant.NAME_END);
    }

    /***********************统计登录耗时********************************/

    /**
     * 登录成功次数
     * @param context 上下文
     */
    public static void onEventLoginSuccess(Context context){
        // All login outcome methods share TAG_LOGIN and differ only by name. Adding another login
        // result means adding a NAME_ constant, not a new tag.
        onEvent(context, EventConstant.TAG_LOGIN, EventConstant.NAME_SUCCESS);
    }

    /**
     * 密码错误次数
     * @param context 上下文
     */
    public static void onEventLoginPasswordError(Context context){
        onEvent(context, EventConstant.TAG_LOGIN, EventConstant.NAME_PASSWORD_ERROR);
    }

    /**
     * 还没注册次数
     * @param context 上下文
     */
    public static void onEventLoginNotRegistered(Context context){
        onEvent(context, EventConstant.TAG_LOGIN, EventConstant.NAME_NOT_REGISTERED);
    }

    /**
     * 激活状态(还没激活)次数
     * @param context 上下文
     */
    public static void onEventLoginInactive(Context context){
        onEvent(context, EventConstant.TAG_LOGIN, EventConstant.NAME_INACTIVE);
    }

    /**
     * 网络连接失败次数
     * @param context 上下文
     */
    public static void onEventLoginNetworkError(Context context){
        onEvent(context, EventConstant.TAG_LOGIN, EventConstant.NAME_NETWORK_ERROR);
    }

    /**
     * 当前APP不允许登陆次数
     * @param context 上下文
     */
    public static void onEventLoginNotAllow(Context context){
        onEvent(context, EventConstant.TAG_LOGIN, EventConstant.NAME_NOT_ALLOW);
    }

    /**
     * 其它错误次数
     * @param context 上下文
     */
    public static void onEventLoginOtherError(Context context){
        onEvent(context, EventConstant.TAG_LOGIN, EventConstant.NAME_OTHER_ERROR);
    }

    /**
     * 点击次数
     * @param context 上下文
     */
    public static void onEventLoginClickTime(Context context){
        // Clicks and requests use their own tags rather than TAG_LOGIN. They are therefore
        // recorded apart from the login outcomes.
        onEvent(context, EventConstant.TAG_CLICK_TIME_LOGIN, EventConstant.NAME_CLICK);
    }

    /**
     * 网络请求次数
     * @param context 上下文
     */
    public static void onEventLoginRequestTime(Context context){
        onEvent(context, EventConstant.TAG_REQUEST_TIME_LOGIN, EventConstant.NAME_REQUEST);
    }

    /**
     * 登录开始耗时
     * @param context 上下文
     */
    public static void onLoginStart(Context context){
        // Login timing uses TAG_TIME_DELAY_LOGIN_SUCCESS, a tag separate from TAG_LOGIN.
        // onLoginEnd passes the same tag.
        onEventStart(context, EventConstant.TAG_TIME_DELAY_LOGIN_SUCCESS, EventConstant.NAME_START);
    }

    /**
     * 登录结束耗时
     * @param context 上下文
     */
    public static void onLoginEnd(Context context){
        onEventEnd(context, EventConstant.TAG_TIME_DELAY_LOGIN_SUCCESS, EventConstant.NAME_END);
    }

    /***********************统计注册耗时********************************/

    /**
     * 注册成功次数
     * @param context 上下文
     */
    public static void onEventRegisterSuccess(Context context){
        onEvent(context, EventConstant.TAG_REGISTER, EventConstant.NAME_SUCCESS);
    }

    /**
     * 号码已注册
     * @param context 上下文
     */
    public static void onEventAlreadyRegistered(Context context){
        // Despite their general names, onEventAlreadyRegistered and onEventAuthCodeError record
        // under TAG_REGISTER. The reset-password auth-code error has its own method under
        // TAG_RESET_PASSWORD.
        onEvent(context, EventConstant.TAG_REGISTER, EventConstant.NAME_ALREADY_REGISTERED);
    }

    /**
     * 验证码错误
     * @param context 上下文
     */
    public static void onEventAuthCodeError(Context context){
        onEvent(context, EventConstant.TAG_REGISTER, EventConstant.NAME_AUTH_CODE_ERROR);
    }

    /**
     * 其它错误
     * @param context 上下文
     */
    public static void onEventRegisterOtherError(Context context){
        onEvent(context, EventConstant.TAG_REGISTER, EventConstant.NAME_OTHER_ERROR);
    }

    /**
     * 点击次数
     * @param context 上下文
     */
    public static void onEventRegisterClickTime(Context context){
        onEvent(context, EventConstant.TAG_CLICK_TIME_REGISTER, EventConstant.NAME_CLICK);
    }

    /**
     * 网络请求次数
     * @param context 上下文
     */
    public static void onEventRegisterRequestTime(Context context){
        onEvent(context, EventConstant.TAG_REQUEST_TIME_REGISTER, EventConstant.NAME_REQUEST);
    }

    /**
     * 注册开始耗时
     * @param context 上下文
     */
    public static void onRegisterStart(Context context){
        onEventStart(context, EventConstant.TAG_TIME_DELAY_REGISTER_SUCCESS, EventConstant.NAME_START);
    }

    /**
     * 注册结束耗时
     * @param context 上下文
     */
    public static void onRegisterEnd(Context context){
        onEventEnd(context, EventConstant.TAG_TIME_DELAY_REGISTER_SUCCESS, EventConstant.NAME_END);
    }

    /***********************统计修改密码耗时********************************/

    /**
     * 修改密码成功次数
     * @param context 上下文
     */
    public static void onEventChangePasswordSuccess(Context context){
        onEvent(context, EventConstant.TAG_CHANGE_PASSWORD, EventConstant.NAME_SUCCESS);
    }

    /**
     * 原密码错误
     * @param context 上下文
     */
    public static void onEventOldPasswordError(Context context){
        // NAME_OLD_PASSWORD_ERROR is used only with TAG_CHANGE_PASSWORD.
        onEvent(context, EventConstant.TAG_CHANGE_PASSWORD, EventConstant.NAME_OLD_PASSWORD_ERROR);
    }

    /**
     * 其它错误
     * @param context 上下文
     */
    public static void onEventChangePasswordOtherError(Context context){
        onEvent(context, EventConstant.TAG_CHANGE_PASSWORD, EventConstant.NAME_OTHER_ERROR);
    }

    /**
     * 点击次数
     * @param context 上下文
     */
    public static void onEventChangePasswordClickTime(Context context){
        onEvent(context, EventConstant.TAG_CLICK_TIME_CHANGE_PASSWORD, EventConstant.NAME_CLICK);
    }

    /**
     * 网络请求次数
     * @param context 上下文
     */
    public static void onEventChangePasswordReuqestTime(Context context){
        onEvent(context, EventConstant.TAG_REQUEST_TIME_CHANGE_PASSWORD, EventConstant.NAME_REQUEST);
    }

    /**
     * 修改密码开始耗时
     * @param context 上下文
     */
    public static void onChangePasswordStart(Context context){
        onEventStart(context, EventConstant.TAG_TIME_DELAY_CHANGE_PASSWORD_SUCCESS, EventConstant.NAME_START);
    }

    /**
     * 修改密码结束耗时
     * @param context 上下文
     */
    public static void onChangePasswordEnd(Context context){
        onEventEnd(context, EventConstant.TAG_TIME_DELAY_CHANGE_PASSWORD_SUCCESS, EventConstant.NAME_END);
    }

    /***********************统计重置密码耗时********************************/

    /**
     * 重置密码成功次数
     * @param context 上下文
     */
    public static void onEventResetPasswordSuccess(Context context){
        onEvent(context, EventConstant.TAG_RESET_PASSWORD, EventConstant.NAME_SUCCESS);
    }

    /**
     * 验证码错误
     * @param context 上下文
     */
    public static void onEventResetPasswordAuthCodeError(Context context){
        onEvent(context, EventConstant.TAG_RESET_PASSWORD, EventConstant.NAME_AUTH_CODE_ERROR);
    }

    /**
     * 其它错误
     * @param context 上下文
     */
    public static void onEventResetPasswordOtherError(Context context){
        onEvent(context, EventConstant.TAG_RESET_PASSWORD, EventConstant.NAME_OTHER_ERROR);
    }

    /**
     * 点击次数
     * @param context 上下文
     */
    public static void onEventResetPasswordClickTime(Context context){
        onEvent(context, EventConstant.TAG_CLICK_TIME_RESET_PASSWORD, EventConstant.NAME_CLICK);
    }

    /**
     * 网络请求次数
     * @param context 上下文
     */
    public static void onEventResetPasswordReuqestTime(Context context){
        onEvent(context, EventConstant.TAG_REQUEST_TIME_RESET_PASSWORD, EventConstant.NAME_REQUEST);
    }

    /**
     * 重置密码开始耗时
     * @param context 上下文
     */
    public static void onResetPasswordStart(Context context){
        onEventStart(context, EventConstant.TAG_TIME_DELAY_RESET_PASSWORD_SUCCESS, EventConstant.NAME_START);
    }

    /**
     * 重置密码结束耗时
     * @param context 上下文
     */
    public static void onResetPasswordEnd(Context context){
        onEventEnd(context, EventConstant.TAG_TIME_DELAY_RESET_PASSWORD_SUCCESS, EventConstant.NAME_END);
    }

    /***********************统计用户反馈耗时********************************/

    /**
     * 用户反馈成功次数
     * @param context 上下文
     */
    public static void onEventFeedbackSuccess(Context context){
        onEvent(context, EventConstant.TAG_FEEDBACK, EventConstant.NAME_SUCCESS);
    }

    /**
     * 用户反馈失败次数
     * @param context 上下文
     */
    public static void onEventFeedbackFailed(Context context){
        // Feedback records only NAME_SUCCESS and NAME_FAILED, with no finer error names.
        onEvent(context, EventConstant.TAG_FEEDBACK, EventConstant.NAME_FAILED);
    }

    /**
     * 点击次数
     * @param context 上下文
     */
    public static void onEventFeedbackClickTime(Context context){
        onEvent(context, EventConstant.TAG_CLICK_TIME_FEEDBACK, EventConstant.NAME_CLICK);
    }

    /**
     * 网络请求次数
     * @param context 上下文
     */
    public static void onEventFeedbackReuqestTime(Context context){
        onEvent(context, EventConstant.TAG_REQUEST_TIME_FEEDBACK, EventConstant.NAME_REQUEST);
    }

    /**
     * 用户反馈开始耗时
     * @param context 上下文
     */
    public static void onFeedbackStart(Context context){
        onEventStart(context, EventConstant.TAG_TIME_DELAY_FEEDBACK_COMMIT_SUCCESS, EventConstant.NAME_START);
    }

    /**
     * 用户反馈结束耗时
     * @param context 上下文
     */
    public static void onFeedbackEnd(Context context){
        onEventEnd(context, EventConstant.TAG_TIME_DELAY_FEEDBACK_COMMIT_SUCCESS, EventConstant.NAME_END);
    }

    /***********************统计获取验证码耗时********************************/

    /**
     * 获取验证码(重置密码)成功次数
     * @param context 上下文
     */
    public static void onEventGetAuthCodeResetPasswordSuccess(Context context){
        // The three auth-code successes sit under one TAG_GET_AUTH_CODE and differ by purpose in
        // the name. Failure is a single NAME_FAILED for all purposes, so failures cannot be told
        // apart by purpose.
        onEvent(context, EventConstant.TAG_GET_AUTH_CODE, EventConstant.NAME_GET_AUTH_CODE_RESET_PASSWORD_SUCCESS);
    }

    /**
     * 获取验证码(注册)成功次数
     * @param context 上下文
     */
    public static void onEventGetAuthCodeRegisterSuccess(Context context){
        onEvent(context, EventConstant.TAG_GET_AUTH_CODE, EventConstant.NAME_GET_AUTH_CODE_REGISTER_SUCCESS);
    }

    /**
     * 获取验证码(绑定手机号)成功次数
     * @param context 上下文
     */
    public static void onEventGetAuthCodeBindPhoneSuccess(Context context){
        onEvent(context, EventConstant.TAG_GET_AUTH_CODE, EventConstant.NAME_GET_AUTH_CODE_BIND_PHONE_SUCCESS);
    }

    /**
     * 获取验证码失败次数
     * @param context 上下文
     */
    public static void onEventGetAuthCodeFailed(Context context){
        onEvent(context, EventConstant.TAG_GET_AUTH_CODE, EventConstant.NAME_FAILED);
    }

    /**
     * 点击次数
     * @param context 上下文
     */
    public static void onEventGetAuthCodeClickTime(Context context){
        onEvent(context, EventConstant.TAG_CLICK_TIME_GET_AUTH_CODE, EventConstant.NAME_CLICK);
    }

    /**
     * 网络请求次数
     * @param context 上下文
     */
    public static void onEventGetAuthCodeReuqestTime(Context context){
        onEvent(context, EventConstant.TAG_REQUEST_TIME_GET_AUTH_CODE, EventConstant.NAME_REQUEST);
    }

    /**
     * 获取验证码开始耗时
     * @param context 上下文
     */
    public static void onGetAuthCodeStart(Context context){
        onEventStart(context, EventConstant.TAG_TIME_DELAY_GET_AUTH_CODE_SUCCESS, EventConstant.NAME_START);
    }

    /**
     * 获取验证码结束耗时
     * @param context 上下文
     */
    public static void onGetAuthCodeEnd(Context context){
        onEventEnd(context, EventConstant.TAG_TIME_DELAY_GET_AUTH_CODE_SUCCESS, EventConstant.NAME_END);
    }

    /***********************统计提交题目答案耗时********************************/

    /**
     * 单类别的提交成功件数
     * @param context 上下文
     * @param title 所在界面的标题
     */
    public static void onEventSubmitResultSuccess(Context context,String title){
        // No separator is inserted. For example, a title of "A" gives "Asuccess", and a null title
        // gives "nullsuccess" by Java string concatenation.
        String nameTitle = title+EventConstant.NAME_SUCCESS;
        // Two events go out per call under the same tag: the per-title name, then the plain
        // NAME_SUCCESS. The plain name therefore counts every title together.
        onEvent(context, EventConstant.TAG_COMMIT_ANSWER,nameTitle);
        onEvent(context, EventConstant.TAG_COMMIT_ANSWER, EventConstant.NAME_SUCCESS);
    }

    /**
     * 单类别的提交失败件数
     * @param context 上下文
     * @param title 所在界面的标题
     */
    public static void onEventSubmitResultFailed(Context context,String title){
        // A title of "A" gives "Afailed". As with success, both a per-title and a plain
        // NAME_FAILED event are sent under TAG_COMMIT_ANSWER.
        String nameTitle = title+EventConstant.NAME_FAILED;
        onEvent(context, EventConstant.TAG_COMMIT_ANSWER, nameTitle);
        onEvent(context, EventConstant.TAG_COMMIT_ANSWER, EventConstant.NAME_FAILED);
    }

    /**
     * 提交的网络请求次数
     * @param context 上下文
     */
    public static void onEventSubmitResultReuqestTime(Context context){
        onEvent(context, EventConstant.TAG_REQUEST_TIME_COMMIT_ANSWER, EventConstant.NAME_REQUEST);
    }

    /**
     * 提交结果开始耗时
     * @param context 上下文
     */
    public static void onSubmitResultStart(Context context){
        onEventStart(context, EventConstant.TAG_TIME_DELAY_COMMIT_ANSWER_SUCCESS, EventConstant.NAME_START);
    }

    /**
     * 提交结果结束耗时
     * @param context 上下文
     */
    public static void onSubmitResultEnd(Context context){
        onEventEnd(context, EventConstant.TAG_TIME_DELAY_COMMIT_ANSWER_SUCCESS, EventConstant.NAME_END);
    }

    /******************统计备忘录、打回件数列表接口**************************/

    /**
     * 获取备忘录列表成功次数
     * @param context 上下文
     */
    public static void onGetTempSaveListSuccess(Context context){
        // This class does not inspect the list. The caller decides between NAME_SUCCESS_NOT_EMPTY
        // and NAME_SUCCESS_BUT_EMPTY by choosing which of the two methods to call.
        onEvent(context, EventConstant.TAG_GET_TEMP_SAVE_LIST, EventConstant.NAME_SUCCESS_NOT_EMPTY);
    }

    /**
     * 获取备忘录列表成功但没有数据
     * @param context 上下文
     */
    public static void onGetTempSaveListSuccessButNoData(Context context){
        onEvent(context, EventConstant.TAG_GET_TEMP_SAVE_LIST, EventConstant.NAME_SUCCESS_BUT_EMPTY);
    }

    /**
     * 获取备忘录列表失败次数
     * @param context 上下文
     */
    public static void onGetTempSaveListFailed(Context context){
        onEvent(context, EventConstant.TAG_GET_TEMP_SAVE_LIST, EventConstant.NAME_FAILED);
    }

    /**
     * 获取打回列表成功次数
     * @param context 上下文
     */
    public static void onGetReturnListSuccess(Context context){
        onEvent(context, EventConstant.TAG_GET_RETURN_LIST, EventConstant.NAME_SUCCESS_NOT_EMPTY);
    }

    /**
     * 获取打回列表成功但没有数据
     * @param context 上下文
     */
    public static void onGetReturnListSuccessButNoData(Context context){
        onEvent(context, EventConstant.TAG_GET_RETURN_LIST, EventConstant.NAME_SUCCESS_BUT_EMPTY);
    }

    /**
     * 获取打回列表失败次数
     * @param context 上下文
     */
    public static void onGetReturnListFailed(Context context){
        onEvent(context, EventConstant.TAG_GET_RETURN_LIST, EventConstant.NAME_FAILED);
    }

    /**
     * 获取消息列表成功次数
     * @param context 上下文
     */
    public static void onGetMessageListSuccess(Context context){
        // Message list follows the same three-name scheme as the memo and returned lists: not
        // empty, empty, failed.
        onEvent(context, EventConstant.TAG_GET_MESSAGE_LIST, EventConstant.NAME_SUCCESS_NOT_EMPTY);
    }

    /**
     * 获取消息列表成功但没有数据
     * @param context 上下文
     */
    public static void onGetMessageListSuccessButNoData(Context context){
        onEvent(context, EventConstant.TAG_GET_MESSAGE_LIST, EventConstant.NAME_SUCCESS_BUT_EMPTY);
    }

    /**
     * 获取消息列表失败次数
     * @param context 上下文
     */
    public static void onGetMessageListFailed(Context context){
        onEvent(context, EventConstant.TAG_GET_MESSAGE_LIST, EventConstant.NAME_FAILED);
    }

    /***********************获取奖励列表次数(收入)********************************/

    /**
     * 获取收入奖励列表成功次数
     * @param context 上下文
     */
    public static void onGetRewardListIncomeSuccess(Context context){
        // Income and expenditure lists use separate tags, so their counts never mix, even though
        // the names are shared.
        onEvent(context, EventConstant.TAG_GET_REWARD_LIST_INCOME, EventConstant.NAME_SUCCESS_NOT_EMPTY);
    }

    /**
     * 获取收入奖励列表成功但没有数据
     * @param context 上下文
     */
    public static void onGetRewardListIncomeSuccessButNoData(Context context){
        onEvent(context, EventConstant.TAG_GET_REWARD_LIST_INCOME, EventConstant.NAME_SUCCESS_BUT_EMPTY);
    }

    /**
     * 获取收入奖励列表失败次数
     * @param context 上下文
     */
    public static void onGetRewardListIncomeFailed(Context context){
        onEvent(context, EventConstant.TAG_GET_REWARD_LIST_INCOME, EventConstant.NAME_FAILED);
    }

    /**
     * 获取支出奖励列表成功次数
     * @param context 上下文
     */
    public static void onGetRewardListExpenditureSuccess(Context context){
        onEvent(context, EventConstant.TAG_GET_REWARD_LIST_EXPENDITURE, EventConstant.NAME_SUCCESS_NOT_EMPTY);
    }

    /**
     * 获取支出奖励列表成功但没有数据
     * @param context 上下文
     */
    public static void onGetRewardListExpenditureSuccessButNoData(Context context){
        onEvent(context, EventConstant.TAG_GET_REWARD_LIST_EXPENDITURE, EventConstant.NAME_SUCCESS_BUT_EMPTY);
    }

    /**
     * 获取支出奖励列表失败次数
     * @param context 上下文
     */
    public static void onGetRewardListExpenditureFailed(Context context){
        onEvent(context, EventConstant.TAG_GET_REWARD_LIST_EXPENDITURE, EventConstant.NAME_FAILED);
    }

    /**************************统计接口耗时********************************/

    /**
     * 获取备忘录列表耗时开始
     * @param context 上下文
     */
    public static void onGetTempSaveListStart(Context context){
        // The list timings below each pair a Start and End method on one TAG_TIME_DELAY_*
        // constant. These tags are distinct from the list outcome tags above.
        onEventStart(context, EventConstant.TAG_TIME_DELAY_GET_TEMP_SAVE_LIST_SUCCESS, EventConstant.NAME_START);
    }

    /**
     * 获取备忘录列表耗时结束
     * @param context 上下文
     */
    public static void onGetTempSaveListEnd(Context context){
        onEventEnd(context, EventConstant.TAG_TIME_DELAY_GET_TEMP_SAVE_LIST_SUCCESS, EventConstant.NAME_END);
    }

    /**
     * 获取打回列表耗时开始
     * @param context 上下文
     */
    public static void onGetReturnListStart(Context context){
        onEventStart(context, EventConstant.TAG_TIME_DELAY_GET_RETURN_LIST_SUCCESS, EventConstant.NAME_START);
    }

    /**
     * 获取打回列表耗时结束
     * @param context 上下文
     */
    public static void onGetReturnListEnd(Context context){
        onEventEnd(context, EventConstant.TAG_TIME_DELAY_GET_RETURN_LIST_SUCCESS, EventConstant.NAME_END);
    }

    /**
     * 获取消息列表耗时开始
     * @param context 上下文
     */
    public static void onGetMessageListStart(Context context){
        onEventStart(context, EventConstant.TAG_TIME_DELAY_GET_MESSAGE_LIST_SUCCESS, EventConstant.NAME_START);
    }

    /**
     * 获取消息列表耗时结束
     * @param context 上下文
     */
    public static void onGetMessageListEnd(Context context){
        onEventEnd(context, EventConstant.TAG_TIME_DELAY_GET_MESSAGE_LIST_SUCCESS, EventConstant.NAME_END);
    }

    /**
     * 获取收入奖励列表耗时开始
     * @param context 上下文
     */
    public static void onGetRewardListIncomeStart(Context context){
        onEventStart(context, EventConstant.TAG_TIME_DELAY_GET_REWARD_LIST_INCOME_SUCCESS, EventConstant.NAME_START);
    }

    /**
     * 获取收入奖励列表耗时结束
     * @param context 上下文
     */
    public static void onGetRewardListIncomeEnd(Context context){
        onEventEnd(context, EventConstant.TAG_TIME_DELAY_GET_REWARD_LIST_INCOME_SUCCESS, EventConstant.NAME_END);
    }

    /**
     * 获取支出奖励列表耗时开始
     * @param context 上下文
     */
    public static void onGetRewardListExpenditureStart(Context context){
        onEventStart(context, EventConstant.TAG_TIME_DELAY_GET_REWARD_LIST_EXPENDITURE_SUCCESS, EventConstant.NAME_START);
    }

    /**
     * 获取支出奖励列表耗时结束
     * @param context 上下文
     */
    public static void onGetRewardListExpenditureEnd(Context context){
        onEventEnd(context, EventConstant.TAG_TIME_DELAY_GET_REWARD_LIST_EXPENDITURE_SUCCESS, EventConstant.NAME_END);
    }

    /**
     * 获取东湖xml试卷耗时开始
     * @param context 上下文
     */
    public static void onGetXmlPaperStart(Context context){
        // The XML paper timing has only a start and end pair here, with no success or failure
        // count methods.
        onEventStart(context, EventConstant.TAG_TIME_DELAY_GET_XML_PAPER_SUCCESS, EventConstant.NAME_START);
    }

    /**
     * 获取东湖xml试卷耗时结束
     * @param context 上下文
     */
    public static void onGetXmlPaperEnd(Context context){
        onEventEnd(context, EventConstant.TAG_TIME_DELAY_GET_XML_PAPER_SUCCESS, EventConstant.NAME_END);
    }

    /***********************远程支持模块功能[上传文件、下载文件、扫描二维码]********************************/

    /**
     * 试题包下载成功次数
     * @param context 上下文
     */
    public static void onOtsTestDownloadFileSuccess(Context context){
        // All remote-support outcomes share TAG_OTS_TEST. The action, file download, upload or
        // scan, is carried in the name, so each action has its own success and failure names.
        onEvent(context, EventConstant.TAG_OTS_TEST, EventConstant.NAME_DOWNLOAD_FILE_SUCCESS);
    }

    /**
     * 上传文件成功次数
     * @param context 上下文
     */
    public static void onOtsTestUploadFileSuccess(Context context){
        onEvent(context, EventConstant.TAG_OTS_TEST, EventConstant.NAME_UPLOAD_FILE_SUCCESS);
    }

    /**
     * 扫描二维码成功次数
     * @param context 上下文
     */
    public static void onOtsTestWebScanSuccess(Context context){
        onEvent(context, EventConstant.TAG_OTS_TEST, EventConstant.NAME_WEB_SCAN_SUCCESS);
    }

    /**
     * 试题包下载失败次数
     * @param context 上下文
     */
    public static void onOtsTestDownloadFileFailed(Context context){
        onEvent(context, EventConstant.TAG_OTS_TEST, EventConstant.NAME_DOWNLOAD_FILE_FAILED);
    }

    /**
     * 上传文件失败次数
     * @param context 上下文
     */
    public static void onOtsTestUploadFileFailed(Context context){
        onEvent(context, EventConstant.TAG_OTS_TEST, EventConstant.NAME_UPLOAD_FILE_FAILED);
    }

    /**
     * 扫描二维码失败次数
     * @param context 上下文
     */
    public static void onOtsTestWebScanFailed(Context context){
        onEvent(context, EventConstant.TAG_OTS_TEST, EventConstant.NAME_WEB_SCAN_FAILED);
    }

    /**
     * 下载试题包耗时开始
     * @param context 上下文
     */
    public static void onOtsTestDownloadFileStart(Context context){
        // Unlike the outcomes, the timings give each action its own tag:
        // TAG_TIME_DELAY_DOWNLOAD_FILE_SUCCESS, TAG_TIME_DELAY_UPLOAD_FILE_SUCCESS and
        // TAG_TIME_DELAY_WEB_SCAN_SUCCESS.
        onEventStart(context, EventConstant.TAG_TIME_DELAY_DOWNLOAD_FILE_SUCCESS, EventConstant.NAME_START);
    }

    /**
     * 下载试题包耗时结束
     * @param context 上下文
     */
    public static void onOtsTestDownloadFileEnd(Context context){
        onEventEnd(context, EventConstant.TAG_TIME_DELAY_DOWNLOAD_FILE_SUCCESS, EventConstant.NAME_END);
    }

    /**
     * 上传文件耗时开始
     * @param context 上下文
     */
    public static void onOtsTestUploadFileStart(Context context){
        onEventStart(context, EventConstant.TAG_TIME_DELAY_UPLOAD_FILE_SUCCESS, EventConstant.NAME_START);
    }

    /**
     * 上传文件耗时结束
     * @param context 上下文
     */
    public static void onOtsTestUploadFileEnd(Context context){
        onEventEnd(context, EventConstant.TAG_TIME_DELAY_UPLOAD_FILE_SUCCESS, EventConstant.NAME_END);
    }

    /**
     * 扫描二维码耗时开始
     * @param context 上下文
     */
    public static void onOtsTestWebScanStart(Context context){
        onEventStart(context, EventConstant.TAG_TIME_DELAY_WEB_SCAN_SUCCESS, EventConstant.NAME_START);
    }

    /**
     * 扫描二维码耗时结束
     * @param context 上下文
     */
    public static void onOtsTestWebScanEnd(Context context){
        onEventEnd(context, EventConstant.TAG_TIME_DELAY_WEB_SCAN_SUCCESS, EventConstant.NAME_END);
    }

    /***********************获取奖励现金和余额功能********************************/

    /**
     * 获取奖励余额成功次数
     * @param context 上下文
     */
    public static void onGetRewardBalanceSuccess(Context context){
        // Balance records plain NAME_SUCCESS, not the not-empty and empty split used by the list
        // fetches.
        onEvent(context, EventConstant.TAG_GET_REWARD_BALANCE, EventConstant.NAME_SUCCESS);
    }

    /**
     * 获取奖励余额失败次数
     * @param context 上下文
     */
    public static void onGetRewardBalanceFailed(Context context){
        onEvent(context, EventConstant.TAG_GET_REWARD_BALANCE, EventConstant.NAME_FAILED);
    }

    /**
     * 获取奖励余额耗时开始
     * @param context 上下文
     */
    public static void onGetRewardBalanceStart(Context context){
        // This uses TAG_TIME_DELAY_GET_REWARD_SUCCESS, whose value is
        // "time_delay_get_reward_balance". onGetRewardBalanceEnd must pass the same constant.
        onEventStart(context, EventConstant.TAG_TIME_DELAY_GET_REWARD_SUCCESS, EventConstant.NAME_START);
    }

    /**
     * 获取奖励余额耗时结束
     * @param context 上下文
     */
    public static void onGetRewardBalanceEnd(Context context){
        onEventEnd(context, EventConstant.TAG_TIME_DELAY_GET_REWARD_SUCCESS, EventConstant.NAME_END);
    }

    /***********************奖励兑现功能********************************/

    /**
     * 奖励兑现成功成功次数
     * @param context 上下文
     */
    public static void onRewardExchangeSuccess(Context context){
        // Success uses the shared NAME_SUCCESS, while failure below takes its name from the
        // caller.
        onEvent(context, EventConstant.TAG_REWARD_EXCHANGE, EventConstant.NAME_SUCCESS);
    }

    /**
     * 奖励兑现失败
     * @param context 上下文
     * @param errorInfo 返回错误码
     */
    public static void onRewardExchangeFailed(Context context,String errorInfo){
        // The caller's errorInfo is used as the name as is, so each distinct error string becomes
        // its own name under TAG_REWARD_EXCHANGE. No shared failure name exists for this tag.
        onEvent(context, EventConstant.TAG_REWARD_EXCHANGE,errorInfo);
    }

    /**
     * 奖励兑现耗时开始
     * @param context 上下文
     */
    public static void onRewardExchangeStart(Context context){
        onEventStart(context, EventConstant.TAG_TIME_DELAY_REWARD_EXCHANGE_SUCCESS, EventConstant.NAME_START);
    }

    /**
     * 奖励兑现耗时结束
     * @param context 上下文
     */
    public static void onRewardExchangeEnd(Context context){
        onEventEnd(context, EventConstant.TAG_TIME_DELAY_REWARD_EXCHANGE_SUCCESS, EventConstant.NAME_END);
    }

    /***********************小卷子按钮功能********************************/

    /**
     * 点击按钮次数
     * @param context 上下文
     */
    public static void onButtonQuestionnaireClickTime(Context context){
        // Only a click count is recorded for this button, with no outcome or timing.
        onEvent(context, EventConstant.TAG_CLICK_TIME_BUTTON_QUESTIONNAIRE, EventConstant.NAME_CLICK);
    }

    /***********************获取测试包列表功能********************************/

    /**
     * 获取测试包列表成功次数
     * @param context 上下文
     */
    public static void onGetJsonProjectListSuccess(Context context){
        // The JSON project list records plain NAME_SUCCESS without an empty-list distinction,
        // unlike the memo, returned, message and reward lists.
        onEvent(context, EventConstant.TAG_GET_JSON_PROJECT_LIST, EventConstant.NAME_SUCCESS);
    }

    /**
     * 获取测试包列表失败次数
     * @param context 上下文
     */
    public static void onGetJsonProjectListFailed(Context context){
        onEvent(context, EventConstant.TAG_GET_JSON_PROJECT_LIST, EventConstant.NAME_FAILED);
    }

    /**
     * 获取测试包列表耗时开始
     * @param context 上下文
     */
    public static void onGetJsonProjectListStart(Context context){
        // onGetJsonProjectListEnd must pass the same TAG_TIME_DELAY_GET_JSON_PROJECT_LIST_SUCCESS
        // tag as this start call.
        onEventStart(context, EventConstant.TAG_TIME_DELAY_GET_JSON_PROJECT_LIST_SUCCESS, EventConstant.NAME_START);
    }

    /**
     * 获取测试包列表功能耗时结束
     * @param context 上下文
     */
    public static void onGetJsonProjectListEnd(Context context){
        onEventEnd(context, EventConstant.TAG_TIME_DELAY_GET_JSON_PROJECT_LIST_SUCCESS, EventConstant.NAME_END);
    }

}
