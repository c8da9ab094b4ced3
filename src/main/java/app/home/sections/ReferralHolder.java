/*
 * Binds the refer-and-earn home card. It fills the reward text from the ReferralManager
 * subscription history, or from defaultDays when that history is incomplete. It also sets the
 * card's Lottie animation and picks the invite text size by locale. A tap opens a referral bottom
 * sheet that loads the history, then logs an analytics event.
 */
package app.home.sections;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.lanmero.R;
import com.lanmero.models.HomePageTemplateProductsModel;
import com.lanmero.models.ReferralSubscriptionHistory;
import com.lanmero.util.Utils;
import com.lanmero.view.ReferralBottomSheet;

import app.analytics.AnalyticsTracker;
import app.core.ReferralManager;
import app.databinding.ReferEarnHomeCardBinding;

public class ReferralHolder extends SectionHolder {

    /**
     * Reward days shown when there is no subscription history, body or config. The field is
     * public and mutable, so a change affects every later bind.
     */
    public static int defaultDays = 5;
    
    @Override
    public void bind(HomePageTemplateProductsModel.Section section) {
        ReferEarnHomeCardBinding referBinding = (ReferEarnHomeCardBinding) viewBinding;

        ReferralSubscriptionHistory referralHistory = ReferralManager.getInstance().getSubscriptionHistory();
        // Falls back to defaultDays when the history, its body or its config is missing, so the
        // card always shows a number of days.
        if (referralHistory != null && referralHistory.body != null && referralHistory.body.deviceReferralConfig != null) {
            // maxDaysBenefitsForReferrer is passed as the format argument of the localized "day
            // plus subscription" string.
            referBinding.txtView.setText(String.format(getActivity().getResources().getString(R.string.string_get_day_plus_subscription), referralHistory.body.deviceReferralConfig.maxDaysBenefitsForReferrer));
        } else {
            referBinding.txtView.setText(String.format(getActivity().getResources().getString(R.string.string_get_day_plus_subscription), defaultDays));
        }

        referBinding.referEarnAnimationCard.setAnimation(R.raw.refer_earn_lottie);
        // The check is a substring match on the lowercased locale tag, not an exact language
        // match; any matching tag gets 15sp invite text, and every other tag gets 20sp.
        if (Utils.getLocaleTag().toLowerCase().contains("ru") ||
                Utils.getLocaleTag().toLowerCase().contains("it") || Utils.getLocaleTag().toLowerCase().contains("de")) {
            referBinding.invite.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        } else {
            referBinding.invite.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        // Setting a listener on each bind replaces the previous one, so a recycled card has only
        // one active click handler.
        referBinding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new bottom sheet is built for every tap, and loading the history starts before
                // the event is logged.
                new ReferralBottomSheet(getActivity()).loadReferralHistory();
                AnalyticsTracker.getInstance().logTypedEvent(getActivity().getResources().getString(R.string.ga_action_home),
                        getActivity().getResources().getString(R.string.ga_referral), getActivity().getResources().getString(R.string.ga_referral));
            }
        });
    }

    public ReferralHolder(ReferEarnHomeCardBinding binding) {
        super(binding);
    }

    public static ReferralHolder create(LayoutInflater inflater) {
        return new ReferralHolder(ReferEarnHomeCardBinding.inflate(inflater));
    }
}
