/*
 * Gson model of an error object's code and message strings.
 */
package app.net.api;

import com.google.gson.annotations.SerializedName;

public final class ErrorBody {
    
    @SerializedName("code")
    public String code;
    
    @SerializedName("message")
    public String message;
}
