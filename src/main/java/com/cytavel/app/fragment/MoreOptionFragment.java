/*
 * Form for a remind's advance time, ring and note. newInstance stores an optional remind in the
 * arguments, onCreate reads it back, and onViewCreated fills the widgets from it. Tapping the ring
 * row opens a picker whose result replaces mRingInfo. setAttributeTo writes the current advance,
 * ring and note into a given remind, using defaults for anything unset.
 */
package com.cytavel.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cytavel.app.R;
import com.cytavel.app.activity.dialog.RingPickerFragment;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.RingBean;
import com.cytavel.app.util.StringUtils;
import com.cytavel.app.view.DoubleTextView;

public class MoreOptionFragment extends Fragment {

	private DoubleTextView mDetTime;
	private DoubleTextView mDetRing;
	private EditText mNoteEdit;
	/**
	 * 已经设置好的内容
	 */
	private RemindBean mRemindInfo;
	/**
	 * Null until a stored remind or the picker sets it; setAttributeTo then falls back to ring
	 * "0:1".
	 */
	private RingBean mRingInfo;

	public static MoreOptionFragment newInstance(@Nullable RemindBean remindInfo) {
		MoreOptionFragment frag = new MoreOptionFragment();
		Bundle b = new Bundle();
		// A null remind is stored as well, which leaves mRemindInfo null and the form at its
		// defaults.
		b.putParcelable("remind", remindInfo);
		frag.setArguments(b);
		return frag;
	}

	private void getStartArgs(Bundle b) {
		mRemindInfo = b.getParcelable("remind");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			getStartArgs(getArguments());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.more_option_fragment_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		mDetTime = (DoubleTextView) view.findViewById(R.id.det_remind_time);
		mDetRing = (DoubleTextView) view.findViewById(R.id.det_ring);
		mNoteEdit = (EditText) view.findViewById(R.id.et_note);

		mDetRing.setOnClickListener(new InnerClickListener());

		setupView();
	}

	private void setupView() {
		// 显示已经设定好的内容
		if (mRemindInfo != null) {
			// Selected by key, so setAttributeTo reads the stored advance back when it is not changed.
			mDetTime.setSelectedByKey(mRemindInfo.getMoveUpTime());

			// The stored ring is kept unless another is picked.
			mRingInfo = RingBean.initRing(mRemindInfo.getSound());
			mDetRing.setRightText(mRingInfo.getName());

			if (!StringUtils.isEmpty(mRemindInfo.getContent())) {
				mNoteEdit.setText(mRemindInfo.getContent());
			}
		}
	}

	/**
	 * 选择响铃
	 */
	private void showRingPicker() {
		// The picker always opens on the default ring, not the one currently shown.
		RingPickerFragment ringPickerFragment = RingPickerFragment.newInstance(RingBean.initRing());
		ringPickerFragment.setInteractionListener(new RingPickerFragment.OnFragmentInteractionListener() {
			@Override
			public void onFragmentInteraction(Fragment fragment, @Nullable View view, @Nullable Bundle data) {
				// A null result leaves the current ring unchanged.
				if (data != null) {
					mRingInfo = data.getParcelable("data");
					mDetRing.setRightText(mRingInfo.getName());
				}
			}
		});
		ringPickerFragment.show(getChildFragmentManager(), "ring");
	}

	/**
	 * 将提前时间、铃声和备注写入提醒
	 */
	public RemindBean setAttributeTo(RemindBean remindInfo) {
		// Needs the view to exist, since it reads the widgets. With no advance selected, it writes
		// "-00:05".
		String moveUpTime = mDetTime.getSelectedKey();
		if (moveUpTime == null) moveUpTime = "-00:05";
		remindInfo.setMoveUpTime(moveUpTime);

		if (mRingInfo == null) mRingInfo = RingBean.initRing("0:1");
		remindInfo.setSound(mRingInfo.formatRing());

		// The note is always written, so an empty field replaces any earlier content with an empty
		// string.
		String note = mNoteEdit.getText().toString();
		if (note != null)
			remindInfo.setContent(note);
		// Returns the same object that was passed in, after changing it.
		return remindInfo;
	}


	private class InnerClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.det_ring:
					showRingPicker();
					break;
			}
		}
	}
}
