package cn.ixdeno.guild.protocol;

/**
 * IM account of a user or a service account.
 */
public class NimAccountProtocol {
    private String nimAccId;
    /**
     * The IM token is held only in memory here; this class has no Parcelable support.
     */
    private String nimToken;
    private String photo;
    private String nickName;

    public String getNimAccId() {
        return nimAccId;
    }

    public String getNimToken() {
        return nimToken;
    }

    public String getPhoto() {
        return photo;
    }

    public String getNickName() {
        return nickName;
    }
}
