/*
 * Draws a five-stage shipping progress row. The constructor fixes the stages in display order,
 * each with two icons and a title. initLayout(i) then rebuilds the children so that stages before
 * i get the open icon, the wuliu_jiantou arrow and bulejiantou text, and stages from i on get the
 * close icon, the wuliu_jiantouhui arrow and black text.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.mivivel.android.R;
import com.mivivel.android.bean.TrackDetailsBean;

import java.util.ArrayList;

public class TrackDetailsItem extends LinearLayout {

    /**
     * Insertion order is display order; each entry holds an open icon, a close icon and a title
     * resolved once in the constructor.
     */
    private ArrayList<TrackDetailsBean> stages = new ArrayList<TrackDetailsBean>();

    public TrackDetailsItem(Context context) {
        super(context);
        stages.add(new TrackDetailsBean(R.drawable.wuliu_haiwaidinggou,
                R.drawable.wuliu_haiwaidinggou2,  getContext().getString( R.string.Overseas_order)));
        stages.add(new TrackDetailsBean(R.drawable.wuliu_cangkuzhongzhuan2,
                R.drawable.wuliu_cangkuzhongzhuan,   getContext().getString( R.string.Transit_warehouse)));
        stages.add(new TrackDetailsBean(R.drawable.wuliu_hangkongyunshu1,
                R.drawable.wuliu_hangkongyunshu,    getContext().getString( R.string.Transport_aviation)));
        stages.add(new TrackDetailsBean(R.drawable.wuliu_qingguan1,
                R.drawable.wuliu_qingguan2,  getContext().getString(R.string.customs_clearance)));
        stages.add(new TrackDetailsBean(R.drawable.wuliu_guonei1,
                R.drawable.wuliu_guonei,   getContext().getString( R.string.domestic_distribution)));
    }

    /**
     * i counts the stages already reached: 0 closes all five, 2 opens the first two, and 5 or more
     * opens all. Children are cleared first, so the method can be called again, and it returns
     * this for chaining.
     */
    public TrackDetailsItem initLayout(int i) {
        removeAllViews();
        for (int j = 0; j < stages.size(); j++) {
            TrackDetailsBean stage = stages.get(j);
            if (j >= i) {
                LogisticsItem item = new LogisticsItem(getContext()).initData(stage.getClose(), R.drawable.wuliu_jiantouhui, stage.getTitle());
                item.package_tracking_text.setTextColor(getContext().getResources().getColor(R.color.black));
                // The last stage hides its arrow with INVISIBLE, which keeps its space so all
                // items stay the same size.
                if (j == stages.size() - 1) {
                    item.jiantou.setVisibility(View.INVISIBLE);
                }
                // Weight 1 on each child shares the row's space equally among the five stages.
                this.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
            } else {
                LogisticsItem item = new LogisticsItem(getContext()).initData(stage.getOpen(), R.drawable.wuliu_jiantou, stage.getTitle());
                item.package_tracking_text.setTextColor(getContext().getResources().getColor(R.color.bulejiantou));
                if (j == stages.size() - 1) {
                    item.jiantou.setVisibility(View.INVISIBLE);
                }
                this.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
            }
        }
        return this;
    }

}
