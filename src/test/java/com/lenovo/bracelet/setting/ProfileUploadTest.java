/*
 * Fills in the first-login profile screen for a signed-in user and checks the server's copy. The
 * test picks an avatar by answering the screen's image-picker request with a small PNG registered
 * at a content Uri. It then chooses female, types height and weight in imperial form, and saves,
 * which must open MainActivity. The upload runs in the background, so user info is queried until
 * the server has some. Gender, height and weight are then checked, and the avatar is downloaded.
 */
package com.lenovo.bracelet.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.lenovo.bracelet.MainActivity;
import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.http.base.BaseHttpRespone;
import com.lenovo.bracelet.net.NetRequest;
import com.lenovo.bracelet.net.ServerSession;
import com.lenovo.bracelet.net.model.UserInfo;
import com.lenovo.bracelet.net.model.UserInfoRet;
import com.lenovo.bracelet.stub.BraceletServer;
import com.lenovo.bracelet.utils.BraceletUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The first-login profile of a signed-in user: saving stores it and uploads gender, height,
 * weight and the picked avatar to the stand-in server, which gives them back.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileUploadTest {

    @BeforeClass
    public static void server() throws Exception {
        BraceletServer.start();
    }

    @After
    public void signedOut() {
        BraceletUtils.token = null;
        BraceletUtils.lenovoid = null;
    }

    /** Types the text into the field key by key, as a keyboard does; the field's key listener filters it. */
    private static void type(EditText field, String text) {
        // Cleared first, so the result holds only what the keys typed.
        field.setText("");
        // The virtual keyboard map turns each character into key events. A listener that refuses a
        // character, such as the '-' in "5-9", drops it, and the assertion below then fails.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            field.dispatchKeyEvent(key);
        }
        assertEquals(text, field.getText().toString());
    }

    @Test
    public void savedProfileAndAvatarReachTheServer() throws Exception {
        BraceletUtils.lenovoid = "bea";
        ServerSession.signIn("id-of-bea");
        SetMyProfileActivity profile = Robolectric.buildActivity(SetMyProfileActivity.class,
                new Intent().putExtra("flag", 0)).setup().get();

        // The tap starts the image picker; its intent is answered below instead of by a real
        // picker.
        profile.findViewById(R.id.head_photo).performClick();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 × 8 all-black PNG gives the screen a real image to decode.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registered so that opening the picked Uri yields the PNG bytes.
        shadowOf(VBApp.appContext.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Returns RESULT_OK with the Uri to the very request the tap started, as the picker would.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));

        // Female goes up as gender "1", which is asserted below.
        profile.findViewById(R.id.female).performClick();
        // The default English locale gives imperial units: the fields take and name foot-inch and pounds.
        EditText height = (EditText) profile.findViewById(R.id.height);
        EditText weight = (EditText) profile.findViewById(R.id.weight);
        assertTrue(height.getHint().toString().contains("ft"));
        assertEquals("lb", weight.getHint().toString());
        // Feet and inches as digits joined by a dash; the field must accept it unchanged.
        type(height, "5-9");
        type(weight, "160");
        profile.findViewById(R.id.save).performClick();
        // Saving moves on to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        BaseHttpRespone[] back = {null};
        // Each round queries the server again until isAvailable accepts the returned text. Each
        // answer call waits up to its own 20 s, so a round can take that long.
        ServerSession.until(() -> {
            back[0] = ServerSession.answer(l -> NetRequest.getUserInfo(VBApp.appContext, l));
            return NetRequest.isAvailable(back[0].getRetstring());
        });
        List<UserInfoRet> rets = BraceletUtils.gson.fromJson(back[0].getRetstring(), new TypeToken<List<UserInfoRet>>() {
        }.getType());
        // personalSetting is a JSON string inside the JSON answer, so it is parsed again.
        UserInfo info = BraceletUtils.gson.fromJson(rets.get(0).personalSetting, UserInfo.class);
        assertEquals("1", rets.get(0).gender);
        // Kept exactly as typed, in imperial form.
        assertEquals("5-9", info.height);
        assertEquals("160", info.weight);

        Bitmap[] avatar = {null};
        // The avatar comes back from the server as a Bitmap through a callback, which until then
        // waits for.
        NetRequest.dowloadLoadImage(VBApp.appContext, b -> avatar[0] = b);
        ServerSession.until(() -> avatar[0] != null);
        assertNotNull(avatar[0]);
    }
}
