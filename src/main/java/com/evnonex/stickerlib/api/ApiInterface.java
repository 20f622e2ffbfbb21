/*
 * Declares the Retrofit endpoints that fetch JSON metadata: four fixed master lists of categories
 * for hair, tattoos, beard and accessories, and one sticker file per category chosen by id.
 */
package com.evnonex.stickerlib.api;

import com.evnonex.stickerlib.model.MasterJson;
import com.evnonex.stickerlib.model.StickerMain;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApiInterface {

    @GET("meta/master_hair.json")
    Call<MasterJson> getHairMasterJson();

    @GET("meta/master_tattos.json")
    Call<MasterJson> getTattoosMasterJson();

    @GET("meta/master_beard.json")
    Call<MasterJson> getBeardMasterJson();

    @GET("meta/master_accessories.json")
    Call<MasterJson> getAccessoriesMasterJson();


    /**
     * The int id fills the path placeholder, so id 5 requests meta/5.json under the client's base
     * URL.
     */
    @GET("meta/{catagory_id}.json")
    Call<StickerMain> getStickerMain(@Path("catagory_id") int id);

}
