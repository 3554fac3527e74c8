/*
 * Downloads one Box file into the activity's download directory on a background thread, with a
 * toast before and after. Completion is handled by the BoxDownloadListener passed to the client,
 * which gets this task so it can reach the activity and the file.
 */
package app.base;

import android.os.AsyncTask;
import android.widget.Toast;

import com.box.boxandroidlibv2.dao.BoxAndroidFile;
import com.box.boxjavalibv2.BoxClient;
import com.example.faxtest.activity.SendFaxActivity;

import java.io.File;

import org.apache.commons.lang3.ObjectUtils;

public final class BoxFileDownloadTask extends AsyncTask<ObjectUtils.Null, Integer, ObjectUtils.Null> {
    public final SendFaxActivity activity;
    public final BoxAndroidFile file;

    public BoxFileDownloadTask(SendFaxActivity sendFaxActivity, BoxAndroidFile boxAndroidFile) {
        this.activity = sendFaxActivity;
        this.file = boxAndroidFile;
    }

    @Override
    public final ObjectUtils.Null doInBackground(ObjectUtils.Null... nullArr) {
        BoxClient client = this.activity.boxClient;
        try {
            // The local target is the remote file's name inside downloadDir.
            // BoxDownloadListener.onComplete rebuilds this same path.
            client.getFilesManager().downloadFile(this.file.getId(), new File(this.activity.downloadDir, this.file.getName()), new BoxDownloadListener(this), null);
        } catch (Exception e) {
        }
        // The result is unused; ObjectUtils.Null only fills the task's type parameters.
        return null;
    }

    @Override
    public final void onPostExecute(ObjectUtils.Null aVoid) {
        // A duration of 1 is Toast.LENGTH_LONG. This runs after doInBackground returns, whether or
        // not the download threw.
        Toast.makeText(this.activity, "done downloading", 1).show();
        super.onPostExecute(aVoid);
    }

    @Override
    public final void onPreExecute() {
        Toast.makeText(this.activity, "start downloading", 1).show();
        super.onPreExecute();
    }

    @Override
    public final void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

}
