/*
 * Dialog with two cyclic wheels side by side: a subclass supplies one adapter per wheel, and each
 * wheel starts on its adapter's initial item. Cancel only dismisses. Confirm calls commit, which
 * subclasses override to read getLeftItem and getRightItem and then call super to dismiss.
 */
package com.cytavel.app.fragment.timepicker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytavel.app.R;
import com.cytavel.app.adapter.CommonWheelArrayAdapter;
import com.cytavel.app.fragment.base.BaseDialogFragment;
import com.cytavel.app.ui.picker.wheelview.WheelView;

/**
 * 左右两个滚轮的选择对话框，子类提供两边的数据；初始选中项取各适配器的初始项。
 * 子类重写commit读取选中项（getLeftItem/getRightItem）。
 */
public abstract class AWheelPickerFragment extends BaseDialogFragment implements View.OnClickListener {
	protected Context context;

	private WheelView wvLeft;
	private WheelView wvRight;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for subclasses, which build their adapters with it when onViewCreated asks for
		// them, after attach.
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		removeOriginalTitlebar();
		return inflater.inflate(R.layout.wheel_picker_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		view.findViewById(R.id.btn_commit).setOnClickListener(this);

		wvLeft = (WheelView) view.findViewById(R.id.wheel_left);
		wvRight = (WheelView) view.findViewById(R.id.wheel_right);
		// Adapters are requested only here, so subclasses can rely on values set in their
		// constructor, such as a starting hour and minute.
		initWheel(wvLeft, setLeftWheelAdapter());
		initWheel(wvRight, setRightWheelAdapter());
	}

	private void initWheel(WheelView wheel, CommonWheelArrayAdapter adapter) {
		wheel.setDrawShadows(false);
		wheel.setWheelBackground(R.drawable.transparent);
		wheel.setWheelForeground(R.drawable.transparent_pink);
		wheel.setVisibleItems(3);
		wheel.setCyclic(true);
		// 刚创建的适配器，getInitItem还是构造时给的初始项
		int initItem = adapter.getInitItem();
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(initItem);
	}

	/**
	 * @return 左边滚轮的适配器
	 */
	protected abstract CommonWheelArrayAdapter setLeftWheelAdapter();

	/**
	 * @return 右边滚轮的适配器
	 */
	protected abstract CommonWheelArrayAdapter setRightWheelAdapter();

	protected int getLeftItem() {
		// Valid only after onViewCreated; before that the wheel fields are null.
		return wvLeft.getCurrentItem();
	}

	protected int getRightItem() {
		return wvRight.getCurrentItem();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel:
				dismiss();
				break;
			case R.id.btn_commit:
				// Closing is done by commit, so an override must call super.commit() or the dialog
				// stays open.
				commit();
				break;
		}
	}

	/**
	 * 确定：关闭对话框
	 */
	protected void commit() {
		dismiss();
	}
}
