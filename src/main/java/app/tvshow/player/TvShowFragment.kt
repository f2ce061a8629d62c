/*
 * Shows one TV show: its name, description and cover, the trailer in a player, and a grid of its
 * episodes. Show data and episodes come from TvShowViewModel, which reads the show id passed in
 * create. Playback goes through a PlayerViewModel scoped to the activity, so this screen only
 * attaches a listener and hands the player a URL, mute state, playWhenReady and a size. The cover
 * stays visible until the player reports STATE_READY. The mute flag starts from the arguments, is
 * refreshed from the player in onStop, and is reapplied each time the show data arrives.
 */
package app.tvshow.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import net.zennorel.R
import app.ui.base.BaseFragment
import androidx.activity.result.contract.ActivityResultContracts
import app.events.PickImageContract
import app.image.BlurTransformation
import app.media.TvShow
import app.util.doOnTopInset
import app.util.showMessage
import extensions.viewModelFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

class TvShowFragment : BaseFragment() {

    companion object Factory {
        internal const val INITIAL_STATE = 0

        /**
         * "ARG_SHOW_ID" is the same key TvShowViewModel reads from its SavedStateHandle, so the
         * two must stay in step.
         */
        fun create(showId: Int, muted: Boolean) = TvShowFragment().apply {
            arguments = bundleOf("ARG_SHOW_ID" to showId, "ARG_MUTED" to muted)
        }
    }

    private val viewModel by viewModels<TvShowViewModel> { viewModelFactory() }
    /**
     * Each read looks the view model up again through requireActivity(), so it throws if the
     * fragment is not attached. While the activity lives, it returns the same instance.
     */
    val playerViewModel
        get() = provideExoPlayerViewModel()

    private val chatViewModel
        get() = provideChatViewModel()

    private lateinit var imagePreview: ImageView
    private val pickImage = registerForActivityResult(PickImageContract()) { uri ->
        println("uri = [${uri}]")
    }

    /**
     * Reaching STARTED implies onViewCreated has already run, so the lateinit imagePreview is set
     * before this listener touches it.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            if(lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                if (playbackState == Player.STATE_READY) {
                    imagePreview.isVisible = false
                }
            }
        }
    }

    /**
     * Starts as true, then is replaced by the argument in onCreate and by the player's own state
     * in onStop. A recreated view therefore restores the user's last choice rather than the
     * original argument.
     */
    private var muted: Boolean = true

    override fun shouldShowBottomNav(): Boolean {
        return false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        muted = requireArguments().getBoolean("ARG_MUTED")
        // The listener is added here and removed in onDestroy. This pairing keeps the
        // activity-scoped player from holding it after the fragment is gone.
        playerViewModel.addPlayerListener(playerListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_tv_show, container, false)
    }

    override fun isNavigationEnabled(): Boolean {
        return false
    }

    override fun onDestroy() {
        playerViewModel.removePlayerListener(playerListener)
        super.onDestroy()
    }

    override fun onStop() {
        muted = playerViewModel.muted
        super.onStop()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val imageClose: View = view.findViewById(R.id.imageClose)
        val buttonMute: ImageButton = view.findViewById(R.id.buttonMute)
        // Moves the close button down by the top inset and keeps its other three margins as they
        // are.
        doOnTopInset { top ->
            imageClose.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                this.setMargins(
                    leftMargin,
                    top,
                    rightMargin,
                    bottomMargin
                )
            }
        }

        imageClose.setOnClickListener {
            // Resets the shared player before leaving, so the next screen does not take over this
            // trailer's state.
            playerViewModel.resetPlayerState()
            chatViewModel.navigate(R.id.l_home)
        }
        view.findViewById<View>(R.id.button).setOnClickListener {
            chatViewModel.navigate(R.id.home)
        }
        val playerView: PlayerView = view.findViewById(R.id.playerView)
        // A null player also leaves the cover visible, because null is never equal to STATE_READY.
        playerViewModel.playerLiveData.observe(viewLifecycleOwner) { player ->
            imagePreview.isVisible = !(player?.playbackState == Player.STATE_READY)
            playerView.player = player
        }
        buttonMute.setOnClickListener {
            // toggleMute returns the new state. The icon shows volume-off when the result is
            // muted.
            val shouldMute = playerViewModel.toggleMute()
            buttonMute.setImageResource(if (shouldMute) R.drawable.ic_volume_off_white else R.drawable.ic_volume_up_white)
        }

