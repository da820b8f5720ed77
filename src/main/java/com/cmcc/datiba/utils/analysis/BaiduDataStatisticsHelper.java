/*
 * Wraps the Baidu mobile statistics SDK (StatService) behind one lazily created instance,
 * configured from app metadata. getInstance must be called first: on its first call it reads the
 * app key, the collection switch and the channel, then runs init, which configures the SDK and
 * stores the switch in a static flag. Each public tracking method passes a fixed event tag and
 * label to one of three private funnels. onEvent counts one occurrence, while onEventStart and
 * onEventEnd bracket a timed interval under one tag. The funnels and the page and lifecycle hooks
 * reach the SDK and log a debug line only when the switch is on.
 */
package com.cmcc.datiba.utils.analysis;

import android.content.Context;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.cmcc.datiba.utils.AppMetaDataParser;
import com.cmcc.framework.log.LogTracer;

/**
 * BaiduDataStatisticsHelper工具类
 * 百度数据统计管理单例
 */

public class BaiduDataStatisticsHelper {
    private static final String TAG = BaiduDataStatisticsHelper.class.getSimpleName();
    /**
     * Created once by getInstance and reused after that; the private constructor leaves no other
     * way to get an instance.
     */
    private static BaiduDataStatisticsHelper mInstance = null;
    /**
     * Static and false by default. It is set only in init and read by every forwarding method, so
     * nothing is sent until getInstance has run with collection enabled in metadata.
     */
    private static boolean mIsCollectData = false;

    private BaiduDataStatisticsHelper() {

    }

    /**
     * Only the first call reads metadata and configures the SDK. Later calls ignore their context
     * and return the stored instance, so the key, switch and channel stay as first read. Debug
     * output is fixed off here, whatever the metadata says.
     */
    public static BaiduDataStatisticsHelper getInstance(Context context) {
        if (mInstance == null) {
            String appKey = AppMetaDataParser.getDataStatisticsAppKey(context);
            boolean isCollectData = AppMetaDataParser.getIsDataStatisticsCollect(context);
            boolean isDebugOn = false;
            String appChannel = AppMetaDataParser.getAppChannel(context);

            mInstance = new BaiduDataStatisticsHelper();
            mInstance.init(context, appKey, isCollectData, isDebugOn, appChannel);
        }
        return mInstance;
    }

    /**
     * 数据统计、活动时长统计及异常错误分析功能是否开启
     *
     * @param isDebugOn 是否调试开启
     */
    private void init(Context context, String appKey, boolean isCollectData, boolean isDebugOn, String appChannel) {
        // The SDK configuration below runs whether collection is on or off; the flag only gates
        // the tracking calls made later.
        mIsCollectData = isCollectData;

        // The app key from metadata is registered first, then a session timeout value of 30,
        // before the collection and sending settings.
        StatService.setAppKey(appKey);
        StatService.setSessionTimeOut(30);

        // 设置自动采集
        StatService.setOn(context, 1);
        // 设置延迟发送日志
        StatService.setLogSenderDelayed(10);
        // 设置启动发送策略
        StatService.setSendLogStrategy(context, SendStrategyEnum.SET_TIME_INTERVAL, 1, isDebugOn);
        // 设置调试模式
        StatService.setDebugOn(isDebugOn);
        // 设置渠道
        StatService.setAppChannel(context, appChannel,true);
    }

    /**
     * 开始计时，与onEnd配对使用，计算一个时间段的
     *
     * @param eventTag   事件名称。可以帮助分析专题区分自定义事件
     * @param eventLabel 事件标签。事件在分析专题中的展现名称
     */
    private void onEventStart(Context context, String eventTag, String eventLabel) {
        // In every wrapper below, the start and end of one interval share a tag but use the labels
        // start and end. For example, time_delay_login_success/start is followed by
        // time_delay_login_success/end. The log line calls the label eventName.
        if (mIsCollectData) {
            StatService.onEventStart(context, eventTag, eventLabel);
            LogTracer.printLogLevelDebug(TAG, "onEventStart, eventTag = " + eventTag + ", eventName = " + eventLabel);
        }
    }

