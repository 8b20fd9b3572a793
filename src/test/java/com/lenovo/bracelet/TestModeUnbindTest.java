/*
 * Checks that TestMode's unbind item releases the band's address at the server. The test signs in,
 * binds the address and confirms the bind through bindCall, then clicks the item. Because the
 * item's server call runs asynchronously, the test waits until the bind status reads "0".
 */
package com.lenovo.bracelet;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.lenovo.bracelet.http.HttpAsynTask;
import com.lenovo.bracelet.http.base.BaseHttpBody;
import com.lenovo.bracelet.http.base.BaseUrls;
import com.lenovo.bracelet.net.ServerSession;
import com.lenovo.bracelet.stub.BraceletServer;
import com.lenovo.bracelet.utils.BraceletUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * TestMode's "unbind band" item unbinds the band's address at the stand-in server from every
 * account it is bound to.
 */
@RunWith(RobolectricTestRunner.class)
public class TestModeUnbindTest {
    /**
     * The band address that is bound, checked and then unbound.
     */
    private static final String MAC = "CF:5D:56:D7:37:D8";

    @After
    public void signedOut() {
        // The token is static, so it is cleared here to keep later tests from starting signed in.
        BraceletUtils.token = null;
    }

    /** The setting module's call with these options for the band's address, as the app builds it. */
    private static String bindCall(String options) throws Exception {
        // Builds the JSON body {"<param 0>":"<options>","<param 1>":"<MAC>"} with the current
        // token. ServerSession.answer runs the task with its listener and hands back the answer,
        // whose return string is what is compared.
        return ServerSession.answer(l -> new HttpAsynTask(VBApp.appContext, l).execute(new BaseHttpBody(
                BaseUrls.MODULE_SETTING, "{\"" + BaseUrls.PARAMS_BIND_DEVICE[0] + "\":\"" + options + "\",\""
                + BaseUrls.PARAMS_BIND_DEVICE[1] + "\":\"" + MAC + "\"}", BraceletUtils.token, null, null, null)))
                .getRetstring();
    }

    @Test
    public void unbindByAddress() throws Exception {
        BraceletServer.start();
        // Signing in sets the token that every bindCall carries.
        ServerSession.signIn("10086000004");
        bindCall(BaseUrls.OPTIONS_BIND_DEVICE);
        // "1" means the address is bound.
        assertEquals("1", bindCall(BaseUrls.OPTIONS_CHECK_BIND_STATUS));

        TestMode testMode = Robolectric.buildActivity(TestMode.class).setup().get();
        ListView list = testMode.getListView();
        // Position 5 is the unbind item.
        list.performItemClick(null, 5, 5);
        // until's result is not checked here, so the assertion after it is what fails if the
        // status never reaches "0".
        ServerSession.until(() -> "0".equals(bindCall(BaseUrls.OPTIONS_CHECK_BIND_STATUS)));
        assertEquals("0", bindCall(BaseUrls.OPTIONS_CHECK_BIND_STATUS));
    }
}
