/*
 * Connects the auto test engine to its activity screen, a floating control-button service and the
 * system notification. createEngineUI registers this controller and a private relay observer with
 * four shared notifiers. It then either starts the engine at once, when the container activity is
 * already on top, or launches that activity, in which case the engine is started once the button
 * service connects. Engine events reach the relay, which republishes them through the execution UI
 * notifier back to this controller. Only the start and finish of case runs and task runs change
 * the button and the notification. The activity's destroy callback unbinds the service and removes
 * every registration.
 */
package com.chinamobile.ots.engine.auto.control;

import android.content.Context;
import android.content.Intent;

import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineButtonObserver;
import com.chinamobile.ots.engine.auto.observer.AutoEngineButtonStateNotifier;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionUIObserver;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionUIStateNotifier;
import com.chinamobile.ots.engine.auto.observer.AutoEngineUIObserver;
import com.chinamobile.ots.engine.auto.observer.AutoEngineUIStateNotifier;
import com.chinamobile.ots.engine.auto.view.AutoEngineViewContainer;
import com.chinamobile.ots.engine.auto.view.button.AutoEngineButtonCallBack;
import com.chinamobile.ots.engine.auto.view.button.AutoEngineButtonServiceManager;
import com.chinamobile.ots.library.R;
import com.chinamobile.ots.saga.util.OTSSystemNotificationUtil;
import com.chinamobile.ots.util.common.ComponentUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves one engine manager; its registrations last from createEngineUI until the
 * container activity calls onDestory.
 */
