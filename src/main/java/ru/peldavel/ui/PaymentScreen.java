/*
 * Shows the subscription purchase screen in one of two layouts, picked once in onCreate from the
 * stored promo status and the countdown that BillingManager reports. The promo layout runs a
 * one-second countdown into six single-character views and loads promo content; the regular layout
 * loops a bundled video, rotates testimonials, lets the user pick between two plan cards and loads
 * plan content from a local cache or the API. The billing presenter, the click listeners (told
 * apart by an integer code) and the loaded content write back through bindPlans, bindPromo and the
 * public fields. Lifecycle methods start and stop the handlers and the video only for the layout
 * in use.
 */
package ru.peldavel.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.content.res.ResourcesCompat;

import api.PeldavelApi;
import api.CacheDatabase;
import api.PeldavelRepository;
import api.PreferencesStore;

import app.auth.BillingManager;
import app.auth.FinishOnErrorListener;
import app.auth.PaymentCallback;

import app.listeners.BaseActivity;
import app.listeners.LoopingPreparedListener;
import app.listeners.PaymentClickListener;
import app.listeners.PaymentViewFactory;

import views.PaymentView;

import ru.peldavel.R;
import ru.peldavel.data.models.PaymentData;
import ru.peldavel.data.models.PaymentDataPromo;
import ru.peldavel.data.models.ProductDetail;

import tasks.PromoTimerTask;

public class PaymentScreen extends BaseActivity implements PaymentView {
    public static final int NO_PROMO_FLAG = 0;
    public String monthlyPriceText = "";
    public String annualPriceText = "";
    public long monthlyPriceMicros;
    public long annualPriceMicros;
    public PaymentData paymentData = null;
    /**
     * Parallel to authors: both arrays hold six entries and commentIndex picks the same index in
     * each, so it must stay below six.
     */
    public String comments[] = {"«Восстановление нервных клеток еще никогда не было по такой цене» =)", "«Это приложение изменило мою жизнь»", "«Редкий случай, когда приложение приносит пользу. А еще понравилась юзабилити и озвучка»", "«После медитации смогла ответить себе на вопрос,на который долго не находила ответ»", "«После 2-х недель я сплю как младенец»", "«Отличный инструмент против стресса. Спасибо вам!»"};
    public String authors[] = {"Ольга", "Денис", "Кирилл", "Вера", "Павел", "Светлана"};
    public BillingManager presenter;
    public TextView monthlyPriceView;
    public TextView annualPriceView;
    public TextView monthlySubPriceView;
    public TextView annualSubPriceView;
    public TextView monthlyBadgeView;
    public TextView annualBadgeView;
    public CardView annualCard;
    public CardView monthlyCard;
    public ConstraintLayout annualLayout;
    public ConstraintLayout monthlyLayout;
    public TextView annualTitle;
    public TextView monthlyTitle;
    public TextView monthlyBottomLineView;
    public TextView annualBottomLineView;
    public TextView headerView;
    public TextView infoView;
    public Button actiondismissionButton;
    public TextSwitcher commentSwitcher;
    public TextSwitcher authorSwitcher;
    public VideoView videoView;

    /**
     * Created only in promo mode; onDestroy removes the pending countdown and clears it.
     */
    public Handler timerHandler = null;
    public TextView promoSubHeader;
    public TextView promoPriceView;
    public TextView promoDiscountView;
    public TextView promoSubDiscountView;

    public String promoPriceText = "";
    /**
     * 1 marks the annual card as chosen; any other value is treated as monthly by
     * updatePlanStyles, while bindPlans fills in the info text only for 1 or 2.
     */
    public int selectedPlan = 1;
    /**
     * Fixed in onCreate; the lifecycle methods use it to skip the video and testimonial rotation,
     * whose views exist only in the regular layout.
     */
    public boolean promoMode = false;
    public Handler promoHandler = null;

