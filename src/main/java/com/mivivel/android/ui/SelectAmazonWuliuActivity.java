/*
 * Runs only the base activity setup and sets no layout of its own.
 */
package com.mivivel.android.ui;

import android.os.Bundle;

public class SelectAmazonWuliuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
