// Stand-in for the Facebook Android SDK's GraphUser: the signed-in user of the stand-in Session.
package com.facebook.model;

public interface GraphUser {
	String getFirstName();
}
