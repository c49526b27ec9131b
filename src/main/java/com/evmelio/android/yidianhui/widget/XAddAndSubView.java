/*
 * Quantity stepper that inflates a layout with add and subtract buttons and a number field. Both
 * buttons share one listener class and are told apart by their tags "+" and "-". Each step
 * re-reads the field, refuses to go below 1 and stops adding once the value equals maxNum. Each
 * accepted change updates the field and then notifies the num-change listener and the button-click
 * listener. setNum notifies only the num-change listener and applies no bounds.
 */
package com.evmelio.android.yidianhui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmelio.android.yidianhui.R;

/**
 * 可以增加和减少的自定义控件
 */
public class XAddAndSubView extends LinearLayout{
    Context context;
    /**
     * Last value written by the buttons or setNum; after typing, the field can differ, which is
     * why getNum reads the text.
     */
    int num;
    // 对一个特定组建的数字变换的监听
    OnNumChangeListener onNumChangeListener;
    TextView addButton;//添加按钮
    TextView subButton;
    EditText editText;
    /**
     * The default sets no practical limit, and the equality check on "+" keeps num + 1 from
     * overflowing at this value.
     */
    private int maxNum=Integer.MAX_VALUE;
	private OnAddSubButtonClickListener addSubButtonClickListener;
    
    public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}

	public XAddAndSubView(Context context){
    	super(context);
    	this.context = context;
    	num = 1;
        control();
    }
    
    public XAddAndSubView(Context context, int num){
    	super(context);
        this.context = context;
        this.num = num;
        control();
    }
    
    public XAddAndSubView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        num = 1;
        control();
    }
    
    private void control(){
    	initialise();
    	setViewListener();
    }
    
    private void initialise(){
    	// Inflated with no parent and then added as the only child.
    	addView(LayoutInflater.from(getContext()).inflate(R.layout.xadd_and_subview, null));
    	addButton = (TextView)findViewById(R.id.add_button);
    	subButton = (TextView)findViewById(R.id.sub_button);
    	editText = (EditText)findViewById(R.id.edit_text);  
    	// Compared in onClick to tell the two buttons apart.
    	addButton.setTag("+");
    	subButton.setTag("-");
    	editText.setText(String.valueOf(num));
    }
    
    public void setNum(int num){
    	this.num = num;
    	editText.setText(String.valueOf(num));
    	if(onNumChangeListener != null){
        	onNumChangeListener.onNumChange(this, num);
        }
    }
    
    public int getNum(){
    	// An empty field counts as 1; non-numeric text makes Integer.parseInt throw
    	// NumberFormatException.
    	return editText.getText().toString().length()>0?Integer.parseInt(editText.getText().toString()):1;
    }
    
    public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener){
        this.onNumChangeListener = onNumChangeListener;
    }
    
    private void setViewListener(){
    	addButton.setOnClickListener(new OnButtonClickListener());
    	subButton.setOnClickListener(new OnButtonClickListener());
    }
    
    class OnButtonClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			String str=editText.getText().toString();
			// An empty field resets to 1 without notifying either listener.
			if(str!=null&&(!str.equals("")))
			{
				// Re-reads the field so that a typed value is the base for the step.
				num = Integer.parseInt(str);
				if(v.getTag().equals("+")){  
	                // At exactly maxNum it only shows the stock-limit toast and changes nothing.
	                if(num==maxNum)
	                	Toast.makeText(getContext(), "已达商品库存上限", Toast.LENGTH_LONG).show();
	                else{
	                	num += 1;
		                // Reached only from a value below 0, e.g. -3 becomes -2 and is undone; the
		                // field and listeners are left untouched.
		                if (num < 1) {  
		                    num -= 1;  
		                } else {  
		                    editText.setText(String.valueOf(num));
		                    if(onNumChangeListener != null){
		                    	onNumChangeListener.onNumChange(XAddAndSubView.this, num);
		                    }
		                    if(addSubButtonClickListener!=null)
		                    	addSubButtonClickListener.onBtnClick(XAddAndSubView.this, num);
		                }  
	                }
	                
	            } else if(v.getTag().equals("-")){  
	                num -= 1;  
	                // Subtracting from 1 gives 0, which is undone, so the value stays 1 and no
	                // listener hears of it.
	                if (num < 1) {  
	                    num += 1;  
	                } else {  
	                    editText.setText(String.valueOf(num));   
	                    if(onNumChangeListener != null){
	                    	onNumChangeListener.onNumChange(XAddAndSubView.this, num);
	                    }
	                    if(addSubButtonClickListener!=null)
	                    	addSubButtonClickListener.onBtnClick(XAddAndSubView.this, num);
	                }
	            }  
			}else
			{
				num=1;
				editText.setText("1");
			}
		}  
    }
    
    public void setAddSubButtonClickListener(
			OnAddSubButtonClickListener addSubButtonClickListener) {
		this.addSubButtonClickListener = addSubButtonClickListener;
	}

	public interface OnNumChangeListener{
    	public void onNumChange(View view, int num);
    }
	
	public interface OnAddSubButtonClickListener{
	   public void onBtnClick(View view, int num);
	}
}
