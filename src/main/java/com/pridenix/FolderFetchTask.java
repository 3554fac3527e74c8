/*
 * Fetches one Box folder for a picker and reports the result through a local broadcast with action
 * "PickerActivity_FetchedFolder". The broadcast carries the folder id and, on success, the folder
 * itself. Auth, REST and server failures set the "box" flag in the "TinyFax" preferences to false.
 * The broadcast is sent however the call ends, and the same intent is returned.
 */
package com.pridenix;

import android.content.Intent;

import com.box.boxandroidlibv2.dao.BoxAndroidFolder;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.restclientv2.exceptions.BoxRestException;
import com.box.restclientv2.requestsbase.BoxDefaultRequestObject;

import app.common.IntentFactory;

import java.util.concurrent.Callable;

public final class FolderFetchTask implements Callable {

        public final ResendClickListener.PickerTask owner;

        public final String folderId;

        public FolderFetchTask(ResendClickListener.PickerTask owner, String folderId) {
            this.owner = owner;
            this.folderId = folderId;
        }

        @Override
        public Object call() {
            final Intent intent = IntentFactory.create("PickerActivity_FetchedFolder");
            intent.putExtra("PickerActivity_FolderId", folderId);
            try {

                final BoxDefaultRequestObject request = new BoxDefaultRequestObject();
                // Tags the request with the activity's navigation source and chooser type as query
                // parameters.
                request.getRequestExtras().addQueryParam("nav",
                        Integer.toString(owner.activity.navigationSource));
                request.getRequestExtras().addQueryParam("sdk_source",
                        owner.activity.getChooserType());

                final BoxAndroidFolder folder = (BoxAndroidFolder) owner.activity.boxClient.getFoldersManager()
                        .getFolder(folderId, request);

                // A null folder leaves the success extra unset rather than false.
                if (folder != null) {
                    intent.putExtra("PickerActivity_ArgSuccess", true);
                    intent.putExtra("PickerActivity_Folde", folder);
                }

            } catch (AuthFatalFailureException exception) {
            	exception.printStackTrace();
                // A fatal auth failure also finishes the activity, and its broadcast carries no
                // success flag.
                owner.activity.getSharedPreferences("TinyFax", 0).edit().putBoolean("box",false).commit();
                owner.activity.finish();

            } catch (BoxRestException exception) {
                exception.printStackTrace();
                owner.activity.getSharedPreferences("TinyFax", 0).edit().putBoolean("box",false).commit();
                intent.putExtra("PickerActivity_ArgSuccess", false);

            } catch (BoxServerException exception) {
            	exception.printStackTrace();
                owner.activity.getSharedPreferences("TinyFax", 0).edit().putBoolean("box",false).commit();

                intent.putExtra("PickerActivity_ArgSuccess", false);

            } finally {
                // Placed in finally so that listeners hear about every attempt, including failed
                // ones.
                owner.activity.broadcaster.sendBroadcast(intent);
            }
            return intent;
        }
    }
