/*
 * Builds request parameter maps for the app's account, profile, verification and configuration
 * calls and hands each map to the matching GuildApi method. Each call returns an RxJava Observable
 * for the caller to subscribe to. Most calls pass through the inherited transform, or
 * transformMessage for several String results, so result handling stays in BaseRepository.
 * getGraphicVerifyCode alone returns the raw body with schedulers applied here. The object keeps
 * no state besides the lazily created API client, so its methods can be called in any order.
 */
package cn.ixdeno.guild.repository

import android.graphics.Bitmap
import android.util.Base64
import cn.ixdeno.guild.protocol.AboutConfigProtocol
import cn.ixdeno.guild.protocol.AccountSearchProtocol
import cn.ixdeno.guild.protocol.CheckVersionProtocol
import cn.ixdeno.guild.protocol.MpListProtocol
import cn.ixdeno.guild.protocol.SystemConfigProtocol
import cn.ixdeno.guild.protocol.TgtProtocol
import cn.ixdeno.guild.protocol.UserInfoProtocol
import cn.ixdeno.guild.retrofit.api.GuildApi
import cn.ixdeno.guild.retrofit.http.ApiFactory
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.IOException
import okhttp3.ResponseBody

object GuildRepository : BaseRepository() {

    /**
     * The client comes from ApiFactory on the first request, not when the object loads. Kotlin's
     * default lazy is synchronized, so concurrent first calls share one instance.
     */
    private val guildApi: GuildApi by lazy { ApiFactory.TicketService.instance.guildApi }

    fun checkVersion(): Observable<CheckVersionProtocol> {
        val paramsMap = HashMap<String, String>()
        // The same version literal is also sent by feedback, loginByPassword and bindMobile, so
        // changing it means updating all four places.
        paramsMap["version"] = "1.4.4"
        return transform(guildApi.checkVersion(paramsMap))
    }

    fun feedback(content: String): Observable<String> {
        val paramsMap = HashMap<String, String>()
        // Every feedback request is sent with type "1", and only the content varies.
        paramsMap["type"] = "1"
        paramsMap["content"] = content
        paramsMap["version"] = "1.4.4"
        return transformMessage(guildApi.feedback(paramsMap))
    }

    fun searchNimAccount(userGameNo: String): Observable<AccountSearchProtocol> {
        val paramsMap = HashMap<String, String>()
        paramsMap["userNo"] = userGameNo
        return transform(guildApi.searchNimAccount(paramsMap))
    }

    fun getUserInfo(): Observable<UserInfoProtocol> {
        return transform(guildApi.getUserInfo())
    }

    fun getAboutConfig(): Observable<AboutConfigProtocol> {
        return transform(guildApi.getAboutConfig())
    }

