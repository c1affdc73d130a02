/*
 * Stand-in for the umeng social SDK (sign-in and share service), which is not
 * rebuilt here. No account is signed in unless UMSocialService.signIn is called;
 * sharing hands the content to Android's own share chooser.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new UMSocialService();
			services.put(descriptor, service);
		}
		return service;
	}
}
