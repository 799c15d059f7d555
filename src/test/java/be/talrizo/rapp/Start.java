/*
 * Launches RappActivity once under Robolectric and prints what a user would see: each toast shown,
 * the register dialog's text and device ID if a dialog is showing, the WebView's last loaded URL
 * and the VideoView's URI. With no link system property it sends the launcher intent; otherwise it
 * opens the link with ACTION_VIEW. It asserts nothing.
 */
package be.talrizo.rapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import be.talrizo.rapp.youtube.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: does the host's part as Android would and prints what the screen shows.
 * Left out of the default test run; the README gives the command (-Dlink=... opens a link).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		String link = System.getProperty("link");
		Intent intent = link == null
				? RuntimeEnvironment.getApplication().getPackageManager()
						.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
				: new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		RappActivity activity = Robolectric.buildActivity(RappActivity.class, intent).setup().get();

		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
			System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// getLatestDialog gives null when no dialog was created.
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog: " + ((TextView) dialog.findViewById(R.id.txtInfo)).getText()
					+ "\ndevice ID: " + ((TextView) dialog.findViewById(R.id.txtUserID)).getText());
		System.out.println("web page: " + shadowOf((WebView) activity.findViewById(R.string.app_name)).getLastLoadedUrl());
		System.out.println("video: " + shadowOf((VideoView) activity.findViewById(R.id.videoView1)).getVideoURIString());
	}
}
