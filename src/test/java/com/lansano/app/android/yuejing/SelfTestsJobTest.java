/*
 * Covers the twelve self-tests reached from the home bottom bar. Each test runs in a
 * TestDetailActivity, whose questions sit in a ViewFlipper with a radio group and a next button.
 * The helpers pick options by index in the question currently shown. They then read the result
 * text and whether the consult icon is visible, so the scoring rules are checked only through
 * which result prefix appears for a given sequence of picks.
 */
package com.lansano.app.android.yuejing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.lansano.app.android.yuejing.ui.HospListActivity;
import com.lansano.app.android.yuejing.ui.TestActivity;
import com.lansano.app.android.yuejing.ui.TestDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The self-tests and the scoring rules of TestDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class SelfTestsJobTest {
    /**
     * Holds the TestActivity across calls to open within one test, so only the first call goes
     * through the home screen.
     */
    private Activity tests;

    private Activity open(int button) throws Exception {
        if (tests == null) {
            Activity news = Host.home();
            news.findViewById(R.id.main_botom_test).performClick();
            tests = Host.next(news);
            assertTrue(tests instanceof TestActivity);
        }
        tests.findViewById(button).performClick();
        Activity t = Host.next(tests);
        assertTrue(t instanceof TestDetailActivity);
        return t;
    }

    private static View question(Activity t) {
        return ((ViewFlipper) t.findViewById(R.id.fp_test_detail)).getCurrentView();
    }

    /**
     * For each index, picks that option in the question currently shown and presses next. Returns
     * the result text, which is empty while the test has not yet ended.
     */
    private static String answer(Activity t, int... picks) {
        for (int p : picks) {
            ((RadioGroup) question(t).findViewById(R.id.rg_test_options)).getChildAt(p).performClick();
            t.findViewById(R.id.btn_testderail_next).performClick();
        }
        return ((TextView) t.findViewById(R.id.tv_testderail_result)).getText().toString();
    }

    private static boolean consult(Activity t) {
        return t.findViewById(R.id.iv_testderail_zixun).getVisibility() == View.VISIBLE;
    }

    @Test
    public void questionsRefusalResultAndConsult() throws Exception {
        Set<String> firstQuestions = new HashSet<>();
        for (int b : new int[] {R.id.btn_zice_gjmilan, R.id.btn_zice_huaiyun, R.id.btn_zice_liuchan, R.id.btn_zice_tingjing,
                R.id.btn_zice_xingfu, R.id.btn_zice_xlengdan, R.id.btn_zice_saoyang, R.id.btn_zice_gjjibing,
                R.id.btn_zice_tongjing, R.id.btn_zice_zgchuxue, R.id.btn_zice_rufang, R.id.btn_zice_baidai}) {
            Activity t = open(b);
            assertEquals(((TextView) tests.findViewById(b)).getText(), ((TextView) t.findViewById(R.id.tv_common_title)).getText());
            List<String> q = Host.texts(question(t));
            // Each test shows a question and at least two options. The set collects the 12 first
            // questions, so its size of 12 shows that they are all distinct.
            assertTrue(q.size() >= 3);
            firstQuestions.add(q.get(0));
        }
        assertEquals(12, firstQuestions.size());
        Activity t = open(R.id.btn_zice_baidai);
        assertEquals("共5题", ((TextView) t.findViewById(R.id.tv_testderail_count)).getText().toString());
        assertEquals("[白带量是否比平时明显增多？, 是, 否]", Host.texts(question(t)).toString());
        answer(t, 0);
        // Pressing next with nothing chosen only shows the 请选择 toast, and the second question
        // stays on screen.
        t.findViewById(R.id.btn_testderail_next).performClick();
        assertEquals("请选择", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.texts(t.getWindow().getDecorView()).contains("白带颜色是否发黄、发绿或呈灰白色？"));
        // Three more answers reach question 5, where the button reads 提交. Answering it shows the
        // result, hides the button and shows the consult icon, which opens HospListActivity and
        // finishes both the detail and the list of tests.
        answer(t, 0, 0, 0);
        assertEquals("提交", ((TextView) t.findViewById(R.id.btn_testderail_next)).getText().toString());
        assertTrue(answer(t, 0).startsWith("您的白带明显异常"));
        assertEquals(View.GONE, t.findViewById(R.id.btn_testderail_next).getVisibility());
        assertTrue(consult(t));
        t.findViewById(R.id.iv_testderail_zixun).performClick();
        assertEquals(HospListActivity.class.getName(), shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        assertTrue(t.isFinishing() && tests.isFinishing());
    }

    @Test
    public void sumTestsAndTheirConsultThresholds() throws Exception {
        Activity t = open(R.id.btn_zice_gjjibing);
        // Picking the third option on all four questions yields the no-disease result without
        // consult. The next two tests show that the result and consult depend on the mix of
        // options picked over five questions.
        assertTrue(answer(t, 2, 2, 2, 2).startsWith("您暂无宫颈疾病"));
        assertFalse(consult(t));
        t = open(R.id.btn_zice_xingfu);
        assertEquals("[您对目前的性生活满意吗？, 很满意, 一般, 不满意]", Host.texts(question(t)).toString());
        assertTrue(answer(t, 0, 0, 0, 0, 1).startsWith("您的性福指数很高"));
        assertFalse(consult(t));
        t = open(R.id.btn_zice_rufang);
        assertTrue(answer(t, 0, 0, 1, 1, 1).startsWith("您的乳房有轻度异常"));
        assertTrue(consult(t));
    }

    @Test
    public void yesNoTestsGiveOneResultForAnyYes() throws Exception {
        Activity t = open(R.id.btn_zice_tongjing);
        // Option 0 is 是 and option 1 is 否, as the question checked earlier shows. Mixed answers
        // with a yes give the symptom result with consult; all no gives no consult.
        assertTrue(answer(t, 0, 1, 0, 1).startsWith("您有痛经症状"));
        assertTrue(consult(t));
        t = open(R.id.btn_zice_tingjing);
        assertTrue(answer(t, 1, 1, 1, 1).startsWith("您暂无异常停经"));
        assertFalse(consult(t));
    }

    @Test
    public void coldnessTestEndsAtTheFirstScoringAnswer() throws Exception {
        Activity t = open(R.id.btn_zice_xlengdan);
        // Option 0 on the first question ends this test at once. Option 1 twice leaves it running
        // with an empty result and the next button visible, and a third option 1 then ends it.
        assertTrue(answer(t, 0).startsWith("您的性欲正常"));
        assertTrue(consult(t));
        t = open(R.id.btn_zice_xlengdan);
        assertEquals("", answer(t, 1, 1));
        assertEquals(View.VISIBLE, t.findViewById(R.id.btn_testderail_next).getVisibility());
        assertTrue(answer(t, 1).startsWith("您的性欲减退可能与内分泌失调"));
    }
}
