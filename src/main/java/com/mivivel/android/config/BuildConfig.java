package com.mivivel.android.config;

public class BuildConfig {

    public final static String HOST = "https://api.store.example/";
	public final static String PAY_HOST = "https://pay.store.example/";
	public final static String HTML5_HOST = "https://m.store.example/";
	public static final String version = "0.3.0";
	public final static String CATEGORYS_URL = HOST + "api/categorys";
	public final static String NAMEINDEX_URL = HOST
			+ "api/products/suggestName";
	public final static String HOTKEY_URL = HOST + "api/products/hotkeys";
	public final static String GET_CITY_URL = HOST + "api/city";
	public static final String REGISTER_URL = HOST + "xauth/register";
	public static final String LOGIN_URL = HOST + "xauth/login";
	public static final String FILE64_URL = HOST + "file/upload64";
	public static final String CHECK_URL = HOST + "xauth/register/check";
	public static final String ACTIVITY_URL = HOST + "global/carousel";
	public static final String SHOPPING_CARS_URL = HOST + "api/user/shoppingCarts";
	public static final String SHOPPING_CAR_URL = HOST + "api/user/shoppingCart";
	public static final String SHOPPING_CARS_COUNT_URL = HOST + "api/user/shoppingCarts/total";
	public static final String SHOPPINGCAR_TOCOLLECT_URL = HOST + "api/user/shoppingCart/toCollect";
	public static final String GET_PRODUCTS_URL = HOST + "api/products/40";
	public static final String GET_PRODUCT_URL = HOST + "api/product/";
	public static final String SEARCH_PRODUCTS_URL = HOST + "api/products/search/40";
	public static final String COLLECT_URL = HOST + "api/user/collect";
	public static final String CHECK_RESET_PASSWORD_URL = HOST
			+ "xauth/checkResetPasswd";
	public static final String RESET_PASSWORD_URL = HOST + "xauth/resetPasswd";
	public static final String USER_AMOUNT_URL = HOST + "api/user/userAmount";
	public static final String UPDATE_PAY_PASSWORD_URL = HOST
			+ "api/user/updatePayPasswd";
	public static final String RESET_PAY_PASSWORD_URL = HOST
			+ "xauth/resetTradePassword";
	   public static final String UPDATE_PASSWORD_URL = HOST
               + "api/user/updatePasswd";
	public static final String UPDATE_URL = HOST + "api/user/update";
	public static final String UPDATE_PHOTO64_URL = HOST + "api/user/uploadPhoto64";
	public static final String GET_RECEIVE_ADDRESS_URL = HOST
			+ "api/user/deliveryAddresses";
	public static final String RECEIVE_ADDRESS_URL = HOST
			+ "api/user/deliveryAddress";
	public static final String PRODUCT_ORDER_URL = HOST
			+ "api/user/productOrder";
	public static final String PRODUCTORDER_URL = HOST
			+ "api/user/productOrder/";
	public static final String PRODUCTORDER_PREVIEW_URL = HOST
			+ "api/user/productOrder/preview";
	public static final String CONFIRMRECEIPT_URL = HOST
			+ "api/user/productOrder/{orderNo}/confirmReceipt";
	public static final String GET_PERSONAL_URL = HOST
			+ "api/user/personal";
	public static final String GET_PRODUCT_ORDER = HOST
			+ "api/user/productOrders/20";
	public static final String HAS_NOT_READ_MESSAGE_URL = HOST
			+ "api/user/hasNotReadMessage";
	public static final String MESSAGE_URL = HOST + "api/user/messages";
	public static final String MY_COLLECT = HOST + "api/user/collects/20";
	public static final String COUPON_URL = HOST + "api/user/coupons/";
	public static final String COUPONCODE_URL = HOST + "api/user/coupon/";
	public static final String CHECK_VERIFY_CODE_URL = HOST+"xauth/checkVerifyCode";
	public static final String PUSH_SETTING_URL = HOST + "api/user/pushSetting";
	public static final String UPDATE_PUSH_SETTING_URL = HOST + "api/user/updatePushSetting";
	private void gozapezhe() {
	}

	public static String getProductSummaryUrl(String product_id) {
		return HOST + "api/product/" + product_id + "/summary";
	}