    public PaymentDataPromo promoData = null;
    public TextView timerDigit1;
    public TextView timerDigit2;
    public TextView timerDigit3;
    public TextView timerDigit4;
    public TextView timerDigit5;
    public TextView timerDigit6;

    /**
     * Reads the remaining time from the presenter and shows one character per digit view.
     */
    public Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            String time = presenter.formatRemainingTime();
            // Reschedules itself every second until the time reads "000000". The digits are still
            // drawn on that last run, so the display ends on zeros.
            if (!time.equals("000000")) {
                timerHandler.postDelayed(this, 1000);
            }
            // Text shorter than six characters leaves the previous digits on screen.
            if (time.length()>=6) {
                timerDigit1.setText(time.substring(0, 1));
                timerDigit2.setText(time.substring(1, 2));
                timerDigit3.setText(time.substring(2, 3));
                timerDigit4.setText(time.substring(3, 4));
                timerDigit5.setText(time.substring(4, 5));
                timerDigit6.setText(time.substring(5, 6));
            }
        }
    };
    /**
     * Posted by startRotation on promoHandler, four seconds after each start.
     */
    public Runnable promoTimerTask = new PromoTimerTask(this);
    public int commentIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferencesStore prefs;
        presenter = new BillingManager(this, PeldavelRepository.getInstance(PeldavelApi.getInstance(), CacheDatabase.getInstance(this)), prefs = PreferencesStore.getInstance(this), this);
        boolean promoRunning;
        // A started promo stays visible until its countdown runs out
        if(prefs.getPromoStatus() == 1){
            // Loaded before the remaining time is checked below; a missing key gives 0.
            presenter.startTimeMillis = prefs.prefs.getLong("key_promo_start",0);
            if(presenter.formatRemainingTime().equals("000000")){
                // Status 2 means the check at the top fails on later launches, so an expired promo
                // is not shown again.
                prefs.setPromoStatus(2);
            }
            promoRunning = !presenter.formatRemainingTime().equals("000000");
        }else{
            promoRunning = false;
        }
        if(promoRunning){
            promoMode=true;
            setContentView(R.layout.activity_purchase_promo);
            promoPriceText = presenter.prefs.prefs.getString("key_price3", "");
            // Promo listeners use codes 6 to 9 and the regular layout uses 0 to 5, so each
            // listener can tell which layout and control it serves.
            findViewById(R.id.ivClose).setOnClickListener(new PaymentClickListener(this, 6));
            findViewById(R.id.tvPolitics).setOnClickListener(new PaymentClickListener(this, 7));
            findViewById(R.id.tvRulez).setOnClickListener(new PaymentClickListener(this, 8));
            headerView = findViewById(R.id.tvHeader);
            infoView = findViewById(R.id.tvInfo);
            actiondismissionButton = findViewById(R.id.imgButton);
            actiondismissionButton.setOnClickListener(new PaymentClickListener(this, 9));

            promoSubHeader = findViewById(R.id.subHeader);
            promoPriceView = findViewById(R.id.price);
            promoDiscountView = findViewById(R.id.subHeader2);
            promoSubDiscountView = findViewById(R.id.subHeader3);

            timerDigit1 = findViewById(R.id.tvTime1);
            timerDigit2 = findViewById(R.id.tvTime2);
            timerDigit3 = findViewById(R.id.tvTime3);
            timerDigit4 = findViewById(R.id.tvTime4);
            timerDigit5 = findViewById(R.id.tvTime5);
            timerDigit6 = findViewById(R.id.tvTime6);

            timerHandler = new Handler();
            // The first run happens straight away, and timerTask schedules the later ticks itself.
            timerHandler.post(timerTask);

            presenter.apiService.loadPaymentPromo(presenter.prefs.getUserToken(), new FinishOnErrorListener(presenter));
        }else{
            setContentView(R.layout.activity_purchase);
            // Prices come from stored preferences; a missing key leaves empty text or zero micros,
            // which bindPlans then uses as is.
            monthlyPriceText = presenter.prefs.prefs.getString("key_price1", "");
            annualPriceText = presenter.prefs.prefs.getString("key_price2", "");
            monthlyPriceMicros = presenter.prefs.prefs.getLong("key_price_micros_1", 0);
            annualPriceMicros = presenter.prefs.prefs.getLong("key_price_micros_2", 0);

            commentSwitcher = findViewById(R.id.tvComment);
            authorSwitcher = findViewById(R.id.tvAuthor);
            commentSwitcher.setFactory(new PaymentViewFactory(this, 0));

            // One in and one out animation, each 200 ms, are shared by both switchers, so comment
            // and author slide together.
            Animation in = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            Animation out = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
            in.setDuration(200);
            out.setDuration(200);
            commentSwitcher.setInAnimation(in);
            commentSwitcher.setOutAnimation(out);

            authorSwitcher.setFactory(new PaymentViewFactory(this, 1));
            authorSwitcher.setInAnimation(in);
            authorSwitcher.setOutAnimation(out);

            headerView = findViewById(R.id.tvHeader);
            infoView = findViewById(R.id.tvInfo);
            actiondismissionButton = findViewById(R.id.imgButton);
            videoView = findViewById(R.id.videoView);
            annualCard = findViewById(R.id.cardView1);
            monthlyCard = findViewById(R.id.cardView2);

            annualLayout = findViewById(R.id.layout1);
            monthlyLayout = findViewById(R.id.layout2);
            annualTitle = findViewById(R.id.card_head_1);
            monthlyTitle = findViewById(R.id.card_head_2);

            annualPriceView = findViewById(R.id.card_detail_1);
            monthlyPriceView = findViewById(R.id.card_detail_2);
            annualSubPriceView = findViewById(R.id.card_subdetail_1);
            monthlySubPriceView = findViewById(R.id.card_subdetail_2);

            annualBottomLineView = findViewById(R.id.card_free_1);
            monthlyBottomLineView = findViewById(R.id.card_free_2);
            annualBadgeView = findViewById(R.id.just_economy_1);
            monthlyBadgeView = findViewById(R.id.just_economy_2);

            if (!promoMode) {
                // Points at the packaged raw video resource through an android.resource URI built
                // from this package name.
                Uri video = Uri.parse(new StringBuilder().append("android.resource://")
                        .append(getPackageName()).append("/").append(R.raw.videofile).toString());
                videoView.setVideoURI(video);
                videoView.setOnPreparedListener(LoopingPreparedListener.INSTANCE);
            }

            actiondismissionButton.setOnClickListener(new PaymentClickListener(this, 0));
            annualCard.setOnClickListener(new PaymentClickListener(this, 1));
            monthlyCard.setOnClickListener(new PaymentClickListener(this, 2));
            findViewById(R.id.ivClose).setOnClickListener(new PaymentClickListener(this, 3));
            findViewById(R.id.tvPolitics).setOnClickListener(new PaymentClickListener(this, 4));
            findViewById(R.id.tvRulez).setOnClickListener(new PaymentClickListener(this, 5));

            // Styles the cards for the initial choice (annual) before any content arrives.
            updatePlanStyles();

            PeldavelRepository repository = presenter.apiService;
            String token = presenter.prefs.getUserToken();
            PaymentCallback callback = new PaymentCallback(presenter);
            // Cached payment data is used when present, otherwise it is requested
            Cursor cursor = repository.store.database.query("hashes", null, "hash = ?", new String[]{"payment_data"}, null, null, null);
            String cached;
            if (cursor.moveToFirst()) {
                cached = cursor.getString(cursor.getColumnIndex("datavalue"));
            } else {
                cached = null;
            }
            // The cursor is closed before either branch, so the value must be copied into cached
            // first.
            cursor.close();
            if (cached != null) {
                // With cached content the callback runs immediately on the main thread; otherwise
                // the same callback is reached after the API call.
                callback.showPayment(new PaymentData(cached));
            } else {
                repository.apiClient.loadPaymentData(token, new api.PaymentCallback(repository, callback));
            }
        }
    }

    /**
     * Selected card: elevation 0, selected background and orange text on all four labels. Other
     * card: elevation 5, unselected background and theme-colored text with a gray bottom line.
     * Both cards are restyled each time, so calling it after every change of selectedPlan is
     * enough.
     */
    public final void updatePlanStyles() {
        if (selectedPlan == 1) {
            annualCard.setElevation(0);
            annualLayout.setBackgroundResource(R.drawable.payment_card_selected);
            annualTitle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.orange, null));
            annualPriceView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.orange, null));
            annualSubPriceView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.orange, null));
            annualBottomLineView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.orange, null));
            monthlyCard.setElevation(5);
            monthlyLayout.setBackgroundResource(R.drawable.payment_card_notselected);
            monthlyTitle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTheory, null));
            monthlyPriceView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTheory, null));
            monthlySubPriceView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTheory, null));
            monthlyBottomLineView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray, null));

        } else {
            monthlyCard.setElevation(0);
            monthlyLayout.setBackgroundResource(R.drawable.payment_card_selected);
            monthlyTitle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.orange, null));
            monthlyPriceView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.orange, null));
            monthlySubPriceView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.orange, null));
            monthlyBottomLineView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.orange, null));
            annualCard.setElevation(5);
            annualLayout.setBackgroundResource(R.drawable.payment_card_notselected);
            annualTitle.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTheory, null));
            annualPriceView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTheory, null));
            annualSubPriceView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTheory, null));
            annualBottomLineView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray, null));
        }
    }

    /**
     * Removes the pending countdown so it does not keep running against a destroyed screen; in the
     * regular layout timerHandler is null and nothing happens.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerTask);
            timerHandler = null;
        }
    }

    /**
     * Needs promoHandler to be non-null, which onResume sets up just before calling it. It shows
     * the current testimonial and its author and queues promoTimerTask four seconds later.
     */
    public final void startRotation() {
        promoHandler.postDelayed(promoTimerTask, 4000);
        commentSwitcher.setText(comments[commentIndex]);
        authorSwitcher.setText(authors[commentIndex]);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The video and rotation run only in the regular layout; dropping promoHandler here stops
        // a queued rotation step from firing while paused.
        if (!promoMode) {
            videoView.pause();

            if(promoHandler != null){
                promoHandler.removeCallbacks(promoTimerTask);
                promoHandler = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!promoMode) {
            // A fresh handler on each resume pairs with the one discarded in onPause.
            promoHandler = new Handler();
            startRotation();
            videoView.start();
        }
    }

    public void bindPlans(PaymentData paymentData, boolean onlyValueChanged) {
        this.paymentData = paymentData;
        headerView.setText(paymentData.getHeading());
        if (paymentData.getAnnual() != null) {
            ProductDetail detail = paymentData.getAnnual();
            annualTitle.setText(detail.getTitle());

            if (!TextUtils.isEmpty(detail.getPrice())) {
                // The title price is only rewritten when the template is non-empty; otherwise the
                // view keeps its layout text.
                annualPriceView.setText(detail.getPrice().replace("@price", annualPriceText));
            }

            if (!TextUtils.isEmpty(detail.getSub_price())) {
                // Micros are divided by one million, then by div_by, with 0 treated as 1. For
                // example 1,990,000,000 micros with div_by 12 gives about 165.83 before
                // formatting.
                double price = annualPriceMicros / 1000000. / ((detail.getDiv_by().intValue() == 0) ? 1. : (double)detail.getDiv_by().intValue());
                String value = getString(R.string.printSummDouble, price);

                // Adds a currency mark by checking both ends of the price text. "1 990 ₽" starts
                // with a digit, so " ₽" is appended; "$19.99" ends with a digit, so " $" is
                // appended.
                if (!TextUtils.isEmpty(annualPriceText)) {
                    if (TextUtils.isDigitsOnly(annualPriceText.substring(0, 1))) {
                        value = value + " " + annualPriceText.substring(annualPriceText.length() - 1);
                    }
                    if (TextUtils.isDigitsOnly(annualPriceText.substring(annualPriceText.length() - 1))) {
                        value = value + " " + annualPriceText.substring(0, 1);
                    }
                }
                annualSubPriceView.setText(detail.getSub_price().replace("@price_div", value));
            }

            if(TextUtils.isEmpty(detail.getBadge())){
                annualBadgeView.setVisibility(View.GONE);
            }else{
                detail.getBadge();
                annualBadgeView.setVisibility(View.VISIBLE);
                annualBadgeView.setText(detail.getBadge());
            }
            detail.getBottom_line();
            detail.getSub_button();
            annualBottomLineView.setText(detail.getBottom_line());
            // The info line follows the chosen plan only. The break after each ". " puts each
            // sentence on its own line.
            if (selectedPlan == 1) {
                String value = detail.getSub_button().replace(". ", ".\n").replace("@price", annualPriceText);
                infoView.setText(value);
                infoView.setVisibility(View.VISIBLE);
            }
        }

        if (paymentData.getMonthly() != null) {
            ProductDetail detail = paymentData.getMonthly();
            monthlyTitle.setText(detail.getTitle());

            monthlyPriceView.setText(detail.getPrice().replace("@price", monthlyPriceText));
            if (!TextUtils.isEmpty(detail.getSub_price())) {
                String value = getString(R.string.printSummDouble, monthlyPriceMicros / 1000000L / (detail.getDiv_by().intValue() == 0 ? 1.0 : detail.getDiv_by().intValue()));

                // Reuses everything from the first space of the monthly price text as the suffix,
                // so "199 ₽" adds " ₽"; a price with no space gets no suffix.
                if (monthlyPriceText.contains(" ")) {
                    value += monthlyPriceText.substring(monthlyPriceText.indexOf(" "));
                }
                monthlySubPriceView.setText(value);
            }
            if(TextUtils.isEmpty(detail.getBadge())){
                monthlyBadgeView.setVisibility(View.GONE);
            }else{
                monthlyBadgeView.setVisibility(View.VISIBLE);
                monthlyBadgeView.setText(detail.getBadge());
            }
            monthlyBottomLineView.setText(detail.getBottom_line());
            if (selectedPlan == 2) {
                String value = detail.getSub_button().replace(". ", ".\n").replace("@price",monthlyPriceText);
                infoView.setText(value);
                infoView.setVisibility(View.VISIBLE);
            }
        }

    }

    public void bindPromo(PaymentDataPromo promo, boolean onlyValueChanged) {

        promoData = promo;
        headerView.setText(promo.getHeading());
        actiondismissionButton.setText(promo.getButton());
        promoSubHeader.setText(promo.getCaption());
        String price = promo.getPrice().replace("@price", promoPriceText);
        promoPriceView.setText(price);

        SpannableString discount = new SpannableString(promo.getDiscount());
        // The span covers the whole discount text, from 0 to its length.
        discount.setSpan(new UnderlineSpan(), 0, discount.length(), 0);
        promoDiscountView.setText(discount);
        promoSubDiscountView.setText(promo.getSub_discount());
        // Price and cancel note are joined with a newline, so they show as two lines.
        String info = price + "\n" + promo.getCancel_note();
        infoView.setText(info);
        // The same policy and terms views that open the links (codes 7 and 8) get their text from
        // the promo content.
        TextView linkView = findViewById(R.id.tvPolitics);
        linkView.setText(promo.getPolicy());
        linkView = findViewById(R.id.tvRulez);
        linkView.setText(promo.getTerms());

    }
}
