/*
 * Opens a new stream for the request and proceeds down the chain with it.
 */
package unnamed;

import java.io.IOException;

public final class HttpRequestInterceptor implements HttpInterceptor {
    public final HttpClient delegate;

    public HttpRequestInterceptor(HttpClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public HttpResponse intercept(HttpInterceptor.Chain chain) throws IOException {
        RealChain realChain = (RealChain) chain;
        HttpRequest request = realChain.request();
        StreamAllocator streamAllocator = realChain.streamAllocation();
        // The flag given to newStream is true for every method other than GET; the chain must be a
        // RealChain or the cast throws.
        return realChain.proceed(request, streamAllocator, streamAllocator.newStream(chain, !request.method().equals("GET")));
    }
}