    /**
     * 结束计时。与onStart配对使用，计算一个时间段的
     *
     * @param eventTag   事件名称。可以帮助分析专题区分自定义事件
     * @param eventLabel 事件标签。事件在分析专题中的展现名称
     */
    private void onEventEnd(Context context, String eventTag, String eventLabel) {
        // Closes an interval opened by onEventStart under the same tag. The flag is set once in
        // init and never changes, so either both halves of a pair reach the SDK or neither does.
        if (mIsCollectData) {
            StatService.onEventEnd(context, eventTag, eventLabel);
            LogTracer.printLogLevelDebug(TAG, "onEventEnd, eventTag = " + eventTag + ", eventName = " + eventLabel);
        }
    }

    /**
     * 手动触发Activity onPageEnd
     *
     * @param pageName
     */
    public void onPageEnd(Context context, String pageName) {
        // Forwards the caller's page name as given; nothing here checks that it matches an earlier
        // onPageStart.
        if (mIsCollectData) {
            StatService.onPageEnd(context, pageName);
            LogTracer.printLogLevelDebug(TAG, "onPageEnd, pageName = " + pageName);
        }
    }

    public void onPageStart(Context context, String pageName) {
        // Counterpart of onPageEnd, gated by the same flag and logging the page name.
        if (mIsCollectData) {
            StatService.onPageStart(context, pageName);
            LogTracer.printLogLevelDebug(TAG, "onPageStart, pageName = " + pageName);
        }
    }

    /**
     * 手动触发Activity onPause
     */
    public void onPause(Context context) {
        // This class does no lifecycle wiring, so onPause and onResume reach the SDK only when
        // callers invoke them from their own activity callbacks.
        if (mIsCollectData) {
            StatService.onPause(context);
            LogTracer.printLogLevelDebug(TAG, "onPause" );
        }
    }

    /**
     * 手动触发Activity onResume
     */
    public void onResume(Context context) {
        if (mIsCollectData) {
            StatService.onResume(context);
            LogTracer.printLogLevelDebug(TAG, "onResume" );
        }
    }

    /**
     * 统计发生次数
     *
     * @param eventTag   事件名称。可以帮助分析专题区分自定义事件
     * @param eventLabel 事件标签。事件在分析专题中的展现名称
     */
    private void onEvent(Context context, String eventTag, String eventLabel) {
        if (mIsCollectData){
            // Unlike the timed and page calls, this passes the application context to the SDK, so
            // the count is not tied to the calling activity. A null context fails here only when
            // collection is on, because the flag is checked first.
            StatService.onEvent(context.getApplicationContext(), eventTag, eventLabel);
            LogTracer.printLogLevelDebug(TAG, "onEvent, eventTag = " + eventTag + ", eventName = " + eventLabel);
        }
    }

    /**************以下为事件追踪记录******************/
    /**
     * 应用启动开始
     *
     * @param context
     */
    public void onLaunchStart(Context context){
        // Opens the launch-time interval; onLaunchEnd closes it under the same tag.
        this.onEventStart(context, "time_delay_app_launch", "start");
    }

    /**
     * 应用启动结束
     * @param context
     */
    public void onLaunchEnd(Context context){
        this.onEventEnd(context, "time_delay_app_launch", "end");
    }

    /**
     * 登录成功
     *
     * @param context
     */
    public void onEventLoginSuccess(Context context) {
        // Every login outcome uses the tag login and differs only by label: success,
        // password_error, not_registed, inactive, network_error, not_allow_login or other_error.
        this.onEvent(context, "login", "success");
    }

    /**
     * 登录密码错误
     *
     * @param context
     */
    public void onEventLoginPasswordError(Context context) {
        this.onEvent(context, "login", "password_error");
    }

    /**
     * 登录账号未注册
     *
     * @param context
     */
    public void onEventLoginNotRegistered(Context context) {
        // The label is sent spelled exactly not_registed; any change to the string produces a
        // different label.
        this.onEvent(context, "login", "not_registed");
    }

    /**
     * 登录账号未激活
     *
     * @param context
     */
    public void onEventLoginInactive(Context context) {
        this.onEvent(context, "login", "inactive");
    }

    /**
     * 登录网络错误
     * @param context
     */
    public void onEventLoginNetworkError(Context context) {
        this.onEvent(context, "login", "network_error");
    }

    /**
     * 登录不允许登陆
     *
     * @param context
     */
    public void onEventLoginNotAllow(Context context) {
        this.onEvent(context, "login", "not_allow_login");
    }

    /**
     * 登录其他错误
     *
     * @param context
     */
    public void onEventLoginOtherError(Context context) {
        this.onEvent(context, "login", "other_error");
    }

