package app.net;

import app.net.interceptor.LoggingInterceptor;
import app.drone.util.ModelChecker;

import com.valdelix.baselibrary.utils.AppUtils;

import c.c.b.f_2;
import c.c.b.g_2;

import e.d0;

import h.a0.a.a_2;
import h.u;
import h.z.a.h_2;

import java.util.concurrent.TimeUnit;

public class ApiClient {
    private final u retrofit;
    private static ApiClient instance;

    private static final String BASE_URL = ModelChecker.isPartnerModel() ? AppUtils.isDebug() ? "http://203.0.113.105/partner/" : "http://www.vendor.example/partner/" : "http://www.vendor.example/";

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public ApiClient() {
        d0 client = new d0.b_2()
                .c(30, TimeUnit.SECONDS)
                .e(60, TimeUnit.SECONDS)
                .d(60, TimeUnit.SECONDS)

                .a(new LoggingInterceptor())
                .b();

        f_2 gson = new g_2()
                .c("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'")
                .b();

        retrofit = new u.b_2()
                .c(BASE_URL)
                .g(client)
                .b(a_2.f(gson))
                .a(h_2.d())
                .e();
    }

    public <T> T create(Class<T> service) {
        return retrofit.b(service);
    }
}
