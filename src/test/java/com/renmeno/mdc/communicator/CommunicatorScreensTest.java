/*
 * Drives the communicator screens against a local messaging server registered with one contact.
 * Tests cover the tab screen's favorites, history filters, phonebook search and invitations, the
 * echo-cancellation menu toggle, and a conversation that sends, filters, shows delivery status and
 * receives pushed messages. Further tests check the unread badge on the main screen, deletion from
 * the menu and a header that clips to its own bounds. All tests share the service's controller,
 * and setup waits until the contact reaches its database. The event bus's main-thread poster is
 * reset before and after each test, and waitFor idles the looper between polls because deliveries
 * come from background threads.
 */
package com.renmeno.mdc.communicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.LanguageStrings;
import android.support.v7.ProfileStore;
import android.support.v7.dv;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmeno.mdc.MDService;
import com.renmeno.android.lib.ASipBase;
import com.renmeno.android.lib.common.MessagingHttpClient;
import com.renmeno.mdc.StartApp;
import com.renmeno.mdc.SyncController;
import com.renmeno.mdc.tatamdm.R;

import de.greenrobot.event.EventBus;

import messagingserver.MessagingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CommunicatorScreensTest {
	/**
	 * Each test builds its own server, started in start and stopped in stop.
	 */
	private final MessagingServer server = new MessagingServer(MessagingServer.DEFAULT_PORT);
	private SyncController controller;

	@Before
	public void start() throws Exception {
		unblockMainThreadDeliveries();
		server.addDevice("ann", "Ann", "ann@example.com");
		server.start();
		// Only create runs; the controller it exposes through getInstance is what every test uses.
		Robolectric.buildService(MDService.class).create();
		controller = MDService.getInstance().getController();
		// Tests open the contact's conversation, so they wait until it has been synced in.
		waitFor(() -> controller.getMessagesDatabase().getContact("ann") != null);
	}

	@After
	public void stop() throws Exception {
		// Polling stops before the server does; the sleep and idle let work still in flight finish
		// before the poster is reset.
		controller.getMessaging().stopPolling();
		server.stop();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		unblockMainThreadDeliveries();
	}

	// The event bus outlives each test's main looper: a main-thread delivery dropped with a looper
	// would leave the bus's main poster marked busy and block every later main-thread delivery.
	static void unblockMainThreadDeliveries() throws Exception {
		// Private fields are reached by name, so a bus version with other field names fails here
		// with NoSuchFieldException.
		java.lang.reflect.Field field = EventBus.class.getDeclaredField("mainThreadPoster");
		field.setAccessible(true);
		Object poster = field.get(EventBus.getDefault());
		field = poster.getClass().getDeclaredField("handlerActive");
		field.setAccessible(true);
		// Clearing handlerActive lets the next main-thread post schedule the poster again.
		field.setBoolean(poster, false);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 200 rounds of 50 ms, about 10 seconds; the final assertTrue re-checks, so a
		// timeout fails rather than passing silently.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	@Test
	public void tabsShowFavoritesHistoryPhonebookAndInvitations() throws Exception {
		controller.getMessaging().sendMessage("ann", "hi");
		// The invitation goes straight into the database; the invitations tab lists it by display
		// name.
		dv invite = new dv();
		invite.dei = "bob";
		invite.displayName = "Bob";
		invite.date = new java.util.Date();
		controller.getMessagesDatabase().addInvite(invite);
		CommunicatorTabs tabs = Robolectric.buildActivity(CommunicatorTabs.class).setup().get();
		ActionBar bar = tabs.getSupportActionBar();
		// Tabs used below: 0 holds the calls layout, 2 the phonebook and 3 the invitations.
		assertEquals(4, bar.getTabCount());

		waitFor(() -> tabs.favoritsFragment.favorites.size() == 1);
		tabs.findViewById(R.id.messagesLayout).performClick();
		waitFor(() -> tabs.historyFragment.items.size() == 1);
		// the chosen filter (all of the history) has a colour of its own
		View chosen = tabs.findViewById(R.id.historyResetBtn), other = tabs.findViewById(R.id.historyAllBtn);
		assertTrue(chosen.isSelected() && !other.isSelected());
		// Compares each button's tint for its current state; equal colours would mean the chosen
		// filter isn't marked.
		assertNotEquals(other.getBackgroundTintList().getColorForState(other.getDrawableState(), 0), chosen.getBackgroundTintList().getColorForState(chosen.getDrawableState(), 0));
		bar.selectTab(bar.getTabAt(0));
		waitFor(() -> tabs.findViewById(R.id.callsLayout) != null);
		tabs.findViewById(R.id.callsLayout).performClick();
		// The calls filter empties the history, since it holds only the sent text.
		waitFor(() -> tabs.historyFragment.items.isEmpty());
		bar.selectTab(bar.getTabAt(2));
		waitFor(() -> tabs.phonebookFragment.filteredContacts.size() == 1);
		// A query matching no contact empties the filtered list at once, without waiting.
		tabs.phonebookFragment.onQueryTextChange("zzz");
		assertEquals(0, tabs.phonebookFragment.filteredContacts.size());
		bar.selectTab(bar.getTabAt(3));
		shadowOf(Looper.getMainLooper()).idle();
		ListView invitations = (ListView) tabs.invitationFragment.getView();
		// Each row is the display name, a newline and the incoming-invite label.
		assertEquals("Bob\n" + LanguageStrings.getInstance().incomingInvite, invitations.getAdapter().getItem(0));
	}

	@Test
	public void optionsMenuTogglesEchoCancellation() throws Exception {
		CommunicatorTabs tabs = Robolectric.buildActivity(CommunicatorTabs.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ASipBase sip = (ASipBase) controller.getSip();
		boolean before = sip.isEchoCancellation();
		// Menu item 1 flips echo cancellation on the shared SIP object, whatever its value before.
		shadowOf(tabs).clickMenuItem(1);
		assertEquals(!before, sip.isEchoCancellation());
	}

	@Test
	public void conversationShowsSendsFiltersAndUpdatesLive() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunicatorActivity.class).putExtra("BUNDLE_CONVERSATION_ID", "ann");
		CommunicatorActivity screen = Robolectric.buildActivity(CommunicatorActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.conversationInput)).setText("hello Ann");
		screen.findViewById(R.id.conversationSendButton).performClick();
		// The server records deliveries as sender>recipient:text.
		waitFor(() -> server.delivered().contains(controller.getMessagingId() + ">ann:hello Ann"));
		waitFor(() -> screen.items != null && screen.items.size() == 1);

		// The calls filter hides the text message; the all filter brings it back, and the adapter
		// must follow.
		screen.findViewById(R.id.callsFilterButton).performClick();
		waitFor(() -> screen.items.isEmpty());
		screen.findViewById(R.id.allFilterButton).performClick();
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.communicatiosView);
		waitFor(() -> screen.items.size() == 1 && list.getAdapter().getItemCount() == 1);
	}

	@Test
	public void bubbleTurnsToSentWhileTheConversationStaysOpen() throws Exception {
		// With the server down the send can't go out, so the bubble shows unsent; once it
		// restarts, the open screen must switch the bubble to sent without reopening.
		server.stop();
		CommunicatorActivity screen = openConversation();
		((EditText) screen.findViewById(R.id.conversationInput)).setText("later");
		screen.findViewById(R.id.conversationSendButton).performClick();
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.communicatiosView);
		waitFor(() -> list.getAdapter().getItemCount() == 1 && bubbleIcon(list) == R.drawable.message_unsent);
		server.start();
		waitFor(() -> bubbleIcon(list) == R.drawable.message_sent);
	}

	private static int bubbleIcon(RecyclerView list) {
		RecyclerView.ViewHolder bubble = list.findViewHolderForAdapterPosition(0);
		// Gives 0 while the row is not bound yet, otherwise the resource id the status drawable
		// was made from.
		return bubble == null ? 0 : shadowOf(((ImageView) bubble.itemView.findViewById(R.id.statusImage)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aPrefilledMessageCanBeSentAtOnce() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunicatorActivity.class).putExtra("BUNDLE_CONVERSATION_ID", "ann").putExtra("BUNDLE_MESSAGE", "on my way");
		CommunicatorActivity screen = Robolectric.buildActivity(CommunicatorActivity.class, intent).setup().get();
		// A message passed in the intent enables the send button before any typing.
		assertTrue(screen.findViewById(R.id.conversationSendButton).isEnabled());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aHeaderBelowItsParentsTopClipsToItsOwnBounds() {
		// An array, so the anonymous view's onDraw can store the clip it sees.
		Rect[] clip = new Rect[1];
		ClippedLayout header = new ClippedLayout(RuntimeEnvironment.getApplication());
		View child = new View(RuntimeEnvironment.getApplication()) { protected void onDraw(Canvas canvas) { clip[0] = canvas.getClipBounds(); } };
		child.setWillNotDraw(false);
		header.addView(child, new RelativeLayout.LayoutParams(-1, -1));
		header.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		// Laid out 40 px below its parent's top, the header must still give its child its own
		// 50x50 box in local coordinates, neither offset nor cut by those 40 px.
		header.layout(0, 40, 50, 90);
		header.draw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
		assertEquals(new Rect(0, 0, 50, 50), clip[0]);
	}

	@Test
	public void sendingIsRefusedWithoutANetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the send must neither queue a message nor close the screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunicatorActivity.class).putExtra("BUNDLE_CONVERSATION_ID", "ann");
		CommunicatorActivity screen = Robolectric.buildActivity(CommunicatorActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.conversationInput)).setText("hello");
		screen.findViewById(R.id.conversationSendButton).performClick();
		assertEquals(0, controller.getMessagesDatabase().getUnsentMessages().size());
		assertFalse(screen.isFinishing());
	}

	private CommunicatorActivity openConversation() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunicatorActivity.class).putExtra("BUNDLE_CONVERSATION_ID", "ann");
		return Robolectric.buildActivity(CommunicatorActivity.class, intent).setup().get();
	}

	@Test
	public void messageFromThePeerAppearsInTheOpenConversation() throws Exception {
		CommunicatorActivity screen = openConversation();
		waitFor(() -> screen.items != null && screen.items.isEmpty());
		// Posts a message as the peer straight to the server, then sends a c2dm receive intent
		// with ctmsg "smsgs", after which the open conversation must show it.
		new MessagingHttpClient().post("http://127.0.0.1:18765/smsgs/msg?dei=ann",
				new ProfileStore().openTag("smsgs_send_msg").openTag("to_dei").text(controller.getMessagingId()).closeTag("to_dei")
						.openTag("msg").text("hi there").closeTag("msg").closeTag("smsgs_send_msg"));
		new com.renmeno.mdc.C2DMReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("ctmsg", "smsgs"));
		waitFor(() -> screen.items.size() == 1);
	}

	@Test
	public void unreadMessagesShowOnTheMainScreensBadge() throws Exception {
		// from a peer whose conversation no screen of an earlier test still shows (one would read them)
		for (String text : new String[] { "one", "two" })
			new MessagingHttpClient().post("http://127.0.0.1:18765/smsgs/msg?dei=eve",
					new ProfileStore().openTag("smsgs_send_msg").openTag("to_dei").text(controller.getMessagingId()).closeTag("to_dei")
							.openTag("msg").text(text).closeTag("msg").closeTag("smsgs_send_msg"));
		// Polls explicitly; both unread messages must reach the database before the badge is
		// checked.
		controller.getMessaging().triggerPoll("push");
		waitFor(() -> controller.getMessagesDatabase().getNumUnread() == 2);
		View button = StartApp.openNext(StartApp.launch()).findViewById(R.id.messagingButton);
		// The badge is a TextView kept as the button's tag, showing the unread count.
		waitFor(() -> button.getTag() != null && "2".equals(((TextView) button.getTag()).getText().toString()));
	}

	@Test
	public void deleteFromTheMenuEmptiesTheConversationAndCloses() throws Exception {
		controller.getMessaging().sendMessage("ann", "bye");
		CommunicatorActivity screen = openConversation();
		waitFor(() -> screen.items != null && screen.items.size() == 1);
		// Menu item 1 asks for confirmation; clicking OK deletes the conversation's messages and
		// finishes the screen.
		screen.handleMenuItem(1);
		ArrayList<View> ok = new ArrayList<>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, LanguageStrings.getInstance().ok, View.FIND_VIEWS_WITH_TEXT);
		ok.get(0).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(0, controller.getMessaging().getMessages("ann", false, true).size());
	}

	@Test
	public void unsecuredConversationShowsAWarningStatus() throws Exception {
		CommunicatorActivity screen = openConversation();
		waitFor(() -> screen.clickTarget != null);
		assertEquals(1, screen.clickTarget.a());
		// An unsecured conversation shows the home_warn drawable in its status image.
		ImageView status = (ImageView) screen.findViewById(R.id.statusImage);
		assertEquals(R.drawable.home_warn, shadowOf(status.getDrawable()).getCreatedFromResId());
	}
}