    /**
     * 记录一个点，登录点击
     * @param context
     */
    public void onEventLoginClickTime(Context context) {
        // Single-point markers pair a click_time_ or request_time_ tag with a fixed click or
        // request label. They are counted like any other event, not timed.
        this.onEvent(context, "click_time_login", "click");
    }

    /**
     * 记录一个点，登录请求
     * @param context
     */
    public void onEventLoginRequestTime(Context context) {
        this.onEvent(context, "request_time_login", "request");
    }

    /**
     * 登录开始
     *
     * @param context
     */
    public void onLoginStart(Context context){
        // Login duration interval, closed by onLoginEnd with the same time_delay_login_success
        // tag.
        this.onEventStart(context, "time_delay_login_success", "start");
    }

    /**
     * 登录结束
     * @param context
     */
    public void onLoginEnd(Context context) {
        this.onEventEnd(context, "time_delay_login_success", "end");
    }
    /**************一组分割区域，统计用户注册结果******************/
    /**
     * 注册成功
     *
     * @param context
     */
    public void onEventRegisterSuccess(Context context) {
        // Register outcomes share the tag register, with labels success, already_registered,
        // auth_code_error and other_error.
        this.onEvent(context, "register", "success");
    }

    /**
     * 注册手机号已注册
     *
     * @param context
     */
    public void onEventAlreadyRegistered(Context context) {
        this.onEvent(context, "register", "already_registered");
    }

    /**
     * 注册验证码错误
     *
     * @param context
     */
    public void onEventAuthCodeError(Context context) {
        this.onEvent(context, "register", "auth_code_error");
    }

    /**
     * 注册其他错误
     *
     * @param context
     */
    public void onEventRegisterOtherError(Context context) {
        this.onEvent(context, "register", "other_error");
    }

    /**
     * 记录一个点，注册点击
     * @param context
     */
    public void onEventRegisterClickTime(Context context) {
        this.onEvent(context, "click_time_register", "click");
    }

    /**
     * 记录一个点，注册请求
     * @param context
     */
    public void onEventRegisterRequestTime(Context context) {
        this.onEvent(context, "request_time_register", "request");
    }

    /**
     * 记录两个点，注册开始
     * @param context
     */
    public void onRegisterStart(Context context) {
        // Registration timing pair; onRegisterEnd closes it under time_delay_register_success.
        this.onEventStart(context, "time_delay_register_success", "start");
    }

    /**
     * 记录两个点，注册结束
     * @param context
     */
    public void onRegisterEnd(Context context) {
        this.onEventEnd(context, "time_delay_register_success", "end");
    }
    /**************一组分割区域，统计用户修改密码结果******************/
    /**
     * 修改密码成功
     *
     * @param context
     */
    public void onEventChangePasswordSuccess(Context context) {
        // Change-password outcomes share the tag change_password, with labels success,
        // old_password_error and other_error.
        this.onEvent(context, "change_password", "success");
    }

    /**
     * 修改密码原密码错误
     *
     * @param context
     */
    public void onEventOldPasswordError(Context context) {
        this.onEvent(context, "change_password", "old_password_error");
    }

    /**
     * 修改密码其他错误
     *
     * @param context
     */
    public void onEventChangePasswordOtherError(Context context) {
        this.onEvent(context, "change_password", "other_error");
    }

    /**
     * 记录一个点，修改密码
     * @param context
     */
    public void onEventChangePasswordClickTime(Context context) {
        this.onEvent(context, "click_time_change_password", "click");
    }

    /**
     * 记录一个点，修改密码
     * @param context
     */
    public void onEventChangePasswordReuqestTime(Context context) {
        // The method name is spelled Reuqest, and callers must use that spelling; the tag itself
        // is spelled request_time_change_password.
        this.onEvent(context, "request_time_change_password", "request");
    }

    /**
     * 修改密码开始
     *
     * @param context
     */
    public void onChangePasswordStart(Context context) {
        // Change-password timing pair under time_delay_change_password_success, closed by
        // onChangePasswordEnd.
        this.onEventStart(context, "time_delay_change_password_success", "start");
    }

    /**
     * 修改密码结束
     * @param context
     */
    public void onChangePasswordEnd(Context context) {
        this.onEventEnd(context, "time_delay_change_password_success", "end");
    }
    /**************一组分割区域，统计用户重置密码结果******************/
    /**
     * 重置密码成功
     *
     * @param context
     */
    public void onEventResetPasswordSuccess(Context context) {
        // Reset-password outcomes share the tag reset_password, with labels success,
        // auth_code_error and other_error.
        this.onEvent(context, "reset_password", "success");
    }

