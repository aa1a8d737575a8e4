/*
 * Builds login and account requests against passportApi, returning each as an Observable passed
 * through transform().
 */
package cn.ixdeno.guild.repository

import cn.ixdeno.guild.protocol.NimAccountProtocol
import cn.ixdeno.guild.protocol.TgtProtocol
import cn.ixdeno.guild.retrofit.http.ApiFactory
import io.reactivex.Observable

object PassportRepository : BaseRepository() {
    /**
     * Resolved on first access, the same way as memberApi in MemberRepository.
     */
    private val passportApi by lazy { ApiFactory.TicketService.instance.passportApi }

    fun weixinLogin(openId: String, unionId: String, accessToken: String): Observable<TgtProtocol> {
        val body = HashMap<String, String>().apply {
            put("openId", openId)
            put("unionId", unionId)
            put("accessToken", accessToken)
            // The caller supplies only the three login tokens; deviceType, appName, version and
            // deviceInfo are constants fixed here.
            put("deviceType", "1")
            put("appName", "LANX_GUILD")
            put("version", "1.4.4")
            put("deviceInfo", "DEFAULT")
        }

        return passportApi.guildTGT(body).transform()
    }

    /**
     * This uses the API member of the same name, and it takes no body.
     */
    fun getAccount(): Observable<NimAccountProtocol> {
        return passportApi.getAccount().transform()
    }
}
