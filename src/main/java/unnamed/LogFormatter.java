/*
 * Builds a text log of one HTTP exchange from a wrapped response: the request line, headers and
 * body, then the status line, headers and error body. formatResponse appends each part to a single
 * StringBuilder and calls Logger.log with it after each step. The builder is never cleared, so
 * each log call receives all text gathered so far. isEncodedBody, hasBody, isPrintable and
 * contentLength decide whether a body is printed, omitted or summarised.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class LogFormatter {
    /**
     * The class has no fields, so one shared instance is enough.
     */
    public static final LogFormatter INSTANCE = new LogFormatter();

    public final boolean isEncodedBody(Headers headers) {
        String str = headers.get("Content-Encoding");
        if (str == null) {
            return false;
        }
        Intrinsics.checkExpressionValueIsNotNull(str, "headers[\"Content-Encoding\"] ?: return false");
        // A missing header means not encoded; any other value that is neither identity nor gzip,
        // compared case-insensitively, counts as encoded, e.g. "br" gives true and "GZIP" gives
        // false.
        return (Strings.equal(str, "identity", true) ^ true)
                && (Strings.equal(str, "gzip", true) ^ true);
    }

    public final boolean hasBody(Response2 okResponse) {
        // HEAD responses never carry a body.
        if (Intrinsics.areEqual(okResponse.request().method(), "HEAD")) {
            return false;
        }
        int responseCode = okResponse.code();
        // For 1xx, 204 and 304 with no usable Content-Length, the body counts only when chunked; a
        // 204 with Content-Length "0" gets 0, not -1, and falls through to true.
        if ((((100 <= responseCode ? responseCode < 200 : false)
                || responseCode == 204) || responseCode == 304) && contentLength(okResponse) == -1L) {
            return Strings.equal("chunked", okResponse.header("Transfer-Encoding"), true);
        }
        return true;
    }

    public final String formatResponse(Response<?> response) throws IOException {
        Intrinsics.checkParameterIsNotNull(response, "response");
        StringBuilder builder = new StringBuilder();
        Response2 rawResponse = response.raw();
        Request request = rawResponse.request();
        // log request
        builder.append("--> " + request.method() + " " + request.url() + " " + rawResponse.protocol());
        Logger.log(builder);
        Headers requestHeaders = request.headers();
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                // The header loop below prints headers already on the request, so these lines are
                // added only to avoid printing the header twice.
                if (requestHeaders.get("Content-Type") == null) {
                    builder.append("Content-Type: " + contentType);
                    Logger.log(builder);
                }
            }
        }
        // A length of -1 means unknown and is not printed.
        if (requestBody != null && requestBody.contentLength() != -1L) {
            if (requestHeaders.get("Content-Length") == null) {
                builder.append("Content-Length: " + requestBody.contentLength());
                Logger.log(builder);
            }
        }
        int numRequestHeaders = requestHeaders.size();
        for (int i = 0; i < numRequestHeaders; i++) {
            builder.append(requestHeaders.name(i)).append(": ").append(requestHeaders.value(i));
            Logger.log(builder);
        }
        if (requestBody == null) {
            builder.append("--> END " + request.method());
            Logger.log(builder);
        } else if (isEncodedBody(requestHeaders)) {
            builder.append("--> END " + request.method() + " (encoded body omitted)");
            Logger.log(builder);
        } else {
            Buffer buffer = new Buffer();
            // Writing the body into a local buffer lets it be inspected; an IOException here
            // propagates out of formatResponse.
            requestBody.writeTo(buffer);
            Logger.log(builder);
            if (isPrintable(buffer)) {
                MediaType contentType = requestBody.contentType();
                Charset charset;
                if (contentType != null) {
                    // The media type's charset wins, with UTF-8 as the fallback in both the
                    // null-type and null-charset cases.
                    charset = contentType.charset(StandardCharsets.UTF_8);
                    if (charset == null) {
                        charset = StandardCharsets.UTF_8;
                    }
                } else {
                    charset = StandardCharsets.UTF_8;
                }
                builder.append(buffer.readString(charset));
                Logger.log(builder);
                builder.append("--> END " + request.method() + " ("
                        + requestBody.contentLength() + "-byte body)");
                Logger.log(builder);
            } else {
                builder.append("--> END " + request.method() + " (binary "
                        + requestBody.contentLength() + "-byte body omitted)");
                Logger.log(builder);
            }
        }
        // log response
        long tookMs =
                rawResponse.receivedResponseAtMillis() - rawResponse.sentRequestAtMillis();

        CharSequence message = response.message();
        Intrinsics.checkExpressionValueIsNotNull(message, "response.message()");
        // An empty message adds nothing; otherwise a space precedes it, giving e.g. "<-- 404 Not
        // Found <url> (12ms)".
        String message2 = message.length() == 0 ? "" : String.valueOf(' ')+response.message();
        builder.append("<-- " + response.code() + message2 + ' '
                + request.url()
                + " (" + tookMs + "ms)");
        Logger.log(builder);
        Headers responseHeaders = response.headers();
        int numberOfHeaders = responseHeaders.size();
        for (int i = 0; i < numberOfHeaders; i++) {
            builder.append(responseHeaders.name(i)).append(": ").append(responseHeaders.value(i));
            Logger.log(builder);
        }
        if (!hasBody(rawResponse)) {
            builder.append("<-- END HTTP");
            Logger.log(builder);
        } else if (isEncodedBody(responseHeaders)) {
            builder.append("<-- END HTTP (encoded body omitted)");
            Logger.log(builder);
        } else {
            // Only the error body is read; when it is null the log ends with a note instead.
            ResponseBody responseBody = response.errorBody();
            if (responseBody == null) {
                builder.append("<-- END HTTP (no error body)");
                Logger.log(builder);
            } else {
                BufferedSource source = responseBody.source();
                // Requesting Long.MAX_VALUE bytes buffers the whole body, and reading the source's
                // buffer leaves the body in place.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer();
                Long gzippedLength = null;
                if(Strings.equal("gzip", responseHeaders.get("Content-Encoding"), true)) {
                    // The compressed size is kept for the end line before the buffer is replaced
                    // by the decompressed bytes.
                    gzippedLength = Long.valueOf(buffer.size());
                    // Decompressing a clone keeps the source buffer intact; closeFinally then
                    // closes the gzip source and passes along any failure.
                    GzipSource gzippedResponseBody = new GzipSource(buffer.clone());
                    Throwable cause = null;
                    try {
                        buffer = new Buffer();
                        buffer.writeAll(gzippedResponseBody);
                    } catch (Throwable t) {
                        cause = t;
                        throw t;
                    } finally {
                        CloseUtils.closeFinally(gzippedResponseBody, cause);
                    }
                }
                MediaType contentType = responseBody.contentType();
                Charset charset;
                if (contentType != null) {
                    charset = contentType.charset(StandardCharsets.UTF_8);
                    if (charset == null) {
                        charset = StandardCharsets.UTF_8;
                    }
                } else {
                    charset = StandardCharsets.UTF_8;
                }
                if (!isPrintable(buffer)) {
                    Logger.log(builder);
                    builder.append("<-- END HTTP (binary " + buffer.size() + "-byte body omitted)");
                    Logger.log(builder);
                } else {
                    // A declared length of zero skips the body text but still writes the end line.
                    if (responseBody.contentLength() != 0L) {
                        Logger.log(builder);
                        // Reading from a clone keeps buffer.size() at the full length for the end
                        // line.
                        builder.append(buffer.clone().readString(charset));
                        Logger.log(builder);
                    }
                    if(gzippedLength != null) {
                        builder.append("<-- END HTTP (" + buffer.size() + "-byte, "
                                + gzippedLength + "-gzipped-byte body)");
                        Logger.log(builder);
                    } else {
                        builder.append("<-- END HTTP (" + buffer.size() + "-byte body)");
                        Logger.log(builder);
                    }
                }
            }
        }
        String result = builder.toString();
        Intrinsics.checkExpressionValueIsNotNull(result, "StringBuilder().apply {\n…       }\n    }.toString()");
        return result;
    }

    public final boolean isPrintable(Buffer buffer) {
        try {
            long byteCount = buffer.size();
            Buffer prefix = new Buffer();
            // At most the first 64 bytes are copied, e.g. 200 bytes gives 64 and 10 bytes gives
            // 10, and at most 16 code points of them are checked.
            long byteCount2 = 64 < byteCount ? 64 : byteCount;
            buffer.copyTo(prefix, 0, byteCount2);
            int i = 0;
            while (i < 16 && !prefix.exhausted()) {
                int codePoint = prefix.readUtf8CodePoint();
                // Control characters such as NUL make the data binary, while whitespace controls
                // like tab and newline are allowed.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
                i++;
            }

        } catch (EOFException e) {
            // A code point that cannot be fully read also marks the data as not printable.
            return false;
        }
        return true;
    }

    public final long contentLength(Response2 response) {
        String it = response.headers().get("Content-Length");
        if (it != null) {
            // A non-numeric header gives -1, the same as an absent one, so hasBody treats both as
            // unknown.
            return parseLongOrDefault(it, -1L);
        } else {
            return -1L;
        }
    }

    public final long parseLongOrDefault(String str, long defaultValue) {
        try {
            // Input such as "12a" or null throws NumberFormatException, which leads to the
            // default.
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            // not a number, fall back to the default
        }

        return defaultValue;
    }
}
