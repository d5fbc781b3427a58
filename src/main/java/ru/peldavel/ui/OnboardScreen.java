/*
 * Runs a four-page onboarding pager and keeps the skip and continue buttons in step with the page
 * shown and the choices made on it. Page fragments and the listeners receive this activity and
 * work through its public fields: aimFlags and timeSlots hold 0/1 selection flags, and
 * selectedTime, selectedHour and selectedMinute hold the chosen reminder time. updateButtons
 * decides which button is visible for a page and, on the time page, fills in a default time from
 * the first chosen slot. updateSelectedTime rebuilds the "HH:MM" text from the hour and minute and
 * pushes it to every live MeditationTimeFragment.
 */
package ru.peldavel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.listeners.BaseActivity;
import app.listeners.OnboardAnimationPageListener;
import app.listeners.OnboardNextClickListener;
import app.listeners.OnboardPageChangeListener;
import app.listeners.OnboardSkipClickListener;

import app.onboard.MeditationTimeFragment;
import app.onboard.OnboardAnimationFragment;
import app.onboard.OnboardIssuesFragment;

import java.util.ArrayList;
import java.util.List;

import ru.peldavel.R;

public class OnboardScreen extends BaseActivity {
    public static final int NO_FLAG = 0;
    public ViewPager pager;
    /**
     * Stays null until a slot default is applied in updateButtons or updateSelectedTime builds it,
     * so the first chosen slot only sets the time once.
     */
    public String selectedTime = null;
    public int selectedHour = 0;
    public int selectedMinute = 0;
    public ImageView swapButton;
    public TextView skipButton;
    public ImageView continueButton;
    /**
     * Nine 0/1 flags read on page 2; only a value of exactly 1 counts as selected in hasSelection.
     */
    public ArrayList<Integer> aimFlags;
    /**
     * Three 0/1 flags read on page 3; indexes 0, 1 and 2 map to the 07:30, 13:00 and 20:00
     * defaults in updateButtons.
     */
    public ArrayList<Integer> timeSlots;
    /**
     * True whenever the launching intent carries a "test" extra, whatever its value.
     */
    public boolean testMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);
        pager = findViewById(R.id.viewPager);
        swapButton = findViewById(R.id.swap);
        skipButton = findViewById(R.id.btnOnboardSkip);
        continueButton = findViewById(R.id.btnContinue);
        // The list is filled to its full size here because callers address entries by index, and
        // get on a shorter list would throw.
        aimFlags = new ArrayList<>();
        aimFlags.add(0);
        aimFlags.add(0);
        aimFlags.add(0);
        aimFlags.add(0);
        aimFlags.add(0);
        aimFlags.add(0);
        aimFlags.add(0);
        aimFlags.add(0);
        aimFlags.add(0);
        timeSlots = new ArrayList<>();
        timeSlots.add(0);
        timeSlots.add(0);
        timeSlots.add(0);
        // The count of 4 matches positions 0 to 3 in getItem.
        OnboardPagerAdapter adapter = new OnboardPagerAdapter(getSupportFragmentManager(), 4);
        pager.setAdapter(adapter);
        // Both page listeners get this activity, so they can reach pager, buttons and selection
        // state directly.
        pager.addOnPageChangeListener(new OnboardPageChangeListener(OnboardScreen.this));
        pager.addOnPageChangeListener(new OnboardAnimationPageListener(OnboardScreen.this));
        skipButton.setOnClickListener(new OnboardSkipClickListener(OnboardScreen.this));
        continueButton.setOnClickListener(new OnboardNextClickListener(OnboardScreen.this));
        if(getIntent()!=null)
            testMode = getIntent().hasExtra("test");

    }

    /**
     * Shows exactly one of continue and skip. On pages 2 and 3 continue appears only once
     * something is selected. Every other page index, including 0 and 1, always shows skip.
     */
    public final void updateButtons(int pageNo){
        if(pageNo== 2){
            if(hasSelection(aimFlags)){
                continueButton.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.INVISIBLE);
            }else{
                continueButton.setVisibility(View.INVISIBLE);
                skipButton.setVisibility(View.VISIBLE);
            }
        }else if(pageNo ==3){
            if(hasSelection(timeSlots)){
                continueButton.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.INVISIBLE);
                // A default is applied only while no time is set, checked in slot order. For flags
                // [0,1,1] the result is "13:00", hour 13, minute 0. A time set earlier is kept
                // even if its slot is later cleared.
                if(selectedTime==null){
                    if(timeSlots.get(0)==1) {
                        selectedTime = "07:30";
                        selectedHour = 7;
                        selectedMinute = 30;
                    }else if(timeSlots.get(1)==1) {
                        selectedTime = "13:00";
                        selectedHour = 13;
                        selectedMinute = 0;
                    }else if(timeSlots.get(2)==1) {
                        selectedTime = "20:00";
                        selectedHour = 20;
                        selectedMinute = 0;
                    }
                }
                // Every attached MeditationTimeFragment is refreshed, not only the visible one, so
                // the time text stays current on any instance the manager holds.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments){
                    if(fragment instanceof MeditationTimeFragment){
                        ((MeditationTimeFragment)fragment).showTime();
                    }
                }
            }else{
                continueButton.setVisibility(View.INVISIBLE);
                skipButton.setVisibility(View.VISIBLE);
                // With no slot chosen the time row is hidden instead of showing a stale value.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments){
                    if(fragment instanceof MeditationTimeFragment){
                        ((MeditationTimeFragment)fragment).timeLayout.setVisibility(View.GONE);
                    }
                }
            }
        }else{
            skipButton.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns false for null or empty lists and true at the first entry equal to 1; other non-zero
     * values do not count.
     */
    public final boolean hasSelection(ArrayList<Integer> list) {
        if(list==null)
            return false;
        for(int i =0;i<list.size();i++){
            if(list.get(i)==1)
                return true;
        }
        return false;
    }

    /**
     * Pads single-digit parts with a leading zero, so hour 7 and minute 5 become "07:05", then
     * refreshes every attached MeditationTimeFragment so the new text appears.
     */
    public final void updateSelectedTime() {
        String hh = String.valueOf(selectedHour);
        if(hh.length() ==1)
            hh="0"+hh;
        String mm = String.valueOf(selectedMinute);
        if(mm.length() ==1)
            mm="0"+mm;
        selectedTime = hh+":"+mm;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments){
            if(fragment instanceof MeditationTimeFragment){
                ((MeditationTimeFragment)fragment).showTime();
            }
        }
    }

    /**
     * Builds the onboarding pages by position; pageCount controls how many positions the pager
     * asks for.
     */
    public static class OnboardPagerAdapter extends FragmentPagerAdapter {
        public int pageCount;
        public OnboardPagerAdapter(FragmentManager fm, int pageCount) {
            // Only the page on screen is moved to the resumed state; neighbouring pages kept by
            // the pager stop at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 share one fragment class, told apart by the "mode" argument 1 or
            // 2; position 2 is the aims page and 3 the time page.
            switch(position) {
                case 0: {
                    Fragment fragment = new OnboardAnimationFragment();
                    Bundle args = new Bundle();
                    args.putInt("mode",1);
                    fragment.setArguments(args);
                    return fragment;
                }
                case 1: {
                    Fragment fragment = new OnboardAnimationFragment();
                    Bundle args = new Bundle();
                    args.putInt("mode",2);
                    fragment.setArguments(args);
                    return fragment;
                }
                case 2: return new OnboardIssuesFragment();
                case 3: return new MeditationTimeFragment();
                // Any position past 3 also gets a time page, so a larger pageCount would repeat
                // it.
                default: return new MeditationTimeFragment();
            }
        }
    }
}
