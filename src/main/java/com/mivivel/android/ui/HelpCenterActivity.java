/*
 * Builds the help list from two parallel string arrays, one item for each entry of helpCenterName;
 * a tap opens WebViewActivity on the web path given by the matching helpCenterValue entry, with
 * the name as title.
 */
package com.mivivel.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mivivel.android.R;
import com.mivivel.android.ui.widget.MyEzheItem;
import com.mivivel.android.ui.widget.TitleView;

public class HelpCenterActivity extends BaseActivity {

    private TitleView titleView;
    private LinearLayout fatherLayout;
    private EditText phone_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_center_activity);
        initLayout();
    }

    private void initLayout() {
        titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.help));
        titleView.left_icon.setImageDrawable(getResources().getDrawable(R.drawable.back));
        titleView.left_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        fatherLayout = (LinearLayout) findViewById(R.id.fatherLayout);
        final String[] name = getResources().getStringArray(R.array.helpCenterName);
        // value must have at least as many entries as name, because each item reads value at its
        // own position.
        final String[] value = getResources().getStringArray(R.array.helpCenterValue);
        for (i = 0; i < name.length; i++) {
            MyEzheItem item = new MyEzheItem(HelpCenterActivity.this);
            item.setTitle(name[i]);
            item.setIconVisible(false);
            // Because i is a field rather than a loop local, the copy matters: by click time i
            // equals name.length, past the last entry. The third item, for example, keeps 2.
            item.setOnClickListener(new View.OnClickListener() {
                // Captures the loop position when the listener is created
                private int index = i;

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(HelpCenterActivity.this, WebViewActivity.class);
                    intent.putExtra("url", "https://m.shop.example/" + value[index]);
                    intent.putExtra("title", name[index]);
                    startActivity(intent);
                }
            });
            fatherLayout.addView(item);
        }
    }

    /**
     * Loop counter for initLayout, kept as a field so that the anonymous listeners can copy it
     * while they are built; after the loop it equals the number of names.
     */
    int i = 0;



}
