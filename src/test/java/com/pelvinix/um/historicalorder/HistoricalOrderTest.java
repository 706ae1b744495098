/*
 * Tests the history-order tab of MainActivity (index 1), where a PullToRefreshLayout wraps a paged
 * ListView and is driven by synthetic touch drags. Setup waits until the first page of 10 rows is
 * loaded and laid out. drag sends the layout a down event, a chain of 10 px moves and an up event,
 * then lets 50 ms pass so state labels can be read. The tests cover paging to the end, reloading,
 * a failed reload, the detail screen a row opens, and drags that are too short or start away from
 * the list's edge.
 */
package com.pelvinix.um.historicalorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvinix.stub.AppServer;
import com.pelvinix.um.custom.widget.PullToRefreshLayout;
import com.pelvinix.um.data.model.HistoryOrder;
import com.pelvinix.um.historicalorder.activity.HistoryDetailActivity;
import com.pelvinix.umserver.AppRun;
import com.pelvinix.umserver.MainActivity;
import com.pelvinix.umserver.R;

import java.util.Arrays;

import org.json.JSONArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoricalOrderTest {

	private AppServer server;
	/**
	 * Receives the touch events; its header and footer hold the state_tv and loadstate_tv labels.
	 */
	private PullToRefreshLayout pull;
	private ListView list;

	@Before
	public void openTab() throws Exception {
		server = AppRun.server();
		AppRun.loggedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 1)).setup().get();
		pull = (PullToRefreshLayout) main.findViewById(R.id.refresh_view);
		list = (ListView) main.findViewById(R.id.listview_history_order);
		// 10 rows is one page; getChildCount() > 0 makes sure the list is laid out, so
		// getChildAt(0) works in firstRow.
		assertTrue(AppRun.waitFor(() -> list.getCount() == 10 && list.getChildCount() > 0));
	}

	/** A finger put down at fromY and moved to toY in 10px steps, then lifted, on the pull layout. */
	private void drag(float fromY, float toY) throws Exception {
		long down = SystemClock.uptimeMillis();
		// The step sign follows the direction; drag(300, -1500) makes 180 upward moves.
		float step = toY > fromY ? 10 : -10;
		float y = fromY;
		pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Moves stop once less than 10 px remain, so drag(100, 155) would end at 150.
		while (Math.abs(toY - y) >= 10) {
			y += step;
			// Arguments are evaluated left to right, so each move's event time is 10 ms after the
			// previous one.
			pull.dispatchTouchEvent(MotionEvent.obtain(down, down += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		// The finger lifts at the last y reached, not necessarily at toY.
		pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, 100, y, 0));
		// Gives the release and any load it starts 50 ms of clock time before the caller checks.
		AppRun.settle(50);
	}

	private String stateText(int id) {
		return ((TextView) pull.findViewById(id)).getText().toString();
	}

	private String firstRow() {
		// Child 0 is the first visible row, which is not always adapter position 0.
		return ((TextView) list.getChildAt(0).findViewById(R.id.tv_context_list_item)).getText().toString();
	}

	@Test
	public void pagesLoadByPullingUpAndReloadByPullingDown() throws Exception {
		assertEquals("第四轴分度误差大", firstRow());
		// A long upward drag pulls past the end and loads the next page: 10 rows become 12, so the
		// second page holds 2.
		drag(300, -1500);
		assertTrue(AppRun.waitFor(() -> list.getCount() == 12));
		assertEquals("加载成功", stateText(R.id.loadstate_tv));
		// Each pull's result is given 1100 ms before the next drag.
		AppRun.settle(1100);
		drag(300, -1000);
		// With all 12 loaded, another upward pull only shows the no-more-data toast.
		assertTrue(AppRun.waitFor(() -> "没有更多数据！".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(12, list.getCount());
		AppRun.settle(1100);
		// A downward pull from the top reloads from page one: back to 10 rows, scrolled to the
		// top.
		drag(0, 2000);
		assertTrue(AppRun.waitFor(() -> "刷新成功".equals(stateText(R.id.state_tv))));
		assertEquals(10, list.getCount());
		assertEquals(0, list.getFirstVisiblePosition());
	}

	@Test
	public void aFailedReloadStillEndsThePull() throws Exception {
		server.getState().put("users", new JSONArray()); // 账号已被删除：服务端答 success false
		drag(0, 2000);
		assertTrue(AppRun.waitFor(() -> "没有加载到数据！".equals(ShadowToast.getTextOfLatestToast())));
		AppRun.settle(1100);
		// Even after a failed reload, the header returns to its idle text, so the pull does not
		// stay open.
		assertEquals("下拉刷新", stateText(R.id.state_tv));
	}

	@Test
	public void rowOpensTimeAxisAndDetailTabs() throws Exception {
		list.performItemClick(list.getChildAt(0), 0, 0);
		// AppRun.startNext returns the activity that the row tap started.
		HistoryDetailActivity detail = (HistoryDetailActivity) AppRun.startNext();
		final ListView axis = (ListView) detail.findViewById(R.id.listview_time_axis);
		final TextView company = (TextView) detail.findViewById(R.id.tv_company_name);
		// Three axis entries, one for each state checked below.
		assertTrue(AppRun.waitFor(() -> axis.getChildCount() == 3 && company.length() > 0));
		assertTrue(AppRun.texts(detail.findViewById(R.id.history_detail_sliding_tabs)).containsAll(Arrays.asList("时间轴", "详情列表")));
		// 公司一侧（from_type 1）在轴左边，工程师一侧在右边
		String[] states = { "待处理", "维修完成", "订单完成" };
		boolean[] left = { true, false, true };
		for (int i = 0; i < 3; i++) {
			View title = axis.getChildAt(i).findViewById(R.id.tv_title);
			assertEquals(states[i], ((TextView) title).getText().toString());
			int[] at = new int[2];
			title.getLocationOnScreen(at);
			// An entry counts as left when its title's centre x is left of the axis list's centre;
			// entries 0 and 2 are left and entry 1 is right.
			assertEquals(left[i], at[0] + title.getWidth() / 2 < axis.getWidth() / 2);
		}
		assertEquals("大连华东模具有限公司", company.getText().toString());
		assertEquals("马扎克 VCN-530C 西门子 828D 立式加工中心", ((TextView) detail.findViewById(R.id.tv_tool_brand)).getText().toString());
		// Address parts are joined by single spaces, and the trailing space is kept.
		assertEquals("辽宁省 大连市 甘井子区 华北路66号 ", ((TextView) detail.findViewById(R.id.tv_address)).getText().toString());
		ViewPager pager = (ViewPager) detail.findViewById(R.id.history_detail_viewpager);
		ViewGroup strip = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.history_detail_sliding_tabs)).getChildAt(0);
		// Child 0 of the tab layout is its strip; clicking the strip's second tab moves the pager
		// to page 1.
		strip.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void rowWithoutImageShowsNoOtherRowsPhoto() throws Exception {
		// The predicate tells which HistoryOrder rows have an img1; rows with an empty img1 must
		// not show another row's photo.
		assertTrue(AppRun.photosStayInTheirRows(list, R.id.img_list_item, order -> !"".equals(((HistoryOrder) order).getImg1())));
	}

	@Test
	public void shortPullsAndPullsAwayFromTheEdgeLoadNothing() throws Exception {
		// A 50 px downward pull (5 moves) is too short to refresh: the count and header stay
		// unchanged.
		drag(100, 150);
		assertEquals(10, list.getCount());
		assertEquals("下拉刷新", stateText(R.id.state_tv));
		// Dragging up from 300 to 150 only scrolls the list; it does not reach the bottom edge, so
		// no page loads and the footer stays idle.
		drag(300, 150);
		AppRun.settle(300);
		assertTrue(list.getFirstVisiblePosition() > 0);
		assertEquals(10, list.getCount());
		assertEquals("上拉加载更多", stateText(R.id.loadstate_tv));
	}
}
