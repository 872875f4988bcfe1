/*
 * Base activity that puts a custom view into the action bar and offers an app menu either through
 * an on-screen menu icon or through the classic options menu, depending on API level and the
 * hardware menu key. Subclasses supply two parallel lists, menu ids and titles, and handle a
 * chosen id in handleMenuItem; the popup, the list dialog and the options menu are all built from
 * those lists. The visibility of menuImage, decided once in onCreate, is the shared switch: when
 * it is GONE the options menu is filled, otherwise onPrepareOptionsMenu returns false and the menu
 * key opens the popup. It also shows a device status dialog and maps a status code to the status
 * icon.
 */
package com.renmeno.mdc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.en;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.support.v7.LanguageStrings;
import com.renmeno.mdc.communicator.common.ListDividerDecoration;
import com.renmeno.mdc.tatamdm.R;

import java.util.List;

/**
 * A super class for our activities to support action bar functionality. 
 * It implements following behavior:
 * 
 * - No menu button if the menu button is not hard button (Android SDK 14 / 4.0)
 * 
 */
public abstract class CTActionbarActivity extends AppCompatActivity {
	
    /**
     * These views are looked up from the custom action bar view in onCreate and are null before it
     * runs.
     */
    protected ImageView statusImage;
    protected ImageView callImage;
    protected ImageView menuImage;
    protected TextView titleText;
    protected ImageView titleImage;
    protected ProgressBar progressBar;
    
    /**
     * Static entry that reaches the private showPopupMenu for helper objects holding a reference
     * to the activity.
     */
    static void openPopupMenu(CTActionbarActivity activity, View view) {
        activity.showPopupMenu(view);
    }
    
    @SuppressLint("NewApi")
	@TargetApi(11)
    @Override 
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	//Make sure the mdservice is running
    	startService(new Intent(this, MDService.class));

        // The activity's theme must provide an action bar, since the result is used without a null
        // check.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.actionbar, null), new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        // The custom view's parent is cast to Toolbar and its insets set to zero so the view spans
        // the bar edge to edge.
        View actionbar = actionBar.getCustomView();
        ((Toolbar) actionbar.getParent()).setContentInsetsAbsolute(0, 0);
        
        statusImage = (ImageView) actionbar.findViewById(R.id.statusImage);
        callImage = (ImageView) actionbar.findViewById(R.id.callImage);
        menuImage = (ImageView) actionbar.findViewById(R.id.menuImage);
        titleText = (TextView) actionbar.findViewById(R.id.titleText);
        titleImage = (ImageView) actionbar.findViewById(R.id.titleImage);
        progressBar = (ProgressBar) actionbar.findViewById(R.id.progressBar);
        
