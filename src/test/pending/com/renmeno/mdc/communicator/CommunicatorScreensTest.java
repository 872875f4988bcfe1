package com.renmeno.mdc.communicator;

// PENDING: moves to src/test/java once CTActionbarActivity, SecureContainerHelper, ASipBase and
// AndroidDeviceInfo (other parts) are in the build with the communicator screens; until then
// the screens are on the exclude list and this cannot compile.

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.renmeno.mdc.MDService;
import com.renmeno.mdc.SyncController;
import com.renmeno.mdc.tatamdm.R;

import messagingserver.MessagingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CommunicatorScreensTest {
	private final MessagingServer server = new MessagingServer(MessagingServer.DEFAULT_PORT);
	private SyncController controller;

	@Before
	public void start() throws Exception {
		server.addDevice("ann", "Ann", "ann@example.com");
		server.start();
		Robolectric.buildService(MDService.class).create();
		controller = MDService.getInstance().getController();
		waitFor(() -> controller.getMessagesDatabase().getContact("ann") != null);
	}

	@After
	public void stop() {
		controller.getMessaging().stopPolling();
		server.stop();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	@Test
	public void tabsShowFavoritesHistoryPhonebookAndInvitations() throws Exception {
		controller.getMessaging().sendMessage("ann", "hi");
		CommunicatorTabs tabs = Robolectric.buildActivity(CommunicatorTabs.class).setup().get();
		ActionBar bar = tabs.getSupportActionBar();
		assertEquals(4, bar.getTabCount());

		waitFor(() -> tabs.favoritsFragment.favorites.size() == 1);
		bar.selectTab(bar.getTabAt(1));
		waitFor(() -> tabs.historyFragment.items.size() == 1);
		tabs.historyFragment.showCalls = true;
		tabs.historyFragment.refresh();
		waitFor(() -> tabs.historyFragment.items.isEmpty());
		bar.selectTab(bar.getTabAt(2));
		waitFor(() -> tabs.phonebookFragment.filteredContacts.size() == 1);
		tabs.phonebookFragment.onQueryTextChange("zzz");
		assertEquals(0, tabs.phonebookFragment.filteredContacts.size());
		bar.selectTab(bar.getTabAt(3));
	}

	@Test
	public void conversationShowsSendsFiltersAndUpdatesLive() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunicatorActivity.class).putExtra("BUNDLE_CONVERSATION_ID", "ann");
		CommunicatorActivity screen = Robolectric.buildActivity(CommunicatorActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.conversationInput)).setText("hello Ann");
		screen.findViewById(R.id.conversationSendButton).performClick();
		waitFor(() -> server.delivered().contains(controller.getMessagingId() + ">ann:hello Ann"));
		waitFor(() -> screen.items != null && screen.items.size() == 1);

		screen.findViewById(R.id.callsFilterButton).performClick();
		waitFor(() -> screen.items.isEmpty());
		screen.findViewById(R.id.allFilterButton).performClick();
		waitFor(() -> screen.items.size() == 1);
		assertEquals(1, ((RecyclerView) screen.findViewById(R.id.communicatiosView)).getAdapter().getItemCount());
	}

	@Test
	public void sendingIsRefusedWithoutANetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunicatorActivity.class).putExtra("BUNDLE_CONVERSATION_ID", "ann");
		CommunicatorActivity screen = Robolectric.buildActivity(CommunicatorActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.conversationInput)).setText("hello");
		screen.findViewById(R.id.conversationSendButton).performClick();
		assertEquals(0, controller.getMessagesDatabase().getUnsentMessages().size());
		assertFalse(screen.isFinishing());
	}
}
