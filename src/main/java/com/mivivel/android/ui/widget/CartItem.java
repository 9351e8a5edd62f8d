/*
 * Custom cart row view that inflates cart_list_item and is filled by its caller through setters
 * for title, price, weight, tax and visibility flags. Minus and plus clicks move current_count
 * within min_count..max_count. freshPrice then writes the count back into the bound ShoppingCar,
 * recomputes line total, weight and tax with BigDecimal, and shows them through
 * setShoppingCart_total. After that, setCountView restyles the buttons and the
 * OnCountChangeListener is notified. setCurrent_count fixes the baseline that isChangeCount
 * compares against, and freshPrice needs setShoppingCar and setWeight to have been called first.
 */
package com.mivivel.android.ui.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivel.android.R;
import com.mivivel.android.bean.ShoppingCar;
import com.mivivel.android.util.StringUtils;
import com.mivivel.android.util.Utils;

import java.math.BigDecimal;

public class CartItem extends FrameLayout implements View.OnClickListener {

	/**
	 * Last weight and tax strings shown in the total line; written only when setShoppingCart_total
	 * gets four non-empty values, so otherwise they keep their older values.
	 */
	private String total_weight;
	private String total_taxi;
	public ImageView checkBox;
	public LinearLayout left_layout;

	public ImageView product_image;

	private RelativeLayout product_type_layout;
	private LinearLayout product_weight_layout;
	private LinearLayout count_max_limit_layout;
	private RelativeLayout select_count;
	private Button sale_out;
	private TextView sale_out_text;

	private TextView title;
	private TextView price;
	private TextView internationalprice;
	private TextView type;
	private TextView count;
	private TextView weight;
	private TextView tax;
	private TextView jian_btn;
	private TextView jia_btn;
	private TextView count_btn;
	public ImageView detail;
	private TextView shoppingCart_total;
	private TextView line;

	private Context context;
	private OnCountChangeListener countChangeListener;
	/**
	 * Count shown on count_btn; onClick keeps it inside min_count..max_count, but setCurrent_count
	 * may put it outside that range.
	 */
	private int current_count = 1;
	/**
	 * Upper bound for the plus button; 10000 until setMax_count changes it.
	 */
	private int max_count = 10000;
	private int min_count = 1;
	private boolean isEditSelect = false;// 是否为编辑状态
	private boolean isSelect; // 是否选中
	private String price_rmb; // 商品单价

	private ShoppingCar shoppingCar;
	/**
	 * True when the last freshPrice saw a count different from old_count.
	 */
	private boolean isChangeCount; // 是否有减少操作或增加操作
	/**
	 * Baseline count from the last setCurrent_count call.
	 */
	private int old_count; // 旧数量
	/**
	 * Per-unit weight as given to setWeight, without the kg suffix, so freshPrice can parse it as
	 * a number.
	 */
	private String pre_weight; // 单个商品重量

	public CartItem(Context context) {
		super(context);
		this.context = context;
		// Inflating with attachToRoot true makes this FrameLayout the parent, so initLayout can
		// find the child views through findViewById.
		LayoutInflater.from(context).inflate(R.layout.cart_list_item, this,
				true);
		initLayout();
	}

