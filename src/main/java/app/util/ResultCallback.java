/*
 * Empty ClientCallback, so subclasses override only the success or failure handler they need.
 */
package app.util;

import com.onedrive.sdk.core.ClientException;

import app.callback.ClientCallback;

public class ResultCallback <T> implements ClientCallback<T> {

        @Override
        public void onSuccess(T result) {

        }

        @Override
        public void onFailure(ClientException exception) {

        }

}
