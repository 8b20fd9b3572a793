/*
 * Drives SGIDManager's sign-in flows against the account library. quickLogin opens
 * AccountPageActivity, where the helper signs a user in, and the listener must then get a map with
 * token, id, name and status. showAccountPage must show a toast while nobody is signed in and open
 * the account page once someone is. Each step relies on the Intent the previous call started,
 * which the helper takes off the started-activity queue.
 */
package com.lenovo.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.lenovo.bracelet.net.ServerSession;
import com.lenovo.lsf.lenovoid.AccountPageActivity;
import com.lenovo.lsf.lenovoid.LenovoIDApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SGIDManagerTest {
    /**
     * Realm id passed to every account call. The expected token is read back for the same realm.
     */
    private static final String RID = "band.realm";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs "Ann" in on the account page that the last call opened. */
    private void signInOnAccountPage() {
        // getNextStartedActivity removes the Intent from the queue, so each opened page can be
        // consumed only once.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(AccountPageActivity.class.getName(), page.getComponent().getClassName());
        AccountPageActivity activity = Robolectric.buildActivity(AccountPageActivity.class, page).setup().get();
        ((EditText) activity.findViewById(android.R.id.input)).setText("Ann");
        activity.findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void quickLoginGivesTokenIdNameAndStatus() throws Exception {
        // A one-element array holds the map the callback delivers, since the anonymous listener
        // can only capture final locals.
        final Map[] login = {null};
        SGIDManager.quickLogin(app, RID, new SGIDManager.LoginListener() {
            public void finished(Map map) {
                login[0] = map;
            }
        });
        signInOnAccountPage();
        // The listener is called after the sign-in completes in the background, so the test waits
        // for it instead of asserting at once.
        ServerSession.until(() -> login[0] != null);
        assertNotNull(login[0]);
        // The returned token must equal the one the account library stores for this realm.
        assertEquals(LenovoIDApi.getStData(app, RID), login[0].get("token"));
        assertNotNull(login[0].get("id"));
        assertEquals("Ann", login[0].get("name"));
        assertEquals("online", login[0].get("status"));
    }

    @Test
    public void accountPageOnlyOnceSignedIn() {
        SGIDManager.showAccountPage(app, RID);
        // With no account signed in, the only result is the toast asking to sign in first; no page
        // opens.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Opens the page through the library directly to sign in, because SGIDManager itself
        // refuses while signed out.
        LenovoIDApi.showAccountPage(app, RID);
        signInOnAccountPage();

        SGIDManager.showAccountPage(app, RID);
        assertEquals(AccountPageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
