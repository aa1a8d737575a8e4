package cn.ixdeno.guild.retrofit.api

import cn.ixdeno.guild.protocol.BaseProtocol
import cn.ixdeno.guild.protocol.message.MessageCategory2Protocol
import cn.ixdeno.guild.protocol.message.MessageDynamicProtocol
import cn.ixdeno.guild.protocol.message.MessageFollowerProtocol
import cn.ixdeno.guild.protocol.sns.CommentProtocol
import cn.ixdeno.guild.protocol.sns.CommentSubmitProtocol
import cn.ixdeno.guild.protocol.sns.CommentsProtocol
import cn.ixdeno.guild.protocol.sns.DiscoveryProtocol
import cn.ixdeno.guild.protocol.sns.DynamicItemProtocol
import cn.ixdeno.guild.protocol.sns.FeedInfoProtocol
import cn.ixdeno.guild.protocol.sns.FeedShareInfoProtocol
import cn.ixdeno.guild.protocol.sns.FollowerProtocol
import cn.ixdeno.guild.protocol.sns.HomePageShareInfoProtocol
import cn.ixdeno.guild.protocol.sns.NewsInfoProtocol
import cn.ixdeno.guild.protocol.sns.NewsShareInfoProtocol
import cn.ixdeno.guild.protocol.sns.ReplyCommentsProtocol
import cn.ixdeno.guild.protocol.sns.SnsUserInfoProtocol
import com.google.gson.JsonObject
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PATCH
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 社区请求
 */
interface SNSApi {

    /**
     * 获取用户信息
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/user")
    fun getSnsUserInfo(): Observable<BaseProtocol<SnsUserInfoProtocol>>

    /**
     * 获取指定用户信息
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/users/{userId}")
    fun getSnsUsersInfo(@Path("userId") userId: String): Observable<BaseProtocol<SnsUserInfoProtocol>>

    /**
     * 获取动态列表
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/feeds")
    fun getFollowDynamics(@Query("type") type: String
                 , @Query("limit") limit: Int, @Query("after") afterId: String?): Observable<BaseProtocol<DynamicItemProtocol>>

    /**
     * 获取附近动态列表
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/feeds")
    fun getNearbyDynamic(@Query("type") type: String
                 , @Query("limit") limit: Int, @Query("after") afterId: String?, @Query("longtitude") longtitude: String, @Query("latitude")latitude:String): Observable<BaseProtocol<DynamicItemProtocol>>

    /**
     * 获得动态评论列表
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/feeds/{feedId}/comments")
    fun getFeedComments(@Path("feedId") feedId: String, @Query("limit") limit: Int, @Query("after") afterId: String?): Observable<BaseProtocol<CommentsProtocol>>

    /**
     * 获得单条动态评论
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/feeds/{feedId}/comments/{commentId}")
    fun getFeedComment(@Path("feedId") feedId: String, @Path("commentId") commentId: String): Observable<BaseProtocol<CommentProtocol>>

    /**
     * 修改备注名
     */
    @Headers("user-check:true")
    @FormUrlEncoded
    @PUT("https://sns.app.example/api/v2/user/remark/{userId}")
    fun changeRemark(@Path("userId")userId:String,@FieldMap params: Map<String, String>): Observable<BaseProtocol<Any>>

    /**
     * 发布动态
     */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://sns.app.example/api/v2/feeds")
    fun publishDynamic(@FieldMap params: Map<String, String>): Observable<BaseProtocol<Any>>

    /**
     * 上传文件
     */
    @Multipart
    @Headers(*arrayOf("user-check:true"))
    @POST("https://sns.app.example/api/v2/files")
    fun uploadFile(@Part file: MultipartBody.Part): Observable<BaseProtocol<JsonObject>>

    /**
     * 上传视频文件
     */
    @Multipart
    @Headers(*arrayOf("user-check:true", "user-upload:true"))
    @POST("https://sns.app.example/api/v2/files")
    fun uploadVideoFile(@Part file: MultipartBody.Part, @PartMap params: Map<String, String>): Observable<BaseProtocol<JsonObject>>

    /**
     * 获取置顶新闻
     */
    @Headers(*arrayOf("user-check:true"))
    @GET("https://sns.app.example/api/v2/news/categories/pinneds")
    fun getDiscoveryTop(): Observable<BaseProtocol<List<DiscoveryProtocol>>>

