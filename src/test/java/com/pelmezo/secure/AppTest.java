/*
 * Robolectric tests that drive Main, ServerList and PrivacyPolicy through their views and read
 * VpnTunnel to see which config was started. reset runs before each test, so Main reloads the two
 * countries of servers.json with unmeasured servers. row, city and delay read list rows after
 * forcing a layout. openList waits for real pings, so server times are whatever the network gave
 * unless a test sets them.
 */
package com.pelmezo.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.pelmezo.secure.Activity.Main;
import com.pelmezo.secure.Activity.PrivacyPolicy;
import com.pelmezo.secure.Activity.ServerList;
import com.pelmezo.secure.Extra.Constant;
import com.pelmezo.secure.Extra.ServerModel;
import com.pelmezo.secure.Extra.Utils;
import com.pelmezo.secure.Vpn.VpnTunnel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    ActivityController<Main> main;
    ServerList list;

    @Before
    public void reset() {
        // Utils and VpnTunnel keep their state in static fields, so without this a measured list
        // or a started tunnel could reach the next test.
        Utils._utilsDataModels = null;
        VpnTunnel.stop();
    }

    Main startMain() {
        // The launcher intent ties the test to the manifest's launcher entry and has no
        // autoConnection extra, so Main starts no tunnel.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pelmezo.secure");
        main = Robolectric.buildActivity(Main.class, launcher).setup();
        return main.get();
    }

    // Opens the server list from Main's button, starting Main first if needed, and waits up to
    // 10 s until every ping has answered and the rows show it.
    void openList() {
        (main == null ? startMain() : main.get()).findViewById(R.id.server).performClick();
        // JUnit makes a new AppTest for each test, so main is null unless this test called
        // startMain; getNextStartedActivity hands ServerList the intent Main's button started.
        list = Robolectric.buildActivity(ServerList.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // At most 500 rounds of 20 ms, about 10 s, each idling the main looper so queued work
        // runs. The loop stops once both country rows show a delay; a timeout ends it without
        // failing.
        for (int wait = 0; wait < 500 && (delay(1).isEmpty() || delay(2).isEmpty()); wait++) {
            LockSupport.parkNanos(20_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    String delay(int position) {
        return text(row(position).findViewById(R.id.textTime));
    }

    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    View row(int position) {
        RecyclerView recyclerView = list.findViewById(R.id.list);
        // A measure and a fixed 480 by 4000 layout make the RecyclerView bind a holder for every
        // row; an unbound position gives a null holder and itemView throws.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 480, 4000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    LinearLayout cities(int position) {
        return row(position).findViewById(R.id.subItem);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static int resId(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static ServerModel server(int country, int city) {
        return Utils._utilsDataModels.get(country).getArrayList().get(city);
    }

    // The city's view: the adapter puts the cities in reverse order of the list.
    View city(int position, int city) {
        LinearLayout cities = cities(position);
        // With two cities, city 0 is child 1 and city 1 is child 0.
        return cities.getChildAt(cities.getChildCount() - 1 - city);
    }

    static String config(ServerModel server) {
        // Decodes the same way as Main.connect, so its result can be compared with
        // VpnTunnel.getConfig exactly.
        return new String(Base64.decode(server.getOvpnBase(), Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    @Test
    public void launcherStartsMainWhichOpensServerListAndPrivacyPolicy() {
        Main activity = startMain();
        // servers.json holds two countries, Germany then Netherlands, which the row positions
        // below rely on.
        assertEquals(2, Utils._utilsDataModels.size());
        activity.findViewById(R.id.server).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees the privacy
        // click's intent.
        assertEquals(ServerList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.privacy).performClick();
        assertEquals(PrivacyPolicy.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyPolicyLoadsBehindAProgressDialogThatCantBeCancelled() {
        PrivacyPolicy activity = Robolectric.buildActivity(PrivacyPolicy.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(Constant.PRIVACY_POLICY, shadowOf(webView).getLastLoadedUrl());
        // The test calls onPageFinished itself to stand for the end of loading, after which the
        // dialog must be gone.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, Constant.PRIVACY_POLICY);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void serverListShowsProfileRowThenCountriesWithFlagsAndSmallestDelay() {
        openList();
        assertEquals(list.getString(R.string.auto_server), text(row(0)));
        // Three items: the profile row at position 0, then one row per country.
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals("Germany", text(row(1).findViewById(R.id.textCountry)));
        assertEquals(R.drawable.flag_de, resId(row(1).findViewById(R.id.imageFlag)));
        assertEquals(R.drawable.flag_nl, resId(row(2).findViewById(R.id.imageFlag)));
        // A country row shows the smallest of its cities' times; for example, 40 and 30 give Time
        // delay: 30ms.
        int smallest = Math.min(server(0, 0).getTime(), server(0, 1).getTime());
        assertEquals("Time delay: " + smallest + "ms", delay(1));
    }

    @Test
    public void tappingACountryShowsAndHidesItsCities() {
        openList();
        assertEquals(View.GONE, cities(1).getVisibility());
        tap(row(1));
        assertEquals(View.VISIBLE, cities(1).getVisibility());
        assertEquals(2, cities(1).getChildCount());
        assertEquals("Frankfurt", text(city(1, 0).findViewWithTag("text")));
        assertEquals("Time delay: " + server(0, 0).getTime() + "ms", text(city(1, 0).findViewWithTag("time")));
        assertEquals(R.drawable.flag_de, resId(city(1, 0).findViewWithTag("flag")));
        tap(row(1));
        assertEquals(View.GONE, cities(1).getVisibility());
    }

    @Test
    public void choosingACityRecreatesMainConnectedToItAndClosesTheList() {
        openList();
        // The assertions below expect the controller to return a new Main after the city is
        // chosen, so the old one is kept for comparison.
        Main old = main.get();
        tap(row(2));
        // Position 2 is the Netherlands; expanding it first shows its cities, and city 0 is
        // Amsterdam, id nl-ams.
        tap(city(2, 0));
        assertTrue(list.isFinishing());
        assertNotSame(old, main.get());
        assertSame(main.get(), Main.getInstance());
        assertEquals("nl-ams", main.get()._mainCurrentServer.getId());
        assertEquals(config(server(1, 0)), VpnTunnel.getConfig());
        assertEquals("Netherlands, Amsterdam", text(main.get().findViewById(R.id.server)));
    }

    @Test
    public void profileRowConnectsToTheFastestServerWithAConfig() {
        openList();
        // Worked case: Frankfurt 40, Berlin 30, Amsterdam 35, and the Netherlands' second server
        // 5, which has no config, so Berlin wins even though 5 is smaller.
        server(0, 0).setTime(40);
        server(0, 1).setTime(30);
        server(1, 0).setTime(35);
        server(1, 1).setTime(5);
        // performClick without idling, so the list must finish within the click itself.
        row(0).performClick();
        assertEquals("de-ber", main.get()._mainCurrentServer.getId());
        assertEquals(config(server(0, 1)), VpnTunnel.getConfig());
        assertTrue(list.isFinishing());
    }

    @Test
    public void upCollapsesEveryCountryAndClosesTheList() {
        openList();
        row(1).performClick();
        row(2).performClick();
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertFalse(Utils._utilsDataModels.get(0).isExpand());
        assertFalse(Utils._utilsDataModels.get(1).isExpand());
        assertTrue(list.isFinishing());
    }

    @Test
    public void serverListShowsTheAdBanner() {
        openList();
        assertTrue(list.findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void cityChoiceBranches() {
        // Nothing is measured yet, so this is the first server with a config: Frankfurt.
        Main current = startMain();
        current.autoConnect();
        openList();

        // No config: a toast, the server in use kept and the list still open.
        tap(row(2));
        tap(city(2, 1));
        assertEquals(list.getString(R.string.server_list_error_message), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        // current is the Main from before the list opened; nothing recreated it, so it still holds
        // Frankfurt.
        assertEquals("de-fra", current._mainCurrentServer.getId());

        // The server in use: the list only closes.
        tap(row(1));
        tap(city(1, 0));
        assertTrue(list.isFinishing());
        assertSame(current, main.get());
        assertEquals("de-fra", current._mainCurrentServer.getId());
        assertEquals(config(server(0, 0)), VpnTunnel.getConfig());
    }

    @Test
    public void marksShowTheServerInUseAndItsCountry() {
        // Connecting before the list opens picks Frankfurt, since nothing is measured yet, so
        // Germany and its first city get the filled mark.
        startMain().autoConnect();
        openList();
        tap(row(1));
        assertEquals(R.drawable.ic_mark_fill, resId(row(1).findViewById(R.id.mark)));
        assertEquals(R.drawable.ic_mark, resId(row(2).findViewById(R.id.mark)));
        assertEquals(R.drawable.ic_mark_fill, resId(city(1, 0).findViewById(R.id.mark)));
        assertEquals(R.drawable.ic_mark, resId(city(1, 1).findViewById(R.id.mark)));
    }

    @Test
    public void countryDelayIsHiddenWhenACityHasNoTime() {
        openList();
        // Setting one time to 0 after the pings and rebinding shows that a single unmeasured city
        // hides its country's delay.
        server(1, 0).setTime(0);
        ((RecyclerView) list.findViewById(R.id.list)).getAdapter().notifyDataSetChanged();
        assertEquals("", delay(2));
        // The fully qualified name is the adapter's ServerList, not the activity imported above;
        // an empty list gives Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, (int) com.pelmezo.secure.Adapter.ServerList.findMin(new ArrayList<>()));
    }
}