    /**
     * 重置密码验证码错误
     *
     * @param context
     */
    public void onEventResetPasswordAuthCodeError(Context context) {
        this.onEvent(context, "reset_password", "auth_code_error");
    }

    /**
     * 重置密码其他错误
     *
     * @param context
     */
    public void onEventResetPasswordOtherError(Context context) {
        this.onEvent(context, "reset_password", "other_error");
    }

    /**
     * 记录一个点，重置密码
     * @param context
     */
    public void onEventResetPasswordClickTime(Context context) {
        this.onEvent(context, "click_time_reset_password", "click");
    }

    /**
     * 记录一个点，重置密码
     * @param context
     */
    public void onEventResetPasswordReuqestTime(Context context) {
        this.onEvent(context, "request_time_reset_password", "request");
    }

    /**
     * 重置密码开始
     *
     * @param context
     */
    public void onResetPasswordStart(Context context) {
        // Reset-password timing pair under time_delay_reset_password_success.
        this.onEventStart(context, "time_delay_reset_password_success", "start");
    }

    /**
     * 重置密码结束
     * @param context
     */
    public void onResetPasswordEnd(Context context) {
        this.onEventEnd(context, "time_delay_reset_password_success", "end");
    }
    /**************一组分割区域，记录用户意见反馈******************/
    /**
     * 提交意见反馈成功
     *
     * @param context
     */
    public void onEventFeedbackSuccess(Context context) {
        // Feedback outcomes share the tag feedback, with only the labels success and failed.
        this.onEvent(context, "feedback", "success");
    }

    /**
     * 提交意见反馈失败
     *
     * @param context
     */
    public void onEventFeedbackFailed(Context context) {
        this.onEvent(context, "feedback", "failed");
    }

    /**
     * 记录一个点，意见反馈
     * @param context
     */
    public void onEventFeedbackClickTime(Context context) {
        this.onEvent(context, "click_time_feedback", "click");
    }

    /**
     * 记录一个点，意见反馈
     * @param context
     */
    public void onEventFeedbackReuqestTime(Context context) {
        this.onEvent(context, "request_time_feedback", "request");
    }

    /**
     * 意见反馈提交开始
     *
     * @param context
     */
    public void onFeedbackStart(Context context) {
        // Feedback timing pair under time_delay_feedback_commit_success.
        this.onEventStart(context, "time_delay_feedback_commit_success", "start");
    }

    /**
     * 意见反馈提交结束
     * @param context
     */
    public void onFeedbackEnd(Context context) {
        this.onEventEnd(context, "time_delay_feedback_commit_success", "end");
    }
    /**************一组分割区域，获取短信验证码结果******************/
    /**
     * 获取短信验证码--找回密码
     *
     * @param context
     */
    public void onEventGetAuthCodeResetPasswordSuccess(Context context) {
        // All auth-code outcomes share the tag get_auth_code. Successes are split by purpose in
        // the label (reset password, register, bind phone), while failures for every purpose use
        // the single label failed.
        this.onEvent(context, "get_auth_code", "get_reset_password_success");
    }

    /**
     * 获取短信验证码--注册
     *
     * @param context
     */
    public void onEventGetAuthCodeRegisterSuccess(Context context) {
        this.onEvent(context, "get_auth_code", "get_register_success");
    }

    /**
     * 获取短信验证码--绑定手机
     *
     * @param context
     */
    public void onEventGetAuthCodeBindPhoneSuccess(Context context) {
        this.onEvent(context, "get_auth_code", "get_bind_phone_success");
    }

    /**
     * 获取短信验证码失败
     *
     * @param context
     */
    public void onEventGetAuthCodeFailed(Context context) {
        this.onEvent(context, "get_auth_code", "failed");
    }

    /**
     * 记录一个点，获取验证码
     * @param context
     */
    public void onEventGetAuthCodeClickTime(Context context) {
        this.onEvent(context, "click_time_get_auth_code", "click");
    }

    /**
     * 记录一个点，获取验证码
     * @param context
     */
    public void onEventGetAuthCodeReuqestTime(Context context) {
        this.onEvent(context, "request_time_get_auth_code", "request");
    }

