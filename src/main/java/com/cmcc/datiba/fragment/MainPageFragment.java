/*
 * Loads the main page list and starts a questionnaire when a row is tapped. Pulling to refresh
 * starts four engine requests at once: the reward balance, the recommended projects, the banner
 * info and the full project list. Each listener passes its result to the shared
 * MainPageListAdapter, sets its task id back to -1 and calls checkRefreshState, which ends the
 * refresh only when all four ids are -1 again. A row tap either asks the server whether the user
 * already answered or checks the answer quota locally; it then downloads the XML paper and opens
 * BeginWordsActivity or QuestionActivity with it. Each task id field is also a busy flag: -1 means
 * idle, and a start method does nothing while the field holds any other value. The tapped project
 * is kept in mCurrentSelectedBean for the later callbacks, and the paper-download and invite flows
 * share one mProgressDialog.
 */
package com.cmcc.datiba.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cmcc.datiba.activity.BeginWordsActivity;
import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.activity.InviteFriendActivity;
import com.cmcc.datiba.activity.MainActivity;
import com.cmcc.datiba.activity.QuestionActivity;
import com.cmcc.datiba.adapter.MainPageListAdapter;
import com.cmcc.datiba.bean.BannerInfoBean;
import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.utils.AppSettingManager;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.datiba.utils.analysis.BaiduDataStatisticsHelper;
import com.cmcc.datiba.utils.analysis.MATrackHelper;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;
import com.example.datiba.utils.SerUrlS;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mPullToRefreshListView, refreshFinished and the startRefreshTask hook are not declared here, so
 * they come from BaseListFragment.
 */
public class MainPageFragment extends BaseListFragment {
    private static final String TAG = MainPageFragment.class.getSimpleName();

    /**
     * Holds -1 while no balance query runs, and otherwise the id the engine returned;
     * checkRefreshState reads it together with the three other refresh ids.
     */
    private int mGetRewardBalanceTaskId = -1;
    /**
     * The paper-download and invite-friend flows share this dialog. dismissDialog sets it to null,
     * and startGetXmlPagerTask reuses an open dialog instead of showing a second one.
     */
    private ProgressDialog mProgressDialog;

    private static final String CAN_ANSWER_AGAIN = "1";
    private static final String CAN_NOT_ANSWER_AGAIN = "0";

    private MainPageListAdapter mAdapter;

    /**
     * Every task id below follows the same rule, where -1 means idle. The first three, with the
     * balance id, decide when a refresh is finished; the others only block a second start of the
     * same request.
     */
    private int mGetRecommendProjectTaskId = -1;
    private int mGetJsonProjectTaskId = -1;
    private int mGetBannerInfoTaskId = -1;
    private int mInviteFriendTaskId = -1;
    private int mSignInTaskId = -1;
    private int mIsAgainAnswerTaskId = -1;

    /**
     * Each listener is created on first use by its get...Listener method and reused for every
     * later request of the same kind.
     */
    private QueryScoreListener mQueryScoreListener;
    private GetRecommendProjectListener mGetRecommendProjectListener;
    private GetJsonProjectListener mGetJsonProjectListener;
    private GetBannerInfoListener mGetBannerInfoListener;
    private InviteFriendListener mInviteFriendListener;
    private SignInListener mSignInListener;
    private IsAgainAnswerListener mIsAgainAnswerListener;

    private OnUserInfoClickListener mOnUserInfoClickListener = new OnUserInfoClickListener();

    private OnQuestionnaireItemClickListener mOnQuestionnaireItemClickListener;
    private GetXmlPaperListener mGetXmlPaperListener;
    /**
     * Set to 0 before the delayed request is posted, so it counts as busy from the tap until
     * GetXmlPaperListener sets it back to -1.
     */
    private int mGetXmlPagerTaskId = -1;

    /**
     * Set by the row click and read later by handleIsAgainAnswer, generateIntent and the paper
     * download; a new tap before a callback arrives replaces it.
     */
    private ProjectInfo mCurrentSelectedBean;

