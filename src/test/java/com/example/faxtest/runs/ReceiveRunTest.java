/*
 * Covers the received-fax path from the home screen. With no receive subscription, the Received
 * entry opens SubscribeActivity for a result. Once the test writes the subscribed flag, the user
 * id and a User row, the same entry opens ReceiveActivity instead. A two-page fax is then placed
 * on the server through ReceiveJobsTest.incoming. It is announced by calling FcmReceiver's
 * onMessageReceived directly with matching ids, and the list, the downloaded PDF and the preview
 * are checked.
 */
package com.example.faxtest.runs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.appxy.tinyfax.R;
import com.example.faxtest.AppStart;
import com.example.faxtest.receiveFax.ReceiveActivity;
import com.example.faxtest.receiveFax.ReceiveFaxPreviewActivity;
import com.example.faxtest.receiveFax.ReceiveJobsTest;
import com.example.faxtest.subscribe.SubscribeActivity;
import com.example.receiver.FcmReceiver;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

import app.StandInServerRule;
import app.adapter.FaxListAdapter;
import app.db.FaxDatabaseHelper;
import app.util.AppUtils;

/**
 * Seen in a run: from the app's start, the home screen's Received entry shows the receive
 * subscription's gate while billing is unpaid; behind it (the state set by the test's own call), a
 * fax pushed as the push host delivers it is listed and opens in the preview with its pages from
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiveRunTest {

    /**
     * The same id goes into the preferences, the User table and the push data; the pushed fax is
     * listed only for the user whose id matches.
     */
    private static final String USER = "us-east-1:receiver";

    @Rule
    public StandInServerRule server = new StandInServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void receiveIsGatedAndAPushedFaxIsListedAndOpened() throws Exception {
        // The home screen's cards animate without end; frames are drawn only as the clock moves.
        ShadowChoreographer.setPaused(true);
        Activity home = Runs.home();

        home.findViewById(R.id.received_ll).performClick();
        ShadowActivity.IntentForResult gate = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SubscribeActivity.class.getName(), gate.intent.getComponent().getClassName());
        // The gate intent carries the extra from = 1 and request code 711, as the screen sends
        // them.
        assertEquals(1, gate.intent.getIntExtra("from", 0));
        assertEquals(711, gate.requestCode);
        Activity offer = AppStart.start(gate.intent);
        // The picture is taken only after the gate's decor view has a width, so it is not the 1 by
        // 1 bitmap that png falls back to.
        Runs.waitForFrames(() -> offer.getWindow().getDecorView().getWidth() > 0);
        Runs.png(offer, "receive-gate");

        // Behind the gate: the state a receive subscription leaves, set by the test's own call.
        SharedPreferences prefs = context.getSharedPreferences("TinyFax", Context.MODE_MULTI_PROCESS);
        // The flag and the identity are committed synchronously before the next click, so the
        // entry reads them at once.
        prefs.edit().putBoolean("rec_subscribed", true).putString("IdentityId", USER).commit();
        ContentValues user = new ContentValues();
        user.put("userID", USER);
        new FaxDatabaseHelper(context).getWritableDatabase().insert("User", null, user);
        // Clicked a second time, the entry now hands off to the list instead of the gate.
        home.findViewById(R.id.received_ll).performClick();
        Intent toList = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ReceiveActivity.class.getName(), toList.getComponent().getClassName());

        // The server holds a two-page PDF from +12125550123 to +12245550100; the returned id is
        // the faxID carried in the push.
        String faxId = ReceiveJobsTest.incoming(server, "+12245550100", "+12125550123", ReceiveJobsTest.pdf(2));
        // Robolectric builds the receiver service, and onMessageReceived is called directly with
        // data matching the server's fax, including num_pages 2 and a createAt of the current
        // time.
        Robolectric.buildService(FcmReceiver.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("app").addData("userID", USER).addData("faxID", faxId)
                        .addData("from_number", "+12125550123").addData("to_number", "+12245550100")
                        .addData("num_pages", "2").addData("createAt", AppUtils.formatTimestampCompact(System.currentTimeMillis()))
                        .build());

        ReceiveActivity list = (ReceiveActivity) AppStart.start(toList);
        // Two items are awaited, and the pushed fax is the one at position 1.
        Runs.waitForFrames(() -> list.recyclerView.getAdapter().getItemCount() == 2);
        // Laying the list out creates the view holder at position 1 that is clicked below.
        layout(list.recyclerView);
        assertEquals(faxId, "" + list.items.get(1).params.get("faxid"));
        Runs.png(list, "received");
        ((FaxListAdapter.ItemViewHolder) list.recyclerView.findViewHolderForAdapterPosition(1)).contentView.performClick();
        ReceiveFaxPreviewActivity preview = (ReceiveFaxPreviewActivity) Runs.next(list);
        // pdfAdapter is set only once the PDF has been downloaded and opened, so its page count is
        // read after that.
        Runs.waitForFrames(() -> preview.pdfAdapter != null);
        assertEquals(2, preview.pdfAdapter.getCount());
        // The download is stored as Receive/<faxId>.pdf under the app's file data path and must
        // not be empty.
        assertTrue(new File(AppUtils.getFileDataPath(context) + "/Receive/" + faxId + ".pdf").length() > 0);
        Runs.waitForFrames(() -> preview.findViewById(R.id.photo) != null
                && ((ImageView) preview.findViewById(R.id.photo)).getDrawable() != null);
        Runs.png(preview, "received-preview");
    }

    /**
     * Exact measure specs of 1080 by 4000 make the list lay out enough rows for position 1 to have
     * a view holder.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }
}
