package com.cmcc.datiba.engine;

/**
 * Task types
 */
public class DTBTaskType {

	/** 获取任务列表 */
	public static final int GET_JSON_PROJECT = 1;

	/** GeT Inbox List */
	public static final int INBOX = 2;

	/** 获取问卷信息 */
	public static final int GET_JSON_LOOKEDSAMPLE = 3;

	/** 判断是否是再次回答 */
	public static final int IS_AGGAIN_ANSWER_TASK = 4;

	/** 获取奖励信息 */
	public static final int GET_REWARD_INFO_TASK = 5;

	/** 下载XML问卷 */
	public static final int DOWNLAOD_XML_PAPER_TASK = 6;

	/** 登录 */
	public static final int LOGIN_TASK = 7;

	/** 获取所有已标记的任务 */
	public static final int GET_ALL_TASK_TAGEED_TASK = 8;

	/** 获取账户和积分信息 */
	public static final int GET_ACCOUNT_INFO_TASK = 9;

	/** 设置用户信息 */
	public static final int SET_USER_INFO_TASK = 10;

	/** 用户注册 */
	public static final int USER_REGISTER_TASK = 11;

	/** 获取样本编码 */
	public static final int GET_SAMPLE_INFO_TASK = 12;

	/** 提交手机资源信息 */
	public static final int SUBMIT_PHONE_LOG_TASK = 13;

	/** 提交答题结果 */
	public static final int SUBMIT_RESULT_TASK = 14;

	/** 提交监控结果 */
	public static final int SUBMIT_MONITER_RESULT_TASK = 15;

	/** 获取短信验证码 */
	public static final int GET_SMS_VERIFY_CODE_TASK = 16;

	/** <忘记密码> */
	public static final int FORGET_PASSWORD_TASK = 17;

	/** 绑定手机号 */
	public static final int BIND_PHONE_NUMBER_TASK = 18;

	/** 签到 */
	public static final int SIGN_IN_TASK = 37;

	/** 查询积分 */
	public static final int QUERY_SCORE_TASK = 38;

	/** 查询积分流水表 */
	public static final int QUERY_SCORE_HISTORY_TASK = 39;

	/** 积分兑换接口 */
	public static final int SCORE_EXCHANGE_TASK = 40;

	/** 积分兑换列表接口 */
	public static final int GET_INTEGRAL_ALL_LIST_TASK = 41;

	/** banner 接口 */
	public static final int GET_BANNER_INFO_TASK = 50;

	/** 获得推荐问卷信息 */
	public static final int GET_RECOMMEND_PROJECT_TASK = 49;

	/** 邀请好友接口 */
	public static final int INVITE_FRIEND_TASK = 51;
	/** 检查新版本 */
	public static final int CHECK_VERSION_TASK = 52;

}
