/*
 * Fills a selection list from BasicType items, where each row is either a title or a selectable
 * value depending on its type. getView reuses rows through a ViewHolder kept as the row's tag,
 * writes the name into both text views, and then shows only the one that fits the type.
 */
package com.pelvinix.um.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvinix.um.data.model.BasicType;
import com.pelvinix.umserver.R;

import java.util.List;

/**
 * 选择基础类型的适配器
 * 
 */
public class BasicTypeAdapter extends BaseAdapter {

	private Context context;
	private List<BasicType> basicTypes;

	public BasicTypeAdapter(Context context, List<BasicType> basicTypes) {
		this.context = context;
		this.basicTypes = basicTypes;
	}

	@Override
	public int getCount() {
		return basicTypes.size();
	}

	@Override
	public BasicType getItem(int position) {
		return basicTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BasicType basicType = getItem(position);
		final String type = basicType.getType();
		// 如果type=title时，该条目是标题，名称在tv_title中；否则，名称在tv_value中
		String name = basicType.getName();
		// An empty name is shown as "取消"; for example, a BasicType with name "" and any type other
		// than "title" displays 取消 in tv_value.
		if (name.equals("")) {
			name = "取消";
		}
		// 实例化ViewHolder
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
			        R.layout.list_item_of_select, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 赋值
		holder.tvTitle.setText(name);
		holder.tvValue.setText(name);

		// 隐藏、显示控件
		if (type.equals("title")) {
			holder.tvTitle.setVisibility(View.VISIBLE);
			holder.tvValue.setVisibility(View.GONE);

		} else {
			holder.tvTitle.setVisibility(View.GONE);
			holder.tvValue.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class ViewHolder {

		public TextView tvTitle;
		public TextView tvValue;

		public ViewHolder(View view) {
			this.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			this.tvValue = (TextView) view.findViewById(R.id.tv_value);
			// Storing the holder as the tag lets getView fetch it from a recycled convertView
			// instead of calling findViewById again.
			view.setTag(this);
		}
	}
}
