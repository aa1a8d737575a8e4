package cn.ixdeno.guild.retrofit.api;

import cn.ixdeno.guild.protocol.AlipayInfoProtocol;
import cn.ixdeno.guild.protocol.AreasProtocol;
import cn.ixdeno.guild.protocol.BaseProtocol;
import cn.ixdeno.guild.protocol.CertifyLevelProtocol;
import cn.ixdeno.guild.protocol.CertifyStatusProtocol;
import cn.ixdeno.guild.protocol.CertifyTypesProtocol;
import cn.ixdeno.guild.protocol.IndustrysProtocol;
import cn.ixdeno.guild.protocol.UploadFileProtocol;
import cn.ixdeno.guild.protocol.VideoPinProtocol;
import io.reactivex.Observable;
import java.util.Map;
import okhttp3.MultipartBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 会员服务: 支付宝, 实名认证, 资料, 密码. Java, because callers read the getters as properties.
 */
public interface MemberApi {

    /** 已绑定的支付宝 */
    @Headers("user-check:true")
    @GET("https://api.example/api/v1/member/alipay")
    Observable<BaseProtocol<AlipayInfoProtocol>> getBindPayInfo();

    /** 绑定支付宝 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/member/alipay/bind")
    Observable<BaseProtocol<Object>> bindAlipay(@FieldMap Map<String, String> params);

    /** 更换支付宝 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/member/alipay/change")
    Observable<BaseProtocol<Object>> changeAlipay(@FieldMap Map<String, String> params);

    /** 实名认证状态 */
    @Headers("user-check:true")
    @GET("https://api.example/api/v1/member/certify/status")
    Observable<BaseProtocol<CertifyStatusProtocol>> getCertifyStatus();

    /** 证件类型 */
    @Headers("user-check:true")
    @GET("https://api.example/api/v1/member/certify/types")
    Observable<BaseProtocol<CertifyTypesProtocol>> getCertifyTypes();

    /** 上传认证图片或视频 */
    @Headers({"user-check:true", "user-upload:true"})
    @Multipart
    @POST("https://api.example/api/v1/member/certify/upload")
    Observable<BaseProtocol<UploadFileProtocol>> uploadCertifyPicture(@Part MultipartBody.Part file);

    /** 提交实名认证 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/member/certify/submit")
    Observable<BaseProtocol<Object>> submitCertify(@FieldMap Map<String, String> params);

    /** 认证等级要求 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/member/certify/level")
    Observable<BaseProtocol<CertifyLevelProtocol>> getCertifyLevel(@FieldMap Map<String, String> params);

    /** 认证视频朗读数字 */
    @Headers("user-check:true")
    @GET("https://api.example/api/v1/member/certify/pin")
    Observable<BaseProtocol<VideoPinProtocol>> getPin();

    /** 行业列表 */
    @Headers("user-check:true")
    @GET("https://api.example/api/v1/member/industrys")
    Observable<BaseProtocol<IndustrysProtocol>> getIndustrys();

    /** 修改行业 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/member/industry")
    Observable<BaseProtocol<Object>> changeIndustry(@FieldMap Map<String, String> params);

    /** 修改邮箱 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/member/email")
    Observable<BaseProtocol<Object>> changeEmail(@FieldMap Map<String, String> params);

    /** 地区列表 */
    @Headers("user-check:true")
    @GET("https://api.example/api/v1/member/areas")
    Observable<BaseProtocol<AreasProtocol>> getAreas();

    /** 修改地区 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/member/region")
    Observable<BaseProtocol<Object>> changeRegion(@FieldMap Map<String, String> params);

    /** 修改登录密码 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/member/password")
    Observable<BaseProtocol<Object>> changePassword(@FieldMap Map<String, String> params);

    /** 修改登录密码的短信验证码 */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://api.example/api/v1/member/password/sms")
    Observable<BaseProtocol<Object>> sendChangePasswordSMS(@FieldMap Map<String, String> params);
}
