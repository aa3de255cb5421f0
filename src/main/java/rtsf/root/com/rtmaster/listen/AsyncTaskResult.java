package rtsf.root.com.rtmaster.listen;

/**
 * Result of HttpPostClient / HttpGetClient, delivered on the main thread with the response body
 * (never null).
 */
public interface AsyncTaskResult {
    /**
     * The callers shown parse it as JSON, where status 1 means success.
     */
    void httpServiceResult(String result);
}
