/*
 * Collects feedback text plus one contact value, checks the contact against the type picked in the
 * radio group, and queues a TASK_TICKLING task through NineYaoService. The radio listener keeps
 * contactType current, onClick reads it to choose which validator runs and which map key gets the
 * contact, and refresh reacts to a REF_TICKLING result by closing the screen on success or showing
 * the server's error message.
 */
package com.eldera.android.qulishi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.eldera.android.qulishi.help.ActivityAnimator;
import com.eldera.android.qulishi.help.HelpClass;
import com.eldera.android.qulishi.http.NineYaoFragmentActivity2;
import com.eldera.android.qulishi.http.NineYaoService;
import com.eldera.android.qulishi.http.Task;
import com.eldera.android.qulishi.http.TaskType;

import java.net.URLDecoder;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TicklingActivity extends NineYaoFragmentActivity2 implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	private EditText edit_tickling,edit_contact;
	private RadioGroup radioGroup = null;
	// contact type: "1" email, "2" phone, "3" QQ
	private String contactType ="1";
	private RadioButton radioButton1,radioButton2,radioButton3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tickling);
		setLayout();
	}
	/**
	 * This must run after setContentView in onCreate, or every findViewById here returns null.
	 */
	protected void setLayout(){
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.submit_btn).setOnClickListener(this);
		edit_tickling = (EditText) findViewById(R.id.edit_tickling);
		edit_contact = (EditText) findViewById(R.id.edit_contact);

		radioGroup = (RadioGroup)this.findViewById(R.id.radioGroup1); 
		radioGroup.setOnCheckedChangeListener(this);
		radioButton1 = (RadioButton) findViewById(R.id.radio0);
		radioButton2 = (RadioButton) findViewById(R.id.radio1);
		radioButton3 = (RadioButton) findViewById(R.id.radio2);
	}
	@Override
	public void init() {
		
	}
	@Override
	public void refresh(Object... param) {
		// param[0] is the result tag and param[1] the raw response; a null response is ignored, so
		// the user sees nothing.
		if (param[0].equals(TaskType.REF_TICKLING)) {
			if (param[1]!=null) {
				String js=param[1].toString();
				// Success is judged by a plain substring search on the raw text, not by parsing it
				// as JSON.
				if (js.indexOf("\"error\":0")!=-1) {
					Toast.makeText(getApplicationContext(), "反馈成功!", Toast.LENGTH_LONG).show();
					finish();
					ActivityAnimator anim = new ActivityAnimator();
					// The back animation is called by reflection after finish(); any lookup or
					// invoke failure is only printed, so the screen still closes.
					try {
					    anim.getClass().getMethod("stackBackAnimation", Activity.class).invoke(anim, this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					// If the body is not valid JSON or has no errorMessage key, getString throws,
					// and the toast shows only its fixed prefix.
					String errorMessage="";
					try {
						JSONObject jo=new JSONObject(js);
						errorMessage=jo.getString("errorMessage");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(getApplicationContext(), "反馈失败:"+URLDecoder.decode(errorMessage), Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			ActivityAnimator anim = new ActivityAnimator();
			try {
			    anim.getClass().getMethod("stackBackAnimation", Activity.class).invoke(anim, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.submit_btn:
			String contact=edit_contact.getText().toString();
			// If either field is empty, nothing is sent and no message is shown.
			if (!edit_tickling.getText().toString().equals("") && !contact.equals("")) {
				// Each branch below puts all three of email, phone and qq, giving the unused two
				// empty strings.
				WeakHashMap<String, String> hm=new WeakHashMap<String, String>();
				hm.put("content", edit_tickling.getText().toString());
				if (contactType.equals("1")) {
					if (HelpClass.isEmail(contact)) {
						hm.put("email", contact);
						hm.put("phone", "");
						hm.put("qq", "");
						Task tsHome=new Task(TaskType.TASK_TICKLING,hm);
						NineYaoService n=new NineYaoService();
						n.addNewTask(tsHome);
					}else {
						Toast.makeText(getApplicationContext(), "邮箱格式不正确!", Toast.LENGTH_LONG).show();
					}
				}else if(contactType.equals("2")){
					if (HelpClass.isMobileNO(contact)) {
						hm.put("email", "");
						hm.put("phone", contact);
						hm.put("qq", "");
						Task tsHome=new Task(TaskType.TASK_TICKLING,hm);
						NineYaoService n=new NineYaoService();
						n.addNewTask(tsHome);
					}else {
						Toast.makeText(getApplicationContext(), "您输入的不是手机号码!", Toast.LENGTH_LONG).show();
					}
				}else {
					// The length counts bytes in the default charset, so "12345" passes and "1234"
					// fails; for digit-only input that equals the digit count.
					if (HelpClass.isNumeric(contact) && contact.getBytes().length>=5) {
						hm.put("email", "");
						hm.put("phone", "");
						hm.put("qq", contact);
						Task tsHome=new Task(TaskType.TASK_TICKLING,hm);
						NineYaoService n=new NineYaoService();
						n.addNewTask(tsHome);
					}else {
						Toast.makeText(getApplicationContext(), "您输入的不是QQ号码!", Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() runs here, but the event is still passed on to super.onKeyDown.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
			ActivityAnimator anim = new ActivityAnimator();
			try {
			    anim.getClass().getMethod("stackBackAnimation", Activity.class).invoke(anim, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the three buttons leaves contactType unchanged, so its last value,
		// starting at "1", stays in force.
		switch (checkedId) {
		case R.id.radio0:
			contactType="1";
			break;
		case R.id.radio1:
			contactType="2";
			break;
		case R.id.radio2:
			contactType="3";
			break;

		default:
			break;
		}
		
		
	}
}
