package com.pelvinix.umserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** 每个标签页里只有它才有的控件 */
	private static final int[] TAB_VIEWS = { R.id.current_order_viewpager, R.id.listview_history_order,
			R.id.fault_viewpager, R.id.rl1 };

	@Test
	public void tabBarUnderTheContentSwitchesAndMarksTheTab() throws Exception {
		AppRun.server();
		AppRun.loggedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 3)).setup().get();
		AppRun.settle(100);
		ViewGroup bar = (ViewGroup) main.findViewById(android.R.id.tabs);
		View content = main.findViewById(R.id.realtabcontent);
		assertEquals(Arrays.asList("当前订单", "历史订单", "故障求助", "个人中心"), AppRun.texts(bar));
		assertTrue(bar.getHeight() > 0);
		assertEquals(content.getBottom(), bar.getTop());
		assertEquals(main.getWindow().getDecorView().findViewById(android.R.id.content).getHeight(), bar.getBottom());
		shows(bar, content, 3);
		// 点标签切换，回到去过的标签时显示原来的页面
		for (int index : new int[] { 1, 0, 2, 3 }) {
			bar.getChildAt(index).performClick();
			shows(bar, content, index);
		}
	}

	/** 只有第 index 个标签选中，内容区只有它的页面 */
	private static void shows(ViewGroup bar, View content, int index) {
		for (int i = 0; i < TAB_VIEWS.length; i++) {
			assertEquals(i == index, bar.getChildAt(i).isSelected());
			View view = content.findViewById(TAB_VIEWS[i]);
			if (i == index) {
				assertTrue(view.isShown());
			} else {
				assertNull(view);
			}
		}
	}
}
