package app.net.interceptor;

import app.drone.util.ModelChecker;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.LogUtils;

import e.a0;
import e.b0;
import e.e0;
import e.g0;
import e.i0;
import e.j0;
import e.n;

import f.c_2;
import f.e_2;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LoggingInterceptor implements a0 {
    @Override
    public i0 a(a0.a_2 chain) throws IOException  {
        StringBuilder message = new StringBuilder();
        i0 response;
        try {

            g0 request = chain.c();
            g0.a_2 requestBuilder = request.g();

            requestBuilder.a("app-name", AppUtils.getAppName());
            requestBuilder.a("app-version", AppUtils.getVersionName());
            requestBuilder.a("api-version", "1.0");
            requestBuilder.a("Accept-Language", Locale.getDefault().toString());

            n connection = chain.a();
            e0 protocol = connection != null ? connection.a() : e0.HTTP_1_1;

            message.append(request.f());
            message.append(' ');
            message.append(request.i());
            message.append(' ');
            message.append(protocol);
            message.append('\n');

            long t1 = System.nanoTime();

            response = chain.f(requestBuilder.b());

            long t2 = System.nanoTime();
            long durationMs = TimeUnit.NANOSECONDS.toMillis(t2 - t1);

            j0 responseBody = response.c();
            long contentLength = responseBody.g();

            message.append(response.g());
            message.append(' ');
            message.append(response.Q());
            message.append(" (");
            message.append(durationMs);
            message.append("ms");
            message.append(')');
            message.append('\n');
            e_2 source = responseBody.O();
            source.d(Long.MAX_VALUE);
            c_2 buffer = source.a();
            Charset charset = StandardCharsets.UTF_8;
            b0 contentType = responseBody.j();
            if (contentType != null) {
                try {
                    charset = contentType.a(charset);
                } catch (UnsupportedCharsetException e) {
                    message.append("Couldn't decode the response body; charset is likely malformed.");
                    message.append('\n');
                    charset = null;
                }
            }

            if (contentLength != 0 && charset != null) {
                message.append(buffer.clone().toString());
            }

            return response;
        } catch (Throwable e) {
            message.append(e);
            throw e;
        } finally {
            if (ModelChecker.isFileLogEnabled()) {
                FileLogger.log(message.toString());
            }

            LogUtils.logError(message);
        }
    }
}
