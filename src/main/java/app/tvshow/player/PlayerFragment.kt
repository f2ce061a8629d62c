/*
 * Shows a trailer player above a list of TV shows, treating the first loaded show as the featured
 * one. The show list and errors come from AllShowsViewModel. The player lives in an
 * activity-scoped PlayerViewModel shared with other screens, so this fragment only attaches it to
 * its PlayerView and says what to play. Each scroll re-checks how much of the player is visible
 * and starts or pauses playback, while a cover image hides the player until playback is ready.
 */
package app.tvshow.player

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.doOnNextLayout
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseFragment
import app.media.TvShow
import app.util.doOnTopInset
import app.util.showMessage
import extensions.viewModelFactory
import com.bumptech.glide.Glide
import net.zennorel.R

class PlayerFragment : BaseFragment() {
	override fun isNavigationEnabled(): Boolean {
		return false
	}

	override fun shouldShowBottomNav(): Boolean {
		return false
	}

	val viewModel: AllShowsViewModel by viewModels { viewModelFactory() }

	/** The activity's player, shared with the other TV screens. */
	private val playerViewModel: PlayerViewModel by activityViewModels()

	private lateinit var playerView: PlayerView

	// Accessed to calculate player visibility.
	private val hitRect = Rect()

	private lateinit var imagePreview: ImageView

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The listener is registered for the fragment's whole life, not just the view's, and is
		// removed in onDestroy. The property is initialized at construction, so it is ready here
		// even though it is declared below.
		playerViewModel.addPlayerListener(lifecycleCallback)
	}

	private val lifecycleCallback = object : Player.Listener {
		override fun onPlaybackStateChanged(playbackState: Int) {
			// The STARTED check keeps this from touching imagePreview, which is only assigned in
			// onViewCreated, while the fragment is not started.
			if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
				if (playbackState == Player.STATE_READY) imagePreview.visibility = View.GONE
			}
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_player, container, false)
	}

	override fun onDestroy() {
		playerViewModel.removePlayerListener(lifecycleCallback)
		super.onDestroy()
	}

	override fun onDestroyView() {
		// Detaches the shared player so it does not keep a reference to this destroyed view.
		playerView.player = null
		super.onDestroyView()
	}

	private fun updatePlayerVisibility() {
		// Playable when part of the player is on screen and that part is at least half its height.
		// For example, a 400 pixel tall player needs 200 visible pixels.
		val playableArea = playerView.getLocalVisibleRect(hitRect) &&
				(hitRect.height() >= playerView.height || hitRect.height() >= playerView.height / 2)
		if (playableArea) {
			val playableUrl = currentShow?.trailerUrl
			// With no trailer URL the cover is shown, and null is still passed to the view model.
			if (playableUrl == null) imagePreview.visibility = View.VISIBLE
			playerViewModel.setPlaybackUrl(playableUrl)
			// The view's size is sent only once the view is laid out with no layout pending;
			// otherwise it is sent after the next layout.
			if (ViewCompat.isLaidOut(playerView) && !playerView.isLayoutRequested) {
				playerViewModel.setMaxVideoSize(playerView.width, playerView.height)
			} else {
				playerView.doOnNextLayout {
					playerViewModel.setMaxVideoSize(it.width, it.height)
				}
			}
		}
		// Set on both the view model and any current player, so playback pauses once the player
		// scrolls out of view.
		playerViewModel.playWhenReady = playableArea
		playerViewModel.playerLiveData.value?.playWhenReady = playableArea
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		val imageClose = view.findViewById<View>(R.id.buttonBack)
		doOnTopInset { marginTop ->
			val params = imageClose.layoutParams as ViewGroup.MarginLayoutParams
			params.setMargins(params.leftMargin, marginTop, params.rightMargin, params.bottomMargin)
			imageClose.layoutParams = params
		}
		imageClose.setOnClickListener {
			activity?.onBackPressed()
		}

		playerView = view.findViewById(R.id.playerView)

		val buttonMute: ImageButton = view.findViewById(R.id.buttonMute)
		buttonMute.setOnClickListener {
			playerViewModel.toggleMute()
			buttonMute.setImageResource(
				if (playerViewModel.muted) R.drawable.ic_volume_mute_24 else R.drawable.ic_volume_up_24
			)
		}

		// The root view must be a NestedScrollView, or this cast throws.
		val scrollView = view as NestedScrollView
		scrollView.getHitRect(hitRect)
		scrollView.setOnScrollChangeListener { _: NestedScrollView, _: Int, _: Int, _: Int, _: Int ->
			updatePlayerVisibility()
		}

		val recyclerTvShows: RecyclerView = view.findViewById(R.id.recyclerTvShows)
		val adapter = TvShowAdapter()
		adapter.itemClickListener = { tvShow ->
			navigator.showMuteSettings(tvShow.id, playerViewModel.muted)
		}
		recyclerTvShows.adapter = adapter
		val textPlaying = view.findViewById<TextView>(R.id.textPlaying)
		val textCurrentEpisodeDescription =
			view.findViewById<TextView>(R.id.textCurrentEpisodeDescription)
		playerView.setOnClickListener {
			currentShow?.let { navigator.showMuteSettings(it.id, playerViewModel.muted) }
		}

		view.findViewById<Button>(R.id.buttonWatch).setOnClickListener {
			currentShow?.let { navigator.showMuteSettings(it.id, playerViewModel.muted) }
		}

		imagePreview = view.findViewById(R.id.imagePreview)

		viewModel.tvShows.observe(viewLifecycleOwner) { tvShowList ->
			adapter.update(tvShowList)
			tvShowList.firstOrNull()?.let { show ->
				textPlaying.text = show.name
				textCurrentEpisodeDescription.text = show.description
				Glide.with(this)
					.load(show.cover)
					.into(imagePreview)
				// Posted so the visibility check runs after the new header content is laid out.
				playerView.post { updatePlayerVisibility() }
			}
		}
		viewModel.errors.observe(viewLifecycleOwner) { event ->
			event.handle { showMessage(it) }
		}
		playerViewModel.playerLiveData.observe(viewLifecycleOwner) { exoPlayer ->
			playerView.player = exoPlayer
			// The cover is hidden only when a player exists and is already ready to play.
			imagePreview.isVisible = !(exoPlayer != null && exoPlayer.playbackState == Player.STATE_READY)
			val icon =
				if (playerViewModel.muted) R.drawable.ic_volume_mute_24 else R.drawable.ic_volume_up_24
			buttonMute.setImageResource(icon)
		}
	}

	/**
	 * Null until shows have loaded, or when the list is empty.
	 */
	private val currentShow: TvShow?
		get() = viewModel.tvShows.value?.firstOrNull()
}