    /**
     * 获取短信验证码开始
     *
     * @param context
     */
    public void onGetAuthCodeStart(Context context) {
        // Auth-code timing pair under time_delay_get_auth_code_success.
        this.onEventStart(context, "time_delay_get_auth_code_success", "start");
    }

    /**
     * 获取短信验证码结束
     * @param context
     */
    public void onGetAuthCodeEnd(Context context) {
        this.onEventEnd(context, "time_delay_get_auth_code_success", "end");
    }
    /**************一组分割区域，用户提交答卷结果******************/
    /**
     * 答卷提交成功
     *
     * @param context
     */
    public void onEventSubmitResultSuccess(Context context, String title) {
        // Sends two counts per submission. The first label is the title joined directly to success
        // with no separator, so the title Survey1 gives Survey1success and a null title gives
        // nullsuccess. The second is a plain success that totals all titles.
        this.onEvent(context, "commit_answer", title + "success");// title成功，用于区分不同问卷
        this.onEvent(context, "commit_answer", "success");// 除去title后的总成功，用于排行
    }

    /**
     * 答卷提交失败
     *
     * @param context
     */
    public void onEventSubmitResultFailed(Context context, String title) {
        // Mirrors the success method: for example, Survey1failed, then a plain failed.
        this.onEvent(context, "commit_answer", title + "failed");// title失败，用于区分不同问卷
        this.onEvent(context, "commit_answer", "failed");// 除去title后的总失败，用于排行
    }

    /**
     * 记录一个点，提交答卷
     * @param context
     */
    public void onEventSubmitResultRequestTime(Context context) {
        // Answer submission has only a request marker; no click marker is defined here.
        this.onEvent(context, "request_time_commit_answer", "request");
    }

    /**
     * 答卷提交开始
     *
     * @param context
     */
    public void onSubmitResultStart(Context context) {
        // Submission timing pair under time_delay_commit_answer_success.
        this.onEventStart(context, "time_delay_commit_answer_success", "start");
    }

    /**
     * 答卷提交结束
     * @param context
     */
    public void onSubmitResultEnd(Context context) {
        this.onEventEnd(context, "time_delay_commit_answer_success", "end");
    }
    /**************一组分割区域，获取临时保存列表******************/
    /**
     * 获取临时保存列表成功且非空
     *
     * @param context
     */
    public void onGetTempSaveListSuccess(Context context) {
        // List fetches use three labels: success_not_empty, success_but_empty and failed. Callers
        // pick the method by whether the returned list had items.
        this.onEvent(context, "get_temp_save_list", "success_not_empty");
    }

    /**
     * 获取临时保存列表成功但为空
     *
     * @param context
     */
    public void onGetTempSaveListSuccessButNoData(Context context) {
        this.onEvent(context, "get_temp_save_list", "success_but_empty");
    }

    /**
     * 获取临时保存列表失败
     *
     * @param context
     */
    public void onGetTempSaveListFailed(Context context) {
        this.onEvent(context, "get_temp_save_list", "failed");
    }

    /**************一组分割区域，获取退回列表******************/
    /**
     * 获取退回列表成功且非空
     *
     * @param context
     */
    public void onGetReturnListSuccess(Context context) {
        // Return-list outcomes use the tag get_return_list with the same three labels as the
        // temp-save list.
        this.onEvent(context, "get_return_list", "success_not_empty");
    }

    /**
     * 获取退回列表成功但为空
     *
     * @param context
     */
    public void onGetReturnListSuccessButNoData(Context context) {
        this.onEvent(context, "get_return_list", "success_but_empty");
    }

    /**
     * 获取退回列表失败
     *
     * @param context
     */
    public void onGetReturnListFailed(Context context) {
        this.onEvent(context, "get_return_list", "failed");
    }

    /**************一组分割区域，获取消息列表******************/
    /**
     * 获取消息列表成功且非空
     *
     * @param context
     */
    public void onGetMessageListSuccess(Context context) {
        // Message-list outcomes use the tag get_message_list with the same three labels.
        this.onEvent(context, "get_message_list", "success_not_empty");
    }

    /**
     * 获取消息列表成功但为空
     *
     * @param context
     */
    public void onGetMessageListSuccessButNoData(Context context) {
        this.onEvent(context, "get_message_list", "success_but_empty");
    }

    /**
     * 获取消息列表失败
     *
     * @param context
     */
    public void onGetMessageListFailed(Context context) {
        this.onEvent(context, "get_message_list", "failed");
    }

