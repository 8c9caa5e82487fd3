package com.zenrelor.acehearing;

import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack takes no 16-bit sample arrays (its write(short[]) writes nothing); this
 * shadow keeps each array written, in order, so that a test can hear what the app played.
 */
@Implements(AudioTrack.class)
public class ShadowSampleAudioTrack extends ShadowAudioTrack {
	static final List<short[]> written = Collections.synchronizedList(new ArrayList<short[]>());

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
		written.add(Arrays.copyOfRange(audioData, offsetInShorts, offsetInShorts + sizeInShorts));
		return sizeInShorts;
	}
}
