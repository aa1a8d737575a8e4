/*
 * Wraps member-account calls on memberApi as RxJava Observables, covering payout account binding,
 * identity certification, profile fields and password changes. Each method turns its arguments
 * into a String-to-String map or one multipart part and makes one memberApi call. It ends with
 * transform() where a protocol type is returned, or transformMessage() where a String is returned.
 * The only state is the lazily resolved memberApi, so no method depends on another having run
 * first.
 */
package cn.ixdeno.guild.repository

import android.util.Base64
import cn.ixdeno.guild.protocol.AlipayInfoProtocol
import cn.ixdeno.guild.protocol.AreasProtocol
import cn.ixdeno.guild.protocol.CertifyLevelProtocol
import cn.ixdeno.guild.protocol.CertifyStatusProtocol
import cn.ixdeno.guild.protocol.CertifyTypesProtocol
import cn.ixdeno.guild.protocol.IndustrysProtocol
import cn.ixdeno.guild.protocol.UploadFileProtocol
import cn.ixdeno.guild.protocol.VideoPinProtocol
import cn.ixdeno.guild.retrofit.http.ApiFactory
import io.reactivex.Observable
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object MemberRepository : BaseRepository() {
    /**
     * Resolved on first use rather than when the object initialises, so ApiFactory only needs to
     * be ready by the first repository call.
     */
    private val memberApi by lazy { ApiFactory.TicketService.instance.memberApi }

    fun getBindPayInfo(): Observable<AlipayInfoProtocol> {
        return memberApi.bindPayInfo
                .transform()
    }

    fun bindAlipay(payAccount: String): Observable<String> {
        val body = HashMap<String, String>().apply {
            put("payAccount", payAccount)
        }
        return memberApi.bindAlipay(body).transformMessage()
    }

    /**
     * Same single-key payAccount body as bindAlipay; only the memberApi endpoint differs.
     */
    fun changeAlipay(payAccount: String): Observable<String> {
        val body = HashMap<String, String>().apply {
            put("payAccount", payAccount)
        }
        return memberApi.changeAlipay(body).transformMessage()
    }

    fun getCertifyStatus(): Observable<CertifyStatusProtocol> {
        return memberApi.certifyStatus
                .transform()
    }

    fun getCertifyTypes(): Observable<CertifyTypesProtocol> {
        return memberApi.certifyTypes
                .transform()
    }

    fun uploadCertifyPicture(file: File): Observable<UploadFileProtocol> {
        // The whole file becomes the request body with a multipart/form-data content type. It is
        // then placed in a form part named file that carries file.name as its filename.
        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body =  MultipartBody.Part.createFormData("file", file.name, requestBody)

        return memberApi.uploadCertifyPicture(body).transform()
    }

    fun uploadCertifyVideo(file: File): Observable<UploadFileProtocol> {
        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body =  MultipartBody.Part.createFormData("file", file.name, requestBody)

        // Videos go through the same upload endpoint as pictures
        return memberApi.uploadCertifyPicture(body).transform()
    }

    fun submitCertify(
            realName: String?, certyType: String?, isMax: Boolean, validityTime: String?, certypeNumber: String?, address: String?,
            picA: String?, picB: String?, picC: String?, video: String?): Observable<String> {
        // Null arguments are left out of the map rather than sent empty, so with picC = null the
        // request has no pic-C key at all; datetime_max is the one key always present.
        val body = HashMap<String, String>().apply {
            realName?.let { put("real_name", it) }
            certyType?.let { put("certype", it) }
            put("datetime_max", if (isMax) "1" else "0")
            validityTime?.let { put("idcard_deadline_date", it) }
            certypeNumber?.let { put("certype_number", it) }
            address?.let { put("address", it) }
            picA?.let { put("pic-A", it) }
            picB?.let { put("pic-B", it) }
            picC?.let { put("pic-C", it) }
            video?.let { put("video", it) }
        }
        return memberApi.submitCertify(body).transformMessage()
    }

    /**
     * level.toString() works on the nullable Int, so the default gives "0" while an explicit null
     * sends the four-letter string "null".
     */
    fun getCertifyLevel(level: Int? = 0): Observable<CertifyLevelProtocol> {
        val body = HashMap<String, String>().apply {
            put("level", level.toString())
        }
        return memberApi.getCertifyLevel(body).transform()
    }

    fun getPin(): Observable<VideoPinProtocol> {
        return memberApi.getPin().transform()
    }

    fun getIndustrys(): Observable<IndustrysProtocol> {
        return memberApi.getIndustrys().transform()
    }

    fun changeIndustry(industry: String): Observable<String> {
        val body = HashMap<String, String>().apply {
            put("job", industry)
            // source is fixed to "1" here and in changeEmail and changePassword.
            put("source", "1")
        }
        return memberApi.changeIndustry(body).transformMessage()
    }

    fun changeEmail(email: String): Observable<String> {
        val body = HashMap<String, String>().apply {
            put("email", email)
            put("source", "1")
        }
        return memberApi.changeEmail(body).transformMessage()
    }

    fun getAreas(): Observable<AreasProtocol> {
        return memberApi.areas.transform()
    }

    fun changeRegion(province: String?, city: String?, county: String?): Observable<String> {
        // With all three arguments null the map is empty, and the request still goes out with no
        // keys.
        val body = HashMap<String, String>().apply {
            province?.let { put("province", it) }
            city?.let { put("city", it) }
            county?.let { put("county", it) }
        }
        return memberApi.changeRegion(body).transformMessage()
    }

    fun changePassword(oldPassword: String, newPassword: String, smsCode: String): Observable<String> {
        // Both passwords are sent Base64-encoded (UTF-8 bytes)
        val body = HashMap<String, String>().apply {
            // With Base64.DEFAULT the encoder wraps lines at 76 characters and appends a trailing
            // newline to the encoded value.
            put("oldpassword", Base64.encodeToString(oldPassword.toByteArray(), Base64.DEFAULT))
            put("password", Base64.encodeToString(newPassword.toByteArray(), Base64.DEFAULT))
            put("sms_code", smsCode)
            put("source", "1")
        }
        return memberApi.changePassword(body).transformMessage()
    }

    /**
     * Takes a key and code pair, sent as vCodeKey and vCode, and returns through transformMessage
     * like the other change calls.
     */
    fun sendChangePasswordSMS(codeKey: String, code: String): Observable<String> {
        val body = HashMap<String, String>().apply {
            put("vCodeKey", codeKey)
            put("vCode", code)
        }
        return memberApi.sendChangePasswordSMS(body).transformMessage()
    }
}
