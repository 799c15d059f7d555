/*
 * Checks this install's license against a remote payment server and shows the result to the user.
 * checkAccess builds a GET query from a per-install UUID kept in default shared preferences, the
 * current time, the product key and the app version. It fetches that query with Ajax, parses the
 * JSON reply into a fresh Rdrm_obj held in userinfo, and accepts the reply only if the server's
 * Csum equals a local MD5 over the same request values. showRegisterDialog reads userinfo, running
 * checkAccess first if nothing has been fetched yet, and its buttons either open the payment page
 * or re-run the check and rebuild the dialog.
 */
package be.talrizo.rapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import be.talrizo.rapp.youtube.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DRM mini client class
 * 
 */
public class Rdrm {

	/**
	 * Rdrm.Rdrm_obj : Simple Datastructure to hold the information returned
	 * by the payment server
	 * 
	 * 
	 */
	public static class Rdrm_obj implements Serializable {
		private static final long serialVersionUID = -6619925350069243882L;
		public String currentAppUpdateURL = "";
		public String currentAppVersion = "";
		public String last_payment = "";
		public String expire = "";
		public String item_name = "";
		public String first_name = "";
		public String last_name = "";
		public String login = "";
		public String paymentURL = "";
		/**
		 * Set true only when the server's valid_login field is exactly "1"; the name, expiry and
		 * payment fields are filled only in that case and otherwise stay empty.
		 */
		public boolean valid_login = false;
		/**
		 * Collects one line per failure inside checkAccess; because checkAccess replaces the whole
		 * object, messages from earlier calls are not carried over.
		 */
		public String errors = "";
		/**
		 * Both checksums are initial values only: after a successful parse, checkAccess overwrites
		 * Csum with the server's value and Csum2 with the locally computed MD5 before comparing
		 * them.
		 */
		public String Csum = "312415cba9d73c8329d5de1b4287cc7a";
		public String Csum2 = String.valueOf(serialVersionUID);
	}

	/**
	 * variables
	 */
	private SharedPreferences prefs;
	private Handler messageHandler;
	/**
	 * Null until the first checkAccess; each call replaces it with a new object, so references
	 * taken earlier keep the older result.
	 */
	public Rdrm_obj userinfo;
	private Context mContext;
	/**
	 * Ends in "?" so checkAccess can append its query parameters directly.
	 */
	private String loginServer = "http://drm.appmaker.example/Remote/checkPayment.php?";

	private String item_number; // Unique drm key to be tied to the user's
								// payment account.
	private String appVersion; // current app version

	/**
	 * Rdrm constructor
	 * 
	 * @param context
	 * @param mHandler
	 * @param product_ID
	 *            the payment tracking ID
	 * @param currentVersion
	 *            the current version of the app
	 */
	public Rdrm(Context context, Handler mHandler, String product_ID,
			String currentVersion) {
		mContext = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		messageHandler = mHandler;
		item_number = product_ID;
		appVersion = currentVersion;
	}

	/**
	 * 
	 * @return boolean. If user has logged in succesfully.
	 * 
	 */
	public boolean checkAccess() {
		// The persisted install UUID is sent as the login and appended to the payment URL, so a
		// payment can be tied to this install.
		String uuid = getID();
		// The millisecond time makes each request differ and is fed into the checksum, so an
		// answer computed for another request's timestamp produces a different hash.
		String timestamp = "" + System.currentTimeMillis();
		userinfo = new Rdrm_obj();
		try {
			String dataurl = loginServer + "cmd=checkPayment&timestamp="
					+ timestamp + "&item_number=" + item_number + "&login="
					+ uuid + "&appVersion=" + appVersion;
			String data = new String(Ajax(dataurl));
			Log.v("Rdrm dataurl", dataurl);
			Log.v("Rdrm data", data);
			// Each getString throws JSONException when its key is missing, which ends parsing;
			// fields already copied stay set and the method returns false.
			JSONObject jsondata = new JSONObject(data);
			userinfo.Csum = jsondata.getString("Csum");
			userinfo.currentAppUpdateURL = jsondata
					.getString("currentAppUpdateURL");
			userinfo.currentAppVersion = jsondata.getString("currentAppVersion");
			// The UUID is appended as-is, so a server value ending in "uuid=" yields a link that
			// carries this install's ID.
			userinfo.paymentURL = jsondata.getString("paymentURL")+uuid;
			userinfo.login = uuid;
			userinfo.valid_login = jsondata.getString("valid_login").equals("1");
			if (userinfo.valid_login) {
				userinfo.expire = jsondata.getString("expire");
				userinfo.first_name = jsondata.getString("first_name");
				userinfo.item_name = jsondata.getString("item_name");
				userinfo.last_name = jsondata.getString("last_name");
				userinfo.last_payment = jsondata.getString("last_payment");
			}
			// checksum computed locally to verify the server's answer
			userinfo.Csum2 = this.md5(uuid + timestamp + item_number
					+ "SALT_PLACEHOLDER_1" + item_number + appVersion + uuid
					+ timestamp + "SALT_PLACEHOLDER_2");
			Log.v("Rdrm local Csum", userinfo.Csum2);
			if (userinfo.Csum.equals(userinfo.Csum2)) {
				Log.v("drm OK", "OK");
				// Access is granted only when the checksum matches and valid_login is "1"; a
				// mismatch records an error and falls through to return false.
				return jsondata.getString("valid_login").equals("1");
			} else {
				Log.v("CRC error when logging in.", "'" + userinfo.Csum
						+ "' <> '" + userinfo.Csum2 + "'");
				userinfo.errors += "Error: unstable connection, invalid data received.\n";
			}
		} catch (ClientProtocolException e) { // If request failed
			e.printStackTrace();
			userinfo.errors += "Error: " + e.getMessage() + "\n";
		} catch (URISyntaxException e2) { // If request failed
			e2.printStackTrace();
			userinfo.errors += "Error: " + e2.getMessage() + "\n";
		} catch (IOException e1) { // If response failed
			e1.printStackTrace();
			userinfo.errors += "Network Error reaching: " + e1.getMessage()
					+ "\n";
		} catch (JSONException e3) { // If Json failed
			e3.printStackTrace();
			userinfo.errors += "Error: " + e3.getMessage() + "\n";
		}
		return false; // access failed
	}

