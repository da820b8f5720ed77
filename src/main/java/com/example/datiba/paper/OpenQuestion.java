/*
 * Renders an open fill-in survey question as an Android view: a title, an optional image, and an
 * edit box whose keyboard type, focus-change checks and picker dialogs follow the numeric validate
 * code read from the attribute map. When the title holds a "[s ... e]" parameter block, the box is
 * disabled and a start button instead fills it with a location lookup or runs a test through
 * OTSHelper. The listener's results pass through CSV parsing, zipping and upload, and text reaches
 * the UI through OTSHandler messages. getValue reads the answer back by the edit box id, and
 * setValue and the SQL builders map it to a QTag column suffixed _Num for number validation or
 * _QOpen otherwise. Statistics events mark the start, success, failure and end of the three
 * file-based test types.
 */
package com.example.datiba.paper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.activity.QuestionActivity;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.utils.DTBConstants;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.datiba.utils.OTSHelper;
import com.cmcc.datiba.utils.analysis.BaiduDataStatisticsHelper;
import com.cmcc.datiba.utils.analysis.MATrackHelper;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;
import com.example.datiba.tools.Tools;
import com.example.datiba.utils.RarUtils;
import com.example.datiba.utils.SerUrlS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * Reads and writes the BaseQuestion fields Value, Title, Id, QTag, Field, MonitorValue and
 * _validateType; a new edit box and button are bound on every showQuestion call.
 */
public class OpenQuestion extends BaseQuestion {
	
	private static final String TAG = OpenQuestion.class.getSimpleName();

	/**
	 * Test type codes as they appear in the second comma-separated field of the title parameter;
	 * getTestCode turns types 1 to 5 into the numbers passed to OTSHelper.startTest, while type 6
	 * is answered locally from the activity's location and has no test code.
	 */
	private static final String TEST_TYPE_WEB_SCAN = "1";	// 网页扫描   4991
	private static final String TEST_TYPE_UPLOAD_FINE = "2"; // 上传速度 	6431
	private static final String TEST_TYPE_DOWNLOAD_FINE = "3"; // 下载速度	 4231
	private static final String TEST_TYPE_DEVICE_INFO = "4"; // 设备信息  	4921
	private static final String TEST_TYPE_NET_INFO = "5";	// 网络信息	4291
	private static final String TEST_TYPE_LOCATION_ADDRESS = "6"; // 位置信息	

	private Activity mContext;
	private boolean isMultiRow = false; // 是否多行显示
	private boolean mIsSingleShow = false; // 标题和文本框是否同行显示
	/**
	 * Bounds for the active check: character count for codes 1 and 11, numeric value for codes 2
	 * and 9; with both at zero, codes 1 and 9 skip the check and its prompt entirely.
	 */
	public int max = 0; // 开放填空题的最大值
	public int min = 0; // 开放填空题的最小值
	/**
	 * Raw validate code from the attribute map; it sets _validateType in the constructor and is
	 * switched on again in showQuestion to set up the edit box.
	 */
	private int validate = 0; // 验证方式
	/**
	 * Replaced on each showQuestion call; every listener and test callback writes into the most
	 * recently inflated box.
	 */
	private EditText mEditText; // 编辑框
	private TextView mBtnStartTest; // 开始测试按钮
	/**
	 * Shown when a test starts and dismissed on failure, on the USE_CASE_TESTING state, or when
	 * network or device info text arrives.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Taken from field index 1 of the title parameter; mTestTypeDescription comes from index 2 and
	 * becomes part of the zip file name.
	 */
	private String mTestType; // 检测类型
	private String mTestTypeDescription;
	
	/**
	 * Fetched from OTSHelper.getInstance inside the delayed start runnable, not at construction.
	 */
	private OTSHelper mOTSHelper;
	
	@Override
	protected BaseQuestion clone() throws CloneNotSupportedException {
		// Builds a fresh instance through the no-arg constructor and copies only the base fields
		// below; Options is assigned by reference, so both questions share one options object.
		OpenQuestion q = new OpenQuestion();
		q.Type = this.Type;
		q.Title = this.Title;
		q.IsMust = this.IsMust;
		q.IsRandom = this.IsRandom;
		q.IsShow  = this.IsShow;
		q.OScript = this.OScript;
		q.QScript = this.QScript;
		q.JScript = this.JScript;
	 	q.Options = this.Options;
		return	q;
	}

@Override
	public void setInitInfo() {

	}

	public OpenQuestion() {
		super();
	}

