/*
 * First step of registration: checks the phone number and verification code fields, then opens
 * ActivityRegisterNext. Tapping the get-code button validates the phone number and, if it passes,
 * starts a countdown on that button.
 */
package com.evmelio.android.yidianhui.ui.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.util.OwnCountDownTimer;
import com.evmelio.android.yidianhui.util.UtilManager;
import com.evmelio.android.yidianhui.widget.XTitleBar;

/**
 * 注册
 */
public class ActivityRegister extends BaseActitity {
	private Button submit;
	private Button getVerificationCode;
	private EditText registerPhoneNum;
	private EditText registerVerificationCode;
	private OwnCountDownTimer countDownTimer;
	private XTitleBar register_bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initWidget();
	}
	
	@Override
	protected void initWidget() {
		submit = (Button) findViewById(R.id.submit);
		registerPhoneNum = (EditText) findViewById(R.id.register_phone_num);
		registerVerificationCode = (EditText) findViewById(R.id.register_verification_code);
		getVerificationCode = (Button) findViewById(R.id.get_verification_code);
		register_bar = (XTitleBar) findViewById(R.id.register_bar);
		submit.setOnClickListener(this);
		getVerificationCode.setOnClickListener(this);
		register_bar.setMidddleText(getString(R.string.register));
		register_bar.createActivityBackImageView(this);
		// Runs 60000 ms in 1000 ms ticks and drives the get-code button. It is created once here
		// and started on each valid tap.
		countDownTimer = new OwnCountDownTimer(60000, 1000, getVerificationCode, this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.get_verification_code:
			// An empty field shows the please-input prefix followed by the field's hint. A
			// non-empty but invalid number gets its own message. Only a valid number starts the
			// countdown.
			if (TextUtils.isEmpty(registerPhoneNum.getText().toString())) {
				showToast (getString(R.string.please_input) + registerPhoneNum.getHint().toString());
			} else if (!UtilManager.isValidMobileNumber(registerPhoneNum.getText().toString())) {
				showToast (R.string.please_input_correct_phone_num);
			} else {
				countDownTimer.start(); // 开始60秒倒计时
			}
			break;
		case R.id.submit:
			// Submit checks only that the fields are non-empty, phone first and then code. It does
			// not recheck the number format before moving to the next step.
			if (TextUtils.isEmpty(registerPhoneNum.getText().toString())) {
				showToast (getString(R.string.please_input) + registerPhoneNum.getHint().toString());
			} else if (TextUtils.isEmpty(registerVerificationCode.getText().toString())) {
				showToast (getString(R.string.please_input) + registerVerificationCode.getHint().toString());
			} else {
				startActivity(newInstance(ActivityRegisterNext.class));
			}
			break;
		default:
			break;
		}
	}
}
