/*
 * Plays TV show episodes as full-height pages in a snapping vertical list, driven by the view
 * model's episode list, which also sets the start position from the fragment arguments. Playback
 * callbacks from the list keep the screen on while playing, open a bottom sheet listing every
 * episode when paused, send analytics at chosen progress steps and show errors. Item actions put
 * either a share or a download state into shareStateLiveData, and its observer opens the file or
 * starts the download. recyclerEpisodes is set in onViewCreated and must exist before onStart,
 * onStop and onDestroyView use it.
 */
package net.zennorel.ui.tvshows

import net.zennorel.R
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsEvent
import app.ui.base.BaseFragment
import app.util.Event
import app.image.BlurTransformation
import app.tvshow.player.DownloadState
import app.tvshow.player.EpisodeListAdapter
import app.tvshow.player.EpisodeScrollHandler
import app.tvshow.player.EpisodeSheetDismissListener
import app.tvshow.player.EpisodeViewModel
import app.tvshow.player.ShareFileState
import app.tvshow.player.SheetSlideCallback
import extensions.BottomSheetHelper
import extensions.MessageUtils
import extensions.viewModelFactory
import extensions.dpToPx
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.io.File
import kotlinx.coroutines.launch

// Fragment definition for displaying and playing TV show episodes
@SuppressLint("UnsafeOptInUsageError")
class EpisodeFragment : BaseFragment() {
    val viewModel: EpisodeViewModel by viewModels { viewModelFactory(this) }
    var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Center crop then blur, used as the default options for every request made through
     * glideRequestManager.
     */
    val requestOptions =
        RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), BlurTransformation(30)))
    /**
     * Lazy, so Glide.with(this) runs only on first use in the episodes observer, when the fragment
     * is attached, not when the fragment is constructed.
     */
    val glideRequestManager = lazy { Glide.with(this).setDefaultRequestOptions(requestOptions) }
    /**
     * Accessing this before onViewCreated assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var recyclerEpisodes: EpisodeRecyclerView
    val episodeActionListener = object : EpisodeAdapter.EpisodeItemListener {
        override fun onPrimaryAction() {
            MessageUtils.showPermissionDialog(this@EpisodeFragment)
        }

        // Returns when no list is loaded yet. If the public Downloads folder already holds a file
        // named after the episode, for example "Pilot.mp4", the file is shared. Otherwise a
        // download of the episode's video URL is requested under that name.
        override fun onItemAction(position: Int) {
            val episode = viewModel.episodesLiveData.value?.get(position) ?: return
            val downloadDirectory =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val file = File(downloadDirectory.absolutePath, episode.name)
            if (file.isFile) {
                viewModel.shareStateLiveData.value = Event(ShareFileState(file))
            } else {
                viewModel.shareStateLiveData.value =
                    Event(DownloadState(Uri.parse(episode.videoUrl), episode.name))
            }
        }
    }
    val episodeListListener = object : EpisodeRecyclerView.EpisodePlaybackListener {
        override fun onHideControls() {
            // Copied to a local so the null check smart-casts; the mutable property itself cannot
            // be smart-cast.
            val dialog = bottomSheetDialog
            // Close the sheet only while it is collapsed
            if (dialog != null && dialog.behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                dialog.dismiss()
            }
        }

        override fun onPause() {
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // The sheet is built only while the fragment is at least STARTED, so a pause that
            // fires after onStop shows nothing. Each pause creates a new dialog and replaces the
            // reference in bottomSheetDialog.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                BottomSheetDialog(requireContext(), R.style.AppBottomSheetDialogTheme).also {
                    bottomSheetDialog = it
                    val bottomSheetContent =
                        View.inflate(context, R.layout.bottom_sheet_content_layout, null)
                    val adapter = EpisodeListAdapter()
                    // An empty list is used when episodes have not loaded, so the sheet still
                    // opens.
                    val episodes = viewModel.episodesLiveData.value ?: emptyList()
                    adapter.itemClickListener = EpisodeScrollHandler(
                        episodes,
                        it,
                        this@EpisodeFragment
                    )
                    bottomSheetContent.findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
                    // Clearing before adding makes the adapter hold exactly this snapshot, even if
                    // its list already had items.
                    adapter.episodes.clear()
                    adapter.episodes.addAll(episodes)
                    adapter.notifyDataSetChanged()
                    it.setContentView(bottomSheetContent)
                    val bottomSheetCallback =
                        SheetSlideCallback(this@EpisodeFragment, it)
                    it.behavior.also { behavior ->
                        val bottomSheetPeekHeight = dpToPx(197)
                        behavior.peekHeight = bottomSheetPeekHeight
                        // The same pixel height is handed to the list, so the list and the
                        // collapsed sheet use one value.
                        recyclerEpisodes.setEpisodesGuideline(bottomSheetPeekHeight)
                        behavior.addBottomSheetCallback(bottomSheetCallback)
                    }
                    it.setOnDismissListener(
                        EpisodeSheetDismissListener(it, bottomSheetCallback, this@EpisodeFragment)
                    )
                    // The sheet is expanded before show, so it opens fully rather than at peek
                    // height.
                    BottomSheetHelper.expandBottomSheet(it)
                    it.show()
                }
            }
        }

        override fun onSeekProgress(episodeIndex: Int, progressIndex: Int) {
            val episode = viewModel.episodesLiveData.value?.get(episodeIndex) ?: return
            // Only listed steps are tracked. If progressSteps holds 25, index 25 sends a
            // "video_view" event with progress 25, while index 30 sends nothing. The show title
            // falls back to the show id as text when currentShow is null.
            if (!viewModel.progressSteps.contains(progressIndex)) return
            val showTitle = viewModel.currentShow?.name ?: viewModel.showId.toString()
            val episodeTitle = episode.name
            val eventProperties = hashMapOf<String, Any>(
                "show_title" to showTitle,
                "episode_title" to episodeTitle,
                "progress" to progressIndex
            )
            val analyticsEvent = AnalyticsEvent("video_view", eventProperties)
            viewModel.trackAnalyticsEventUseCase.track(analyticsEvent)
        }

        override fun onError(e: ExoPlaybackException) {
            // Launched because showPlayerError suspends until STARTED; the coroutine is cancelled
            // with the fragment's lifecycle.
            lifecycleScope.launch {
                showPlayerError(this@EpisodeFragment, e)
            }
        }

        override fun onPlay() {
            // Playing closes any open episode sheet, which pairs with the sheet opened in onPause.
            bottomSheetDialog?.dismiss()
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
    /**
     * Registered as a field, because registration must happen before the fragment is created. Only
     * a denial gives feedback; on grant nothing further happens here.
     */
    val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (!isGranted) {
                MessageUtils.showMessage(this, getString(R.string.storage_permission_denied))
            }
        }

    override fun isNavigationEnabled() = false
    override fun shouldShowBottomNav() = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_episodes, container, false)
    }

    override fun onDestroyView() {
        // The player is released and nulled before super, so no playback outlives the view.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        recyclerEpisodes.apply {
            player?.apply {
                release()
                player = null
            }
            clickableView = null
        }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The scroll listener is added here and removed in onStop. When selectedIndex is in range,
        // the progress updater starts after 1000 ms and that episode plays; an index of -1 or one
        // past the end plays nothing.
        recyclerEpisodes.apply {
            addOnScrollListener(scrollListener)
            if (selectedIndex >= 0 && selectedIndex < episodes.size) {
                progressHandler.postDelayed(progressUpdater, 1000L)
                playEpisode(episodes[selectedIndex].videoUrl)
            }
        }
    }

    override fun onStop() {
        // Pending progress and hide tasks are removed, and the position and play-when-ready flag
        // are saved before stop, so onStart can resume from them.
        recyclerEpisodes.apply {
            removeOnScrollListener(scrollListener)
            progressHandler.removeCallbacks(progressUpdater)
            hideHandler.removeCallbacks(hideTask)
            trackPosition = player.currentPosition
            trackWhenReady = player.playWhenReady
            player.stop()
        }
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val linearLayoutManager = LinearLayoutManager(requireContext())
        val episodesRecyclerView = view.findViewById<EpisodeRecyclerView>(R.id.recyclerview)
        recyclerEpisodes = episodesRecyclerView
        recyclerEpisodes.apply {
            layoutManager = linearLayoutManager
            // Snapping makes each fling settle on exactly one episode page.
            val snapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(this)
            listener = episodeListListener
        }
        // Each emission replaces the adapter. Without an argument, the target is the last
        // episode's id, or 0 for an empty list. For ids [5, 7, 9] that gives 9 and position 2; an
        // argument of 7 gives position 1. An unknown id gives -1, so no scroll happens.
        viewModel.episodesLiveData.observe(viewLifecycleOwner) {
            recyclerEpisodes.setEpisodes(it)
            recyclerEpisodes.adapter = EpisodeAdapter(it, glideRequestManager.value, episodeActionListener)
            val episodeId = requireArguments().getInt("ARG_EPISODE_ID", it.lastOrNull()?.id ?: 0)
            val scrollPosition = it.indexOfFirst { episode ->
                episode.id == episodeId
            }
            if (scrollPosition >= 0) {
                recyclerEpisodes.scrollToPosition(scrollPosition)
            }
            // Posted so the call runs after the pending scroll is handled on the main thread.
            recyclerEpisodes.post {
                recyclerEpisodes.initialScrollFinished()
            }
        }

        viewModel.shareStateLiveData.observe(viewLifecycleOwner) {
            it.handle { state ->
                if (state is DownloadState) {
                    val uri = state.uri
                    // Below Android 10 the public downloads folder needs the storage permission
                    if (!hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") &&
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    ) {
                        permissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE")
                    } else {
                        MessageUtils.startDownload(uri, this, state.fileName)
                    }
                } else if (state is ShareFileState) {
                    val uri = FileProvider.getUriForFile(
                        requireContext(),
                        "net.zennorel.app.fileprovider",
                        state.file
                    )
                    MessageUtils.openUri(uri, this, "video/*")
                }
            }
        }
    }

    companion object Factory {
        /**
         * Only ARG_EPISODE_ID is read in this file, as the episode to scroll to.
         */
        fun create(showId: Int, episodeId: Int) = EpisodeFragment().apply {
            arguments = bundleOf("ARG_SHOW_ID" to showId, "ARG_EPISODE_ID" to episodeId)
        }
    }
}
