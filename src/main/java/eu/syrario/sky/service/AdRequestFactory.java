/*
 * Hands each caller a fresh AdRequest.Builder with nothing preset on it.
 */
package eu.syrario.sky.service;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {

	public static AdRequest.Builder createRequestBuilder(Context context) {
		return new AdRequest.Builder();
	}

}
