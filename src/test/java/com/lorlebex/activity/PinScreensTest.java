/*
 * Drives the PIN screens directly with explicit intents and checks their results through toasts,
 * preferences and started activities. The cases are unlocking a locked app, changing the PIN in
 * three steps, storing and fetching the security question, and the gate that opens or uninstalls a
 * package after the PIN. With no unlockPassword stored, 1234 is the PIN each screen accepts.
 */
package com.lorlebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.lorlebex.Device;
import com.lorlebex.appfirewall.R;
import com.lorlebex.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinScreensTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(Device.context());
		// Chess is installed so that the lock screen can show its label.
		Device.installUserApp("com.example.chess", "Chess");
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setClass fills in the explicit target on the given intent, so a reused intent keeps any
		// extras put on it earlier.
		return Robolectric.buildActivity(screen, intent.setClass(Device.context(), screen)).setup().get();
	}

	@Test
	public void lockScreenUnlocksWithThePin() throws Exception {
		AppLockActivity lock = open(AppLockActivity.class, new Intent().putExtra("lockedpackage", "com.example.chess"));
		assertEquals("Chess", Device.text(lock, R.id.appnameText));
		assertEquals("Default Password 1234", Device.text(lock, R.id.descriptionText));
		// The fourth digit triggers the check: 9999 is refused with a toast and the screen stays
		// open.
		Device.type(lock, "9999");
		assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
		assertFalse(lock.isFinishing());

		// Typing 12 fills the second dot and delete clears it. Typing 234 then completes 1, 2, 3,
		// 4, which unlocks the app and sets unlockByUser.
		Device.type(lock, "12");
		ImageView second = lock.findViewById(R.id.passwordImg2);
		assertEquals(R.drawable.password_circle, shadowOf(second.getDrawable()).getCreatedFromResId());
		lock.findViewById(R.id.deletePasswordBtn).performClick();
		assertEquals(R.drawable.password_circle_gray, shadowOf(second.getDrawable()).getCreatedFromResId());
		Device.type(lock, "234");
		assertTrue(lock.isFinishing());
		assertTrue(prefs.getBoolean("unlockByUser", false));

		lock = open(AppLockActivity.class, new Intent().putExtra("lockedpackage", "com.example.chess"));
		lock.findViewById(R.id.forgetPasswordBtn).performClick();
		assertEquals(QuestionAnswerFetchActivity.class, Device.nextScreen(lock));
		lock.findViewById(R.id.resetPasswordBtn).performClick();
		assertEquals(PasswordConfirmActivity.class, Device.nextScreen(lock));
		// Back from the lock screen goes to the home screen rather than to the locked app.
		lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		// With a PIN stored under both keys, the default hint is blank and 5678 unlocks.
		prefs.edit().putString("resetPassword", "5678").putString("unlockPassword", "5678").commit();
		lock = open(AppLockActivity.class, new Intent().putExtra("lockedpackage", "com.example.chess"));
		assertEquals("", Device.text(lock, R.id.descriptionText));
		Device.type(lock, "5678");
		assertTrue(lock.isFinishing());
	}

	@Test
	public void changingThePinTakesThreeStepsThenAsksForAQuestion() throws Exception {
		PasswordConfirmActivity confirm = open(PasswordConfirmActivity.class, new Intent());
		Device.type(confirm, "0000");
		assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
		Device.type(confirm, "1234");
		// The current PIN leads to PasswordResetActivity, which stores the new PIN in
		// resetPassword and hands on to the confirm screen.
		assertTrue(confirm.isFinishing());
		assertEquals(PasswordResetActivity.class, Device.nextScreen(confirm));

		PasswordResetActivity reset = open(PasswordResetActivity.class, new Intent());
		Device.type(reset, "5678");
		assertEquals("5678", prefs.getString("resetPassword", ""));
		assertEquals(PasswordResetConfirmActivity.class, Device.nextScreen(reset));

		PasswordResetConfirmActivity again = open(PasswordResetConfirmActivity.class, new Intent());
		// A mismatch with resetPassword is refused, and unlockPassword keeps reading 1234, whether
		// unset or default.
		Device.type(again, "5679");
		assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
		assertEquals("1234", prefs.getString("unlockPassword", "1234"));
		Device.type(again, "5678");
		assertEquals("5678", prefs.getString("unlockPassword", ""));
		// A match commits 5678 as unlockPassword and, with no question stored yet, goes on to set
		// one up.
		assertEquals(QuestionAnswerSetupActivity.class, Device.nextScreen(again));

		prefs.edit().putString("forgetQuestion", Utility.questionList[0]).commit();
		again = open(PasswordResetConfirmActivity.class, new Intent());
		Device.type(again, "5678");
		// Once forgetQuestion holds a question, the confirm screen starts nothing further.
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void securityQuestionIsStoredByNextOrByTheKeyboardAction() {
		QuestionAnswerSetupActivity setup = open(QuestionAnswerSetupActivity.class, new Intent());
		Spinner questions = setup.findViewById(R.id.id_questionText);
		// The spinner's listener is called directly with position 2, the way a real pick would
		// call it.
		questions.getOnItemSelectedListener().onItemSelected(questions, questions.getAdapter().getView(2, null, questions), 2, 2);
		View next = setup.findViewById(R.id.nextBtn);
		next.performClick();
		assertEquals("Please type in both question and answer.", ShadowToast.getTextOfLatestToast());
		assertFalse(setup.isFinishing());
		((EditText) setup.findViewById(R.id.id_answerTxt)).setText(" Rex ");
		next.performClick();
		assertTrue(setup.isFinishing());
		assertEquals(Utility.questionList[2], prefs.getString("forgetQuestion", ""));
		assertEquals("Rex", prefs.getString("forgetAnswer", ""));

		setup = open(QuestionAnswerSetupActivity.class, new Intent());
		EditText answer = setup.findViewById(R.id.id_answerTxt);
		answer.setText("Paris");
		// An editor action with IME_NULL, as the Enter key sends, saves and finishes just like the
		// next button.
		answer.onEditorAction(EditorInfo.IME_NULL);
		assertTrue(setup.isFinishing());
		assertEquals("Paris", prefs.getString("forgetAnswer", ""));
	}

	@Test
	public void forgottenPinIsShownForTheRightAnswer() {
		prefs.edit().putString("forgetQuestion", Utility.questionList[2]).putString("forgetAnswer", "Rex").commit();
		QuestionAnswerFetchActivity fetch = open(QuestionAnswerFetchActivity.class, new Intent());
		assertEquals(Utility.questionList[2], Device.text(fetch, R.id.id_questionText));
		EditText answer = fetch.findViewById(R.id.id_answerTxt);
		answer.setText("Fido");
		fetch.findViewById(R.id.nextBtn).performClick();
		assertEquals("Wrong Answer!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, fetch.findViewById(R.id.id_passwordDesc).getVisibility());

		// The answer matches regardless of case, so rEX reveals the PIN section; with no
		// unlockPassword stored, it shows 1234.
		answer.setText("rEX");
		answer.onEditorAction(EditorInfo.IME_NULL);
		assertEquals(View.VISIBLE, fetch.findViewById(R.id.id_passwordDesc).getVisibility());
		assertEquals("1234", Device.text(fetch, R.id.id_passwordTxt));
		// After a right answer the next button becomes Close and finishes the screen.
		assertEquals("Close", Device.text(fetch, R.id.nextBtn));
		fetch.findViewById(R.id.nextBtn).performClick();
		assertTrue(fetch.isFinishing());
	}

	@Test
	public void pinGateOpensOrUninstallsThePackage() throws Exception {
		// other apps start it by its explicit intent
		assertTrue(Device.context().getPackageManager().getActivityInfo(new ComponentName(Device.context(), OpenDeleteConfirmActivity.class), 0).exported);
		// packageOption 0 opens the package and 1 starts its uninstall.
		Intent open = new Intent().putExtra("packageName", "com.example.chess").putExtra("packageOption", 0);
		OpenDeleteConfirmActivity gate = open(OpenDeleteConfirmActivity.class, open);
		// A wrong PIN shows the toast and starts no intent for the package.
		Device.type(gate, "4321");
		assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(gate).getNextStartedActivity());
		Device.type(gate, "1234");
		assertEquals("com.example.chess", shadowOf(gate).getNextStartedActivity().getPackage());

		// putExtra changes the same intent, so the second gate gets the same package with option
		// 1.
		gate = open(OpenDeleteConfirmActivity.class, open.putExtra("packageOption", 1));
		Device.type(gate, "1234");
		Intent uninstall = shadowOf(gate).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.chess", uninstall.getDataString());
	}
}
