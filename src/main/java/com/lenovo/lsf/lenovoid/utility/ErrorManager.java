package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.res.Resources;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

/**
 * Process-wide holder of the last error code and message. All access is synchronized on the single
 * instance.
 */
public class ErrorManager {
	private static ErrorManager instance;
	private String errorCode;
	private String errorMessage;

	private ErrorManager() {
	}

	public synchronized static ErrorManager getInstance() {
		if (instance == null)
			instance = new ErrorManager();
		return instance;
	}

	public synchronized String getErrorCode() {
		return this.errorCode;
	}

	public synchronized String getErrorMessage() {
		return this.errorMessage;
	}

	public synchronized String resolveErrorMessage(Context paramContext,
			String paramString) {
		
		// Maps server codes to string resources. Codes 100, 103 and 135 share one message, and
		// unknown codes fall back to the same message as 200. A null code throws
		// NullPointerException.
		String str = paramContext.getResources().getString(
				paramString.equalsIgnoreCase("-1") ? 
						ResourceUtil.getResId(paramContext, "string", "psauthen_error1")
						: paramString.equalsIgnoreCase("101") ? 
								ResourceUtil.getResId(paramContext, "string", "psauthen_error4") 
								: ((paramString.equalsIgnoreCase("100"))
										|| (paramString.equalsIgnoreCase("103")) || (paramString
											.equalsIgnoreCase("135"))) ? 
											ResourceUtil.getResId(paramContext, "string","psauthen_error3")
											: paramString.equalsIgnoreCase("105") ? 
													ResourceUtil.getResId(paramContext, "string", "psauthen_error5") 
													: paramString.equalsIgnoreCase("111") ? 
															ResourceUtil.getResId(paramContext, "string","psauthen_error6")
															: paramString .equalsIgnoreCase("151") ? 
																	ResourceUtil.getResId(paramContext, "string","psauthen_error7") 
																	: paramString.equalsIgnoreCase("200") ? 
																			ResourceUtil.getResId(paramContext, "string", "psauthen_error8")
																			: paramString.equalsIgnoreCase("202") ? 
																					ResourceUtil.getResId(paramContext, "string", "psauthen_error2") 
																					: paramString .equalsIgnoreCase("204") ? 
																							ResourceUtil.getResId(paramContext, "string", "psauthen_error10") 
																							: paramString .equalsIgnoreCase("999") ? 
																									ResourceUtil.getResId(paramContext, "string", "psauthen_text20") 
																									: paramString.equalsIgnoreCase("120") ? 
																											ResourceUtil.getResId(paramContext, "string", "tgt_error")
																											: paramString .equalsIgnoreCase("121") ? 
																													ResourceUtil.getResId(paramContext, "string", "lenovouser_login_error13") 
																													: paramString.equalsIgnoreCase("195") ? 
																															ResourceUtil.getResId(paramContext, "string", "psauthen_error9") 
																															: paramString .equalsIgnoreCase("903") ? 
																																	ResourceUtil.getResId(paramContext, "string", "avatartoo_often") 
																																	: paramString .equalsIgnoreCase("1002") ?
																																			ResourceUtil.getResId(paramContext, "string", "alias_used")
																																			: ResourceUtil.getResId(paramContext, "string", "psauthen_error8"));
		// Stored only after the lookup succeeds, so if the lookup throws, the previous code and
		// message stay.
		this.errorMessage = str;
		this.errorCode = paramString;

		return this.errorMessage;
	}

	/**
	 * Looks up resources by full name with the com_lenovo_lsf_ prefix, except 204, 999 and 120,
	 * which go through ResourceUtil. Codes 121, 195, 903 and 1002 get the default message here,
	 * unlike in resolveErrorMessage.
	 */
	public synchronized void updateErrorMessage(String paramString,
			Context paramContext) {
		String str;
		Resources localResources;
		try {
			str = paramContext.getPackageName();
			localResources = paramContext.getResources();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The code is recorded before the lookup, so it changes even if fetching the message then
		// throws.
		this.errorCode = paramString;
		// The "unknown error" text is used only when the chosen id equals -1.
		int resource = -1;

		if (paramString.equalsIgnoreCase("-1")) {
			resource = localResources.getIdentifier("com_lenovo_lsf_psauthen_error1", "string", str);
		} else {
			if (paramString.equalsIgnoreCase("101")) {
				resource = localResources.getIdentifier(
						"com_lenovo_lsf_psauthen_error4", "string", str);
			} else {
				if ((paramString.equalsIgnoreCase("100"))
						|| (paramString.equalsIgnoreCase("103"))
						|| (paramString.equalsIgnoreCase("135"))) {
					resource = localResources.getIdentifier(
							"com_lenovo_lsf_psauthen_error3", "string", str);
				} else {
					if (paramString.equalsIgnoreCase("105")) {
						resource = localResources.getIdentifier(
								"com_lenovo_lsf_psauthen_error5", "string", str);
					} else {
						if (paramString.equalsIgnoreCase("111")) {
							resource = localResources.getIdentifier(
									"com_lenovo_lsf_psauthen_error6", "string", str);
						} else {
							if (paramString.equalsIgnoreCase("151")) {
								resource = localResources.getIdentifier(
										"com_lenovo_lsf_psauthen_error7", "string", str);
							} else {
								if (paramString.equalsIgnoreCase("200")) {
									resource = localResources.getIdentifier(
											"com_lenovo_lsf_psauthen_error8", "string", str);
								} else {
									if (paramString.equalsIgnoreCase("202")) {
										resource = localResources.getIdentifier(
												"com_lenovo_lsf_psauthen_error2", "string", str);
									} else {
										if (paramString.equalsIgnoreCase("204")) {
											resource = ResourceUtil.getResId(paramContext, "string", 
													"psauthen_error10");
											// The common step at the end overwrites this with the
											// same result.
											this.errorMessage = ((resource != -1) ? localResources
													.getString(resource) : "unknown error");
										} else if (paramString
												.equalsIgnoreCase("999")) {
											resource = ResourceUtil.getResId(paramContext,
													"string", "psauthen_text20");
											this.errorMessage = ((resource != -1) ? localResources
													.getString(resource) : "unknown error");
										} else if (paramString
												.equalsIgnoreCase("120")) {
											resource = ResourceUtil.getResId(paramContext,
													"string", "tgt_error");
											this.errorMessage = ((resource != -1) ? localResources
													.getString(resource) : "unknown error");
										} else {
											resource = localResources.getIdentifier(
													"com_lenovo_lsf_psauthen_error8", "string", str);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		if (resource != -1) {
			this.errorMessage = localResources.getString(resource);
		} else{
			this.errorMessage = "unknown error";
		}

	}

	/**
	 * Always logs, but keeps the previous code and message when either argument is null.
	 */
	public synchronized void setError(String paramString1, String paramString2) {
		Logger.e("ErrorManager", "Error code = " + paramString1
				+ ";Error message = " + paramString2);
		if ((paramString1 == null) || (paramString2 == null)) {
			return;
		}

		this.errorCode = paramString1;
		this.errorMessage = paramString2;
	}
}
