/*
 * Draws an order's timeline as a list in which each TimeAxis entry sits on the left (from_type
 * "1") or on the right, with separate top, center and bottom layouts for each side.
 * getItemViewType and getView encode the same six-way choice, and each row then shows the flow
 * date and flow state.
 */
package com.pelvinix.um.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvinix.um.data.model.TimeAxis;
import com.pelvinix.umserver.R;

import java.util.List;

/**
 * 工单时间轴的适配器
 * 
 */
public class TimeAxisAdapter extends BaseAdapter {

	private Context context;
	private List<TimeAxis> timeAxis;

	public TimeAxisAdapter(Context context, List<TimeAxis> timeAxis) {
		this.context = context;
		this.timeAxis = timeAxis;
	}

	@Override
	public int getCount() {
		return timeAxis.size();
	}

	@Override
	public TimeAxis getItem(int position) {
		return timeAxis.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		String from_type = getItem(position).getFrom_type();
		// Left rows get types 0, 2 and 4, and right rows get 1, 3 and 5, for top, center and
		// bottom. Position 0 is tested first, so a single-entry list gets a top layout. For
		// example, three entries with from_type "1", "2", "1" get types 0, 3, 4. Because the
		// result depends on getCount, appending an entry turns the former last row from a bottom
		// type into a center type.
		return "1".equals(from_type) ? (position == 0 ? 0
				                                          : (position == getCount() - 1 ? 4 : 2))
				                             : (position == 0 ? 1
				                            		              : (position == getCount() - 1 ? 5 : 3)); // from_type=1为左侧布局(0,2,4)，否则为右侧布局(1,3,5)
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TimeAxis item = getItem(position);
		// 实例化ViewHolder
		ViewHolder holder;
		// The inflation branches must mirror getItemViewType exactly; a mismatch would let the
		// list recycle a row with the wrong side or position layout.
		if (convertView == null) {
			if ("1".equals(item.getFrom_type())) { // 设置调用那个ListItem布局
				if (position == 0) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.list_item_of_time_axis_top_left, null);
				} else {
					if (position == getCount() - 1) {
						convertView = LayoutInflater.from(context).inflate(
								R.layout.list_item_of_time_axis_bottom_left, null);
					} else {
						convertView = LayoutInflater.from(context).inflate(
								R.layout.list_item_of_time_axis_center_left, null);
					}
				}
			} else {
				if (position == 0) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.list_item_of_time_axis_top_right, null);
				} else {
					if (position == getCount() - 1) {
						convertView = LayoutInflater.from(context).inflate(
								R.layout.list_item_of_time_axis_bottom_right, null);
					} else {
						convertView = LayoutInflater.from(context).inflate(
								R.layout.list_item_of_time_axis_center_right, null);
					}
				}
			}

			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置
		holder.tv_time.setText(item.getFlow_date()); // 时间
		holder.tv_title.setText(item.getFlow_state()); // 内容

		return convertView;
	}

	/**
	 * 各个控件的ViewHolder
	 * 
	 */
	class ViewHolder {
		public TextView tv_time;
		public TextView tv_title;

		/**
		 * All six layouts must define tv_time and tv_title, since one holder class serves every
		 * view type.
		 */
		public ViewHolder(View view) {
			this.tv_time = (TextView) view.findViewById(R.id.tv_time);
			this.tv_title = (TextView) view.findViewById(R.id.tv_title);
			view.setTag(this);
		}
	}
}
