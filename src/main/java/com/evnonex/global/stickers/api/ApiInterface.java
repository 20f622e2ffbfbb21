/*
 * Retrofit endpoints relative to the sticker base url: the master file, and one category file
 * named by the category id.
 */
package com.evnonex.global.stickers.api;

import com.evnonex.global.stickers.model.MasterJson;
import com.evnonex.global.stickers.model.StickerMain;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApiInterface {

    @GET("meta/master.json")
    Call<MasterJson> getMasterJson();

    @GET("meta/{catagory_id}.json")
    Call<StickerMain> getStickerMain(@Path("catagory_id") int id);

}
