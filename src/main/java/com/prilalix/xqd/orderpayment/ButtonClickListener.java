/*
 * Handles a tap on one number-pad key, found by its index into the activity's numberButtons. The
 * key's label is appended to whichever builder orderSelected picks, and the result is mirrored
 * into the views.
 */
package com.prilalix.xqd.orderpayment;

import android.view.View;
import android.view.View.OnClickListener;

import com.prilalix.util.DebugLog;

/**
 * 数字键点击事件，一次添加一个字符到订单号或金额
 */
class ButtonClickListener implements OnClickListener
{
    final OrderPaymentActivity activity;

    /**
     * Index into numberButtons, where 0 to 9 are the digit keys and 10 is the dot key.
     */
    final int index;

    ButtonClickListener(OrderPaymentActivity activity, int index)
    {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v)
    {
        activity.vibrateFeedback();
        String source = "";
        // 点击事件，一次添加一个数字并赋值给金额TextView

        source = activity.numberButtons[index].getText().toString();
        // The dot key's label "·" becomes "." so the append checks and the later Double parsing
        // see a decimal point.
        if ("·".equals(source))
        {
            source = ".";
        }

        // 判断是否是订单模式
        if (activity.orderSelected)
        {
            // 根据是否符合要求进行orderBuilder的赋值
            if (OrderPaymentActivity.canAppendOrderChar(source, activity.orderBuilder))
            {
                activity.orderBuilder.append(source);
                activity.setOrderMsgVisible(false);
                activity.orderNumber.setText(activity.orderBuilder.toString());
            }
        }
        else
        {
            // 根据是否符合要求进行amountBuilder的赋值
            if (OrderPaymentActivity.canAppendAmountChar(source, activity.amountBuilder))
            {
                activity.amountBuilder.append(source);
            }

            // Unlike order mode, the yuan label, the amount area and the stored amount are
            // refreshed even when the key was rejected.
            activity.yuanLabel.setVisibility(View.VISIBLE);
            activity.setOrderAreaVisible(false);
            activity.amountText.setText(activity.amountBuilder.toString());
            DebugLog.putString(activity, OrderPaymentActivity.takephoto_money, activity.amountBuilder.toString());
        }

    }
}
