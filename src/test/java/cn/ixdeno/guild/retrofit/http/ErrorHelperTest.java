/*
 * Checks how the shared ErrorHelper turns a thrown error into the text a screen shows. A server
 * error keeps its own message, and the other error kinds each get a fixed text. Having no active
 * network outranks all of them, including a server error that carries a message.
 */
package cn.ixdeno.guild.retrofit.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonSyntaxException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ConnectException;

import cn.ixdeno.guild.exception.ServerException;

@RunWith(RobolectricTestRunner.class)
public class ErrorHelperTest {
    private final ErrorHelper helper = ErrorHelper.Companion.getInstance();

    @Test
    public void mapsEachKindOfErrorToItsText() {
        assertEquals("余额不足", helper.checkError(new ServerException("1", "余额不足")));
        // A server error whose message is null falls back to the generic data text rather than
        // showing an empty toast.
        assertEquals("数据返回出错!", helper.checkError(new ServerException("1", null)));
        assertEquals("网络连接错误!", helper.checkError(new ConnectException()));
        assertEquals("数据解析有误!", helper.checkError(new JsonSyntaxException("bad")));
        assertEquals("数据获取失败!", helper.checkError(new IllegalStateException()));
    }

    @Test
    public void offlineWinsOverEveryOtherError() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the shadow's active network info makes the device look offline to ErrorHelper.
        shadowOf(manager).setActiveNetworkInfo(null);

        assertEquals("网络连接错误!", helper.checkError(new ServerException("1", "余额不足")));
    }
}
