/*
 * Names the message strings the app exchanges. Each constant's value is its own name.
 */
package com.ralvovan.ultilities;

public final class MessageSpace {
	public static final String BILLING_SUCCESS = "BILLING_SUCCESS";
	public static final String SERVICE_CONNECTED = "SERVICE_CONNECTED";
	public static final String SERVICE_DISCONNECTED = "SERVICE_DISCONNECTED";
	public static final String ANDROID_EXIT_APP = "ANDROID_EXIT_APP";
	public static final String RETURN_AUDIO_PATH = "RETURN_AUDIO_PATH";
	public static final String SET_AUDIO_PATH = "SET_AUDIO_PATH";
}
