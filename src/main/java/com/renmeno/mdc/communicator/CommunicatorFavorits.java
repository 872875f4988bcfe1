/*
 * Shows a favorites list under a header that holds calls and messages entries with count badges,
 * plus an options menu for echo cancellation, echo calibration, container password, deleting
 * everything and replaying the tutorial. Data arrives through EventBus: onResume posts
 * FavoritsRefreshEvent, and a FavoritsListEvent on the main thread replaces favorites and both
 * counts, redraws the list and updates the badges. Three menu actions only post
 * SecureContainerEvent codes. The fragment receives events only between onStart and onStop.
 */
package com.renmeno.mdc.communicator;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.LanguageStrings;
import android.support.v7.TutorialOverlay;
import de.greenrobot.event.EventBus;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmeno.android.lib.ASipBase;
import com.renmeno.android.lib.AppSettingsStore;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.SecureContainerHelper.SecureContainerEvent;
import com.renmeno.mdc.communicator.common.ListDividerDecoration;
import com.renmeno.mdc.tatamdm.R;

import java.util.Vector;

public final class CommunicatorFavorits extends Fragment
{
    RecyclerView list;

    TutorialOverlay tutorialView;

    /**
     * Starts as an empty vector so the size checks work before the first event, then is replaced
     * by each event's vector.
     */
    Vector favorites= new Vector<Object>();

    private RelativeLayout callsLayout;

    private TextView callsLabel;

    private RelativeLayout messagesLayout;

    private TextView messagesLabel;

    private ImageView callsBadge;

    private TextView callsBadgeLabel;

    private ImageView messagesBadge;

    private TextView messagesBadgeLabel;

    /**
     * Both counts start at zero, so the badges are hidden until the first event. Each event's
     * counts are compared with these to choose the kind of redraw.
     */
    private int callCount = 0;

    private int messageCount = 0;

    /**
     * One refresh result: the favorites to list and the two header counts.
     */
    public static final class FavoritsListEvent
    {
        public Vector favorites;

        public int callCount = 0;

        public int messageCount = 0;
    }

    public static final class FavoritsRefreshEvent
    {
        public FavoritsRefreshEvent()
        {
            super();
        }
    }

    public static final class HistoryViewEvent
    {
        public boolean showCalls;
        public boolean showMessages;

        public HistoryViewEvent( boolean calls, boolean messages )
        {
            super();
            showCalls = calls;
            showMessages = messages;
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        CommunicatorAdapter adapter = new CommunicatorAdapter(this);

        list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        list.addItemDecoration(new ListDividerDecoration(getActivity()));

        // The header is inflated without a parent and handed to the adapter rather than added to a
        // layout here.
        final View header = inflater.inflate(R.layout.communicator_favorits_header, null);
        callsLayout = (RelativeLayout) header.findViewById(R.id.callsLayout);
        callsLabel = (TextView) header .findViewById(R.id.callsLbl);
        callsBadge = (ImageView) header.findViewById(R.id.callsBadge);
        callsBadgeLabel = (TextView) header.findViewById(R.id.callsBadgeLbl);
        messagesLayout = (RelativeLayout) header.findViewById(R.id.messagesLayout);
        messagesLabel = (TextView) header.findViewById(R.id.messagesLbl);
        messagesBadge = (ImageView) header.findViewById(R.id.messagesBadge);
        messagesBadgeLabel = (TextView) header.findViewById(R.id.messagesBadgeLbl);

        // Runs before any event, with both counts at zero, so the labels are set and both badges
        // start hidden.
        updateBadges();
        adapter.attachHeader(header);

        setHasOptionsMenu(true);
        return list;
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        EventBus.getDefault().register(CommunicatorFavorits.this);
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Posted after onStart has registered the fragment, so the FavoritsListEvent that comes
        // back is received.
        EventBus.getDefault().post(new FavoritsRefreshEvent());
    }

