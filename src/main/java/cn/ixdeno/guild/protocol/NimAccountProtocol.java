package cn.ixdeno.guild.protocol;

/**
 * IM account of a user or a service account.
 */
public class NimAccountProtocol {
    private String nimAccId;
    private String nimToken;
    private String photo;
    private String nickName;

    public String getNimAccId() {
        return nimAccId;
    }

    public void setNimAccId(String nimAccId) {
        this.nimAccId = nimAccId;
    }

    public String getNimToken() {
        return nimToken;
    }

    public void setNimToken(String nimToken) {
        this.nimToken = nimToken;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
