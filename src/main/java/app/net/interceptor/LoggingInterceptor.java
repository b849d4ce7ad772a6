/*
 * Wraps every OkHttp call by adding app name, app version, API version and locale headers, then
 * sending the request. It records the method, URL, protocol, status, duration and response body in
 * one message. That message always goes to LogUtils.logError, and also to FileLogger when
 * ModelChecker.isFileLogEnabled is true. A failure is appended to the message before being
 * rethrown, so the caller still sees it.
 */
package app.net.interceptor;

import app.drone.util.ModelChecker;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.FileLogger;
import com.valdelix.baselibrary.utils.LogUtils;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LoggingInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException  {
        StringBuilder message = new StringBuilder();
        Response response;
        try {

            Request request = chain.request();
            Request.Builder requestBuilder = request.newBuilder();

            requestBuilder.addHeader("app-name", AppUtils.getAppName());
            requestBuilder.addHeader("app-version", AppUtils.getVersionName());
            requestBuilder.addHeader("api-version", "1.0");
            // Locale.toString gives forms such as en_US, with an underscore.
            requestBuilder.addHeader("Accept-Language", Locale.getDefault().toString());

            Connection connection = chain.connection();
            // OkHttp gives application interceptors, registered with addInterceptor as ApiClient
            // does, no connection, so the HTTP_1_1 fallback is what gets logged there.
            Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;

            message.append(request.method());
            message.append(' ');
            message.append(request.url());
            message.append(' ');
            message.append(protocol);
            message.append('\n');

            long t1 = System.nanoTime();

            response = chain.proceed(requestBuilder.build());

            long t2 = System.nanoTime();
            // For example, 250,000,000 ns elapsed is logged as 250ms.
            long durationMs = TimeUnit.NANOSECONDS.toMillis(t2 - t1);

            ResponseBody responseBody = response.body();
            long contentLength = responseBody.contentLength();

            message.append(response.code());
            message.append(' ');
            message.append(response.message());
            message.append(" (");
            message.append(durationMs);
            message.append("ms");
            message.append(')');
            message.append('\n');
            BufferedSource source = responseBody.source();
            // Buffering the whole body and logging a clone leaves the bytes unread, so the Gson
            // converter downstream can still consume them.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Charset charset = StandardCharsets.UTF_8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(charset);
                } catch (UnsupportedCharsetException e) {
                    message.append("Couldn't decode the response body; charset is likely malformed.");
                    message.append('\n');
                    charset = null;
                }
            }

            // An unknown length of -1 is still logged; only an empty body or an undecodable
            // charset is skipped.
            if (contentLength != 0 && charset != null) {
                message.append(buffer.clone().toString());
            }

            return response;
        } catch (Throwable e) {
            // Catching Throwable records any error, runtime ones included, in the message before
            // rethrowing it unchanged.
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
