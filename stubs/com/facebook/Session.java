// Stand-in for the Facebook Android SDK's Session: the sign-in service can't be reached here, so a
// plain dialog asks for a first name, and granted permissions are kept in memory.
package com.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class Session {
	private static Session activeSession;

	private final StatusCallback callback;
	private final List<String> permissions = new ArrayList<String>();
	private boolean opened;
	private String firstName;

	private Session(StatusCallback callback) {
		this.callback = callback;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * With the login UI allowed, shows the sign-in dialog: OK opens the session and makes it the
	 * active one, Cancel leaves it closed. Either way the callback is told. Without the login UI
	 * there is no stored sign-in to open, so null is returned.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (!allowLoginUI) {
			return null;
		}
		final Session session = new Session(callback);
		final EditText input = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle("Sign in").setMessage("First name:").setView(input)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						session.firstName = input.getText().toString().trim();
						session.opened = true;
						activeSession = session;
						session.callback.call(session, SessionState.OPENED, null);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						session.callback.call(session, SessionState.CLOSED_LOGIN_FAILED, null);
					}
				}).show();
		return session;
	}

	public boolean isOpened() {
		return opened;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	/** Grants what the request asks for and tells the session's callback. */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		permissions.addAll(request.permissions);
		callback.call(this, SessionState.OPENED_TOKEN_UPDATED, null);
	}

	/** No activity is started for a result here, so there is none to take. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		opened = false;
		permissions.clear();
	}

	String getFirstName() {
		return firstName;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
			return this;
		}

		public NewPermissionsRequest setRequestCode(int requestCode) {
			return this;
		}
	}
}
