/*
 * Holds the profile as private fields with one getter each. No setters or constructor change them,
 * so the class only reads values.
 */
package cn.ixdeno.guild.protocol;

/**
 * The logged-in user's profile.
 */
public class UserInfoProtocol {
    private String userNo;
    private String name;
    private String photo;
    private String phone;
    /**
     * Sex is an int code, kept raw.
     */
    private int sex;
    /**
     * Birth is a string, not a parsed date.
     */
    private String birth;
    private String email;
    private String intro;
    private String job;
    /**
     * The location is three separate name strings rather than one combined value.
     */
    private String province;
    private String city;
    private String county;
    private String realName;
    /**
     * Authentication state and level are ints; realAuthReject holds the text that goes with a
     * rejection.
     */
    private int realAuthState;
    private int realAuthLevel;
    private String realAuthReject;
    /**
     * These booleans are false when unset and are read through isMobBind and isPayBind.
     */
    private boolean mobBind;
    private boolean payBind;

    public String getUserNo() {
        return userNo;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhone() {
        return phone;
    }

    public int getSex() {
        return sex;
    }

    public String getBirth() {
        return birth;
    }

    public String getEmail() {
        return email;
    }

    public String getIntro() {
        return intro;
    }

    public String getJob() {
        return job;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getRealName() {
        return realName;
    }

    public int getRealAuthState() {
        return realAuthState;
    }

    public int getRealAuthLevel() {
        return realAuthLevel;
    }

    public String getRealAuthReject() {
        return realAuthReject;
    }

    public boolean isMobBind() {
        return mobBind;
    }

    public boolean isPayBind() {
        return payBind;
    }
}
