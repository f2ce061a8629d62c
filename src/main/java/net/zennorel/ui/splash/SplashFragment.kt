package net.zennorel.ui.splash

import androidx.fragment.app.Fragment
import net.zennorel.R

// The splash screen fragment definition
class SplashFragment : Fragment(R.layout.fragment_splash)
