package fm.here.webrtc.rtc

/* Enables Opus discontinuous transmission (usedtx=1) on every opus/48000 codec in the SDP */
fun String.withOpusDtx(): String {
	/* Fetch all opus/48000 codec IDs, e.g. "a=rtpmap:105 opus/48000/2" results in ["105"] */
	val idCodecs = Regex("^a=rtpmap:(\\d+) opus/48000", setOf(RegexOption.MULTILINE, RegexOption.IGNORE_CASE))
		.findAll(this)
		.map { it.groupValues[1] }
		.toList()

	// If there is no opus/48000 rtpmap, the SDP is returned unchanged.
	var output = this

	for (idCodec in idCodecs) {
		/* Find the settings line for this codec ID, e.g. "a=fmtp:105 stereo=1" */
		/* TODO: Only match optional `\r` if followed by `\n` so as to not munge newlines */
		val opusPattern = Regex("^(a=fmtp:$idCodec )(.*?)(\\r?)$", setOf(RegexOption.MULTILINE))
		// Codecs without an fmtp line gain no usedtx.
		output = opusPattern.replace(output) {
			val (prefix, settings, newline) = it.destructured
			/* Skip if already configured */
			if (Regex("(^|;)\\s*usedtx=").containsMatchIn(settings)) {
				// An existing usedtx value, even 0, is kept.
				return@replace it.value
			}
			/* Append to line: ";usedtx=1" */
			"$prefix$settings;usedtx=1$newline"
		}
	}

	return output
}
