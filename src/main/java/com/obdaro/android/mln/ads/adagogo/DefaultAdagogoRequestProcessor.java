/*
 * Builds an ad request URL from a stored template plus app, phone, run and location data, fetches
 * it over HTTP and parses the ad response. request() calls getRequestUrl first, opens the
 * connection, unwraps gzip when the server says so, and hands the stream to AdagogoAdParser. Any
 * exception or a non-200 status leaves the response null, and it is then replaced by an
 * ErrorAdResponse, so callers always get a non-null result.
 */
package com.obdaro.android.mln.ads.adagogo;

import android.content.Context;
import android.location.Location;

import com.obdaro.android.mln.application.AppDataUtils;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.settings.AppSettings;
import com.obdaro.android.tools.data.NetworkUtils;
import com.obdaro.utils.url.ModifiableURL;
import com.google.common.base.Optional;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.zip.GZIPInputStream;

public class DefaultAdagogoRequestProcessor implements AdagogoRequestProcessor {
	private static final String TAG = DefaultAdagogoRequestProcessor.class.getSimpleName();

	/**
	 * Fills in the ad request URL template stored under preference key MLN_ADAGOGO_URL. Returns
	 * null if parsing throws MalformedURLException; request() relies on that null failing inside
	 * its try block.
	 */
	private ModifiableURL getRequestUrl(Context context, AdagogoAdRequest request) {
		String baseRequestUrl = MobileLocalNews.getSharedPreferences(context).getString(AppSettings.MLN_ADAGOGO_URL, null);
		ModifiableURL url = null;
		try {
			url = ModifiableURL.parse(baseRequestUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		if(url != null) {
			// Each placeholder token in the template is replaced in place with the value from the
			// request.
			url.replaceFirstMatchingValue("_CATEGORY_ID_", request.getRequestedCategory());
			url.replaceFirstMatchingValue("_SUBCATEGORY_ID_", request.getRequestedSubcategory());
			AppDataUtils.applyAppAndPhoneData(context,url,true);
			AppDataUtils.applyRunData(url, context);
			Optional<Location> loc = request.getRequestedLocation();
			// When the request carries no location, default location data is filled in instead.
			if(loc.isPresent()){
				AppDataUtils.applyLocationData(url, loc.get());
			} else {
				AppDataUtils.applyDefaultLocationData(url);
			}

			// The spot count is sent as a decimal string; for example, 3 spots gives number=3.
			url.addParam("number", Integer.toString(request.getNumberOfSpots()));

			url.replaceFirstMatchingValue("_AD_TYPE_ID_", request.getRequestedAdType().getId());
		}
		return url;
	}

	@Override
	public AdagogoAdResponse request(Context context, AdagogoAdRequest request) {
		AdagogoAdResponse response = null;
		HttpURLConnection urlConnection = null;
		ModifiableURL url = getRequestUrl(context, request);
		try {
			urlConnection = NetworkUtils.getHttpConnection(url);
			if(urlConnection.getResponseCode() == 200){
				InputStream is = urlConnection.getInputStream();
				// Decompression happens only when the Content-Encoding is exactly "gzip". Calling
				// equals on the literal means a null encoding just gives false.
				if ("gzip".equals(urlConnection.getContentEncoding()))
				{
					is = new GZIPInputStream(is);
				}
				response = AdagogoAdParser.parseAdResponse(is);
			}
		} catch(Exception e) {
		} finally {
			// The connection is closed in finally, so it is released after success, a non-200
			// status or any exception.
			NetworkUtils.closeHttpConnectionQuietly(urlConnection);
		}
		// A null here covers both a caught exception and a non-200 status, so each of these
		// failures produces the same error response.
		if(response == null){
			response = new AdagogoAdResponse.ErrorAdResponse(request);
		}

		return response;
	}

}
