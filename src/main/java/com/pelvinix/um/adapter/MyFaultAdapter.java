/*
 * Lists the user's own questions for the message center, one MyFaults item per row. getView reuses
 * rows through a ViewHolder kept in the view tag, then fills the thumbnail, description, creation
 * time, a tool summary and a state label.
 */
package com.pelvinix.um.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvinix.um.custom.widget.RoundImageView;
import com.pelvinix.um.data.model.MyFaults;
import com.pelvinix.um.utils.ImageLoaderUtils;
import com.pelvinix.um.utils.StringUtils;
import com.pelvinix.umserver.R;

import java.util.List;

/**
 * 消息中心我的问题的适配器
 * 
 */
public class MyFaultAdapter extends BaseAdapter{

	private Context context;
	private List<MyFaults> myFaults;

	public MyFaultAdapter(Context context, List<MyFaults> myFaults) {
		this.context = context;
		this.myFaults = myFaults;
	}
	
	@Override
	public int getCount() {
		return myFaults.size();
	}

	@Override
	public MyFaults getItem(int position) {
		return myFaults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MyFaults item = getItem(position);
		// 实例化ViewHolder
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_of_my_faults, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 显示图片（没有图片时显示空图片，不留下复用行的图片）
		ImageLoaderUtils.getInstance().loadImage(context,
				item.getImg1(), holder.img);
		// 设置内容
		holder.tvTitle.setText(item.getConsult_desc()); // 标题
		holder.tvTime.setText(item.getCreatetime()); // 创建时间
		// The tool summary joins source, brand, model and type with no separator, passing each
		// through StringUtils.getStringNull first.
		holder.tvDesc.setText(StringUtils.getStringNull(item.getTool_source())
				+ StringUtils.getStringNull(item.getTool_brand()) // 品牌 + 型号
				+ StringUtils.getStringNull(item.getTool_model())
				+ StringUtils.getStringNull(item.getTool_type1()));
		// 设置问题状态
		switch (item.getState()) {
		case 1: // 待回答
			holder.tvState.setText("待回答");
			break;
		case 2: // 已查看
			holder.tvState.setText("已查看");
			break;
		case 3: // 新消息
			holder.tvState.setText("新消息");
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * 单个rowItem的ViewHolder
	 */
	class ViewHolder {

		public RoundImageView img;
		public TextView tvTitle;
		public TextView tvTime;
		public TextView tvDesc;
		public TextView tvState;

		public ViewHolder(View view) {
			// img is cast to RoundImageView, so the layout's R.id.img view must be that widget or
			// the cast fails.
			this.img = (RoundImageView) view.findViewById(R.id.img);
			this.tvTitle = (TextView) view.findViewById(R.id.tv_title);
			this.tvTime = (TextView) view.findViewById(R.id.tv_time);
			this.tvDesc = (TextView) view.findViewById(R.id.tv_desc);
			this.tvState = (TextView) view.findViewById(R.id.tv_state);
			view.setTag(this);
		}
	}

}
