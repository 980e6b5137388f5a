/*
 * Tests random matching on the discover tab. Each test signs in through VideoCallTest's helpers,
 * opens MainActivity, switches to the FindFragment inside SecondFragment and taps the match
 * button. It then follows the ripple animation, the caller avatars and the match dialog, ending
 * either in a started CallingChatActivity or in the dialog's charge state. The Choreographer stays
 * paused, so the endless ripple animation draws only as await moves the looper's clock.
 * VideoCallTest.signedIn is shared static state, which is why setUp clears it.
 */
package com.weltatra.yizhiliao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltatra.yizhiliao.R;
import com.weltatra.yizhiliao.TestSupport;
import com.weltatra.yizhiliao.fragments.FindFragment;
import com.weltatra.yizhiliao.fragments.SecondFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Random matching: FindFragment in SecondFragment (tab 1, V13). */
@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    /**
     * The MainActivity controller from discoverTab; tearDown destroys it only if the test left it
     * alive.
     */
    private ActivityController<?> screen;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        BackendServer.reset();
        // signInApp returns its cached account when the token equals signedIn. Clearing it makes
        // the next sign-in log in against the freshly reset backend.
        VideoCallTest.signedIn = null;
        // The ripple views animate without end: frames run only as the clock moves.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Background tasks finish while the screen still exists, before it is torn down.
        TestSupport.settle();
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        // Frames run normally again for the test classes that follow in the same JVM.
        ShadowChoreographer.setPaused(false);
    }

    /** Waits up to 20 s while the main looper's clock runs. */
    static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            assertTrue("condition not met within 20 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Counts only direct children that are VISIBLE; INVISIBLE and GONE children both count zero.
     */
    static int visibleChildren(ViewGroup g) {
        int n = 0;
        for (int i = 0; i < g.getChildCount(); i++) {
            n += g.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    /** Signs in, opens MainActivity and taps the discover tab: the FindFragment inside SecondFragment. */
    FindFragment discoverTab() {
        VideoCallTest.signInApp(VideoCallTest.BUDI);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent());
        screen = c;
        // setup() runs create, start and resume before the tab is tapped.
        MainActivity main = c.setup().get();
        main.findViewById(R.id.main1_img).performClick();
        SecondFragment[] second = new SecondFragment[1];
        // The fragments attach over later looper passes. The wait holds until SecondFragment has a
        // view and its first child fragment, the FindFragment, has a view as well.
        await(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof SecondFragment && f.getView() != null) {
                    second[0] = (SecondFragment) f;
                }
            }
            return second[0] != null && !second[0].getChildFragmentManager().getFragments().isEmpty()
                    && second[0].getChildFragmentManager().getFragments().get(0).getView() != null;
        });
        // After the switch, the tapped tab image carries the tag "1".
        assertEquals("1", main.findViewById(R.id.main1_img).getTag());
        return (FindFragment) second[0].getChildFragmentManager().getFragments().get(0);
    }

    /**
     * Returns the latest dialog only while it is showing and contains waitCallTv, which picks out
     * the match dialog from other dialogs; it returns null otherwise.
     */
    static Dialog matchDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.waitCallTv) != null ? d : null;
    }

    @Test
    public void v13_randomMatch_previewAvatarsCountdownIntoCall() {
        BackendServer.setCoins(2001, 120);   // Budi can pay a minute with any broadcaster
        FindFragment find = discoverTab();
        View v = find.getView();
        RecyclerView preview = v.findViewById(R.id.bigRecycleView);
        // Before matching, the preview list holds one item.
        assertEquals(1, preview.getAdapter().getItemCount());

        v.findViewById(R.id.findMitLayout).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.RippleLayout).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.cameraViewLayout).getVisibility());
        assertEquals(0, preview.getAdapter().getItemCount());
        // While matching, the tab image loses its click listener, so the user cannot leave the tab
        // mid-match.
        assertFalse(find.getActivity().findViewById(R.id.main1_img).hasOnClickListeners());

        ViewGroup avatars = v.findViewById(R.id.tuxiang_layout);
        // Three avatars become visible before the match dialog is expected.
        await(() -> visibleChildren(avatars) == 3);
        await(() -> matchDialog() != null);
        Dialog d = matchDialog();
        // The server's selected broadcaster and its charge name.
        String name = ((TextView) d.findViewById(R.id.nickName)).getText().toString();
        // Maps the shown nickname to the uid the server knows it by; any nickname other than the
        // first two maps to 1004.
        String uid = name.equals("Sinta") ? "1001" : name.equals("Dewi") ? "1002" : "1004";
        // The expected price depends on which broadcaster was picked: 30 per minute for one of
        // them, 60 for the others. With 120 coins, either price covers at least one minute.
        assertEquals(name.equals("Dewi") ? "30 / min" : "60 / min", ((TextView) d.findViewById(R.id.priceTv)).getText().toString());
        Intent[] call = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents for other screens are
        // consumed until the CallingChatActivity one appears.
        await(() -> (call[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && call[0].getComponent().getClassName().equals(CallingChatActivity.class.getName()));
        assertEquals(uid, call[0].getStringExtra("remote_user"));
        assertFalse(d.isShowing());
    }

    @Test
    public void match_coinsShort_chargeState_andBackToCamera() {
        // 10 coins are fewer than one minute at either price (30 or 60), so the dialog shows
        // match_desc2 and the charge area instead of starting a call.
        BackendServer.setCoins(2001, 10);
        FindFragment find = discoverTab();
        View v = find.getView();
        v.findViewById(R.id.findMitLayout).performClick();
        await(() -> matchDialog() != null && ((TextView) matchDialog().findViewById(R.id.waitCallTv)).getText().toString()
                .equals(RuntimeEnvironment.getApplication().getString(R.string.match_desc2)));
        Dialog d = matchDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.chargeLayout).getVisibility());
        d.findViewById(R.id.chargeLayout).performClick();
        Intent top = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), top.getComponent().getClassName());
        assertFalse(d.isShowing());

        // Back to the camera: the preview opens again and the tab is usable.
        v.findViewById(R.id.rightBackImg).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.cameraViewLayout).getVisibility());
        assertEquals(1, ((RecyclerView) v.findViewById(R.id.bigRecycleView)).getAdapter().getItemCount());
        assertTrue(find.getActivity().findViewById(R.id.main1_img).hasOnClickListeners());
    }
}
