/*
 * Places calls from the device to the voice server's peers and drives CallingActivity through
 * answer, mute, pause, audio route, forward and hang-up. placeCall does what the communicator
 * does: it asks the controller for a call status, which must match the peer's behavior, passes it
 * to ASipBase.startCallingActivity from a throwaway activity, then builds the calling screen from
 * the intent that was started. Each step is checked against the server's heard lines, the screen's
 * texts, the sounds played or the audio manager.
 */
package com.renmeno.mdc.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renmeno.android.lib.ASipBase;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.tatamdm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest extends CallsTestBase {

	/** What the communicator does on CallInitEvent: the call status, then the calling screen. */
	private CallingActivity placeCall(String number, int expectedStatus) throws Exception {
		int status = MDService.getInstance().getController().getCallStatus(number);
		assertEquals(expectedStatus, status);
		// Any started activity serves as the launching context; nextStarted then takes the
		// resulting intent.
		ASipBase.startCallingActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get(), number, status);
		return Robolectric.buildActivity(CallingActivity.class, nextStarted(CallingActivity.class)).setup().get();
	}

	@Test
	public void callIsAnsweredControlledAndHungUp() throws Exception {
		CallingActivity screen = placeCall("bob", 1);
		heard("CALL bob 1");
		// The ringing tone plays while bob's phone rings.
		assertTrue(played(R.raw.ringing));

		server.answer(device);
		until(() -> screen.findViewById(R.id.controlsLayout).getVisibility() == View.VISIBLE);
		assertEquals("Current Call", ((TextView) screen.findViewById(R.id.callStatus)).getText().toString());

		// recordButton mutes: the server hears MUTE 1 and the handler reports muted.
		screen.findViewById(R.id.recordButton).performClick();
		heard("MUTE 1");
		assertTrue(sip().isMuted());
		// selectButton holds the call: the server hears PAUSE 1 and the status text turns to Call
		// Paused.
		screen.findViewById(R.id.selectButton).performClick();
		heard("PAUSE 1");
		until(() -> "Call Paused".equals(((TextView) screen.findViewById(R.id.callStatus)).getText().toString()));

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// With no Bluetooth headset the toggle switches straight to the speakerphone.
		screen.findViewById(R.id.toggleButton).performClick();
		assertTrue(audio.isSpeakerphoneOn());

		// With a Bluetooth headset about, the route comes from a menu.
		shadowOf(audio).setIsBluetoothScoAvailableOffCall(true);
		screen.findViewById(R.id.toggleButton).performClick();
		// Menu item 2 picks the Bluetooth route, turning SCO on and the speaker off.
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(2, 0);
		assertTrue(audio.isBluetoothScoOn());
		assertFalse(audio.isSpeakerphoneOn());

		screen.findViewById(R.id.hangupButton).performClick();
		// Hanging up sends BYE 1, and mute is reset once the call is gone.
		heard("BYE 1");
		until(screen::isFinishing);
		until(() -> !sip().isMuted());
	}

	@Test
	public void forwardHandsTheCallOver() throws Exception {
		CallingActivity screen = placeCall("bob", 1);
		server.answer(device);
		until(() -> screen.findViewById(R.id.controlsLayout).getVisibility() == View.VISIBLE);

		((EditText) screen.findViewById(R.id.forwardTarget)).setText("carol");
		screen.findViewById(R.id.forwardButton).performClick();
		// The typed target goes to the server and the screen closes.
		heard("FORWARD carol");
		until(screen::isFinishing);
	}

	@Test
	public void calleeOnAPhoneCallGivesTheBusyTone() throws Exception {
		// dave is on a phone call, so the status is 2 and the busy tone plays; hanging up closes
		// the screen at once.
		CallingActivity screen = placeCall("dave", 2);
		assertTrue(played(R.raw.busy));
		screen.findViewById(R.id.hangupButton).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void slowAnswerGivesStatus11() throws Exception {
		// slowpoke answers too slowly: the status is 11 and the server hears the call cancelled.
		assertEquals(11, MDService.getInstance().getController().getCallStatus("slowpoke"));
		heard("CANCEL");
	}
}
