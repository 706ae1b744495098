/*
 * Backs the history work-order list, one HistoryOrder per row. getView inflates
 * list_item_of_history_order only when no row is offered for reuse, and otherwise takes the
 * ViewHolder from the tag. It then loads the first image and sets the content, finish time, a tool
 * model line and the priority.
 */
package com.pelvinix.um.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvinix.um.custom.widget.RoundImageView;
import com.pelvinix.um.data.model.HistoryOrder;
import com.pelvinix.um.utils.ImageLoaderUtils;
import com.pelvinix.um.utils.StringUtils;
import com.pelvinix.umserver.R;

import java.util.List;

/**
 * 历史工单列表的ListView适配器
 * 
 */
public class MyHistoryOrderAdapter extends BaseAdapter {

	private Context context;
	private List<HistoryOrder> historyOrders;

	public MyHistoryOrderAdapter(Context context, List<HistoryOrder> historyOrders) {
		this.context = context;
		this.historyOrders = historyOrders;
	}

	@Override
	public int getCount() {
		return historyOrders.size();
	}

	@Override
	public HistoryOrder getItem(int position) {
		return historyOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HistoryOrder item = getItem(position);

		// 实例化ViewHolder
		ViewHolder holder;
		// All rows share one layout, so any recycled convertView can be rebound without checking
		// its type.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_of_history_order, null);
			holder = new ViewHolder(convertView);
		} else { 
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置
		String img1 = item.getImg1();
		// 显示图片（没有图片时显示空图片，不留下复用行的图片）
		ImageLoaderUtils.getInstance().loadImage(context, img1, holder.img);
		// Content and finish time are set on every bind, so a recycled row shows no earlier
		// order's text.
		holder.tvContent.setText(item.getMaintenance_content());
		holder.tvTime.setText(item.getFinishTime());
		// The model line joins source, brand and model through StringUtils.getStringNull, then
		// appends getTool_type1 as returned, with no separators between the parts.
		holder.tvModel.setText(StringUtils.getStringNull(item.getTool_source()) +
				StringUtils.getStringNull(item.getTool_brand()) + // 品牌 + 型号 + 类型
				StringUtils.getStringNull(item.getTool_model()) +
				item.getTool_type1());
		holder.tvLevel.setText(item.getOrder_level()); // 优先级

		return convertView;
	}

	/**
	 * ListItem中各个控件的ViewHolder
	 * 
	 */
	class ViewHolder {
		public RoundImageView img;
		public TextView tvContent;
		public TextView tvTime;
		public TextView tvModel; // 设备型号
		public TextView tvLevel; // 优先级

		/**
		 * Each id must exist in list_item_of_history_order, and img_list_item must be a
		 * RoundImageView for the cast to succeed.
		 */
		public ViewHolder(View view) {
			this.img = (RoundImageView) view.findViewById(R.id.img_list_item);
			this.tvContent = (TextView) view
					.findViewById(R.id.tv_context_list_item);
			this.tvTime = (TextView) view.findViewById(R.id.tv_time_list_item);
			this.tvModel = (TextView) view
					.findViewById(R.id.tv_model_list_item);
			this.tvLevel = (TextView) view.findViewById(R.id.tv_level_item);
			view.setTag(this);
		}

	}

}
