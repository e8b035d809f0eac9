/*
 * Asks the user to re-enter the current four-digit PIN before a reset may begin. Digit taps append
 * to inputPassword. checkPasswords then redraws the four dots and, once four digits are in,
 * compares them with the PIN read in onCreate from the "unlockPassword" preference (default
 * "1234"). A match closes this screen and opens PasswordResetActivity. A miss plays a sound, shows
 * a toast and clears the entry, and the delete button trims one digit and redraws the dots.
 */
package com.lorlebex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlebex.appfirewall.R;
import com.lorlebex.utils.PlayMedia;
import com.lorlebex.utils.Utility;

public class PasswordConfirmActivity extends Activity implements View.OnClickListener {

	private Button forgetPasswordBtn;
	private Button resetPasswordBtn;
	private Button deletePasswordBtn;
	/**
	 * Index i holds the button for digit i, so onClick turns a tapped button into its digit by its
	 * position.
	 */
	private Button[] numberBtns;
	private ImageView[] passwordImgs;
	/**
	 * Digits typed so far, as text; cleared by checkPasswords after a wrong four-digit entry.
	 */
	private String inputPassword;
	/**
	 * Read once in onCreate, so a PIN changed while this screen is alive is not seen.
	 */
	private String pinPassword;
	private Handler show_password_handler;
	private Runnable show_password_runnable;
	private PlayMedia play_media;
	private SharedPreferences sharedPrefs;
	private String lockedpackage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);
		
		//initialization 
		inputPassword = "";
		play_media = new PlayMedia(this);
		

		numberBtns = new Button[10];
		passwordImgs = new ImageView[4];

		forgetPasswordBtn = (Button) findViewById(R.id.forgetPasswordBtn);
		deletePasswordBtn = (Button) findViewById(R.id.deletePasswordBtn);
		resetPasswordBtn = (Button) findViewById(R.id.resetPasswordBtn);

		resetPasswordBtn.setVisibility(View.GONE);

		passwordImgs[0] = (ImageView) findViewById(R.id.passwordImg1);
		passwordImgs[1] = (ImageView) findViewById(R.id.passwordImg2);
		passwordImgs[2] = (ImageView) findViewById(R.id.passwordImg3);
		passwordImgs[3] = (ImageView) findViewById(R.id.passwordImg4);

		numberBtns[0] = (Button) findViewById(R.id.number0Btn);
		numberBtns[1] = (Button) findViewById(R.id.number1Btn);
		numberBtns[2] = (Button) findViewById(R.id.number2Btn);
		numberBtns[3] = (Button) findViewById(R.id.number3Btn);
		numberBtns[4] = (Button) findViewById(R.id.number4Btn);
		numberBtns[5] = (Button) findViewById(R.id.number5Btn);
		numberBtns[6] = (Button) findViewById(R.id.number6Btn);
		numberBtns[7] = (Button) findViewById(R.id.number7Btn);
		numberBtns[8] = (Button) findViewById(R.id.number8Btn);
		numberBtns[9] = (Button) findViewById(R.id.number9Btn);

		for (Button numberbtn : numberBtns) {
			numberbtn.setOnClickListener(this);
		}
		forgetPasswordBtn.setOnClickListener(this);
		deletePasswordBtn.setOnClickListener(this);

		show_password_handler = new Handler();

		// Greys every dot. It is posted 100 ms after a wrong entry, so the four filled dots that
		// checkPasswords just drew stay visible briefly before clearing.
		show_password_runnable = new Runnable() {
			public void run() {
				for (int i = 0; i < passwordImgs.length; i++) {
					passwordImgs[i]
							.setImageResource(R.drawable.password_circle_gray);
				}
			}
		};

		

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to "1234" when no PIN has been stored under "unlockPassword".
		pinPassword = sharedPrefs.getString("unlockPassword", "1234");
		
		RelativeLayout backgroundLayout = (RelativeLayout) findViewById(R.id.bglayout);
		Utility.overrideFonts(this, backgroundLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The lock layout is shared with the lock screen, so the app icon and name are hidden and
		// the prompt is replaced each time this screen resumes.
		ImageView appiconImage = (ImageView) findViewById(R.id.appiconImage);
		appiconImage.setVisibility(View.GONE);
		TextView appnameText = (TextView) findViewById(R.id.appnameText);
		appnameText.setVisibility(View.GONE);
		TextView descriptionText = (TextView) findViewById(R.id.descriptionText);
		descriptionText.setText("Confirm Password");
	}

	/**
	 * Volume keys change the music stream and show the system volume bar, returning true so the
	 * event stops here; back and all other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	@Override
	public void onClick(View v) {
		
		play_media.Play(R.raw.click);

		for (int i = 0; i < numberBtns.length; i++) {
			// A button's position in numberBtns is its digit: tapping numberBtns[7] appends "7".
			if (v.equals(numberBtns[i])) {
				inputPassword += String.valueOf(i);
				if (checkPasswords()) {
					// finish() only schedules this screen to close, so the intent below is still
					// started.
					finish();
					Intent intent = new Intent(getApplicationContext(),PasswordResetActivity.class);
					startActivity(intent);
				}
			}
		}

		if (v.equals(deletePasswordBtn)) {
			// With nothing typed, delete does nothing; otherwise it drops the last digit and
			// checkPasswords redraws the dots, with its result ignored.
			if (inputPassword.length() > 0) {
				inputPassword = inputPassword.substring(0,
						inputPassword.length() - 1);
				checkPasswords();
				
			}

		}
	}

	boolean checkPasswords() {
		boolean isCorrect = false;
		// Each dot is first reset to grey, then filled when a digit exists at its index: for input
		// "12", dots 0 and 1 fill and dots 2 and 3 stay grey.
		for (int i = 0; i < passwordImgs.length; i++) {
			passwordImgs[i].setImageResource(R.drawable.password_circle_gray);
			if (inputPassword.length() > i) {
				passwordImgs[i].setImageResource(R.drawable.password_circle);
			}
		}

		// Fewer than four digits neither matches nor fails, so the check runs only on the fourth
		// digit. A wrong PIN clears inputPassword, so the next tap starts a new entry, and
		// schedules the delayed grey-out.
		if (inputPassword.length() == 4) {
			if (inputPassword.equals(pinPassword)) {
				isCorrect = true;

			} else {
				play_media.Play(R.raw.wrong);
				Toast.makeText(getApplicationContext(), "Wrong Password", Toast.LENGTH_SHORT).show();

				inputPassword = "";
				show_password_handler.postDelayed(show_password_runnable, 100);
				isCorrect = false;
			}
		}

		return isCorrect;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
}
