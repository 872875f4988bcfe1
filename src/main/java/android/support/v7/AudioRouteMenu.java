package android.support.v7;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.renmeno.android.lib.ASipBase;
import com.renmeno.android.lib.AudioRouteController;
import com.renmeno.mdc.tatamdm.R;

/**
 * The call screen's audio route menu (earpiece, loudspeaker, Bluetooth headset), shown in place of
 * the plain loudspeaker toggle when a Bluetooth headset can take the call.
 */
public final class AudioRouteMenu implements PopupMenu.OnMenuItemClickListener {
	private final Context context;
	private final ASipBase sip;

	public AudioRouteMenu(Context context, ASipBase sip) {
		this.context = context;
		this.sip = sip;
	}

	/** Shows the menu at the route button. */
	public final void show(View anchor) {
		PopupMenu menu = new PopupMenu(context, anchor);
		menu.getMenu().add(0, AudioRouteController.ROUTE_EARPIECE, 0, R.string.route_earpiece);
		menu.getMenu().add(0, AudioRouteController.ROUTE_SPEAKER, 1, R.string.route_speaker);
		menu.getMenu().add(0, AudioRouteController.ROUTE_BLUETOOTH, 2, R.string.route_bluetooth);
		menu.setOnMenuItemClickListener(this);
		menu.show();
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		sip.getAudioRoute().setRoute(item.getItemId());
		return true;
	}
}
