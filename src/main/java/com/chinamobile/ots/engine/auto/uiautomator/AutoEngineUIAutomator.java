/*
 * Copies a UI Automator engine jar from the app's assets to /data/local/tmp and starts test runs
 * of it through root shell commands. Each public execute method checks that its input is non-empty
 * and that the root check passes, then starts a new thread that turns the input into one JSON
 * command string. That thread passes the string to executeJsonCommandAction, which encodes it,
 * converts Chinese characters to Unicode escapes and runs an "uiautomator runtest" command as
 * root. The run names the jar by file name alone, which uiautomator looks up in /data/local/tmp,
 * so perpareTestData has to succeed first.
 */
package com.chinamobile.ots.engine.auto.uiautomator;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.chinamobile.ots.util.common.AssertUtils;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.ProcessCommandRunner;
import com.chinamobile.uiautomator.engine.parse.ServiceTestJsonConverter;
import com.chinamobile.uiautomator.engine.parse.ServiceTestObject;
import com.chinamobile.uiautomator.engine.parse.ServiceTestXMLParser;
import com.chinamobile.uiautomator.engine.parse.UnicodeConverter;

import java.io.IOException;
import java.util.List;

public class AutoEngineUIAutomator {
	private static final String uiAutomatorEnginePath = "/data/local/tmp/OTSUIAutomatorEngine.jar";
	private static final String uiAutomatorEngineName = "OTSUIAutomatorEngine.jar";
	private Context mContext = null;

	public AutoEngineUIAutomator(Context context) {
		mContext = context;
	}

	/**
	 * 准备测试数据，copy automatorEngine到手机指定位置
	 * 
	 * @return 是否拷贝成功
	 */
	public boolean perpareTestData() {
		// True only when root is available, the copy throws no IOException and root's copy into
		// /data/local/tmp succeeds. The jar goes to the app's own folder first, and root copies it
		// from there, so the folder's permissions stay as they are.
		boolean isCopySuc = false;
		if (DeviceInfoUtil.checkRoot()) {
			try {
				String privateCopy = mContext.getFilesDir().getAbsolutePath() + "/" + uiAutomatorEngineName;
				AssertUtils.copyDateFromAssetToPhone(mContext, uiAutomatorEngineName, privateCopy);
				// The && runs chmod only after a successful cp, and mode 644 makes the jar
				// readable by every user; the result is true only when the whole chain exits with
				// 0.
				isCopySuc = ProcessCommandRunner.runRootCommand("cp " + privateCopy + " " + uiAutomatorEnginePath
						+ " && chmod 644 " + uiAutomatorEnginePath) == 0;

			} catch (IOException e) {

			}
		}
		return isCopySuc;
	}

	/**
	 * 执行xml格式的自动化脚本
	 * 
	 * @param commandPath 脚本路径
	 */
	public void executeXMLCommandFile(final String commandPath) {
		// The same two checks run again in executeJsonCommandAction on the worker thread, so an
		// empty result from parsing still starts nothing.
		if (!TextUtils.isEmpty(commandPath) && DeviceInfoUtil.checkRoot()) {
			new Thread() {
				@Override
				public void run() {
					String jsonCommand = "";
					// Only the first parsed object's JSON event is used; an empty list leaves
					// jsonCommand as "", which executeJsonCommandAction ignores.
					List<ServiceTestObject> serviceTestObjects = ServiceTestXMLParser.parse(commandPath);
					if (!serviceTestObjects.isEmpty()) {
						jsonCommand = serviceTestObjects.get(0).getJson_event();
					}
					executeJsonCommandAction(jsonCommand);
				}
			}.start();
		}
	}

	/**
	 * 执行json格式的自动化脚本
	 * 
	 * @param commandPath 脚本路径
	 */
	public void executeJsonCommandFile(final String commandPath) {
		if (!TextUtils.isEmpty(commandPath) && DeviceInfoUtil.checkRoot()) {
			new Thread() {
				@Override
				public void run() {
					// The file's whole content is taken as the JSON command; if it reads back
					// empty, nothing is run.
					String jsonCommand = FileUtils.ReadFile(commandPath, null);
					executeJsonCommandAction(jsonCommand);
				}
			}.start();
		}
	}

	/**
	 * 执行json指令
	 * 
	 * @param jsonCommand json指令
	 */
	public void executeJsonCommand(final String jsonCommand) {
		if (!TextUtils.isEmpty(jsonCommand) && DeviceInfoUtil.checkRoot()) {
			new Thread() {
				@Override
				public void run() {
					executeJsonCommandAction(jsonCommand);
				}
			}.start();
		}
	}

	/**
	 * 辅助引擎执行命令
	 * 
	 * @param command 脚本路径或json指令
	 */
	public void executeCommand(String command) {
		// command must not be null. A string containing the external storage root is treated as a
		// script path and chosen by suffix, so ".../case.json" goes to the JSON reader and any
		// other ending except "xml" is dropped.
		if (command.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			if (command.endsWith("json")) {
				executeJsonCommandFile(command);
			} else if (command.endsWith("xml")) {
				executeXMLCommandFile(command);
			}
		} else if (!command.toLowerCase().contains("xml") && command.contains(":") && command.contains("{")) {
			executeJsonCommand(command);
		}
	}

	private void executeJsonCommandAction(String jsonCommand) {
		if (!TextUtils.isEmpty(jsonCommand) && DeviceInfoUtil.checkRoot()) {
			String result = ServiceTestJsonConverter.jsonCommandEncode(jsonCommand);
			String jsonCommandParameter = UnicodeConverter.chineseToUnicode(result);
			String command = "uiautomator runtest " + uiAutomatorEngineName
					+ " --nohup -c com.chinamobile.uiautomator.OTSUIAutomatorTestEngine"
					+ (TextUtils.isEmpty(jsonCommandParameter) ? "" : " -e jsonCommand \"" + escapeForDoubleQuotes(jsonCommandParameter) + "\"");
			ProcessCommandRunner.runRootCommand(command);
		}
	}

	private static String escapeForDoubleQuotes(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// These four are the characters a shell still interprets inside double quotes; for
			// example a"b$c becomes a\"b\$c.
			if (c == '\\' || c == '"' || c == '$' || c == '`') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
