/*
 * A question of a survey paper, built from the attributes of its element. The map constructor
 * fills the fields, using empty strings for missing attributes. A subclass then builds the view in
 * showQuestion, reads the answer with getValue, and puts its column and value into Field and Value
 * with getInsertResultSql. The base class draws the numbered title and the title images.
 */
package com.example.datiba.paper;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * A question of a survey paper, built from its element's attributes: id, tag, type, title, must,
 * random, show, the scripts, options, and img (the title's images, asset names separated by ",").
 * A subclass shows it, reads its answer back and gives the answer's column and value.
 */
public abstract class BaseQuestion implements Cloneable {
	protected String Type = "";
	protected String Title = "";
	protected boolean IsMust = false;
	protected boolean IsRandom = false;
	protected boolean IsShow = true;
	protected String OScript = "";
	protected String QScript = "";
	protected String JScript = "";
	protected String Options = "";
	protected String Images = "";
	public String Value = "";
	/**
	 * Taken from the required "id" attribute; it also numbers the title.
	 */
	public int Id;
	public String QTag = "";
	public String Field = "";
	public String MonitorValue = "";
	public boolean isHavaValue = false;
	public ValidateType _validateType = ValidateType.Default;

	public BaseQuestion() {
	}

	public BaseQuestion(Map<String, String> attr) {
		// parseInt throws NumberFormatException when "id" is missing or not a number, so every
		// question element needs a numeric id.
		Id = Integer.parseInt(attr.get("id"));
		// A missing tag defaults to "Q" followed by the id, so id 7 gives "Q7"; a tag that is
		// present but empty stays empty.
		QTag = attr.containsKey("tag") ? attr.get("tag") : "Q" + Id;
		Type = value(attr, "type");
		Title = value(attr, "title");
		// Only "true", in any letter case, sets the flag; a missing value or "yes" gives false.
		IsMust = "true".equalsIgnoreCase(value(attr, "must"));
		IsRandom = "true".equalsIgnoreCase(value(attr, "random"));
		// Inverted: the question shows unless the attribute is "false", so a missing value shows
		// it.
		IsShow = !"false".equalsIgnoreCase(value(attr, "show"));
		OScript = value(attr, "oscript");
		QScript = value(attr, "qscript");
		JScript = value(attr, "jscript");
		Options = value(attr, "options");
		Images = value(attr, "img");
	}

	private static String value(Map<String, String> attr, String key) {
		String value = attr.get(key);
		// Absent keys become "", so the string fields never hold null after the map constructor.
		return value == null ? "" : value;
	}

	public boolean isMust() {
		return IsMust;
	}

	public String getTitle() {
		return Title;
	}

	/** The title, numbered by the question's id, with "*" before it when an answer is a must. */
	public TextView getShowTitle(Activity context) {
		TextView title = new TextView(context);
		// Id 3 with a required answer and the title "Age" gives "*3. Age".
		title.setText((IsMust ? "*" : "") + Id + ". " + Title);
		title.setTextSize(16);
		title.setPadding(8, 12, 8, 4);
		return title;
	}

	/** Adds the title's images (assets) to the layout. */
	public void showImageTitle(Activity context, LinearLayout layout) {
		// "a.png, ,b.png" splits into three parts: the blank one is skipped, and the others are
		// trimmed before opening; an empty Images gives one empty part, so nothing is added.
		for (String image : Images.split(",")) {
			if (image.trim().isEmpty()) {
				continue;
			}
			try (InputStream in = context.getAssets().open(image.trim())) {
				ImageView view = new ImageView(context);
				view.setImageBitmap(BitmapFactory.decodeStream(in));
				layout.addView(view);
			} catch (IOException e) {
				// A missing asset only prints its error; the other images still show.
				e.printStackTrace();
			}
		}
	}

	public abstract void setInitInfo();

	public abstract LinearLayout showQuestion(Activity context);

	/** Reads the answer from the screen into Value. */
	public abstract void getValue(Activity context);

	/** Restores a stored answer; the subclass reads its own column. */
	public void setValue(Map<String, String> results) {
	}

	/** Sets Field and Value: the answer's column and its quoted value. */
	public void getInsertResultSql() {
		// The base version clears only Field; Value keeps whatever it held before.
		Field = "";
	}

	public abstract void getMonitorInsertResultSql();

	public abstract int getMin();

	public abstract int getMax();
}
