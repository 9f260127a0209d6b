/*
 * Feeds a sticky-header list with three sections laid end to end: pending Data items from a post
 * result, RemindBean entries already added, then ContactBean entries. Every position-based method
 * finds the section by comparing the position with datas.size() and datas.size() + reminds.size(),
 * then subtracts those offsets to index the section's list. Checkbox state lives in a static map
 * keyed by absolute position, and every data change resets it to false. getView also records in
 * positionData which bean it drew at each position, so callers can read the beans behind checked
 * rows through getPositionData.
 */
package com.cytavel.app.activity.remind;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cytavel.app.R;
import com.cytavel.app.bean.ContactBean;
import com.cytavel.app.bean.RemindBean;
import com.cytavel.app.bean.remind.Data;
import com.cytavel.app.bean.remind.PostResultBean;
import com.cytavel.app.util.ArrayUtils;
import com.cytavel.app.util.PinYinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ContactsAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private Context context;

	/**
	 * Static, so every instance shares it, and each new adapter replaces it with a fresh map. Keys
	 * are absolute list positions, not indices within a section.
	 */
	private static Map<Integer, Boolean> isSelected;

	private List<Data> datas;
	private List<RemindBean> reminds;
	private List<ContactBean> contacts;
	private List<String> titles;
	/**
	 * Filled only as getView draws rows, so it holds entries only for positions that have been
	 * rendered; a row drawn again overwrites its entry.
	 */
	private Map<Integer, Object> positionData;

	public ContactsAdapter(Context context) {
		this(null, new ArrayList<ContactBean>(), new ArrayList<RemindBean>(), context);
	}

	public ContactsAdapter(Context context, List<RemindBean> reminds) {
		this(null, new ArrayList<ContactBean>(), reminds, context);
	}

	/**
	 * A null postResultBean gives an empty pending section. contacts and reminds are stored as
	 * passed and must be non-null, because initSelectedState reads their sizes before the
	 * constructor returns.
	 */
	public ContactsAdapter(PostResultBean postResultBean, List<ContactBean> contacts, List<RemindBean> reminds,
			Context context) {
		if (postResultBean != null) {
			datas = postResultBean.getData();
		} else {
			datas = new ArrayList<Data>();
		}
		this.contacts = contacts;
		this.reminds = reminds;
		this.context = context;

		// Must exist before initSelectedState runs, since that method writes into it through the
		// static getter.
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据

		initSelectedState();
		positionData = new HashMap<Integer, Object>();
	}

	public static Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(Map<Integer, Boolean> isSelected) {
		ContactsAdapter.isSelected = isSelected;
	}

	/**
	 * Writes false for keys 0 to count-1 and leaves any higher keys alone. For example, 2 pending,
	 * 1 remind and 3 contacts reset keys 0 to 5; a key 7 left over from a longer earlier list
	 * stays in the map.
	 */
	private void initSelectedState() {
		for (int i = 0; i < reminds.size() + contacts.size() + datas.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	@SuppressWarnings("unused")
	private List<String> getSectionTitle() {
		List<String> titles = new ArrayList<String>();
		if (datas.size() > 0) {
			titles.add("有提醒未添加");
		}
		if (reminds.size() > 0) {
			titles.add("已添加的生日");
		}
		if (contacts.size() > 0) {
			Set<String> set = new HashSet<String>();
			for (ContactBean contact : contacts) {
				String name = contact.getName();
				String firstPy = PinYinUtil.getFirstPy(name);
				set.add(name);
			}
			for (String str : set) {
				titles.add(str);
			}
		}
		return titles;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new HeaderViewHolder();
			convertView = View.inflate(context, R.layout.remind_item_header, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HeaderViewHolder) convertView.getTag();
		}

		if (position < datas.size()) {
			viewHolder.tvTitle.setText("有提醒未添加");
		} else if (position < datas.size() + reminds.size()) {
			viewHolder.tvTitle.setText("已添加的生日");
		} else {
			ContactBean bean = contacts.get(position - datas.size() - reminds.size());
			viewHolder.tvTitle.setText(bean.getFirstLetter());
		}
		return convertView;
	}

	public class HeaderViewHolder {
		public TextView tvTitle;
	}

	@Override
	public long getHeaderId(int position) {
		if (position < datas.size())
			return 0;
		else if (position < datas.size() + reminds.size()) {
			return datas.size();
		} else {
			String firstLetter = contacts.get(0).getFirstLetter();
			long headerId = datas.size() + reminds.size();
			for (int i = 1; i <= position - datas.size() - reminds.size(); ++i) {
				ContactBean contactBean = contacts.get(i);
				String letter = contactBean.getFirstLetter();
				if (!letter.equals(firstLetter)) {
					firstLetter = letter;
					headerId = datas.size() + i + reminds.size();
				}
			}
			return headerId;
		}

	}

	@Override
	public int getCount() {
		return reminds.size() + contacts.size() + datas.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < datas.size()) {
			return datas.get(position);
		} else if (position < datas.size() + reminds.size()) {
			return reminds.size();
		} else {
			return contacts.size();
		}
	}

	public Object getData(int position) {
		if (position < datas.size()) {
			return datas.get(position);
		} else if (position < datas.size() + reminds.size()) {
			return reminds.size();
		} else {
			return contacts.size();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the row's child views, kept as the row's tag so a recycled row skips the findViewById
	 * calls.
	 */
	public class HoldView {
		public TextView tvName;
		public TextView tvBirthday;
		public TextView tvRight;
		public CheckBox cb;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView = null;
		if (convertView == null) {
			holdView = new HoldView();

			convertView = View.inflate(context, R.layout.add_birthday_by_contacts_item, null);
			holdView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holdView.tvBirthday = (TextView) convertView.findViewById(R.id.tv_birthday);
			holdView.tvRight = (TextView) convertView.findViewById(R.id.tv_right);
			holdView.cb = (CheckBox) convertView.findViewById(R.id.cb_right);
			convertView.setTag(holdView);// 与视图进行绑定。

		} else {
			holdView = (HoldView) convertView.getTag();
		}

		// Every branch sets the visibility of the birthday, the checkbox and the right text,
		// because a recycled row may come from another section.
		if (position < datas.size()) {// 有提醒未添加
			Data data = datas.get(position);
			holdView.tvBirthday.setVisibility(View.VISIBLE);
			// A type of "2" prefixes the birthday with the lunar-calendar label; any other type
			// gets the Gregorian label.
			holdView.tvBirthday.setText(("2".equals(data.getType()) ? "农历 " : "公历 ") + data.getBirthday());
			holdView.tvName.setText(data.getName());
			holdView.cb.setVisibility(View.VISIBLE);
			holdView.tvRight.setVisibility(View.GONE);
			positionData.put(position, data);
		} else if (position < datas.size() + reminds.size()) {// 已添加的生日
			RemindBean remind = reminds.get(position - datas.size());
			holdView.tvName.setText(remind.getName());
			holdView.tvBirthday.setVisibility(View.GONE);
			holdView.tvRight.setVisibility(View.VISIBLE);
			holdView.cb.setVisibility(View.GONE);
			holdView.tvRight.setText("已添加");
			positionData.put(position, remind);
		} else {// 从通讯录中获取
			ContactBean bean = contacts.get(position - datas.size() - reminds.size());
			holdView.tvName.setText(bean.getName());
			holdView.tvBirthday.setVisibility(View.GONE);
			holdView.cb.setVisibility(View.VISIBLE);
			holdView.tvRight.setVisibility(View.GONE);
			positionData.put(position, bean);
		}

		// The map must hold an entry for this position, because unboxing a missing entry throws.
		// notifyDataSetChanged ensures that by resetting every position after each data change.
		if (holdView.cb.getVisibility() == View.VISIBLE) {
			holdView.cb.setChecked(getIsSelected().get(position));
		}

		return convertView;
	}

	/**
	 * setContacts filters against the reminds held at the time it is called, so set reminds first
	 * for the filter to see them.
	 */
	public void setReminds(List<RemindBean> reminds) {
		this.reminds = reminds;
		notifyDataSetChanged();
	}

	/**
	 * A null list is ignored, and the list is not refreshed.
	 */
	public void setContacts(List<ContactBean> contacts) {
		if (contacts != null) {
			this.contacts = duplicateRemoval(contacts);
			notifyDataSetChanged();
		}
	}

	/**
	 * Works on a copy, so the caller's list is untouched. Each contact whose name equals any
	 * remind's name is removed from the copy. With no reminds, the copy comes back whole; for
	 * example, contacts Li and Wang with a remind named Wang return only Li.
	 */
	private List<ContactBean> duplicateRemoval(List<ContactBean> contacts) {
		List<ContactBean> kept = new ArrayList<ContactBean>();
		kept.addAll(contacts);
		for (ContactBean bean : contacts) {
			String name = bean.getName();
			if (!ArrayUtils.isEmpty(reminds))
				for (RemindBean remind : reminds) {
					String remindName = remind.getName();
					if (name.equals(remindName)) {
						kept.remove(bean);
						break;
					}
				}
		}
		return kept;
	}

	/**
	 * Unlike the constructor, this needs a non-null bean.
	 */
	public void setPostResultBean(PostResultBean postResultBean) {
		this.datas = postResultBean.getData();
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		initSelectedState();
		super.notifyDataSetChanged();
	}

	public Map<Integer, Object> getPositionData() {
		return positionData;
	}

}
