/*
 * Holds one entry with an id, an avatar URL, a nickname and a nested UserLiveEntity holding stream
 * details such as title, addresses, counts and air time. It has no request or network logic and is
 * a plain holder for Gson or other code to fill and read. Only code is transient, so Gson neither
 * reads nor writes it, and its value lives only in memory.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

public class LiveNavigationEntity {
    private int ID;
    private String HeadPortraitUrl;
    private String NickName;
    private UserLiveEntity UserLive;
    /**
     * Never filled by Gson parsing, so it stays null after parsing until setCode is called.
     */
    private transient String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getHeadPortraitUrl() {
        return HeadPortraitUrl;
    }

    public void setHeadPortraitUrl(String headPortraitUrl) {
        HeadPortraitUrl = headPortraitUrl;
    }

    public UserLiveEntity getUserLive() {
        return UserLive;
    }

    public void setUserLive(UserLiveEntity userLive) {
        UserLive = userLive;
    }

    /**
     * Non-static inner class, so code outside must create one through an existing
     * LiveNavigationEntity with outer.new UserLiveEntity().
     */
    public class UserLiveEntity {
        private int OnLineNumber;
        private String Title;
        private String LiveAddress;
        private String Description;
        private String LiveBgUrl;
        private String PreViewUrl;
        /**
         * Kept as a string, unlike OnLineNumber, which is an int.
         */
        private String LikeNumber;
        private String AirTime;
        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getAirTime() {
            return AirTime;
        }

        public void setAirTime(String airTime) {
            AirTime = airTime;
        }



        public int getOnLineNumber() {
            return OnLineNumber;
        }

        public void setOnLineNumber(int onLineNumber) {
            OnLineNumber = onLineNumber;
        }

        public String getLikeNumber() {
            return LikeNumber;
        }

        public void setLikeNumber(String likeNumber) {
            LikeNumber = likeNumber;
        }

        public String getLiveAddress() {
            return LiveAddress;
        }

        public void setLiveAddress(String liveAddress) {
            LiveAddress = liveAddress;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }

        public String getPreViewUrl() {
            return PreViewUrl;
        }

        public void setPreViewUrl(String preViewUrl) {
            PreViewUrl = preViewUrl;
        }

        public String getLiveBgUrl() {
            return LiveBgUrl;
        }

        public void setLiveBgUrl(String liveBgUrl) {
            LiveBgUrl = liveBgUrl;
        }
    }
}