public class AutoEngineUIController
        implements AutoEngineUIObserver, AutoEngineExecutionUIObserver,
        AutoEngineButtonObserver {

    private AutoEngineManager engineController;

    /**
     * Held weakly so the controller does not keep the caller's context alive; every use
     * dereferences it again with get().
     */
    private WeakReference<Context> context;

    /**
     * Set only in onCreate, so onResume depends on the container activity having reported its
     * creation to this controller first.
     */
    private AutoEngineViewContainer ui;

    /**
     * Kept so unregisterListener removes the same relay instance that registerListener added; it
     * stays null until createEngineUI runs, which the null check in unregisterListener covers.
     */
    private ExecutionObserver executionObserver = null;

    /**
     * Title passed to every engine start in this class and reapplied to the executing fragment on
     * each resume.
     */
    private String uiTitle;
    // 执行模式：是否以任务的形式执行用例
    private boolean isRunningTask = false;

    /**
     * Owns the floating button service; its callback lets the button stop the engine or start it
     * again with the manager's current case paths and flags.
     */
    private AutoEngineButtonServiceManager engineBtnManager;

    public AutoEngineUIController(final Context ctx,
            final AutoEngineManager engineController) {
        this.context = new WeakReference<Context>(ctx);
        this.engineController = engineController;

        engineBtnManager = new AutoEngineButtonServiceManager(ctx);
        // The start callback reads uiTitle when it is clicked, so it reuses whatever title the
        // last startUI stored; the arguments match the other two engine starts in this class.
        engineBtnManager
                .setCallback(new AutoEngineButtonCallBack() {

                    @Override
                    public void stopTest() {
                        engineController.stopTestEngine();
                    }

                    @Override
                    public void startTest() {

                        engineController.startTestEngine(uiTitle,
                                engineController.getCasePaths(),
                                false, engineController.ismIsExecuteConcurrently(),
                                engineController.isRemoteTask());
                    }
                });
    }

    /**
     * Listeners are registered before startUI because startUI may start the engine directly, and
     * its first events must find the relay and this controller already registered.
     */
    public void createEngineUI(final String title) {
        registerListener();
        startUI(title);
    }

    private void registerListener() {
        AutoEngineUIStateNotifier.getInstance().register(this);

        executionObserver = new ExecutionObserver(engineController);
        // The relay is registered under the engine manager as key, and unregisterListener passes
        // the same key to remove it.
        AutoEngineExecutionStateNotifier.getInstance()
                .register(engineController, executionObserver);

        AutoEngineExecutionUIStateNotifier.getInstance().register(this);
        AutoEngineButtonStateNotifier.getInstance().register(this);
    }

    private void unregisterListener() {
        AutoEngineUIStateNotifier.getInstance().unregister(this);
        if (executionObserver != null) {
            AutoEngineExecutionStateNotifier.getInstance()
                    .unregister(engineController, executionObserver);
        }

        AutoEngineExecutionUIStateNotifier.getInstance().unregister(this);
        AutoEngineButtonStateNotifier.getInstance().unregister(this);
    }

    private void startUI(final String title) {
        this.uiTitle = title;

        // When the container is already the top activity, the engine is started here; otherwise
        // the launched activity's onCreate binds the button service and connect() starts the
        // engine.
        String topActivityName = ComponentUtil.getTopActivityName(context.get());
        if (topActivityName.equals(AutoEngineViewContainer.class.getName())) {
            engineController.startTestEngine(uiTitle, engineController
                            .getCasePaths(), false,
                    engineController.ismIsExecuteConcurrently(),
                    engineController.isRemoteTask());
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            // NEW_TASK lets a non-activity context start the activity, and CLEAR_TOP brings an
            // existing container instance forward instead of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context.get(), AutoEngineViewContainer.class);
            context.get().startActivity(intent);
        }
    }

    /*** lifecycle **/

    @Override
    public void onCreate(AutoEngineViewContainer ui) {
        // Binding here leads to connect() once the service is up, which is where the engine starts
        // on the launch path.
        engineBtnManager.bindSuspensionControlBtnService();
        this.ui = ui;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        engineBtnManager.showSuspensionControlButton();
        ui.getExecutingFragment().updateTitle(uiTitle);
    }

    @Override
    public void onPause() {
        // The button is visible only while the container is in the foreground; onResume and
        // connect() show it again.
        engineBtnManager.hideSuspensionControlButton();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestory() {
        engineBtnManager.unBindSuspensionControlBtnService();
        // After this no notifier calls reach the controller until createEngineUI registers it
        // again.
        unregisterListener();
    }

    /*** lifecycle over **/

    /*
     * Engine Case Execution
     */
    @Override
    public void onCaseStart(List<File> caseFiles) {
        // During a task, onTaskStart and onTaskFinish switch the notification and button, so
        // case-level starts are ignored. If a task drives three case runs, the notification is
        // updated once rather than three times.
        if (isRunningTask) {
            // under task now
        } else { // start only by case
            startAction();
        }
    }

    @Override
    public void onSingleCasePreStart(CaseExecuteStatusObject caseExecuteStatus) {
    }

    @Override
    public void onSingleCaseProgress(CaseObject caseObject,
            ArrayList<String> executingResList) {
    }

    @Override
    public void onSingleCaseFinish(String... casePaths) {
    }

    @Override
    public void onCaseFinish() {
        // Mirrors onCaseStart: only a standalone case run restores the start button here.
        if (isRunningTask) {
            // under task now
        } else { // start only by case
            finishAction();
        }
    }

    @Override
    public void onCaseProgress() {
    }

    @Override
    public void onCaseInterrupt() {
    }


    /*
     * Engine Button
     */
    @Override
    public void connect() {
        // service is connected
        engineBtnManager.showSuspensionControlButton();
        // Starts the engine after the button service binds, with the same arguments as startUI and
        // the button's start callback.
        engineController.startTestEngine(uiTitle, engineController.getCasePaths(), false,
                engineController.ismIsExecuteConcurrently(),
                engineController.isRemoteTask());
    }

    @Override
    public void disconnect() {
        // service is disconnected
    }

    /*
     * Engine Task Execution
     */
    @Override
    public void onSingleTaskStart(TaskObject task, int currentCount,
            int totalCount) {
    }

    @Override
    public void onSingleTaskFinish(TaskObject task) {
    }

    @Override
    public void onTaskStart(int totalCount) {
        // The flag is set before startAction and before the task's case events arrive, so those
        // events are treated as part of the task.
        isRunningTask = true;
        startAction();
    }

    @Override
    public void onTaskInterrupt() {
    }

    @Override
    public void onTaskFinish() {
        if (isRunningTask) {
            finishAction();
            // Cleared after finishAction so that later standalone case runs update the button and
            // notification again.
            isRunningTask = false;
        } else {
            // only case is running
        }
    }


    /*
     * Engine Case and Task Notification
     */
    private void startAction() {
        // Shows the executing notification with the start text and icon, then puts the floating
        // button into its stop state.
        OTSSystemNotificationUtil.getInstance().updateNotification(
                context.get().getString(R.string.start_case_task),
                context.get().getString(R.string.task_executing),
                R.drawable.ots_notification_execution);
        engineBtnManager.setSuspensionControlButtonStop();
    }

    private void finishAction() {
        // Returns the button to its start state and posts the finish text as the notification
        // ticker.
        engineBtnManager.setSuspensionControlButtonStart();
        OTSSystemNotificationUtil.getInstance().updateNotificationTicker(
                context.get().getString(R.string.task_finish));
    }


    /*
     * Engine Case and Task Execution
     */
    private class ExecutionObserver implements AutoEngineExecutionObserver {

        /**
         * Each callback of the relay forwards its arguments unchanged to the execution UI
         * notifier, which reaches every registered UI observer, this controller included.
         */
        private AutoEngineManager engineController;

        public ExecutionObserver(
                final AutoEngineManager engineController) {
            this.engineController = engineController;
        }

        @Override
        public void onCaseStart(List<File> caseFiles) {
            AutoEngineExecutionUIStateNotifier.getInstance()
                    .notifyOnCaseStart(caseFiles);
        }

        @Override
        public void onSingleCasePreStart(
                CaseExecuteStatusObject caseExecuteStatus) {
            AutoEngineExecutionUIStateNotifier
                    .getInstance()
                    .notifyOnSingleCasePreStart(caseExecuteStatus);
        }

        @Override
        public void onSingleCaseProgress(CaseObject caseObject,
                ArrayList<String> executingResList) {
            AutoEngineExecutionUIStateNotifier.getInstance()
                    .notifyOnSingleCaseProgress(caseObject, executingResList);
        }

        @Override
        public void onSingleCaseFinish(String... casePaths) {
            AutoEngineExecutionUIStateNotifier.getInstance()
                    .notifyOnSingleCaseFinish(casePaths);
        }

        @Override
        public void onCaseFinish() {
            AutoEngineExecutionUIStateNotifier.getInstance()
                    .notifyOnCaseFinish();

            // Called after the UI notification, so observers see the finish event before the
            // manager's unregisterObserver runs.
            engineController.unregisterObserver();
        }

        @Override
        public void onCaseProgress() {
            AutoEngineExecutionUIStateNotifier.getInstance().notifyOnProgress();
        }

        @Override
        public void onCaseInterrupt() {
            AutoEngineExecutionUIStateNotifier.getInstance()
                    .notifyOnCaseInterrupt();
        }


        @Override
        public void onSingleTaskStart(TaskObject task, int currentCount,
                int totalCount) {
            AutoEngineExecutionUIStateNotifier.getInstance()
                    .notifyOnSingleTaskStart(task, currentCount, totalCount);
        }

        @Override
        public void onSingleTaskFinish(TaskObject task) {
            AutoEngineExecutionUIStateNotifier.getInstance()
                    .notifyOnSingleTaskFinish(task);
        }

        @Override
        public void onTaskStart(int totalCount) {
            AutoEngineExecutionUIStateNotifier.getInstance()
                    .notifyOnTaskStart(totalCount);
        }

        @Override
        public void onTaskInterrupt() {
            AutoEngineExecutionUIStateNotifier.getInstance()
                    .notifyOnTaskInterrupt();
        }

        @Override
        public void onTaskFinish() {
            AutoEngineExecutionUIStateNotifier.getInstance()
                    .notifyOnTaskFinish();
        }
    }
}
