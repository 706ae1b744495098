/*
 * Lists repair application records, one RepairRecord per row, showing the order number, a tool
 * summary, the maintenance content and the finish time. Rows are reused through a ViewHolder kept
 * in the view tag, and every field is rewritten on each bind.
 */
package com.pelvinix.um.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvinix.um.data.model.RepairRecord;
import com.pelvinix.um.utils.StringUtils;
import com.pelvinix.umserver.R;

import java.util.List;

/**
 * 申请记录列表的，ListView适配器
 * 
 */
public class RepairRecordAdapter extends BaseAdapter {
	
	private Context context;
	private List<RepairRecord> repairRecords;
	
	public RepairRecordAdapter(Context context, List<RepairRecord> repairRecords) {
		this.context = context;
		this.repairRecords = repairRecords;
	}
	
	@Override
	public int getCount() {
		return repairRecords.size();
	}

	@Override
	public RepairRecord getItem(int position) {
		return repairRecords.get(position);
	}

	/**
	 * Ids are positions, so a row's id changes whenever records are inserted or removed before it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RepairRecord item = getItem(position);
		// 实例化ViewHolder
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_of_repair_record, null);
			// The holder constructor tags the view, which is what the else branch relies on when a
			// row is recycled.
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// 设置内容
		holder.tv_orderNo.setText(item.getOrder_no()); // 工单号
		// The summary concatenates source, brand, model and type, each through
		// StringUtils.getStringNull, without separators, so adjacent parts run together.
		holder.tv_brand.setText(StringUtils.getStringNull(item.getTool_source()) +
				StringUtils.getStringNull(item.getTool_brand()) + // 品牌 + 型号 + 类型
				StringUtils.getStringNull(item.getTool_model()) +
				StringUtils.getStringNull(item.getTool_type1()));
		holder.tv_title.setText(item.getMaintenance_content());
		holder.tv_time.setText(item.getFinishTime());
		return convertView;
	}
	
	/**
	 * 各个控件的ViewHolder
	 * 
	 */
	class ViewHolder {
		public TextView tv_orderNo;
		public TextView tv_brand;
		public TextView tv_title;
		public TextView tv_time;
		
		/**
		 * tv_title receives the maintenance content and tv_time the finish time, not a title or a
		 * creation time.
		 */
		public ViewHolder(View view) {
			this.tv_orderNo = (TextView) view.findViewById(R.id.tv_order_no);
			this.tv_brand = (TextView) view.findViewById(R.id.tv_brand);
			this.tv_title = (TextView) view.findViewById(R.id.tv_title);
			this.tv_time = (TextView) view.findViewById(R.id.tv_time);
			view.setTag(this);
		}
	}

}
