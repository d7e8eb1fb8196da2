package com.app.pickapp.driver

import android.os.Bundle

import androidx.fragment.app.Fragment

import app.trip.ui.PrivacyPolicyFragment
import app.trip.ui.TermsAndConditionsFragment
import app.ui.feedback.FragmentNavigator

import kotlinx.android.synthetic.main.activity_privacy_policy.*

class PrivacyPolicyActivity : BaseActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_privacy_policy)
		showSystemUi()
		changeStatusBarColor()
		var frag :Fragment ?=null
		// A missing "isTerms" extra counts as false and shows PrivacyPolicyFragment. The toolbar title
		// below reads the same extra, so fragment and title always agree.
		if (intent.getBooleanExtra("isTerms",false)){
			frag = TermsAndConditionsFragment()
		}else{
			frag = PrivacyPolicyFragment()
		}

		FragmentNavigator.replaceFragment(
			this,
			frag,
			R.id.fragmentContainer,
			false
		)

		setupToolbar(toolbarPrivacyPolicy)
		toolbarPrivacyPolicy.setNavigationOnClickListener { finish() }
		toolbarPrivacyPolicy.title = if (intent.getBooleanExtra("isTerms",false)){
			getString(R.string.menuTermsAndConditions)
		}else{
			getString(R.string.privacyPolicy)
		}
		// The activity's title too, so AppCompat does not put the app name back after onCreate
		title = toolbarPrivacyPolicy.title

	}
}
