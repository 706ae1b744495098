/*
 * Robolectric tests for the "my questions" list, page 1 of the fault pager in MainActivity opened
 * with index 2. The first test loads rows 10 at a time: a pull-up at the bottom loads the next
 * page and reports when there is no more, a pull-down at the top reloads page 1, and a tap opens
 * ChatActivity with that question. The second test checks that the refresh broadcast clears the
 * rows at once and that a reload the server refuses still returns the pull header to its idle
 * text. drag feeds synthetic touches to the pull layout.
 */
package com.pelvinix.um.fault.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvinix.stub.AppServer;
import com.pelvinix.um.data.model.MyFaults;
import com.pelvinix.um.fault.activity.ChatActivity;
import com.pelvinix.umserver.AppRun;
import com.pelvinix.umserver.MainActivity;
import com.pelvinix.umserver.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

	/** Drags a finger over the pull layout from y `from` to y `to` and lifts it. */
	private static void drag(View layout, int from, int to) {
		// One down event, ten moves 10 ms apart in equal steps, and an up event at 120 ms, all at
		// x 100; for 300 to 50 the moves are at y 275, 250, ... 50.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, to, 0));
	}

	@Test
	public void listsMyQuestionsTenAtATimeWithPullsAndOpensTheChat() throws Exception {
		AppServer server = AppRun.server();
		AppRun.loggedIn();
		JSONArray faults = server.getState().getJSONArray("faults");
		// Eleven added to the one seeded question makes 12, all dated in January so that 501 comes
		// first.
		for (int i = 1; i <= 11; i++) { // 共 12 个提问，都早于 501
			faults.put(new JSONObject().put("consult_id", String.valueOf(600 + i)).put("user_id", "1").put("from_type", "2")
					.put("problem_type", "1").put("state", 1).put("createTime", String.format("2016-01-%02d 09:00:00", i))
					.put("consult_desc", "提问" + i).put("myFaultExchangeDtos", new JSONArray()));
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 2)).setup().get();
		((ViewPager) main.findViewById(R.id.fault_viewpager)).setCurrentItem(1);
		ListView list = (ListView) main.findViewById(R.id.listview_my_fault);
		View pull = main.findViewById(R.id.refresh_view);
		// The first page holds 10 rows, and children must exist before row 0 is read.
		assertTrue(AppRun.waitFor(() -> list.getCount() == 10 && list.getChildCount() > 0));
		assertEquals(Arrays.asList("主轴启动后有周期性异响，降速后减轻，请问先查哪里？", "沈阳机床 VMC850E FANUC 0i-MF 立式加工中心 ",
				"2016-02-20 10:15:00", "新消息"), AppRun.texts(list.getChildAt(0)));
		// 只有第一个提问带图片，往下滚时复用它那行的提问不显示它的图片
		assertTrue(AppRun.photosStayInTheirRows(list, R.id.img, fault -> !"".equals(((MyFaults) fault).getImg1())));

		// 到底后上拉加载第 2 页（2 条），再上拉则没有更多
		list.setSelection(9);
		AppRun.settle(100);
		drag(pull, 300, 50);
		assertTrue(AppRun.waitFor(() -> list.getCount() == 12));
		// Lets the pull layout settle back before the next drag.
		AppRun.settle(1200);
		list.setSelection(11);
		AppRun.settle(100);
		drag(pull, 300, 50);
		// The third page is empty, so the pull ends with a toast and the count stays at 12.
		assertTrue(AppRun.waitFor(() -> "没有更多数据！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(12, list.getCount());

		// 回到顶部下拉刷新，重新载入第 1 页
		AppRun.settle(1200);
		list.setSelection(0);
		AppRun.settle(100);
		// Dragging downward at the top reloads page 1, which drops the list back to 10 rows.
		drag(pull, 50, 300);
		assertTrue(AppRun.waitFor(() -> list.getCount() == 10));

		// After the reload, row 0 is question 501 again.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("501", ((MyFaults) open.getSerializableExtra("myFault")).getConsult_id());
	}

	@Test
	public void reloadsDropOldRowsAtOnceAndFailedOnesStillEndThePull() throws Exception {
		AppServer server = AppRun.server();
		AppRun.loggedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 2)).setup().get();
		((ViewPager) main.findViewById(R.id.fault_viewpager)).setCurrentItem(1);
		ListView list = (ListView) main.findViewById(R.id.listview_my_fault);
		View pull = main.findViewById(R.id.refresh_view);
		assertTrue(AppRun.waitFor(() -> list.getChildCount() > 0));
		// With no users left, the server answers success false.
		server.getState().put("users", new JSONArray()); // 账号已被删除：服务端答 success false
		// 提问后的广播：旧行立即去掉，回答之前点不到
		main.sendBroadcast(new Intent("com.pelvinix.um.fault.fragment"));
		AppRun.settle(300);
		// Rows vanish straight after the broadcast, before any answer comes back.
		assertEquals(0, list.getChildCount());
		drag(pull, 50, 300);
		TextView state = (TextView) pull.findViewById(R.id.state_tv);
		// Waits for the header to leave its refreshing text, then after settling expects the idle
		// "下拉刷新", so a refused reload still ends the pull.
		assertTrue(AppRun.waitFor(() -> !"正在刷新…".equals(state.getText().toString())));
		AppRun.settle(1500);
		assertEquals("下拉刷新", state.getText().toString());
	}
}
