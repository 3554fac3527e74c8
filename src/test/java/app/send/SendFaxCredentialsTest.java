/*
 * Sends one stored fax through doInBackground while the server rule is started with a key other
 * than the one the app sends. The row must fail at once: status 2, the api_support_meg text in the
 * error column, and under three seconds elapsed, which leaves no room for delayed retries.
 */
package app.send;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.appxy.tinyfax.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.StandInServerRule;

/** The provider stand-in expects another key than the app sends. */
@RunWith(RobolectricTestRunner.class)
public class SendFaxCredentialsTest {

    @Rule
    public StandInServerRule server = new StandInServerRule("--fax-key", "another-key");

    @Test
    public void refusedCredentialsStopAtOnceWithTheSupportMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long uuid = SendFaxTaskTest.storeFax(context, "5550100");
        long start = System.currentTimeMillis();
        new SendFaxTask(context).doInBackground(new Object[]{uuid});
        assertEquals(2, SendFaxTaskTest.status(context, uuid));
        assertEquals(context.getString(R.string.api_support_meg), SendFaxTaskTest.column(context, uuid, "error"));
        assertEquals(true, System.currentTimeMillis() - start < 3000);
    }
}
