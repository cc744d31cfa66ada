/*
 * Robolectric tests for several small app parts, each driven directly rather than through a
 * screen: a Glide target that clears a held request, a RecyclerView that drops its adapter on
 * detach, ObjectPool's slot sharing and growth, FlagUtils' bit test, and InterstitialHelperBase's
 * audio broadcast receiver. Only the detach test opens an activity, and it stores the controller
 * in gallery. closeTheGallery hands gallery to UserActions.close after every test; a null
 * controller is skipped there, but AsyncTask's pool is still drained. The receiver test writes
 * static fields of InterstitialHelperBase and leaves them set.
 */
package com.mivorio.dev518376.app501477;

import static com.mivorio.dev518376.app501477.UserActions.close;
import static com.mivorio.dev518376.app501477.UserActions.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * The Robolectric application, used to build views and Glide requests without an activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stays null unless the detach test runs; close skips a null controller.
     */
    private ActivityController<Gallery67406> gallery;

    @After
    public void closeTheGallery() throws Exception {
        close(gallery);
    }

    @Test
    public void clearingTargetClearsTheHeldRequest() throws Exception {
        ImageView view = new ImageView(app);
        // Laying the view out at 40 by 40 gives Glide a size for the view, so the load can start
        // and complete.
        view.layout(0, 0, 40, 40);
        Request request = Glide.with(app).load(Uri.parse("file:///android_asset/Gallery67406/gallery_0/red.jpg")).into(view).getRequest();
        // Polls the main looper and Glide's threads until the load finishes, giving up after about
        // ten seconds.
        idleUntil("load", request::isComplete);
        RequestHolder holder = new RequestHolder();
        holder.setRequest(request);

        // A new ClearingTarget over the same holder is enough: clearing it must cancel the
        // holder's request and leave the holder's request null.
        Glide.clear(new ClearingTarget<Object>(holder));
        assertTrue(request.isCancelled());
        assertNull(holder.getRequest());

        List<Integer> sizes = new ArrayList<>();
        // getSize must first report Integer.MIN_VALUE for both width and height to the callback,
        // then end with IllegalArgumentException; returning normally fails the test.
        try {
            new ClearingTarget<Object>(holder).getSize((width, height) -> {
                sizes.add(width);
                sizes.add(height);
            });
            fail("getSize returned");
        } catch (IllegalArgumentException expected) {
            assertEquals(2, sizes.size());
            assertEquals(Integer.MIN_VALUE, (int) sizes.get(0));
            assertEquals(Integer.MIN_VALUE, (int) sizes.get(1));
        }
    }

    @Test
    public void detachingRecyclerViewDropsItsAdapterWhenItLeavesTheWindow() {
        gallery = Robolectric.buildActivity(Gallery67406.class).setup();
        RecyclerView grid = gallery.get().findViewById(R.id.recycler);
        assertNotNull(grid.getAdapter());
        ((ViewGroup) grid.getParent()).removeView(grid);
        assertNull(grid.getAdapter());
    }

    /** Stands for the pool's callers: builders it makes, and the ones it gives back. */
    private static final class BuilderPool extends ObjectPool<StringBuilder> {
        /**
         * Holds every element the pool hands to release, in order, so a test can tell when a
         * slot's element was given back.
         */
        final List<StringBuilder> released = new ArrayList<>();

        BuilderPool() {
            // The tests below show lengths rounded up to a multiple of 4: asking for 2 gives 4, 6
            // gives 8 and 9 gives 12.
            super(2, 4);
        }

        /**
         * create fills an empty slot and newArray makes the arrays the pool grows into. release
         * only records the element, so it stays usable afterwards, which the sharing test relies
         * on.
         */
        @Override protected StringBuilder create() { return new StringBuilder(); }
        @Override protected StringBuilder[] newArray(int size) { return new StringBuilder[size]; }
        @Override protected void release(StringBuilder value) { released.add(value); }
    }

    @Test
    public void objectPoolGivesEachIndexItsOwnElementWhileTheyFit() {
        BuilderPool pool = new BuilderPool();
        // All 3 indices fit, so indices 0 and 1 get distinct elements and repeated gets of one
        // index return the same element.
        pool.ensureCapacity(3, 3);
        StringBuilder first = pool.get(0);
        assertNotNull(first);
        assertSame(first, pool.get(0));
        assertNotSame(first, pool.get(1));

        // Growth keeps the elements: 9 slots asked of blocks of 4 give 12.
        pool.ensureCapacity(9, 3);
        assertSame(first, pool.get(0));
        // Index 11 is the last of 12 slots, so reaching it shows the new length; no element was
        // released while growing.
        assertNotNull(pool.get(11));
        assertTrue(pool.released.isEmpty());
    }

    @Test
    public void objectPoolSharesSlotsByIndexModuloLengthWhenTheyDoNot() {
        BuilderPool pool = new BuilderPool();
        // Only 4 slots exist while index 5 is asked for, so indices 1 and 5 meet in slot 1 (5 mod
        // 4 = 1).
        pool.ensureCapacity(2, 5);
        StringBuilder one = pool.get(1);
        assertSame(one, pool.get(1));
        // Index 5 takes slot 1 of 4: the element is released and reused.
        assertSame(one, pool.get(5));
        assertEquals(1, pool.released.size());
        assertSame(one, pool.released.get(0));
        // A second get of index 5 finds its own element already in the slot, so nothing more is
        // released.
        pool.get(5);
        assertEquals(1, pool.released.size());

        // Grown to 8 slots, every index fits its own slot and index 5's element moved there.
        pool.ensureCapacity(6, 5);
        assertSame(one, pool.get(5));
        // Index 1 no longer shares a slot with 5, so it gets a fresh element.
        assertNotSame(one, pool.get(1));
    }

    @Test
    public void flagIsBitThree() {
        // 10 is binary 1010 and has the bit of value 8 set; 7 is 0111 and lacks it, though it sets
        // all three lower bits.
        assertTrue(FlagUtils.isFlagSet(10));
        assertFalse(FlagUtils.isFlagSet(7));
    }

    @Test
    public void audioReceiverCapturesThePausedItemOnlyWhileAPauseIsAwaited() {
        // The receiver is called directly, with no registration or broadcast.
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        // This is the shape the receiver acts on: the empty action, with the state Paused under
        // the empty extra key.
        Intent paused = new Intent("").putExtra("", "Paused");
        AudioItem earlier = new AudioItem();
        InterstitialHelperBase.pendingAudioItem = earlier;
        InterstitialHelperBase.audioPausedPending = false;
        // No pause is awaited, so a Paused broadcast leaves pendingAudioItem as it was.
        receiver.onReceive(app, paused);
        assertSame(earlier, InterstitialHelperBase.pendingAudioItem);

        InterstitialHelperBase.audioPausedPending = true;
        // Another action is ignored even while a pause is awaited: the flag stays set.
        receiver.onReceive(app, new Intent("other").putExtra("", "Paused"));
        assertTrue(InterstitialHelperBase.audioPausedPending);
        // The awaited Paused broadcast clears the flag and replaces pendingAudioItem with what the
        // intent carries under the empty key.
        receiver.onReceive(app, paused);
        assertFalse(InterstitialHelperBase.audioPausedPending);
        assertSame(paused.getParcelableExtra(""), InterstitialHelperBase.pendingAudioItem);
        assertNotSame(earlier, InterstitialHelperBase.pendingAudioItem);

        try {
            // An unknown state is not caught inside onReceive: the exception reaches the caller.
            receiver.onReceive(app, new Intent("").putExtra("", "Stopped"));
            fail("unknown state accepted");
        } catch (IllegalArgumentException expected) {
            // valueOf knows Paused only
        }
    }
}
