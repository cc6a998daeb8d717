package unnamed

import com.telbenex.main.R
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit of the backend, built on first use from the api_base_url setting.
 */
object RetrofitProvider {

    @JvmStatic
    val retrofit: Retrofit by lazy {
        Retrofit.Builder()
                .baseUrl(AccountIds.getContext().getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
    }
}