	/**
	 * Integer.parseInt runs on max, min and validate, so each key must be present and numeric or a
	 * NumberFormatException leaves the constructor.
	 */
	public OpenQuestion(Map<String, String> attr) {
		super(attr);
		this.max = Integer.parseInt(attr.get("max"));
		this.min = Integer.parseInt(attr.get("min"));
		// ismultirow and issingleshow count as true only when the value, trimmed and lowercased,
		// equals "true"; a missing key gives false.
		this.isMultiRow = attr.get("ismultirow") != null ? attr.get(
				"ismultirow").toLowerCase().trim().equals("true") : false;
		this.mIsSingleShow = attr.get("issingleshow") != null && attr.get(
				"issingleshow").toLowerCase().trim().equals("true");

		validate = Integer.parseInt(attr.get("validate"));
		// Codes 3, 13 and 14 all map to Phone; codes 10, 15 and any other value leave
		// _validateType as it was before this switch.
		switch (validate) {
		case 1:
			this._validateType = ValidateType.Default;
			break;
		case 2:
			this._validateType = ValidateType.Number;
			break;
		case 3:
			this._validateType = ValidateType.Phone;
			break;
		case 4:
			this._validateType = ValidateType.Email;
			break;
		case 5:
			this._validateType = ValidateType.URL;
			break;
		case 6:
			this._validateType = ValidateType.IdCard;
			break;
		case 7:
			this._validateType = ValidateType.PostCode;
			break;
		case 8:
			this._validateType = ValidateType.Date;
			break;
		case 9:
			this._validateType = ValidateType.Float;
			break;
		case 11:
			this._validateType = ValidateType.CnStr;
			break;
		case 12:
			this._validateType = ValidateType.Time;
			break;
		case 13:
			this._validateType = ValidateType.Phone; // 手机
			break;
		case 14:
			this._validateType = ValidateType.Phone; // 电话
			break;
		case 16:
			this._validateType = ValidateType.DateTime;// 日期时间
			break;

		}
	}
	@Override
	public LinearLayout showQuestion(final Activity context) {
		// Strips single quotes and commas, the same characters removed when the SQL value is
		// built, so a reloaded answer shows exactly what will be saved.
		Value = Value.replace("'", "").replace(",", "");
		// tempOTSTitle keeps the first title seen, block included; later calls reuse it even after
		// Title has had the block removed.
		if (tempOTSTitle.trim().length() <= 0)
			tempOTSTitle = Title;
		mContext = context;
		LinearLayout questionContent = new LinearLayout(context);
		questionContent.setId(Id);
		questionContent.setOrientation(LinearLayout.VERTICAL);
		LinearLayout subTemp = new LinearLayout(context);
		// Single-show mode puts title and input on one vertically centered row; it may still be
		// switched to vertical below when the title is too wide.
		if (mIsSingleShow) {
			subTemp.setOrientation(LinearLayout.HORIZONTAL);
			subTemp.setGravity(Gravity.CENTER_VERTICAL);
		} else {
			subTemp.setOrientation(LinearLayout.VERTICAL);
		}
		
		// 当标题中包含指令时，解析成参数和真正标题
		if (tempOTSTitle != null && !"".equals(tempOTSTitle)) {
			try {
				// Encodes with the platform default charset and decodes as UTF-8; if this throws,
				// the previous string is kept.
				tempOTSTitle = new String(tempOTSTitle.getBytes(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Cuts from the first "[s" to the last "e]" inclusive, hence the +2. Example:
		// "Speed[s,2,Upload,e]?" gives parameter "[s,2,Upload,e]" and Title "Speed?".
		if (isOTSTest(tempOTSTitle)) {
			parameter = tempOTSTitle.substring(tempOTSTitle.indexOf("[s"),
					tempOTSTitle.lastIndexOf("e]") + 2);
			Title = tempOTSTitle.replace(parameter, "");
		}
		
		TextView titleView = getShowTitle(context);
		subTemp.addView(titleView);
		
		// 显示图片
		
		showImageTitle(context, subTemp);
		
		// 显示编辑框和显示结果
		
		View editAndButton = LayoutInflater.from(context).inflate(R.layout.question_item_open_question, null);
		mEditText = (EditText) editAndButton.findViewById(R.id.editText_test_result);
		
		if (isOTSTest(tempOTSTitle)) {
			// Splitting the example on commas gives "[s", "2", "Upload", "e]", so the test type is
			// "2" and the description "Upload"; fewer than three fields throws
			// ArrayIndexOutOfBoundsException here.
			String [] s = parameter.split(",");
			mTestType = s[1];
			mTestTypeDescription = s[2];
			
			mBtnStartTest = (TextView) editAndButton.findViewById(R.id.button_start_test);
			// An empty saved answer shows the start button; a stored result shows the text
			// instead, so an answered question is not offered the test again.
			if (TextUtils.isEmpty(Value)) {
				mBtnStartTest.setVisibility(View.VISIBLE);
				mEditText.setVisibility(View.GONE);
			} else {
				mBtnStartTest.setVisibility(View.GONE);
				mEditText.setVisibility(View.VISIBLE);
			}
			mBtnStartTest.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the address synchronously from the hosting QuestionActivity and shows
					// a fixed fallback text when it is empty; any other host activity leaves the
					// view unchanged.
					if (TEST_TYPE_LOCATION_ADDRESS.equals(mTestType)) { // 位置信息问题单独处理
						if (mContext instanceof QuestionActivity) {
							QuestionActivity questionActivity = (QuestionActivity) mContext;
							String address = questionActivity.getLocationAddress();
							if (TextUtils.isEmpty(address)) {
								address = "暂无位置信息";
							}
							mEditText.setText(address);
							mBtnStartTest.setVisibility(View.GONE);
							mEditText.setVisibility(View.VISIBLE);
						}
					} else {
						// Creates a new OTSHandler on the UI thread inside this click, so messages
						// later posted by setTestResult are handled on that thread; the button is
						// hidden before any result arrives.
						mProgressDialog = DialogManager.showProgressDialog(mContext, R.string.dialog_progress_loading_wait_please);
						mProgressDialog.setCancelable(true);
						mOTSHandler = new OTSHandler();
						mBtnStartTest.setVisibility(View.GONE);
						mEditText.setVisibility(View.VISIBLE);
						// The helper is fetched and the test started 500 ms later on the handler;
						// mListener is registered before startTest is called.
						mOTSHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mOTSHelper = OTSHelper.getInstance(mContext);
								mOTSHelper.setOTSListener(mListener);
								
								int testCode = getTestCode(mTestType);
								
								mOTSHelper.startTest(mContext, testCode);
							}
						}, 500);
						
						// Recorded immediately, before the delayed runnable actually starts the
						// test.
						notifyTestStart(); // 检测开始
					}
				}
			});
		}
		
		// If the measured title width reaches the screen width, the row turns vertical even in
		// single-show mode, keeping the input from being squeezed beside a long title.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int screenwidth = wm.getDefaultDisplay().getWidth();
		TextPaint paint = titleView.getPaint();
		float len = paint.measureText(titleView.getText().toString());
		if (len >= screenwidth) {
			subTemp.setOrientation(LinearLayout.VERTICAL);
		}
		TextView tvNumOrStr = new TextView(context);
		tvNumOrStr.setTextAppearance(context, R.style.public_question_input_type);

		// A stored "pcimg_m" of 150 makes the box unfocusable; any other value, or a missing key
		// read as 0, leaves it focusable.
		if (DaTiBaApplication.preference.getInt("pcimg_m", 0) == 150) {
			mEditText.setFocusable(false); // 作废
		} else {
			mEditText.setFocusable(true); // 启用
		}

		// 设置当输入法确定键被点击后输入法消失
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only for the Done action, so every other editor action keeps its
				// default handling.
				boolean returnValue = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
					returnValue = true;
				}
				return returnValue;
			}
		});
		// The box id is Id with a digit 0 appended, e.g. Id 57 becomes 570; getValue looks the box
		// up by the same rule, and an Id above 214748364 makes parseInt throw.
		mEditText.setId(Integer.parseInt(Id + "0"));
		
		// OTS questions get a multi-line, disabled box, so only test results or the location text
		// fill it.
		if (isOTSTest(tempOTSTitle)) {
			mEditText.setSingleLine(false);
			mEditText.setEnabled(false);// 关闭输入功能
		}
		
		// Switches on the raw code, not _validateType, so codes 13 and 14 get their own branches
		// although both map to Phone.
		switch (validate) {
		case 1: // 验证字符
			// With both bounds zero, neither the length listener nor the prompt is set; the
			// unchanged tvNumOrStr has no text and is not added below.
			if(min==0&&max==0) break;
			mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					EditText temp = (EditText) v;
					if (temp.getText().length() > 0) {
						if (temp.getText().toString().length() < min || temp.getText().toString().length() > max) {
							getToast(1, mContext, min, max);
							temp.setText("");
						}
					}
				}
			});
			String validateStr = mContext.getString(R.string.validate_string); 
			String validateLength = mContext.getString(R.string.validate_length);
			tvNumOrStr = showValidatePrompt(mContext, validateStr, validateLength, min, max);
			break;

		case 2: // 验证数字
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			// The value range is checked only when at least one bound is non-zero; the prompt
			// below is built in either case.
			if (min != 0 || max != 0) {
				mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText temp = (EditText) v;
						if (temp.getText().toString().length() > 0) {
							// With min 1 and max 100, entering "150" clears the box and shows the
							// number toast.
							if (Integer.parseInt(temp.getText().toString()) < min
									|| Integer.parseInt(temp.getText().toString()) > max) {
								getToast(2, mContext, min, max);
								temp.setText("");
							}
						}
					}
				});
			}
			// Caps input at 8 characters, so the largest plain entry, 99999999, stays well inside
			// the int range used by parseInt above.
			mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
			String validateNum = mContext.getString(R.string.validate_number); 
			String validateBS = mContext.getString(R.string.validate_big_and_small);
			tvNumOrStr = showValidatePrompt(mContext, validateNum,validateBS, min, max);
			break;

		// Codes 3 to 7 only choose a keyboard type and a prompt; no listener in this method checks
		// the entered format.
		case 3: // 验证手机号，固定电话
			mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			String validateBS2 = mContext.getString(R.string.validate_big_and_small); 
			String validatePhone = mContext.getString(R.string.validate_phone); 
			tvNumOrStr = showValidatePrompt(mContext, validatePhone, validateBS2, min, max);
			break;

		case 4: // 验证邮箱
			mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			String validateBS3 = mContext.getString(R.string.validate_big_and_small); 
			String validateEmail = mContext.getString(R.string.validate_email); 
			tvNumOrStr = showValidatePrompt(mContext, validateEmail, validateBS3, min, max);
			break;

		case 5: // 验证URL
			mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
			String validateBS4 = mContext.getString(R.string.validate_big_and_small); 
			String validateURL = mContext.getString(R.string.validate_url); 
			tvNumOrStr = showValidatePrompt(mContext, validateURL, validateBS4, min, max);
			break;

		case 6: // 验证IdCard
			mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			String validateBS5 = mContext.getString(R.string.validate_big_and_small); 
			String validateIdCard = mContext.getString(R.string.validate_id_card); 
			tvNumOrStr = showValidatePrompt(mContext, validateIdCard, validateBS5, min, max);
			break;

		case 7: // 验证PostCode
			mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
			String validateBS6 = mContext.getString(R.string.validate_big_and_small); 
			String validatePostCode = mContext.getString(R.string.validate_post_code); 
			tvNumOrStr = showValidatePrompt(mContext, validatePostCode, validateBS6, min, max);
			break;

		case 8: // 日期
			// The box cannot take focus or open the keyboard; a tap opens the date picker through
			// the click listener instead.
			mEditText.setFocusable(false);
			mEditText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
					dialog.setTitle(mContext.getString(R.string.select_date));
					View textEntryView = LayoutInflater.from(mContext).inflate(R.layout.view_date_picker, null);
					final DatePicker dp = (DatePicker) textEntryView.findViewById(R.id.datePicker1);
					dialog.setView(textEntryView);
					dialog.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int year = dp.getYear();
							// DatePicker months are zero-based, hence the +1; month and day are
							// zero-padded, so month index 2 and day 5 give "-03-05" after the
							// year.
							int month = dp.getMonth() + 1;
							int day = dp.getDayOfMonth();
							mEditText.setText(year + "-" + (month < 10 ? ("0" + month) : month) + "-"+ (day < 10 ? ("0" + day) : day));
						}
					});
					// The negative button clears the box rather than only closing the dialog.
					dialog.setNegativeButton(R.string.dialog_button_clear, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mEditText.setText("");
						}
					});
					dialog.create().show();
					
				}
			});
			// Picker-driven fields show no prompt line.
			tvNumOrStr = null;
			break;

		case 9: // 验证浮点型
			mEditText.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			 // The decimal keyboard is set even when both bounds are zero and the range listener
			 // is skipped.
			 if(min==0&&max==0) break;
			mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					EditText temp = (EditText) v;
					if (temp.getText().length() > 0) {
						try {
							// Non-numeric text lands in the catch and is cleared with the same
							// number toast; with min 1 and max 3, "3.5" is out of range and
							// cleared.
							float f = Float.parseFloat(temp.getText().toString());
							if (f < min || f > max) {
								getToast(2, mContext, min, max);
								temp.setText("");
							}
						} catch (Exception e) {
							temp.setText("");
							getToast(2, mContext, min, max);
							e.printStackTrace();
						}
					}
				}
			});
			String validateBS7 = mContext.getString(R.string.validate_big_and_small); 
			tvNumOrStr = showValidatePrompt(mContext, "", validateBS7, min, max);
			break;

		case 11: // 中文
			mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
			mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					EditText temp = (EditText) v;
					if (temp.getText().length() > 0) {
						// The text is passed to Tools.IsRegex with a pattern over the range U+4E00
						// to U+9FA5; a failed match clears the box, and a match is length-checked
						// only when a bound is non-zero.
						boolean isChinese = Tools.IsRegex("[\u4e00-\u9fa5]+", new String(temp.getText().toString().getBytes()));
						if (isChinese) {
							if (min > 0 || max > 0) {
								if (temp.getText().toString().length() < min
										|| temp.getText().toString().length() > max) {
									getToast(3, mContext, min, max);
									temp.setText("");
								}
							}
						} else {
							SystemInfo.Toast(mContext, mContext.getString(R.string.validate_check_input_correct_chinese_please));
							temp.setText("");
						}
					}
				}
			});
			String validateStr1 = mContext.getString(R.string.validate_string_cn); 
			String validateLength2 = mContext.getString(R.string.validate_length);
			tvNumOrStr = showValidatePrompt(mContext, validateStr1, validateLength2, min, max);
			break;

		case 12: // 验证时间
			mEditText.setFocusable(false);
			mEditText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
					dialog.setTitle(mContext.getString(R.string.select_time));
					View textEntryView = LayoutInflater.from(mContext).inflate(R.layout.view_time_picker, null);
					final TimePicker tp = (TimePicker) textEntryView.findViewById(R.id.timePicker1);
					// The picker shows 12-hour mode, but getCurrentHour returns 0 to 23, so the
					// stored text is 24-hour, e.g. 2:05 PM becomes "14:05".
					tp.setIs24HourView(false);
					dialog.setView(textEntryView);
					dialog.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int hour = tp.getCurrentHour();
							int minute = tp.getCurrentMinute();
							mEditText.setText((hour < 10 ? ("0" + hour) : hour) + ":" + (minute < 10 ? ("0" + minute) : minute));
						}
					});
					dialog.setNegativeButton(R.string.dialog_button_clear, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mEditText.setText("");
						}
					});
					dialog.create().show();
				}
			});
			tvNumOrStr = null;
			break;

		// Codes 13 and 14 share one prompt; passing null bounds makes showValidatePromptNew print
		// only the message in parentheses.
		case 14:// 电话框，显示 输入正确的手机号
			mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			tvNumOrStr = showValidatePromptNew(mContext, mContext.getString(R.string.input_correct_phone_number), "", null, null);
			break;

		case 13:// 手机框，显示 输入正确的手机号
			mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
			tvNumOrStr = showValidatePromptNew(mContext, mContext.getString(R.string.input_correct_phone_number), "", null, null);
			break;
		case 16: // 日期时间
			mEditText.setFocusable(false);
			// The combined date and time dialog lives in DateTimePickerListener; the box is
			// unfocusable for the same reason as the date case.
			mEditText.setOnClickListener(new DateTimePickerListener());
			tvNumOrStr = null;
			break;
		}
		if (isMultiRow) {
			mEditText.setTextAppearance(context, R.style.public_question_verify_type);
		} else {
			mEditText.setTextAppearance(context, R.style.public_question_verify_type);
		}
		// Restores the saved answer after the input type and filters are set.
		mEditText.setText(Value);


		subTemp.addView(editAndButton);
		questionContent.addView(subTemp);
		// The prompt line is added only when one was built and it has text.
		if (tvNumOrStr != null && tvNumOrStr.getText().length() > 0) {
			questionContent.addView(tvNumOrStr);
		}
		return questionContent;

	}

	@Override
	public void getValue(Activity context) {
		// Finds the box by Id followed by 0; a missing view or one that is not a TextView throws
		// inside the try and leaves Value empty.
		try {
			TextView tv = (TextView) context.findViewById(Integer.parseInt(Id + "0"));
			Value = tv.getText().toString();
		} catch (Exception e) {
			Value = "";
			e.printStackTrace();
		}
	}

	@Override
	public void setValue(Map<String, String> results) {
		// Reads QTag_Num for number validation and QTag_QOpen otherwise, e.g. QTag "Q3" reads
		// "Q3_Num"; null, empty or "-1" leave Value empty and isHavaValue unchanged before the
		// base class processes the same map.
		Value = "";
		String qValue;
		if (_validateType == ValidateType.Number) {
			qValue = results.get(QTag + "_Num");
		} else {
			qValue = results.get(QTag + "_QOpen");
		}
		if (qValue != null && !"".equals(qValue) && !qValue.equals("-1")) {
			Value = qValue;
			isHavaValue = true;
		}
		super.setValue(results);
	}

	@Override
	public void getInsertResultSql() {
		// The base version runs first, and then Field and Value are overwritten for this question
		// type.
		super.getInsertResultSql();
		if (_validateType == ValidateType.Number) {
			Field = "[" + QTag + "_Num],";
		} else {
			Field = "[" + QTag + "_QOpen],";
		}
		// Example: "it's, ok" becomes "'its ok',"; because quotes and commas are stripped before
		// wrapping, calling this again on the result yields the same text.
		Value = "'" + Value.replace("'", "").replace(",", "") + "',";

	}

	@Override
	public void getMonitorInsertResultSql() {
		// Same column choice as getInsertResultSql, but without calling the base, and the quoted
		// text goes into MonitorValue while Value stays untouched.
		if (_validateType == ValidateType.Number) {
			Field = "[" + QTag + "_Num],";
		} else {
			Field = "[" + QTag + "_QOpen],";
		}
		MonitorValue = "'" + Value.replace("'", "").replace(",", "") + "',";
	}
	
	// 最小值和最大值
	@Override
	public int getMin() {
		return min;
	}
	
	@Override
	public int getMax() {
		return max;
	}

	public void getToast(int id, Activity context, int min, int max) {
		// Example: min 2 and max 5 give the must_in text, then "2-5", then the must_between text;
		// id 1 prefixes the length message, 2 the number message, 3 the Chinese length message.
		String prompt = context.getString(R.string.must_in) + min + "-" + max + context.getString(R.string.must_between);
		// Only ids 1, 2 and 3 produce a toast. Any other id does nothing.
		switch (id) {
		case 1:
			String validateStr = context.getString(R.string.validate_string); 
			String validateLength = context.getString(R.string.validate_length);
			SystemInfo.Toast(context, validateStr + "," +validateLength + prompt);
			break;
		case 2:
			String validateNum = context.getString(R.string.validate_number);
			String validateBS = context.getString(R.string.validate_big_and_small);
			SystemInfo.Toast(context, validateNum + "," + validateBS + prompt);
			break;
		case 3:
			String validateStr1 = context.getString(R.string.validate_string); 
			String validateLength2 = context.getString(R.string.validate_length);
			String validateStrCn = context.getString(R.string.validate_string_cn);
			// Id 3 joins its parts with a full-width comma, while ids 1 and 2 use an ASCII comma.
			SystemInfo.Toast(context, validateStrCn + validateStr1 + "，" +validateLength2+ prompt);
			break;
		}
	}

	/**
	 * 根据参数创建提示信息
	 * 
	 * @param act
	 * @param validateType
	 *            提示的类型
	 * @param validateItem
	 *            提示的验证项
	 * @param minNum
	 *            最小值
	 * @param maxNum
	 *            最大值
	 * @return
	 */
	public TextView showValidatePrompt(Activity act, String validateType, String validateItem, Integer minNum, Integer maxNum) {
		// Both bounds zero gives "(type)"; otherwise the result is "(type item must_in min-max
		// must_between)". The bounds are unboxed for the == 0 test, so both must be non-null.
		TextView myView = new TextView(act);
		myView.setBackgroundDrawable(null);
		String prompt = validateType;
		String prompt1 = validateItem + act.getString(R.string.must_in)+ minNum + "-" + maxNum + act.getString(R.string.must_between);
		if (minNum == 0 && maxNum == 0) {
			myView.setText("(" + prompt + ")");
		} else {
			myView.setText("(" + prompt + prompt1 + ")");
		}

		myView.setTextColor(Color.RED);
		myView.setTextAppearance(act, R.style.public_question_verify_type);
		myView.setPadding(5, 1, 0, 1);
		myView.setSingleLine(true);
		return myView;
	}

	/**
	 * 根据参数创建提示信息
	 * 
	 * @param act
	 * @param validateType
	 *            提示的类型
	 * @return
	 */
	public TextView showValidatePromptNew(Activity act, String validateType, String validateitem, String minNum, String maxNum) {
		// Unlike showValidatePrompt, bounds are tested for null, not zero; both null gives only
		// "(type)", which is how the phone branches call it.
		TextView myView = new TextView(act);
		myView.setBackgroundDrawable(null);
		String prompt = validateType;
		String prompt1 = validateitem + act.getString(R.string.must_in) + minNum + "-" + maxNum+ act.getString(R.string.must_between);
		if (minNum == null && maxNum == null) {
			myView.setText("(" + prompt + ")");
		} else {

			myView.setText("(" + prompt + prompt1 + ")");
		}
		myView.setTextColor(Color.RED);
		myView.setTextAppearance(act, R.style.public_question_verify_type);
		myView.setPadding(5, 1, 0, 1);
		myView.setSingleLine(true);
		return myView;
	}

	/**
	 * 日期时间选择
	 */
	private class DateTimePickerListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Combines both pickers into "yyyy-MM-dd HH:mm" with zero padding, e.g. month index 0,
			// day 7, hour 9 and minute 3 give "-01-07 09:03" after the year.
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(mContext.getString(R.string.select_date_and_time));
			View textEntryView = LayoutInflater.from(mContext).inflate(R.layout.view_date_time, null);
			final TimePicker tp = (TimePicker) textEntryView.findViewById(R.id.timePicker1);
			final DatePicker dp = (DatePicker) textEntryView.findViewById(R.id.datePicker1);
			tp.setIs24HourView(false);
			dialog.setView(textEntryView);
			dialog.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int year = dp.getYear();
					int month = dp.getMonth() + 1;
					int day = dp.getDayOfMonth();
					int hour = tp.getCurrentHour();
					int minute = tp.getCurrentMinute();
					mEditText.setText(year + "-"+ (month < 10 ? ("0" + month) : month) + "-"+ (day < 10 ? ("0" + day) : day) + " "+ (hour < 10 ? ("0" + hour) : hour) + ":"+ (minute < 10 ? ("0" + minute) : minute));
				}
			});
			dialog.setNegativeButton(R.string.dialog_button_clear, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mEditText.setText("");
				}
			});
			dialog.create().show();
		}

	}
	
	//-----------------------------------------------------------------------------------------
	// 网络质量检测
	//-----------------------------------------------------------------------------------------
	private static final int GET_CSV_TEST = 0x53A4;
	private static final int GET_CSV_IS_EMPTY = 0x5796;
	/**
	 * Recreated on each start click; setTestResult posts to it, so a click must happen before any
	 * result is delivered.
	 */
	private OTSHandler mOTSHandler;
	/**
	 * A single listener instance per question, registered with the helper on each start; its
	 * callbacks read mTestType and write mEditText and Value.
	 */
	private OTSHelper.OTSTestListener mListener = new OTSHelper.OTSTestListener() {
		
		// Marks the report path that is zipped, parsed and uploaded.
		private static final String TARGET_SIGN = ".summary.";
		@Override
		public void onTestSucceed(String ... reportPaths) {
			LogTracer.printLogLevelRelease(TAG, "onTestSucceed");
			// For web scan, upload and download, the first path containing the marker is zipped,
			// parsed and uploaded, then the loop stops; for network and device info the first path
			// is the result text itself and goes straight into the box.
			for (String filePathStr : reportPaths) {
				if (TEST_TYPE_WEB_SCAN.equals(mTestType) || TEST_TYPE_UPLOAD_FINE.equals(mTestType) || TEST_TYPE_DOWNLOAD_FINE.equals(mTestType)) {
					LogTracer.printLogLevelRelease(TAG, "reportPaths = " + filePathStr);
					if (filePathStr.contains(TARGET_SIGN)) {
						String targetFilePath = filePathStr;
						File zipFile = zipFile(targetFilePath);
						if (null != zipFile && zipFile.exists()) {
							// Parses the CSV at the original report path; the zip name is passed
							// along only to be appended to the shown text.
							setTestResult(targetFilePath, zipFile.getName());
							uploadZipFile(zipFile);
						} else {
							LogTracer.printLogLevelCritical(TAG, "onTestSucceed get null zipped file!");
						}
						break;
					}
				} else if (TEST_TYPE_NET_INFO.equals(mTestType) || TEST_TYPE_DEVICE_INFO.equals(mTestType)) {
					LogTracer.printLogLevelRelease(TAG, "reportStr = " + filePathStr);
					mEditText.setText(filePathStr);
					Value = filePathStr;
					if (null != mProgressDialog) {
						mProgressDialog.dismiss();
					}
					break;
				}
			}
			
			// Success and end are recorded after the loop whether or not a matching path was
			// found; the notify methods act only for types 1 to 3.
			notifyTestSuccess(); // 检测成功
			notifyTestEnd(); // 检测结束
		}
		
		@Override
		public void onTestFailed(String errorMsg) {
			// Restores the start button and hides the box, so the user can run the test again
			// after the error toast.
			LogTracer.printLogLevelRelease(TAG, "onTestFailed");
			if (null != mProgressDialog) {
				mProgressDialog.dismiss();
			}
			SystemInfo.Toast(mContext, errorMsg);
			mBtnStartTest.setVisibility(View.VISIBLE);
			mEditText.setVisibility(View.GONE);
			
			notifyTestFailed(); // 检测失败
			notifyTestEnd(); // 检测结束
		}
		
		@Override
		public void onStateChange(OTSHelper.State state) {
			// USE_CASE_TESTING dismisses the progress dialog; every other state is ignored.
			switch (state) {
			case USE_CASE_TESTING:
				if (null != mProgressDialog) {
					mProgressDialog.dismiss();
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onTestInterrupted() {
			// Only the view visibility is restored here; no statistics event is sent.
			mBtnStartTest.setVisibility(View.VISIBLE); // 测试中断
			mEditText.setVisibility(View.GONE);
		}
	}; // end of 'mListener = new OTSHelper.OTSTestListener() ...'

	/**
	 * Built on the UI thread in the click handler, so handleMessage runs there and may touch
	 * mEditText; GET_CSV_TEST carries the parsed text in obj and also stores it in Value.
	 */
	private class OTSHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CSV_TEST:
				String str = (String) msg.obj;
				mEditText.setText(str);
				Value = str;
				break;

			case GET_CSV_IS_EMPTY:
				SystemInfo.Toast(mContext, R.string.get_data_error_try_later);
				break;
			default:
				break;
			}
		}
		
	} // end of 'OTSHandler'

	/**
	 * 是否为OTS检测
	 * @param title
	 * @return
	 */
	private boolean isOTSTest(String title) {
		// True when both "[s" and "e]" occur somewhere in the title; the title must be non-null.
		return title.indexOf("[s") != -1
				&& title.lastIndexOf("e]") != -1;
	}
	
	/**
	 * Starts empty, so the first showQuestion call copies Title into it.
	 */
	private String tempOTSTitle = ""; // 记录项目未动态替换时的title
	/**
	 * The "[s...e]" block cut from the title in showQuestion, including both markers.
	 */
	String parameter;
	 /**
		 * 解析CSV数据
		 */
		private String parseCSV(String csvPath, int testId, String zipFileName) {
			// Reads the file as GB2312 line by line. While timeIndex is 0, each row is scanned for
			// header cells: upload and download take the first cell containing average_speed,
			// while web scan takes average_time once and records the web_url column. After that,
			// every longer row adds its value: "value,\n" for speeds, or address and delay for web
			// scan when the delay is numeric.
			BufferedReader bufferedReader = null;
			InputStreamReader reader = null;
			int timeIndex = 0;
			int webAddressIndex = 0;
			StringBuilder strBuilder = new StringBuilder();
			final String CSV_CODE_FORMAT = "GB2312";
			try{
				File csvFile = new File(csvPath);
				// A missing file returns an empty string, which setTestResult treats as the
				// no-data case.
				if(!csvFile.exists())
					return "";
				reader = new InputStreamReader(new FileInputStream(csvFile), CSV_CODE_FORMAT);
				bufferedReader = new BufferedReader(reader);
				String ss = null;
				String str = null;
				while((str = bufferedReader.readLine()) != null){
					// Each line's default-charset bytes are reread as UTF-8 before the comma
					// split.
					ss = EncodingUtils.getString(str.getBytes(), "utf-8");
					String[] temp = ss.split(",");
					
					// Once timeIndex is set, rows with no more than timeIndex cells are skipped,
					// which also drops blank lines.
					if(temp.length > timeIndex) {
						if (timeIndex > 0) {
							if (TEST_TYPE_DOWNLOAD_FINE.equals(mTestType) || TEST_TYPE_UPLOAD_FINE.equals(mTestType)) {
								strBuilder.append(temp[timeIndex]);
								strBuilder.append(",");
								strBuilder.append("\n");
								continue;
							} 
							
							if (TEST_TYPE_WEB_SCAN.equals(mTestType)) {
								if (webAddressIndex > 0 && isDigits(temp[timeIndex])) {
									strBuilder.append("网址: ");
									strBuilder.append(temp[webAddressIndex]);
									strBuilder.append(" 时延: ");
									strBuilder.append(temp[timeIndex]);
									strBuilder.append("\n");
								}
								continue;
							} 
							
						} else {
							// Example: if the header's cell 2 contains the average_speed text,
							// timeIndex becomes 2 and every later row with at least three cells
							// appends its cell 2.
							for(int i = 0; i < temp.length; i++) {
								if (TEST_TYPE_DOWNLOAD_FINE.equals(mTestType) || TEST_TYPE_UPLOAD_FINE.equals(mTestType)) {
									if (temp[i].contains(mContext.getString(R.string.average_speed))) {
										timeIndex = i;
										strBuilder.append(mContext.getString(R.string.three_times));
										strBuilder.append(temp[i]);
										strBuilder.append(": ");
										break;
									}
								} else if (TEST_TYPE_WEB_SCAN.equals(mTestType)) {
									if (temp[i].contains(mContext.getString(R.string.average_time)) && timeIndex == 0) {
										timeIndex = i;
										strBuilder.append(temp[i]);
										strBuilder.append(":").append("\n");
									} 
									
									if (temp[i].contains(mContext.getString(R.string.web_url))) {
										webAddressIndex = i;
									}
								}
							}
						}
					}
				}
				
				// Appended only when reading finishes; any exception is logged and returns the
				// text built so far without this suffix.
				strBuilder.append(mContext.getString(R.string.see_detail_in)).append(zipFileName);
			}catch(FileNotFoundException e){
				LogTracer.printException(e);
			}catch(IOException e){
				LogTracer.printException(e);
			}catch(Exception e){ 
				LogTracer.printException(e);
			}finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				if (bufferedReader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return strBuilder.toString();
		}
		
		private boolean isDigits(String str) {
			// True whenever Float.parseFloat accepts the string, so "12.5", "-3" and "1e3" all
			// count.
			boolean b = true;
			try {
				Float.parseFloat(str);
			} catch (Exception e) {
				b = false;
			}
			return b;
		}
		
		
		public String getDate() {
			// Current date with underscores, e.g. year_MM_dd; MM and dd are zero-padded.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy_MM_dd");
			return sDateFormat.format(new Date());
		}
		
		/**
		 * 获取详细的时间
		 */
		public String getDateDetails() {
			// Formats the current time to millisecond precision and parses it back, returning
			// epoch milliseconds as a decimal string; a parse failure returns an empty string.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			String nowTime = sDateFormat.format(new Date());
			Date date;
			String timeStr = "";
			try {
				date = sDateFormat.parse(nowTime);
				long l = date.getTime();
				timeStr = String.valueOf(l);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return timeStr;
		}
		
		private int getTestCode(String testType) {
			// Types 1 to 5 map to the numbers noted on the constants; type 6 or any unknown type
			// gives 0.
			int testCode = 0;
			if (TEST_TYPE_WEB_SCAN.equals(testType)) {
				testCode = 4991;
			} else if (TEST_TYPE_UPLOAD_FINE.equals(testType)) {
				testCode = 6431;
			} else if (TEST_TYPE_DOWNLOAD_FINE.equals(testType)) {
				testCode = 4231;
			} else if (TEST_TYPE_DEVICE_INFO.equals(testType)) {
				testCode = 4921;
			} else if (TEST_TYPE_NET_INFO.equals(testType)) {
				testCode = 4291;
			}
			return testCode;
		}
		
	private void setTestResult(String csvPath, String zipFileName) {
		try {
			// An empty result, from a missing file or a failure before any text was built, posts
			// GET_CSV_IS_EMPTY; normal text is posted as GET_CSV_TEST so the handler writes it on
			// its own thread. The "-1", "-2" and "-3" branches toast directly instead.
			String csvText = parseCSV(csvPath, 1, zipFileName);
			if ("".equals(csvText)) {
				Message msg = Message.obtain(mOTSHandler, GET_CSV_IS_EMPTY);
				mOTSHandler.sendMessage(msg);
			} else if ("-1".equals(csvText)) {
				SystemInfo.Toast(mContext, R.string.get_data_incorrect_try_later);
			} else if ("-2".equals(csvText)) { // 没有test 
				SystemInfo.Toast(mContext, R.string.you_have_no_data_press_start_test);
			} else if ("-3".equals(csvText)) {
				SystemInfo.Toast(mContext, R.string.test_error_try_again);
			} else {
				Message msg = Message.obtain(mOTSHandler, GET_CSV_TEST, csvText);
				mOTSHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Separates project code, user id and description in the zip file name.
	 */
	private static final String AT = "@";
	private File zipFile(String targetFilePath) {
		
		String projectCode = QuestionActivity.getCurrentProjectCode();
		String userId = DaTiBaApplication.getUserInfo().getUserId();
		File filePath = new File(DTBConstants.UPLOAD_ZIP_DIRECTORY);
		if (!filePath.exists()) {
			// mkdir creates only the last directory level; the parent must already exist.
			filePath.mkdir();
		} 
		final String zipedFilePath = DTBConstants.UPLOAD_ZIP_DIRECTORY 
				+ projectCode
				+ AT
				+ userId
				+ AT
				+ mTestTypeDescription
				+ "_"
				+ getDateDetails() //通过时间戳来标识不同的文件
				+ ".zip";
		
		try {
			RarUtils.zipFolder(targetFilePath, zipedFilePath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returns the archive only if it exists after zipFolder runs; zip exceptions are printed,
		// and a missing archive yields null.
		File zipFile = null;
		File temp = new File(zipedFilePath);
		if (temp.exists()) {
			zipFile = temp;
		}
		
		return zipFile;
	}
	
	/**
	 * 上传压缩包
	 */
	private void uploadZipFile(File zipFile) {
		// A null archive is only logged. Otherwise the name and absolute path are handed to
		// DTBTaskEngine with SERVER_URL5 followed by "setOTS.action".
		if (null == zipFile) {
			LogTracer.printLogLevelDebug(TAG, "uploadZipFile, zipFile is null!");
		} else {
			String fileName = zipFile.getName();
			String filePath = zipFile.getAbsolutePath();
			String url = SerUrlS.SERVER_URL5 + "setOTS.action";
			DTBTaskEngine.getInstance().doUploadZipFile(fileName, filePath, url);
		}
	}
	
	private void notifyTestSuccess() {
		// Reached only through the start button path, so mTestType is already set; a null value
		// would throw in the String switch. Only types 1 to 3 are tracked, each event going to
		// both statistics helpers.
		switch (mTestType) {
		case TEST_TYPE_DOWNLOAD_FINE:
			MATrackHelper.onOtsTestDownloadFileSuccess(mContext);
			BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestDownloadFileSuccess(mContext);
			break;
		case TEST_TYPE_UPLOAD_FINE:
			MATrackHelper.onOtsTestUploadFileSuccess(mContext);
			BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestUploadFileSuccess(mContext);
			break;
		case TEST_TYPE_WEB_SCAN:
			MATrackHelper.onOtsTestWebScanSuccess(mContext);
			BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestWebScanSuccess(mContext);
			break;
		}
	}
	
	private void notifyTestFailed() {
		// Called from onTestFailed before notifyTestEnd, with the same three tracked types.
		switch (mTestType) {
		case TEST_TYPE_DOWNLOAD_FINE:
			MATrackHelper.onOtsTestDownloadFileFailed(mContext);
			BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestDownloadFileFailed(mContext);
			break;
		case TEST_TYPE_UPLOAD_FINE:
			MATrackHelper.onOtsTestUploadFileFailed(mContext);
			BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestUploadFileFailed(mContext);
			break;
		case TEST_TYPE_WEB_SCAN:
			MATrackHelper.onOtsTestWebScanFailed(mContext);
			BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestWebScanFailed(mContext);
			break;
		}
	}
	
	private void notifyTestStart() {
		// Called from the start click before the delayed test begins.
		switch (mTestType) {
		case TEST_TYPE_DOWNLOAD_FINE:
			MATrackHelper.onOtsTestDownloadFileStart(mContext);
			BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestDownloadFileStart(mContext);
			break;
		case TEST_TYPE_UPLOAD_FINE:
			MATrackHelper.onOtsTestUploadFileStart(mContext);
			BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestUploadFileStart(mContext);
			break;
		case TEST_TYPE_WEB_SCAN:
			MATrackHelper.onOtsTestWebScanStart(mContext);
			BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestWebScanStart(mContext);
			break;
		}
	}
	
	private void notifyTestEnd() {
		// Called after success or failure, so every start of a tracked type is paired with one
		// end.
		switch (mTestType) {
		case TEST_TYPE_DOWNLOAD_FINE:
			MATrackHelper.onOtsTestDownloadFileEnd(mContext);
			BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestDownloadFileEnd(mContext);
			break;
		case TEST_TYPE_UPLOAD_FINE:
			MATrackHelper.onOtsTestUploadFileEnd(mContext);
			BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestUploadFileEnd(mContext);
			break;
		case TEST_TYPE_WEB_SCAN:
			MATrackHelper.onOtsTestWebScanEnd(mContext);
			BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestWebScanEnd(mContext);
			break;
		}
	}
	
}
