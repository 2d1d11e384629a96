/*
 * Static helpers that read device network state: whether the active network uses Wi-Fi or cellular
 * transport, and a two-letter country code taken from the SIM or else the default locale. They
 * also return the last non-loopback IP address found across the device's interfaces, optionally
 * limited to IPv4 or IPv6. The SIM country is kept in a static field once the telephony service
 * returns a non-null value.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * 네트워크 상태 체크를 위한 유틸리티 클래스
 * 
 * <ul>
 * <li>셀룰러/Wifi 네트워크의 연결 상태</li>
 * <li>국가 정보를 조회(getCountryCode)</li>
 * </ul>
 * 
 */


public final class NetworkUtils {
	/**
	 * Stays null until getSimCountryIso returns a value. An empty string is cached too, after
	 * which getCountryCode falls back to the locale on every call without asking the SIM again.
	 */
	private static String cachedCountry;
	
	
	private NetworkUtils() {}
	
	
	/**
	 * A network offering only other transports, such as Ethernet, counts as not connected. A
	 * missing manager, no active network or null capabilities also give false.
	 */
	public static boolean isNetworkConnected(final Context context) {
		final ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (manager == null) {
			return false;
		}
		
		final Network network = manager.getActiveNetwork();

		if (network != null) {
			final NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
			
			if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
				capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))) {
				return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Case is not normalised and the result is cut to two characters; e.g. SIM "kr" returns "kr",
	 * and an empty SIM with locale country "US" returns "US". "ZZ" is returned only when both are
	 * empty.
	 */
	public static String getCountryCode(Context context) {
		String country = getSimCountry(context);
		
		if (TextUtils.isEmpty(country)) {
			country = Locale.getDefault().getCountry();
			
			if (TextUtils.isEmpty(country)) {
				return "ZZ";
			}
			
			return country.length() > 2 ? country.substring(0, 2) : country;
		}
		
		return country.length() > 2 ? country.substring(0, 2) : country;
	}
	
	
	/**
	 * The context matters only while nothing is cached; later calls return the cached value even
	 * when given a different context.
	 */
	private static String getSimCountry(Context context) throws NullPointerException {
		if (cachedCountry == null) {
			TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				cachedCountry = manager.getSimCountryIso();
			}
		}
		
		return cachedCountry;
	}
	
	
	/**
	 * Walks every interface and address and overwrites the result each time, so the last
	 * non-loopback address of either family wins; null when there is none.
	 */
	public static String getIpAddress() throws SocketException {
		String address = null;

		for (final Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			 networkInterfaces.hasMoreElements();) {
			final NetworkInterface networkInterface = networkInterfaces.nextElement();
			for (final Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				 addresses.hasMoreElements();) {
				InetAddress ipAddress = addresses.nextElement();
				if (ipAddress.isLoopbackAddress()) {
					continue;
				}

				address = ipAddress.getHostAddress();
			}
		}

		return address;
	}
	
	
	/**
	 * Same walk as getIpAddress, but only IPv4 addresses can replace the result.
	 */
	public static String getIpv4Address() throws SocketException {
		String address = null;

		for (Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			 networkInterfaces.hasMoreElements();) {
			final NetworkInterface networkInterface = networkInterfaces.nextElement();
			for (final Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				 addresses.hasMoreElements();) {
				final InetAddress ipAddress = addresses.nextElement();
				if (ipAddress.isLoopbackAddress()) {
					continue;
				}

				if (ipAddress instanceof Inet4Address) {
					address = ipAddress.getHostAddress();
				}
			}
		}

		return address;
	}
	
	
	/**
	 * Only IPv6 addresses count. Link-local ones are not excluded, and getHostAddress can append a
	 * scope suffix such as "%wlan0".
	 */
	public static String getIpv6Address() throws SocketException {
		String address = null;

		for (Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			 networkInterfaces.hasMoreElements();) {
			final NetworkInterface networkInterface = networkInterfaces.nextElement();
			for (final Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				 addresses.hasMoreElements();) {
				final InetAddress ipAddress = addresses.nextElement();
				if (ipAddress.isLoopbackAddress()) {
					continue;
				}

				if (ipAddress instanceof Inet6Address) {
					address = ipAddress.getHostAddress();
				}
			}
		}

		return address;
	}
}
