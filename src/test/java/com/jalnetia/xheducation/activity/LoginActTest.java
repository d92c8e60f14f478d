/*
 * Checks the login screen reached by tapping an area. A refusal must show its toast, start no
 * activity and leave the stored session id empty. A correct login starts the year screen with the
 * user and union ids as extras and stores the current user.
 */
package com.jalnetia.xheducation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalnetia.xheducation.TestSupport;
import com.jalnetia.xheducation.bean.UserShareBean;
import com.jalnetia.xheducation.utils.ShareUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActTest {

    /**
     * Opens the area list, taps the named area and returns the LoginAct it started.
     */
    private static LoginAct login(String area) throws Exception {
        UnionselectionAct act = TestSupport.areas();
        TestSupport.tapArea(act, area);
        return TestSupport.started(act, LoginAct.class);
    }

    private static void assertRefused(LoginAct login, String account, String password, String msg) {
        // The toast record is cleared first so the wait below sees only this attempt's message.
        ShadowToast.reset();
        TestSupport.logIn(login, account, password);
        TestSupport.await("the message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty stored session id shows the refused attempt saved nothing.
        assertEquals("", ShareUtil.getS_Id());
    }

    @Test
    public void rightPasswordKeepsTheUserAndOpensTheYears() throws Exception {
        LoginAct login = login("南京市");
        // An empty password gets the enter-both message, a wrong one the wrong-credentials
        // message.
        assertRefused(login, "zhangsan", "", "请输入账号和密码");
        assertRefused(login, "zhangsan", "111111", "账号或密码错误");

        TestSupport.logIn(login, "zhangsan", "123456");
        TestSupport.await("the year list", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent years = shadowOf(login).getNextStartedActivity();
        assertEquals(YearCoursesAct.class.getName(), years.getComponent().getClassName());
        assertEquals("1001", years.getStringExtra("S_ID"));
        assertEquals(101, years.getIntExtra("UnionID", 0));
        UserShareBean user = ShareUtil.getCurrentUser();
        assertEquals("1001 张三 1 1 1 101", user.getS_ID() + " " + user.getUserName() + " " + user.getIsExamTest() + " "
                + user.getIsLessonTest() + " " + user.getExamTestType() + " " + user.getUnionID());
        // The login screen stays open behind the year screen; MainActTest expects it to finish
        // only on exit.
        assertFalse(login.isFinishing());
    }

    @Test
    public void anAreaTheUserDoesNotBelongToIsRefused() throws Exception {
        assertRefused(login("南京市"), "lisi", "654321", "该账号不属于所选地区");
    }
}
