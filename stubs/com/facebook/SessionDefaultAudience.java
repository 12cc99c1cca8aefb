// Stand-in for the Facebook Android SDK's SessionDefaultAudience.
package com.facebook;

public enum SessionDefaultAudience {
	FRIENDS
}
