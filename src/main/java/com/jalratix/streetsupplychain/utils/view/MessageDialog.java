package com.jalratix.streetsupplychain.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.callbacks.BooleanCallback;

/**
 * The Class MessageDialog.
 */
public class MessageDialog extends Dialog implements android.view.View.OnClickListener {

	/** The positive label. */
	private String positiveLabel;
	
	/** The negative label. */
	private String negativeLabel;
	
	/** The callback. */
	private BooleanCallback callback;
	
	/** The message. */
	private String message;
	
	/** The title. */
	private String title;
	
	/** The title and message views. */
	private TextView titleView, messageView;
	
	/** The positive button. */
	public Button positiveButton;
	
	/** The negative button. */
	public Button negativeButton;

	/**
	 * Instantiates a new message dialog.
	 *
	 * @param c the context
	 * @param title the title
	 * @param message the message
	 * @param positiveLabel the positive label
	 * @param negativeLabel the negative label
	 * @param callback the callback
	 */
	public MessageDialog(Context c, String title, String message, String positiveLabel, String negativeLabel, BooleanCallback callback) {
		// Only stores values. Views are bound in onCreate, so the public button fields are null
		// until the dialog is first shown.
		super(c);

		this.positiveLabel = positiveLabel;
		this.negativeLabel = negativeLabel;
		this.callback = callback;
		this.message = message;
		this.title = title;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Any other clicked view still closes the dialog, without calling the callback.
		switch (v.getId()) {
		case R.id.positive_btn:
			// The callback must be non-null once either button can be clicked.
			callback.onResult(true);
			dismiss();
			break;

		case R.id.negative_btn:
			callback.onResult(false);
			dismiss();
			break;
		}

		this.dismiss();
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature cannot be changed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog_view_new);

		positiveButton = findViewById(R.id.positive_btn);
		negativeButton = findViewById(R.id.negative_btn);
		messageView = findViewById(R.id.content_tv);
		titleView = findViewById(R.id.title_tv);

		// The message is rendered as HTML, so markup is interpreted and characters such as "<"
		// need escaping to show literally.
		messageView.setText(Html.fromHtml(message));

		positiveButton.setText(positiveLabel);
		negativeButton.setText(negativeLabel);

		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);

		titleView.setText(title);

		// negativeLabel must be non-null. An empty label gives a single-button dialog.
		if (negativeLabel.isEmpty()) {
			// Hide negative button
			negativeButton.setVisibility(View.GONE);
		}
	}

}
