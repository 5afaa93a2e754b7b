/*
 * Tests payment started from JS through AppActivity.staticPay. staticPay opens a dialog with the
 * amount and channels, then answers the game with channel.callBack(fn, paid, code). The server
 * records each recharge request and pays only while setPaying(true) is on.
 */
package com.xm4399.zmld;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListAdapter;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.core.SdkEnvironment;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/** Recharge from the game's JS: the pay dialog, the order, paid, unpaid, cancel and bad payloads. */
public class RechargeTest extends GameTestBase {
    private final OperateCenter oc = OperateCenter.getInstance();

    /**
     * A valid payload for 30 with order o1; fn names the JS callback.
     */
    private static String payload(String fn) {
        return "{\"money\":30,\"orderId\":\"o1\",\"productName\":\"gems\",\"serverId\":\"1\",\"roleName\":\"r\","
                + "\"roleLv\":\"3\",\"roleId\":\"9\",\"origUid\":\"u\",\"fnBack\":\"" + fn + "\"}";
    }

    private static AlertDialog pay(String fn) {
        AppActivity.staticPay(payload(fn));
        idle();
        return dialog();
    }

    @Test
    public void payShowsAmountAndChannelsThenOrdersWithTheZone() throws Exception {
        signIn("payer");
        AppActivity.StaticSetServerId("{\"server_id\":\"s7\"}");
        AlertDialog d = pay("p1");
        assertTrue(shadowOf(d).getTitle().toString().contains("30"));
        ListAdapter channels = d.getListView().getAdapter();
        assertEquals(3, channels.getCount());
        assertEquals("youbi", channels.getItem(0).toString());
        // Item 2 is the third channel, which the server records as wechat.
        shadowOf(d).clickOnItem(2);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server is not paying, so the order is placed but answered as unpaid with 31.
        awaitJs("channel.callBack(\"p1\",false,31)");
        Map<String, String> r = server.lastRequest("recharge");
        // The zone set through StaticSetServerId is sent as server, and excess defaults to true.
        assertEquals(oc.getCurrentAccount().getUid() + ",30,o1,gems,s7,wechat,true",
                Stream.of("uid", "amount", "order", "ext", "server", "channel", "excess").map(r::get)
                        .collect(Collectors.joining(",")));
    }

    @Test
    public void paidCancelledAndBadPayloads() throws Exception {
        signIn("rich");
        oc.setSupportExcess(false);
        server.setPaying(true);
        pay("paid").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitJs("channel.callBack(\"paid\",true,0)");
        server.setPaying(false);
        Map<String, String> r = server.lastRequest("recharge");
        assertEquals("false", r.get("excess"));
        AlertDialog d = dialog();
        // Without roleLv the payload is refused silently, with no new dialog and no JS answer.
        AppActivity.staticPay(payload("bad").replace("\"roleLv\":\"3\",", ""));
        idle();
        assertSame(d, dialog());
        pay("no").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        awaitJs("channel.callBack(\"no\",false,18)");
        // A cancel answers 18 and sends no recharge request.
        assertSame(r, server.lastRequest("recharge"));
        assertFalse(js().stream().anyMatch(s -> s.contains("\"bad\"")));
        assertEquals("订单未支付", OperateCenter.getResultMsg(31));
        assertEquals("用户取消", OperateCenter.getResultMsg(18));
    }

    @Test
    public void payWhileTheSdkIsUnavailableAnswersKilled() throws Exception {
        OperateCenterConfig config = oc.getConfig();
        oc.setConfig(null);
        // With no config and no context, pay answers false with -153.
        SdkEnvironment.getInstance().setContext(null);
        AppActivity.staticPay(payload("dead"));
        awaitJs("channel.callBack(\"dead\",false,-153)");
        oc.setConfig(config);
    }
}
