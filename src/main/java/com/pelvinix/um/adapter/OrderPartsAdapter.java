/*
 * Adapts a list of OrderParts to rows of brand, model, count and price. Position 0 uses the title
 * layout and every other position uses the detail layout. getItemViewType keeps the two kinds
 * apart, so the ListView only recycles a row into a row with the same layout. Each inflated row
 * carries its ViewHolder as its tag.
 */
package com.pelvinix.um.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvinix.um.data.model.OrderParts;
import com.pelvinix.umserver.R;

import java.util.List;

/**
 * 订单零件表的适配器，第一行是表头
 */
public class OrderPartsAdapter extends BaseAdapter {

	private Context context;
	private List<OrderParts> parts;

	public OrderPartsAdapter(Context context, List<OrderParts> parts) {
		this.context = context;
		this.parts = parts;
	}

	@Override
	public int getCount() {
		return parts.size();
	}

	@Override
	public OrderParts getItem(int position) {
		return parts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Must agree with the layout choice in getView, or a recycled title view could be handed to a
	 * detail row.
	 */
	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1; // 表头取值0，其余取值1
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderParts item = getItem(position);
		ViewHolder holder;
		// The ListView offers convertView only from rows of the same view type, so a recycled view
		// already has the right layout and a tag set by ViewHolder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(position == 0
					? R.layout.list_item_of_parts_detail_title : R.layout.list_item_of_parts_detail, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The title row is bound like any other row, from the first element of parts, so both
		// layouts must contain all four ids.
		holder.tvBrand.setText(item.getParts_brand()); // 品牌
		holder.tvModel.setText(item.getParts_type()); // 型号
		holder.tvNum.setText(item.getParts_count()); // 数量
		holder.tvPrice.setText(item.getParts_price()); // 单价
		return convertView;
	}

	class ViewHolder {
		public TextView tvBrand;
		public TextView tvModel;
		public TextView tvNum;
		public TextView tvPrice;

		/**
		 * The tag set here is what getView reads back when a view is recycled.
		 */
		public ViewHolder(View view) {
			this.tvBrand = (TextView) view.findViewById(R.id.tv_brand);
			this.tvModel = (TextView) view.findViewById(R.id.tv_model);
			this.tvNum = (TextView) view.findViewById(R.id.tv_num);
			this.tvPrice = (TextView) view.findViewById(R.id.tv_price);
			view.setTag(this);
		}
	}
}
