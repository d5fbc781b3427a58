/*
 * Promo code entry screen. It inflates its layout, then wires the close button to
 * PromoClickListener action 0 and OK to action 1. It keeps the code input field in promoInput.
 */
package app.onboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.listeners.BaseFragment;

import ru.peldavel.R;

public class PromoFragment extends BaseFragment {

    /**
     * Null until onViewCreated has run.
     */
    public EditText promoInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_promo_enter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The input field is stored before the OK listener is attached.
        view.findViewById(R.id.ivClose).setOnClickListener(new PromoClickListener(this, 0));
        promoInput = view.findViewById(R.id.etPromo);
        view.findViewById(R.id.btnOk).setOnClickListener(new PromoClickListener(this, 1));
    }
}
