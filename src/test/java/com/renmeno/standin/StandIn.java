package com.renmeno.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Test support: starts the stand-in management server on the ports that strings_sync.xml names,
 * with a policy document, and makes the test device trust the stand-in's push certificate (as a
 * real device trusts its server's).
 */
public final class StandIn {
	public static final File KEYSTORE = new File("stubs/standin-push.p12");

	public static final String POLICY = "<policy>"
			+ "<features><web_filter>1</web_filter><dual_browser>0</dual_browser><communicator>1</communicator>"
			+ "<secure_communicator>1</secure_communicator><messaging>1</messaging><antivirus>0</antivirus></features>"
			+ "<url_policy><block_message>Blocked by your company</block_message><block>games.example</block></url_policy>"
			+ "<password_policy><min_length>6</min_length><complex>1</complex></password_policy>"
			+ "<language_pack><language>en</language><sync>Sync with server</sync></language_pack>"
			+ "<blacklist><message>Remove it</message><application><id>com.bad.app</id><name>Bad</name></application></blacklist>"
			+ "<required><application><id>com.good.app</id><name>Good</name><is_market>1</is_market></application></required>"
			+ "</policy>";

	private StandIn() {
	}

	public static ManagementServer start(String policy) throws Exception {
		// Each test starts its own server on the same port: a connection kept alive to the last
		// one would fail the first request to this one.
		System.setProperty("http.keepAlive", "false");
		trustPushCertificate();
		File file = File.createTempFile("policy", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), policy.getBytes("UTF-8"));
		ManagementServer server = new ManagementServer(file, KEYSTORE, "standin");
		server.start(47180, 47181);
		return server;
	}

	private static void trustPushCertificate() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			ks.load(in, "standin".toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, tmf.getTrustManagers(), null);
		SSLContext.setDefault(tls);
		final Certificate cert = ks.getCertificate("push");
		HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> {
			try {
				return "127.0.0.1".equals(host) && session.getPeerCertificates()[0].equals(cert);
			} catch (Exception e) {
				return false;
			}
		});
	}

	/**
	 * Starts the app from the launcher with this server (the first sync registers the device) and
	 * waits until the device's push socket is connected; the device's id.
	 */
	public static String launch(ManagementServer server) throws Exception {
		com.renmeno.mdc.StartApp.openNext(com.renmeno.mdc.StartApp.launch());
		// the push connection checks in with a sync of its own after the main screen's
		boolean up = false;
		// the first start in a test process takes its time
		for (int i = 0; i < 4 && !up; i++)
			up = await(() -> server.anyDevice() != null && server.isPushConnected(server.anyDevice()) && server.policyRequests.get() >= 2
					&& !syncing());
		if (!up)
			throw new AssertionError("the app did not sync and connect its push channel: " + server.anyDevice() + " " + server.policyRequests.get() + " " + syncing());
		return server.anyDevice();
	}

	/** Ends the app's push channel and service (the next test starts a new one), then the server. */
	public static void stop(ManagementServer server) throws Exception {
		com.renmeno.mdc.MDService service = com.renmeno.mdc.MDService.getInstance();
		// a sync that waits for the PIN prompt holds the controller
		if (service != null && !promptWaits())
			service.getController().unregisterPush();
		if (service != null)
			service.onDestroy();
		server.stop();
	}

	/** Serves the policy from now on and syncs the running app with it, until no sync runs. */
	public static void sync(ManagementServer server, String policy) throws Exception {
		server.setPolicy(policy);
		com.renmeno.mdc.MDService.getInstance().getController().requestSync(null);
		if (!await(() -> !syncing()))
			throw new AssertionError("the sync did not end");
	}

	/** A sync waits for the PIN prompt's answer. */
	public static boolean promptWaits() {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("sync") && t.getState() == Thread.State.WAITING);
	}

	/** A sync thread (SyncController.startSync's) is running. */
	private static boolean syncing() {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("sync"));
	}

	/** Waits up to fifteen seconds for the condition. */
	public static boolean await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}

	/** Asks the controller for a sync and waits (up to fifteen seconds) until it has ended. */
	public static void sync(com.renmeno.mdc.SyncController controller) throws InterruptedException {
		SyncWait wait = new SyncWait();
		de.greenrobot.event.EventBus.getDefault().register(wait);
		try {
			controller.requestSync(null);
			wait.done.await(15, java.util.concurrent.TimeUnit.SECONDS);
		} finally {
			de.greenrobot.event.EventBus.getDefault().unregister(wait);
		}
	}

	public static class SyncWait {
		final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);

		public void onEvent(com.renmeno.mdc.MDService.MDActivitySyncCompleteEvent event) {
			done.countDown();
		}
	}
}