    /**
     * 获取用户分享信息
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/user/share-info")
    fun getUserShareInfo(@Query("user") userId: String): Observable<BaseProtocol<HomePageShareInfoProtocol>>

    /**
     * 获取粉丝
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/user/followers")
    fun getFollowerUsers(@Query("limit") limit: Int, @Query("offset") offset: Int): Observable<BaseProtocol<List<FollowerProtocol>>>

    /**
     * 获取关注
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/user/followings")
    fun getFollowUsers(@Query("limit") limit: Int, @Query("offset") offset: Int): Observable<BaseProtocol<List<FollowerProtocol>>>

    /**
     * 获取动态消息
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/user/notifications/list")
    fun getMessageDynamic(@Query("type") type: Int, @Query("limit") limit: Int, @Query("offset") offset: Int): Observable<BaseProtocol<List<MessageDynamicProtocol>>>

    /**
     * 获取粉丝消息
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/user/notifications/list")
    fun getMessage(@Query("type") type: Int, @Query("limit") limit: Int, @Query("offset") offset: Int): Observable<BaseProtocol<List<MessageFollowerProtocol>>>

    /**
     * 获取动态消息未读数量
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/user/notifications/unread-count")
    fun getMessageUnreadCount(): Observable<BaseProtocol<List<MessageCategory2Protocol>>>

    /**
     * 获取新闻分享列表
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/news/shares")
    fun getNewsSharesRecord(@Query("limit") limit: Int, @Query("offset") offset: String?): Observable<BaseProtocol<List<DiscoveryProtocol>>>

    /**
     * 获取新闻列表
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/news")
    fun getDiscovery(@Query("limit") limit: Int, @Query("after") afterId: String?, @Query("key") key: String?, @Query("direction") direction: String): Observable<BaseProtocol<List<DiscoveryProtocol>>>

    /**
     * 动态点赞
     */
    @Headers("user-check:true")
    @POST("https://sns.app.example/api/v2/feeds/{feedId}/like")
    fun likeFeed(@Path("feedId") feedId: String): Observable<BaseProtocol<Any>>

    /**
     * 查询用户动态
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/feeds?type=users")
    fun getUserDynamics(@Query("user") userId: String, @Query("limit") limit: Int, @Query("after") afterId: String?): Observable<BaseProtocol<DynamicItemProtocol>>

    /**
     * 评论动态
     */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://sns.app.example/api/v2/feeds/{feedId}/comments")
    fun sendDynamicComment(@Path("feedId") feedId: String,
                           @FieldMap params: Map<String, String>): Observable<BaseProtocol<CommentSubmitProtocol>>

    /**
     * 举报用户
     */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://sns.app.example/api/v2/report/users/{userId}")
    fun reportUser(@Path("userId") userId: String,@FieldMap params:Map<String,String>): Observable<BaseProtocol<Any>>

    /**
     * 通过名称查找用户
     */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://sns.app.example/api/v2/user/find-by-name")
    fun findByName(@FieldMap params: Map<String, String>): Observable<BaseProtocol<JsonObject>>

    /**
     * 修改个人中心背景
     */
    @Multipart
    @Headers(*arrayOf("user-check:true"))
    @POST("https://sns.app.example/api/v2/user/bg")
    fun changeUserBg(@Part file: MultipartBody.Part): Observable<BaseProtocol<Any>>

    /**
     * 获取推荐好友
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/user/recommends")
    fun getRecommendFriends(): Observable<BaseProtocol<List<FollowerProtocol>>>

    /**
     * 关注用户
     */
    @Headers("user-check:true")
    @PUT("https://sns.app.example/api/v2/user/followings/{userId}")
    fun follow(@Path("userId")userId:String): Observable<BaseProtocol<Any>>

    /**
     * 用户访客
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/user/visitors")
    fun getVisitorUsers(@Query("limit") limit: Int, @Query("offset") offset: Int): Observable<BaseProtocol<List<FollowerProtocol>>>

    /**
     * 获取我评论过的新闻
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/news/commented")
    fun getNewsCommentRecord(@Query("limit") limit: Int, @Query("offset") offset: String?): Observable<BaseProtocol<List<DiscoveryProtocol>>>

    /**
     * 取消关注
     */
    @Headers("user-check:true")
    @DELETE("https://sns.app.example/api/v2/user/followings/{userId}")
    fun unfollow(@Path("userId")userId:String):Observable<BaseProtocol<Any>>

    /**
     * 取消动态点赞
     */
    @Headers("user-check:true")
    @DELETE("https://sns.app.example/api/v2/feeds/{feedId}/unlike")
    fun unlikeFeed(@Path("feedId") feedId: String): Observable<BaseProtocol<Any>>

    /**
     * 获取动态详情
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/feeds/{feedId}")
    fun getFeedInfo(@Path("feedId") feedId: String): Observable<BaseProtocol<FeedInfoProtocol>>

    /**
     * 获取新闻评论列表
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/news/{newsId}/comments")
    fun getNewsComments(@Path("newsId")newsId:String,@Query("limit")limit:Int,@Query("after")afterId:String?):Observable<BaseProtocol<CommentsProtocol>>

    /**
     * 修改个人签名
     */
    @Headers("user-check:true")
    @PATCH("https://sns.app.example/api/v2/user")
    @FormUrlEncoded
    fun changeUserBiography(@FieldMap params:Map<String,String>):Observable<BaseProtocol<Any>>

    /**
     * 按哈希查询已上传文件
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/files/uploaded/{hashCode}")
    fun checkFile(@Path("hashCode") hashCode: String): Observable<BaseProtocol<JsonObject>>

    /**
     * 获取文件信息
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/files/{fileId}")
    fun getFile(@Path("fileId")fileId:String): Observable<BaseProtocol<JsonObject>>

    /**
     * 分享动态内部链接
     */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://sns.app.example/api/v2/feeds/{feedId}/share")
    fun shareInnerFeed(@Path("feedId")feedId:String,@FieldMap params:Map<String,String>):Observable<BaseProtocol<Any>>

