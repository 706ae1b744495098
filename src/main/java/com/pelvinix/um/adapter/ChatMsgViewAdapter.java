/*
 * Shows an order's chat messages in a list, with own messages (flag "2") in a right-aligned layout
 * and all others in a left-aligned one. getItemViewType and getView apply the same flag test, so
 * the list only hands back a recycled row of the matching layout. Each row shows time, sender name
 * and text, plus an optional picture that opens SpaceImageDetailActivity when tapped.
 */
package com.pelvinix.um.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvinix.um.custom.widget.RoundImageView;
import com.pelvinix.um.data.model.ChatMessage;
import com.pelvinix.um.utils.ImageLoaderUtils;
import com.pelvinix.umserver.R;
import com.pelvinix.umserver.SpaceImageDetailActivity;

import java.util.List;

/**
 * 工单聊天消息的适配器
 * 
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	private Context context;
	private List<ChatMessage> messages;

	public ChatMsgViewAdapter(Context context, List<ChatMessage> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		String flag = getItem(position).getFlag();
		// Type 0 is the right layout and type 1 the left. This must stay in step with the layout
		// choice in getView, or a recycled left row could be reused for a right-side message.
		return "2".equals(flag) ? 0 : 1; // flag=2取值0，其余取值1
	}

	@Override
	public ChatMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMessage chatMessage = getItem(position);
		// 实例化ViewHolder
		final ViewHolder holder;
		if (convertView == null) {
			String flag = chatMessage.getFlag();
			if ("2".equals(flag)) { // flag=2[自己]，使listItem布局显示在右侧
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_of_msg_chatting_right, null);
			} else { // flag=1[沟通人员]，使listItem布局显示在左侧
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_of_msg_chatting_left, null);
			}
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置
		holder.tvTime.setText(chatMessage.getCreatetime());
		holder.tvName.setText(chatMessage.getUser_name());
		holder.tvMsg.setText(chatMessage.getContent()); // 用户聊天内容

		// 显示图片
		if ("".equals(chatMessage.getImg())) {
			holder.img.setVisibility(View.GONE);
		} else {
			holder.img.setVisibility(View.VISIBLE);
			ImageLoaderUtils.getInstance().loadImage(context,
																					   chatMessage.getImg(),
																					   holder.img);
			// holder and chatMessage are final so the listener can capture them, and the listener
			// is replaced on each bind, so a recycled row opens the current message's picture.
			holder.img.setOnClickListener(new View.OnClickListener() { // 设置显示大图的监听
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									SpaceImageDetailActivity.class);
							// Screen position and size are read at tap time, giving the detail
							// activity the thumbnail's current on-screen bounds (x, y, width and
							// height in pixels).
							int[] location = new int[2];
							intent.putExtra("imgUrl", chatMessage.getImg());
							holder.img.getLocationOnScreen(location);
							intent.putExtra("locationX", location[0]);
							intent.putExtra("locationY", location[1]);
							intent.putExtra("width", holder.img.getWidth());
							intent.putExtra("height", holder.img.getHeight());
							// The adapter's context must be an Activity, because the next step
							// casts it to turn off the transition animation.
							context.startActivity(intent);
							// 取消Activity跳转的默认动画
							((Activity) context).overridePendingTransition(0, 0);
						}
					});
		}

		return convertView;
	}

	/**
	 * 单个rowItem的ViewHolder
	 */
	class ViewHolder {
		public TextView tvTime;
		public RoundImageView imgHead;
		public TextView tvName;
		public TextView tvMsg;
		public ImageView img;

		public ViewHolder(View view) {
			this.tvTime = (TextView) view.findViewById(R.id.tv_sendtime);
			this.imgHead = (RoundImageView) view.findViewById(R.id.iv_userhead);
			this.tvName = (TextView) view.findViewById(R.id.tv_username);
			this.tvMsg = (TextView) view.findViewById(R.id.tv_chatcontent);
			this.img = (ImageView) view.findViewById(R.id.img);
			view.setTag(this);
		}

	}

}
