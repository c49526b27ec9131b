/*
 * Lets the user pick male or female or keep the value private. The current value arrives in the
 * "sex" extra and the matching option is marked. Tapping any option returns its value in the "sex"
 * extra with RESULT_OK and closes the screen.
 */
package com.evmelio.android.yidianhui.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.widget.XTitleBar;

public class ActivityModifySex extends BaseActitity {
    /**
     * Starts as the private value, so it matches the option that is marked when no valid sex is
     * passed in.
     */
    private String SEX = "保密";
    private TextView male;
    private TextView female;
    private TextView confidential;
    private XTitleBar modifySexbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_sex);
        initWidget();

    }

    @Override
    protected void initWidget() {
        String sex = getIntent().getStringExtra("sex");
        modifySexbar = (XTitleBar) findViewById(R.id.modify_sex_bar);
        modifySexbar.setMidddleText(getString(R.string.modify_sex));
        modifySexbar.createActivityBackImageView(this);
        male = (TextView) findViewById(R.id.male);
        female = (TextView) findViewById(R.id.female);
        confidential = (TextView) findViewById(R.id.confidential);
        // The activity itself handles clicks on all three options through onClick below.
        male.setOnClickListener(this);
        female.setOnClickListener(this);
        confidential.setOnClickListener(this);
        // Only the exact strings for male and female select those options; null, empty or any
        // other text falls back to private.
        if (TextUtils.isEmpty(sex)) {
            setConfidential();
        } else {
            if (sex.equals("男")) {
                setMale();
            } else {
                if (sex.equals("女")) {
                    setFemale();
                } else {
                    setConfidential();
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Each branch sends back the same string that initWidget matches, so the result can be
        // passed in again next time.
        Intent mIntent = new Intent();
        switch (view.getId()) {
            case R.id.male:
                setMale();
                mIntent.putExtra("sex", "男");
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            case R.id.female:
                setFemale();
                mIntent.putExtra("sex", "女");
                setResult(RESULT_OK, mIntent);
                finish();
                break;
            case R.id.confidential:
                setConfidential();
                mIntent.putExtra("sex", "保密");
                setResult(RESULT_OK, mIntent);
                finish();
                break;
        }
    }

    /**
     * Puts the selection drawable on the right of male (the arguments are left, top, right, bottom
     * ids, with 0 meaning none) and clears the other two, so only one option shows the mark at a
     * time.
     */
    private void setMale() {
        SEX = "男";
        male.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cart_selection_h, 0);
        female.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        confidential.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private void setFemale() {
        SEX = "女";
        female.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cart_selection_h, 0);
        male.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        confidential.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    private void setConfidential() {
        SEX = "保密";
        confidential.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cart_selection_h, 0);
        female.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        male.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
}
