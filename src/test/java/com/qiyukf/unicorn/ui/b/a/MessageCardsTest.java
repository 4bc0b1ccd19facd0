/*
 * Builds views with o and p through a(context, parent, supplier) and checks their labels, grey 14
 * sp rows, 10 dp top margins and action clicks. Each test calls a again on the same card and then
 * inspects the first view's containers. So a later call must refresh the one view rather than add
 * to it.
 */
package com.qiyukf.unicorn.ui.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.e.a.a.a.l;
import com.qiyukf.unicorn.e.a.a.a.m;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MessageCardsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final FrameLayout list = new FrameLayout(ctx);
    /**
     * 10 dp converted to pixels and rounded to the nearest pixel, which is the expected top margin
     * of spaced rows.
     */
    private final int tenDp = (int) (10 * ctx.getResources().getDisplayMetrics().density + 0.5f);

    private void assertGreyRow(View row, String text) {
        TextView tv = (TextView) row;
        assertEquals(text, tv.getText().toString());
        // Grey rows are 14 sp text in 0xFF666666; the size is compared in pixels within 0.01.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                ctx.getResources().getDisplayMetrics()), tv.getTextSize(), 0.01f);
        assertEquals(0xFF666666, tv.getCurrentTextColor());
    }

    private static int top(View v) {
        return ((LinearLayout.LayoutParams) v.getLayoutParams()).topMargin;
    }

    @Test
    public void orderStatusCardShowsDescriptionAndActionButtons() {
        final l att = new l("订单已发货", "预计明天送达", Arrays.asList(
                new l.a("url", "http://o/1", "查看物流"), new l.a("msg", "催单", "联系卖家")));
        o card = new o();
        View v = card.a(ctx, list, () -> att);
        // The card is called twice with the same data, and the box must still hold 3 rows, not 6.
        v = card.a(ctx, list, () -> att);
        assertEquals("订单已发货", ((TextView) v.findViewById(R.id.ysf_tv_order_status_label)).getText().toString());
        LinearLayout box = v.findViewById(R.id.ysf_order_status_action_container);
        // The count is the description row plus one row per action: 1 + 2 = 3.
        assertEquals(3, box.getChildCount());
        assertGreyRow(box.getChildAt(0), "预计明天送达");
        // The description row has no top margin, while each action row is pushed down 10 dp.
        assertEquals(0, top(box.getChildAt(0)));
        assertEquals("查看物流", ((TextView) box.getChildAt(1)).getText().toString());
        assertEquals(tenDp, top(box.getChildAt(1)));
        assertEquals(tenDp, top(box.getChildAt(2)));

        // The rows are clicked in reverse order, and each click logs type|value|label under
        // ysf.action. So the log order shows that each row kept its own action.
        box.getChildAt(2).performClick();
        box.getChildAt(1).performClick();
        assertEquals("msg|催单|联系卖家", ShadowLog.getLogsForTag("ysf.action").get(0).msg);
        assertEquals("url|http://o/1|查看物流", ShadowLog.getLogsForTag("ysf.action").get(1).msg);

        // box comes from the first view, so its single remaining row shows that the view was
        // refreshed in place.
        v = card.a(ctx, list, () -> new l("已签收", "谢谢", Collections.<l.a>emptyList()));
        assertEquals(1, box.getChildCount());
        assertGreyRow(box.getChildAt(0), "谢谢");
    }

    @Test
    public void refundCardShowsStateAndRows() {
        p card = new p();
        View v = card.a(ctx, list, () -> new m("退款申请", new m.a("success", "退款成功"),
                Arrays.asList("金额 6元", "原路退回")));
        LinearLayout rows = v.findViewById(R.id.ysf_ll_refund_item_container);
        assertEquals("退款申请", ((TextView) v.findViewById(R.id.ysf_tv_refund_label)).getText().toString());
        assertEquals("退款成功", ((TextView) v.findViewById(R.id.ysf_tv_refund_state)).getText().toString());
        // State success selects the icon; the processing state further down clears it.
        assertTrue(v.findViewById(R.id.ysf_iv_refund_state_icon).isSelected());
        assertEquals(2, rows.getChildCount());
        assertGreyRow(rows.getChildAt(0), "金额 6元");
        assertGreyRow(rows.getChildAt(1), "原路退回");
        // Unlike the order card, every refund row, the first one included, has a 10 dp top margin.
        assertEquals(tenDp, top(rows.getChildAt(0)));
        assertEquals(tenDp, top(rows.getChildAt(1)));

        // The result is unused: v and rows from the first call are checked, which shows that the
        // same view is updated.
        card.a(ctx, list, () -> new m("退款申请", new m.a("processing", "处理中"),
                Collections.singletonList("金额 6元")));
        assertFalse(v.findViewById(R.id.ysf_iv_refund_state_icon).isSelected());
        assertEquals(1, rows.getChildCount());
    }
}
