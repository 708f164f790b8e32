/*
 * Holds the latest error code and message in a lazily created singleton whose instance methods are
 * synchronized. resolveErrorMessage and updateErrorMessage both map a server code to a localized
 * string resource and store the pair. setError stores a code and message given directly, and
 * callers read the pair back through the two getters.
 */
package com.lenovo.lsf.lenovoid.utility;

import android.content.Context;
import android.content.res.Resources;

import com.lenovo.lsf.lenovoid.resource.ResourceUtil;

public class ErrorManager {
	private static ErrorManager instance;
	/**
	 * Last stored error code; null until a resolve, update or setError call.
	 */
	private String errorCode;
	private String errorMessage;

	private ErrorManager() {
	}

	/**
	 * Synchronized on the class, so concurrent first calls cannot create two instances.
	 */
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

	/**
	 * code must be non-null. Codes are compared as text in a fixed chain: "100", "103" and "135"
	 * share one message, and an unlisted code such as "300" gets the same message as "200". Both
	 * message and code are stored before the message is returned.
	 */
	public synchronized String resolveErrorMessage(Context context,
			String code) {
		
		String message = context.getResources().getString(
				code.equalsIgnoreCase("-1") ? 
						ResourceUtil.getResId(context, "string", "psauthen_error1")
						: code.equalsIgnoreCase("101") ? 
								ResourceUtil.getResId(context, "string", "psauthen_error4") 
								: ((code.equalsIgnoreCase("100"))
										|| (code.equalsIgnoreCase("103")) || (code
											.equalsIgnoreCase("135"))) ? 
											ResourceUtil.getResId(context, "string","psauthen_error3")
											: code.equalsIgnoreCase("105") ? 
													ResourceUtil.getResId(context, "string", "psauthen_error5") 
													: code.equalsIgnoreCase("111") ? 
															ResourceUtil.getResId(context, "string","psauthen_error6")
															: code .equalsIgnoreCase("151") ? 
																	ResourceUtil.getResId(context, "string","psauthen_error7") 
																	: code.equalsIgnoreCase("200") ? 
																			ResourceUtil.getResId(context, "string", "psauthen_error8")
																			: code.equalsIgnoreCase("202") ? 
																					ResourceUtil.getResId(context, "string", "psauthen_error2") 
																					: code .equalsIgnoreCase("204") ? 
																							ResourceUtil.getResId(context, "string", "psauthen_error10") 
																							: code .equalsIgnoreCase("999") ? 
																									ResourceUtil.getResId(context, "string", "psauthen_text20") 
																									: code.equalsIgnoreCase("120") ? 
																											ResourceUtil.getResId(context, "string", "tgt_error")
																											: code .equalsIgnoreCase("121") ? 
																													ResourceUtil.getResId(context, "string", "lenovouser_login_error13") 
																													: code.equalsIgnoreCase("195") ? 
																															ResourceUtil.getResId(context, "string", "psauthen_error9") 
																															: code .equalsIgnoreCase("903") ? 
																																	ResourceUtil.getResId(context, "string", "avatartoo_often") 
																																	: code .equalsIgnoreCase("1002") ?
																																			ResourceUtil.getResId(context, "string", "alias_used")
																																			: ResourceUtil.getResId(context, "string", "psauthen_error8"));
		this.errorMessage = message;
		this.errorCode = code;

		return this.errorMessage;
	}

	public synchronized void updateErrorMessage(String code,
			Context context) {
		// If the context cannot supply its package name or resources, the error is printed and the
		// stored pair is left unchanged.
		String packageName;
		Resources resources;
		try {
			packageName = context.getPackageName();
			resources = context.getResources();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		this.errorCode = code;
		// Most codes look up prefixed resource names through getIdentifier in this app's package.
		// "204", "999" and "120" use ResourceUtil instead, and their message is set again by the
		// final branch.
		int resource = -1;

		if (code.equalsIgnoreCase("-1")) {
			resource = resources.getIdentifier("com_lenovo_lsf_psauthen_error1", "string", packageName);
		} else {
			if (code.equalsIgnoreCase("101")) {
				resource = resources.getIdentifier(
						"com_lenovo_lsf_psauthen_error4", "string", packageName);
			} else {
				if ((code.equalsIgnoreCase("100"))
						|| (code.equalsIgnoreCase("103"))
						|| (code.equalsIgnoreCase("135"))) {
					resource = resources.getIdentifier(
							"com_lenovo_lsf_psauthen_error3", "string", packageName);
				} else {
					if (code.equalsIgnoreCase("105")) {
						resource = resources.getIdentifier(
								"com_lenovo_lsf_psauthen_error5", "string", packageName);
					} else {
						if (code.equalsIgnoreCase("111")) {
							resource = resources.getIdentifier(
									"com_lenovo_lsf_psauthen_error6", "string", packageName);
						} else {
							if (code.equalsIgnoreCase("151")) {
								resource = resources.getIdentifier(
										"com_lenovo_lsf_psauthen_error7", "string", packageName);
							} else {
								if (code.equalsIgnoreCase("200")) {
									resource = resources.getIdentifier(
											"com_lenovo_lsf_psauthen_error8", "string", packageName);
								} else {
									if (code.equalsIgnoreCase("202")) {
										resource = resources.getIdentifier(
												"com_lenovo_lsf_psauthen_error2", "string", packageName);
									} else {
										if (code.equalsIgnoreCase("204")) {
											resource = ResourceUtil.getResId(context, "string", 
													"psauthen_error10");
											this.errorMessage = ((resource != -1) ? resources
													.getString(resource) : "unknown error");
										} else if (code
												.equalsIgnoreCase("999")) {
											resource = ResourceUtil.getResId(context,
													"string", "psauthen_text20");
											this.errorMessage = ((resource != -1) ? resources
													.getString(resource) : "unknown error");
										} else if (code
												.equalsIgnoreCase("120")) {
											resource = ResourceUtil.getResId(context,
													"string", "tgt_error");
											this.errorMessage = ((resource != -1) ? resources
													.getString(resource) : "unknown error");
										} else {
											// An unlisted code gets the message of "200".
											resource = resources.getIdentifier(
													"com_lenovo_lsf_psauthen_error8", "string", packageName);
										}
									}
								}
							}
						}
					}
				}
			}
		}

		// A resource of -1 stores the text "unknown error"; any other id is read from this
		// context's resources.
		if (resource != -1) {
			this.errorMessage = resources.getString(resource);
		} else{
			this.errorMessage = "unknown error";
		}

	}

	/**
	 * The code and message are logged even when one is null, but a null in either keeps the
	 * previous pair.
	 */
	public synchronized void setError(String code, String message) {
		Logger.e("ErrorManager", "Error code = " + code
				+ ";Error message = " + message);
		if ((code == null) || (message == null)) {
			return;
		}

		this.errorCode = code;
		this.errorMessage = message;
	}
}
