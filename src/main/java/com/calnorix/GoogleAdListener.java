package com.calnorix;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

/**
 * Keeps the banner ad view hidden from the moment this listener is built until an ad has loaded,
 * then makes it visible.
 */
public class GoogleAdListener extends AdListener {

	private Context _context = null;
	private AdView _adView = null;

	public GoogleAdListener(Context context, AdView adView) {
		_context = context;
		_adView = adView;
		_adView.setVisibility(View.GONE);
	}

	@Override
	public void onAdLoaded() {
		_adView.setVisibility(View.VISIBLE);
	}

}
