/*
 * Tests net banking at checkout against the test server. The payment screen places an order
 * awaiting payment and starts the gateway web page, whose post the test replays to the server
 * itself. The first test feeds the server's return page into the app's JavaScript bridge, and the
 * second backs out of the gateway. Both hand the gateway's result back to the payment screen and
 * wait for the order to become Cancelled. The second also checks that the 40 points applied come
 * back and that the amount goes from 520.0 back to 560.0.
 */
package com.torsatix.lbapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrorio.citruspaylib.CitrusSSLLibrary;
import com.fenrorio.citruspaylib.WebAppInterface;
import com.fenrorio.citruspaylib.model.Address;
import com.fenrorio.citruspaylib.model.Card;
import com.fenrorio.citruspaylib.model.Customer;
import com.fenrorio.citruspaylib.model.ExtraParams;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.time.LocalTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Online payment: the server signs the payment, the payment page is posted to the gateway,
 * whose stand-in takes no payment; the unpaid order is cancelled.
 */
public class OnlinePaymentTest extends CheckoutSteps {

    @Test
    public void gatewayAnswersUnpaidAndTheOrderIsCancelled() throws Exception {
        SERVER.setTimeOfDay(LocalTime.of(20, 0));
        CheckoutPaymentActivity screen = paymentScreen(newUser("online", 11), false);
        Intent page = payOnline(screen);
        PaymentGateWayWebViewActivity gateway = (PaymentGateWayWebViewActivity) startActivity(page);
        // The merchant transaction id in the payment extras is the order's bill number, and that
        // number is then asked of the server.
        int bill = Integer.parseInt(((ExtraParams) page.getSerializableExtra("paramExtras")).getMerchantTxnId());
        assertEquals("Awaiting payment", SERVER.orderStatus(bill));

        String answer = gatewayStandIn(page);
        // The object the WebView registered under the name Android is fetched from its shadow and
        // called directly with the answer, as the return page's script would call it.
        WebAppInterface bridge = (WebAppInterface) shadowOf(gateway.<WebView>findViewById(R.id.webView1)).getJavascriptInterface("Android");
        bridge.loadWalletResponse(answer);
        assertTrue(gateway.isFinishing());
        // The gateway was started by hand, so its result code and data are handed to the payment
        // screen by hand too.
        returnFrom(screen, page, gateway);
        waitUntil("the order to be cancelled", () -> "Cancelled".equals(SERVER.orderStatus(bill)));
        assertTrue(ShadowToast.showedToast("Order Cancelled"));
    }

    @Test
    public void orderLeftUnpaidIsCancelledAndItsPointsComeBack() throws Exception {
        SERVER.setTimeOfDay(LocalTime.of(20, 0));
        CheckoutPaymentActivity screen = paymentScreen(newUser("leave", 11), false);
        // Applying 40 points lowers the amount from 560.0 to 520.0, as the checks before and after
        // the cancel show.
        apply(screen, R.id.button1, "40");
        Intent page = payOnline(screen);
        PaymentGateWayWebViewActivity gateway = (PaymentGateWayWebViewActivity) startActivity(page);
        int bill = Integer.parseInt(((ExtraParams) page.getSerializableExtra("paramExtras")).getMerchantTxnId());
        assertEquals("₹ 520.0", amount(screen));

        // Backing out of the gateway without paying finishes it with a result that, once returned,
        // leads to the cancel.
        gateway.onBackPressed();
        returnFrom(screen, page, gateway);
        waitUntil("the order to be cancelled", () -> "Cancelled".equals(SERVER.orderStatus(bill)));
        // The points count as back when no points remain applied and the balance text reads 100
        // again.
        waitUntil("the points back", () -> applied(screen).isEmpty() && screen.<TextView>findViewById(
                R.id.textViewBanyaPoints1).getText().toString().equals("You Have 100 Banya Points"));
        assertEquals("₹ 560.0", amount(screen));
    }

    /** Net banking: the order is placed awaiting payment and the payment page opens. */
    private static Intent payOnline(CheckoutPaymentActivity screen) {
        screen.findViewById(R.id.netBanking).performClick();
        return nextStarted(screen);
    }

    private static void returnFrom(CheckoutPaymentActivity screen, Intent page, PaymentGateWayWebViewActivity gateway) {
        shadowOf(screen).receiveResult(page, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        settle(500);
    }

    /**
     * What the gateway's stand-in page hands to the app's JavaScript bridge: the payment page's
     * post (made as PaymentGateWayWebViewActivity makes it) goes to the stand-in, whose return page
     * calls Android.loadWalletResponse.
     */
    private static String gatewayStandIn(Intent page) throws Exception {
        // The post body is built by the same library call the gateway screen uses, from the
        // customer, address, card and extras serialized into the intent.
        String post = new CitrusSSLLibrary().makeWebViewPostParameters((Customer) page.getSerializableExtra("paramCustomer"),
                (Address) page.getSerializableExtra("paramAddress"), (Card) page.getSerializableExtra("paramCard"),
                (ExtraParams) page.getSerializableExtra("paramExtras"));
        String form = "application/x-www-form-urlencoded";
        String gateway = request("POST", Constants.DOMAIN_NAME_PORT_80 + "api/payment/gateway", 0, form, post);
        assertTrue(gateway, gateway.contains("takes no payment"));
        StringBuilder back = new StringBuilder();
        // Each field of the gateway's reply is read by name and value, its &quot; and &amp;
        // entities are turned back into characters, and it is URL-encoded into name=value pairs
        // joined by &. For example, a field b with value x"y becomes b=x%22y.
        Matcher field = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(gateway);
        while (field.find()) {
            back.append(back.length() == 0 ? "" : "&").append(field.group(1)).append('=')
                    .append(URLEncoder.encode(field.group(2).replace("&quot;", "\"").replace("&amp;", "&"), "UTF-8"));
        }
        // The return page must contain a call to Android.loadWalletResponse with one JSON string
        // literal. The lazy match takes the first such call, and Gson unquotes it to the raw
        // answer.
        Matcher call = Pattern.compile("Android\\.loadWalletResponse\\((\".*?\")\\);").matcher(request("POST", Constants.DOMAIN_NAME_PORT_80 + "api/payment/return", 0, form, back.toString()));
        assertTrue(call.find());
        return new Gson().fromJson(call.group(1), String.class);
    }
}
