/*
 * Hosts a full-screen web view and a video view and switches between them, so that YouTube links
 * met while browsing, or passed in by a VIEW intent, are turned into a direct stream URL and
 * played in the built-in player. checkUrlForYoutubeID pulls an 11-character id out of a link, or
 * hands the link back unchanged. loadYoutubeID fetches video info for that id and passes the
 * chosen URL to playMedia, which records it in lastMediaPlayed and lastMediaPlayedTitle.
 * downloadMedia later reuses those two fields to save the stream on a worker thread, which reports
 * back only through messageHandler messages so that toasts and progress bars change on the UI
 * thread.
 */
package be.talrizo.rapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import be.talrizo.rapp.youtube.R;

import com.lamerman.FileDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RappActivity extends Activity {
	private Rdrm drm;
	private WebView myWebView;
	private VideoView video;

	/**
	 * Created as a field, so it is bound to the thread that builds the activity. Worker threads
	 * post here instead of touching views: what 1 shows the "text" extra as a toast, and what 2
	 * creates or updates the progress bar whose view id is the download number.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				say(msg.getData().getString("text"));
				break;
			case 2:
				//progress updater
				//get progressbar by id, so we can change the right progressbar!
				final int id = msg.getData().getInt("id"); //auto-increment id
				ProgressBar bar = (ProgressBar) findViewById(id); //lookup progressbar by id(inside XML/layout)
				final LinearLayout l = (LinearLayout) findViewById(R.id.baseRLinearLayout);
				
				int total = msg.getData().getInt("total");
				final int current = msg.getData().getInt("progress");
				// The long cast keeps current * 100 from overflowing int on large byte counts. For
				// example, current 3072 and total 4096 give 75. saveFile never sends a total of
				// zero.
				int progress = (int) ((long) current * 100 / total);
				final String text = msg.getData().getString("text"); //extra
				if (bar == null) { //progressbar doesn't exist yet, so we create one and init it
					// The bar is created lazily on the first message for a new id and is then
					// found again by that id on later messages.
					bar = (ProgressBar) getLayoutInflater().inflate(R.layout.progress, null);
					bar.setId(id);
					l.addView(bar);
				}
				// The removal check below fires only on saveFile's closing 100/100 message (100 <=
				// 101). The opening 0-of-10 message and every loop message, with current 1024*n
				// and total 1024*(n+1), fail total <= current + 1.
				bar.setProgress(progress);
				// The listener is replaced on every message, so a tap reports the byte count
				// captured from the latest update.
				bar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						//download progress info
						say("Progress download " + id + ": " + current / 1024 + "Kb downloaded...\nFile: " + text, Toast.LENGTH_SHORT);
					}
				});

				//hide/free progressbar when done
				if (total <= current + 1 || (total == 100 && current == 100))
					l.removeView(bar);
				break;
			}
		}
	};

	/**
	 * Bumped once per download in saveFile, and the new value is used directly as that download's
	 * progress bar view id.
	 */
	private int downloadProgressID = 0;

	/**
	 * An empty value means nothing has been played yet, and downloadMedia then has nothing to
	 * save.
	 */
	private String lastMediaPlayed = "";
	/**
	 * Holds the sanitized, length-limited title that playMedia builds; saveFile uses it as the
	 * file name once ".mp4" is added.
	 */
	private String lastMediaPlayedTitle = "";//used for file renaming
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//require these settings before super(onCreate) is started
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Like the title request above, the window flags must be set before setContentView runs
		// further down.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			// The versionCode is kept as a String because it is compared with
			// drm.userinfo.currentAppVersion by string equality.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "";
			drm = new Rdrm(this, messageHandler, "YOUR_APP_ID", version);

			//Check for login now
			boolean loginOK = drm.checkAccess();

			if (!loginOK) {
				say("player.example player Login FAILED for ID: " + drm.getID() + "  " + drm.userinfo.paymentURL + drm.userinfo.errors);
				drm.showRegisterDialog(); //show register dialog
			}

			//Check for updates
			if (!version.equals(drm.userinfo.currentAppVersion)) {
				// The notice appears on any mismatch, whether the server reports an older or a
				// newer version.
				say("There is a update available for this player by player.example!" + drm.userinfo.errors);
			}
			
			//Print extra info/errors reported by the DRM module
			if (!drm.userinfo.errors.equals(""))
				say(drm.userinfo.errors);

		} catch (PackageManager.NameNotFoundException e) {
			say("Error starting DRM module, update your app on http://player.example");
		}

		super.onCreate(savedInstanceState);

		// Every findViewById call below, including those inside load, depends on this layout
		// already being inflated.
		setContentView(R.layout.main);

		video = (VideoView) findViewById(R.id.videoView1);
		video.setSaveEnabled(true);

		// load must follow the video lookup above, because its intent branch may call playMedia,
		// which uses the video field.
		load(savedInstanceState);

		//Enable website/pro button
		TextView banner = (TextView) findViewById(R.id.txtBanner1);
		banner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myWebView.loadUrl("http://www.player.example");
				myWebView.setVisibility(View.VISIBLE);
				// Wide viewport is switched on only when the banner opens this site, and it stays
				// on for later pages.
				myWebView.getSettings().setUseWideViewPort(true);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.mnuDownloadLastVideo:
			// Downloading needs both checksum fields to match and valid_login to be set; otherwise
			// the register dialog is shown instead.
			if (drm.userinfo.Csum.equals(drm.userinfo.Csum2) && drm.userinfo.valid_login) //check if user is logged-in
				downloadMedia();
			else {
				say("DRM problem, internal CRC/login error!");
				drm.showRegisterDialog();
			}
			break;
		case R.id.mnuOpenVideo:
			openVideoFromDisk();
			break;
		case R.id.mnuRefresh:
			myWebView.setVisibility(View.VISIBLE);
			myWebView.reload();
			break;
		case R.id.mnuQuit:
			finish();
			break;
		case R.id.mnuRegisterApp:
			drm.showRegisterDialog();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		//fix videoplayer size
		video.getHolder().setSizeFromLayout();

		//hide banner in landscape mode
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			findViewById(R.id.txtBanner1).setVisibility(View.GONE);
		else
			findViewById(R.id.txtBanner1).setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in three steps: a visible video is closed and the web view shown again,
		// reloading the home page if no URL is loaded; else web history is popped; else the
		// activity finishes. Back always returns true, so the system never sees it.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//video is showing ?
			if (video.getVisibility() == View.VISIBLE) {
				video.setVisibility(View.GONE);

				//restore website
				if (myWebView.getUrl() == null) { //if not currently loaded:Load home-URL
					myWebView.loadUrl(getString(R.string.homepage));
				}
				myWebView.setVisibility(View.VISIBLE);
			}
			//check if webview has a history(previous page)
			else if (myWebView.canGoBack()) {
				myWebView.goBack();
				//else exit, we are at the startpage
			} else {
				this.finish();
			}
		} else {
			//let Android handle keypress(don't pass to webview)
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	//here to disable default-save
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Does work only while myWebView is null, so a repeat call on the same instance keeps the
	 * current page and settings.
	 */
	public void load(Bundle savedInstanceState) {
		//Load webpage on startup or reload when just closed(no need to recreate webview object)
		if (myWebView == null) {
			//Load configuration per client/app
			
			myWebView = (WebView) findViewById(R.string.app_name);
			myWebView.setWebViewClient(new RWebViewClient());

			WebSettings webSettings = myWebView.getSettings();
			// Zoom controls are enabled only when the showZoom string resource is exactly "true".
			webSettings.setBuiltInZoomControls(getString(R.string.showZoom).equals("true"));//enable/disable zoom
			webSettings.setJavaScriptEnabled(true);
			webSettings.setPluginsEnabled(false);
			//print user-agent
			Log.v("UserAgent", webSettings.getUserAgentString());
			
			//webkit view client
			final ProgressBar progressbar = (ProgressBar) findViewById(R.id.progressBar1);
			myWebView.setWebChromeClient(new WebChromeClient() {				
				public void onProgressChanged(WebView view, int progress) {
					// The page progress bar is hidden when loading reaches 100 or while the web
					// view is hidden behind the video.
					progressbar.setProgress(progress);
					//hide/show progressbar
					if (progress == 100 || myWebView.getVisibility() == View.GONE)
						progressbar.setVisibility(View.GONE);
					else
						progressbar.setVisibility(View.VISIBLE);
				}
			});
			

			//Check if we got started with appIntent (outside webview) => So called Intent
			Intent intent = getIntent();
			Log.v("intent action", intent.getAction());
			if (intent.getAction().equals(Intent.ACTION_VIEW)) { //Yes we got called
				String intentData = intent.getData().toString();
				Log.v("intent data", intentData);

				String youtubeID = checkUrlForYoutubeID(intentData);
				// An identity comparison works here because checkUrlForYoutubeID returns the very
				// String object it received when no id is found.
				if (youtubeID != intentData) { //App called with Youtube video ID link
					Log.v("YoutubeID", youtubeID);
					try {
						loadYoutubeID(youtubeID);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else { //App called with unknown link(play directly in videoplayer)
					//play rtsp without browser!
					playMedia(intentData);
				}

			} else { //app started normally

				// A non-null bundle means the activity is being recreated, so the home page is not
				// loaded again.
				if (savedInstanceState == null)//only load when activity newly created
					myWebView.loadUrl(getString(R.string.homepage));

				video.setVisibility(View.GONE);
				myWebView.setVisibility(View.VISIBLE);
			}
		}
	}

	private class RWebViewClient extends WebViewClient {
		/**
		 * Shared by onLoadResource and onPageFinished so that the same id found by both callbacks
		 * starts playback once. shouldOverrideUrlLoading neither reads nor updates it.
		 */
		String lastFoundID = "";//check ID to prevent it from playing the video multiple times

		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			Log.v("onLoadResource:url", url);
			String maybeID = checkUrlForYoutubeID(url);
			if (!maybeID.equals(url) && !maybeID.equals(lastFoundID)) { //valid link found, so play video
				Log.v("onLoadResource found", maybeID);

				try {
					lastFoundID = maybeID;
					loadYoutubeID(maybeID);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Always returns true and loads the URL itself. When an id is found and loadYoutubeID
		 * completes, navigation stops there; if loadYoutubeID throws, control falls through and
		 * the page loads as a normal link with the video hidden.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.v("url", url);
			String maybeID = checkUrlForYoutubeID(url);
			if (url != maybeID) { //valid link found, so play video
				Log.v("shouldOverrideUrlLoading found", maybeID);
				try {
					loadYoutubeID(maybeID);
					return true;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			video.setVisibility(View.GONE);
			myWebView.setVisibility(View.VISIBLE);

			view.loadUrl(url);
			return true;

		}

		public void onPageFinished(WebView view, String url) {			
			Log.v("onPageFinished", url);
			String maybeID = checkUrlForYoutubeID(url);

			if (!url.equals(maybeID) && !maybeID.equals(lastFoundID)) { //valid link found, so play video
				Log.v("onPageFinished found", maybeID);
				try {
					lastFoundID = maybeID;
					loadYoutubeID(maybeID);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		//reject pages with certificate errors
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling the handler makes the web view abort this load instead of proceeding.
			say("There was an error with the site's SSL-certificate...\nPage blocked.");
			handler.cancel();
		}
	}

	// some helper functions
	/**
	 * Downloads the resource at the specified address and returns it as a string.
	 * 
	 * @param address
	 * @return String
	 * @throws URISyntaxException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static String Ajax(String address) throws URISyntaxException, ClientProtocolException, IOException {
		// A new client is built on each call. The body is read line by line and each line is
		// followed by the platform separator, so the result ends with one; for example "a\nb"
		// comes back as "a\nb\n" on Android.
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet();
		request.setURI(new URI(address));
		HttpResponse response = httpClient.execute(request);

		BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

		StringBuffer sb = new StringBuffer("");
		String line = "";
		String NL = System.getProperty("line.separator");
		while ((line = in.readLine()) != null) {
			sb.append(line + NL);
		}
		in.close();

		return sb.toString();
	}

	public void downloadMedia() {
		if (lastMediaPlayed.indexOf("rtsp://") != -1) {
			say("Sorry, this type of download is not supported. (encrypted file)");
		} else if (!lastMediaPlayed.equals("")) { //only try to download when a previous media was selected

			// The URL is copied before the thread starts, so a later playMedia cannot change which
			// stream this thread fetches. The file name, however, is read from
			// lastMediaPlayedTitle when the thread runs.
			final String url = lastMediaPlayed;
			new Thread() {
				public void run() {
					try {
						Log.v("Downloading", lastMediaPlayed);
						InputStream in = openHttpConnection(url);
						// openHttpConnection returns null on any non-200 reply or connection
						// error.
						if (in == null) {
							threadSay("Download failed: " + url);
							return;
						}
						String filename = lastMediaPlayedTitle;
						filename += ".mp4";
						saveFile(in, filename);
						in.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}.start();
		} else {
			say("No download found");
		}
	}

	/**
	 * Builds a what=1 message so that a worker thread can show a toast through messageHandler.
	 */
	private void threadSay(String text) {
		Message msg = Message.obtain();
		msg.what = 1;
		Bundle b = new Bundle();
		b.putString("text", text);
		msg.setData(b);

		messageHandler.sendMessage(msg);
	}

	/**
	 * Builds a what=2 message; the id picks the progress bar, and progress and total are raw
	 * counts that the handler turns into a percentage.
	 */
	private void threadProgress(int id, String text, int progress, int total) {
		Message msg = Message.obtain();
		msg.what = 2;
		Bundle b = new Bundle();
		b.putString("text", text);
		b.putInt("progress", progress);
		b.putInt("total", total);
		b.putInt("id", id);
		msg.setData(b);

		messageHandler.sendMessage(msg);
	}

	private void saveFile(InputStream in, String filename) {
		String dloadFolder = Environment.getExternalStorageDirectory().toString();
		threadSay("Starting download " + filename);
		
		//create and set progressbar
		final int progressID = ++downloadProgressID;
		// This 0-of-10 message creates the bar at 0% before any bytes arrive.
		threadProgress(progressID, filename, 0, 10);

		File file;
		int len1 = 0;
		byte[] buffer = new byte[1024];
		int total = 1;
		FileOutputStream outStream = null;
		try {
			// Files go into the root of external storage, and FileOutputStream replaces any
			// existing file of the same name.
			file = new File(dloadFolder, filename);
			outStream = new FileOutputStream(file);
			// The real length is unknown, so each chunk reports 1024*n of 1024*(n+1) bytes. That
			// gives 50% after the first read, 66% after the second and 90% after the ninth,
			// approaching 100 without reaching it until the final 100/100 message.
			while ((len1 = in.read(buffer)) != -1) {
				//keep user informed
				threadProgress(progressID, filename, buffer.length * total, (total + 1) * buffer.length);
				outStream.write(buffer, 0, len1);
				total++;
			}
			outStream.flush();
			outStream.close();
			//hide/free progressbar when done
			threadProgress(progressID, filename, 100, 100);
			threadSay("Saved video(" + progressID + ") to: " + file.getPath());
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			threadSay("" + e1);
			// Sending 100/100 on failure as well removes the bar, so it does not stay on screen
			// after an error.
			threadProgress(progressID, filename, 100, 100);
		} catch (IOException e) {
			e.printStackTrace();
			threadSay("" + e);
			threadProgress(progressID, filename, 100, 100);
		} finally {
			try {
				if (outStream != null)
					outStream.close();
			} catch (IOException e) {
			}
		}
	}

	//file-download helper
	private InputStream openHttpConnection(String urlStr) {
		// resCode stays -1 only if connect or getResponseCode throws. In every failing case in is
		// still null, and that null is the caller's signal.
		InputStream in = null;
		int resCode = -1;
		try {
			URL url = new URL(urlStr);
			URLConnection urlConn = url.openConnection();

			if (!(urlConn instanceof HttpURLConnection)) {
				throw new IOException("URL is not an Http URL");
			}
			HttpURLConnection httpConn = (HttpURLConnection) urlConn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			resCode = httpConn.getResponseCode();
			if (resCode == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}

	private void openVideoFromDisk() { //open file dialog
		Intent intent = new Intent(getBaseContext(), FileDialog.class);
		intent.putExtra("START_PATH", "/sdcard");

		//can user select directories or not
		intent.putExtra("SELECTION_MODE", 1);

		// Request code 999 is the one that onActivityResult matches to play the chosen file.
		startActivityForResult(intent, 999);
	}

	public synchronized void onActivityResult(final int requestCode, int resultCode, final Intent data) {

		switch (requestCode) {
		case 999:
			if (resultCode == Activity.RESULT_OK) {
				// The file picker returns the selected path in the RESULT_PATH extra.
				String filePath = data.getStringExtra("RESULT_PATH");
				playMedia(filePath);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Log.v("file: canceled", "file not selected");
			}
			break;
		}
	}

	public void playMedia(String url) { //overload to support no customName, uses the url as title
		playMedia(url, url);
	}

	public void playMedia(String url, String customName) {
		lastMediaPlayed = url;
		// Spaces become underscores and then every non-word character is removed. For example, "My
		// Video: Part 1" becomes "My_Video_Part_1", 15 characters, which is kept as is.
		lastMediaPlayedTitle = customName.replaceAll(" ", "_");
		lastMediaPlayedTitle = lastMediaPlayedTitle.replaceAll("\\W", "");//remove all non-word characters

		if (lastMediaPlayedTitle.length() < 10)//too short?
			lastMediaPlayedTitle += new Date().getTime();//add timestamp as title/filename	
		if(lastMediaPlayedTitle.length() > 30)
			lastMediaPlayedTitle = lastMediaPlayedTitle.substring(0, 30);

		video.setVisibility(View.VISIBLE);
		myWebView.setVisibility(View.GONE);

		//show video loading spinner
		final ProgressBar vidProgress = (ProgressBar) findViewById(R.id.progressBarVideo);
		// The spinner stays visible until the player reports that it is prepared or has failed.
		vidProgress.setVisibility(View.VISIBLE);
		MediaController controller = new MediaController(RappActivity.this);
		video.setMediaController(controller);
		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				vidProgress.setVisibility(View.GONE);//Hide loading spinner

			}
		});
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				vidProgress.setVisibility(View.GONE);//Hide loading spinner
				// Returning false leaves the error to VideoView's own handling after the spinner
				// is hidden.
				return false;
			}
		});
		video.setVideoURI(Uri.parse(url));
		video.requestFocus();
		video.start();

		say("Playing video: " + lastMediaPlayedTitle + "\n\n" + url, Toast.LENGTH_SHORT);

		//resize videoplayer
		video.getHolder().setSizeFromLayout();
	}

	public void say(String text) {
		// Long duration is the default. The application context lets the toast outlive this
		// screen.
		say(text, Toast.LENGTH_LONG);
	}

	public void say(String text, int duration) {
		Context context = getApplicationContext();
		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	/**
	 * Returns the text between the first searchStart and the next searchEnd after it, or "" when
	 * either is missing. For example, Rsplit("a&title=Foo&b", "&title=", "&") finds the start at 1
	 * and the end at 11, and returns "Foo".
	 */
	public static String Rsplit(String source, String searchStart, String searchEnd) { //get string between 2 known string points
		if (source.equals(""))
			return "";
		String result = "";
		int indexStart = source.indexOf(searchStart);
		int indexEnd = source.indexOf(searchEnd, indexStart + searchStart.length());
		if (indexStart != -1 && indexEnd != -1) {
			indexStart += searchStart.length();
			result = source.substring(indexStart, indexEnd);
		}

		return result;
	}

	/**
	 * Starts playback of the specified youtube id via the built-in media player.
	 * 
	 * @param youtubeID
	 * @throws URISyntaxException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public void loadYoutubeID(String youtubeID) throws ClientProtocolException, URISyntaxException, IOException {
		// The id is checked again because public callers may pass any string; an invalid one only
		// produces a toast.
		if (!isYoutubeId(youtubeID)) { //recheck if ID is valid
			say("Invalid Youtube ID provided!");
		} else {
			final String get_video_infoURL = "http://m.youtube.com/get_video_info?&video_id=%s";
			final String watchURL = "http://m.youtube.com/watch?v=%s";
			final String formatSeparator = ",";

			String data = Ajax(String.format(get_video_infoURL, youtubeID));
			Log.v("get_video_info", data);

			if (data.indexOf("status=fail&") == -1) { //get_video_info was success => FIRST or MAIN method
				// One decode turns the response into query text and the second decodes the URLs
				// nested inside it.
				String decodedData = URLDecoder.decode(URLDecoder.decode(data)); //<<have to decode data 2 times to have correct URL-string
				Log.v("youtube data:", decodedData);

				//try to get correct filenametitle from query-data
				String filenameTitle = Rsplit(decodedData, "&title=", "&");
				// Titles shorter than 8 characters after trimming are replaced by the keywords
				// field.
				if (filenameTitle.trim().equals("") || filenameTitle.trim().length() < 8) { //still no title? => try one more
					filenameTitle = Rsplit(decodedData, "&keywords=", "&");
				}

				String url = "";

				//split data between multiple video facets
				String[] formats = decodedData.split(formatSeparator);
				for (int i = 0; i < formats.length; i++) {
					if (formats[i].indexOf("url=") != -1 && formats[i].indexOf("itag=18") != -1) //only itag 18 (MP4)
						url = Rsplit(formats[i].trim(), "url=", "&quality=");
				}

				Log.v("youtube found:", url);

				if (!url.equals(""))//redirect to found video URL
				{
					playMedia(url, filenameTitle);
				} else //no supported format found
				{
					// With no itag 18 entry, the service's reason text, up to a "<br/>", is shown
					// instead of playing.
					say(Rsplit(decodedData, "reason=", "<br/>") + "\nPlayback won't work via this app.");
				}
			} else { //get_video_info FAILED => SECOND or BACKUP method

				data = URLDecoder.decode(data);
				// The fallback decodes once and shows everything after "reason=" before fetching
				// the mobile watch page.
				say(data.substring(data.indexOf("reason=")).replace("reason=", "") + "\n\nPlayback is not supported via non-Youtube page, trying second player.example method...\n");

				data = Ajax(String.format(watchURL, youtubeID));
				String rtspLinkStart = "rtsp://";

				// The page title, minus its "YouTube - " prefix, becomes the file title.
				String filenameTitle = Rsplit(data, "<title>", "</title>").replace("YouTube - ", "");

				// The first rtsp link ending in ".3gp" is rebuilt with both markers, since Rsplit
				// strips them.
				String rtspLink = Rsplit(data, rtspLinkStart, ".3gp");
				if (rtspLink.equals("")) {
					say("No rtsp link found.\nPlayback won't work via this app.");
					return;
				}
				data = rtspLinkStart + rtspLink + ".3gp";
				Log.v("youtube data(Second method):", data);

				playMedia(data, filenameTitle);
			}
		}
	}

	public static boolean isYoutubeId(String id) { //custom is checker

		// Only ids of exactly 11 characters made of letters, digits, underscore and hyphen pass.
		if	(id.length() != 11)
			return false;

		return id.matches("[A-Za-z0-9_-]{11}");
	}

	public static String checkUrlForYoutubeID(String url) {
		String baseURL = url;
		if (url.startsWith("vnd.youtube:")) { //intent-link
			int endIndex = url.indexOf("?");
			// Without a "?" the whole "vnd.youtube:" link is kept, fails the id check and is
			// returned unchanged.
			if (endIndex > 0) {
				url = url.substring("vnd.youtube:".length(), endIndex);
			}
		} else if(url.indexOf("&v=") != -1) {
			url = url.substring(url.indexOf("&v=") + 3);
			if (url.indexOf("&") != -1)
				url = url.substring(0, url.indexOf("&"));
		} else if(url.indexOf("?v=") != -1) {
			url = url.substring(url.indexOf("?v=") + 3);
			if (url.indexOf("&") != -1)
				url = url.substring(0, url.indexOf("&"));
		}else if(url.indexOf("&docid=") != -1) {
			url = Rsplit(url, "&docid=", "&");
		}
		
		if(!isYoutubeId(url))
			return baseURL;

		return url;
	}
}
