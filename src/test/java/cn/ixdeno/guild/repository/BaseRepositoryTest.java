package cn.ixdeno.guild.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ixdeno.guild.ServerRule;
import cn.ixdeno.guild.exception.InvalidLoginException;
import cn.ixdeno.guild.exception.ServerException;
import cn.ixdeno.guild.protocol.UserInfoProtocol;
import cn.ixdeno.guild.retrofit.http.HeaderInterceptor;
import cn.ixdeno.guild.util.PreferenceUtils;
import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class BaseRepositoryTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void signedCallWithoutTicketFetchesOneAndRetries() {
        rule.login("13800000001");

        TestObserver<UserInfoProtocol> user = ServerRule.await(GuildRepository.INSTANCE.getUserInfo());

        user.assertNoErrors();
        assertEquals("100001", user.values().get(0).getUserNo());
        assertNotEquals("GUILD_ST_INVALID", HeaderInterceptor.Companion.getCacheST());
    }

    @Test
    public void unknownTicketGrantingTicketEndsTheLogin() {
        PreferenceUtils.INSTANCE.setPrefString(RuntimeEnvironment.getApplication(), "key_basic_tgt", "TGT-unknown");

        ServerRule.await(GuildRepository.INSTANCE.getUserInfo()).assertError(InvalidLoginException.class);
    }

    @Test
    public void failedReplyCarriesTheServersCodeAndMessage() {
        TestObserver<?> login = ServerRule.await(GuildRepository.INSTANCE.loginByPassword("13800000001", "wrong1"));

        ServerException error = (ServerException) login.errors().get(0);
        assertEquals("1", error.getCode());
        assertEquals("账号或密码错误", error.getMessage());
    }
}
