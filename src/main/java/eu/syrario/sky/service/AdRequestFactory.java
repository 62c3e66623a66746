package eu.syrario.sky.service;

import android.content.Context;

import com.google.android.gms.ads.c_2;

public class AdRequestFactory {

	/**
	 * Builds a fresh builder on every call, so callers never share one.
	 */
	public static c_2.a_2 createRequestBuilder(Context context) {
		return new c_2.a_2();
	}

}
