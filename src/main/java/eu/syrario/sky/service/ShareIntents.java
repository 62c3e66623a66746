/*
 * Builds ready-to-start intents for rating the app in a store client, sharing a store link as
 * plain text, and sending an email through a chooser; ShareContent carries the email fields.
 * createRateIntent probes the package manager first and returns null when nothing handles market
 * links, so callers must check the result before starting it.
 */
package eu.syrario.sky.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ShareIntents {

    public static Intent createRateIntent(Context context) {
        Intent intent = null;

        if (isMarketAvailable(context)) {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            intent = new Intent(Intent.ACTION_VIEW, uri);

            // The store page opens in a new task as its own document and is not kept in the back
            // stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }

        return intent;
    }

    public static Intent createShareAppIntent(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=eu.example.sky");
        intent.setType("text/plain");
        return intent;
    }

    public static Intent createEmailIntent(ShareContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/email");
        // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { content.getEmail() });
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, content.getText());
        return Intent.createChooser(intent,
                content.getTitle());
    }

	/**
	 * Any market-scheme URI serves as a probe; an empty match list means no installed activity can
	 * open store links.
	 */
	private static boolean isMarketAvailable(Context context) {
		Intent marketIntent = new Intent();
		marketIntent.setAction(android.content.Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse("market://search?q=foo"));
		return !context.getPackageManager().queryIntentActivities(marketIntent, 0).isEmpty();
	}

    /**
     * Fluent holder whose setters return the same instance for chaining; fields left unset stay
     * null and are put into the intent as null.
     */
    public static final class ShareContent {

        private String email;
        private String subject;
        private String text;
        private String title;

        public String getEmail() {
            return email;
        }

        public ShareContent setEmail(String email) {
            this.email = email;
            return this;
        }

        public String getSubject() {
            return subject;
        }

        public ShareContent setSubject(String subject) {
            this.subject = subject;
            return this;
        }

        public String getText() {
            return text;
        }

        public ShareContent setText(String text) {
            this.text = text;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public ShareContent setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
