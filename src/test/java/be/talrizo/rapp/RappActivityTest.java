/*
 * Launches RappActivity under Robolectric with launcher or link intents and drives it as Android
 * would, through key presses, menu clicks, WebView client callbacks and activity results, then
 * reads the outcomes back from shadows. Each launch replaces the shared controller and activity
 * fields, so the lookup helpers read from the latest activity, and tests that launch several times
 * check only the last one.
 */
package be.talrizo.rapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import be.talrizo.rapp.youtube.R;

import com.lamerman.FileDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One test a job of RappActivity, started as Android starts it, with the stand-in servers up. */
@RunWith(RobolectricTestRunner.class)
public class RappActivityTest {
	private static final String MP4_URL = "http://m.youtube.com/media/mp4VideoId1.mp4";

	private ActivityController<RappActivity> controller;
	private RappActivity activity;

	private void launch(Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so startup toasts,
		// dialogs and page loads have already happened; the previous activity is not destroyed.
		controller = Robolectric.buildActivity(RappActivity.class, intent).setup();
		activity = controller.get();
	}

	private void launchMain() {
		launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	private void launchView(String link) {
		// As when another app opens a link with this one.
		launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}

	private WebView web() {
		// Looked up by the string resource ID R.string.app_name, not an R.id value.
		return (WebView) activity.findViewById(R.string.app_name);
	}

	private VideoView video() {
		return (VideoView) activity.findViewById(R.id.videoView1);
	}

	private String playing() {
		// Null when the current activity gave its video view no URI.
		return shadowOf(video()).getVideoURIString();
	}

	private void back() {
		// Calls onKeyDown directly, skipping window dispatch, so only the activity's own back
		// handling runs.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static String dialogText(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.txtInfo)).getText().toString();
	}

	@Test
	public void startChecksLicenceShowsRegisterDialogAndLoadsHomepage() {
		launchMain();
		assertTrue(ShadowToast.shownToastCount() >= 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(dialogText(dialog).contains("UNREGISTERED App"));
		// "rror" matches both Error and error.
		assertFalse(dialogText(dialog).contains("rror"));
		assertEquals(activity.getString(R.string.homepage), shadowOf(web()).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web().getVisibility());
		assertEquals(View.GONE, video().getVisibility());

		ProgressBar bar = (ProgressBar) activity.findViewById(R.id.progressBar1);
		// Fed through the activity's WebChromeClient: 40 shows the bar at 40, and 100 hides it.
		shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 40);
		assertEquals(40, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 100);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void registerDialogButtons() {
		launchMain();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String id = ((TextView) dialog.findViewById(R.id.txtUserID)).getText().toString();
		// 36 characters, the length of a hyphenated UUID string.
		assertEquals(36, id.length());

		dialog.findViewById(R.id.btnRegister).performClick();
		// getNextStartedActivity removes what it returns, so the next call sees only the intent
		// from the image click.
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pay.getAction());
		assertTrue(pay.getDataString().endsWith(id));
		dialog.findViewById(R.id.imgRegister).performClick();
		assertEquals(pay.getData(), shadowOf(activity).getNextStartedActivity().getData());

		// Checking payment swaps the dialog for a new one, which cancel dismisses.
		dialog.findViewById(R.id.btnCheckPayment).performClick();
		Dialog fresh = ShadowDialog.getLatestDialog();
		assertNotSame(dialog, fresh);
		assertFalse(dialog.isShowing());
		assertTrue(fresh.isShowing());
		fresh.findViewById(R.id.btnCancel).performClick();
		assertFalse(fresh.isShowing());
	}

	@Test
	public void youtubeLinksFromOutsidePlay() {
		// Each launchView makes a new activity.
		launchView("vnd.youtube:mp4VideoId1?feature=share");
		assertEquals(MP4_URL, playing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Playing video: Standin_video_mp4VideoId1"));
		assertEquals(View.GONE, web().getVisibility());

		launchView("http://m.youtube.com/watch?v=mp4VideoId1&feature=share");
		assertEquals(MP4_URL, playing());

		// This ID is expected to have only a .3gp file, so get_video_info fails and the rtsp link
		// from the watch page is played.
		launchView("http://m.youtube.com/watch?v=rtspOnly3gp");
		assertEquals("rtsp://m.youtube.com/media/rtspOnly3gp.3gp", playing());

		launchView("vnd.youtube:webmOnlyVid?feature=share"); // no MP4 and no reason
		assertEquals("\nPlayback won't work via this app.", ShadowToast.getTextOfLatestToast());
		launchView("vnd.youtube:noSuchVid01?feature=share"); // watch page without rtsp link
		assertEquals("No rtsp link found.\nPlayback won't work via this app.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, playing());
	}

	@Test
	public void otherMediaLinkPlaysAsGiven() {
		launchView("rtsp://media.example/clip.3gp");
		assertEquals("rtsp://media.example/clip.3gp", playing());
		assertEquals(View.VISIBLE, video().getVisibility());
	}

	@Test
	public void browsingKeepsLinksAndPlaysYoutubeOnce() {
		launchMain();
		WebViewClient client = shadowOf(web()).getWebViewClient();
		// true means the client handled the URL: an ordinary page loads in the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(web(), "http://www.player.example/page"));
		assertEquals("http://www.player.example/page", shadowOf(web()).getLastLoadedUrl());

		assertTrue(client.shouldOverrideUrlLoading(web(), "http://m.youtube.com/watch?v=mp4VideoId1"));
		assertEquals(MP4_URL, playing());

		int toasts = ShadowToast.shownToastCount();
		// Two callbacks for one rtsp-only watch URL must start playback once.
		client.onPageFinished(web(), "http://m.youtube.com/watch?v=rtspOnly3gp");
		client.onLoadResource(web(), "http://m.youtube.com/watch?v=rtspOnly3gp");
		assertEquals("rtsp://m.youtube.com/media/rtspOnly3gp.3gp", playing());
		assertEquals(toasts + 2, ShadowToast.shownToastCount()); // the reason and one "Playing video"

		final boolean[] cancelled = { false };
		// With a null SslError the handler must be cancelled and a toast naming SSL shown.
		client.onReceivedSslError(web(), new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, null);
		assertTrue(cancelled[0]);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("SSL"));
	}

	@Test
	public void bannerTapLoadsSite() {
		launchView("rtsp://media.example/clip.3gp");
		activity.findViewById(R.id.txtBanner1).performClick();
		assertEquals("http://www.player.example", shadowOf(web()).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web().getVisibility());
	}

	@Test
	public void downloadIsRefusedBehindLicence() {
		launchView("vnd.youtube:mp4VideoId1?feature=share");
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.mnuDownloadLastVideo));
		assertEquals("DRM problem, internal CRC/login error!", ShadowToast.getTextOfLatestToast());
		// Besides the toast, a new register dialog replaces the one from launch.
		assertNotSame(first, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void openVideoFromDisk() {
		launchMain();
		shadowOf(activity).clickMenuItem(R.id.mnuOpenVideo);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(FileDialog.class.getName(), pick.getComponent().getClassName());
		assertEquals("/sdcard", pick.getStringExtra("START_PATH"));
		assertEquals(1, pick.getIntExtra("SELECTION_MODE", 0));

		// Delivers the picked path to onActivityResult as a RESULT_OK from the picker.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("RESULT_PATH", "/sdcard/clip.mp4"));
		assertEquals("/sdcard/clip.mp4", playing());
	}

	@Test
	public void refreshAndQuit() {
		launchView("rtsp://media.example/clip.3gp");
		shadowOf(activity).clickMenuItem(R.id.mnuRefresh);
		assertEquals(1, shadowOf(web()).getReloadInvocations());
		assertEquals(View.VISIBLE, web().getVisibility());
		shadowOf(activity).clickMenuItem(R.id.mnuQuit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backClosesVideoThenWalksHistoryThenFinishes() {
		launchView("rtsp://media.example/clip.3gp");
		// With a video showing, back hides it and shows the web view, whose last loaded URL is the
		// homepage.
		back();
		assertEquals(View.GONE, video().getVisibility());
		assertEquals(View.VISIBLE, web().getVisibility());
		assertEquals(activity.getString(R.string.homepage), shadowOf(web()).getLastLoadedUrl());

		// The shadow's history flag picks between going back in the WebView and finishing.
		shadowOf(web()).setCanGoBack(true);
		back();
		assertEquals(1, shadowOf(web()).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		shadowOf(web()).setCanGoBack(false);
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rotationHidesBannerInLandscape() {
		launchMain();
		// A copy of the current configuration, so only the orientation changes.
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(config);
		assertEquals(View.GONE, activity.findViewById(R.id.txtBanner1).getVisibility());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(config);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txtBanner1).getVisibility());
	}

	@Test
	public void youtubeIdRules() {
		// IDs come from the vnd.youtube form before '?', from v= anywhere in the query, or from
		// docid=; '-' and '_' are allowed.
		assertEquals("abcdefghijk", RappActivity.checkUrlForYoutubeID("vnd.youtube:abcdefghijk?x=1"));
		assertEquals("abcdefghijk", RappActivity.checkUrlForYoutubeID("http://h/watch?feature=x&v=abcdefghijk"));
		assertEquals("abcdefghijk", RappActivity.checkUrlForYoutubeID("http://h/watch?v=abcdefghijk&f=1"));
		assertEquals("abc-efg_ijk", RappActivity.checkUrlForYoutubeID("http://h/p?x=1&docid=abc-efg_ijk&y"));
		String noQuery = "vnd.youtube:abcdefghijk";
		// == checks identity: when no ID is found the same input object comes back, here for a
		// vnd.youtube link without '?' and below for a 5-character v value.
		assertTrue(noQuery == RappActivity.checkUrlForYoutubeID(noQuery));
		String notAnId = "http://h/watch?v=short";
		assertTrue(notAnId == RappActivity.checkUrlForYoutubeID(notAnId));
		// An ID is exactly 11 characters, so '!' and a 12th character both fail.
		assertFalse(RappActivity.isYoutubeId("abcdefghij!"));
		assertFalse(RappActivity.isYoutubeId("abcdefghijkl"));
	}

	@Test
	public void rsplitRules() {
		// Gives the text between the key and the next end mark; it is empty when the key is
		// missing, when no end mark follows, or when the input is empty.
		assertEquals("Foo", RappActivity.Rsplit("x&title=Foo&y", "&title=", "&"));
		assertEquals("", RappActivity.Rsplit("x&y=Foo&z", "&title=", "&"));
		assertEquals("", RappActivity.Rsplit("x&title=Foo", "&title=", "&"));
		assertEquals("", RappActivity.Rsplit("", "&title=", "&"));
	}

	@Test
	public void playMediaTitleRules() {
		launchView("rtsp://media.example/clip.3gp");
		// Spaces become underscores and hyphens go, so "a b-c d e f g" gives a_bc_d_e_f_g; a short
		// title like a_b gets 13 digits appended, and a 34-character one is cut to 30.
		activity.playMedia("u", "a b-c d e f g");
		assertEquals("Playing video: a_bc_d_e_f_g\n\nu", ShadowToast.getTextOfLatestToast());
		activity.playMedia("u", "a b");
		assertTrue(ShadowToast.getTextOfLatestToast().matches("Playing video: a_b\\d{13}\n\nu"));
		activity.playMedia("u", "0123456789012345678901234567890123");
		assertEquals("Playing video: 012345678901234567890123456789\n\nu", ShadowToast.getTextOfLatestToast());
	}
}
