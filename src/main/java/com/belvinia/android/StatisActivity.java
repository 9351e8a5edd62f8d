/*
 * Each callback runs the superclass method first, then checks the shared BelviniaStatisEnable
 * flag; onCreate calls BelviniaAnalytics.onError, and onResume and onPause call the matching
 * methods.
 */
package com.belvinia.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base activity that forwards lifecycle events to BelviniaAnalytics while collection is enabled.
 */
public class StatisActivity extends Activity {
	
	/**
	 * 配置是否采集数据
	 * @param isEnable
	 */
	public void setStatisEnable(boolean isEnable){
		// The flag is static, so the setting applies to every activity and outlasts this instance.
		BelviniaConstants.BelviniaStatisEnable=isEnable;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if(BelviniaConstants.BelviniaStatisEnable){
		BelviniaAnalytics.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(BelviniaConstants.BelviniaStatisEnable){
		BelviniaAnalytics.onPause(this);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(BelviniaConstants.BelviniaStatisEnable){
			BelviniaAnalytics.onError(this);
		}
		
	}

}
