/*
 * Lets the user pick the number separator for one lottery, identified by lotid, and saves it to
 * preferences. The spinner index goes to "separate_" + lotid. When index 3, the custom entry, is
 * chosen, the typed character goes to "separate_zdy_" + lotid. onCreate restores both values, the
 * selection listener shows or clears the custom field, and the OK button runs checkfields before
 * submitRemind saves the choice and returns RESULT_OK.
 */
package net.taltaria.caihuang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.taltaria.caihuang.R;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;

/**
 * @Description: 设置号码分隔符
 */

public class SetSeparateActivity extends LCBaseActivity {

	private Spinner sp_1;
	private EditText et_field1;
	private Button bt_OK;
	private String lotid;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_separate);
		super.setBackButton(this);

		// 设置标题
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		et_field1 = (EditText) findViewById(R.id.et_field1);
		
		// A lotid extra takes priority; when it is absent or empty, the saved SSC lotid is used,
		// and "cqssc" if none is saved.
		if(getIntent().getExtras().containsKey("lotid")) {
			lotid = (String) getIntent().getExtras().get("lotid");
		}
		
		if (StringUtils.isEmpty(lotid)) {
			lotid = PreferencesUtils.getString(SetSeparateActivity.this, "PREFERENCE_SSC_LOTID", "cqssc");
		}
		
		tv_title.setText("设置"+ LotteryNumberUtils.getLotnameByLotid(lotid)  +"分隔符");
		ArrayAdapter<String> years_adapter = new ArrayAdapter<String>(this, R.layout.spinner_showed_item) {
			public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
				return super.getView(position, convertView, parent);
			}

			// 最后一项不在下拉列表中显示
			public int getCount() {
				// With n entries in separate_titles, the spinner offers positions 0 to n-2; the
				// last string stays in the adapter but cannot be picked.
				return super.getCount() - 1;
			}
		};
		years_adapter.setDropDownViewResource(R.layout.spinner_option_items);
		years_adapter.addAll(getResources().getStringArray(R.array.separate_titles));
		sp_1 = (Spinner) findViewById(R.id.sp_1);
		sp_1.setAdapter(years_adapter);
		
		// The saved index is restored before the listener is attached, so the custom field is
		// filled here directly when index 3 is restored.
		int nomarl = PreferencesUtils.getInt(SetSeparateActivity.this, "separate_" + lotid);
		sp_1.setSelection(nomarl);
		if (sp_1.getSelectedItemPosition() == 3) {
			et_field1.setVisibility(View.VISIBLE);
			String value = PreferencesUtils.getString(SetSeparateActivity.this, "separate_zdy_" + lotid);
			et_field1.setText(value);
		}
		
		sp_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Leaving the custom entry hides and empties the field; choosing it again reloads
				// the last saved custom value, not what was typed before.
				if (position != 3) {
					et_field1.setVisibility(View.GONE);
					et_field1.setText("");
				} else {
					String value = PreferencesUtils.getString(SetSeparateActivity.this, "separate_zdy_" + lotid);
					et_field1.setText(value);
					et_field1.setHint("填写自定义分隔符");
					et_field1.setVisibility(View.VISIBLE);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});

		// 配置按钮
		bt_OK = (Button) findViewById(R.id.bt_OK);
		bt_OK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!checkfields()) {return;}
				submitRemind();
			}
		});
	}


	/**
	 * Only the custom entry is validated, and any preset index passes. The trimmed text must be
	 * exactly one non-digit character: "," passes, "" and "  " fail as empty, ";;" fails as too
	 * long and "7" fails as a digit.
	 */
	private boolean checkfields() {
		
		String field1 = et_field1.getText().toString();
		
		if (sp_1.getSelectedItemPosition() == 3) {
			// 自定义分隔符
			if (field1.trim().length() == 0) {
				LoginRegisterUtils.setErrorTips(et_field1, "不能为空");
				return false;
			}
	
			if (field1.trim().length() > 1) {
				LoginRegisterUtils.setErrorTips(et_field1, "不能大于1位");
				return false;
			}
	
			// Runs after the length tests, so by this point the trimmed text has exactly one
			// character.
			Pattern p2 = Pattern.compile("[0-9]*");
			Matcher m = p2.matcher(field1);
			if (m.matches()) {
				LoginRegisterUtils.setErrorTips(et_field1, "分隔符不能是数字");
				return false;
			}
		}
		return true;
	}

	private void submitRemind() {
		
		// The index is always saved, but the custom text only for index 3, so an earlier custom
		// value stays stored when a preset is chosen.
		PreferencesUtils.putInt(SetSeparateActivity.this, "separate_" + lotid, sp_1.getSelectedItemPosition());
		if (sp_1.getSelectedItemPosition() == 3) {
			PreferencesUtils.putString(SetSeparateActivity.this, "separate_zdy_" + lotid, et_field1.getText().toString());
		}

		// The result is set and the screen finished only when the dialog's button is pressed.
		new AlertDialog.Builder(this)
				.setTitle("保存成功").setMessage("")
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
						Intent intent = new Intent();
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}).show();
	}

}
