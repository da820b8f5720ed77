/*
 * Holds the string keys that MATrackHelper in this package sends to the Track SDK: each TAG_
 * constant is passed as the event tag and each NAME_ constant as the event name. Count events pair
 * one tag with an outcome name, and timed events reuse one TAG_TIME_DELAY_ tag across a start call
 * and an end call. All constants are package-private, so only classes in this package can read
 * them, and the helper skips every Track call when DaTiBaApplication.IS_DEBUG is true.
 */
package com.cmcc.datiba.utils.analysis;

/**
 * Changing a value here renames the event seen in the analytics data, so the old and new counts
 * will no longer group together.
 */
public class EventConstant {
    //统计模块Tag标签
    static final String TAG_LAUNCH_APP = "time_delay_app_launch";//启动App耗时

    /**
     * The login tag carries one event per outcome: NAME_SUCCESS, or one of the error names from
     * NAME_NOT_REGISTERED to NAME_OTHER_ERROR.
     */
    static final String TAG_LOGIN = "login";//登录
    static final String TAG_REGISTER = "register";//注册
    static final String TAG_CHANGE_PASSWORD = "change_password";//修改密码
    static final String TAG_RESET_PASSWORD = "reset_password";//重置密码
    static final String TAG_FEEDBACK = "feedback";//用户反馈
    static final String TAG_GET_AUTH_CODE = "get_auth_code";//获取验证码
    /**
     * Besides NAME_SUCCESS or NAME_FAILED, the helper sends the screen title joined to that name
     * with no separator, so a title "A" gives the event name "Asuccess".
     */
    static final String TAG_COMMIT_ANSWER = "commit_answer";//提交题目答案
    /**
     * The remote support module's download, upload and scan outcomes all share this single tag and
     * are told apart only by the name constants from NAME_DOWNLOAD_FILE_SUCCESS to
     * NAME_WEB_SCAN_FAILED.
     */
    static final String TAG_OTS_TEST = "ots_test";//远程支持模块\上传、下载文件以及扫描

    /**
     * The list tags here, apart from the balance tag, are sent with NAME_SUCCESS_NOT_EMPTY,
     * NAME_SUCCESS_BUT_EMPTY or NAME_FAILED, so an empty result counts apart from one that has
     * data.
     */
    static final String TAG_GET_TEMP_SAVE_LIST = "get_temp_save_list";//获取备忘录列表
    static final String TAG_GET_RETURN_LIST = "get_return_list";//获取打回列表
    static final String TAG_GET_MESSAGE_LIST = "get_message_list";//获取消息列表
    static final String TAG_GET_REWARD_LIST_INCOME = "get_reward_list_income";//获取收入奖励列表
    static final String TAG_GET_REWARD_LIST_EXPENDITURE = "get_reward_list_expenditure";//获取支出奖励列表
    /**
     * The balance tag uses plain NAME_SUCCESS and NAME_FAILED, with no empty case.
     */
    static final String TAG_GET_REWARD_BALANCE = "get_reward_balance";//获取奖励余额

    /**
     * On failure the helper sends the caller's error string as the event name here, not a
     * constant, so the set of names under this tag is open-ended.
     */
    static final String TAG_REWARD_EXCHANGE = "reward_exchange";//奖励兑现

    static final String TAG_GET_JSON_PROJECT_LIST = "get_json_project_list";//获取新版题目列表

    //计算耗时的Tag
    static final String TAG_TIME_DELAY_LOGIN_SUCCESS = "time_delay_login_success";//登录成功耗时
    /**
     * Each time-delay tag is given to onEventStart with NAME_START and to onEventEnd with
     * NAME_END, so the start and end values must stay equal for the two calls to match.
     */
    static final String TAG_TIME_DELAY_REGISTER_SUCCESS = "time_delay_register_success";//注册耗时
    static final String TAG_TIME_DELAY_CHANGE_PASSWORD_SUCCESS = "time_delay_change_password_success";//修改密码耗时
    static final String TAG_TIME_DELAY_RESET_PASSWORD_SUCCESS = "time_delay_reset_password_success";//重置密码耗时
    static final String TAG_TIME_DELAY_FEEDBACK_COMMIT_SUCCESS = "time_delay_feedback_commit_success";//提交用户反馈耗时
    static final String TAG_TIME_DELAY_GET_AUTH_CODE_SUCCESS = "time_delay_get_auth_code_success";//获取验证码耗时
    static final String TAG_TIME_DELAY_COMMIT_ANSWER_SUCCESS = "time_delay_commit_answer_success";//提交题目答案耗时

    static final String TAG_TIME_DELAY_GET_TEMP_SAVE_LIST_SUCCESS = "time_delay_get_temp_save_list";//获取备忘录数据列表耗时
    static final String TAG_TIME_DELAY_GET_RETURN_LIST_SUCCESS = "time_delay_get_return_list";//获取打回题目列表耗时
    static final String TAG_TIME_DELAY_GET_MESSAGE_LIST_SUCCESS = "time_delay_get_message_list";//获取消息列表耗时
    static final String TAG_TIME_DELAY_GET_REWARD_LIST_INCOME_SUCCESS = "time_delay_get_reward_list_income";//获取收入奖励列表耗时
    static final String TAG_TIME_DELAY_GET_REWARD_LIST_EXPENDITURE_SUCCESS = "time_delay_get_reward_list_expenditure";//获取支出奖励列表耗时
    /**
     * Used by the reward balance start and end methods.
     */
    static final String TAG_TIME_DELAY_GET_REWARD_SUCCESS = "time_delay_get_reward_balance";//获取奖励余额耗时
    static final String TAG_TIME_DELAY_REWARD_EXCHANGE_SUCCESS = "time_delay_reward_exchange";//奖励兑现耗时