    fun getGraphicVerifyCode(codeKey: String): Observable<ResponseBody> {

        val paramsMap = HashMap<String, String>()
        paramsMap["key"] = codeKey

        // Skips transform, so the caller gets the unwrapped OkHttp ResponseBody and must read and
        // close it. The call runs on the io scheduler and delivers on the Android main thread.
        return guildApi.getGraphicVerifyCode(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun retrieveCheckSms(mobile: String, smsCode: String): Observable<String> {

        val paramsMap = HashMap<String, String>()
        paramsMap["mobile"] = mobile
        paramsMap["code"] = smsCode

        // Goes through transform even though the result type is String, while the other SMS calls
        // use transformMessage.
        return transform(guildApi.retrieveCheckSms(paramsMap))
    }

    fun bindMobileSendSms(mobile: String, codeKey: String, code: String): Observable<String> {
        val paramsMap = HashMap<String, String>()
        paramsMap["mobile"] = mobile
        paramsMap["vCodeKey"] = codeKey
        paramsMap["vCode"] = code

        return transformMessage(guildApi.bindMobileSendSms(paramsMap))
    }

    fun retrieveChangePassword(mobile: String, idenKey: String, password: String): Observable<String> {

        val paramsMap = HashMap<String, String>()
        paramsMap["mobile"] = mobile
        paramsMap["idenKey"] = idenKey
        // The new password is Base64-encoded before sending. With Base64.DEFAULT the output is
        // line-wrapped and ends in a newline, so the server receives exactly that form.
        paramsMap["password"] = Base64.encodeToString(password.toByteArray(), Base64.DEFAULT)

        return transformMessage(guildApi.retrieveChangePassword(paramsMap))
    }

    fun loginByPassword(userName: String, password: String): Observable<TgtProtocol> {

        val paramsMap = HashMap<String, String>()
        paramsMap["username"] = userName
        // The password is sent as passed in, whereas retrieveChangePassword Base64-encodes it.
        paramsMap["password"] = password
        paramsMap["deviceType"] = "1"
        paramsMap["appName"] = "EXAMPLE_APP"
        paramsMap["version"] = "1.4.4"
        paramsMap["deviceInfo"] = "DEFAULT"

        return transform(guildApi.loginByPassword(paramsMap))
    }

    fun changeHead(headBitmap: Bitmap): Observable<JsonObject> {

        val paramsMap = HashMap<String, String>()
        // The whole JPEG encoding travels as Base64 text in one form field, so request size grows
        // with the bitmap's size.
        paramsMap["photo"] = bitmapToString(headBitmap)

        return transform(guildApi.changeHead(paramsMap))
    }

    /**
     * A null bitmap yields an empty string, which changeHead would send as an empty photo field.
     * Otherwise the image is compressed as JPEG at quality 100, then Base64-encoded with DEFAULT
     * flags, which insert line breaks.
     */
    private fun bitmapToString(bitmap: Bitmap?): String {
        var encoded = ""

        if (bitmap != null) {
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            val bytes = baos.toByteArray()
            // Closing a ByteArrayOutputStream has no effect, so ignoring the IOException cannot
            // lose the bytes already copied out.
            try {
                baos.close()
            } catch (e: IOException) {
            }

            //首先转化为byte流，之后拼装成string
            encoded = String(Base64.encode(bytes, Base64.DEFAULT))
        }
        return encoded
    }

    fun changeUserInfo(key: String, content: String): Observable<String> {

        val paramsMap = HashMap<String, String>()
        // The caller's key becomes the only field name, so one call updates one profile field. The
        // change methods below send this same request with a fixed key.
        paramsMap[key] = content

        return transformMessage(guildApi.changeUserInfo(paramsMap))
    }

    fun changeNickname(nickname: String): Observable<String> {

        val paramsMap = HashMap<String, String>()
        paramsMap["name"] = nickname

        return transformMessage(guildApi.changeUserInfo(paramsMap))
    }

    fun changeBirth(birth: String): Observable<String> {
        val paramsMap = HashMap<String, String>()
        paramsMap["birth"] = birth

        return transformMessage(guildApi.changeUserInfo(paramsMap))
    }

    fun changeGender(gender: String): Observable<String> {
        val paramsMap = HashMap<String, String>()
        paramsMap["gender"] = gender
        return transformMessage(guildApi.changeUserInfo(paramsMap))
    }

    fun changeIntro(intro: String): Observable<String> {

        val paramsMap = HashMap<String, String>()
        paramsMap["intro"] = intro

        return transformMessage(guildApi.changeUserInfo(paramsMap))
    }

    fun getSystemConfig(): Observable<SystemConfigProtocol> {
        return transform(guildApi.getSystemConfig())
    }

    /**
     * The result is typed as Any, so callers must cast whatever transform emits.
     */
    fun getServiceMessage(key: String, accId: String): Observable<Any> {
        val paramsMap = HashMap<String, String>()
        paramsMap["key"] = key
        paramsMap["accId"] = accId
        return transform(guildApi.getServiceMessage(paramsMap))
    }

    fun getServiceInfo(accId: String): Observable<JsonObject> {
        // accId goes straight to the API method as an argument rather than inside a parameter map.
        return transform(guildApi.getServiceInfo(accId))
    }

    fun retrieveSendSms(mobile: String, codeKey: String, code: String): Observable<String> {
        val paramsMap = HashMap<String, String>()
        paramsMap["mobile"] = mobile
        paramsMap["vCodeKey"] = codeKey
        paramsMap["vCode"] = code

        return transformMessage(guildApi.retrieveSendSms(paramsMap))
    }

    /**
     * Sends the third-party identifiers together with the mobile, SMS code and password, and puts
     * the mobile in the username field. The device, app and version fields match loginByPassword,
     * and the result is a TgtProtocol just like a login.
     */
    fun bindMobile(openId: String, unionId: String, accessToken: String, mobile: String, smsCode: String, password: String): Observable<TgtProtocol> {
        val paramsMap = HashMap<String, String>()
        paramsMap["openId"] = openId
        paramsMap["unionId"] = unionId
        paramsMap["accessToken"] = accessToken
        paramsMap["deviceType"] = "1"
        paramsMap["appName"] = "EXAMPLE_APP"
        paramsMap["version"] = "1.4.4"
        paramsMap["deviceInfo"] = "DEFAULT"
        paramsMap["username"] = mobile
        paramsMap["code"] = smsCode
        paramsMap["password"] = password

        return transform(guildApi.bindMobile(paramsMap))
    }

    fun getMpList(): Observable<MpListProtocol> {
        return transform(guildApi.getMpList())
    }

}