    /**************一组分割区域，获取积分收入记录******************/
    /**
     * 获取积分收入记录列表成功且非空
     *
     * @param context
     */
    public void onGetRewardListIncomeSuccess(Context context) {
        // Income-record outcomes use the tag get_reward_list_income with the same three labels.
        this.onEvent(context, "get_reward_list_income", "success_not_empty");
    }

    /**
     * 获取积分收入记录列表成功但为空
     *
     * @param context
     */
    public void onGetRewardListIncomeSuccessButNoData(Context context) {
        this.onEvent(context, "get_reward_list_income", "success_but_empty");
    }

    /**
     * 获取积分收入记录失败
     *
     * @param context
     */
    public void onGetRewardListIncomeFailed(Context context) {
        this.onEvent(context, "get_reward_list_income", "failed");
    }

    /**************一组分割区域，获取积分支出记录******************/
    /**
     * 获取积分支出记录列表成功且非空
     *
     * @param context
     */
    public void onGetRewardListExpenditureSuccess(Context context) {
        // Expenditure-record outcomes use the tag get_reward_list_expenditure with the same three
        // labels.
        this.onEvent(context, "get_reward_list_expenditure", "success_not_empty");
    }

    /**
     * 获取积分支出记录列表成功但为空
     *
     * @param context
     */
    public void onGetRewardListExpenditureSuccessButNoData(Context context) {
        this.onEvent(context, "get_reward_list_expenditure", "success_but_empty");
    }

    /**
     * 获取积分支出记录失败
     *
     * @param context
     */
    public void onGetRewardListExpenditureFailed(Context context) {
        this.onEvent(context, "get_reward_list_expenditure", "failed");
    }

    /**************一组分割区域，时间统计******************/
    /**
     * 获取临时保存列表开始
     *
     * @param context
     */
    public void onGetTempSaveListStart(Context context) {
        // Timing pairs for the list fetches follow. Each Start/End pair shares one time_delay_
        // tag, which drops the success suffix the earlier groups use.
        this.onEventStart(context, "time_delay_get_temp_save_list", "start");
    }

    /**
     * 获取临时保存列表结束
     * @param context
     */
    public void onGetTempSaveListEnd(Context context) {
        this.onEventEnd(context, "time_delay_get_temp_save_list", "end");
    }

    /**
     * 获取退回列表开始
     *
     * @param context
     */
    public void onGetReturnListStart(Context context) {
        this.onEventStart(context, "time_delay_get_return_list", "start");
    }

    /**
     * 获取退回列表结束
     * @param context
     */
    public void onGetReturnListEnd(Context context) {
        this.onEventEnd(context, "time_delay_get_return_list", "end");
    }

    /**
     * 获取消息列表开始
     *
     * @param context
     */
    public void onGetMessageListStart(Context context) {
        this.onEventStart(context, "time_delay_get_message_list", "start");
    }

    /**
     * 获取消息列表结束
     * @param context
     */
    public void onGetMessageListEnd(Context context) {
        this.onEventEnd(context, "time_delay_get_message_list", "end");
    }

    /**
     * 获取积分收入记录列表开始
     *
     * @param context
     */
    public void onGetRewardListIncomeStart(Context context) {
        this.onEventStart(context, "time_delay_get_reward_list_income", "start");
    }

    /**
     * 获取积分收入记录列表结束
     * @param context
     */
    public void onGetRewardListIncomeEnd(Context context) {
        this.onEventEnd(context, "time_delay_get_reward_list_income", "end");
    }

    /**
     * 获取积分支出记录列表开始
     *
     * @param context
     */
    public void onGetRewardListExpenditureStart(Context context) {
        this.onEventStart(context, "time_delay_get_reward_list_expenditure", "start");
    }

    /**
     * 获取积分支出记录列表结束
     * @param context
     */
    public void onGetRewardListExpenditureEnd(Context context) {
        this.onEventEnd(context, "time_delay_get_reward_list_expenditure", "end");
    }

    /**
     * 下载xml开始
     * @param context
     */
    public void onGetXmlPaperStart(Context context) {
        // XML paper download timing pair under time_delay_get_xml_paper; no count methods exist
        // for it.
        this.onEventStart(context, "time_delay_get_xml_paper", "start");
    }

    /**
     * 下载xml结束
     * @param context
     */
    public void onGetXmlPaperEnd(Context context) {
        this.onEventEnd(context, "time_delay_get_xml_paper", "end");
    }




