package com.vellefen.sinaweibo.activity;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.vellefen.sinaweibo.AppDriver;

import org.junit.Before;
import org.junit.Rule;

/**
 * Shared steps of the tests that begin with alice logged in from the start (the people tests, channels and media).
 */
public abstract class PeopleTestBase {

	@Rule
	public final AppDriver app = new AppDriver();
	protected Activity main;

	@Before
	public void logIn() throws Exception {
		main = app.loginAlice();
	}

	/** Taps the link (an @name or a #topic#) in a status text on screen. */
	protected void tapLink(String link) {
		TextView tv = app.find(link);
		Spanned text = (Spanned) tv.getText();
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(link)) {
				span.onClick(tv);
				app.idle();
				return;
			}
		}
		throw new AssertionError("no link " + link + " in " + text);
	}

	protected String screen() {
		return app.texts().toString();
	}
}
