package be.talrizo.rapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The licence client against the licence stand-in (always refuses), and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class RdrmTest {
	private static Rdrm newRdrm() {
		return new Rdrm(RuntimeEnvironment.getApplication(), new Handler(), "YOUR_APP_ID", "1");
	}

	@Test
	public void refusalIsWellFormed() {
		Rdrm drm = newRdrm();
		assertFalse(drm.checkAccess());
		assertFalse(drm.userinfo.valid_login);
		assertEquals("", drm.userinfo.errors);
		assertEquals(drm.userinfo.Csum, drm.userinfo.Csum2);
		assertTrue(drm.userinfo.paymentURL.endsWith(drm.getID()));
	}

	@Test
	public void deviceIdIsMadeOnceAndKept() {
		String id = newRdrm().getID();
		assertEquals(36, id.length());
		// A second client must reuse the stored ID rather than make a new one.
		assertEquals(id, newRdrm().getID());
		assertEquals(id, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("UUID", ""));
	}

	/** Answers every request with the given body, on a free port of this machine. */
	private static String checkWith(String body) throws IOException {
		// Port 0 lets the system pick a free port, read back from getAddress() below.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, body.length());
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body.getBytes());
			}
		});
		server.start();
		try {
			Rdrm drm = newRdrm();
			// Any path the client requests reaches the one handler on "/".
			ReflectionHelpers.setField(drm, "loginServer", "http://localhost:" + server.getAddress().getPort() + "/?");
			assertFalse(drm.checkAccess());
			return drm.userinfo.errors;
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void errorsEndInUserinfoErrors() throws IOException {
		Rdrm drm = newRdrm();
		// Names under .invalid never resolve, so the request fails before any answer arrives.
		ReflectionHelpers.setField(drm, "loginServer", "http://unknown.invalid/?");
		assertFalse(drm.checkAccess());
		assertTrue(drm.userinfo.errors.startsWith("Network Error reaching"));

		assertTrue(checkWith("not json").startsWith("Error: "));
		// Well-formed JSON whose Csum does not match is refused as invalid data, not as a parse
		// error.
		assertTrue(checkWith("{\"Csum\":\"bad\",\"currentAppUpdateURL\":\"\",\"currentAppVersion\":\"1\","
				+ "\"paymentURL\":\"\",\"valid_login\":\"0\"}").contains("invalid data received"));
	}
}
