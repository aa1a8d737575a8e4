package cn.ixdeno.guild.protocol;

/**
 * The logged-in user's profile.
 */
public class UserInfoProtocol {
    private String userNo;
    private String name;
    private String photo;
    private String phone;
    private int sex;
    private String birth;
    private String email;
    private String intro;
    private String job;
    private String province;
    private String city;
    private String county;
    private String realName;
    private int realAuthState;
    private int realAuthLevel;
    private String realAuthReject;
    private boolean mobBind;
    private boolean payBind;

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getRealAuthState() {
        return realAuthState;
    }

    public void setRealAuthState(int realAuthState) {
        this.realAuthState = realAuthState;
    }

    public int getRealAuthLevel() {
        return realAuthLevel;
    }

    public void setRealAuthLevel(int realAuthLevel) {
        this.realAuthLevel = realAuthLevel;
    }

    public String getRealAuthReject() {
        return realAuthReject;
    }

    public void setRealAuthReject(String realAuthReject) {
        this.realAuthReject = realAuthReject;
    }

    public boolean isMobBind() {
        return mobBind;
    }

    public void setMobBind(boolean mobBind) {
        this.mobBind = mobBind;
    }

    public boolean isPayBind() {
        return payBind;
    }

    public void setPayBind(boolean payBind) {
        this.payBind = payBind;
    }
}