	/**
	 * showRegisterDialog : shows a popup window to register the uuid and checks
	 * for upgrades
	 */
	public void showRegisterDialog() {
		// The first use triggers a synchronous check, so the dialog never reads a null userinfo.
		if (userinfo == null) {
			checkAccess();
		}
		// The listeners capture this snapshot; a re-check creates a new userinfo, which only the
		// rebuilt dialog shows.
		final Rdrm_obj drmUserInfo = userinfo;

		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Register this Appmaker App!");
		dialog.setContentView(R.layout.register);
		TextView txtbox = (TextView) dialog.findViewById(R.id.txtInfo);
		String txt = "";
		txt += drmUserInfo.errors;
		if (drmUserInfo.valid_login) {
			txt += "App registration OK!\n" + drmUserInfo.first_name + " "
					+ drmUserInfo.last_name + "\nLast payment: "
					+ drmUserInfo.last_payment + "\nExpires: "
					+ drmUserInfo.expire + "\n";
		} else {
			txt += "UNREGISTERED App, please register your token online.\n";
		}
		// This is an exact string comparison, so "1.0" and "1.00" count as different versions and
		// show the update text.
		if (appVersion.equals(drmUserInfo.currentAppVersion)) {
			txt += "App is up-to-date! (v" + appVersion + ")";
		} else {
			txt += "\nYour version: " + appVersion + "\nOnline version: "
					+ userinfo.currentAppVersion
					+ "\nOnline UPDATE available: "
					+ userinfo.currentAppUpdateURL;
		}
		txt += "\n\nIf you experience any problem, please contact us: http://appmaker.example/contact?uuid="+drmUserInfo.login;
		txtbox.setText(txt);
		txtbox.setMaxLines(9);

		TextView txtbox1 = (TextView) dialog.findViewById(R.id.txtUserID);
		// Shows the same UUID that is sent as the login, and selects it on focus so the user can
		// copy it when registering.
		txtbox1.setText(getID());
		txtbox1.setSelectAllOnFocus(true);

		Button btnRegister = (Button) dialog.findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// open the payment page
				openUrlIntent(drmUserInfo.paymentURL);
			}
		});
		ImageButton imgRegisterButton = (ImageButton) dialog
				.findViewById(R.id.imgRegister);
		imgRegisterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openUrlIntent(drmUserInfo.paymentURL);
			}
		});

		Button btnCheckPayment = (Button) dialog
				.findViewById(R.id.btnCheckPayment);
		final Rdrm l = this;
		btnCheckPayment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Re-runs the check, then replaces this dialog with a fresh one built from the new
				// userinfo; dismissing first keeps two dialogs from stacking.
				l.checkAccess();
				dialog.dismiss();
				l.showRegisterDialog();
			}
		});
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	public void openUrlIntent(String strURL) {
		// Hands the URL to whatever activity handles ACTION_VIEW for it, normally a browser.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
		mContext.startActivity(i);
	}

	/**
	 * 
	 * @return String: unique string identifying the phone.
	 */

	public String getID() {
		String tmp = getPref("UUID");
		// The empty string is getPref's default for a missing key, so the first call on an install
		// generates a random UUID and stores it; later calls return the stored value until the
		// preferences are cleared.
		if (tmp.equals("")) {
			java.util.UUID uuid = java.util.UUID.randomUUID();
			tmp = uuid.toString();
			Log.v("Generated UUID", tmp);
			setPref("UUID", tmp);
		}
		return tmp;
	}

	/**
	 * 
	 * @return String: always an empty string.
	 */
	public String getLink() {
		return "";
	}

	private String getPref(String key) {
		return prefs.getString(key, "");
	}

	private boolean setPref(String key, String val) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, val);
		// commit writes synchronously and returns whether the write succeeded; getID ignores that
		// result.
		return editor.commit();
	}

	public String md5(String in) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, which on Android is UTF-8.
			digest.update(in.getBytes());
			byte[] messageDigest = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF maps a signed byte to 0–255, so byte -1 becomes 255 and prints
				// "ff"; a value of 10 prints "a" and is padded to "0a", giving 32 hex characters
				// in all.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() != 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 is unavailable; checkAccess would then compare the server's Csum
		// with an empty string.
		return "";
	}

	public static String Ajax(String Url) throws URISyntaxException,
			ClientProtocolException, IOException {
		// Create client
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet();
		request.setURI(new URI(Url));
		// Network failures propagate as IOException, of which ClientProtocolException is a
		// subclass, to checkAccess, which records them in errors.
		HttpResponse response = client.execute(request);
		BufferedReader in = new BufferedReader(new InputStreamReader(
				response.getEntity().getContent()));

		StringBuffer sb = new StringBuffer("");
		String line = "";
		String NL = System.getProperty("line.separator");
		// Each line gets the system line separator appended, so a one-line body comes back with a
		// trailing newline, which JSONObject skips as whitespace.
		while ((line = in.readLine()) != null) {
			sb.append(line + NL);
		}
		in.close();

		String page = sb.toString();
		return page;
	}

}
