/*
 * Downloads a fax document and its small JPEG thumbnail from the Phaxio API to the given file
 * paths, in the background. Nothing is downloaded when the document file already exists.
 */
package com.example.faxtest.AwTools.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.phaxio.Phaxio;
import com.phaxio.repositories.FaxRepository;
import com.phaxio.resources.Fax;

import java.io.File;

import container.AppContainer;

public class LoadFileFromPhaxio extends AsyncTask {
    private Phaxio phaxio;
    private FaxRepository faxRepository;

    public LoadFileFromPhaxio(Context context) {
        // The Phaxio client comes from AppContainer, and only its fax repository is kept.
        phaxio = AppContainer.getPhaxio(context);
        faxRepository = phaxio.fax;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public Object doInBackground(Object[] objects) {
        if (!TextUtils.isEmpty(objects[0] + "")) {
            int faxId = Integer.parseInt(objects[0] + "");
            String destFilename = objects[1] + "";
            String destThumbFilename = objects[2] + "";

            File file = new File(destFilename);
            // Only the document path is checked. If the document exists but the thumbnail does
            // not, the thumbnail is not fetched.
            if (!file.exists()) {
                try {
                    Fax fax = faxRepository.retrieve(faxId);
                    fax.file().toFile(destFilename);
                    // The thumbnail is fetched after the document. If it fails, the catch below
                    // also deletes the finished document, so a later run retries both.
                    fax.file().smallJpeg().toFile(destThumbFilename);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Remove a partial file left by a failed download
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }

        // The result is always null, whatever happened.
        return null;
    }
}