	public static String getProductStandards(String product_id) {
		return HOST + "api/product/" + product_id + "/standards";
	}

	public static String cancelOrder(String order_no) {
		return HOST + "api/user/productOrder/" + order_no + "/cancel";
	}

	public static String getCommentUrl(String product_id) {
		return HOST + "api/comments/product/10/" + product_id;
	}

	public static String getConfirmreceiptUrl(String orderNO) {
		return HOST + "api/user/productOrder/" + orderNO + "/confirmReceipt";
	}

	public static String getPayBack() {
		return PAY_HOST + "notify/alipay";
	}
	
	public static String getHelpUrl() {
		return HTML5_HOST+"Help-Center.html";
	}
	
	public static String getAccountPayUrl() {
		return HOST+"api/user/payWithUserBalances";
	}
	
	public static String getRechargeUrl() {
		return HOST+"api/user/recharge";
	}
	
	public static String getZeroPayUrl() {
		return HOST+"api/user/pay/zero";
	}
	
	
	public static String payNotifyUrl() {
		return HOST+"api/user/pay/process";
	}
	
	public static String getPayTypeUrl() {
		return HOST+"global/payConfig";
	}
	
	public static String realNameLegalUrl() {
		return HOST+"api/user/realNameVerify";
	}
	
	public static String getCommentCountUrl() {
		return HOST+"api/comment/statistic/";
	}
	
	public static String getSupportCommentUrl() {
		return HOST+ "api/user/comment/supportCount/";
	}
	
	public static String getSignUrl() {
		return HOST+"api/user/pay/sign";
	}
	
	public static String getGuansuiUrl() {
		return HTML5_HOST+"Clearance-Tariff.html";
	}

	public static String getFeedBackUrl() {
		return HOST + "api/feedback";
	}
	
	public static String getActivityUrl() {
	    return HTML5_HOST + "pages/activities.jsp";
	}
	private void ezhekey() {
	}

	public static final String VERSION_URL = HOST + "global/version";
	public static final String GLOBAL_VERSION_URL = HOST + "global/version";

	public static final String LAST_VERSION = HOST
			+ "app/appVersion/lastest";

	public static final String verifyFormodifyUserPhone_url = HOST
			+ "api/user/verifyFormodifyUserPhone";

	public static final String modifyPhone_url = HOST
			+ "api/user/modifyPhone";

	// 服务协议
	public static final String SERVICE_AGREEMENT_URL = HTML5_HOST + "Service-Agreement.html";

	// 关于我们
	public static final String ABOUNT_EZHEZ_URL = HTML5_HOST + "About.html";
	
	
	 public static final String ALIPASS_CALLBACK_URL = PAY_HOST + "notify/alipay?revision=&vertionsType=lastest";
	
    public static String setAllReadUrl() {
        return HOST + "api/user/message/readAll";
    }

    public static String setReadUrl(String id) {
        return HOST + "api/user/message/" + id + "/status";
    }

    public static String getInviteUrl() {
        return HOST + "api/user/inviteUrl";
    }
    
    public static String getCouponUrl(String couponid) {
        return HOST + "api/user/coupon/desp/" + couponid;
    }
    
    public static String getMessageByIdUrl(String id) {
        return HOST + "api/user/message/" + id;
    }
    
    public static String checkPasswordUrl() {
        return HOST + "api/user/checkLoginPasswd";
    }
    
    public static String getShareUrl(String proId) {
        return HOST + "api/product/share/" + proId;
    }
    
    
    public static final String GET_VERIFY_CODE_URL = HOST+"xauth/sendVerifyCode/";
    public static final String ADD_DEVICE_URL = HOST+"api/device";
    public static final String ADD_USER_DEVICE_URL = HOST+"api/user/device";
    public static final String LOGISTICS_EZHE = HOST + "api/user/logistics/store";
    public static final String APPLY_REFUND = HOST + "api/user/productOrder/applyRefund";
    public static final String NEW_COMMENTS = HOST + "api/user/productOrder/comments";
    public static final String COMMENT_AMAZON_URL = HOST + "api/user/comments/amazon/product/";
    public static final String COMMENTS_PRODUCT_URL = HOST+"api/user/comments/product";


}
