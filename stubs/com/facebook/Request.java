// Stand-in for the Facebook Android SDK's Request: the Graph server can't be reached here, so the
// me-request answers with the user who signed in to the stand-in Session.
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {

	public static void executeMeRequestAsync(final Session session, GraphUserCallback callback) {
		GraphUser user = new GraphUser() {
			@Override
			public String getFirstName() {
				return session.getFirstName();
			}
		};
		callback.onCompleted(user, new Response());
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}
}
