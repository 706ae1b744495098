/*
 * Searches companies by name and hands the chosen one back to the caller. The search button trims
 * the field and passes it to Machine.getList, whose response handler rebuilds the list that
 * GroupAdapter shows. Tapping a row returns the adapter's item at that position under extra
 * "companyMsg" with RESULT_OK and closes without animation. The list is the same object given to
 * the adapter, so it is refilled in place and followed by notifyDataSetChanged.
 */
package com.pelvinix.umserver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelvinix.um.adapter.GroupAdapter;
import com.pelvinix.um.data.Machine;
import com.pelvinix.um.data.model.CompanyMsg;
import com.pelvinix.um.utils.NotifiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 按名称搜索公司，选中的公司以 extra "companyMsg" 带回
 */
public class SearchCompanyActivity extends Activity implements View.OnClickListener {

	private EditText edtSearch;
	/**
	 * Shared with mAdapter; it must be cleared and refilled rather than replaced, or the adapter
	 * would keep showing the old object.
	 */
	private List<CompanyMsg> list = new ArrayList<CompanyMsg>();
	private GroupAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_company);
		View mLayout = findViewById(R.id.relative_top);
		((TextView) mLayout.findViewById(R.id.tv_title)).setText("选择公司");
		mLayout.findViewById(R.id.btn_scan_code).setVisibility(View.INVISIBLE);
		mLayout.findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		edtSearch = (EditText) findViewById(R.id.edt_search);

		ListView lvGroup = (ListView) findViewById(R.id.lvGroup);
		mAdapter = new GroupAdapter(this, list);
		lvGroup.setAdapter(mAdapter);
		lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The returned object is whatever the adapter holds for the tapped position, so it
				// always matches the row shown.
				data.putExtra("companyMsg", mAdapter.getItem(position));
				setResult(RESULT_OK, data);
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.btn_search:
			// Leading and trailing spaces are dropped; an empty field is still sent as an empty
			// name.
			search(edtSearch.getText().toString().trim());
			break;
		}
	}

	private void search(String name) {
		Machine.getInstance().getList(name, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				NotifiUtils.showShortToast(SearchCompanyActivity.this, "网络异常，无法加载数据！");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e("SearchCompanyActivity--getList", content + "");
				try {
					// Malformed JSON throws here, before list.clear(), so the previous rows stay
					// in place.
					JSONObject obj = new JSONObject(content);
					// Cleared before success is checked, so a reply with success false ends with
					// an empty list.
					list.clear();
					if (obj.optBoolean("success")) {
						JSONArray resData = obj.optJSONArray("resData");
						for (int i = 0; i < resData.length(); i++) {
							JSONObject item = resData.optJSONObject(i);
							// Fields are read with optString, so a missing key becomes an empty
							// string instead of an exception.
							list.add(new CompanyMsg(item.optString("mpany_name"), item.optString("user_id"),
									item.optString("company_contact_person"), item.optString("company_id")));
						}
					}
					// Runs even when success is false, so the cleared rows disappear from the
					// list.
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
