/*
 * Serializable bean for one user profile: identity, location codes, account figures, media lists,
 * ranking entries and charge options, with plain accessors. country, province, city, deposit and
 * income are boxed Integers whose getters turn null into 0, and getPortrait turns null into "", so
 * those getters never return null. The matching setters take primitives. getChargeValues resolves
 * the charge field against the charges list. Java serialization also walks the lists, so any
 * non-null element that is not itself Serializable makes writing the object fail.
 */
package com.weltatra.yizhiliao.entity;

import java.io.Serializable;
import java.util.List;

public class Broadcaster implements Serializable {

    private String uid;
    private String portrait;
    private String photo;
    /**
     * Boxed so an absent value can stay null; getCountry, getProvince and getCity report null as
     * 0, which reads the same as an explicit 0.
     */
    private Integer country;
    private Integer province;
    private Integer city;
    private int state;
    private boolean created;
    private String nickname;
    private int auth;
    /**
     * Used by getChargeValues as a uid to look up in charges; with no match it is returned as the
     * value itself.
     */
    private int charge;
    private String intro;
    private int gender;
    private String birthday;
    /**
     * deposit and income are boxed for the same reason. toString prints the raw field, so an unset
     * one shows as null there but as 0 from its getter.
     */
    private Integer deposit;
    private Integer income;
    private int videoCount;
    /**
     * The media lists are stored and returned by reference, with no copy and no empty default, so
     * getPhotos, getVideos and getPresents can return null.
     */
    private List<MediaEntity> photos;
    private List<MediaEntity> videos;
    private List<MediaEntity> presents;
    private int level;
    private int status;
    private String effectiveDate;
    private int isValid;
    private String beginDate;
    private String endDate;
    /**
     * Exposed through getLeaderboardArrs and setLeaderboardArrs, whose names differ from the
     * field's.
     */
    private List<LeaderboardArr> leaderboardArr;
    private int preferOnlineOption;
    private int preferOfflineOption;
    private long lastActiveAt;
    private long registerTime;
    private boolean activated;
    private long vipEndTime;
    private long totalInpour;
    private int likeCount = 0;
    private String domain;
    private boolean isDND;
    private int like;
    private int followState;
    /**
     * Searched by getChargeValues; stays null until setCharges is called.
     */
    private List<Charges> charges;

    public int getFollowState() {
        return followState;
    }

    public void setFollowState(int followState) {
        this.followState = followState;
    }

    public boolean isCreated() {
        return created;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public List<LeaderboardArr> getLeaderboardArrs() {
        return leaderboardArr;
    }

    public void setLeaderboardArrs(List<LeaderboardArr> leaderboardArrs) {
        this.leaderboardArr = leaderboardArrs;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public boolean isDND() {
        return isDND;
    }

    public void setDND(boolean DND) {
        isDND = DND;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public long getTotalInpour() {
        return totalInpour;
    }

    public void setTotalInpour(long totalInpour) {
        this.totalInpour = totalInpour;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(long vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public long getLastActiveAt() {
        return lastActiveAt;
    }

    /**
     * The int argument is widened into the long field, and getLastActiveAt returns it as a long.
     */
    public void setLastActiveAt(int lastActiveAt) {
        this.lastActiveAt = lastActiveAt;
    }

    public int getPreferOnlineOption() {
        return preferOnlineOption;
    }

    public void setPreferOnlineOption(int preferOnlineOption) {
        this.preferOnlineOption = preferOnlineOption;
    }

    public int getPreferOfflineOption() {
        return preferOfflineOption;
    }

    public void setPreferOfflineOption(int preferOfflineOption) {
        this.preferOfflineOption = preferOfflineOption;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public List<MediaEntity> getPhotos() {
        return photos;
    }

    public void setPhotos(List<MediaEntity> photos) {
        this.photos = photos;
    }

    public List<MediaEntity> getVideos() {
        return videos;
    }

    public void setVideos(List<MediaEntity> videos) {
        this.videos = videos;
    }

    public List<MediaEntity> getPresents() {
        return presents;
    }

    public void setPresents(List<MediaEntity> presents) {
        this.presents = presents;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public List<Charges> getCharges() {
        return charges;
    }

    public void setCharges(List<Charges> charges) {
        this.charges = charges;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Returns "" in place of null, so callers can use the result without a null check, while the
     * field itself keeps null.
     */
    public String getPortrait() {
        return portrait != null ? portrait : "";
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Unboxes behind a null guard: an unset country gives 0, otherwise the stored number.
     */
    public int getCountry() {
        return country != null ? country : 0;
    }

    /**
     * Autoboxes the int, so after any call the field is non-null and getCountry no longer falls
     * back to 0.
     */
    public void setCountry(int country) {
        this.country = country;
    }

    public int getProvince() {
        return province != null ? province : 0;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public int getCity() {
        return city != null ? city : 0;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Same null-to-0 guard as getCountry, and setDeposit likewise cannot put null back.
     */
    public int getDeposit() {
        return deposit != null ? deposit : 0;
    }

    public void setDeposit(int deposit) {
        this.deposit = deposit;
    }

    public int getIncome() {
        return income != null ? income : 0;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    /**
     * Scans charges in order for the first item whose getUid() equals charge and returns that
     * item's value parsed as an int. For example, charge 3 with an item of uid 3 and value "60"
     * gives 60. With a null or empty list, or no match, charge itself comes back. Integer.parseInt
     * throws NumberFormatException when the matched value is not a decimal integer, such as null
     * or "6.5".
     */
    public int getChargeValues() {
        // The size check only skips the loop early; an empty list would reach return charge
        // anyway.
        if (charges != null && charges.size() > 0) {
            for (Charges item : charges) {
                if (item.getUid() == charge) {
                    return Integer.parseInt(item.getValue());
                }
            }
        }
        return charge;
    }

    @Override
    public String toString() {
        // Lists every field except followState and reads fields directly rather than through
        // getters. Null boxed numbers and a null portrait therefore appear as null, and the lists
        // rely on their elements' own toString.
        return "Broadcaster{" +
                "uid='" + uid + '\'' +
                ", portrait='" + portrait + '\'' +
                ", photo='" + photo + '\'' +
                ", country=" + country +
                ", province=" + province +
                ", city=" + city +
                ", state=" + state +
                ", created=" + created +
                ", nickname='" + nickname + '\'' +
                ", auth=" + auth +
                ", charge=" + charge +
                ", intro='" + intro + '\'' +
                ", gender=" + gender +
                ", birthday='" + birthday + '\'' +
                ", deposit=" + deposit +
                ", income=" + income +
                ", videoCount=" + videoCount +
                ", photos=" + photos +
                ", videos=" + videos +
                ", presents=" + presents +
                ", level=" + level +
                ", status=" + status +
                ", effectiveDate='" + effectiveDate + '\'' +
                ", isValid=" + isValid +
                ", beginDate='" + beginDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", leaderboardArr=" + leaderboardArr +
                ", preferOnlineOption=" + preferOnlineOption +
                ", preferOfflineOption=" + preferOfflineOption +
                ", lastActiveAt=" + lastActiveAt +
                ", registerTime=" + registerTime +
                ", activated=" + activated +
                ", vipEndTime=" + vipEndTime +
                ", totalInpour=" + totalInpour +
                ", likeCount=" + likeCount +
                ", domain='" + domain + '\'' +
                ", isDND=" + isDND +
                ", like=" + like +
                ", charges=" + charges +
                '}';
    }
}
