package cn.ixdeno.guild.protocol;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every server reply: success flag, code, message (JSON "msg") and data.
 */
public class BaseProtocol<T> {
    private boolean success;
    private String code;
    @SerializedName("msg")
    private String message = "";
    private T data;

    public boolean getSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public T getData() {
        return data;
    }
}
