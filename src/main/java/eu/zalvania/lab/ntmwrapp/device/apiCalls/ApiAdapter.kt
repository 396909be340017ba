package eu.zalvania.lab.ntmwrapp.device.apiCalls

import eu.zalvania.lab.ntmwrapp.app.Constants

import okhttp3.HttpUrl
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiAdapter {
    /**
     * System property naming a host such as http://127.0.0.1:8080. When it is set, every request,
     * the absolute Iris and push URLs included, goes to that scheme, host and port instead.
     */
    const val BACKEND_HOST_PROPERTY = "ntmwrapp.backendHost"

    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request()
            val backendHost = System.getProperty(BACKEND_HOST_PROPERTY)?.let { HttpUrl.get(it) }
            if (backendHost == null) {
                chain.proceed(request)
            } else {
                val url = request.url().newBuilder()
                    .scheme(backendHost.scheme())
                    .host(backendHost.host())
                    .port(backendHost.port())
                    .build()
                chain.proceed(request.newBuilder().url(url).build())
            }
        }
        .build()

    // Scalars first, so Response<String?> is read as text and JSON goes to Gson.
    val apiClient: ApiClient = Retrofit.Builder()
        .baseUrl(Constants.CRM_API_URL)
        .client(okHttpClient)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiClient::class.java)
}
