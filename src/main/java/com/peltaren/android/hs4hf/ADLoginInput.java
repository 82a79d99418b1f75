/*
 * Builds a vertical login panel with five children: three buttons that open web pages through the
 * main activity, then a callsign field and a password field. Each field starts with a placeholder
 * word. A non-empty stored preference replaces the placeholder at construction, and the
 * placeholder is cleared on a focus change. Key events and updateCredentials copy the field text
 * into ADPeltaRen.handler and into the stored preferences, so the values entered here are applied
 * at once and restored the next time the panel is built.
 */
package com.peltaren.android.hs4hf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ADLoginInput extends LinearLayout
{
	Context context;



	EditText csInput;
	EditText pwInput;
	Button newAccountButton;
	Button lostPasswordButton;
	Button subscribeButton;

	EditText myView;
	Handler mHandler;
	boolean show = false;

	int width = 0;
	int height = 0;

	/**
	 * Read once when the instance is created. Every pixel size below is a base number times this
	 * factor, so with a scale of 2.0 a button width of 210 becomes 420 pixels.
	 */
	float scale = ADPeltaRen.handler.scale;


	InputMethodManager imm;

	/**
	 * Needs ADPeltaRen.handler to exist already: the scale initializer and this constructor both
	 * read it, and the button listeners use its mainActivity to start the browser intents.
	 */
	public ADLoginInput(Context context)
	{
		super(context);

		this.context = context;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.MATCH_PARENT);
		// With a weight sum of 100 and five children added below at weight 20 and height 0, each
		// child gets one fifth of the height left after the vertical padding.
		this.setWeightSum(100);
		this.setLayoutParams(params);
		this.setGravity(Gravity.CENTER);

		OnClickListener newAccountClick = new OnClickListener()
		 {
		    @Override
		    public void onClick(View v)
		    {
		    	 Intent intent = new Intent(Intent.ACTION_VIEW);
		        // The random number makes the query string, and so the URL, differ on each tap.
		        intent.setData(Uri.parse("https://www.radio-portal.example/pregister_am4.php?rnd="+Math.random()));
		        ADPeltaRen.handler.mainActivity.startActivity(intent);
		    }
		};

		OnClickListener lostPasswordClick = new OnClickListener()
		 {
		    @Override
		    public void onClick(View v)
		    {
		    	Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse("https://www.radio-portal.example/password"));
		        ADPeltaRen.handler.mainActivity.startActivity(intent);
		    }
		};

		OnClickListener subscribeClick = new OnClickListener()
		 {
		    @Override
		    public void onClick(View v)
		    {
		    	Intent intent = new Intent(Intent.ACTION_VIEW);
		        // Uri.encode escapes the callsign text so it can be used as a query value.
		        intent.setData(Uri.parse("https://www.radio-portal.example/subscribe?callsign="+Uri.encode(csInput.getText().toString())));
		        ADPeltaRen.handler.mainActivity.startActivity(intent);
		    }
		};



		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);
		this.setPadding(0, (int) (20.0f*scale),0,  (int)(20.0f*scale));

		newAccountButton = new Button(context);
		newAccountButton.setText("Create Account");
		newAccountButton.setTypeface(ADPeltaRen.handler.hsTypefacePlain);
		newAccountButton.setOnClickListener(newAccountClick);
		newAccountButton.setWidth((int) (210.0f*scale));
		newAccountButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		newAccountButton.setSingleLine();

		lostPasswordButton = new Button(context);
		lostPasswordButton.setText("Lost password");
		lostPasswordButton.setTypeface(ADPeltaRen.handler.hsTypefacePlain);
		lostPasswordButton.setOnClickListener(lostPasswordClick);
		lostPasswordButton.setWidth((int) (210.0f*scale));
		lostPasswordButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);

		subscribeButton = new Button(context);
		subscribeButton.setText("Subscriptions");
		subscribeButton.setTypeface(ADPeltaRen.handler.hsTypefacePlain);
		subscribeButton.setOnClickListener(subscribeClick);
		subscribeButton.setWidth((int) (210.0f*scale));
		subscribeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);

		// Radial gradient with a radius of 300*scale pixels and rounded corners; the password
		// field gets its own identical drawable further down.
		final GradientDrawable callsignDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.rgb(253,249,215),Color.rgb(173,169,151)});
		callsignDrawable.setCornerRadius(10.0f*scale);
		callsignDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		callsignDrawable.setGradientRadius(300.0f*scale);

		csInput = new EditText(context);
		csInput.setGravity(Gravity.CENTER);
		csInput.setSingleLine();
		csInput.setTextColor(Color.BLACK);
		csInput.setBackgroundColor(Color.rgb(253,249,215));
		csInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		csInput.setText("Callsign");
		csInput.setWidth((int)(200.0f*scale));

		csInput.setTypeface(ADPeltaRen.handler.hsTypefacePlain);
		csInput.setPadding(0, 0, 0, 0);

		// setBackground needs API 16. On older devices the flat colour set just above stays as the
		// background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			  csInput.setBackground(callsignDrawable);
	    }


		// A stored callsign replaces the placeholder and is passed to the handler at once, so it
		// takes effect before any key is pressed. A null or empty preference leaves the
		// placeholder in place.
		if ((ADPeltaRen.handler.getUserPreference("storedcallsign") != null)&& !ADPeltaRen.handler.getUserPreference("storedcallsign").isEmpty())
		{
			csInput.setText(ADPeltaRen.handler.getUserPreference("storedcallsign"));
			ADPeltaRen.handler.setCallsign(ADPeltaRen.handler.getUserPreference("storedcallsign"));
		}

		final GradientDrawable passwordDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.rgb(253,249,215),Color.rgb(173,169,151)});
		passwordDrawable.setCornerRadius(10.0f*scale);
		passwordDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		passwordDrawable.setGradientRadius(300.0f*scale);

		pwInput = new EditText(context);
		pwInput.setGravity(Gravity.CENTER);
		pwInput.setSingleLine();
		pwInput.setTextColor(Color.BLACK);
		pwInput.setBackgroundColor(Color.rgb(253,249,215));
		pwInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
		pwInput.setText("Password");
		pwInput.setTypeface(ADPeltaRen.handler.hsTypefacePlain);
		pwInput.setWidth((int) (200.0f*scale));
		pwInput.setPadding(0, 0, 0, 0);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			  pwInput.setBackground(passwordDrawable);
	    }

		pwInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		if ((ADPeltaRen.handler.getUserPreference("storedpassword") != null)&& !ADPeltaRen.handler.getUserPreference("storedpassword").isEmpty())
		{
			pwInput.setText(ADPeltaRen.handler.getUserPreference("storedpassword"));
			ADPeltaRen.handler.setPassword(ADPeltaRen.handler.getUserPreference("storedpassword"));
		}



		this.addView(newAccountButton,new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,0,20));
		this.addView(lostPasswordButton,new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,0,20));
		this.addView(subscribeButton,new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,0,20.0f));
		this.addView(csInput,new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,0,20));
		this.addView(pwInput,new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,0,20));

		// getLayoutParams returns the params given to addView, so this step must come after
		// csInput is added. Editing them in place adds a margin of 10*scale pixels above and below
		// the callsign field.
		LinearLayout.LayoutParams callsignParams = (LinearLayout.LayoutParams) csInput.getLayoutParams();

		callsignParams.setMargins(0, (int)(10.0f*scale), 0,  (int)(10.0f*scale));

		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Runs both when the field gains focus and when it loses it. It clears the field only
		// while it still holds exactly the placeholder word, so typed text is never erased.
		csInput.setOnFocusChangeListener(new OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        if(csInput.getText().toString().contentEquals("Callsign")) csInput.setText("");
		    }
		});

		pwInput.setOnFocusChangeListener(new OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        if(pwInput.getText().toString().contentEquals("Password")) pwInput.setText("");
		    }
		});

		// A view's key listener runs before the EditText handles the key, so on a key-down the
		// text read below does not yet include the new character. The matching key-up also reaches
		// the else branch and stores the updated text.
		pwInput.setOnKeyListener(new OnKeyListener()
		 {

		       public boolean onKey(View v, int keyCode, KeyEvent event)
		       {

		        // If the event is a key-down event on the "enter" button

		         if ((keyCode == KeyEvent.KEYCODE_ENTER)
		             && (event.getAction() == KeyEvent.ACTION_DOWN))
		         {
		             // An Enter key-down only hides the soft keyboard for this field's window and
		             // stores nothing. The Enter key-up still stores the text.
		             imm.hideSoftInputFromWindow(pwInput.getWindowToken(), 0);
		         }
		         else
		         {
		        	 ADPeltaRen.handler.setPassword(pwInput.getText().toString());
		        	 ADPeltaRen.handler.setUserPreference("storedpassword",pwInput.getText().toString());
		         }
		         // Returning false leaves every key to the EditText's own handling, so no typing
		         // is swallowed.
		         return false;
		       }
		});

		csInput.setOnKeyListener(new OnKeyListener()
		 {
		       public boolean onKey(View v, int keyCode, KeyEvent event)
		       {

		        // If the event is a key-down event on the "enter" button

		         if ((keyCode == KeyEvent.KEYCODE_ENTER)
		             && (event.getAction() == KeyEvent.ACTION_DOWN))
		         {
		        	 imm.hideSoftInputFromWindow(csInput.getWindowToken(),0);
		         }
		         else
		         {
		        	 ADPeltaRen.handler.setCallsign(csInput.getText().toString());
					 ADPeltaRen.handler.setUserPreference("storedcallsign",csInput.getText().toString());
	       	 }
		         return false;
		      }
		 });


		// Making the panel focusable and giving it focus keeps both fields from taking focus at
		// the start, so their placeholders are not cleared as soon as the panel appears.
		this.setFocusableInTouchMode(true);
        this.setFocusable(true);
		this.requestFocus();
	}

	/**
	 * Copies both fields without waiting for key events. The handler gets trimmed text while the
	 * preference keeps the raw text, so " abc " is applied as "abc" but stored and later restored
	 * as " abc ".
	 */
	public void updateCredentials()
	{
		ADPeltaRen.handler.setPassword(pwInput.getText().toString().trim());
		ADPeltaRen.handler.setUserPreference("storedpassword",pwInput.getText().toString());
		ADPeltaRen.handler.setCallsign(csInput.getText().toString().trim());
		ADPeltaRen.handler.setUserPreference("storedcallsign",csInput.getText().toString());
	}

	private void sendCommand(String arg1, String arg2)
	{
	}

}
