/*
 * Checks one machine's repair-record list and its detail screen against AppServer. The list
 * activity gets a machine_qrcode_number extra and should show two records; tapping the second
 * opens RepairRecordDetailActivity, and its fields fill in once the detail request answers. A
 * second test gives the detail screen a RepairRecord the server does not know, and expects a
 * failure toast with the fields left empty.
 */
package com.pelvinix.um.historicalorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvinix.um.data.model.RepairRecord;
import com.pelvinix.um.historicalorder.activity.RepairRecordActivity;
import com.pelvinix.um.historicalorder.activity.RepairRecordDetailActivity;
import com.pelvinix.umserver.AppRun;
import com.pelvinix.umserver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RepairRecordTest {

	@Before
	public void setUp() {
		AppRun.server();
		AppRun.loggedIn();
	}

	/**
	 * Static and activity-based, so it serves both the list screen and the detail screen.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void machineRepairsListAndOpenTheirDetail() throws Exception {
		RepairRecordActivity records = Robolectric.buildActivity(RepairRecordActivity.class,
				new Intent().putExtra("machine_qrcode_number", "UM20160001")).setup().get();
		final ListView list = (ListView) records.findViewById(R.id.listview_repair_record);
		// Waits for both rows to be laid out before getChildAt is used.
		assertTrue(AppRun.waitFor(() -> list.getChildCount() == 2));
		assertEquals("WX201601060009", ((TextView) list.getChildAt(0).findViewById(R.id.tv_order_no)).getText().toString());
		assertEquals("主轴定向不准，换刀撞刀", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
		// Row 1 is the second record, so the detail shows WX201510260004, not the first row's
		// order number.
		list.performItemClick(list.getChildAt(1), 1, 1);
		final RepairRecordDetailActivity detail = (RepairRecordDetailActivity) AppRun.startNext();
		// Detail fields fill in asynchronously; a non-empty order number means the answer has
		// arrived.
		assertTrue(AppRun.waitFor(() -> text(detail, R.id.tv_order_number).length() > 0));
		assertEquals("维修详情", text(detail, R.id.tv_title));
		assertEquals("WX201510260004", text(detail, R.id.tv_order_number));
		assertEquals("沈阳精工机械有限公司", text(detail, R.id.tv_company_name));
		// 多名维修人员以“、”隔开，姓名与电话一一对应
		assertEquals("张建国、刘伟", text(detail, R.id.tv_person_name));
		assertEquals("13800138000、13700137000", text(detail, R.id.tv_person_phone));
		assertEquals("2015-10-26 17:45:00", text(detail, R.id.tv_finish_time));
	}

	@Test
	public void unknownOrderShowsItsNotice() throws Exception {
		// Only the first constructor value is set, 9999; the other seventeen are empty.
		RepairRecord gone = new RepairRecord("9999", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
		RepairRecordDetailActivity detail = Robolectric.buildActivity(RepairRecordDetailActivity.class,
				new Intent().putExtra("repairRecord", gone)).setup().get();
		assertTrue(AppRun.waitFor(() -> "获取订单详细失败！".equals(ShadowToast.getTextOfLatestToast())));
		// The company name stays empty when the detail request fails.
		assertEquals("", text(detail, R.id.tv_company_name));
	}
}
