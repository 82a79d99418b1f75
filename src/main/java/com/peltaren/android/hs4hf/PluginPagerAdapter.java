/*
 * Feeds ADPeltaRen.handler.pluginPages to a ViewPager, adding each page to the container when it
 * is shown and removing it when it is dropped.
 */
package com.peltaren.android.hs4hf;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class PluginPagerAdapter extends PagerAdapter {

	@Override
	public int getCount() {
		return ADPeltaRen.handler.pluginPages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		ADPlugin inflatedView = ADPeltaRen.handler.pluginPages
				.get(position);
		// A null entry is not added to the container but is still returned as the page key.
		if (ADPeltaRen.handler.pluginPages.get(position) != null) {
			container.addView(ADPeltaRen.handler.pluginPages.get(position), 0);
			inflatedView.getStock();
		}
		return inflatedView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((ViewGroup) view);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager treat every page as changed after notifyDataSetChanged and
		// rebuild it.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object arg1) {
		return view == arg1;
	}
}
