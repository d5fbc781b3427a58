/*
 * Opens the paywall and gift screens as the app does, with plans from the stub server and prices
 * and purchases from BillingStore. The tests check plan switching and cached plans, the store
 * purchase sheet, missing store products, server refusal of a purchase, the time-limited promo
 * paywall, the legal links and the shared gift link. Helpers read view text, the latest alert
 * dialog and the next started activity; next() consumes what it returns, so tests call it once
 * first to drain older starts. tearDown clears the store's purchases and stops the server, so no
 * purchase carries over.
 */
package ru.peldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import api.CacheDatabase;
import api.PreferencesStore;
import ru.peldavel.ui.MainActivity;
import ru.peldavel.ui.PaymentScreen;
import server.StubServer;

/** The paywalls and the gift screen, opened as the app opens them, against the store stand-in and stub server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        BillingStore.clear();
        server.stop();
    }

    private PreferencesStore prefs() {
        return PreferencesStore.getInstance(RuntimeEnvironment.getApplication());
    }

    private static PaymentScreen open() {
        // An explicit intent with no extras, so each test sees the screen's default mode.
        return Robolectric.buildActivity(PaymentScreen.class, new Intent(RuntimeEnvironment.getApplication(), PaymentScreen.class)).setup().get();
    }

    private static String text(PaymentScreen screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown, which lets a wait keep polling.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static PaymentScreen pricedPaywall() {
        PaymentScreen screen = open();
        // The annual price shows the store's price only once both the server plans and the store
        // prices have arrived, so this text is the ready signal.
        Backend.await(() -> text(screen, R.id.card_detail_1).equals("1 990,00 ₽"));
        return screen;
    }

    @Test
    public void regularPaywallShowsServerPlansWithStorePricesAndSwitchesPlan() {
        PaymentScreen screen = pricedPaywall();
        assertEquals("Полный доступ", text(screen, R.id.tvHeader));
        assertEquals("299,00 ₽", text(screen, R.id.card_detail_2));
        // The annual plan is selected at first: its title is orange and the info line offers the
        // trial, then the yearly price.
        assertEquals("Попробовать.\nЗатем 1 990,00 ₽ в год", text(screen, R.id.tvInfo));
        int orange = screen.getResources().getColor(R.color.orange, null);
        assertEquals(orange, screen.annualTitle.getCurrentTextColor());

        // Tapping the monthly card moves the highlight and rewrites the button text with the
        // monthly price.
        screen.findViewById(R.id.cardView2).performClick();
        assertEquals("Оформить за 299,00 ₽", text(screen, R.id.tvInfo));
        assertEquals(orange, screen.monthlyTitle.getCurrentTextColor());
        assertEquals(screen.getResources().getColor(R.color.colorTheory, null), screen.annualTitle.getCurrentTextColor());

        // The paygate reply was cached: without the server the plans and stored prices still show.
        server.stop();
        PaymentScreen again = open();
        assertEquals("Полный доступ", text(again, R.id.tvHeader));
        assertEquals("299,00 ₽", text(again, R.id.card_detail_2));
        // The stub is started again before tearDown stops it.
        server.start();
    }

    @Test
    public void buyOpensTheStoreSheetAndEndsUnpaid() {
        PaymentScreen screen = pricedPaywall();
        // Drains any earlier start so the next call returns the buy's intent.
        next();
        screen.findViewById(R.id.imgButton).performClick();
        Intent sheet = next();
        assertEquals(ProxyBillingActivity.class.getName(), sheet.getComponent().getClassName());
        assertTrue(sheet.hasExtra("BUY_INTENT"));

        // Running the proxy activity with no purchase added leaves no dialog, the paywall open and
        // the user unsubscribed.
        Robolectric.buildActivity(ProxyBillingActivity.class, sheet).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialogMessage());
        assertFalse(screen.isFinishing());
        assertFalse(prefs().isSubscribed());
    }

    @Test
    public void buyWithNoStoreProductsWaitsThenReportsInitError() {
        // A cached paygate naming products the store does not sell.
        CacheDatabase.getInstance(RuntimeEnvironment.getApplication()).savePaymentData("{\"_code\":200,\"_data\":{\"heading\":\"Старое\","
                + "\"monthly\":{\"title\":\"М\",\"price\":\"@price\",\"sub_button\":\"@price\",\"product_id\":\"gone.month\",\"div_by\":1},"
                + "\"annual\":{\"title\":\"Г\",\"price\":\"@price\",\"sub_button\":\"@price\",\"product_id\":\"gone.year\",\"div_by\":1}}}");
        PaymentScreen screen = open();
        screen.findViewById(R.id.imgButton).performClick();
        String expected = screen.getString(R.string.error_payment_init);
        // Polls until the init-error dialog appears; no purchase sheet is started.
        Backend.await(() -> expected.equals(dialogMessage()));
        assertNull(next());
    }

    @Test
    public void storePurchaseGoesToValidationAndTheRefusalIsShown() throws Exception {
        String token = server.state.createUser().token;
        prefs().saveUser(token, 1, false);
        PaymentScreen screen = pricedPaywall();
        next();
        // The store returns this purchase of the monthly product, which the app then sends to the
        // server for validation.
        BillingStore.addPurchase(new Purchase("{\"packageName\":\"ru.peldavel\",\"productId\":\"ru.peldavel.sub.month\","
                + "\"purchaseToken\":\"test-token\",\"purchaseState\":1}", "sig"));
        screen.findViewById(R.id.cardView2).performClick();
        screen.findViewById(R.id.imgButton).performClick();
        Robolectric.buildActivity(ProxyBillingActivity.class, next()).setup();
        // The stub refuses the purchase, and its message is shown in a dialog.
        Backend.await(() -> "Покупка не подтверждена".equals(dialogMessage()));
        assertFalse(prefs().isSubscribed());
        // Neither the app's preferences nor the stub's user marks a subscription after the
        // refusal.
        assertFalse(server.state.users.get(token).subscribed());
        assertNull(next());
    }

    @Test
    public void promoPaywallCountsDownWithinTheDayThenGivesWayToTheRegularOne() {
        prefs().setPromoStatus(1);
        // Promo started an hour ago: of a 24-hour window, 23 hours remain, and since part of a
        // minute has passed the timer reads 22:59.
        prefs().prefs.edit().putLong("key_promo_start", System.currentTimeMillis() - 3600_000L).apply();
        PaymentScreen screen = open();
        // The promo shows a single price, so that text is the ready signal.
        Backend.await(() -> text(screen, R.id.price).equals("990,00 ₽"));
        assertEquals("Особое предложение", text(screen, R.id.tvHeader));
        assertEquals("Получить скидку", text(screen, R.id.imgButton));
        assertEquals("2259", text(screen, R.id.tvTime1) + text(screen, R.id.tvTime2) + text(screen, R.id.tvTime3) + text(screen, R.id.tvTime4));
        next();
        screen.findViewById(R.id.imgButton).performClick();
        assertEquals(ProxyBillingActivity.class.getName(), next().getComponent().getClassName());

        // At 25 hours the window has closed: the regular paywall, with its card views, is shown
        // and the promo status moves to 2.
        prefs().prefs.edit().putLong("key_promo_start", System.currentTimeMillis() - 25 * 3600_000L).apply();
        PaymentScreen after = open();
        assertTrue(after.findViewById(R.id.cardView1) != null);
        assertEquals(2, prefs().getPromoStatus());
    }

    @Test
    public void privacyAndTermsOpenTheirPagesAndCloseFinishes() {
        PaymentScreen screen = open();
        next();
        screen.findViewById(R.id.tvPolitics).performClick();
        // Each link opens a view intent whose data is the page's address.
        assertEquals("http://site.example/privacy", next().getDataString());
        screen.findViewById(R.id.tvRulez).performClick();
        assertEquals("http://site.example/terms", next().getDataString());
        screen.findViewById(R.id.ivClose).performClick();
        assertTrue(screen.isFinishing());
    }

    private static ActivityController<MainActivity> giftScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The gift button opens an offer screen whose OK button requests the link; idling first
        // lets that screen attach.
        main.get().findViewById(R.id.imgGift).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.btnOk).performClick();
        return main;
    }

    @Test
    public void giftLinkFromTheServerIsSharedAndAServerErrorIsShown() {
        prefs().saveUser(server.state.createUser().token, 1, false);
        ActivityController<MainActivity> main = giftScreen();
        Intent[] shared = new Intent[1];
        // Other starts may come first, so the wait skips them until a chooser appears.
        Backend.await(() -> {
            Intent started = next();
            if (started != null && Intent.ACTION_CHOOSER.equals(started.getAction())) shared[0] = started;
            return shared[0] != null;
        });
        // The chooser wraps the send intent, whose text is the link from the server.
        Intent send = shared[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.baseUrl() + "/gift/"));
        // Back from sharing, the gift screen closes itself.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.get().findViewById(R.id.btnOk));

        // With no token the stub finds no user, and its error message is shown in a dialog.
        prefs().saveUser(null, 0, false);
        giftScreen();
        Backend.await(() -> "Пользователь не найден".equals(dialogMessage()));
    }
}
