// Stand-in for the Facebook Android SDK's WebDialog: the feed page can't be reached here, so a plain
// dialog shows the story's name, caption and description, with Share and Cancel.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends AlertDialog {

	private WebDialog(Context context, Bundle params, final OnCompleteListener listener) {
		super(context);
		setTitle(params.getString("name"));
		setMessage(params.getString("caption") + "\n\n" + params.getString("description"));
		setButton(BUTTON_POSITIVE, "Share", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle values = new Bundle();
				// This stub makes up a random UUID as post_id, whereas the SDK reports the id of
				// the post the server created.
				values.putString("post_id", UUID.randomUUID().toString());
				listener.onComplete(values, null);
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onComplete(null, new FacebookOperationCanceledException());
			}
		});
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Bundle params;
		private OnCompleteListener listener;

		/**
		 * The session is ignored here, whereas the SDK's builder takes its access token.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.params = params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, params, listener);
		}
	}
}
