package com.jalratix.streetsupplychain.utils.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import java.util.HashMap;

/**
 * The Class CustomAutoCompleteTextView.
 */
public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

	/**
	 * Instantiates a new custom auto complete text view.
	 *
	 * @param context            the context
	 * @param attrs            the attrs
	 */
	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Convert selection to string.
	 *
	 * @param selectedItem            the selected item
	 * @return the char sequence
	 */
	@Override
	protected CharSequence convertSelectionToString(Object selectedItem) {
		// Adapter items must be HashMaps, otherwise this cast throws. The inserted text is the
		// "description" value, null if that key is absent.
		HashMap<?, ?> hm = (HashMap<?, ?>) selectedItem;
		return (CharSequence) hm.get("description");
	}

}
