/*
 * Stand-in for the umeng social SDK (sign-in and share service), which is not
 * rebuilt here. No account is signed in unless UMSocialService.signIn is called;
 * sharing hands the content to Android's own share chooser.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
	public SocializeException(String message) {
		super(message);
	}
}
