/* Stand-in for Facebook's access token (sign-in services are not rebuilt). */
package com.facebook;

public class AccessToken {
	private static AccessToken current;
	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}
	public static AccessToken getCurrentAccessToken() {
		return current;
	}
	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}
	public String getToken() {
		return token;
	}
}
