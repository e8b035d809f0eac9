/*
 * Shows a four-digit PIN pad and returns the result in the "confirm" extra with RESULT_OK: "OK"
 * when the typed digits equal the stored "unlockPassword", or "Cancel" when the back key is
 * pressed. onClick appends digits and calls checkPasswords, which repaints the four dots. At four
 * digits it either accepts the entry or clears it and schedules the dots to turn gray. The reset
 * and forget buttons open other activities, and the forget path depends on whether a recovery
 * question is stored.
 */
package com.lorlebex.activity;

import android.app.Activity;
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

public class LoginPasswordConfirmActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Four dot images, one per PIN digit, filled for each digit typed so far.
	 */
	private ImageView [] passwordImgs;
	/**
	 * Index i holds the button for digit i, so onClick appends the index itself as the digit.
	 */
	private Button [] numberBtns;
	private Button forgetPasswordBtn, deletePasswordBtn, resetPasswordBtn;
	private String pinPassword;
	private String inputPassword;
	private SharedPreferences sharedPrefs;
	private PlayMedia play_media;
	private String lockedpackage;
	private Handler show_password_handler;
	private Runnable show_password_runnable;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lock);
		
		inputPassword = "";
		play_media = new PlayMedia(this);
		
		numberBtns = new Button[10];
		passwordImgs = new ImageView[4];
		
		forgetPasswordBtn = (Button)findViewById(R.id.forgetPasswordBtn);
		deletePasswordBtn = (Button)findViewById(R.id.deletePasswordBtn);
		resetPasswordBtn = (Button)findViewById(R.id.resetPasswordBtn);
		
		passwordImgs[0] = (ImageView)findViewById(R.id.passwordImg1);
		passwordImgs[1] = (ImageView)findViewById(R.id.passwordImg2);
		passwordImgs[2] = (ImageView)findViewById(R.id.passwordImg3);
		passwordImgs[3] = (ImageView)findViewById(R.id.passwordImg4);

		numberBtns[0] = (Button)findViewById(R.id.number0Btn);
		numberBtns[1] = (Button)findViewById(R.id.number1Btn);
		numberBtns[2] = (Button)findViewById(R.id.number2Btn);
		numberBtns[3] = (Button)findViewById(R.id.number3Btn);
		numberBtns[4] = (Button)findViewById(R.id.number4Btn);
		numberBtns[5] = (Button)findViewById(R.id.number5Btn);
		numberBtns[6] = (Button)findViewById(R.id.number6Btn);
		numberBtns[7] = (Button)findViewById(R.id.number7Btn);
		numberBtns[8] = (Button)findViewById(R.id.number8Btn);
		numberBtns[9] = (Button)findViewById(R.id.number9Btn);
		
		for(Button numberbtn : numberBtns){
			numberbtn.setOnClickListener(this);
		}
		
		forgetPasswordBtn.setOnClickListener(this);
		deletePasswordBtn.setOnClickListener(this);
		resetPasswordBtn.setOnClickListener(this);
		
	    show_password_handler = new Handler();
	    // Posted 100 ms after a wrong entry to gray all dots again, because checkPasswords has
	    // just filled all four.
	    show_password_runnable = new Runnable(){
			@Override
			public void run() {
				for (int i = 0; i < passwordImgs.length; i++) {
					passwordImgs[i].setImageResource(R.drawable.password_circle_gray);
				}
			}
	    };
	    
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        
    	RelativeLayout backgroundLayout = (RelativeLayout)findViewById(R.id.bglayout);
        Utility.overrideFonts(this, backgroundLayout);
	}

	@Override    
	protected void onResume(){
		    	
		super.onResume();
		
		ImageView appiconImage = (ImageView)findViewById(R.id.appiconImage);
		appiconImage.setImageResource(R.drawable.ic_launcher64);

		TextView appnameText = (TextView)findViewById(R.id.appnameText);
		
		// Read on every resume, so a PIN changed in PasswordConfirmActivity is the one compared on
		// return. With nothing stored, the PIN is "1234".
		pinPassword = sharedPrefs.getString("unlockPassword", "1234");
		
		String resetPassword = sharedPrefs.getString("resetPassword", "");
		
		TextView descriptionText = (TextView)findViewById(R.id.descriptionText);
		descriptionText.setText(this.getString(R.string.app_name));
		
		// An empty "resetPassword" means no PIN has been set yet, so the default PIN is shown as a
		// hint in place of the app icon.
		if(resetPassword.equals("")){
			appnameText.setText("Default password - " + pinPassword);
			appiconImage.setVisibility(View.GONE);
		}
		else{
			appnameText.setVisibility(View.GONE);
		}
		
	}

	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean consumed = true;
    	AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE); 
		
		// Back reports "Cancel" under RESULT_OK, so the caller has to read the "confirm" extra
		// rather than the result code.
		if((keyCode == KeyEvent.KEYCODE_BACK)){
			
			Intent thisintent = new Intent();
			thisintent.putExtra("confirm", "Cancel");
			setResult(RESULT_OK, thisintent);
			// Called right before finish so the screen slides up as it closes, with no enter
			// animation.
			overridePendingTransition(0, R.anim.slide_up);
			finish();
			consumed = super.onKeyDown(keyCode, event);
		}
		else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))  
		{  
			// Volume keys adjust the media stream and are reported as consumed.
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}
		else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP))
		{
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}
		else{
			consumed = super.onKeyDown(keyCode, event);
		}
		
		return consumed;
	}
	
	@Override
	public void onClick(View v) {

		play_media.Play(R.raw.click);
		
		for(int i=0; i < numberBtns.length; i++){
			if(v.equals(numberBtns[i])){
				// Appending the int index builds the string, so pressing 1, 2, 3 and 4 yields
				// "1234".
				inputPassword += i;
				
				if(checkPasswords()){
					
					Intent thisintent = new Intent();
					thisintent.putExtra("confirm", "OK");
					setResult(RESULT_OK, thisintent);
					overridePendingTransition(0, R.anim.slide_up);
					finish();
				}
				
			}
		}
		
		// Deleting with an empty entry does nothing; otherwise the last digit is dropped and the
		// dots are redrawn.
		if(v.equals(deletePasswordBtn)){
			if(inputPassword.length() > 0){
				inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
				
				checkPasswords();
			}
		}
		
		if(v.equals(resetPasswordBtn)){
			Intent intent = new Intent(getApplicationContext(), PasswordConfirmActivity.class);
			startActivity(intent);
		}
		
		if(v.equals(forgetPasswordBtn)){
			
			String forgetQuestion = sharedPrefs.getString("forgetQuestion", "");
			
			// With a stored question the user is sent to answer it; with none they are sent to set
			// one up first.
			if(!forgetQuestion.equals("")){
				Intent intent = new Intent(getApplicationContext(), QuestionAnswerFetchActivity.class);
				startActivity(intent);
			}
			else{
				Intent intent = new Intent(getApplicationContext(), QuestionAnswerSetupActivity.class);
				startActivity(intent);
			}
		}
		
	}
	
	/**
	 * Returns true only when exactly four digits match pinPassword. With fewer than four it only
	 * redraws the dots. A wrong four-digit entry plays the error sound, shows a toast and empties
	 * the input.
	 */
	boolean checkPasswords(){
		boolean isCorrect = false;
		for(int i=0; i < passwordImgs.length; i++){
			passwordImgs[i].setImageResource(R.drawable.password_circle_gray);
			if (inputPassword.length() > i){
				passwordImgs[i].setImageResource(R.drawable.password_circle);
			}
		}
		
		if(inputPassword.length() == 4){
			if(inputPassword.equals(pinPassword)){
				isCorrect = true;
			}
			else{
				play_media.Play(R.raw.wrong);
				Toast.makeText(this.getApplicationContext(), "Wrong Password", Toast.LENGTH_SHORT).show();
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
