/*
 * Asks for the stored four-digit PIN before acting on another app. Once the PIN matches, the
 * activity finishes and either launches the package named in the starting intent or opens the
 * system uninstall request for it. Digits are collected and checked the same way as on the login
 * screen. The reset button is hidden, and no result is returned to the caller.
 */
package com.lorlebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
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

public class OpenDeleteConfirmActivity extends Activity implements View.OnClickListener {
	private ImageView [] passwordImgs;
	private Button [] numberBtns;
	private Button forgetPasswordBtn, deletePasswordBtn, resetPasswordBtn;
	private String pinPassword;
	private String inputPassword;
	private SharedPreferences sharedPrefs;
	private String lockedpackage;
	/**
	 * Target package from the starting intent; packageOption 0 launches it, 1 asks to uninstall
	 * it, and any other value does nothing after the PIN matches.
	 */
	private String packageName;
	private int packageOption;
	private PlayMedia play_media;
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
		resetPasswordBtn.setVisibility(View.GONE);
		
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
		
	    show_password_handler = new Handler();
	    show_password_runnable = new Runnable(){
			@Override
			public void run() {
				for (int i = 0; i < passwordImgs.length; i++) {
					passwordImgs[i].setImageResource(R.drawable.password_circle_gray);
				}
			}
	    };
	    
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Read once at creation, so the PIN in force when the screen opened is the one compared.
		pinPassword = sharedPrefs.getString("unlockPassword", "1234");
        
    	RelativeLayout backgroundLayout = (RelativeLayout)findViewById(R.id.bglayout);
        Utility.overrideFonts(this, backgroundLayout);
        
		//---------get the package name and option------------
		Intent intent = getIntent();
		Bundle parabunde = intent.getExtras();
		// Bundle.getString with a default falls back to "" when the key is absent, and getInt
		// falls back to 0, which selects launching.
		packageName = parabunde.getString("packageName", "");
		packageOption = parabunde.getInt("packageOption", 0);
	}

	@Override    
	protected void onResume(){
		    	
		super.onResume();
		
		ImageView appiconImage = (ImageView)findViewById(R.id.appiconImage);
		appiconImage.setVisibility(View.GONE);

		TextView appnameText = (TextView)findViewById(R.id.appnameText);
		appnameText.setVisibility(View.GONE);
		
		TextView descriptionText = (TextView)findViewById(R.id.descriptionText);
		descriptionText.setText("Confirm Password");
	}

	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean consumed = true;
    	AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE); 
		
		if((keyCode == KeyEvent.KEYCODE_BACK)){
			// Back takes the default path, which closes the screen without launching or
			// uninstalling anything.
			consumed = super.onKeyDown(keyCode, event);
		}
		else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))  
		{  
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
				inputPassword += i;
				
				if(checkPasswords()){
					
					// finish only schedules closing, so the launch or uninstall below still starts
					// from this activity.
					finish();
					if(packageOption == 0){
						PackageManager pm = getPackageManager();
				        // getLaunchIntentForPackage returns null for a package with no launcher
				        // entry, in which case nothing is opened.
				        Intent intent = pm.getLaunchIntentForPackage(packageName);
				        if(intent != null){
				        	startActivity(intent);
				        }
					}
					
					if(packageOption == 1){
						Uri packageURI = Uri.parse("package:"+packageName);
						// ACTION_DELETE with a "package:" URI makes the system show its own
						// uninstall confirmation for that package.
						Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
						startActivity(uninstallIntent); 
					}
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
	}
	
	/**
	 * Redraws one filled dot per typed digit. At four digits it returns true on a match with
	 * pinPassword; on a mismatch it plays the error sound, shows a toast, empties the input and
	 * schedules the dots to turn gray after 100 ms.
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
