/*
 * Checks how AuthApi hands replies back: each test sends one verification-code request to the test
 * backend and runs the main looper until the handler has recorded one message. That message's what
 * must be the request code and its obj an ApiResult, whether the server accepts, rejects or cannot
 * be reached.
 */
package com.android.airayi.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.airayi.BackendTestBase;
import com.android.airayi.api.message.RequestCodeA;
import com.android.airayi.model.ApiResult;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** A request's reply reaches the screen's Handler under the request's code. */
public class ApiBaseTest extends BackendTestBase {
    private final List<Message> received = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message.obtain copies what and obj, because the looper recycles the original once
            // handleMessage returns.
            received.add(Message.obtain(msg));
        }
    };

    @Test
    public void aRepliesGoesToTheHandlerUnderItsCode() {
        new AuthApi(handler).requestVerify("13800000003", 1);
        waitFor(() -> received.size() == 1);
        assertEquals(RequestCodeA.VERIFY_CODE, received.get(0).what);
        assertTrue(((ApiResult<?>) received.get(0).obj).isSuccess());
        // The backend's store keeps the code it sent for each phone; an accepted request leaves a
        // six-character code there.
        assertEquals(6, backend.store.smsCode("13800000003").length());
    }

    @Test
    public void anErrorReplyKeepsTheServersCodeUnderTheSameRequestCode() {
        // A two-digit phone is refused by the backend, yet the reply still arrives under
        // VERIFY_CODE, carrying status 3 and the server's own code.
        new AuthApi(handler).requestVerify("12", 1);
        waitFor(() -> received.size() == 1);
        ApiResult<?> result = (ApiResult<?>) received.get(0).obj;
        assertEquals(RequestCodeA.VERIFY_CODE, received.get(0).what);
        assertEquals(3, result.status);
        assertEquals("0007", result.code);
    }

    @Test
    public void anUnreachableServerIsANetworkError() {
        // The server is static and shared by later tests, so the finally block restarts it on the
        // same port even when the wait fails.
        backend.stop();
        try {
            new AuthApi(handler).requestVerify("13800000003", 1);
            waitFor(() -> received.size() == 1);
        } finally {
            restartBackend();
        }
        ApiResult<?> result = (ApiResult<?>) received.get(0).obj;
        assertEquals(RequestCodeA.VERIFY_CODE, received.get(0).what);
        assertEquals(3, result.status);
        assertEquals("网络错误", result.message);
    }
}
