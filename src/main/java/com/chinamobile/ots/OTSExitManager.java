/*
 * Shuts down the library's long-lived singletons when the host app exits. A caller gets the single
 * instance, may pass a Context through init, and later calls onExit. onExit runs the caller's
 * listener first, before any service is stopped. It then closes the services one after another:
 * login, the server-state receiver, toasts, environment monitoring, version checks, the launch
 * manager's monitor and test, the package utility, the report database, the license checkers and
 * report uploading. Last, it drops the held Context.
 */
package com.chinamobile.ots;

import android.content.Context;

import com.chinamobile.ots.engine.auto.db.util.ReportDBCRUDUtil;
import com.chinamobile.ots.monitor.environment.EnvironmentMonitorManager;
import com.chinamobile.ots.saga.license.LicenseStateChecker;
import com.chinamobile.ots.saga.license.util.LicenseHelper;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.util.ServerStateListener;
import com.chinamobile.ots.saga.version.VersionManager;
import com.chinamobile.ots.util.common.ToastUtil;
import com.chinamobile.ots.util.installedpackage.InstalledPackageUtil;

import java.lang.ref.WeakReference;

public class OTSExitManager {

    /**
     * Only a weak reference is kept, so this process-wide singleton does not by itself keep a
     * Context alive; clear nulls it at the end of onExit.
     */
    private WeakReference<Context> mContext = null;

    private OTSExitManager() {
    }

    /**
     * The holder class is initialised only on the first getInstance call, and the JVM's
     * class-initialisation rules give a single instance without explicit locking.
     */
    private static class OTSExitManagerContainer {
        private static OTSExitManager instance = new OTSExitManager();
    }

    public static OTSExitManager getInstance() {
        return OTSExitManagerContainer.instance;
    }

    /**
     * The context is stored on the shared instance whichever instance this is called on, and that
     * instance is returned so calls can be chained.
     */
    public OTSExitManager init(Context mContext) {
        OTSExitManager.getInstance().setmContext(mContext);
        return OTSExitManager.getInstance();
    }

    public void clear() {
        mContext = null;
    }

    /**
     * A null listener is allowed and simply skipped; a non-null one runs before any shutdown, so
     * it can still use the services.
     */
    public void onExit(ExitListener listener) {
        if (listener != null) {
            listener.onExit();
        }
        // 停止登录的线程
        LoginManager.getInstance().close();
        // 结束其他的线程
        ServerStateListener.getInstance().unRegisterServerStateReceiver();
        ToastUtil.clear();
        // 结束环境监测
        EnvironmentMonitorManager.getInstance().stop();
        // 结束版本更新
        VersionManager.getInstance().stopCheck();
        // 结束监测线程(例如：系统监测，基础测试)
        OTSLaunchManager.getInstance().clear();
        InstalledPackageUtil.getInstance().clear();
        
        // The null check skips closing the report database when getInstance returns null;
        // ReportDBCRUDUtil is set up only by the launch manager's background init.
        if(ReportDBCRUDUtil.getInstance()!=null){
            ReportDBCRUDUtil.getInstance().close();
        }
        // 停止许可证服务
        LicenseStateChecker.getInstance().close();
        LicenseHelper.getInstance().close();
        // 停止上传
        UploadReportManager.getInstance().stopTestReportUploadThread();
        // 关闭上传服务
        UploadReportManager.getInstance().close();
        // Runs last so the Context reference stays set for the whole shutdown sequence.
        clear();
    }

    private void setmContext(Context mContext) {
        this.mContext = new WeakReference<Context>(mContext);
    }

    public interface ExitListener {
        public void onExit();
    }
}