        if (showMenuButton()) {
		    // Traced cases: SDK 10 hides the icon and uses the options menu; SDK 13 shows it; SDK
		    // 19 with a hardware menu key hides it; SDK 19 without one shows it.
		    if (Build.VERSION.SDK_INT > 10 && 
		       (Build.VERSION.SDK_INT < 14 || !ViewConfiguration.get(this).hasPermanentMenuKey())) {
		   	    menuImage.setOnClickListener(new ActionbarClickListener(this));
		    } 
		    else {
		   	    menuImage.setVisibility(View.GONE);
		    }
        }
        else {
       	    menuImage.setVisibility(View.GONE);
        }
    }

    @Override 
    public boolean onPrepareOptionsMenu(Menu menu) {
    	boolean result;
    	
    	// The menu is rebuilt on every call only while the icon is hidden; returning false when
    	// the icon is visible keeps the options menu from appearing.
    	if (menuImage.getVisibility() == View.GONE) {
	        menu.clear();

	        List<String> titles = getMenuTitles();
	        List<Integer> ids = getMenuIds();

	        // Ids and titles are paired by index, so the id list must be at least as long as the
	        // title list; null lists give an empty menu that still returns true.
	        if (titles != null && ids != null) { 
		        for (int i = 0; i < titles.size(); i++) {
		        	menu.add(Menu.NONE, ids.get(i), Menu.NONE, titles.get(i));
		        }
	        }
	        
	        result = true;
        }
        else {
        	result = false;
        }

        return result;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         return handleMenuItem(item.getItemId());
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        
        // With the icon visible the menu key opens the popup anchored on statusImage; otherwise
        // the default handling runs, which opens the options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU && showMenuButton() && menuImage.getVisibility() != View.GONE) {
		    showPopupMenu(statusImage);
		    result = true;
	    }
	    else {
	        result = super.onKeyDown(keyCode, event);
	    }

        return result;
    }
    
    @SuppressLint("NewApi")
	private void showPopupMenu(View v) {
	    // Unlike onPrepareOptionsMenu, both lists must be non-null here, since they are used
	    // without a check.
	    List<String> titles = getMenuTitles();
	    List<Integer> ids = getMenuIds();
		
		// PopupMenu needs API 11; older versions get a list dialog of the titles, with the id list
		// handed to ListDialogClickListener.
		if (Build.VERSION.SDK_INT >= 11) {
	        PopupMenu menu = new PopupMenu(this, v); 
		
	        menu.setOnMenuItemClickListener(new PopupMenuItemClickListener(this));
	        
	        Menu subMenu = menu.getMenu();
	        for (int i = 0; i < titles.size(); i++) {
	        	subMenu.add(Menu.NONE, ids.get(i), Menu.NONE, titles.get(i));
	        }

	        menu.show(); 
		}
		else {
			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);

			dlgBuilder.setItems(titles.toArray(new CharSequence[titles.size()]), 
					            new ListDialogClickListener(this, ids));

    		AlertDialog dialog = dlgBuilder.show(); 
    		dialog.setCanceledOnTouchOutside(true);
		}
	}
    
    /**
     * Subclasses return false to hide the icon in every case and leave the menu key to its default
     * handling.
     */
    protected boolean showMenuButton() {
    	return true;
    }
	
	abstract protected boolean handleMenuItem(int itemId);
    
    abstract protected List<Integer> getMenuIds();
	
    abstract protected List<String> getMenuTitles();

    /**
     * Builds a dialog whose list shows the given status through StatusAdapter; the created dialog
     * is passed to the OK button's listener, so it must exist before the listener is set.
     */
    public final void showStatus(en status) {
        LayoutInflater layoutInflater =  
        	(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.status, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setView(view);

        final AlertDialog dialog = builder.create(); 

        TextView titleLbl = (TextView)view.findViewById(R.id.titleLbl);
        titleLbl.setText(LanguageStrings.getInstance().deviceStatus);
        
        RecyclerView statusList  = (RecyclerView) view.findViewById(R.id.statusListView);
        statusList.setLayoutManager(new LinearLayoutManager(this));
        
        statusList.setAdapter(new StatusAdapter(status));
        statusList.setHasFixedSize(true);
        statusList.addItemDecoration(new ListDividerDecoration());

        Button okButton =(Button)view.findViewById(R.id.okBtn);
        okButton.setText(LanguageStrings.getInstance().ok);
        okButton.setOnClickListener(new DismissDialogClickListener(this, dialog));

        // The animation style is set on the window attributes before show so it applies to the
        // opening animation.
        dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_MDDialog;
        dialog.show();
    }

    public final void updateStatusImage(en status) {
    	// The value from status.a() picks the icon: 0 ok, 1 warn, 2 fail; any other value leaves
    	// the current image unchanged.
    	switch (status.a()) {
    	case 0:
    		statusImage.setImageResource(R.drawable.home_ok);
    		break;
    	case 1:
    		statusImage.setImageResource(R.drawable.home_warn);
    		break;
    	case 2:
    		statusImage.setImageResource(R.drawable.home_fail);
    		break;
    	default:
    		break;
    	}
    }
}
