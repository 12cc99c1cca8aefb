// Stand-in for the Facebook Android SDK's FacebookOperationCanceledException: what a cancelled
// dialog reports.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	private static final long serialVersionUID = 1L;
}
