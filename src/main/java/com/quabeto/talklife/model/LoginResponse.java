/*
 * Gson reads a sign-in reply into this class, on top of the fields ApiResponse already holds.
 */
package com.quabeto.talklife.model;

import com.google.gson.annotations.SerializedName;

import app.shared.core.api.ApiResponse;

/**
 * The answer to a sign-in: the signed-in user and the session token the app sends from then on.
 */
public class LoginResponse extends ApiResponse {

    @SerializedName("User")
    public Users user;

    /**
     * The token string exactly as the server sent it.
     */
    @SerializedName("Token")
    public String token;
}