    /**************一组分割区域，ots测试集合******************/

    public void onOtsTestDownloadFileSuccess(Context context) {
        // OTS test counts share the tag ots_test, with labels that put the outcome first, for
        // example success_download_file or failed_web_scan.
        this.onEvent(context, "ots_test", "success_download_file");
    }

    public void onOtsTestUploadFileSuccess(Context context) {
        this.onEvent(context, "ots_test", "success_upload_file");
    }

    public void onOtsTestWebScanSuccess(Context context) {
        this.onEvent(context, "ots_test", "success_web_scan");
    }

    public void onOtsTestDownloadFileFailed(Context context) {
        this.onEvent(context, "ots_test", "failed_download_file");
    }

    public void onOtsTestUploadFileFailed(Context context) {
        this.onEvent(context, "ots_test", "failed_upload_file");
    }

    public void onOtsTestWebScanFailed(Context context) {
        this.onEvent(context, "ots_test", "failed_web_scan");
    }

    public void onOtsTestDownloadFileStart(Context context) {
        // The OTS timing tags carry no ots prefix: time_delay_download_file,
        // time_delay_upload_file and time_delay_web_scan.
        this.onEventStart(context, "time_delay_download_file", "start");
    }

    public void onOtsTestDownloadFileEnd(Context context) {
        this.onEventEnd(context, "time_delay_download_file", "end");
    }

    public void onOtsTestUploadFileStart(Context context) {
        this.onEventStart(context, "time_delay_upload_file", "start");
    }

    public void onOtsTestUploadFileEnd(Context context) {
        this.onEventEnd(context, "time_delay_upload_file", "end");
    }

    public void onOtsTestWebScanStart(Context context) {
        this.onEventStart(context, "time_delay_web_scan", "start");
    }

    public void onOtsTestWebScanEnd(Context context) {
        this.onEventEnd(context, "time_delay_web_scan", "end");
    }

    /**************一组分割区域，获取积分余额******************/
    public void onGetRewardBalanceSuccess(Context context) {
        // Reward balance has success and failed counts plus a timing pair under
        // time_delay_get_reward_balance.
        this.onEvent(context, "get_reward_balance", "success");
    }

    public void onGetRewardBalanceFailed(Context context) {
        this.onEvent(context, "get_reward_balance", "failed");
    }

    public void onGetRewardBalanceStart(Context context) {
        this.onEventStart(context, "time_delay_get_reward_balance", "start");
    }

    public void onGetRewardBalanceEnd(Context context) {
        this.onEventEnd(context, "time_delay_get_reward_balance", "end");
    }

    /**************一组分割区域，积分兑换******************/
    public void onRewardExchangeSuccess(Context context) {
        this.onEvent(context, "reward_exchange", "success");
    }

    public void onRewardExchangeFailed(Context context, String errorInfo) {
        // The caller's error text becomes the label itself, so each distinct message is counted as
        // its own label. There is no fixed failed label for this tag.
        this.onEvent(context, "reward_exchange", errorInfo);
    }


    public void onRewardExchangeStart(Context context) {
        // Exchange timing pair under time_delay_reward_exchange, closed by onRewardExchangeEnd.
        this.onEventStart(context, "time_delay_reward_exchange", "start");
    }

    public void onRewardExchangeEnd(Context context) {
        this.onEventEnd(context, "time_delay_reward_exchange", "end");
    }
    /**************一组分割区域，点击问卷按钮******************/
    public void onButtonQuestionnaireClickTime(Context context) {
        // Questionnaire button has only a click marker, with no request or timing methods.
        this.onEvent(context, "click_time_button_questionnaire", "click");
    }
    /**************一组分割区域，获取工程列表json******************/
    public void onGetJsonProjectListSuccess(Context context) {
        // Project-list outcomes use the tag get_json_project_list, with labels success and failed.
        this.onEvent(context, "get_json_project_list", "success");
    }

    public void onGetJsonProjectListFailed(Context context) {
        this.onEvent(context, "get_json_project_list", "failed");
    }

    public void onGetJsonProjectListStart(Context context) {
        // Project-list timing pair under time_delay_get_json_project_list, closed by
        // onGetJsonProjectListEnd.
        this.onEventStart(context, "time_delay_get_json_project_list", "start");
    }

    public void onGetJsonProjectListEnd(Context context) {
        this.onEventEnd(context, "time_delay_get_json_project_list", "end");
    }


}
