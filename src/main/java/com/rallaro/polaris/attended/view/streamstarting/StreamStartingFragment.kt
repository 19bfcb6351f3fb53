package com.rallaro.polaris.attended.view.streamstarting

import androidx.fragment.app.Fragment
import com.rallaro.R

/**
 * Shown while the stream of an unattended session starts: the session graph's
 * streamStartingFragment, reached through action_global_streamStartingFragment.
 */
class StreamStartingFragment : Fragment(R.layout.fragment_stream_starting)
