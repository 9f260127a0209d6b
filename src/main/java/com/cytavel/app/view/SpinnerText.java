/*
 * Builds a compound row from an inflated layout: an optional left label, optional left and right
 * icons, and a Spinner whose display texts and parallel key array come either from XML attributes
 * or from setters. Attributes are read into fields first, and only then is the layout inflated and
 * wired, so every setter relies on the child views already existing. The spinner's selected
 * position is mapped back to a key by index, so entries and entriesKey must line up one to one.
 */
package com.cytavel.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytavel.app.R;

public class SpinnerText extends FrameLayout {
	private String leftText = null;
	private String rightText = null;
	private Drawable leftDra = null;
	private Drawable rightDra = null;
	private TextView tvLeft = null;
	private ImageView ivRight = null;
	private ImageView ivLeft = null;
	private Spinner spinner = null;
	/**
	 * Keys parallel to entries: getSelectKey returns entriesKey[i] for the item shown at position
	 * i.
	 */
	private CharSequence[] entriesKey = null;
	private CharSequence[] entries = null;
	private String prompt = null;

	public SpinnerText(Context context) {
		super(context);
		initAttrs(context, null);
	}

	public SpinnerText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
	}

	public SpinnerText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttrs(context, attrs);
	}

	/**
	 * With no attribute set, as from the one-argument constructor, every field stays null, so no
	 * optional part is made visible here and the spinner gets no adapter until setEntries is
	 * called.
	 */
	private void initAttrs(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.SpinnerText);
			// Reads by fixed index into the SpinnerText styleable, so these indexes must follow
			// the attribute order of that styleable or values land in the wrong fields.
			leftText = ta.getString(1);
			rightText = ta.getString(3);
			leftDra = ta.getDrawable(2);
			rightDra = ta.getDrawable(4);
			entries = ta.getTextArray(5);
			entriesKey = ta.getTextArray(6);
			prompt = ta.getString(0);
			ta.recycle();
		}
		initLayout(context);
	}

	private void initLayout(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.spinner_text, this);

		tvLeft = (TextView) findViewById(R.id.tv_left);
		ivRight = (ImageView) findViewById(R.id.iv_right);
		ivLeft = (ImageView) findViewById(R.id.iv_left);
		spinner = (Spinner) findViewById(R.id.sp_right);

		// Each optional part is switched to VISIBLE only when its attribute was given; the others
		// keep the visibility set by the inflated layout.
		if (leftText != null) {
			tvLeft.setVisibility(View.VISIBLE);
			tvLeft.setText(leftText);
		}
		if (rightText != null) {
		}
		if (leftDra != null) {
			ivLeft.setVisibility(View.VISIBLE);
			ivLeft.setImageDrawable(leftDra);
		}
		if (rightDra != null) {
			ivRight.setVisibility(View.VISIBLE);
			ivRight.setImageDrawable(rightDra);
		}
		// The spinner is shown and given an adapter here when entries came from XML, otherwise by
		// setEntries.
		if (entries != null) {
			spinner.setVisibility(View.VISIBLE);
			// An explicit prompt wins, otherwise the left label doubles as the prompt; with
			// neither, no prompt is set here.
			if (prompt != null) {
				spinner.setPrompt(prompt);
			} else {
				if (leftText != null) {
					spinner.setPrompt(leftText);
				}
			}
			initSpinner();
		}
	}

	/**
	 * Builds a new adapter over the current entries on each call, so setEntries replaces the whole
	 * list rather than adding to it.
	 */
	private void initSpinner() {
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				getContext(), R.layout.array_adapter_item, R.id.tv, entries);
		spinner.setAdapter(adapter);
	}

	/**
	 * Example: entries {A, B} and keys {1, 2} with B selected give position 1 and key 2; with no
	 * selection the position is -1 and null is returned.
	 */
	public CharSequence getSelectKey() {
		if (entriesKey == null) {
			throw new IllegalArgumentException("entriesKey必须和entires一一对应且不能为空");
		}
		final int pos = spinner.getSelectedItemPosition();
		return -1 != pos ? entriesKey[pos] : null;
	}

	public void setLeftText(String text) {
		tvLeft.setText(text);
	}

	public void setRightImage(Drawable drawable) {
		ivRight.setImageDrawable(drawable);
	}

	public void setRightImage(int sourceId) {
		ivRight.setImageDrawable(getContext().getResources().getDrawable(
				sourceId));
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		spinner.setOnItemSelectedListener(listener);
	}

	/**
	 * Only makes the spinner visible and rebuilds its adapter; no prompt is set on this path.
	 */
	public void setEntries(CharSequence[] entries) {
		this.entries = entries;
		spinner.setVisibility(View.VISIBLE);
		initSpinner();
	}

	/**
	 * Only stores the array; keys are read when getSelectKey runs, so this may be called before or
	 * after setEntries.
	 */
	public void setEntriesKey(CharSequence[] entriesKey) {
		this.entriesKey = entriesKey;
	}

	private class SpinnerTextAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}

	}
}