    @Override
    public final void onStop()
    {
        EventBus.getDefault().unregister(CommunicatorFavorits.this);
        super.onStop();
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        // The echo items need a SIP object, and the password item needs h() to be true. Without a
        // service or controller, neither appears.
        if (MDService.getInstance() != null && MDService.getInstance().getController() != null)
        {
            if (MDService.getInstance().getController().getSip() != null)
            {
                // The title reflects the current setting: LanguageStrings.getInstance().disableEchoCancellation when echo cancellation is on,
                // LanguageStrings.getInstance().enableEchoCancellation when it is off.
                menu.add(Menu.NONE, 1, 0, ((ASipBase) MDService.getInstance().getController().getSip()).isEchoCancellation()
                        ? LanguageStrings.getInstance().disableEchoCancellation : LanguageStrings.getInstance().enableEchoCancellation)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                menu.add(Menu.NONE, 2, 0, LanguageStrings.getInstance().echoCalibration).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }

            if (MDService.getInstance() != null && MDService.getInstance().getController() != null && MDService.getInstance().getController().getSecureContainer() != null
                    && MDService.getInstance().getController().getSecureContainer().h())
            {
                menu.add(Menu.NONE, 3, 0, LanguageStrings.getInstance().setContainerPassword).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
        // Delete all and the tutorial item are added in every case.
        menu.add(Menu.NONE, 4, 0, LanguageStrings.getInstance().deleteAll).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, 5, 0, LanguageStrings.getInstance().showHowTo).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case 1:
                final ASipBase sip = (ASipBase) MDService.getInstance().getController().getSip();
                // The setting is flipped from its current value, and the title is updated in
                // place, so the menu is not rebuilt.
                boolean cancellation = !sip.isEchoCancellation();
                sip.setEchoCancellation(cancellation);
                item.setTitle(cancellation ? LanguageStrings.getInstance().disableEchoCancellation : LanguageStrings.getInstance().enableEchoCancellation);
                break;
            case 2:
                EventBus.getDefault().post(new SecureContainerEvent(20009));
                break;
            case 3:
                EventBus.getDefault().post(new SecureContainerEvent(20001));
                break;
            case 4:
                EventBus.getDefault().post(new SecureContainerEvent(20008));
                break;
            case 5:
                final AppSettingsStore settingsStore = new AppSettingsStore(getActivity());
                // Clears the stored tutorial flag. The list is redrawn only when it has favorites
                // to show.
                settingsStore.putBoolean("COMMUNICATOR_PHONEBOOK_TUTORIAL_STORAGE", false);
                if (favorites != null && favorites.size() > 0)
                {
                    list.getAdapter().notifyDataSetChanged();
                }
                break;
        }
        // Returns false for every item, handled or not.
        return false;
    }

    public final void onEventMainThread(FavoritsListEvent msg)
    {
        favorites = msg.favorites;
        boolean sizeChanged = false;
        // The old counts are compared before they are overwritten.
        if (msg.messageCount != messageCount || msg.callCount != callCount) {
            sizeChanged = true;
        }
        messageCount = msg.messageCount;
        callCount = msg.callCount;

        // A count change or an empty list redraws everything. Otherwise only the rows are rebound:
        // with 5 favorites and unchanged counts, positions 1 to 5 change and position 0 is
        // skipped.
        if (sizeChanged || favorites.size() == 0)
            list.getAdapter().notifyDataSetChanged();
        else
            list.getAdapter().notifyItemRangeChanged(1, favorites.size());

        updateBadges();
    }

    public final void onEventMainThread(ASipBase.EchoCalibrationEvent msg)
    {
        // Turning the flag off and on makes the host rebuild the menu, so onCreateOptionsMenu runs
        // again and picks up the current echo setting.
        setHasOptionsMenu(false);
        setHasOptionsMenu(true);
    }

    private void updateBadges()
    {
        callsLabel.setText(LanguageStrings.getInstance().calls);
        // A count of 3 shows the badge with "3". At zero the badge is INVISIBLE, so it keeps its
        // space in the layout.
        if (callCount > 0)
        {
            callsBadge.setVisibility(View.VISIBLE);
            callsBadgeLabel.setVisibility(View.VISIBLE);
            callsBadgeLabel.setText(String.valueOf(callCount));
        }
        else
        {
            callsBadge.setVisibility(View.INVISIBLE);
            callsBadgeLabel.setVisibility(View.INVISIBLE);
        }
        // The click listeners are created anew on each badge update, each bound to this fragment.
        callsLayout.setOnClickListener(new FavoritesCallClickListener(this));
        messagesLabel.setText(LanguageStrings.getInstance().messages);
        if (messageCount > 0)
        {
            messagesBadge.setVisibility(View.VISIBLE);
            messagesBadgeLabel.setVisibility(View.VISIBLE);
            messagesBadgeLabel.setText(String.valueOf(messageCount));
        }
        else
        {
            messagesBadge.setVisibility(View.INVISIBLE);
            messagesBadgeLabel.setVisibility(View.INVISIBLE);
        }
        messagesLayout.setOnClickListener(new FavoritesHistoryClickListener(this));
    }

}
