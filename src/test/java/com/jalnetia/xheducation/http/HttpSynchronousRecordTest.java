/*
 * Checks that a lesson result whose post fails is kept in the local database. The post is sent
 * through a proxy port where nothing listens, and the row is then awaited by its id.
 */
package com.jalnetia.xheducation.http;

import com.jalnetia.xheducation.TestSupport;
import com.jalnetia.xheducation.base.MApplication;
import com.jalnetia.xheducation.bean.LessionResultsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lesson result that could not be sent stays in the database. */
@RunWith(RobolectricTestRunner.class)
public class HttpSynchronousRecordTest {

    /**
     * Loads the stored result with id 3011, turning a database error into a test failure so the
     * lookup can be used inside a wait condition.
     */
    private static LessionResultsEntity kept() {
        try {
            return MApplication.getDB().findById(LessionResultsEntity.class, "3011");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aFailedPostKeepsTheRow() throws Exception {
        // Waits for the server first, so that the failure comes from the proxy settings alone.
        TestSupport.awaitServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9"); // nothing listens there: the post fails
        try {
            HttpSynchronousRecord.synchronousRecord(new LessionResultsEntity("3011", "1001", "0", "60", "2026-12-01 10:00:00"));
            TestSupport.await("the kept row", () -> kept() != null);
        } finally {
            // The proxy properties are JVM-wide, so they are cleared even when the wait fails,
            // keeping them away from later tests.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
