package com.mivivel.android.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivivel.android.R;
import com.mivivel.android.bean.ShoppingCar;
import com.mivivel.android.config.ENV;
import com.mivivel.android.config.EzheApp;
import com.mivivel.android.db.PreferenceSetting;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App helpers: sizes, the logged-out local cart, network images, version, device id and time texts.
 */
public class Utils {

	/**
	 * Preference key of the local cart, kept as Gson JSON.
	 */
	private static final String LOCAL_SHOPPING_CARS = "local_shopping_cars";

	public static int dipToPixels(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5.
		return (int) (dip * density + 0.5F);
	}

	/**
	 * Screen width in px.
	 */
	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Height of the home carousel: half the screen width.
	 */
	public static int getTopHight(Context context) {
		return getWindowWidth(context) / 2;
	}

	/**
	 * 未登录时的本地购物车. Never null; empty when nothing is stored.
	 */
	public static List<ShoppingCar> get() {
		String json = PreferenceSetting.getStringData(LOCAL_SHOPPING_CARS);
		List<ShoppingCar> list = null;
		if (StringUtils.isNotNullOrEmpty(json)) {
			// The anonymous subclass keeps the generic element type for Gson.
			Type type = new TypeToken<List<ShoppingCar>>() {
			}.getType();
			// Malformed JSON throws; a stored "null" gives null, replaced below by an empty list.
			list = new Gson().fromJson(json, type);
		}
		if (list == null) {
			list = new ArrayList<ShoppingCar>();
		}
		return list;
	}

	/**
	 * Replaces the stored local cart.
	 */
	public static void put(List<ShoppingCar> list) {
		// A null list is stored as "null", which get reads back as empty.
		PreferenceSetting.saveStringData(LOCAL_SHOPPING_CARS, new Gson().toJson(list));
	}

	/**
	 * Loads an avatar; user_head stands in while loading, on error and for an empty url.
	 */
	public static void setWebImageUser(Context context, ImageView imageView, String url) {
		Picasso.with(context).load(toPath(url)).placeholder(R.drawable.user_head)
				.error(R.drawable.user_head).into(imageView);
	}

	/**
	 * Loads the whole image as it is; product_default stands in.
	 */
	public static void setWebImageFull(Context context, ImageView imageView, String url) {
		Picasso.with(context).load(toPath(url)).placeholder(R.drawable.product_default)
				.error(R.drawable.product_default).into(imageView);
	}

	/**
	 * Loads the image scaled and cropped to the view; product_default stands in.
	 */
	public static void setWebImageScale(Context context, ImageView imageView, String url) {
		Picasso.with(context).load(toPath(url)).placeholder(R.drawable.product_default)
				.error(R.drawable.product_default).fit().centerCrop().into(imageView);
	}

	/**
	 * As setWebImageScale, in greyscale (sold-out items).
	 */
	public static void setWebGrayImageScale(Context context, ImageView imageView, String url) {
		Picasso.with(context).load(toPath(url)).placeholder(R.drawable.product_default)
				.error(R.drawable.product_default).fit().centerCrop()
				.transform(new GrayScaleTransformation()).into(imageView);
	}

	/**
	 * Picasso refuses an empty path; a null path shows the placeholder instead.
	 */
	private static String toPath(String url) {
		return StringUtils.isNotNullOrEmpty(url) ? url : null;
	}

	/**
	 * Draws the source through a zero-saturation colour matrix.
	 */
	private static class GrayScaleTransformation implements Transformation {

		@Override
		public Bitmap transform(Bitmap source) {
			// Same size as the source, with alpha kept.
			Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			ColorMatrix colorMatrix = new ColorMatrix();
			colorMatrix.setSaturation(0);
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			canvas.drawBitmap(source, 0, 0, paint);
			// Picasso requires the source recycled whenever a different bitmap is returned.
			source.recycle();
			return result;
		}

		@Override
		public String key() {
			// Part of Picasso's cache key, so grey and colour copies of one image are cached
			// apart.
			return "grayScale";
		}
	}

	/**
	 * The installed versionName, such as "1.1.0"; ENV.version if the package cannot be read.
	 */
	public static String getVersionInfo() {
		// EzheApp.applicationContext must be set before this is called.
		Context context = EzheApp.applicationContext;
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return ENV.version;
		}
	}

	/**
	 * The phone's IMEI; where the platform refuses it (or has none), the ANDROID_ID.
	 */
	public static String getDeviceImei() {
		Context context = EzheApp.applicationContext;
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// Returns null on devices without telephony; throws SecurityException without the
				// phone-state permission.
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (!StringUtils.isNotNullOrEmpty(imei)) {
			// Also used when the IMEI came back empty.
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	/**
	 * Milliseconds as yyyy-MM-dd HH:mm.
	 */
	public static String convertTime(long time) {
		// Formatted in the device's default time zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date(time));
	}

	/**
	 * Milliseconds as a date only, yyyy-MM-dd (coupon validity).
	 */
	public static String convertDate(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(time));
	}

	/**
	 * The text without spaces, tabs or line breaks; "" for null.
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
}
