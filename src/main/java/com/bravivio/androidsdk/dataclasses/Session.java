/*
 * Holds the logged-in user's session. SessionStorage writes it to and reads it from JSON with
 * Gson, field by field.
 */
package com.bravivio.androidsdk.dataclasses;

public class Session {
    public String accessToken;
    public String createdAt;
    public String expireAt;
    public String gameId;
    public String nickname;
    public String userId;
    public boolean isQuickSignUp;

    /**
     * Builds a readable dump for logging that leaves out accessToken, so it shows who the user is
     * and when the session runs without showing the token.
     */
    public String debugString() {
        return "Session{" +
                "createdAt='" + createdAt + '\'' +
                ", expireAt='" + expireAt + '\'' +
                ", gameId='" + gameId + '\'' +
                ", nickname='" + nickname + '\'' +
                ", userId='" + userId + '\'' +
                ", isQuickSignUp=" + isQuickSignUp +
                '}';
    }
}
