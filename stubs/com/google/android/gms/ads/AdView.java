/*
 * Stand-in for the ad service's banner view, not the real ad library: it loads no ad and reaches
 * no network. It keeps only the members BaseActivity calls, and after loadAd it reports
 * onAdLoaded to its listener on the main thread, so the app attaches this empty banner.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	/** No ad is loaded, so the unit id and size are not kept. */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Posted, so a listener set right after this call still hears of the load. */
	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	/** The banner is empty, so it takes no height from the screen. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
	}

	/**
	 * Only drops the listener, so an onAdLoaded still posted when this runs reaches no one.
	 */
	public void destroy() {
		adListener = null;
	}
}
