/*
 * Shows a banner ad inside an inflated LinearLayout and reveals it only once the ad has loaded.
 * onCreateView clears the request flag, and onStart then calls loadAd at most once per created
 * view. loadAd adds an AdView whose listener slides the container up into place. If a parent was
 * given through setAnimationParent, that parent also grows by the ad's height over the same 200
 * ms.
 */
package eu.syrario.sky.fragment;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import eu.syrario.sky.R;
import eu.syrario.sky.service.AdRequestFactory;

public class AdsFragment extends Fragment {
	private ViewGroup animationParent;
	private LinearLayout adContainer;
	/**
	 * True once loadAd has run for the current view; a plain stop and start does not request
	 * another ad, but a recreated view does.
	 */
	private boolean adRequested = false;

	public AdsFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		adContainer = (LinearLayout) inflater.inflate(R.layout.fragment_ads, container, false);
		adRequested = false;
		return adContainer;
	}

	@Override
	public void onStart() {
		super.onStart();
		if(!adRequested)
			loadAd();
	}

	public void setAnimationParent(ViewGroup parent) {
		animationParent = parent;
	}

	private void loadAd() {
		adRequested = true;
		final LinearLayout container = adContainer;
		final Context context = container.getContext();
		// INVISIBLE, unlike GONE, keeps the container in the layout, so the ad view has a real
		// height when onAdLoaded reads it.
		container.setVisibility(View.INVISIBLE);

		final AdView adView = new AdView(context);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// slide the hidden container in and grow the parent by the ad's height
				if (container.getVisibility() != View.VISIBLE) {
					int adHeight = adView.getHeight();

					// The starting offset equals the ad height, so a 150 px ad starts 150 px down
					// and animates back to 0.
					container.setTranslationY(adHeight);
					container.setVisibility(View.VISIBLE);
					container.animate().setDuration(200).translationYBy(-adHeight);

					if (animationParent != null)
						animateContainerHeight(animationParent, adHeight, 200);
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				adView.setVisibility(View.GONE);
			}
		});
		container.addView(adView);

		adView.loadAd(AdRequestFactory.createRequestBuilder(context).build());
	}

	private void animateContainerHeight(final ViewGroup container, final int addHeight, int duration) {
		// Heights come from the last measure pass; a measured 400 with addHeight 150 animates from
		// 400 to 550.
		int from = container.getMeasuredHeight(), to = from + addHeight;

		final ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);

		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int val = (Integer) animation.getAnimatedValue();
				// The container must already have layout params, meaning it is attached to a
				// parent, or this line fails on the first frame.
				ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
				layoutParams.height = val;
				container.setLayoutParams(layoutParams);
			}
		});
		valueAnimator.setDuration(duration);
		valueAnimator.start();
	}
}
