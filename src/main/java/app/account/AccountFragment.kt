package app.account

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ui.base.BaseFragment
import app.booking.sheet.ViewClickListener
import app.policy.PolicyFragment
import onboarding.OnboardingFragment
import app.util.showMessage
import extensions.viewModelFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlin.jvm.internal.Ref
import net.zennorel.R

class AccountFragment : BaseFragment() {

    companion object {
        const val DEFAULT_CODE = 0
    }

    val viewModel: SettingsViewModel by viewModels { viewModelFactory() }

    override fun shouldShowBottomNav(): Boolean = true


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_account, container, false)
    }

    override fun onStart() {
        super.onStart()
        viewModel.loadAccount()
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(messageCountReceiver, messageCountFilter)
    }

    override fun onStop() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(messageCountReceiver)
        super.onStop()
    }

    private val messageCountFilter = IntentFilter("com.freshchat.consumer.sdk.MessageCountChanged")

    // Refreshes the unread support message count whenever the chat SDK reports a change.
    private val messageCountReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            viewModel.onMessageCountChanged()
        }
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.errorEvent.observe(viewLifecycleOwner, Observer { event ->
            event.handle { message -> showMessage(message) }
        })
        val avatarImage = view.findViewById<ImageView>(R.id.profile_image_active)
        val avatarText = view.findViewById<TextView>(R.id.profile_text_active)
        viewModel.currentPlan.observe(viewLifecycleOwner, Observer { state ->
            val avatarUrl = state.avatarUrl
            if (avatarUrl != null) {
                Glide.with(requireContext())
                    .load(state.avatarUrl)
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarImage)
                avatarText.visibility = View.GONE
            } else {
                avatarImage.setImageResource(R.drawable.ic_profile)
                avatarText.visibility = View.VISIBLE
                avatarText.text = state.nickname?.first().toString()

            }
            view.findViewById<TextView>(R.id.profile_display_name).text = state.nickname

            val email = view.findViewById<TextView>(R.id.profile_display_email)
            if (!state.email.isNullOrEmpty()) {
                email.visibility = View.VISIBLE
                email.text = state.email
            } else {
                email.visibility = View.GONE
            }
            view.findViewById<TextView>(R.id.profile_display_phone).text = state.phoneNumber
        })

        viewModel.logoutEvent.observe(viewLifecycleOwner, Observer { event ->
            event.handle { navigator().replaceFragment(OnboardingFragment(), false) }
        })

        val balanceView = view.findViewById<TextView>(R.id.balance_active)
        viewModel.supportUnreadState.observe(viewLifecycleOwner, Observer { state ->
            balanceView.text = when (state) {
                is BalanceMinute -> {
                    val count = state.count
                    resources.getQuantityString(R.plurals.balance_minutes, count, count)
                }
                is BalanceCurrency -> {
                    getString(R.string.balance_currency, state.amount)
                }
            }
        })

        val notifSupportView = view.findViewById<TextView>(R.id.support_unread_badge)
        viewModel.supportUnreadCount.observe(viewLifecycleOwner, Observer { notif ->
            notifSupportView.visibility = if (notif > 0) View.VISIBLE else View.GONE
            notifSupportView.text = notif.toString()
        })
        val notifCouponView = view.findViewById<TextView>(R.id.coupon_unread_badge)
        viewModel.couponCount.observe(viewLifecycleOwner, Observer { notif ->
            notifCouponView.visibility = if (notif > 0) View.VISIBLE else View.GONE
            notifCouponView.text = notif.toString()
        })

        // The shared flag starts out set and is handed to the support click handler.
        val onHelperClickListener = ViewClickListener(Ref.BooleanRef().apply { element = true }, 14, this)
        view.findViewById<View>(R.id.support_container).setOnClickListener(onHelperClickListener)
        view.findViewById<View>(R.id.edit_button_card).setOnClickListener(ProfileClickListener(this, AccountFragment.DEFAULT_CODE))
        view.findViewById<View>(R.id.terms_container).setOnClickListener(TermsClickListener(this, AccountFragment.DEFAULT_CODE))
        view.findViewById<View>(R.id.policy_container).setOnClickListener(PolicyClickListener(this, AccountFragment.DEFAULT_CODE))
        view.findViewById<View>(R.id.language_container).setOnClickListener(LanguageClickListener(this, AccountFragment.DEFAULT_CODE))
        // The third legal page, the support page, beside the terms and the policy.
        view.findViewById<View>(R.id.terms_container_car).setOnClickListener {
            navigator.replaceFragment(PolicyFragment().apply { arguments = bundleOf("ARG_SCREEN_TYPE" to "SUPPORT") }, true)
        }
        view.findViewById<View>(R.id.theme_container).setOnClickListener(ProfileClickListener(this, 1))
        view.findViewById<View>(R.id.add_container).setOnClickListener(TermsClickListener(this, 1))
        view.findViewById<View>(R.id.car_container).setOnClickListener(PolicyClickListener(this, 1))
        view.findViewById<View>(R.id.feedback_container).setOnClickListener(LanguageClickListener(this, 1))
        view.findViewById<TextView>(R.id.versionName).text = "5.4"
    }

}
