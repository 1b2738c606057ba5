package com.ixtalin.merchants.ui.adapter;

/**
 * Text for the review status of a shop or brand intent: "0" waiting, "1" accepted, "2" refused.
 * Any other value is shown as it is.
 */
final class IntentStatus {

	private IntentStatus() {
	}

	static String getName(String status) {
		if ("0".equals(status)) {
			return "待审核";
		} else if ("1".equals(status)) {
			return "已通过";
		} else if ("2".equals(status)) {
			return "未通过";
		}
		return status == null ? "" : status;
	}
}
