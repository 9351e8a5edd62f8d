package com.mivivel.android.bean;

/**
 * One user review of a product; values stay Strings and are parsed by the caller.
 */
public class ProductComment {
	private String id;//评论id
	private String productId;//产品id
	private String nickName;//用户昵称
	private String userPhoto;//用户头像
	private String content;//评论内容
	/**
	 * Star rating as text; callers parse it with Float.parseFloat.
	 */
	private String ranking;//评分
	/**
	 * createTime and orderTime are epoch milliseconds as text, or "null".
	 */
	private String createTime;//评论时间
	private String orderTime;//购买时间
	private String standardInfo;//规格信息
	private String reply;//客服回复
	/**
	 * Five fixed photo slots instead of a list; each one must be checked on its own.
	 */
	private String photo1;
	private String photo2;
	private String photo3;
	private String photo4;
	private String photo5;
	/**
	 * supportCount is text and is not updated here, and supported has no setter, so a like changes
	 * neither.
	 */
	private String supportCount;//点赞数
	/**
	 * Whether the current user has already liked this review.
	 */
	private boolean supported;

	public String getId() {
		return id;
	}
	public String getProductId() {
		return productId;
	}
	public String getNickName() {
		return nickName;
	}
	public String getUserPhoto() {
		return userPhoto;
	}
	public String getContent() {
		return content;
	}
	public String getRanking() {
		return ranking;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getOrderTime() {
		return orderTime;
	}
	public String getStandardInfo() {
		return standardInfo;
	}
	public String getReply() {
		return reply;
	}
	public String getPhoto1() {
		return photo1;
	}
	public String getPhoto2() {
		return photo2;
	}
	public String getPhoto3() {
		return photo3;
	}
	public String getPhoto4() {
		return photo4;
	}
	public String getPhoto5() {
		return photo5;
	}
	public String getSupportCount() {
		return supportCount;
	}
	public boolean isSupported() {
		return supported;
	}
}
