/*
 * Hosts an AddPayPasswordView under a title bar whose back icon closes the screen. The view
 * reports through OnFinishListener: success finishes the activity, and fail does nothing, so the
 * screen stays open.
 */
package com.mivivel.android.ui;

import android.os.Bundle;
import android.view.View;

import com.mivivel.android.R;
import com.mivivel.android.ui.widget.AddPayPasswordView;
import com.mivivel.android.ui.widget.TitleView;

public class AddPayPasswordActivity extends BaseActivity {
	private TitleView titleView;
	private AddPayPasswordView addPayPasswordView;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_pay_password_activity);
		initLayout();
	}
	
	private void initLayout(){
		titleView=(TitleView) findViewById(R.id.title_view);
		titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
		titleView.left_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});			
		titleView.setTitle(getString(R.string.ADD_PAYPASSWORD));
		addPayPasswordView=(AddPayPasswordView) findViewById(R.id.addPayPassword);
		addPayPasswordView.setOnFinishListener(new AddPayPasswordView.OnFinishListener() {
			
			@Override
			public void success() {
				finish();
			}
			
			// Left empty, so after a failure the user remains on this screen; any feedback must
			// come from the view itself.
			@Override
			public void fail() {
				
			}
		});
		
	}
}
