// Stand-in for the Facebook Android SDK's SessionState: the states that the stand-in Session reports.
package com.facebook;

public enum SessionState {
	OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED
}
