package com.renmeno.mdc;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renmeno.mdc.tatamdm.R;

import java.util.Vector;

/**
 * This is an autocompelte edit text with an 'x' button to clear text in it.
 * 
 * 
 */
public class ClearableAutocompleteEditText extends RelativeLayout {
	
	LayoutInflater inflater = null;
	/**
	 * Public so callers can reach the inner field directly.
	 */
	public AutoCompleteTextView input;
	Button clearButton;
	
	public ClearableAutocompleteEditText(Context context) {
		super(context);
		initViews();
	}

	public ClearableAutocompleteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public ClearableAutocompleteEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	/**
	 * Sets the suggestions list available for this autocomplete.
	 * The Context that is passed is needed to create the adapter.
	 */
	public final void setSuggestions(Context context, Vector suggestions){
		// The adapter shows each element's toString(). The context is used to inflate the dropdown
		// rows.
		ArrayAdapter suggestionAdapter = new ArrayAdapter(context,
		        android.R.layout.simple_dropdown_item_1line, suggestions);
		input.setAdapter(suggestionAdapter);
	}
		
	private void initViews(){
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the layout's children to this RelativeLayout, so the ids below are found inside
		// it.
		inflater.inflate(R.layout.clearable_edit_text, this, true);
		
		input = (AutoCompleteTextView) findViewById(R.id.clearable_edit);
		
		clearButton = (Button) findViewById(R.id.clearable_button_clear);
		// Starts hidden because the field starts empty. INVISIBLE keeps its space, so the text box
		// does not shift when the button appears.
		clearButton.setVisibility(INVISIBLE);

		//Pressing the 'x' clears the edittext
		clearButton.setOnClickListener(new ClearTextClickListener(this));
		
		//Handling visibility of clear button depending on whether the edittext contains any text
		input.addTextChangedListener(new ClearButtonVisibilityWatcher(this));
	}
	
	/**
	 * Delegates to the inner field, since this class holds no text of its own.
	 */
	public final Editable getText() {
	    return input.getText();
	}
	
	public final void setUrl(String newText){
		input.setText(newText);
	}

}
