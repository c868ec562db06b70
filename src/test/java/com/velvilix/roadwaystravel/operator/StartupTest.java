/*
 * Walks the operator's first-run path through SplashActivity, RegistrationActivity and
 * TokenValidationActivity. Splash sends a user who is not logged in to registration. Registration
 * asks for phone-state permission, checks the number, stores the server's token key in token_code
 * and opens validation. Validation checks the code against the server, sets loggedIn, starts
 * Splash and returns RESULT_OK. Tests read the issued code from server.codes by the token_code
 * key, and they read each started intent once.
 */
package com.velvilix.roadwaystravel.operator;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.chaos.view.PinView;
import com.velvilix.roadwaystravel.AppTest;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.activities.SplashActivity;
import com.velvilix.roadwaystravel.operator.activities.startup.RegistrationActivity;
import com.velvilix.roadwaystravel.operator.activities.startup.TokenValidationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StartupTest extends AppTest {

    /**
     * These grant results for a refused request are all denials.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    private static void grant(String... permissions) {
        // Permissions are granted to the whole application and hold for the rest of the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The class, or else the action, of the intent started last; reading it takes it off. */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, and the action when the intent has no component.
        return intent == null ? null : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    private static void waitForStart(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    /** Refuses the last request; OK on the refusal dialog asks again only if the system would ask. */
    private static ShadowActivity.PermissionsRequest refuse(RegistrationActivity activity, boolean canAskAgain) throws InterruptedException {
        // The request is captured before answering it, so the caller can compare it with any
        // request made after OK.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // This rationale flag decides whether OK on the refusal dialog asks for the permission
        // again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, canAskAgain);
        // Request code 1 matches the code registerErrors expects on the first request.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, DENIED);
        press(((androidx.appcompat.app.AlertDialog) waitForDialog("Info!")).getButton(DialogInterface.BUTTON_POSITIVE));
        return request;
    }

    private static RegistrationActivity register(String number) {
        RegistrationActivity activity = Robolectric.setupActivity(RegistrationActivity.class);
        ((EditText) activity.findViewById(R.id.phonenumber_edit_text)).setText(number);
        activity.findViewById(R.id.buttonRegister).performClick();
        return activity;
    }

    private static TokenValidationActivity validate(String code) {
        TokenValidationActivity activity = Robolectric.setupActivity(TokenValidationActivity.class);
        ((PinView) activity.findViewById(R.id.pVCode)).setText(code);
        // validate returns at once, without waiting for any request the submit starts.
        activity.findViewById(R.id.submit_button).performClick();
        return activity;
    }

    @Test
    public void launchOpensRegistrationUntilLoggedIn() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Without loggedIn, Splash opens registration and finishes itself.
        assertEquals(RegistrationActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());

        preferences().edit().putBoolean("loggedIn", true).apply();
        splash = Robolectric.setupActivity(SplashActivity.class);
        // Once logged in, Splash starts nothing and stays open.
        assertNull(started(splash));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void registerStoresTokenAndOpensValidation() throws Exception {
        // READ_PHONE_STATE alone is enough for registration to go ahead.
        grant(READ_PHONE_STATE);
        RegistrationActivity activity = register("9841234567");
        waitForStart(activity);
        assertEquals(TokenValidationActivity.class.getName(), started(activity));
        // The stored token_code must be a key the server issued a code under.
        assertTrue(server.codes.containsKey(preferences().getString("token_code", "")));
    }

    @Test
    public void registerErrors() throws Exception {
        RegistrationActivity activity = register("");
        // Without permissions, the first tap asks for them with code 1 before the empty number is
        // checked.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // If the system would ask again, OK re-requests, giving a different request. Otherwise no
        // new request is made.
        assertNotSame(refuse(activity, true), shadowOf(activity).getLastRequestedPermission());
        assertSame(refuse(activity, false), shadowOf(activity).getLastRequestedPermission());

        grant(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        EditText phone = activity.findViewById(R.id.phonenumber_edit_text);
        activity.findViewById(R.id.buttonRegister).performClick();
        // An empty number and a 5-digit one fail locally with different field errors.
        assertEquals("Please provide phone number ", phone.getError().toString());
        phone.setText("12345");
        activity.findViewById(R.id.buttonRegister).performClick();
        assertEquals("Phone number is invalid", phone.getError().toString());

        phone.setText("9123456789");
        activity.findViewById(R.id.buttonRegister).performClick();
        // This number passes the local checks but the server refuses it in an Error! dialog.
        assertEquals("This is not a valid mobile number.", text(waitForDialog("Error!"), android.R.id.message));

        // With the server stopped, registering shows a cannot-connect message.
        server.stop();
        phone.setText("9841234567");
        activity.findViewById(R.id.buttonRegister).performClick();
        waitFor(() -> String.valueOf(text(ShadowDialog.getLatestDialog(), android.R.id.message)).startsWith("Could not connect"));
    }

    @Test
    public void haveTokenLinkOpensValidation() {
        RegistrationActivity activity = Robolectric.setupActivity(RegistrationActivity.class);
        // The have-token link skips registration, opening validation and finishing registration.
        activity.findViewById(R.id.tvHaveToken).performClick();
        assertEquals(TokenValidationActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void validateLogsInAndClosesRegistration() throws Exception {
        grant(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        RegistrationActivity registration = register("9841234567");
        waitForStart(registration);
        // The validation intent is kept, so its result can be fed back to registration below.
        Intent validation = shadowOf(registration).getNextStartedActivity();
        TokenValidationActivity activity = validate(server.codes.get(preferences().getString("token_code", "")));
        // Validation finishes only after the server answers, so the test waits for that.
        waitFor(activity::isFinishing);
        assertTrue(preferences().getBoolean("loggedIn", false));
        assertEquals(SplashActivity.class.getName(), started(activity));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Passing validation's RESULT_OK back to registration finishes it too.
        shadowOf(registration).receiveResult(validation, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertTrue(registration.isFinishing());
    }

    @Test
    public void validationErrorsAndOtherEntries() throws Exception {
        grant(READ_PHONE_STATE);
        // Seeds a known code under a known token key instead of registering.
        server.codes.put("token-1", "4321");
        preferences().edit().putString("token_code", "token-1").apply();
        TokenValidationActivity activity = validate("432");
        // A 3-digit code turns the pin line red and sends nothing, so no dialog appears.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.red), ((PinView) activity.findViewById(R.id.pVCode)).getCurrentLineColor());
        assertNull(ShadowDialog.getLatestDialog());

        ((PinView) activity.findViewById(R.id.pVCode)).setText("1111");
        activity.findViewById(R.id.submit_button).performClick();
        // A full but wrong code is refused in an Error! dialog, and the screen stays open.
        assertEquals("The verification code is not correct.", text(waitForDialog("Error!"), android.R.id.message));
        assertFalse(activity.isFinishing());

        // An otp extra validates at once without typing, logging in and opening Splash.
        Intent otp = new Intent(RuntimeEnvironment.getApplication(), TokenValidationActivity.class).putExtra("otp", "4321");
        TokenValidationActivity fromOtp = Robolectric.buildActivity(TokenValidationActivity.class, otp).setup().get();
        waitFor(fromOtp::isFinishing);
        assertTrue(preferences().getBoolean("loggedIn", false));
        assertEquals(SplashActivity.class.getName(), started(fromOtp));

        // Clearing preferences resets loggedIn, so the handler's effect can be seen.
        preferences().edit().clear().apply();
        activity.successfulValidationResponseHandler();
        // Called directly, the handler shows a dialog. The negative button returns RESULT_OK but
        // starts nothing and leaves loggedIn false.
        press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(preferences().getBoolean("loggedIn", false));
        assertNull(started(activity));
        TokenValidationActivity goToApp = Robolectric.setupActivity(TokenValidationActivity.class);
        goToApp.successfulValidationResponseHandler();
        // The positive button sets loggedIn and starts Splash.
        press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Activity.RESULT_OK, shadowOf(goToApp).getResultCode());
        assertTrue(preferences().getBoolean("loggedIn", false));
        assertEquals(SplashActivity.class.getName(), started(goToApp));
    }
}