        val groupLoading: Group = view.findViewById(R.id.groupEmpty)
        val recyclerViewEpisodes: RecyclerView = view.findViewById(R.id.recyclerViewEpisodes)
        val adapter = EpisodeGridAdapter().apply {
            itemClickListener = { episode ->
                chatViewModel.openEpisode(episode.showId, episode.id)
            }
        }
        recyclerViewEpisodes.adapter = adapter
        val requestOptions = RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), BlurTransformation(30)))
        // Replaces the whole list and refreshes every item. The loading group is hidden even when
        // the list is empty, which is what a failed load delivers.
        viewModel.episodes.observe(viewLifecycleOwner, Observer { episodes ->
            adapter.episodes.clear()
            adapter.episodes.addAll(episodes)
            adapter.notifyDataSetChanged()
            groupLoading.isVisible = false
            // Preload the blurred covers so they show instantly later
            episodes.forEach { episode ->
                Glide
                    .with(this)
                    .load(episode.coverQuad)
                    .apply(requestOptions)
                    .preload()
            }
        })

        val textViewLabel: TextView = view.findViewById(R.id.textViewLabel)
        val textViewDetail: TextView = view.findViewById(R.id.textViewDetail)
        imagePreview = view.findViewById(R.id.imagePreview)
        // Runs again whenever tvShow is set. The steps feed the player in order: URL, then mute,
        // then playWhenReady, then size.
        viewModel.tvShow.observe(viewLifecycleOwner, { tvShow: TvShow ->
            textViewLabel.text = tvShow.name
            textViewDetail.text = tvShow.description
            Glide
                .with(this)
                .load(tvShow.cover)
                .into(imagePreview)
            // With no trailer the player never becomes ready, so the cover is forced visible here.
            if (tvShow.trailerUrl == null) {
                imagePreview.isVisible = true
            }
            playerViewModel.setPlaybackUrl(tvShow.trailerUrl)
            // Toggling only on a mismatch keeps the flip from undoing itself. Example: saved false
            // and player true gives one toggle, so the player ends unmuted.
            if(playerViewModel.muted != muted) {
                playerViewModel.toggleMute()
            }
            buttonMute.setImageResource(if (playerViewModel.muted) R.drawable.ic_volume_off_white else R.drawable.ic_volume_up_white)
            // Sets the flag on the view model and also on the current player, if one exists yet.
            with(playerViewModel) {
                playWhenReady = true
                playerLiveData.value?.playWhenReady = true
            }
            // Once laid out with no pending layout, width and height are final and are passed on
            // now. Otherwise a ViewChangeListener built with this fragment is added to the view.
            if (ViewCompat.isLaidOut(playerView) && !playerView.isLayoutRequested) {
                playerViewModel.setMaxVideoSize(playerView.width, playerView.height)
            } else {
                playerView.addOnLayoutChangeListener(ViewChangeListener(this))
            }
        })

        // Each Event is handled at most once. A null message falls back to the generic error text.
        viewModel.errorMessage.observe(viewLifecycleOwner, Observer { event ->
            event.handle { s: String? ->
                showMessage(
                    s ?: getString(R.string.oops_message_generic)
                )
            }
        })

        viewModel.navigationEvent.observe(viewLifecycleOwner, Observer { event ->
            event.handle { navigationEvent: NavigationEvent? ->
                shareState<NavigationEvent>(navigationEvent)
            }
        })
    }

    /** The activity's player, shared with the other TV screens. */
    private fun provideExoPlayerViewModel() = ViewModelProvider(requireActivity())[PlayerViewModel::class.java]

    // The show screen leaves for home or opens an episode through the app's navigator.
    private fun provideChatViewModel() = object {
        fun navigate(destination: Int) = navigator.showHome()

        fun openEpisode(showId: Int, episodeId: Int) = navigator.showEpisodeDetail(showId, episodeId)
    }

    val mediaLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    /**
     * A null state is ignored. Otherwise the state is passed to a ShareStateHandler built with
     * this fragment.
     */
    fun <T : ShareState> shareState(state: T?) {
        state?.let(ShareStateHandler(this))
    }
}
