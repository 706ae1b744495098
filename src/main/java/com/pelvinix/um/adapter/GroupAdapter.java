/*
 * Lists service-provider contacts for the message center, one CompanyMsg per row, showing the
 * company name and a contact label. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.pelvinix.um.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvinix.um.data.model.CompanyMsg;
import com.pelvinix.umserver.R;

import java.util.List;

/**
 * 消息中心联系人分组的适配器
 * 
 */
public class GroupAdapter extends BaseAdapter {

	private Context context;
	private List<CompanyMsg> list;

	public GroupAdapter(Context context, List<CompanyMsg> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CompanyMsg getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CompanyMsg msg = getItem(position);
		
		// 实例化ViewHolder
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_of_name, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvName.setText(msg.getMpany_name()); // 服务商名称
		// The contact line falls back to the company name when the contact person is an empty
		// string. For example, company "A" with contact "" shows "A" on both lines. A null contact
		// person takes the else branch and is set as it is.
		if ("".equals(msg.getCompany_contact_person())) {
			holder.tvContact.setText(msg.getMpany_name());
		} else {
			holder.tvContact.setText(msg.getCompany_contact_person()); // 服务商联系人名称
		}

		return convertView;
	}

	/**
	 * 单个rowItem的ViewHolder
	 */
	class ViewHolder {
		public TextView tvName;
		public TextView tvContact;

		public ViewHolder(View view) {
			this.tvName = (TextView) view.findViewById(R.id.tv_name);
			this.tvContact = (TextView) view.findViewById(R.id.tv_contact);
			// Tagging the view with its holder is what lets getView skip findViewById for recycled
			// rows.
			view.setTag(this);
		}
	}
}
