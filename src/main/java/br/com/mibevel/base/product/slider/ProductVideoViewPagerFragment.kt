/*
 * Plays one product video in a loop inside the slider. newInstance stores the URL string in the
 * arguments, and onCreate parses it into a Uri. onViewCreated builds an ExoPlayer, attaches it to
 * the PlayerView and prepares the looping media item. onResume and onPause start and pause
 * playback, and onDestroy stops and releases the player, so the player must exist from view
 * creation until destruction.
 */
package br.com.mibevel.base.product.slider

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import br.com.mibevel.base.R

class ProductVideoViewPagerFragment : Fragment() {

    /**
     * Parsed once in onCreate; it remains null when no arguments were set.
     */
    private var videoUri: Uri? = null
    private var player: ExoPlayer? = null
    private lateinit var playerView: PlayerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        bundle?.let {
            videoUri = Uri.parse(it.getString(VIDEO_URL_ARGS))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.fragment_product_video_view_pager, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new player is built each time the view is created, using the host's context.
        player = ExoPlayer.Builder(requireContext()).build()

        playerView = view.findViewById(R.id.video_view)
        val mediaItem = MediaItem.fromUri(videoUri!!)
        playerView.player = player
        player?.apply {
            setMediaItem(mediaItem)
            // REPEAT_MODE_ALL restarts the single item when it ends, so the video loops.
            repeatMode = Player.REPEAT_MODE_ALL
            prepare()
        }
    }

    override fun onPause() {
        super.onPause()
        // Play and pause follow the resumed state, so playback runs only while this fragment is
        // resumed.
        player!!.pause()
    }

    override fun onResume() {
        super.onResume()
        player!!.play()
    }

    override fun onDestroy() {
        playerRelease()
        super.onDestroy()
    }

    /**
     * Calling stop and then release frees the player's resources. The field is then cleared, so a
     * second call finds null and does nothing.
     */
    private fun playerRelease() = player?.run {
        stop()
        release()
    }.also {
        player = null
    }

    companion object {
        private const val VIDEO_URL_ARGS = "videoUrl"

        /**
         * Create a new instance of the fragment with a videoUrl
         */
        fun newInstance(videoUrl: String): ProductVideoViewPagerFragment {
            val fragment = ProductVideoViewPagerFragment()
            val bundleArgs = Bundle().apply {
                putString(VIDEO_URL_ARGS, videoUrl)
            }
            fragment.arguments = bundleArgs
            return fragment
        }
    }
}