    static final String TAG_TIME_DELAY_UPLOAD_FILE_SUCCESS = "time_delay_upload_file";//上传文件耗时
    static final String TAG_TIME_DELAY_DOWNLOAD_FILE_SUCCESS = "time_delay_download_file";//下载文件耗时
    static final String TAG_TIME_DELAY_WEB_SCAN_SUCCESS = "time_delay_web_scan";//扫描二维码耗时
    static final String TAG_TIME_DELAY_GET_XML_PAPER_SUCCESS = "time_delay_get_xml_paper";//获取东湖xml试卷

    static final String TAG_TIME_DELAY_GET_JSON_PROJECT_LIST_SUCCESS = "time_delay_get_json_project_list";//获取新版题目列表

    //统计界面点击切换按钮点击次数
    static final String TAG_CLICK_TIME_LOGIN = "click_time_login";//登录界面切换按钮次数
    static final String TAG_CLICK_TIME_REGISTER = "click_time_register";//注册界面切换按钮次数
    static final String TAG_CLICK_TIME_CHANGE_PASSWORD = "click_time_change_password";//修改密码界面切换按钮次数
    static final String TAG_CLICK_TIME_RESET_PASSWORD = "click_time_reset_password";//重置密码界面切换按钮次数
    static final String TAG_CLICK_TIME_FEEDBACK = "click_time_feedback";//用户反馈界面切换按钮次数
    static final String TAG_CLICK_TIME_GET_AUTH_CODE = "click_time_get_auth_code";//获取验证码界面切换按钮次数

    static final String TAG_CLICK_TIME_BUTTON_QUESTIONNAIRE = "click_time_button_questionnaire";//小卷子按钮点击次数

    //统计请求网络服务次数Tag
    static final String TAG_REQUEST_TIME_LOGIN = "request_time_login";//登录网络请求次数
    static final String TAG_REQUEST_TIME_REGISTER = "request_time_register";//注册网络请求次数
    static final String TAG_REQUEST_TIME_CHANGE_PASSWORD = "request_time_change_password";//修改密码网络请求次数
    static final String TAG_REQUEST_TIME_FEEDBACK = "request_time_feedback";//用户反馈网络请求次数
    static final String TAG_REQUEST_TIME_GET_AUTH_CODE = "request_time_get_auth_code";//获取验证码网络请求次数
    static final String TAG_REQUEST_TIME_COMMIT_ANSWER = "request_time_commit_answer";//提交题目答案网络请求次数
    static final String TAG_REQUEST_TIME_RESET_PASSWORD = "request_time_reset_password";//重置密码网络请求次数


    //事件名称
    static final String NAME_SUCCESS = "success";//成功
    static final String NAME_FAILED = "failed";//失败
    static final String NAME_CLICK = "click";//点击

    /**
     * These names go under TAG_GET_AUTH_CODE to split successes by purpose; failures of any
     * purpose share NAME_FAILED.
     */
    static final String NAME_GET_AUTH_CODE_REGISTER_SUCCESS = "get_register_success";//获取验证码注册成功
    static final String NAME_GET_AUTH_CODE_RESET_PASSWORD_SUCCESS = "get_reset_password_success";//获取验证码重置密码成功
    static final String NAME_GET_AUTH_CODE_BIND_PHONE_SUCCESS = "get_bind_phone_success";//获取验证码绑定手机号成功

    static final String NAME_DOWNLOAD_FILE_SUCCESS = "success_download_file";//试题包下载成功
    static final String NAME_DOWNLOAD_FILE_FAILED = "failed_download_file";//试题包下载失败
    static final String NAME_UPLOAD_FILE_SUCCESS = "success_upload_file";//上传文件成功
    static final String NAME_UPLOAD_FILE_FAILED = "failed_upload_file";//上传文件失败
    static final String NAME_WEB_SCAN_SUCCESS = "success_web_scan";//扫描成功
    static final String NAME_WEB_SCAN_FAILED = "failed_web_scan";//扫描失败

    static final String NAME_NOT_REGISTERED = "not_registed";//还没注册
    static final String NAME_INACTIVE = "inactive";//激活状态(还没激活)
    static final String NAME_NOT_ALLOW = "not_allow_login";//当前APP不允许登陆
    static final String NAME_NETWORK_ERROR = "network_error";//网络连接失败
    static final String NAME_PASSWORD_ERROR = "password_error";//密码错误
    static final String NAME_OTHER_ERROR = "other_error";//其它错误

    static final String NAME_ALREADY_REGISTERED = "already_registered";//号码已注册
    static final String NAME_AUTH_CODE_ERROR = "auth_code_error";//验证码错误
    static final String NAME_OLD_PASSWORD_ERROR = "old_password_error";//原密码错误

    static final String NAME_SUCCESS_NOT_EMPTY = "success_not_empty";//成功并且有数据
    static final String NAME_SUCCESS_BUT_EMPTY = "success_but_empty";//成功但没有数据

    static final String NAME_REQUEST = "request";//网络请求次数

    /**
     * NAME_START and NAME_END are the only names used with timed events; the tag, not the name,
     * tells which timer is meant.
     */
    static final String NAME_START = "start";//开始
    static final String NAME_END = "end";//结束

}
