package net.taltaria.lottery.utils.http;

/** The reply of a ConnectionHelper request, on the main thread. */
public interface RequestReceiver {

    /**
     * @param status    ConnectionHelper.STATUS_OK (10200) for HTTP 200 with its body; 10000 + the
     *                  HTTP code for another answer, STATUS_FAILED (-1) when no answer came
     * @param requestId the id the request was posted with
     * @param body      the response body (null on failure)
     */
    void onResult(int status, int requestId, String body);
}
