/*
 * Shows a payment dialog with the amount and a single-choice list of channel names from the pay
 * config. On confirm it sends the order to the server's recharge endpoint and reports the reply to
 * the listener. Channels come from applyPayConfig, the server name from AccountCenter, and the
 * excess flag from the SDK config unless setSupportExcess overrides it.
 */
package cn.m4399.operate.control.recharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.m4399.common.Result;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.control.accountcenter.AccountCenter;
import cn.m4399.operate.core.HttpTask;
import cn.m4399.operate.core.ResultCodeTable;
import cn.m4399.operate.core.TestServerSwitch;
import cn.m4399.recharge.utils.common.ResourceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值中心：支付对话框显示金额与服务器提供的支付渠道，确认后向服务器下单
 */
public class RechargeCenter {

    /**
     * Channel names shown in the dialog; empty until applyPayConfig receives a channels array.
     */
    private String[] channels = new String[0];
    private boolean supportExcess;

    public RechargeCenter(Context context) {
        // The excess flag starts from the operate center config, and setSupportExcess can change
        // it later.
        supportExcess = OperateCenter.getInstance().getConfig().isSupporExcess();
    }

    public void applyPayConfig(JSONObject payConfig) {
        // A missing config or channels key leaves no channels; channels ["a","b"] give the array
        // {a, b}, and optString turns any non-string entry into text.
        JSONArray list = payConfig == null ? null : payConfig.optJSONArray("channels");
        channels = new String[list == null ? 0 : list.length()];
        for (int i = 0; i < channels.length; i++) {
            channels[i] = list.optString(i);
        }
    }

    public void setSupportExcess(boolean supportExcess) {
        this.supportExcess = supportExcess;
    }

    public void recharge(final Context context, final int amount, final String orderId, final String ext,
            final OperateCenter.OnRechargeFinishedListener listener) {
        // A one-element array lets the item listener change the choice from inside the anonymous
        // class; it starts at 0 to match the initially checked item.
        final int[] channel = {0};
        new AlertDialog.Builder(context)
                .setTitle(String.format(ResourceUtils.getString("m4399_ope_pay_title"), amount))
                .setCancelable(false)
                .setSingleChoiceItems(channels, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        channel[0] = which;
                    }
                })
                .setPositiveButton(ResourceUtils.getString("m4399_ope_pay"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new HttpTask(context, TestServerSwitch.BASE_URL + "recharge", new HttpTask.Callback() {
                            @Override
                            public void onResult(Result result) {
                                // The listener gets the server's code and message unchanged, and
                                // success means code 0.
                                listener.onRechargeFinished(result.isSuccess(), result.getCode(), result.getMessage());
                            }
                        }).prepare()
                                .param("amount", amount)
                                .param("order", orderId)
                                .param("ext", ext)
                                .param("server", AccountCenter.getServer())
                                .param("channel", channels.length == 0 ? "" : channels[channel[0]])
                                .param("excess", supportExcess)
                                .execute();
                    }
                })
                .setNegativeButton(ResourceUtils.getString("m4399_ope_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel reports the CANCELLED code and its text without sending a
                        // request.
                        listener.onRechargeFinished(false, ResultCodeTable.CANCELLED,
                                ResultCodeTable.messages.get(ResultCodeTable.CANCELLED));
                    }
                })
                .show();
    }
}