	public CartItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.cart_list_item, this,
				true);
		initLayout();
	}

	private void initLayout() {

		product_type_layout = (RelativeLayout) findViewById(R.id.product_type_layout);
		product_weight_layout = (LinearLayout) findViewById(R.id.product_weight_layout);
		count_max_limit_layout = (LinearLayout) findViewById(R.id.count_max_limit_layout);
		select_count = (RelativeLayout) findViewById(R.id.select_count);
		sale_out = (Button) findViewById(R.id.sale_out);
		left_layout = (LinearLayout) findViewById(R.id.left_layout);

		checkBox = (ImageView) findViewById(R.id.checkBox);
		sale_out_text = (TextView) findViewById(R.id.sale_out_text);
		product_image = (ImageView) findViewById(R.id.product_image);
		title = (TextView) findViewById(R.id.title);
		price = (TextView) findViewById(R.id.price);
		internationalprice = (TextView) findViewById(R.id.internationalprice);
		type = (TextView) findViewById(R.id.type);
		count = (TextView) findViewById(R.id.count);
		weight = (TextView) findViewById(R.id.weight);
		tax = (TextView) findViewById(R.id.tax);
		jian_btn = (TextView) findViewById(R.id.jian_btn);
		// The minus and plus views send clicks to onClick, which tells them apart by id.
		jian_btn.setOnClickListener(this);
		jia_btn = (TextView) findViewById(R.id.jia_btn);
		jia_btn.setOnClickListener(this);
		count_btn = (TextView) findViewById(R.id.count_btn);
		detail = (ImageView) findViewById(R.id.detail);
		shoppingCart_total = (TextView) findViewById(R.id.shoppingCart_total);
		line = (TextView) findViewById(R.id.line);

	}

	public void setCountChangeListener(OnCountChangeListener countChangeListener) {
		this.countChangeListener = countChangeListener;
	}

	/**
	 * Callback fired after each minus or plus click that changed the count, once freshPrice and
	 * setCountView have run.
	 */
	public interface OnCountChangeListener {
		void change();
	}

	public void setTitle(String s) {
		title.setText(s);
	}

	public void setShoppingCart_total(String total, String weight,
			String taxi, String taxi_percent) {

		// All four parts must be non-empty; otherwise the total line is hidden and the cached
		// total_weight and total_taxi are left as they were.
		if (StringUtils.isNotNullOrEmpty(total)
				&& StringUtils.isNotNullOrEmpty(weight)
				&& StringUtils.isNotNullOrEmpty(taxi)
				&& StringUtils.isNotNullOrEmpty(taxi_percent)) {
			
			total_weight = weight;
			total_taxi = taxi;

			StringBuffer stringBuffer = new StringBuffer();
			// Fills the shoppingcar_total format with the total and weight each followed by a
			// space, the tax prefixed by the RMB symbol, and the rate text.
			stringBuffer.append(String.format(
					getResources()
							.getString(R.string.shoppingcar_total),
					(total + " "),
					(weight + " "),
					(getResources().getString(R.string.RMB) + taxi),
					taxi_percent));
			SpannableString ss = new SpannableString(
					stringBuffer.toString());
			ForegroundColorSpan span = new ForegroundColorSpan(
					getResources().getColor(
							R.color.main_color));
			// Colors the first total.length() + 3 characters in the main color, so a 7-character
			// total gives a 10-character span; which text that covers depends on where the format
			// string places the total.
			ss.setSpan(
					span,
					0,
					total.length() + 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			shoppingCart_total.setText(ss);
			shoppingCart_total.setVisibility(View.VISIBLE);
		} else {
			shoppingCart_total.setVisibility(View.GONE);
		}

	}

	public void setPrice(String priceRmb, String internationalPrice) {
		// price_rmb keeps the bare amount for getPrice_rmb, while freshPrice reads the unit price
		// from shoppingCar instead.
		price.setText(context.getString(R.string.RMB) + priceRmb);
		internationalprice.setText(internationalPrice);
		price_rmb = priceRmb;
	}

	public void setType(String s) {
		type.setText(s);
	}

	public void setWeight(String s) {
		pre_weight = s;
		weight.setText(getResources().getString(R.string.weight) + s + "kg");
	}

	public void setTax(String amount, String ratePercent) {
		tax.setText(getResources().getString(R.string.tax)
				+ getResources().getString(R.string.RMB) + amount + " (" + ratePercent + "%)");
	}

	public void setCheckBoxVisible(boolean b) {
		if (b) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}
	}

	public void setDetailVisible(boolean b) {
		if (b) {
			detail.setVisibility(View.VISIBLE);
		} else {
			detail.setVisibility(View.GONE);
		}
	}

	public void setLineVisible(boolean b) {
		if (b) {
			line.setVisibility(View.VISIBLE);
		} else {
			line.setVisibility(View.GONE);
		}
	}

	public void setProduct_weight_layoutVisible(boolean b) {
		if (b) {
			product_weight_layout.setVisibility(View.VISIBLE);
		} else {
			product_weight_layout.setVisibility(View.GONE);
		}
	}

	public void setCount_max_limit_layoutVisible(boolean b) {
		if (b) {
			count_max_limit_layout.setVisibility(View.VISIBLE);
		} else {
			count_max_limit_layout.setVisibility(View.GONE);
		}
	}

	public void setSelect_countVisible(boolean b) {
		if (b) {
			select_count.setVisibility(View.VISIBLE);
		} else {
			select_count.setVisibility(View.GONE);
		}
	}

	public void setCountVisible(boolean b) {
		if (b) {
			count.setVisibility(View.VISIBLE);
		} else {
			count.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes the x-prefixed quantity label; onClick does not call it, so this label changes only
	 * through setCurrent_count or a direct call.
	 */
	public void setCount() {
		count.setText("x" + current_count);
	}

	public void setProductTypeVisible(boolean b) {
		if (b) {
			product_type_layout.setVisibility(View.GONE);
		} else {
			product_type_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**売罄按钮的可见性*/
	public void setSale_outBtnVisible(boolean b){
		// Showing the sold-out button also hides the type and weight layouts, and hiding it shows
		// both again, so this call overrides setProduct_weight_layoutVisible.
		if (b) {
			sale_out.setVisibility(View.VISIBLE);
			product_type_layout.setVisibility(View.GONE);
			product_weight_layout.setVisibility(View.GONE);
		} else {
			sale_out.setVisibility(View.GONE);
			product_type_layout.setVisibility(View.VISIBLE);
			product_weight_layout.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void setSale_out_text(String label,String buttonText){
		sale_out_text.setText(label);
		sale_out.setText(buttonText);
	}

	public void setSale_out_textVisible(boolean b) {
		// The true branch also greys the texts; the false branch changes only visibility and sets
		// no colors.
		if (b) {
			sale_out_text.setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.GONE);
			title.setTextColor(getResources().getColor(R.color.grey));
			price.setTextColor(getResources().getColor(R.color.light_grey));
			internationalprice.setTextColor(getResources().getColor(
					R.color.light_grey));
			type.setTextColor(getResources().getColor(R.color.light_grey));
			count.setTextColor(getResources().getColor(R.color.light_grey));
			weight.setTextColor(getResources().getColor(R.color.light_grey));
			tax.setTextColor(getResources().getColor(R.color.light_grey));
		} else {
			sale_out_text.setVisibility(View.GONE);
			checkBox.setVisibility(View.VISIBLE);
		}
	}

	public void setMax_count(int count) {
		max_count = count;
	}

	public void setCurrent_count(int current) {
		// Sets the baseline as well as the count, so a later freshPrice reports isChangeCount
		// false until a click moves away from this value.
		current_count = current;
		old_count = current;
		count_btn.setText("" + current_count);
		setCount();
		setCountView();
	}

	public int getCurrentCount() {
		return current_count;
	}

	public void setCountView() {
		// Picks button styles from where current_count sits. At min_count the minus button is
		// greyed, at max_count the plus button is greyed and the limit layout is shown, and when
		// min and max are equal both are greyed. With max_count 10, a count of 1 greys minus only,
		// 10 greys plus and shows the limit, and 5 leaves both active.
		if (current_count == min_count) {
			if(current_count == max_count){
				jian_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.shoppingcar_round_jian_min));
				jian_btn.setTextColor(getResources().getColor(R.color.light_grey));
				jia_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.shoppingcar_round_jia_max));
				jia_btn.setTextColor(getResources().getColor(R.color.light_grey));
				setCount_max_limit_layoutVisible(true);
			}else{
				jian_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shoppingcar_round_jian_min));
				jian_btn.setTextColor(getResources().getColor(R.color.light_grey));
				jia_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shoppingcar_round_jia));
				jia_btn.setTextColor(getResources().getColor(R.color.white));
				setCount_max_limit_layoutVisible(false);
			}
		} else if (current_count == max_count) {
			jian_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shoppingcar_round_jian));
			jian_btn.setTextColor(getResources().getColor(R.color.white));
			jia_btn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shoppingcar_round_jia_max));
			jia_btn.setTextColor(getResources().getColor(R.color.light_grey));
			setCount_max_limit_layoutVisible(true);
		} else {
			// A count above max_count, reachable through setCurrent_count or a lowered
			// setMax_count, greys plus and shows the limit but leaves the minus style untouched.
			if(current_count > max_count){
				jia_btn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.shoppingcar_round_jia_max));
				jia_btn.setTextColor(getResources().getColor(R.color.light_grey));
				setCount_max_limit_layoutVisible(true);
			}else{
				jian_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shoppingcar_round_jian));
				jian_btn.setTextColor(getResources().getColor(R.color.white));
				jia_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shoppingcar_round_jia));
				jia_btn.setTextColor(getResources().getColor(R.color.white));
				setCount_max_limit_layoutVisible(false);
			}
			
		}
	}

	public boolean getEditSelect() {
		return isEditSelect;
	}

	public void setEditSelect(boolean b) {
		isEditSelect = b;
	}

	/**
	 * 选择框
	 */
	public void setCheckBox(boolean b) {
		// isSelect and the radio image change together here, whereas setIsSelect changes only the
		// flag.
		isSelect = b;
		if (b) {
			checkBox.setImageDrawable(getResources().getDrawable(
					R.drawable.radio_selected));
		} else {
			checkBox.setImageDrawable(getResources().getDrawable(
					R.drawable.radio_unselect));
		}
	}

	/**
	 * 更新产品总价
	 */
	public void freshPrice() {
		// Does nothing until setShoppingCar has supplied the bean.
		if(shoppingCar != null){
			// The new count is written back into the bound ShoppingCar so the caller sees it
			// through the bean.
			shoppingCar.setCount(String.valueOf(current_count));
			
			// 如果起初数量等于当前数量，改变数量按钮就没有作用了
			if(old_count == current_count){
				isChangeCount = false;
			}else{
				isChangeCount = true;
			}
			
			BigDecimal bd_rmb = new BigDecimal(shoppingCar.getPriceRMB());
			BigDecimal bd_count = new BigDecimal(current_count);
			// pre_weight comes from setWeight; if it was never set, the BigDecimal constructor
			// throws, and it also throws on a non-numeric price or rate string.
			BigDecimal bd_weight = new BigDecimal(pre_weight);
			
			bd_rmb = bd_rmb.multiply(bd_count);
			bd_weight = bd_weight.multiply(bd_count);
			
			BigDecimal bd_rate = new BigDecimal(shoppingCar.getTaxRate());
			// The rate is a percent string, so dividing by 100 turns it into a factor; division by
			// 100 always terminates, so no rounding mode is needed.
			bd_rate = bd_rate.divide(new BigDecimal(100));
			// Example: price 12.50, count 3, weight 0.5 and rate 10 give total 37.50, weight 1.5
			// and tax 0.1 × 37.50 = 3.750, rounded half-up to 3.75.
			BigDecimal bd_tax = bd_rate.multiply(bd_rmb).setScale(2,BigDecimal.ROUND_HALF_UP);
			
			// The total passed on already carries the RMB symbol, so the colored span covers the
			// symbol as well.
			setShoppingCart_total(getResources().getString(R.string.RMB) + bd_rmb.toString(), 
					bd_weight.toString(), bd_tax.toString(), shoppingCar.getTaxRate()+"%");
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jian_btn:
			// Minus is ignored at or below min_count and plus at or above max_count. Otherwise the
			// order is count, label, freshPrice, setCountView, then listener, so the listener sees
			// the updated bean and totals.
			if (current_count == min_count) {

			} else {
				if (current_count > min_count) {
					current_count--;
					count_btn.setText("" + current_count);

					freshPrice();
					setCountView();
					if (countChangeListener != null) {
						countChangeListener.change();
					}
				}
			}
			break;
		case R.id.jia_btn:
			if (current_count == max_count) {

			} else {
				if (current_count < max_count) {
					current_count++;
					count_btn.setText("" + current_count);

					freshPrice();
					setCountView();

					if (countChangeListener != null) {
						countChangeListener.change();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	public boolean getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public String getPrice_rmb() {
		return price_rmb;
	}

	public void setPrice_rmb(String price_rmb) {
		this.price_rmb = price_rmb;
	}

	public ShoppingCar getShoppingCar() {
		return shoppingCar;
	}

	public void setShoppingCar(ShoppingCar shopping) {
		this.shoppingCar = shopping;
	}

	public boolean isChangeCount() {
		return isChangeCount;
	}

	public void setProduct_imageWH() {
		// Forces the image to a 70 by 70 dp square, converted to pixels for the current display.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(Utils.dipToPixels(context, 70.0F),
				Utils.dipToPixels(context, 70.0F));
		product_image.setLayoutParams(layout);
	}

	public String getTotal_weight() {
		return total_weight;
	}

	public String getTotal_taxi() {
		return total_taxi;
	}

}
