package com.prilalix.qdpayplugin.ui.view.transferview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.qdpayplugin.repay.RepayResult;
import com.prilalix.qdpayplugin.transfer.TransferResult;
import com.prilalix.qdpayplugin.transferrefund.query.TransferRefundInfo;

class RepaymentQueryHandler extends Handler {

    final RepaymentQueryView owner;

    RepaymentQueryHandler(RepaymentQueryView owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 10000 matches the code RepaymentQueryCallback posts. Other codes are ignored.
            case 10000: {

                TransferRefundInfo task = null;
                if (msg.obj != null) {
                    task = (TransferRefundInfo) msg.obj;
                }
                // The request type decides which bean is built: 608 builds a repayment bean and
                // 607 a transfer bean. Any other type drops the result. A null result is dropped
                // too, which leaves this page up for another query.
                if (task == null) {
                    break;
                }
                if (owner.getApp().getClientReqType() == 608) { // 还款
                    RepayResult bean = owner.buildRepaymentBean(task);
                    owner.handleRepaymentResult(bean);
                } else if (owner.getApp().getClientReqType() == 607) { // 代付
                    TransferResult bean = owner.buildTransferBean(task);
                    owner.handleTransferResult(bean);
                }
                break;
            }
            default:
                break;
        }
    }
}
