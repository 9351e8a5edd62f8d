/*
 * Binds a list of product orders to rows that show each order's number, creation date, total price
 * and product summary, plus up to two action buttons whose text, style and behaviour depend on the
 * order's status code. getView recycles rows through ProductOrderViewHolder and hands every row to
 * initProductData, which resets and rebuilds its state. Button actions reach the hosting screen
 * only through the RefreshDataInterface callback, as an action keyword plus the order. Some
 * actions first ask for confirmation in a dialog built by sureOrCancel. Tapping a row opens either
 * the confirm-order screen or the order-details screen.
 */
package com.mivivel.android.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivel.android.R;
import com.mivivel.android.bean.ProductOrder;
import com.mivivel.android.bean.ProductOrderViewHolder;
import com.mivivel.android.ui.productorder.ConfirmOrdersActivity;
import com.mivivel.android.ui.productorder.DetailsOrdersActivity;
import com.mivivel.android.ui.productorder.MyOrderActivity;
import com.mivivel.android.ui.productorder.RefreshDataInterface;
import com.mivivel.android.ui.widget.MutilProductOrderItem;
import com.mivivel.android.ui.widget.SingleProductOrderItem;
import com.mivivel.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductOrderAdapter extends BaseAdapter {

    /**
     * Used for inflating views, loading strings and styles, and showing toasts and dialogs; the
     * row click handlers also cast it to Activity, so it must be one.
     */
    private Context context;
    /**
     * Replaced wholesale by setProducts; may become null that way, which getCount tolerates but
     * getItem does not.
     */
    private List<ProductOrder> products = new ArrayList<ProductOrder>();
    /**
     * Shared layout params for the product summary view added to each row: full parent width,
     * height wrapping its content.
     */
    private LinearLayout.LayoutParams rowParams =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Padding in pixels applied to all four sides by changeButton1 to changeButton3; changeButton4
     * uses 8 instead.
     */
    int padding = 3;
    /**
     * Receives every button action; it is fetched through getRdi at click time, so it must be set
     * before the user taps any action button.
     */
    private RefreshDataInterface rdi;

    public ProductOrderAdapter(Context context) {
        this.context = context;
    }

    public RefreshDataInterface getRdi() {
        return rdi;
    }

    public void setRdi(RefreshDataInterface rdi) {
        this.rdi = rdi;
    }

    /**
     * Stores the caller's list reference as is; the adapter does not notify its list view itself,
     * so callers need to call notifyDataSetChanged after changing data.
     */
    public void setProducts(List<ProductOrder> products) {
        this.products = products;
    }

    @Override
    public int getCount() {
        return products != null ? products.size() : 0;
    }

    @Override
    public ProductOrder getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null convertView gets a freshly inflated row whose holder is stored as its tag; a recycled
     * one reuses that tag. Both paths then rebind every field and click listener for the current
     * position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProductOrderViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.product_order_list_item, parent, false);

            viewHolder = new ProductOrderViewHolder();
            viewHolder.centerLayout = (LinearLayout) convertView.findViewById(R.id.centerLayout);
            viewHolder.orderButton1 = (TextView) convertView.findViewById(R.id.orderButton1);
            viewHolder.orderButton2 = (TextView) convertView.findViewById(R.id.orderButton2);
            viewHolder.orderno = (TextView) convertView.findViewById(R.id.orderno);
            viewHolder.totalPrice = (TextView) convertView.findViewById(R.id.totalPrice);
            viewHolder.payment_type = (TextView) convertView.findViewById(R.id.payment_type);
            viewHolder.orderData = (TextView) convertView.findViewById(R.id.orderData);

            // The holder in the tag is what lets later recycled rows skip the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProductOrderViewHolder) convertView.getTag();
        }

        ProductOrder productOrder = getItem(position);
        // 设置商品信息
        initProductData(viewHolder, productOrder);

        // Clicks on the product area use startActivityForResult with request codes defined on
        // MyOrderActivity, so the hosting activity can react when the opened screen returns.
        viewHolder.centerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status "20" opens ConfirmOrdersActivity and every other status, including null,
                // opens DetailsOrdersActivity; the order is passed under the extra key
                // "productOrder" either way.
                if ("20".equals(getItem(position).getStatus())){// 进入确认订单界面
                    Intent intent = new Intent();
                    intent.setClass(context, ConfirmOrdersActivity.class);
                    intent.putExtra("productOrder",getItem(position));
                    ((Activity) context).startActivityForResult(intent, MyOrderActivity.pay_timeout_code);
                }else {//进入订单详情界面
                    Intent intent = new Intent();
                    intent.setClass(context, DetailsOrdersActivity.class);
                    intent.putExtra("productOrder",getItem(position));
                    ((Activity) context).startActivityForResult(intent, MyOrderActivity.comment_request_code);
                }
            }
        });

        // Clicks elsewhere on the row open the same two screens but with plain startActivity, so
        // no result comes back to the list.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("20".equals(getItem(position).getStatus())){// 进入确认订单界面
                    Intent intent = new Intent();
                    intent.setClass(context, ConfirmOrdersActivity.class);
                    intent.putExtra("productOrder",getItem(position));
                    context.startActivity(intent);
                }else {//进入订单详情界面
                    Intent intent = new Intent();
                    intent.setClass(context, DetailsOrdersActivity.class);
                    intent.putExtra("productOrder",getItem(position));
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Rewrites every field of a possibly recycled row, so each view has to be set on every path;
     * that is why empty values fall back to empty text rather than being skipped.
     */
    public void initProductData(ProductOrderViewHolder holder, final ProductOrder productOrder) {
        if (!TextUtils.isEmpty(productOrder.getOrderNo())){
            holder.orderno.setText(productOrder.getOrderNo());
        }else {
            holder.orderno.setText("");
        }
        // Clearing both listeners first keeps a recycled row from running the previous order's
        // action in branches that attach no listener of their own.
        holder.orderButton1.setOnClickListener(null);
        holder.orderButton2.setOnClickListener(null);

        // With a null or empty status the status block is skipped, leaving the buttons' text,
        // style and visibility as the recycled row had them.
        String status = productOrder.getStatus();
        if (!TextUtils.isEmpty(status)){
            holder.payment_type.setText(context.getString(R.string.Actual_payment));
            // Each branch sets both buttons' text and style; the changeButton helpers also make a
            // button visible again, undoing a GONE from an earlier binding.
            if (status.equals("20")){
                holder.orderButton1.setText(context.getString(R.string.cancel_the_order));
                changeButton1(holder.orderButton1);
                holder.orderButton2.setText(context.getString(R.string.pay));
                changeButton2(holder.orderButton2);
                // Overrides the label set just above for this status only, padded with two spaces
                // on each side.
                holder.payment_type.setText("  " + context.getString(R.string.Payables) + "  ");

                // The confirm dialog sends "cancel" only on confirmation; the second button sends
                // "pay" immediately with no dialog.
                holder.orderButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sureOrCancel(context.getString(R.string.are_you_sure_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getRdi().refreshData("cancel", productOrder);
                            }
                        });
                    }
                });

                holder.orderButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getRdi().refreshData("pay", productOrder);
                    }
                });
            }else if (status.equals("22") ||
                    status.equals("28")) {
                // For "22" and "28" only the second button is shown, as a plain-styled label with
                // no listener.
                holder.orderButton1.setVisibility(View.GONE);
                holder.orderButton2.setText(context.getString(R.string.To_be_shipped));
                changeButton3(holder.orderButton2);
            }else if (status.equals("21")){
                // Here the first button is styled label text; only the second button is active,
                // and after confirmation it sends "applyRefund" rather than "cancel", though it
                // carries the cancel label.
                holder.orderButton1.setText(context.getString(R.string.Payment));
                changeButton4(holder.orderButton1);
                holder.orderButton2.setText(context.getString(R.string.cancel_the_order));
                changeButton1(holder.orderButton2);

                holder.orderButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sureOrCancel(context.getString(R.string.are_you_sure_applyRefund), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getRdi().refreshData("applyRefund", productOrder);
                            }
                        });
                    }
                });
            }else if (status.equals("23")){
                // One visible button which, after confirmation, sends "confirmReceipt".
                holder.orderButton1.setVisibility(View.GONE);
                holder.orderButton2.setText(context.getString(R.string.To_receive_the_goods));
                changeButton2(holder.orderButton2);

                holder.orderButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sureOrCancel(context.getString(R.string.are_you_sure_receive), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getRdi().refreshData("confirmReceipt", productOrder);
                            }
                        });
                    }
                });
            }else if (status.equals("24")){
                // The first button has no listener and is only a styled label; the second sends
                // "reBuy" without a confirmation dialog. The same two-button pattern repeats for
                // statuses "30", "25", "27", "26" and "31", differing only in the first button's
                // label.
                holder.orderButton1.setText(context.getString(R.string.unevaluate));
                changeButton3(holder.orderButton1);

                holder.orderButton2.setText(context.getString(R.string.buyAgain));
                changeButton1(holder.orderButton2);

                holder.orderButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getRdi().refreshData("reBuy", productOrder);
                    }
                });
            } else if (status.equals("30")){
                holder.orderButton1.setText(context.getString(R.string.Tcompletion_transaction));
                changeButton4(holder.orderButton1);

                holder.orderButton2.setText(context.getString(R.string.buyAgain));
                changeButton1(holder.orderButton2);
                holder.orderButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getRdi().refreshData("reBuy", productOrder);
                    }
                });
            }else if (status.equals("25")||
                    status.equals("25")) {
                holder.orderButton1.setText(context.getString(R.string.close_trading));
                changeButton4(holder.orderButton1);

                holder.orderButton2.setText(context.getString(R.string.buyAgain));
                changeButton1(holder.orderButton2);
                holder.orderButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getRdi().refreshData("reBuy", productOrder);
                    }
                });
            }else if (status.equals("27")) {
                holder.orderButton1.setText(context.getString(R.string.Return_goods));
                changeButton4(holder.orderButton1);

                holder.orderButton2.setText(context.getString(R.string.buyAgain));
                changeButton1(holder.orderButton2);
                holder.orderButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getRdi().refreshData("reBuy", productOrder);
                    }
                });
            }else if (status.equals("26")){
                holder.orderButton1.setText(context.getString(R.string.Refund));
                changeButton4(holder.orderButton1);

                holder.orderButton2.setText(context.getString(R.string.buyAgain));
                changeButton1(holder.orderButton2);
                holder.orderButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getRdi().refreshData("reBuy", productOrder);
                    }
                });
            } else if (status.equals("31")){
                holder.orderButton1.setText(context.getString(R.string.Refunding));
                changeButton4(holder.orderButton1);
                holder.orderButton2.setText(context.getString(R.string.buyAgain));
                changeButton1(holder.orderButton2);
                holder.orderButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getRdi().refreshData("reBuy", productOrder);
                    }
                });
            }else if (status.equals("33")){
                // Status "33" only restyles the first button, hides the second and sets no
                // listener on either button.
                holder.orderButton1.setText(context.getString(R.string.paying));
                changeButton4(holder.orderButton1);
                holder.orderButton2.setVisibility(View.GONE);
            }else {
                // Unrecognised status codes are only logged. Both buttons are hidden.
                Log.e("productOrder.getOrderNo()", "others "+productOrder.getStatus());
                holder.orderButton1.setVisibility(View.GONE);
                holder.orderButton2.setVisibility(View.GONE);
            }
        }

        // Example: "1500" becomes "15000000000000" and is cut to "1500000000", while a
        // 13-character value keeps only its first 10 characters, so getStrTime always receives
        // exactly 10 characters.
        if (!TextUtils.isEmpty(productOrder.getCreateTime())) {
            // 补齐到至少10位后取前10位（秒级时间戳）
            holder.orderData.setText(StringUtils.getStrTime((productOrder.getCreateTime() + "0000000000").substring(0, 10)));
        } else {
            holder.orderData.setText("");
        }
        if (!TextUtils.isEmpty(productOrder.getTotalPrice())) {
            holder.totalPrice.setText(productOrder.getTotalPrice());
        } else {
            holder.totalPrice.setText("");
        }

        // The product area is cleared on every bind, so a recycled row never keeps the previous
        // order's product views.
        holder.centerLayout.removeAllViews();
        if (productOrder != null && productOrder.getProductList() != null){
            int productSize = productOrder.getProductList().size();
            // An empty or null product list leaves the product area blank; two or more products
            // are handed as the whole order to MutilProductOrderItem.
            if (productSize == 1){
                SingleProductOrderItem sProductOrderItem = new SingleProductOrderItem(context);
                // Only the first list entry is shown.
                sProductOrderItem.initData(SingleProductOrderItem.LIST_ITEM, productOrder.getProductList().get(0), false, false);
                holder.centerLayout.addView(sProductOrderItem, rowParams);
            }else if (productSize > 1){
                MutilProductOrderItem mutilProductOrderItem = new MutilProductOrderItem(context);
                mutilProductOrderItem.initData(productOrder);
                holder.centerLayout.addView(mutilProductOrderItem, rowParams);
            }
        }
    }

    /**
     * Outlined style with a white background, used for cancel and buy-again buttons.
     */
    private void changeButton1(TextView tv){
        tv.setVisibility(View.VISIBLE);
        tv.setBackgroundResource(R.drawable.edge_main_color_white_background);
        tv.setTextAppearance(context, R.style.orderButton1);
        tv.setPadding(padding, padding, padding, padding);
    }
    /**
     * Uses the button selector background, used for the pay and receive buttons.
     */
    private void changeButton2(TextView tv){
        tv.setVisibility(View.VISIBLE);
        tv.setBackgroundResource(R.drawable.button_selector);
        tv.setTextAppearance(context, R.style.orderButton2);
        tv.setPadding(padding, padding, padding, padding);
    }
    /**
     * Removes the background so the text reads as a plain label.
     */
    private void changeButton3(TextView tv){
        tv.setVisibility(View.VISIBLE);
        tv.setBackgroundDrawable(null);
        tv.setTextAppearance(context, R.style.orderButton3);
        tv.setPadding(padding, padding, padding, padding);
    }
    /**
     * Also removes the background, but applies wider padding of 8 pixels per side than the other
     * helpers use.
     */
    private void changeButton4(TextView tv){
        tv.setVisibility(View.VISIBLE);
        tv.setBackgroundDrawable(null);
        tv.setTextAppearance(context, R.style.orderButton4);
        tv.setPadding(8, 8, 8, 8);
    }

    /**
     * Maps a result code to a toast: -1 and 2 show fixed messages, 1 shows nothing, and 3 or any
     * other code shows errorInfo as given.
     */
    public void finishToast(int resultCode, String errorInfo) {

        switch (resultCode) {
            case -1:// 服务器故障
                showPromptToast("服务器傲娇了");
                break;
            case 1:
                break;

            case 2:// 协议解析错误
                showPromptToast("协议解析失败");
                break;

            case 3:
                showPromptToast(errorInfo);
                break;

            default:
                showPromptToast(errorInfo);
            break;
        }

    }

    /**
     * 吐出提示
     *
     * @param promptWord
     */
    public void showPromptToast(String promptWord) {
        // Short-duration toast shown against the adapter's context.
        Toast toast = Toast.makeText(context,
                promptWord, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shows a modal confirmation dialog with msg as its text; l runs only when the confirm view is
     * tapped, and cancel just closes the dialog.
     */
    public void sureOrCancel(String msg, final View.OnClickListener l){
        // A new dialog is built on every call, so repeated taps can stack several dialogs.
        final Dialog dialog = new Dialog(context, R.style.MyDialog);
        // Inflated without a parent because the view only becomes the dialog's content later, via
        // setContentView.
        View view = LayoutInflater.from(context).inflate(R.layout.clear_cache_dialog, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(msg);

        TextView cancle = (TextView) view.findViewById(R.id.cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView sure = (TextView) view.findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback can start work
                // or show other UI without this dialog still open; the callback receives the
                // confirm view, not the original button.
                dialog.dismiss();
                l.onClick(v);
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

}
