// Stands in for the Alipay payment SDK's PayTask: answers unpaid (6001, user cancelled) unless a test sets paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static boolean paid;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
				: "resultStatus={6001};memo={用户取消};result={}";
	}
}
