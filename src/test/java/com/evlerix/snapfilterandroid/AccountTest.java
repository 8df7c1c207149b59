/*
 * Robolectric tests of the account screens against the stub server: signing in from the main menu,
 * the settings rows and logout, and the bought-designs list. Each test clicks through the real
 * views, then checks the intents started, the toasts shown and the token kept in the "Login"
 * preferences. Server replies arrive asynchronously, so waitFor runs the main looper until the
 * expected toast, finish or adapter shows up.
 */
package com.evlerix.snapfilterandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {
    /**
     * Null means signed out; the preference is read directly, not through app code.
     */
    private String token() {
        return app.getSharedPreferences("Login", 0).getString("token", null);
    }

    /**
     * Fills both fields and taps the button, so each call makes its own login attempt.
     */
    private void login(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void menuLogsInAndOpensSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMenu).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The request code main uses for the login screen; receiveResult below needs this same
        // started intent to route the result back.
        assertEquals(6055, started.requestCode);
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();

        // An empty password is rejected before any request, so the toast is checked at once with
        // no wait.
        login(login, EMAIL, "");
        assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        login(login, EMAIL, "wrong");
        // The wrong password is judged by the server, so the test waits for the toast, then checks
        // that nothing was stored and the screen stayed open.
        waitFor("wrong password", () -> login.getString(R.string.login_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(token());

        login(login, EMAIL, "secret123");
        waitFor("login", login::isFinishing);
        assertEquals(TOKEN, token());
        assertEquals(EMAIL, app.getSharedPreferences("Login", 0).getString("email", null));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Robolectric does not pass results between activities, so the login's result is given to
        // main here; main then opens settings.
        shadowOf(main).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        nextStarted(main, SettingsActivity.class);
        // Once signed in, the menu button goes straight to settings rather than to login.
        main.findViewById(R.id.btnMenu).performClick();
        nextStarted(main, SettingsActivity.class);
    }

    @Test
    public void settingsRowsAndLogout() {
        signIn();
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView account = s.findViewById(R.id.listView3);
        // Row 0 of the account list shows the email that signIn stored.
        TextView email = account.getAdapter().getView(0, null, account).findViewById(R.id.titleTable);
        assertEquals(EMAIL, email.getText().toString());
        Class<?>[] screens = {OrdersActivity.class, GeofiltersSentActivity.class, LensesSentActivity.class};
        // Rows 1 to 3 open orders, sent geofilters and sent lenses in that order, so row i is
        // checked against screens[i - 1].
        for (int i = 1; i <= 3; i++) {
            account.performItemClick(null, i, i);
            assertEquals(screens[i - 1].getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        }
        ListView support = s.findViewById(R.id.listView9);
        String[] uris = {"http://twitter.com/exampleaccount", "https://api.whatsapp.com/send?phone=000000000000"};
        for (int i = 0; i < 2; i++) {
            support.performItemClick(null, i, i);
            Intent view = shadowOf(s).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(uris[i], view.getDataString());
        }

        ListView logout = s.findViewById(R.id.listView10);
        logout.performItemClick(null, 0, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Answering no closes the sheet and leaves the token and the screen as they were.
        sheet.findViewById(R.id.no_btn).performClick();
        assertFalse(sheet.isShowing());
        assertEquals(TOKEN, token());
        assertNull(shadowOf(s).getNextStartedActivity());

        logout.performItemClick(null, 0, 0);
        // Answering yes removes the token, finishes settings and opens the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        assertNull(token());
        assertTrue(s.isFinishing());
        nextStarted(s, LoginActivity.class);
    }

    @Test
    public void ordersListDesignsAndRejectedToken() {
        signIn();
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        GridView grid = orders.findViewById(R.id.gridviewOrders);
        waitFor("designs", () -> grid.getAdapter() != null);
        // The stub server's seed holds two designs for the seed account.
        assertEquals(2, grid.getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A token the stub server does not know.
        app.getSharedPreferences("Login", 0).edit().putString("token", "stale").commit();
        // This second activity is not kept: the toast and the latest dialog are global in
        // Robolectric, and orders is only used for getString.
        Robolectric.buildActivity(OrdersActivity.class).setup();
        waitFor("no internet", () -> orders.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
