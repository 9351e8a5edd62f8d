package com.mivivel.android.ui.widget.selectcity;

import java.util.List;

import android.content.Context;

import com.mivivel.android.bean.City;

/**
 * Wheel adapter listing regions (provinces, cities or counties) by their City name.
 */
public class ProvinceWheelAdapter {
	private static final int TEXT_SIZE_SP = 18;

	private Context context;
	private List<City> cities;

	public ProvinceWheelAdapter(Context context, List<City> cities) {
		this.context = context;
		this.cities = cities;
	}

	public List<City> getCities() {
		return cities;
	}

	public void setCities(List<City> cities) {
		// Replacing the list does not redraw a wheel; call its invalidateWheel.
		this.cities = cities;
	}

	public int getItemsCount() {
		return cities.size();
	}

	public String getItemText(int index) {
		// The index must lie within 0..getItemsCount()-1.
		return cities.get(index).getName();
	}

	/** Item text size in pixels. */
	public float getTextSize() {
		// Converts sp to px and follows the user's font scale: 18 sp at scaledDensity 3 is 54 px.
		return TEXT_SIZE_SP * context.getResources().getDisplayMetrics().scaledDensity;
	}
}
