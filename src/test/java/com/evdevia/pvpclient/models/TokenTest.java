/*
 * Exercises PvpTokenModel_ login, device login, account conversion, session logging and logout
 * against the stub's in-memory users and tokens. Helpers load the config first; results come from
 * the recorder in order, the current user from PvpHelper_, and stored values such as the token
 * straight from the preferences. Whether a login change was broadcast is found by polling
 * Robolectric's record of sent broadcasts.
 */
package com.evdevia.pvpclient.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evdevia.pvpclient.objects.PvpLogin;
import com.evdevia.pvpclient.objects.PvpUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TokenTest extends StubTest {

    private PvpTokenModel_ login(String id, String password) throws Exception {
        loadConfig();
        PvpTokenModel_ model = PvpTokenModel_.getInstance_(app);
        // Starts the login without waiting, so each test chooses which callback to expect next.
        model.getToken(new PvpLogin(id, password, "inst-demo-1"), recorder);
        return model;
    }

    /** The broadcast follows the callback, on the same background thread. */
    private PvpTokenModel_ deviceLogin() throws Exception {
        loadConfig();
        PvpTokenModel_ model = PvpTokenModel_.getInstance_(app);
        // The test passes no credentials; the resulting user is expected to carry DEVICE_ID as its
        // id.
        model.loginUserByUDID(recorder);
        recorder.expect("tokenRequestSuccess");
        return model;
    }

    private boolean loginChangedWasSent() throws InterruptedException {
        // Checks every 50 ms for up to 100 rounds, about five seconds; the record keeps every
        // broadcast since the test began unless cleared, so an earlier login's broadcast also
        // counts.
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if ("userLoginChanged".equals(intent.getAction())) {
                    return true;
                }
            }
        }
        return false;
    }

    private PvpUser currentUser() {
        return PvpHelper_.getInstance_(app).getCurrentUser();
    }

    @Test
    public void loginWithIdAndPassword() throws Exception {
        PvpTokenModel_ model = login("viewer@example.com", "secret1");
        recorder.expect("tokenRequestSuccess");
        assertTrue(model.isLoggedIn());
        assertEquals("viewer@example.com", currentUser().id);
        assertTrue(loginChangedWasSent());
        // the stored token is the server's own: it fetches the user again
        PvpUserModel_.getInstance_(app).getCurrentUser(recorder);
        assertEquals("viewer@example.com", ((PvpUser) recorder.expect("userRequestSuccess").get(1)).id);
    }

    @Test
    public void wrongPasswordGivesTheServersMessageAndCleansTheUser() throws Exception {
        // Seeds a logged-in state with a stored user, so the test can see that a failed login
        // clears both.
        prefs().isLoggedIn().put(true);
        prefs().currentUser().put("{\"id\":\"someone\"}");
        PvpTokenModel_ model = login("viewer@example.com", "wrong");
        // The stub answers 401 with its reason in X-Message; the expected call carries that text
        // and true, the two-argument failure form.
        assertEquals(Arrays.asList("tokenRequestFail", "Wrong id or password", true), recorder.next());
        assertFalse(model.isLoggedIn());
        assertNull(currentUser());
        assertEquals("", prefs().currentUser().get());
    }

    @Test
    public void deviceLoginTwice() throws Exception {
        PvpTokenModel_ model = deviceLogin();
        assertEquals(DEVICE_ID, currentUser().id);
        // A device login sets the current user yet isLoggedIn stays false.
        assertFalse(model.isLoggedIn());
        // A second device login succeeds only because the stub answers an existing id with a
        // matching password with that same user.
        model.loginUserByUDID(recorder);
        recorder.expect("tokenRequestSuccess");
        assertEquals(DEVICE_ID, currentUser().id);
    }

    @Test
    public void deviceUserBecomesAnAccount() throws Exception {
        PvpTokenModel_ model = deviceLogin();
        // The stub's _id is kept when a user is converted, so it identifies the same user before
        // and after.
        String mongoId = currentUser()._id.getMongoId();

        PvpUser account = new PvpUser();
        account.id = "new@example.com";
        account.email = "new@example.com";
        account.password = "pw2";
        // On the stub, a user post with convertFromUserId renames the user with that _id to the
        // posted id, email and password.
        model.convertUserByUDIDToPVPUser(account, recorder);
        recorder.expect("tokenRequestSuccess");
        assertTrue(model.isLoggedIn());
        assertEquals("new@example.com", currentUser().id);
        assertEquals(mongoId, currentUser()._id.getMongoId());
    }

    @Test
    public void sessionLogDropsTheTokenOnTheServer() throws Exception {
        PvpTokenModel_ model = login("viewer@example.com", "secret1");
        recorder.expect("tokenRequestSuccess");
        // Saved so it can be put back after the session log, to show the stub no longer knows it.
        String token = prefs().token().get();
        model.logSessionStatus(recorder);
        assertEquals(Arrays.asList("OnSessionLogged", true), recorder.next());
        assertEquals("", prefs().token().get());

        // Restoring the dropped token makes getCurrentUser fail, and a second session log then
        // reports false.
        prefs().token().put(token);
        PvpUserModel_.getInstance_(app).getCurrentUser(recorder);
        recorder.expect("userRequestFail");
        model.logSessionStatus(recorder);
        assertEquals(Arrays.asList("OnSessionLogged", false), recorder.next());
    }

    @Test
    public void logoutCleansTheUserAndLogsTheDeviceInAgain() throws Exception {
        PvpTokenModel_ model = login("viewer@example.com", "secret1");
        recorder.expect("tokenRequestSuccess");
        String oldToken = prefs().token().get();
        // Removes the login's broadcast so loginChangedWasSent can only see the one sent by
        // logout.
        shadowOf(app).clearBroadcastIntents();
        model.logout(recorder);
        // Logout ends in tokenRequestSuccess because a device login follows it, making the device
        // user current.
        recorder.expect("tokenRequestSuccess");
        assertTrue(loginChangedWasSent());
        assertFalse(model.isLoggedIn());
        assertEquals(DEVICE_ID, currentUser().id);

        // the server dropped the old session, and the device's new token is kept
        Thread.sleep(300);
        PvpUserModel_.getInstance_(app).getCurrentUser(recorder);
        assertEquals(DEVICE_ID, ((PvpUser) recorder.expect("userRequestSuccess").get(1)).id);
        // Swapping the old token back in shows the stub dropped it: the user request now fails.
        prefs().token().put(oldToken);
        PvpUserModel_.getInstance_(app).getCurrentUser(recorder);
        recorder.expect("userRequestFail");
    }
}
