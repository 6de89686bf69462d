/*
 * Exercises the four ways a slot's networks are tried. Serial banners and serial entirety ads are
 * chained links that fall through to the next link when one fails. Parallel banners and parallel
 * entirety ads are loaded together, and a shared Group decides which load reaches the caller. Each
 * case has its own Events recorder and checks the event list it ends with. PlainEntirety gives a
 * network's entirety ad without any SDK, and Group plays the parallel coordinator.
 */
package com.zero.mediation.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.AdView;
import com.zero.common.base.BaseEntirety;
import com.zero.common.bean.TAdErrorCode;
import com.zero.common.bean.TAdRequestBody;
import com.zero.common.widget.WrapTadView;
import com.zero.fblibrary.excuter.FanBanner;
import com.zero.mediation.MediationTestBase;
import com.zero.mediation.bean.NetWork;
import com.zero.mediation.entirety.ParallelEntirety;
import com.zero.mediation.entirety.SerialEntirety;
import com.zero.mediation.parallel.ParallelAdListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SerialParallelTest extends MediationTestBase {

    /** A network's entirety ad: loads unless its placement is blank, shows as a plain view. */
    static class PlainEntirety extends BaseEntirety {
        PlainEntirety(Context context, String placementId) {
            super(context, "cid", placementId, null);
        }

        @Override
        public void loadAd() {
            // Posting to the main looper keeps the result out of loadAd() itself, so the caller
            // has returned before the listener hears load or error.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (TextUtils.isEmpty(mPlacementId)) {
                    mAdRequestBody.getAllianceListener().onAllianceError(new TAdErrorCode(1001, "No fill"));
                } else {
                    mAdRequestBody.getAllianceListener().onAllianceLoad();
                }
            });
        }

        @Override
        public void show(WrapTadView wrapTadView) {
            View view = new View(wrapTadView.getContext());
            // The tag carries the placement, so the final check can tell which member's ad drew
            // the view (pm_a).
            view.setTag(mPlacementId);
            wrapTadView.onAddView(view);
            mAdRequestBody.getAllianceListener().onShow();
        }
    }

    /** The group of a parallel load: the first member to load is the one the caller hears of. */
    static class Group implements ParallelAdListener {
        /**
         * The test fills this with ParallelBanner or ParallelEntirety members, and the winner
         * search below checks which of the two each one is.
         */
        final List<Object> members = new ArrayList<>();
        int errors;
        String winner;

        @Override
        public void paralleAdBeLoad(String id) {
            // Only the first id to load wins, and later loads are dropped. The caller therefore
            // hears one load however many members succeed.
            if (winner == null) {
                winner = id;
                for (Object member : members) {
                    // The load is forwarded only to the member whose network pmid equals the
                    // reported id; the other members get nothing.
                    if (member instanceof ParallelBanner && id.equals(((ParallelBanner) member).getNetWork().getPmid())) {
                        ((ParallelBanner) member).notifyAllianceLoad();
                    } else if (member instanceof ParallelEntirety && id.equals(((ParallelEntirety) member).getNetWork().getPmid())) {
                        ((ParallelEntirety) member).notifyAllianceLoad();
                    }
                }
            }
        }

        @Override
        public boolean paralleAdSizeOut() {
            // The pre-increment counts this failure first. With two members the first failure
            // gives 1 >= 2, false, and the second gives 2 >= 2, true, meaning every member has
            // failed.
            return ++errors >= members.size();
        }
    }

    private static NetWork net(int priority, String pmid) {
        // Network code 3 is the code TAdManagerTest finds registered to FanBanner and
        // FanInterstitia, so each link here runs through the fan adapter.
        return new NetWork(priority, 3, "fan", pmid, 3600);
    }

    private TAdRequestBody body(Events events) {
        return new TAdRequestBody.AdRequestBodyBuild().setAllianceListener(events).build();
    }

    @Test
    public void serialChainsFailOverAndParallelGroupsTakeTheFirstAd() throws Exception {
        WrapTadView view = new WrapTadView(app);
        Events serialBanner = new Events();
        // The first link gets a blank placement and the second a real one. The test expects the
        // chain to end on second, with first's banner cleared and one load reported, not an error.
        SerialBanner first = new SerialBanner(net(1, ""));
        SerialBanner second = new SerialBanner(net(2, "pm_serial"));
        first.setNextHandler(second);
        for (SerialBanner link : new SerialBanner[]{first, second}) {
            link.setCurrentBanner(new FanBanner(app, "cid", link.mPlacementId, 0));
            link.setRequestBody(body(serialBanner));
        }
        first.loadAd();
        waitFor(serialBanner::ended);
        assertNull(first.getCurrentBanner());
        second.show(view);
        // The child that second's show put into the wrapper is an AdView carrying second's
        // placement.
        assertEquals("pm_serial", ((AdView) view.getChildAt(0)).getPlacementId());
        assertEquals("[load, show]", serialBanner.events.toString());

        Events serialEntirety = new Events();
        // Both links are blank, so every network fails. The caller expects a single 1001 error,
        // not one per link.
        SerialEntirety one = new SerialEntirety(net(1, ""));
        SerialEntirety two = new SerialEntirety(net(2, ""));
        one.setNextHandler(two);
        for (SerialEntirety link : new SerialEntirety[]{one, two}) {
            link.setCurrentEntirety(new PlainEntirety(app, ""));
            link.setRequestBody(body(serialEntirety));
        }
        one.loadAd();
        waitFor(serialEntirety::ended);
        assertEquals("[error:1001]", serialEntirety.events.toString());

        Events parallelBanner = new Events();
        Group banners = new Group();
        // The blank member fails while pm_parallel loads, so Group must forward only pm_parallel's
        // load.
        for (String pmid : new String[]{"", "pm_parallel"}) {
            ParallelBanner member = new ParallelBanner(net(1, pmid), banners);
            member.setCurrentBanner(new FanBanner(app, "cid", pmid, 0));
            member.setRequestBody(body(parallelBanner));
            banners.members.add(member);
        }
        for (Object member : banners.members) {
            ((ParallelBanner) member).loadAd();
        }
        waitFor(parallelBanner::ended);
        // The check follows settle(), so '[load]' also shows that the failing member added nothing
        // after the winning load was heard.
        settle();
        assertEquals("[load]", parallelBanner.events.toString());
        assertEquals("pm_parallel", banners.winner);

        Events parallelEntirety = new Events();
        Group entireties = new Group();
        // Both members load; member 0 is pm_a's, and the tag check confirms its own PlainEntirety
        // drew the view.
        for (String pmid : new String[]{"pm_a", "pm_b"}) {
            ParallelEntirety member = new ParallelEntirety(net(1, pmid), entireties);
            member.setCurrentEntirety(new PlainEntirety(app, pmid));
            member.setRequestBody(body(parallelEntirety));
            entireties.members.add(member);
        }
        for (Object member : entireties.members) {
            ((ParallelEntirety) member).loadAd();
        }
        waitFor(parallelEntirety::ended);
        ((ParallelEntirety) entireties.members.get(0)).show(view);
        assertEquals("pm_a", view.getChildAt(0).getTag());
        assertEquals("[load, show]", parallelEntirety.events.toString());
    }
}
