/*
 * Drives the machine-binding screen against the local AppServer: three picker popups for brand,
 * model and control system, a company chosen through SearchCompanyActivity, a custom model field,
 * and a QR scan answered as if from MipcaActivityCapture. Started activities are played by hand,
 * each request intent getting its answer through receiveResult. The pick, scan, text and machine
 * helpers hide the popups, the scanner round trip, field reads and the lookup of a stored machine
 * by QR code in the server's state.
 */
package com.pelvinix.umserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvinix.stub.AppServer;
import com.pelvinix.um.custom.dialog.MyAlertDialog;
import com.pelvinix.um.data.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindingActivityTest {

	private AppServer server;
	private BindingActivity binding;

	@Before
	public void setUp() {
		server = AppRun.server();
		AppRun.loggedIn();
		// Built after server() and loggedIn(), so its requests reach the freshly reset server with
		// a remembered user.
		binding = Robolectric.buildActivity(BindingActivity.class).setup().get();
	}

	/** Pickers and company filled, a new code scanned, confirmed and bound; the same code again is refused. */
	@Test
	public void bindsAScannedMachineToTheChosenCompany() throws Exception {
		// Picks run brand, model, system; pick waits for each list to fill, because its rows come
		// from the server.
		pick(R.id.tv_brand, 1);
		pick(R.id.tv_model, 0);
		pick(R.id.tv_system, 0);
		assertEquals("沈阳机床", text(R.id.tv_brand));
		assertEquals("VMC850E", text(R.id.tv_model));
		assertEquals("FANUC 0i-MF", text(R.id.tv_system));

		binding.findViewById(R.id.tv_company_name).performClick();
		Intent asked = shadowOf(binding).getNextStartedActivityForResult().intent;
		// The search page is built from the exact intent the binding page asked with, and its
		// result goes back under that same request.
		SearchCompanyActivity search = Robolectric.buildActivity(SearchCompanyActivity.class, asked).setup().get();
		((EditText) search.findViewById(R.id.edt_search)).setText("精工");
		search.findViewById(R.id.btn_search).performClick();
		final ListView companies = (ListView) search.findViewById(R.id.lvGroup);
		// The search runs on the server, so the adapter is polled until it holds exactly one
		// match.
		assertTrue(AppRun.waitFor(() -> companies.getAdapter().getCount() == 1));
		assertEquals("[沈阳精工机械有限公司, 王经理]",
				AppRun.texts(companies.getAdapter().getView(0, null, companies)).toString());
		// Clicking the row sets the search page's result, which is then delivered to the binding
		// page.
		companies.performItemClick(null, 0, 0);
		shadowOf(binding).receiveResult(asked, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		assertEquals("沈阳精工机械有限公司", text(R.id.tv_company_name));

		((EditText) binding.findViewById(R.id.edt_custom)).setText("VMC850E-定制");
		// The scan text is the QR prefix from Constants followed by a machine code the server does
		// not know yet, which leads to the confirm dialog.
		scan(Constants.LATHE_QR_CODE + "UM20169999");
		assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("[确认绑定以下机床？, 所属公司, 沈阳精工机械有限公司, 品牌型号, 沈阳机床 VMC850E FANUC 0i-MF , 自定义型号, "
				+ "VMC850E-定制, 二维码编号, UM20169999, 取消, 确认绑定]",
				AppRun.texts(dialog.findViewById(R.id.btn_ok).getRootView()).toString());
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(AppRun.waitFor(() -> "机床备案成功！".equals(ShadowToast.getTextOfLatestToast())));
		// Joining the four fields checks in one assertion that all were cleared after binding.
		assertEquals("", text(R.id.tv_brand) + text(R.id.tv_model) + text(R.id.tv_system) + text(R.id.edt_custom));
		JSONObject machine = machine("UM20169999");
		// The stored machine's company, user and tool fields are joined with | so one comparison
		// covers them all.
		assertEquals("11|沈阳精工机械有限公司|201|沈阳机床|VMC850E|FANUC 0i-MF|VMC850E-定制",
				machine.optString("machine_company_id") + "|" + machine.optString("machine_company_name") + "|"
						+ machine.optString("user_id") + "|" + machine.optString("tool_source") + "|"
						+ machine.optString("tool_brand") + "|" + machine.optString("tool_model") + "|"
						+ machine.optString("tool_type1"));

		((EditText) binding.findViewById(R.id.edt_custom)).setText("另一台");
		scan(Constants.LATHE_QR_CODE + "UM20169999");
		// The same code again is refused by the server, so the answer is awaited and no dialog is
		// needed.
		assertTrue(AppRun.waitFor(() -> "该二维码已经备案，请尝试更换二维码！".equals(ShadowToast.getTextOfLatestToast())));
	}

	/** Missing custom model or company, codes that are no machine's, and a group title picked. */
	@Test
	public void refusesIncompleteFormsAndForeignCodes() throws Exception {
		// With nothing filled, bind is refused before any scanner is started.
		binding.findViewById(R.id.btn_binding).performClick();
		assertEquals("请先完善机床和公司信息!", ShadowToast.getTextOfLatestToast());
		((EditText) binding.findViewById(R.id.edt_custom)).setText("VMC850E-定制");
		binding.findViewById(R.id.btn_binding).performClick();
		assertEquals("请先完善机床和公司信息!", ShadowToast.getTextOfLatestToast());
		// The custom model alone is not enough, and no scan is requested.
		assertNull(shadowOf(binding).getNextStartedActivityForResult());

		((TextView) binding.findViewById(R.id.tv_company_name)).setText("沈阳精工机械有限公司");
		for (String code : new String[] { "http://example.com/UM20169999", "UM20169999" }) {
			// Reset so each code's toast is its own and not left over from the previous one.
			ShadowToast.reset();
			scan(code);
			// Neither a foreign URL nor a bare code starts with the Constants prefix, and both are
			// refused locally without waiting.
			assertEquals("错误的二维码!", ShadowToast.getTextOfLatestToast());
		}

		pick(R.id.tv_brand, 1);
		pick(R.id.tv_brand, 2);
		// Picking brand row 2 after row 1 leaves the brand field empty.
		assertEquals("", text(R.id.tv_brand));
	}

	private void pick(int field, int row) throws Exception {
		binding.findViewById(field).performClick();
		// The picker is a PopupWindow, found through the application's shadow.
		final ListView list = (ListView) shadowOf(binding.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview_of_select);
		// Waits until the list has more than row entries; row is also passed as the item id.
		assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > row));
		list.performItemClick(null, row, row);
	}

	/** Presses bind and plays the scanner's part with the given text. */
	private void scan(String result) {
		binding.findViewById(R.id.btn_binding).performClick();
		Intent asked = shadowOf(binding).getNextStartedActivityForResult().intent;
		assertEquals(MipcaActivityCapture.class.getName(), asked.getComponent().getClassName());
		// The scanner's answer is an intent carrying the scanned text under "result".
		shadowOf(binding).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("result", result));
	}

	private String text(int id) {
		return ((TextView) binding.findViewById(id)).getText().toString();
	}

	private JSONObject machine(String code) {
		// Linear search by machine_qrcode_number; returns null when no stored machine has the
		// code.
		JSONArray machines = server.getState().optJSONArray("machines");
		for (int i = 0; i < machines.length(); i++) {
			if (code.equals(machines.optJSONObject(i).optString("machine_qrcode_number"))) {
				return machines.optJSONObject(i);
			}
		}
		return null;
	}
}