    /**
     * Matched in onActivityResult; a result with this code reloads the whole page.
     */
    private static final int REQUEST_CODE_LOGIN = 12345;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is inflated first, so mPullToRefreshListView exists before the adapter and
        // the listeners are attached to it.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mAdapter = new MainPageListAdapter(getActivity());
        mAdapter.setOnUserInfoClickListener(mOnUserInfoClickListener);
        mPullToRefreshListView.setAdapter(mAdapter);
        // Only a pull from the top starts a refresh; pulling at the bottom loads nothing more.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Row taps go to the questionnaire flow; taps on the header reach this fragment through
        // the adapter's OnUserInfoClickListener set above.
        mPullToRefreshListView.setOnItemClickListener(getOnQuestionnaireItemClickListener());

        initView();

        return view;
    }

    @Override
    protected void startRefreshTask() {
        // The four requests run in parallel, and each listener clears its own id before calling
        // checkRefreshState, so the order in which they finish does not matter.
        startGetRewardBalanceTask();
        startGetRecommendProjectTask();
        startGetBannerInfoTask();
        startGetJsonProjectTask();
    }

    private void initView() {

    }

    /**
     * Ends the pull-to-refresh animation only when all four refresh tasks are idle. For example,
     * if the banner and balance replies are in but the project list is still loading,
     * mGetJsonProjectTaskId is not -1 and the spinner keeps running until that reply arrives.
     */
    private void checkRefreshState() {
        if(-1 == mGetRewardBalanceTaskId && -1 == mGetBannerInfoTaskId
                && -1 == mGetJsonProjectTaskId && -1 == mGetRecommendProjectTaskId) {
            refreshFinished();
        }
    }

    private void startGetRewardBalanceTask() {
        // A refresh started while a query is still running only logs; the reply still pending will
        // complete the refresh.
        if(-1 == mGetRewardBalanceTaskId) {
            // The balance is queried by the user's mobile number, while the other refresh tasks
            // send the user id.
            String phoneNum = DaTiBaApplication.getUserInfo().getMobilePhone();

            mGetRewardBalanceTaskId
                    = DTBTaskEngine.getInstance().doQueryScoreTask(phoneNum, getQueryScoreListener());
        }else {
            LogTracer.printLogLevelDebug(TAG, "GetRewardBalanceTask has already started!");
        }


    }

    private QueryScoreListener getQueryScoreListener() {
        if(null == mQueryScoreListener) {
            mQueryScoreListener = new QueryScoreListener();
        }
        return mQueryScoreListener;
    }

    private void startGetRecommendProjectTask() {
        if(-1 == mGetRecommendProjectTaskId) {
            String userId = DaTiBaApplication.getUserInfo().getUserId();
            mGetRecommendProjectTaskId
                    = DTBTaskEngine.getInstance().doGetRecommendProjectTask(userId, getGetRecommendProjectListener());
            LogTracer.printLogLevelDebug(TAG, "GetRecommendProject start!");
        }else {
            LogTracer.printLogLevelDebug(TAG, "GetRecommendProject has already started!");
        }

    }

    private GetRecommendProjectListener getGetRecommendProjectListener() {
        if(null == mGetRecommendProjectListener) {
            mGetRecommendProjectListener = new GetRecommendProjectListener();
        }
        return mGetRecommendProjectListener;
    }

    private void startGetBannerInfoTask() {
        if(-1 == mGetBannerInfoTaskId) {
            String userId = DaTiBaApplication.getUserInfo().getUserId();
            mGetBannerInfoTaskId
                    = DTBTaskEngine.getInstance().doGetBannerInfoTask(userId, getGetBannerInfoListener());
            LogTracer.printLogLevelDebug(TAG, "GetBannerInfoTask start!");
        }else {
            LogTracer.printLogLevelDebug(TAG, "GetBannerInfoTask has already started!");
        }
    }

    private GetBannerInfoListener getGetBannerInfoListener() {
        if(null == mGetBannerInfoListener) {
            mGetBannerInfoListener = new GetBannerInfoListener();
        }
        return mGetBannerInfoListener;
    }

    private GetXmlPaperListener getGetXmlPaperListener() {
        if(null == mGetXmlPaperListener) {
            mGetXmlPaperListener = new GetXmlPaperListener();
        }
        return mGetXmlPaperListener;
    }

    /**
     * Reads the "result" field of the JSON reply. A "0", an empty or missing field, or no payload
     * at all lets the paper download start. Any other value closes the dialog and tells the user
     * the questionnaire was already answered. Malformed JSON throws to IsAgainAnswerListener,
     * which shows the server-busy message.
     */
    private void handleIsAgainAnswer(Object extraData) throws JSONException {
        if (null != extraData && !extraData.equals("")) {
            String object = extraData.toString();
            JSONObject jsonObject = new JSONObject(object);
            String isAnswerAgain = jsonObject.optString("result");

            // Any non-empty result other than "0" means the user has already answered
            if (!isAnswerAgain.equals("0")
                    && !isAnswerAgain.equals("")
                    && isAnswerAgain != null) {
                dismissDialog();
                SystemInfo.Toast(getActivity(), R.string.you_have_answered_this_question);
            } else {
                startGetXmlPagerTask(mCurrentSelectedBean.getPr_Code());
            }

        } else {
            startGetXmlPagerTask(mCurrentSelectedBean.getPr_Code());
        }
    }

    /**
     * Payloads that are not a String are dropped, and the caller still dismisses the dialog. &lt;
     * and &gt; become < and >, and &quot; becomes a single quote, so "&lt;q a=&quot;1&quot;&gt;"
     * turns into "<q a='1'>".
     */
    private void handleGetXmlPagerSucceed(Object extraData) {
        if(extraData instanceof String) {
            String xmlPagerStr = (String)extraData;
            xmlPagerStr = xmlPagerStr.replace("&lt;", "<").replace("&gt;",
                    ">").replace("&quot;", "'");

            Intent intent = generateIntent(xmlPagerStr);
            startActivity(intent);
        }
    }

    /**
     * The intent carries the unescaped XML and the selected ProjectInfo. A project with non-empty
     * begin words opens BeginWordsActivity first; any other project goes straight to
     * QuestionActivity.
     */
    private Intent generateIntent(String xmlPagerStr) {
        Intent intent = new Intent();
        intent.putExtra("intent_extra_name_xml_pager", xmlPagerStr);
        intent.putExtra("intent_extra_name_project_info", mCurrentSelectedBean);
        if (!TextUtils.isEmpty(mCurrentSelectedBean.getPr_BeginWords())) {
            intent.setClass(getActivity(), BeginWordsActivity.class);
        } else {
            intent.setClass(getActivity(), QuestionActivity.class);
        }
        return intent;
    }

    /**
     * Setting the field to null lets the next download open a new dialog, and makes a repeated
     * call do nothing.
     */
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void startSignInTask() {
        // Works like the refresh tasks: SignInListener sets the id back to -1 after a success with
        // code 0 or after an error.
        if(-1 == mSignInTaskId) {
            String userId = DaTiBaApplication.getUserInfo().getUserId();
            mSignInTaskId = DTBTaskEngine.getInstance().doSingInTask(userId, getSignInListener());
            LogTracer.printLogLevelDebug(TAG, "SignInTask start!");
        }else {
            LogTracer.printLogLevelDebug(TAG, "SignInTask has already started!");
        }
    }

    private SignInListener getSignInListener() {
        if(null == mSignInListener) {
            mSignInListener = new SignInListener();
        }
        return mSignInListener;
    }

    private void startInviteFriendTask() {
        if(-1 == mInviteFriendTaskId) {
            // Taken at once, so a second tap before the request starts is dropped.
            mInviteFriendTaskId = 0;
            // The dialog appears at once, but the request starts 500 ms later from the Runnable
            // posted to this thread's Handler.
            mProgressDialog = DialogManager.showProgressDialog(getActivity(), R.string.dialog_progress_get_invite_friend_url);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String userId = DaTiBaApplication.getUserInfo().getUserId();
                    // Replaces the placeholder 0 with the engine's id; InviteFriendListener sets
                    // it back to -1.
                    mInviteFriendTaskId = DTBTaskEngine.getInstance()
                            .doInviteFriendTask(userId, getInviteFriendListener());
                    LogTracer.printLogLevelDebug(TAG, "InviteFriendTask start!");
                }
            }, 500);
        }else {
            LogTracer.printLogLevelDebug(TAG, "InviteFriendTask has already started!");
        }
    }

    private InviteFriendListener getInviteFriendListener() {
        if(null == mInviteFriendListener) {
            mInviteFriendListener = new InviteFriendListener();
        }
        return mInviteFriendListener;
    }

    private IsAgainAnswerListener getIsAgainAnswerListener() {
        if(null == mIsAgainAnswerListener) {
            mIsAgainAnswerListener = new IsAgainAnswerListener();
        }
        return mIsAgainAnswerListener;
    }

    private void startIsAgainAnswerTask(String prCode, String uid) {
        // 先发送是否已经回答过这道题的请求
        if (-1 == mIsAgainAnswerTaskId) {
            mIsAgainAnswerTaskId
                    = DTBTaskEngine.getInstance().doIsAggainAnswerTask(prCode, uid, getIsAgainAnswerListener());
            LogTracer.printLogLevelDebug(TAG, "IsAggainAnswerTask Task Started!");
        }
    }

    private OnQuestionnaireItemClickListener getOnQuestionnaireItemClickListener() {
        if(null == mOnQuestionnaireItemClickListener) {
            mOnQuestionnaireItemClickListener = new OnQuestionnaireItemClickListener();
        }
        return mOnQuestionnaireItemClickListener;
    }

    /**
     * Both click paths end here, the direct quota path and the server check in
     * handleIsAgainAnswer.
     */
    private void startGetXmlPagerTask(final String prCode) {
        if (-1 == mGetXmlPagerTaskId) {
            // Taken at once, so a second tap before the request starts is dropped.
            mGetXmlPagerTaskId = 0;
            // User type, id and IMEI are read at tap time and captured for the delayed request.
            final String userType = DaTiBaApplication.getUserInfo().getUserType();
            final String uid = DaTiBaApplication.getUserInfo().getUserId();
            final String imei = CommonUtils.getImei(getActivity());
            // An open dialog is reused, so dismissDialog only ever has one dialog to close.
            if(null == mProgressDialog) {
                mProgressDialog = DialogManager.showProgressDialog(getActivity(), R.string.dialog_progress_download_paper_wait_please);
            }

            Handler handler = new Handler();
            // The download is posted 1000 ms after the tap. mGetXmlPagerTaskId stays 0 until then,
            // so taps in that interval are ignored.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGetXmlPagerTaskId
                            = DTBTaskEngine.getInstance().doGetXmlPager(
                            prCode, userType, imei, uid, "0", getGetXmlPaperListener());
                }
            }, 1000);

            LogTracer.printLogLevelDebug(TAG, "GetXmlPagerTask start.");
        }
    }

    private GetJsonProjectListener getGetJsonProjectListener() {
        if(null == mGetJsonProjectListener) {
            mGetJsonProjectListener = new GetJsonProjectListener();
        }
        return mGetJsonProjectListener;
    }

    private void startGetJsonProjectTask() {
        if (-1 == mGetJsonProjectTaskId) {
            Context ctx = getActivity();
            String userType = DaTiBaApplication.getUserInfo().getUserType();
            String userId = DaTiBaApplication.getUserInfo().getUserId();
            // Without a user id the device IMEI is sent with user type "6", so the project list
            // loads before login too.
            if(TextUtils.isEmpty(userId)) {
                userId = CommonUtils.getImei(getActivity());
                userType = "6";
            }
            mGetJsonProjectTaskId = DTBTaskEngine.getInstance().doGetJsonProject(
                    ctx, userId, 1, userType, getGetJsonProjectListener());
            LogTracer.printLogLevelDebug(TAG, "GetJsonProject Task Started!");

            // Starts the project-list timing in both analytics helpers; GetJsonProjectListener
            // later reports success or failure, then the end.
            MATrackHelper.onGetJsonProjectListStart(getActivity());
            BaiduDataStatisticsHelper.getInstance(getActivity()).onGetJsonProjectListStart(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_CODE_LOGIN is handled here; every other result goes only to the superclass
        // call above.
        switch (requestCode) {
            case REQUEST_CODE_LOGIN:
                resetUserMessage();
                break;
        }
    }

    /**
     * Shows the refresh spinner first, then starts all four refresh tasks. Tasks already running
     * only log, and their replies still finish the refresh.
     */
    public void resetUserMessage() {
        mPullToRefreshListView.setRefreshing();
        startRefreshTask();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports the end of the launch to both analytics helpers.
        Activity activity = getActivity();
        MATrackHelper.onLaunchEnd(activity);
        BaiduDataStatisticsHelper.getInstance(activity).onLaunchEnd(activity);
    }

    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    ///////////////////////    Inner Classes    ////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////

    private class OnUserInfoClickListener implements MainPageListAdapter.OnUserInfoClickListener {

        @Override
        public void onUserNameClicked() {
            LogTracer.printLogLevelDebug(TAG, "OnUserInfoClickListener, onUserNameClicked");
            // getActivity() is cast to MainActivity, so this fragment must be hosted there. A user
            // who is not logged in gets the login dialog instead of the user-name action.
            if(DaTiBaApplication.getUserInfo().isLogin()) {
                ((MainActivity)getActivity()).onMainPageFragmentUserNameClicked();
            }else {
                ((MainActivity)getActivity()).showLoginDialog();
            }
        }

        @Override
        public void onRewardClicked() {
            // Logs only; a tap on the reward balance starts nothing.
            LogTracer.printLogLevelDebug(TAG, "OnUserInfoClickListener, onRewardClicked");
        }

        @Override
        public void onSignInClicked() {
            LogTracer.printLogLevelDebug(TAG, "OnUserInfoClickListener, onSignInClicked");
            // Sign-in needs a logged-in user; otherwise the login dialog is shown and no task
            // starts.
            if(DaTiBaApplication.getUserInfo().isLogin()) {
                startSignInTask();
            }else {
                ((MainActivity)getActivity()).showLoginDialog();
            }
        }

        @Override
        public void onInviteFriendClicked() {
            LogTracer.printLogLevelDebug(TAG, "OnUserInfoClickListener, onInviteFriendClicked");
           // Unlike sign-in, the invite request starts with no login check.
           startInviteFriendTask();
        }
    }

    private class GetJsonProjectListener implements DTBEngineListener {

        @Override
        public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "GetJsonProjectListener onDTBEngineSucceed");

            if (taskType == DTBTaskType.GET_JSON_PROJECT) {// Get project successed
                // Only a succeedCode of 0 sets the id back to -1 and updates the list; a payload
                // that is not a List keeps the old project list, but the task still counts as
                // finished.
                if (succeedCode == 0) {
                    mGetJsonProjectTaskId = -1;
                    if (extraData instanceof List<?>) {
                        List<ProjectInfo> list = (ArrayList<ProjectInfo>) extraData;
                        mAdapter.setAllProjectList(list);
                    }
                    checkRefreshState();

                    // Success and end are reported after checkRefreshState, in the same order as
                    // on the failure path below.
                    MATrackHelper.onGetJsonProjectListSuccess(getActivity());
                    BaiduDataStatisticsHelper.getInstance(getActivity()).onGetJsonProjectListSuccess(getActivity());
                    MATrackHelper.onGetJsonProjectListEnd(getActivity());
                    BaiduDataStatisticsHelper.getInstance(getActivity()).onGetJsonProjectListEnd(getActivity());
                }
            }

        }

        @Override
        public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
            LogTracer.printLogLevelDebug(TAG, "GetJsonProjectListener onDTBEngineError");

            if (taskType == DTBTaskType.GET_JSON_PROJECT) {
                // Any failure clears the id and counts toward finishing the refresh, so one failed
                // request does not keep the spinner running.
                mGetJsonProjectTaskId = -1;
                checkRefreshState();

                MATrackHelper.onGetJsonProjectListFailed(getActivity());
                BaiduDataStatisticsHelper.getInstance(getActivity()).onGetJsonProjectListFailed(getActivity());
                MATrackHelper.onGetJsonProjectListEnd(getActivity());
                BaiduDataStatisticsHelper.getInstance(getActivity()).onGetJsonProjectListEnd(getActivity());
            }
        }

        @Override
        public void onDTBEngineInProgress(int taskType, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "GetJsonProjectListener onDTBEngineInProgress");
        }
    }

    private class OnQuestionnaireItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows at positions below 4 are ignored, and the adapter item is read one below the
            // tapped position.
            if (position >= 4) {
                mCurrentSelectedBean = mAdapter.getItem(position - 1);
                DaTiBaApplication.editor.putInt("zhenbie", 100).commit();
                DaTiBaApplication.editor.putInt("pcimg", 50).commit();
                DaTiBaApplication.editor.putInt("pcimg_m", 50).commit();
                String uid = DaTiBaApplication.getUserInfo().getUserId();
                // An Ischongfudati of "0" sends the already-answered check to the server, using
                // the IMEI when no user is logged in. "1" or an empty value skips that check and
                // only tests the quota here. Any other value leaves the tap without effect.
                if ("0".equals(mCurrentSelectedBean.getIschongfudati())) {
                    if (TextUtils.isEmpty(uid)) {
                        uid = CommonUtils.getImei(getActivity());
                    }
                    startIsAgainAnswerTask(mCurrentSelectedBean.getPr_Code(), uid);
                    DaTiBaApplication.editor.putInt("zhenbie", 100).commit();
                } else if ("1".equals(mCurrentSelectedBean.getIschongfudati())
                        || mCurrentSelectedBean.getIschongfudati().equals("")) {
                    // 先判断是否配额已满
                    int maxCount = Integer.parseInt(mCurrentSelectedBean
                            .getMaxcnt());
                    int answercount = Integer.parseInt(mCurrentSelectedBean
                            .getPr_AnswerCount());
                    // A maxCount of 0 means no quota check. For example, maxCount 100 with 100 answers
                    // gives 0 and the tap is refused, while 99 answers gives 1 and the download
                    // goes ahead.
                    if (maxCount != 0) {
                        int isFull = maxCount - answercount;
                        // The quota test uses only the counts held in the tapped ProjectInfo, so
                        // nothing is requested from the server before the download.
                        if (isFull <= 0) {
                            SystemInfo.Toast(getActivity(), "配额已满，您不能再答此题了");
                            return;
                        }
                    }
                    startGetXmlPagerTask(mCurrentSelectedBean.getPr_Code());
                }
            }
        }
    }

    private class IsAgainAnswerListener implements DTBEngineListener {

        @Override
        public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "IsAgainAnswerListener onDTBEngineSucceed");

            if (taskType == DTBTaskType.IS_AGGAIN_ANSWER_TASK) {
                // The id is cleared before handleIsAgainAnswer runs, so a check can be sent again
                // even when the reply fails to parse.
                if (succeedCode == 0) {
                    mIsAgainAnswerTaskId = -1;
                    try {
                        handleIsAgainAnswer(extraData);
                    } catch (JSONException e) {
                        LogTracer.printException(e);
                        SystemInfo.Toast(getActivity(), R.string.server_busy);
                        dismissDialog();
                    }
                }
            }
        }

        @Override
        public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
            LogTracer.printLogLevelDebug(TAG, "IsAgainAnswerListener onDTBEngineError");

            if (taskType == DTBTaskType.IS_AGGAIN_ANSWER_TASK) {
                mIsAgainAnswerTaskId = -1;
                // Error code 3 gets the network-failure message and any other code the server-busy
                // one. Either way the check ends here, the dialog closes and no paper is
                // downloaded.
                if (errorCode == 3) {
                    SystemInfo.Toast(getActivity(), R.string.network_connect_failed);
                } else {
                    SystemInfo.Toast(getActivity(), R.string.server_busy);
                }
                dismissDialog();
            }
        }

        @Override
        public void onDTBEngineInProgress(int taskType, Object extraData) {

        }
    }
    
    private class GetXmlPaperListener implements DTBEngineListener {

        @Override
        public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "GetXmlPaperListener onDTBEngineSucceed");

            // Unlike the other listeners, succeedCode is not checked; every success callback of
            // this type clears the id and closes the dialog after handleGetXmlPagerSucceed has
            // asked for the next activity.
            if (taskType == DTBTaskType.DOWNLAOD_XML_PAPER_TASK) {
                mGetXmlPagerTaskId = -1;
                handleGetXmlPagerSucceed(extraData);
                dismissDialog();
            }
        }

        @Override
        public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
            LogTracer.printLogLevelDebug(TAG, "GetXmlPaperListener onDTBEngineError");

            if (taskType == DTBTaskType.DOWNLAOD_XML_PAPER_TASK) {
                mGetXmlPagerTaskId = -1;

                // Error code 3 shows the network-failure message. Other codes show the server's
                // own message, or the server-busy text when that message is empty.
                if (errorCode == 3) {
                    SystemInfo.Toast(getActivity(), R.string.network_connect_failed);
                } else if (TextUtils.isEmpty(errorMsg)) {
                    SystemInfo.Toast(getActivity(), R.string.server_busy);
                } else {
                    SystemInfo.Toast(getActivity(), errorMsg);
                }
                dismissDialog();
            }
        }

        @Override
        public void onDTBEngineInProgress(int taskType, Object extraData) {

        }
    }
    
    private class GetBannerInfoListener implements DTBEngineListener {

        @Override
        public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "GetBannerInfoListener onDTBEngineSucceed");

            if (taskType == DTBTaskType.GET_BANNER_INFO_TASK) {
                if (succeedCode == 0) {
                    // The banner list goes to the adapter, and only in this branch is the banner
                    // task counted as finished.
                    if(extraData instanceof List<?>) {
                        List<BannerInfoBean> list = (List<BannerInfoBean>)extraData;
                        mAdapter.setBannerList(list);
                        mGetBannerInfoTaskId = -1;
                        checkRefreshState();
                    }
                }
            }
        }

        @Override
        public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
            LogTracer.printLogLevelDebug(TAG, "GetBannerInfoListener onDTBEngineError");

            // Unlike the success path, taskType is not checked here; any error clears the banner
            // id and counts toward finishing the refresh.
            mGetBannerInfoTaskId = -1;
            checkRefreshState();
        }

        @Override
        public void onDTBEngineInProgress(int taskType, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "GetBannerInfoListener onDTBEngineInProgress");
        }
    }
    
    private class GetRecommendProjectListener implements DTBEngineListener {

        @Override
        public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "GetRecommendProjectListener onDTBEngineSucceed");

            if (taskType == DTBTaskType.GET_RECOMMEND_PROJECT_TASK) {
                if (succeedCode == 0) {
                    if(extraData instanceof List<?>) {
                        List<ProjectInfo> list = (List<ProjectInfo>)extraData;
                        // clearData runs before addProjectList, so a refresh replaces the earlier
                        // recommended results instead of adding to them.
                        mAdapter.clearData();
                        mAdapter.addProjectList(list);
                        mGetRecommendProjectTaskId = -1;
                        checkRefreshState();
                    }
                }
            }
        }

        @Override
        public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
            LogTracer.printLogLevelDebug(TAG, "GetRecommendProjectListener onDTBEngineError");

            mGetRecommendProjectTaskId = -1;
            checkRefreshState();
            // A failed request also clears the adapter data, after the refresh state has been
            // checked.
            mAdapter.clearData();
        }

        @Override
        public void onDTBEngineInProgress(int taskType, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "GetRecommendProjectListener onDTBEngineInProgress");
        }
    }
    
    private class QueryScoreListener implements DTBEngineListener {

        @Override
        public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "QueryScoreListener onDTBEngineSucceed");

            if (taskType == DTBTaskType.QUERY_SCORE_TASK) {
                if (succeedCode == 0) {
                    if(extraData instanceof String) {
                        String balance = (String) extraData;
                        // The balance is also stored in the shared user info, so code reading
                        // DaTiBaApplication.getUserInfo() sees the same value the header shows.
                        DaTiBaApplication.getUserInfo().setRewardBalance(balance);
                        mAdapter.setRewardBalance(balance);
                        mGetRewardBalanceTaskId = -1;
                        checkRefreshState();
                    }
                }
            }
        }

        @Override
        public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
            LogTracer.printLogLevelDebug(TAG, "QueryScoreListener onDTBEngineError");

            // On any error the balance falls back to "0" in both the user info and the header.
            mGetRewardBalanceTaskId = -1;
            checkRefreshState();
            DaTiBaApplication.getUserInfo().setRewardBalance("0");
            mAdapter.setRewardBalance("0");
        }

        @Override
        public void onDTBEngineInProgress(int taskType, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "QueryScoreListener onDTBEngineInProgress");
        }
    }

    private class SignInListener implements DTBEngineListener {

        @Override
        public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "SignInListener, onDTBEngineSucceed");
            if(taskType == DTBTaskType.SIGN_IN_TASK) {
                // The id is cleared, the success toast shown and today's date stored only when
                // succeedCode is 0.
                if(succeedCode == 0) {
                    mSignInTaskId = -1;
                    SystemInfo.Toast(getActivity(), R.string.toast_sign_in_success);
                    String strDate = CommonUtils.getToadyDate();
                    AppSettingManager.saveSignInDate(getActivity(), strDate);
                }
            }
        }

        @Override
        public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
            LogTracer.printLogLevelDebug(TAG, "SignInListener, onDTBEngineError");
            if(taskType == DTBTaskType.SIGN_IN_TASK) {
                mSignInTaskId = -1;
                // Error code 3 shows the network-failure message and a non-empty server message is
                // shown as it is; otherwise the failure passes without a message.
                if(3 == errorCode) {
                    SystemInfo.Toast(getActivity(), R.string.network_connect_failed);
                }else if(!TextUtils.isEmpty(errorMsg)) {
                    SystemInfo.Toast(getActivity(), errorMsg);
                }
            }
        }

        @Override
        public void onDTBEngineInProgress(int taskType, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "SignInListener, onDTBEngineInProgress");
        }
    }

    private class InviteFriendListener implements DTBEngineListener {

        @Override
        public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "InviteFriendListener, onDTBEngineSucceed");
            if(taskType == DTBTaskType.INVITE_FRIEND_TASK) {
                if(succeedCode == 0) {
                    mInviteFriendTaskId = -1;
                    if(extraData instanceof String) {
                        String url = (String)extraData;
                        // The returned path is appended to SerUrlS.SERVER_URL5 and the user id is
                        // added as a query; for example, a reply of "invite.html" for user 42
                        // gives SERVER_URL5 + "invite.html?uid=42".
                        url = SerUrlS.SERVER_URL5 + url + "?uid=" + DaTiBaApplication.getUserInfo().getUserId();

                        // Closes the progress dialog opened in startInviteFriendTask before the
                        // invite page opens.
                        dismissDialog();
                        Intent intent = InviteFriendActivity.getUrlIntent(getActivity(), url);
                        startActivity(intent);
                    }
                }
            }
        }

        @Override
        public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
            LogTracer.printLogLevelDebug(TAG, "InviteFriendListener, onDTBEngineError");
            if(taskType == DTBTaskType.INVITE_FRIEND_TASK) {
                mInviteFriendTaskId = -1;
                dismissDialog();
                // Here a server message is shown only with error code 2. Code 3 gets the
                // network-failure text, and any other code ends silently once the dialog is
                // closed.
                if(3 == errorCode) {
                    SystemInfo.Toast(getActivity(), R.string.network_connect_failed);
                }else if(2 == errorCode
                        && !TextUtils.isEmpty(errorMsg)) {
                    SystemInfo.Toast(getActivity(), errorMsg);
                }
            }
        }

        @Override
        public void onDTBEngineInProgress(int taskType, Object extraData) {
            LogTracer.printLogLevelDebug(TAG, "InviteFriendListener, onDTBEngineInProgress");
        }
    }
}