    /**
     * 标记消息列表已读
     */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://sns.app.example/api/v2/user/notifications/read")
    fun readAllMessage(@FieldMap params:Map<String,String>):Observable<BaseProtocol<Any>>

    /**
     * 分享新闻内部链接
     */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://sns.app.example/api/v2/news/{newsId}/share")
    fun shareInnerNews(@Path("newsId") newsId: String, @FieldMap params: Map<String, String>): Observable<BaseProtocol<Any>>

    /**
     * 获取阅读历史
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/news/read-history")
    fun getNewsHistoryRecord(@Query("limit")limit:Int,@Query("offset")offset:String?):Observable<BaseProtocol<List<DiscoveryProtocol>>>

    /**
     *  提交分享动态链接数统计
     */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://sns.app.example/api/v2/feeds/{feedId}/share")
    fun submitShareFeedCount(@Path("feedId")feedId:String,@FieldMap params:Map<String,String>):Observable<BaseProtocol<Any>>

    /**
     *  提交分享新闻链接数统计
     */
    @Headers("user-check:true")
    @FormUrlEncoded
    @POST("https://sns.app.example/api/v2/news/{newsId}/share")
    fun submitShareNewsCount(@Path("newsId")newsId:String,@FieldMap params:Map<String,String>):Observable<BaseProtocol<Any>>

    /**
     *  评论点赞
     */
    @Headers("user-check:true")
    @POST("https://sns.app.example/api/v2/comments/{commentId}/like")
    fun likeComment(@Path("commentId") commentId: String): Observable<BaseProtocol<Any>>

    /**
     *  取消评论点赞
     */
    @Headers("user-check:true")
    @DELETE("https://sns.app.example/api/v2/comments/{commentId}/unlike")
    fun unlikeComment(@Path("commentId") commentId: String): Observable<BaseProtocol<Any>>
    /**
     *  查看二级评论
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/comments/{commentId}/reply")
    fun getReplyComments(@Path("commentId") commentId: String): Observable<BaseProtocol<ReplyCommentsProtocol>>

    /**
     *  发表新闻评论
     */
    @Headers("user-check:true")
    @POST("https://sns.app.example/api/v2/news/{newsId}/comments")
    @FormUrlEncoded
    fun sendNewsComment(@Path("newsId")newsId:String,@FieldMap params:Map<String,String>):Observable<BaseProtocol<CommentSubmitProtocol>>

    /**
     *  获取新闻详情
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/news/{newsId}")
    fun getNewsInfo(@Path("newsId") newsId: String): Observable<BaseProtocol<NewsInfoProtocol>>

    /**
     * 新闻点赞
     */
    @Headers("user-check:true")
    @POST("https://sns.app.example/api/v2/news/{newsId}/likes")
    fun likeNews(@Path("newsId") newsId: String): Observable<BaseProtocol<Any>>

    /**
     * 取消新闻点赞
     */
    @Headers("user-check:true")
    @DELETE("https://sns.app.example/api/v2/news/{newsId}/likes")
    fun unlikeNews(@Path("newsId") newsId: String): Observable<BaseProtocol<Any>>

    /**
     * 添加新闻收藏
     */
    @Headers("user-check:true")
    @POST("https://sns.app.example/api/v2/news/{newsId}/collections")
    fun addCollection(@Path("newsId") newsId: String): Observable<BaseProtocol<Any>>

    /**
     * 取消收藏新闻
     */
    @Headers("user-check:true")
    @DELETE("https://sns.app.example/api/v2/news/{newsId}/collections")
    fun cancelCollection(@Path("newsId") newsId: String): Observable<BaseProtocol<Any>>

    /**
     * 获取新闻分享链接信息
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/news/{newsId}/share")
    fun getNewsShareInfo(@Path("newsId") newsId: String): Observable<BaseProtocol<NewsShareInfoProtocol>>

    /**
     * 获取动态分享链接信息
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/feeds/{feedId}/share")
    fun getFeedShareInfo(@Path("feedId") feedId: String): Observable<BaseProtocol<FeedShareInfoProtocol>>

    /**
     * 搜索用户
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/user/search")
    fun searchUsers(@Query("keyword")keyword:String?):Observable<BaseProtocol<List<FollowerProtocol>>>


    /**
     * 获取收藏的新闻
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/news/collections")
    fun getNewsCollectionRecord(@Query("limit")limit:Int,@Query("offset")offset:String?):Observable<BaseProtocol<List<DiscoveryProtocol>>>

    /**
     * 删除动态
     */
    @Headers("user-check:true")
    @DELETE("https://sns.app.example/api/v2/feeds/{feedId}")
    fun deleteFeed(@Path("feedId")feedId:String):Observable<BaseProtocol<Any>>

    /**
     * 获取社区id
     */
    @Headers("user-check:true")
    @GET("https://sns.app.example/api/v2/user/union/{unionId}")
    fun getSnsId(@Path("unionId")unionId:String):Observable<BaseProtocol<JsonObject>>

}
