/*
 * Retrofit service interface for the news backend's login, logout, user, tab and category
 * endpoints. Every method returns a Call<ResponseBody>, so callers get the raw body and parse it
 * themselves. Apart from the three form logins, every call sends the same four CIG-H, CIG-U, CIG-T
 * and CIG-R headers, and loginRedirect also sends a Cookie. Paths are relative, so each request
 * resolves against the base URL of the Retrofit instance that creates this interface.
 */
package com.fenlelix.news.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LoginAPI {
    /**
     * Posts the credentials and the three flag fields as an url-encoded form body; the server's
     * reply comes back unparsed.
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<ResponseBody> login(@Field("username") String username,
                             @Field("password") String password,
                             @Field("user_login") String user_login,
                             @Field("persist") String persist,
                             @Field("persist_1") String persist_1);

    /**
     * Same form as login, but posted to the path "login" instead of "user/login".
     */
    @FormUrlEncoded
    @POST("login")
    Call<ResponseBody> login3(@Field("username") String username,
                             @Field("password") String password,
                             @Field("user_login") String user_login,
                             @Field("persist") String persist,
                             @Field("persist_1") String persist_1);

    /**
     * Same request as login, with a Cookie header value passed in by the caller.
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<ResponseBody> login2(@Header("Cookie") String cookie,
                             @Field("username") String username,
                             @Field("password") String password,
                              @Field("user_login") String user_login,
                              @Field("persist") String persist,
                              @Field("persist_1") String persist_1);


    /**
     * The user id is placed in the path segment, not in a query parameter. The int CIG-U value is
     * sent as its decimal string.
     */
    @GET("user/login/{USER_ID}")
    Call<ResponseBody> loginRedirectNewApi(
            @Header("CIG-H") String cih,
            @Header("CIG-U") int ciu,
            @Header("CIG-T") String cit,
            @Header("CIG-R") String cir,
            @Path("USER_ID") String USER_ID
    );

    /**
     * The relative URL holds only a query string, so it resolves against the base URL's own path,
     * and Retrofit adds the id parameter after user=login.
     */
    @GET("?user=login")
    Call<ResponseBody> loginRedirect(
            @Header("Cookie") String cookie,
            @Header("CIG-H") String cih,
            @Header("CIG-U") int ciu,
            @Header("CIG-T") String cit,
            @Header("CIG-R") String cir,
            @Query("id") String id
    );

    @GET("user/logout")
    Call<ResponseBody> logoutRedirect(
            @Header("CIG-H") String cih,
            @Header("CIG-U") int ciu,
            @Header("CIG-T") String cit,
            @Header("CIG-R") String cir,
            @Query("id") String id
    );

    /**
     * The fixed api=1 query is kept, and the id parameter is added to it, giving for example
     * "v1/user?api=1&id=42".
     */
    @GET("v1/user?api=1")
    Call<ResponseBody> getUserDetails(
            @Header("CIG-H") String cih,
            @Header("CIG-U") int ciu,
            @Header("CIG-T") String cit,
            @Header("CIG-R") String cir,
            @Query("id") int id
    );

    @GET("v1/network")
    Call<ResponseBody> getTabsDefault(
            @Header("CIG-H") String cih,
            @Header("CIG-U") int ciu,
            @Header("CIG-T") String cit,
            @Header("CIG-R") String cir
    );

    @GET("v1/tabs/{USER_ID}")
    Call<ResponseBody> getTabs(
            @Header("CIG-H") String cih,
            @Header("CIG-U") int ciu,
            @Header("CIG-T") String cit,
            @Header("CIG-R") String cir,
            @Path("USER_ID") String USER_ID
    );

    /**
     * Overloaded with the next method: this one takes no user id, and the other adds it as a path
     * segment under v1/category.
     */
    @GET("v1/category?api=1")
    Call<ResponseBody> getCats(
            @Header("CIG-H") String cih,
            @Header("CIG-U") int ciu,
            @Header("CIG-T") String cit,
            @Header("CIG-R") String cir
    );
    @GET("v1/category/{USER_ID}")
    Call<ResponseBody> getCats(
            @Header("CIG-H") String cih,
            @Header("CIG-U") int ciu,
            @Header("CIG-T") String cit,
            @Header("CIG-R") String cir,
            @Path("USER_ID") String USER_ID
    );

    /**
     * Posts the access code as form field "ac" to the same endpoint that user posts email and
     * password to.
     */
    @FormUrlEncoded
    @POST("v1/user?api=1")
    Call<ResponseBody> loginPinAPI(
            @Header("CIG-H") String cih,
            @Header("CIG-U") int ciu,
            @Header("CIG-T") String cit,
            @Header("CIG-R") String cir,
            @Field("ac") String accessCode
    );

    /**
     * Sends the email and password as form fields "ce" and "cp", with the four CIG headers.
     */
    @FormUrlEncoded
    @POST("v1/user?api=1")
    Call<ResponseBody> user(
            @Header("CIG-H") String cih,
            @Header("CIG-U") int ciu,
            @Header("CIG-T") String cit,
            @Header("CIG-R") String cir,
            @Field("ce") String email,
            @Field("cp") String password
            );
}
