/*
 * Checks that BaseObservable.update delivers asynchronously on the main looper, and only to
 * registered observers whose interest accepts the message.
 */
package com.lenovo.feedback.util.observer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseObservableTest {

    /**
     * Records each update as "message:data" and is interested only in the one message type it was
     * built with.
     */
    static class Observer implements BaseObserver {
        final int type;
        final List<Object> updates = new ArrayList<Object>();

        Observer(int type) {
            this.type = type;
        }

        public void onUpdate(int message, Object data) {
            updates.add(message + ":" + data);
        }

        public boolean interest(int message) {
            return message == type;
        }
    }

    @Test
    public void updatesReachInterestedObserversOnMainThread() {
        BaseObservable observable = new BaseObservable();
        Observer one = new Observer(1);
        Observer two = new Observer(2);
        observable.register(one);
        observable.register(two);
        observable.update(1, "sent");
        // Nothing has arrived yet. update only posts to the main looper, so delivery waits until
        // that looper runs.
        assertEquals(0, one.updates.size());
        // Runs the posted work, which delivers message 1 to observer one and skips observer two.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, one.updates.size());
        assertEquals("1:sent", one.updates.get(0));
        assertEquals(0, two.updates.size());
    }
}
